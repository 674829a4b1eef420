package it.norsatix.mobile.bongard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import it.norsatix.mobile.bongard.classes.DatabaseHelper;
import it.norsatix.mobile.bongard.classes.ObjCode;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** What the tests do as the device and its user: network, waiting, dialogs. */
final class Host {

    static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return context().getSharedPreferences("BongardPrefsFile", Context.MODE_PRIVATE);
    }

    /**
     * A fresh device for FileProvider: it keeps the folders of its paths in a static cache, which
     * would outlive the test whose external storage they name.
     */
    static void freshFileProvider() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** The codes of the newest scan date in the history, newest first. */
    static List<String> todaysCodes() {
        DatabaseHelper db = new DatabaseHelper(context());
        List<String> dates = db.selectAllCode();
        List<String> codes = new ArrayList<String>();
        for (ObjCode code : dates.isEmpty() ? new ArrayList<ObjCode>() : db.selectAllQRbyData(dates.get(0))) {
            codes.add(code.getCode());
        }
        return codes;
    }

    static void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, for 20 s at most (network and threads). The
     * clock of this package is Robolectric's, which stands still: the tries are counted instead.
     */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int tries = 0; tries < 400; tries++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** The class of the screen the activity started last, null when none. */
    static String opened(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The activity started the portal's login page with the code. */
    static void assertOpensPortal(Activity activity, String code) {
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(prefs().getString("CONFURL", null), browser.getStringExtra("urlDoc"));
        assertEquals(code, browser.getStringExtra("QRCODE"));
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message() {
        return dialog() == null ? null : shadowOf(dialog()).getMessage().toString();
    }

    /** The button of the screen that shows the given string. */
    static Button button(Activity activity, int text) {
        return find(activity.getWindow().getDecorView(), activity.getString(text));
    }

    private static Button find(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the row at a flat position of the list (groups and their shown children). */
    static void tap(ExpandableListView list, int position) {
        idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Presses one of the latest dialog's buttons (AlertDialog.BUTTON_POSITIVE, ...). */
    static void press(int which) {
        dialog().getButton(which).performClick();
        idle();
    }
}
