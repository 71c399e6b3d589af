/*
 * Independent emulator heuristics (a missing light sensor, build-property patterns, an x86 CPU
 * vendor in /proc/cpuinfo), each returning its own verdict for the caller to combine, plus a
 * lookup of the current process name by pid.
 */
package com.evdalio.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Process;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Scanner;

/**
 * 模拟器检测 and the current process name.
 */
public class XDevicesUtil {

    /**
     * Emulators mostly have no light sensor.
     */
    public static boolean notHasLightSensorManager(Context context) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // A missing sensor service counts the same as a missing light sensor.
        return sm == null || sm.getDefaultSensor(Sensor.TYPE_LIGHT) == null;
    }

    /**
     * Build fields that emulator images carry.
     */
    public static boolean isFeatures() {
        // Any single match returns true; only the vbox and test-keys checks ignore case, and the
        // rest compare exactly.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase().contains("vbox")
                || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    /**
     * An Intel or AMD cpu in /proc/cpuinfo means an x86 emulator rather than a phone.
     */
    public static boolean checkIsNotRealPhone() {
        try (Scanner scanner = new Scanner(new FileInputStream("/proc/cpuinfo"), "UTF-8")) {
            // The \A delimiter makes the whole file one token; an empty file gives an empty string
            // and so false.
            String cpuInfo = scanner.useDelimiter("\\A").hasNext() ? scanner.next().toLowerCase() : "";
            return cpuInfo.contains("intel") || cpuInfo.contains("amd");
        } catch (IOException e) {
            // An unreadable file is taken as a real phone.
            return false;
        }
    }

    /**
     * The name of this process, or null when it cannot be read.
     */
    public static String getAppProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null; in that case, or when no entry carries this
        // process's pid, the result is null.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
