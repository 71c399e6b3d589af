package com.evdalio.sdk.utils;

import android.os.Environment;

import com.evdalio.sdk.logic.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Scanner;

public class FileManagerUtils {
    /**
     * The SDK's folder on shared external storage, e.g. /sdcard/YXSDK.
     */
    public static String BASE_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Constant.SAVE_DIR;

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    /**
     * The file's text as UTF-8, or null when it cannot be read.
     */
    public static String readFile(String path) {
        try (Scanner scanner = new Scanner(new FileInputStream(path), "UTF-8")) {
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        } catch (IOException e) {
            LogUtil.e("readFile " + path + ": " + e.getMessage());
            return null;
        }
    }
}
