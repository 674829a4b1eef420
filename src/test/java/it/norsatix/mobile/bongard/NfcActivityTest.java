/*
 * Drives NfcActivity under Robolectric. A helper sets the NFC permission, feature flag, hardware
 * and enabled state, then builds the activity. The tests feed it an NDEF tag intent and click its
 * buttons. They check the shown label, the stored codes, the dialog text and which screen opens
 * next.
 */
package it.norsatix.mobile.bongard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;

@RunWith(RobolectricTestRunner.class)
public class NfcActivityTest {

    /**
     * With adapter false there is no adapter to shadow, so enabled is applied only when adapter is
     * true and is otherwise ignored. Setup runs the activity through resume, so the label already
     * reflects these flags.
     */
    private ActivityController<NfcActivity> open(boolean adapter, boolean enabled) {
        shadowOf(Host.context()).grantPermissions(Manifest.permission.NFC);
        shadowOf(Host.context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, adapter);
        ShadowNfcAdapter.setNfcHardwareExists(adapter);
        if (adapter) {
            shadowOf(NfcAdapter.getDefaultAdapter(Host.context())).setEnabled(enabled);
        }
        return Robolectric.buildActivity(NfcActivity.class).setup();
    }

    private static String message(NfcActivity activity) {
        return ((TextView) activity.findViewById(R.id.txtMsg)).getText().toString();
    }

    @Test
    public void tagTextBeforeTheBarIsStoredAndOpensThePortal() throws Exception {
        Host.prefs().edit().putString("CONFURL", "https://localhost/mobile/Login.aspx").commit();
        ActivityController<NfcActivity> controller = open(true, true);
        NfcActivity activity = controller.get();
        assertEquals(activity.getString(R.string.LBL_NFC), message(activity));
        // Foreground dispatch must be enabled for this very activity once it has resumed.
        assertEquals(activity, shadowOf(NfcAdapter.getDefaultAdapter(activity)).getEnabledActivity());

        // The text record TAG-42|x is expected to yield TAG-42: only the part before the bar is
        // stored and shown in the message.
        Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED);
        tag.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES,
                new NdefMessage[] { new NdefMessage(NdefRecord.createTextRecord("en", "TAG-42|x")) });
        controller.newIntent(tag);
        Host.idleUntil(() -> Host.dialog() != null);
        assertEquals(List.of("TAG-42"), Host.todaysCodes());
        assertEquals(String.format(activity.getString(R.string.MSG_MODEL), "TAG-42"), Host.message());
        Host.press(AlertDialog.BUTTON_POSITIVE);
        Host.assertOpensPortal(activity, "TAG-42");

        // With no tag read, the scan button shows the same model message, with the button's own
        // label in place of a code.
        activity.findViewById(R.id.btn_scanNFCcode).performClick();
        assertEquals(String.format(activity.getString(R.string.MSG_MODEL), activity.getString(R.string.BTN_NFC)), Host.message());
        activity.findViewById(R.id.bnt_H_Next).performClick();
        assertEquals(QRCodeListActivity.class.getName(), Host.opened(activity));
        activity.findViewById(R.id.bnt_H_Back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noAdapterAndDisabledAdapterSaySo() {
        NfcActivity none = open(false, false).get();
        assertEquals(none.getString(R.string.LBL_NFC_UNAVAILABLE), message(none));
        NfcActivity disabled = open(true, false).get();
        assertEquals(disabled.getString(R.string.LBL_NFC_DISABLED), message(disabled));
    }
}
