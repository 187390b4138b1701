package com.renvanex.libuniverse.appUpdate.apkpath;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import io.sigpipe.jbsdiff.Patch;

/**
 * Builds the new APK from the installed one and a bsdiff patch, and installs it.
 */
public class ApkUtils {
    private static final String TAG = "ApkUtils";

    /**
     * Applies the patch at patchPath to the installed APK and writes newApkPath. Returns 1, -1 when
     * the installed APK cannot be read, or -2 when the patch fails.
     */
    public static int apkpath(Context ctx, String newApkPath, String patchPath) {
        byte[] oldApk;
        try {
            // The installed APK is the base the patch was built against; reading it first returns
            // -1 before any output file is created.
            oldApk = Files.readAllBytes(new File(ctx.getPackageCodePath()).toPath());
        } catch (Exception e) {
            Log.e(TAG, "old apk unreadable: " + e);
            return -1;
        }
        try {
            byte[] patch = Files.readAllBytes(new File(patchPath).toPath());
            File newApk = new File(newApkPath);
            // Creates the folder, e.g. files/update for getApkPath, so opening the output does not
            // fail on a missing directory.
            newApk.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(newApk);
            try {
                Patch.patch(oldApk, patch, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "patch failed: " + e);
            return -2;
        }
        return 1;
    }

    public static String getApkPath(Context ctx) {
        // Fixed target under the app's files folder, so each build replaces the previous new.apk.
        return new File(ctx.getFilesDir(), "update/new.apk").getAbsolutePath();
    }

    public static void installApk(Context ctx, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        // Needed because ctx may be a non-activity context, which can only start an activity in a
        // new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }
}
