/*
 * Checks PreferencesActivity's two exits and its toggles. Next saves the fields to shared
 * preferences and finishes, and Back finishes without saving. Turning the reader toggle on hides
 * the scanner toggle and its label and swaps the reader's background drawable.
 */
package it.norsatix.mobile.bongard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

    @Test
    public void savedValuesComeBackAndBackKeepsNothing() {
        PreferencesActivity activity = Robolectric.setupActivity(PreferencesActivity.class);
        ((EditText) activity.findViewById(R.id.txt_Username)).setText("mario");
        ((EditText) activity.findViewById(R.id.txt_Password)).setText("secret");
        ((ToggleButton) activity.findViewById(R.id.tb_Scanner)).setChecked(true);
        // Next writes username, password and both toggles; the reader toggle left off must be
        // stored as false, which the default true passed to getBoolean would otherwise expose.
        activity.findViewById(R.id.bnt_H_Next).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(Host.prefs().getBoolean("CONFScanner", false));
        assertFalse(Host.prefs().getBoolean("CONFReader", true));

        // A new instance reads the saved values back into its fields.
        PreferencesActivity again = Robolectric.setupActivity(PreferencesActivity.class);
        assertEquals("mario", ((EditText) again.findViewById(R.id.txt_Username)).getText().toString());
        assertEquals("secret", ((EditText) again.findViewById(R.id.txt_Password)).getText().toString());
        assertTrue(((ToggleButton) again.findViewById(R.id.tb_Scanner)).isChecked());
        ((EditText) again.findViewById(R.id.txt_Username)).setText("luigi");
        // Back drops the edited username: the pref still holds the name Next saved.
        again.findViewById(R.id.bnt_H_Back).performClick();
        assertTrue(again.isFinishing());
        assertEquals("mario", Host.prefs().getString("CONFUsername", ""));
    }

    @Test
    public void readerOnHidesTheScannerToggleAndSwapsItsBackground() {
        PreferencesActivity activity = Robolectric.setupActivity(PreferencesActivity.class);
        ToggleButton reader = activity.findViewById(R.id.tb_Reader);
        // The reader shows the qrcode drawable when off and nfccode when on; setChecked alone
        // triggers the change, no click needed.
        assertEquals(R.drawable.qrcode, shadowOf(reader.getBackground()).getCreatedFromResId());
        reader.setChecked(true);
        assertEquals(View.GONE, activity.findViewById(R.id.tb_Scanner).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.txtScanner).getVisibility());
        assertEquals(R.drawable.nfccode, shadowOf(reader.getBackground()).getCreatedFromResId());
        reader.setChecked(false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tb_Scanner).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtScanner).getVisibility());
    }
}
