/*
 * Stand-in for the APK expansion downloader library (no registry serves it): where Google Play
 * puts an app's expansion files, and whether one is there.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers {
    /** main.<version>.<package>.obb, or patch.<version>.<package>.obb */
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    /** The name inside the app's OBB folder, <shared storage>/Android/obb/<package>. */
    public static String generateSaveFileName(Context c, String fileName) {
        return Environment.getExternalStorageDirectory().getPath() + "/Android/obb/" + c.getPackageName()
                + File.separator + fileName;
    }

    /** True when the file is there with exactly fileSize bytes; a wrong size is deleted on request. */
    public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
        File file = new File(generateSaveFileName(c, fileName));
        if (!file.exists()) {
            return false;
        }
        if (file.length() == fileSize) {
            return true;
        }
        if (deleteFileOnMismatch) {
            file.delete();
        }
        return false;
    }
}
