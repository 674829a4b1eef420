/*
 * Holds the app-wide constants: web and service base URLs, a log tag, credits text, storage
 * directories, preference keys, navigation tag prefixes, privacy page locations and an intent key.
 * Other classes read each static final value directly. Only CREDITS_VERSION needs a Context, which
 * it uses to build the version line from a string resource and the installed package's version
 * name.
 */
package it.norsatix.mobile.bongard;

import android.content.Context;

import java.util.Calendar;

public class _CONFIG {

    /**
     * Four cases: NFC and BARCODE, each paired with an ERROR_ variant.
     */
    public enum DispatchTypeEnum {

        NFC,
        BARCODE,
        ERROR_NFC,
        ERROR_BARCODE
    }

    // LINK SITO --------------------------------------------------------------
    public static final String LINK_NORSATIX                 = "http://www.vendor.example";
    
    // LINK WS ----------------------------------------------------------------
    public static final String LINK_WS_DEFAULT              = "https://service.spares-portal.example/SparesServiceSSL/Service.svc/";

 	// FILE -------------------------------------------------------------------
 	public static final String K_LOG 		                = "ACMECORP";

    // INFO -------------------------------------------------------------------
    public static final String CREDITS_COPYDAT              = String.format("&copy; %s ACMECORP", 2020);
    public static final String CREDITS_BGCOLOR              = "#FFFFFF";
    public static final String CREDITS_WWWSITE              = "www.acmecorp.example";
 	
 	// DIRECTORY --------------------------------------------------------------
    public static final String DOC_DIR                      = "/Bongard/";
 	/**
 	 * Built from DOC_DIR, giving "/Bongard/Temp/", so changing DOC_DIR also moves the temp folder.
 	 */
 	public static final String DOC_DIR_TEMP                 = DOC_DIR + "Temp/";

    public static final String DOC_WS                 = "DatiDoc/";

 	// PREFERENCES ------------------------------------------------------------
    public static final String PREFS_NAME                   = "BongardPrefsFile";
    public static final String PREFS_SSALTUID               = "THEHGG";
    public static final String PREFS_SCOMPANY               = "BONGARD";
	public static final String PREFS_SORGCOMMUID            = "A320";
 	
 	public static final String VAI_HOME_TAG    		        = "#VAIHOME:";
 	public static final String VAI_INFO_TAG    		        = "#VAIINFO:";
 	public static final String VAI_CAMERA_TAG  		        = "#VAICAMERA:";
 	public static final String VAI_SETTING_TAG 		        = "#VAISETTING:";
 	public static final String VAI_DOC_TAG     		        = "#VAIDOC:";

    // DOCUMENTI INTESTAZIONE -------------------------------------------------
    public static final String DOC_TAG                      = "#APRIDOC:";

    // ASPX
    public static final String ASPX_DEFAULT                 = "Login.aspx";

    // ASPX POST SUFFIX
    public static final String ASPX_POST_SUF                = "pam";

    public static final String MIME_TEXT_PLAIN              = "text/plain";

    /**
     * Created once when the class is loaded, so it holds the time of that moment rather than the
     * time of each later read.
     */
    static Calendar calendar = Calendar.getInstance();

    // PRIVACY
    public static final String PRIVACY_HTML_OFFLINE_IT      = "file:///android_asset/privacy/privacy_it.htm";
    public static final String PRIVACY_HTML_OFFLINE_EN      = "file:///android_asset/privacy/privacy_en.htm";
    public static final String PRIVACY_HTML_OFFLINE_FR      = "file:///android_asset/privacy/privacy_fr.htm";

    /**
     * The %s must be filled with a base URL through String.format before use. The path segment
     * joins PREFS_SORGCOMMUID and PREFS_SSALTUID with an underscore, so these three paths must
     * change if those keys do.
     */
    public static final String PRIVACY_HTML_ONLINE_IT       = "%sprivacy/A320_THEHGG/privacy_it.htm";
    public static final String PRIVACY_HTML_ONLINE_EN       = "%sprivacy/A320_THEHGG/privacy_en.htm";
    public static final String PRIVACY_HTML_ONLINE_FR       = "%sprivacy/A320_THEHGG/privacy_fr.htm";

    public static final String K_SENSOR_DISPATCH            = "SENSOR_DISPATCH";

    /**
     * Fills the placeholder in the CREDIT_VERSIONE string resource with the package's versionName.
     * Any exception, such as a failed package lookup, yields an empty string instead of
     * propagating.
     */
    public static final String CREDITS_VERSION(Context mContext){
        try{
            return String.format(mContext.getResources().getString(R.string.CREDIT_VERSIONE),
                    mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
        }catch (Exception e){
            return "";
        }
    }

}
