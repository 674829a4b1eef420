/*
 * Asks the user at runtime for Android permissions that are not yet granted, either a fixed set or
 * a single one, on API 23 (M) and above. Both request methods return true only when a system
 * request was actually started, so the caller knows to wait for onRequestPermissionsResult with
 * the given request code; false means nothing is pending.
 */
package it.norsatix.mobile.bongard;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.support.v4.content.ContextCompat;

import static android.Manifest.permission.ACCESS_NETWORK_STATE;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.INTERNET;
import static android.Manifest.permission.NFC;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class AndroidPermissions {

    /**
     * Passed whole to requestPermissions, so a single ungranted entry makes the system ask for the
     * full list again.
     */
    private static String[] PERMISSION_LIST = {
            WRITE_EXTERNAL_STORAGE,
            ACCESS_NETWORK_STATE,
            INTERNET,
            CAMERA,
            NFC
    };

    public static boolean requestAndroidPermissions(final Activity activity, int permissionId) {
        // Check Permissions Now
        if (VERSION.SDK_INT >= VERSION_CODES.M) {
            if (!hasPermissions(activity, PERMISSION_LIST)) {
                activity.requestPermissions(PERMISSION_LIST, permissionId);
                return true;
            }
        }
        return false;
    }

    public static boolean requestAndroidPermission(final Activity activity , String permission, int permissionId) {
        // Check Permissions Now
        String[] local_permission = { permission };

        if (VERSION.SDK_INT >= VERSION_CODES.M) {
            if (!hasPermissions(activity, local_permission)) {
                activity.requestPermissions(local_permission, permissionId);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when every listed permission is granted, and also when nothing can be checked:
     * below API 23, with a null context, a null array or an empty one. It stops at the first
     * ungranted permission.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        if (VERSION.SDK_INT >= VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
}
