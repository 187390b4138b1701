/*
 * File helpers for the plug-ins: the app's data directory from ApplicationInfo, creating a folder
 * path, and copying an asset out to a file path. The copy overwrites the target, closes both
 * streams through try-with-resources, and returns false after printing any IOException.
 */
package com.renvanex.ymnsdk.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers: the app data folder, making folders and copying an asset out.
 */
public class ResourceUtil {

    public static String getAppDataDir(Context ctx) {
        return ctx.getApplicationInfo().dataDir;
    }

    public static void mkFileDirs(String path) {
        // Creates any missing parent folders; an existing folder is left as it is.
        new File(path).mkdirs();
    }

    public static boolean retrieveFileFromAssets(Context ctx, String assetName, String targetPath) {
        // The target's folder must already exist, or FileOutputStream fails and the method returns
        // false; mkFileDirs can create it first.
        try (InputStream in = ctx.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(targetPath)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
