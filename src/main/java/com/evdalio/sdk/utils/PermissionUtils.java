/*
 * Checks a set of runtime permissions and requests, in one system dialog, only those not yet
 * granted.
 */
package com.evdalio.sdk.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * true when granted; otherwise asks for it (the answer comes to onRequestPermissionsResult with
 * requestCode) and returns false.
 */
public class PermissionUtils {

    public static boolean checkPermissionAndRequest(Activity activity, String permission, int requestCode) {
        // Wraps the single permission in an array so both entry points share one path.
        return checkMorePermissionAndRequest(activity, new String[]{permission}, requestCode);
    }

    public static boolean checkMorePermissionAndRequest(Activity activity, String[] permissions, int requestCode) {
        List<String> denied = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            return true;
        }
        // Only the denied permissions are requested; an empty permissions array finds none denied
        // and returns true without asking.
        ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), requestCode);
        return false;
    }
}
