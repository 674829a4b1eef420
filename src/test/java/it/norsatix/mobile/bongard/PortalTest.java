/*
 * Exercises the screens that call the remote service and load the portal pages: MainActivity's
 * settings and privacy dialogs on launch, BrowserActivity's login post and link handling, and
 * DocumentDowloadActivity's download, save and open flow. A shadow WebView keeps the last postUrl
 * call in static fields. The Before method clears them and puts the device online, so each test
 * reads only its own post. Work that ends off the test thread is waited for with conditions passed
 * to Host.idleUntil.
 */
package it.norsatix.mobile.bongard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.norsatix.mobile.bongard.classes.DatabaseHelper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The jobs that talk to the vendor's service, here the stand-in of stubs/portal (run.sh starts it). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PortalTest.PostingWebView.class)
public class PortalTest {

    /**
     * Put into CONFWSPARAMETER by portal(); the unreachable test overrides it with port 1 instead.
     */
    private static final String SERVICE = "https://service.example/RemoteServiceSSL/Service.svc/";
    /**
     * The CONFURL a first launch stores, and the only page the login post is expected to reach,
     * whatever urlDoc says.
     */
    private static final String LOGIN = "https://localhost/mobile/Login.aspx";

    /** Robolectric's WebView records no postUrl: this one does. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Static so tests read them without a shadow reference; each call overwrites both, and new
         * String decodes with the platform charset.
         */
        static String url;
        static String data;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            PostingWebView.url = url;
            PostingWebView.data = new String(data);
        }
    }

    @Before
    public void online() {
        Host.network(true);
        PostingWebView.url = null;
        PostingWebView.data = null;
    }

    /**
     * The dialog shown before building is kept so the wait ends only on a different dialog or on a
     * permission request. Compared by reference, a dialog left from an earlier launch does not end
     * it.
     */
    private static MainActivity launch() throws InterruptedException {
        AlertDialog before = Host.dialog();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Host.idleUntil(() -> Host.dialog() != before || shadowOf(activity).getLastRequestedPermission() != null);
        return activity;
    }

    private static String policyUrl() {
        return shadowOf((WebView) Host.dialog().findViewById(R.id.wv)).getLastLoadedUrl();
    }

    @Test
    public void firstLaunchStoresTheServiceUrlsAndShowsTheOnlinePolicy() throws Exception {
        launch();
        // A launch with empty prefs fills four URL settings from one host, localhost here; the
        // checks pin their exact forms, trailing slash and open name= query included.
        assertEquals("https://localhost/", Host.prefs().getString("WSURL", ""));
        assertEquals(LOGIN, Host.prefs().getString("CONFURL", ""));
        assertEquals("https://localhost/service/service.svc/", Host.prefs().getString("CONFWSURL", ""));
        assertEquals("https://localhost/download.aspx?name=", Host.prefs().getString("CONFDWNURL", ""));
        assertEquals("https://localhost/privacy/A320_THEHGG/privacy_en.htm", policyUrl());
        Host.press(AlertDialog.BUTTON_POSITIVE);
        // Accepting stores version 2, so a later launch that finds 2 goes past the policy.
        assertEquals(2, Host.prefs().getInt("PRIVACY_VERSION", -1));
    }

    @Test
    public void olderAcceptedVersionAsksAgainAndTheCurrentOneGoesOn() throws Exception {
        // An accepted version 1 is older than the current 2, so the update notice comes first,
        // then the policy, then the tutorial.
        Host.prefs().edit().putBoolean("PRIVACY_ACCEPTED", true).putInt("PRIVACY_VERSION", 1).commit();
        launch();
        assertEquals(Host.context().getString(R.string.PRIVACY_UPDATE), Host.message());
        Host.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("https://localhost/privacy/A320_THEHGG/privacy_en.htm", policyUrl());
        Host.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Host.context().getString(R.string.TUTORIAL_MSG), Host.message());

        // With credentials stored, the next launch asks for permissions with the activity's own
        // request code instead.
        Host.prefs().edit().putString("CONFUsername", "u").putString("CONFPassword", "p").commit();
        MainActivity again = launch();
        assertEquals(MainActivity.PERMISSION_REQUEST_CODE, shadowOf(again).getLastRequestedPermission().requestCode);
    }

    private static List<String> dictionary() {
        List<String> names = new ArrayList<String>();
        Cursor rows = new DatabaseHelper(Host.context()).getReadableDatabase()
                .rawQuery("SELECT DESCCLASSDOC FROM DIZCLASSDOC WHERE LANG = ? ORDER BY IDCLASSDOC", new String[] { "en" });
        while (rows.moveToNext()) {
            names.add(rows.getString(0));
        }
        rows.close();
        return names;
    }

    @Test
    public void startSyncsTheDictionaryAndLogsInWithTheStoredCredentials() throws Exception {
        Host.prefs().edit().putBoolean("PRIVACY_ACCEPTED", true).putInt("PRIVACY_VERSION", 2)
                .putString("CONFUsername", "u").putString("CONFPassword", "p+1").commit();
        MainActivity main = launch();
        main.findViewById(R.id.LBL_Start).performClick();
        Robolectric.buildActivity(BrowserActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // Both the login post and the DICTIONARYDATE pref must exist before the asserts below can
        // hold.
        Host.idleUntil(() -> PostingWebView.url != null && Host.prefs().contains("DICTIONARYDATE"));
        assertEquals(LOGIN, PostingWebView.url);
        // Bar-separated fields: user, the password with its plus escaped as %2B, 0 where no code
        // was given, then 1.
        assertEquals("pam=u|p%2B1|0|1", PostingWebView.data);
        assertEquals(List.of("Manuals", "Spare parts"), dictionary());
    }

    /**
     * Waits until the activity has either posted the login or loaded a URL; myBrowser is tested
     * for null first because it may not be set yet.
     */
    private static BrowserActivity portal(String urlDoc, String code) throws InterruptedException {
        Host.prefs().edit().putString("CONFWSPARAMETER", SERVICE).putString("CONFUsername", "u").putString("CONFPassword", "p").commit();
        Intent intent = new Intent(Host.context(), BrowserActivity.class).putExtra("urlDoc", urlDoc);
        if (code != null) {
            intent.putExtra("QRCODE", code);
        }
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        Host.idleUntil(() -> PostingWebView.url != null || activity.myBrowser != null && shadowOf(activity.myBrowser).getLastLoadedUrl() != null);
        return activity;
    }

    @Test
    public void codeAndCredentialsArePostedOnlyToTheConfiguredLoginPage() throws Exception {
        // Although urlDoc names another host, the post goes to LOGIN, with Q1 as the third field.
        portal("https://other.example/mobile/Login.aspx", "Q1");
        assertEquals(LOGIN, PostingWebView.url);
        assertEquals("pam=u|p|Q1|1", PostingWebView.data);
    }

    @Test
    public void unreachableServiceSaysNoConnectionAndOkCloses() throws Exception {
        // Nothing is expected to listen on port 1, so the service call fails and the connection
        // message shows.
        Host.prefs().edit().putString("CONFWSPARAMETER", "https://localhost:1/").commit();
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(Host.context(), BrowserActivity.class).putExtra("urlDoc", "")).setup().get();
        Host.idleUntil(() -> Host.dialog() != null);
        assertEquals(Host.context().getString(R.string.MSG_CONNECTION), Host.message());
        Host.press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void portalLinksOpenTheAppScreens() throws Exception {
        String home = "https://localhost/mobile/Home.aspx";
        BrowserActivity activity = portal(home, null);
        WebView view = activity.myBrowser;
        WebViewClient client = shadowOf(view).getWebViewClient();
        assertEquals(home, shadowOf(view).getLastLoadedUrl());

        // Links ending in #VAICAMERA: or #VAIDOC: are consumed: they open a screen and the WebView
        // stays on the page already loaded. Any other link is loaded in place and opens nothing.
        assertTrue(client.shouldOverrideUrlLoading(view, home + "#VAICAMERA:"));
        assertEquals(QRCodeListActivity.class.getName(), Host.opened(activity));
        assertEquals(home, shadowOf(view).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(view, home + "#VAIDOC:"));
        assertEquals(DocumentListActivity.class.getName(), Host.opened(activity));
        assertTrue(client.shouldOverrideUrlLoading(view, "https://localhost/mobile/Parts.aspx"));
        assertEquals("https://localhost/mobile/Parts.aspx", shadowOf(view).getLastLoadedUrl());
        assertNull(Host.opened(activity));

        // A finished page is written back into the intent's urlDoc; a page carrying #APRIDOC:
        // opens the download screen instead.
        client.onPageFinished(view, "https://localhost/mobile/Parts.aspx");
        assertEquals("https://localhost/mobile/Parts.aspx", activity.getIntent().getStringExtra("urlDoc"));
        client.onPageFinished(view, "https://localhost/mobile/Doc.aspx#APRIDOC:M100/1/a/b/c/txt/10/M100.txt");
        assertEquals(DocumentDowloadActivity.class.getName(), Host.opened(activity));

        // With two history entries the back key steps back in the WebView, one goBack, instead of
        // closing the screen.
        shadowOf(view).pushEntryToHistory(home);
        shadowOf(view).pushEntryToHistory("https://localhost/mobile/Parts.aspx");
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        client.onPageFinished(view, home);
        assertEquals(home, shadowOf(view).getLastLoadedUrl());

        Host.button(activity, R.string.documenti).performClick();
        assertEquals(DocumentListActivity.class.getName(), Host.opened(activity));
        Host.button(activity, R.string.BTN_HISTORY).performClick();
        assertEquals(QRCodeListActivity.class.getName(), Host.opened(activity));
        assertFalse(activity.isFinishing());
        Host.button(activity, R.string.inizio).performClick();
        assertTrue(activity.isFinishing());

        // Each of these links opens its screen, or none for #VAIHOME:, and finishes the portal, so
        // each pass needs a fresh activity.
        String[][] closing = { { "#VAISETTING:", PreferencesActivity.class.getName() },
                { "#VAIINFO:", InfoActivity.class.getName() }, { "#VAIHOME:", null } };
        for (String[] link : closing) {
            activity = portal(home, null);
            assertTrue(shadowOf(activity.myBrowser).getWebViewClient().shouldOverrideUrlLoading(activity.myBrowser, home + link[0]));
            assertEquals(link[1], Host.opened(activity));
            assertTrue(link[0], activity.isFinishing());
        }
    }

    /** A thread other than the test's still runs code of the download screen. */
    private static boolean loaderRuns() {
        // Looks for a frame of DocumentDowloadActivity on every thread but this one; the prefix
        // test also matches its nested classes.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (thread.getKey() != Thread.currentThread() && frame.getClassName().startsWith(DocumentDowloadActivity.class.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void downloadedDocumentOpensSavesOnceAndBackDeletesTheTemporaryCopy() throws Exception {
        // The expected bytes are read from the document file the service sends, and the link's
        // size field is set to their length.
        byte[] bytes = Files.readAllBytes(Paths.get("stubs/portal/data/documents/M100.txt"));
        Host.prefs().edit().putString("CONFDWNURL", "https://localhost/download.aspx?name=").commit();
        Host.freshFileProvider();
        shadowOf(Host.context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File temp = new File(Environment.getExternalStorageDirectory(), "Bongard/Temp/M100.txt");
        File saved = new File(Environment.getExternalStorageDirectory(), "Bongard/M100.txt");
        Intent link = new Intent(Host.context(), DocumentDowloadActivity.class).putExtra("urlDoc",
                "https://localhost/mobile/Doc.aspx#APRIDOC:M100/1/Manuals/User%20manual/SN1/txt/" + bytes.length + "/M100.txt");

        DocumentDowloadActivity activity = Robolectric.buildActivity(DocumentDowloadActivity.class, link).setup().get();
        Host.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // A progress dialog appeared during the download, and the viewer gets the temp copy
        // through the app's file provider.
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof ProgressDialog);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("content://it.norsatix.mobile.bongard.provider/temp/M100.txt", viewer.getDataString());
        assertArrayEquals(bytes, Files.readAllBytes(temp.toPath()));
        // Back is pressed only once no other thread runs download code, so the deletion of the
        // temp copy does not race a writer.
        Host.idleUntil(() -> !loaderRuns());
        activity.findViewById(R.id.bnt_H_Back).performClick();
        assertFalse(temp.exists());
        assertTrue(activity.isFinishing());

        DocumentDowloadActivity again = Robolectric.buildActivity(DocumentDowloadActivity.class, link).setup().get();
        Host.idleUntil(() -> shadowOf(again).getNextStartedActivity() != null);
        // The first click shows the saved message. After the second, the kept file, one database
        // row for family 1 and no temp copy are expected.
        again.findViewById(R.id.btnSave_Doc).performClick();
        assertEquals(again.getString(R.string.MSG_SAVED), Host.message());
        again.findViewById(R.id.btnSave_Doc).performClick();
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
        assertFalse(temp.exists());
        assertEquals(1, new DatabaseHelper(Host.context()).selectAllDocumetbyFam(1).size());
        again.findViewById(R.id.btnOpen_Doc).performClick();
        // Once saved, opening serves the kept copy from the provider's documents path instead of
        // temp.
        assertEquals("content://it.norsatix.mobile.bongard.provider/documents/M100.txt", shadowOf(again).getNextStartedActivity().getDataString());
    }
}
