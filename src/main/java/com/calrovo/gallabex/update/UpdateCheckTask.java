/*
 * Checks the update server for a newer build on a background thread and posts the matching prompt
 * to the UI thread. It sends fixed product, platform and tier parameters, parses the JSON reply
 * into UpdateInfo and compares its versionCode with the installed one. If a valid APK already sits
 * in the download file, the install prompt is offered. Otherwise the update dialog is offered. Any
 * error ends the check with only a log entry.
 */
package com.calrovo.gallabex.update;

import android.content.pm.PackageInfo;
import android.net.Uri;
import android.util.Log;

import com.calrovo.gallabex.MainActivity;

import java.io.File;

import com.google.gson.Gson;
import util.UpdateHelper;

public final class UpdateCheckTask implements Runnable {

    public final MainActivity mActivity;

    public UpdateCheckTask(MainActivity activity) {
        mActivity = activity;
    }

    @Override public void run() {
        MainActivity activity = mActivity;
        try {
            // A "gallabex.updateUrl" system property, if set, replaces the default endpoint.
            Uri.Builder b = Uri.parse(System.getProperty("gallabex.updateUrl", "https://api.vendor.example/mapi/oa/public/app/update")).buildUpon();
            b.appendQueryParameter("productCode", "gallabex");
            b.appendQueryParameter("platform", "ANDROID_TABLET");
            b.appendQueryParameter("tier", "basic");
            String body = UpdateHelper.fetchUpdateInfo(b.build().toString());
            if (body == null) return;
            UpdateInfo info = new Gson().fromJson(body, UpdateInfo.class);
            int current = UpdateHelper.getVersionCode(activity);
            // Equal or older server versions end the check silently, leaving
            // UpdateHelper.forceUpdate unchanged.
            if (info.versionCode <= current) return;
            UpdateHelper.forceUpdate = info.forceUpdate == 1;
            File file = new File(activity.getExternalFilesDir("Download"), "app-update-gallabex-basic.apk");
            // An already downloaded APK of this package, at least as new as the server's, is offered directly
            if (file.exists()) {
                boolean valid;
                try {
                    PackageInfo pkg = activity.getPackageManager()
                            .getPackageArchiveInfo(file.getAbsolutePath(), 0);
                    valid = pkg != null
                            && activity.getPackageName().equals(pkg.packageName);
                    // Uses >= here, so a cached APK equal to the server's version is offered;
                    // ApkVerifyTask instead compares against the installed version.
                    if (valid) valid = pkg.versionCode >= info.versionCode;
                } catch (Exception ignored) {
                    valid = false;
                }
                // A cached file that fails this check is left in place, and the flow falls through
                // to the normal update dialog.
                if (valid) {
                    try {
                        activity.runOnUiThread(new UpdatePromptTask(activity, file, 1));
                    } catch (Exception ignored) {
                    }
                    return;
                }
            }
            // Mode 2 makes UpdatePromptTask show the version dialog built from info.
            activity.runOnUiThread(new UpdatePromptTask(activity, info, 2));
        } catch (Throwable e) {
            Log.w("UpdateChecker", "版本检查失败（静默忽略）", e);
        }
    }
}
