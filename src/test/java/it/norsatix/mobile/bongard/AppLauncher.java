package it.norsatix.mobile.bongard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Plays the device: starts the app from its launcher intent, as a user's tap would, and prints
 * what the screen then shows. No test of a job; README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Intent launcher = Host.context().getPackageManager().getLaunchIntentForPackage(Host.context().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
        try {
            Host.idleUntil(() -> Host.dialog() != null);
        } catch (AssertionError noDialog) {
            // The screen shows no dialog.
        }
        System.out.println("Screen: " + activity.getTitle() + " (" + screen.getSimpleName() + ")");
        AlertDialog dialog = Host.dialog();
        if (dialog != null) {
            CharSequence message = shadowOf(dialog).getMessage();
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + (message == null || message.length() == 0 ? "" : " - " + message));
        }
        for (int id : new int[] { R.id.LBL_Start, R.id.LBL_QR, R.id.LBL_Doc, R.id.LBL_Pref, R.id.LBL_Exit }) {
            TextView label = activity.findViewById(id);
            System.out.println("Menu: " + label.getText() + " (" + label.getTextSize() + " px)");
        }
    }
}
