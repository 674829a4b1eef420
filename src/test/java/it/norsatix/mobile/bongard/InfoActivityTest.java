/*
 * Loads the info screen with a web service URL and checks the HTML its WebView receives: no
 * placeholder is left and each filled-in value appears.
 */
package it.norsatix.mobile.bongard;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    @Test
    public void creditsFillEveryPlaceholderOfTheTemplate() {
        Host.prefs().edit().putString("WSURL", "https://localhost/").commit();
        InfoActivity activity = Robolectric.setupActivity(InfoActivity.class);
        String page = shadowOf((WebView) activity.findViewById(R.id.infoBrowser)).getLastLoadDataWithBaseURL().data;
        // The page is the failure message, so a failure shows which placeholder stayed.
        assertFalse(page, page.contains("@CREDITS_"));
        assertTrue(page.contains("Version 1.0"));
        assertTrue(page.contains(_CONFIG.CREDITS_COPYDAT));
        // The privacy link is built on WSURL followed by the privacy path.
        assertTrue(page.contains("<a href=\"https://localhost/privacy/A320_THEHGG/privacy_en.htm\">"));
        assertTrue(page.contains(activity.getString(R.string.CREDITS_DIRITTI)));
    }
}
