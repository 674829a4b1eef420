/*
 * Drives the main menu under Robolectric, with network state and preferences set through Host
 * before each launch. It covers the menu labels' shared text size and the privacy policy dialog
 * that shows until consent is stored. It also covers what agreeing and disagreeing lead to.
 * Finally it checks where each menu button goes, depending on the network, the stored URL, the
 * reader and scanner preferences and whether a scanner app resolves. Intents the activity starts
 * are read back from its shadow, not run.
 */
package it.norsatix.mobile.bongard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.graphics.Rect;
import android.webkit.WebView;
import android.widget.TextView;

import it.norsatix.mobile.ExitGuard;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Native graphics mode gives Paint real font measurements, which the label size test depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * The five menu labels, which must all end up with one text size.
     */
    private static final int[] LABELS = { R.id.LBL_Start, R.id.LBL_QR, R.id.LBL_Doc, R.id.LBL_Pref, R.id.LBL_Exit };

    /** Offline, with the policy already accepted: the menu with no dialog. */
    private MainActivity menu() {
        Host.network(false);
        // The same consent values the agree button stores, so the launch shows no policy dialog.
        Host.prefs().edit().putBoolean("PRIVACY_ACCEPTED", true).putInt("PRIVACY_VERSION", 1).commit();
        return Robolectric.setupActivity(MainActivity.class);
    }

    @Test
    public void menuLabelsShareTheLargestSizeThatFitsMinusTwo() {
        MainActivity activity = menu();
        // Each label's share of the width: a fifth of the display width less 12, by integer
        // division; a 1080 px display gives (1080 - 12) / 5 = 213 px.
        int width = (activity.getWindowManager().getDefaultDisplay().getWidth() - 12) / 5;
        float size = ((TextView) activity.findViewById(R.id.LBL_Start)).getTextSize();
        boolean oneDoesNotFitAtOnePixelMore = false;
        for (int id : LABELS) {
            TextView label = activity.findViewById(id);
            assertEquals(size, label.getTextSize(), 0f);
            // Every label fits at two pixels over the shared size, and at least one overflows at
            // three over, so the size is the largest that fits all five, minus two.
            assertTrue(textWidth(label, size + 2) <= width);
            oneDoesNotFitAtOnePixelMore |= textWidth(label, size + 3) > width;
        }
        assertTrue(oneDoesNotFitAtOnePixelMore);
    }

    /**
     * Width in pixels of the label's text drawn at the given size in its typeface, taken from the
     * glyphs' tight bounds on a fresh paint.
     */
    private static int textWidth(TextView label, float size) {
        Paint paint = new Paint();
        paint.setTypeface(label.getTypeface());
        paint.setTextSize(size);
        Rect bounds = new Rect();
        String text = label.getText().toString();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }

    @Test
    public void offlineLaunchShowsTheBundledPolicyOfTheLocale() {
        Locale locale = Locale.getDefault();
        // The Italian default selects the Italian bundled page; the previous locale is restored in
        // finally so later tests keep theirs.
        Locale.setDefault(Locale.ITALIAN);
        try {
            Host.network(false);
            Robolectric.setupActivity(MainActivity.class);
            // The title stays in English while the page follows the locale.
            assertEquals("Privacy policy", shadowOf(Host.dialog()).getTitle().toString());
            WebView policy = Host.dialog().findViewById(R.id.wv);
            assertEquals("file:///android_asset/privacy/privacy_it.htm", shadowOf(policy).getLastLoadedUrl());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void agreeStoresTheConsentThenTheTutorialAsksForPermissions() {
        Host.network(false);
        ShadowActivity activity = shadowOf(Robolectric.setupActivity(MainActivity.class));
        // Agree stores consent version 1 and, with no credentials stored, shows the tutorial;
        // permissions are asked only after the tutorial's button is pressed.
        Host.press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(Host.prefs().getBoolean("PRIVACY_ACCEPTED", false));
        assertEquals(1, Host.prefs().getInt("PRIVACY_VERSION", -1));
        assertEquals(Host.context().getString(R.string.TUTORIAL_MSG), Host.message());
        assertNull(activity.getLastRequestedPermission());
        Host.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(MainActivity.PERMISSION_REQUEST_CODE, activity.getLastRequestedPermission().requestCode);
    }

    @Test
    public void agreeWithStoredCredentialsAsksForPermissionsAtOnce() {
        Host.network(false);
        Host.prefs().edit().putString("CONFUsername", "u").putString("CONFPassword", "p").commit();
        ShadowActivity activity = shadowOf(Robolectric.setupActivity(MainActivity.class));
        AlertDialog policy = Host.dialog();
        Host.press(AlertDialog.BUTTON_POSITIVE);
        // The latest dialog is still the policy one: with a username and password stored no
        // tutorial is shown, and permissions are asked at once.
        assertEquals(policy, Host.dialog());
        assertEquals(MainActivity.PERMISSION_REQUEST_CODE, activity.getLastRequestedPermission().requestCode);
    }

    @Test
    public void disagreeEndsTheProcessWithStatus101() {
        Host.network(false);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        SecurityManager previous = System.getSecurityManager();
        // The guard is set only around the press and the previous manager is restored in finally;
        // reaching the AssertionError means exit was never called.
        System.setSecurityManager(new ExitGuard());
        try {
            Host.press(AlertDialog.BUTTON_NEGATIVE);
            throw new AssertionError("the process goes on");
        } catch (SecurityException e) {
            assertEquals("exit 101", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // The activity was told to finish, and no consent was stored.
        assertTrue(activity.isFinishing());
        assertFalse(Host.prefs().getBoolean("PRIVACY_ACCEPTED", false));
    }

    @Test
    public void startOpensTheLoginPageOrSaysThereIsNoConnection() {
        MainActivity activity = menu();
        activity.findViewById(R.id.LBL_Start).performClick();
        // Offline, the start label only shows the connection message.
        assertEquals(Host.context().getString(R.string.MSG_CONNECTION), Host.message());

        Host.prefs().edit().putString("CONFURL", "https://localhost/mobile/Login.aspx").commit();
        Host.network(true);
        activity.findViewById(R.id.LBL_Start).performClick();
        // Online with a portal URL, it opens the login page with no code.
        Host.assertOpensPortal(activity, null);
    }

    @Test
    public void qrButtonFollowsTheReaderAndScannerPreferences() {
        MainActivity activity = menu();
        // With the reader and scanner preferences unset, the built-in camera screen opens.
        activity.findViewById(R.id.LBL_QR).performClick();
        assertEquals(CameraActivity.class.getName(), Host.opened(activity));

        Host.prefs().edit().putBoolean("CONFReader", true).putBoolean("CONFScanner", true).commit();
        activity.findViewById(R.id.LBL_QR).performClick();
        // With the reader and scanner both set, the NFC screen opens.
        assertEquals(NfcActivity.class.getName(), Host.opened(activity));

        Host.prefs().edit().putBoolean("CONFReader", false).commit();
        activity.findViewById(R.id.LBL_QR).performClick();
        // The scanner alone needs the network; offline it shows the connection message.
        assertEquals(Host.context().getString(R.string.MSG_CONNECTION), Host.message());

        Host.network(true);
        activity.findViewById(R.id.LBL_QR).performClick();
        // Online but with no app answering the scan intent, the not-found dialog appears, and its
        // positive button opens the market details page of the scanner package.
        assertEquals(Host.context().getString(R.string.MSG_APPNOTFOUND), Host.message());
        Host.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.google.zxing.client.android", shadowOf(activity).getNextStartedActivity().getDataString());

        installScanner();
        activity.findViewById(R.id.LBL_QR).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        // The formats the scan intent asks the scanner app to read, in this order.
        assertEquals("CODE_39,CODE_93,CODE_128,DATA_MATRIX,ITF,CODABAR,EAN_13,EAN_8,UPC_A,QR_CODE", scan.getStringExtra("SCAN_FORMATS"));
    }

    /**
     * Registers an activity for the SCAN action so that the package manager resolves the scan
     * intent to the scanner app.
     */
    private static void installScanner() {
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
        shadowOf(Host.context().getPackageManager()).addResolveInfoForIntent(new Intent("com.google.zxing.client.android.SCAN"), scanner);
    }

    @Test
    public void scannerAppResultIsStoredAndOpensThePortalWithTheCode() {
        MainActivity activity = menu();
        Host.prefs().edit().putString("CONFURL", "https://localhost/mobile/Login.aspx").commit();
        // The button is found by its shown string; the intent it starts stands for the scanner
        // app's screen.
        Host.button(activity, R.string.BTN_SCANNER_E).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());

        // Hands the activity the scanner's result as if the app had returned it.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "QR-77"));
        assertEquals(List.of("QR-77"), Host.todaysCodes());
        assertEquals(String.format(Host.context().getString(R.string.MSG_MODEL), "QR-77"), Host.message());
        Host.press(AlertDialog.BUTTON_POSITIVE);
        Host.assertOpensPortal(activity, "QR-77");
    }

    @Test
    public void menuButtonsOpenTheirScreensAndExitCloses() {
        MainActivity activity = menu();
        // Documents, preferences and info each open their screen and leave the menu open; exit
        // finishes it.
        activity.findViewById(R.id.LBL_Doc).performClick();
        assertEquals(DocumentListActivity.class.getName(), Host.opened(activity));
        activity.findViewById(R.id.LBL_Pref).performClick();
        assertEquals(PreferencesActivity.class.getName(), Host.opened(activity));
        activity.findViewById(R.id.IB_Info).performClick();
        assertEquals(InfoActivity.class.getName(), Host.opened(activity));
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.LBL_Exit).performClick();
        assertTrue(activity.isFinishing());
    }
}
