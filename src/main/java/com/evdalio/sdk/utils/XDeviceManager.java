/*
 * Process-wide holder for device identifiers: a persistent device id, an OAID kept only in memory,
 * and the app's version name.
 */
package com.evdalio.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class XDeviceManager {
    private static final XDeviceManager INSTANCE = new XDeviceManager();
    private String mOAID;

    public static XDeviceManager getInstance() {
        return INSTANCE;
    }

    /**
     * A stable device id: ANDROID_ID, or else a UUID made once and kept in preferences.
     */
    public String getImei(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            id = XPreferenceUtil.getPreference(context, "device_uuid", "");
            if (TextUtils.isEmpty(id)) {
                // With the dashes removed the id is 32 hex characters; saving it makes later calls
                // on the same install return the same value.
                id = UUID.randomUUID().toString().replace("-", "");
                XPreferenceUtil.savePreference(context, "device_uuid", id);
            }
        }
        return id;
    }

    public void setOAID(String oaid) {
        mOAID = oaid;
    }

    public String getOAID() {
        // Null until setOAID is called; nothing here stores it across restarts.
        return mOAID;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string, not null, when the package is not found.
            return "";
        }
    }
}
