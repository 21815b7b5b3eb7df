/*
 * Runs on the UI thread after ApkDownloadTask finishes. It closes the progress dialog and checks
 * the downloaded archive. The archive must carry this app's package name and a version code above
 * the installed one. If so it is handed to UpdateHelper.installApk; otherwise the file is deleted
 * and an update failure is shown.
 */
package com.calrovo.gallabex.update;

import android.app.ProgressDialog;
import android.content.pm.PackageInfo;

import com.calrovo.gallabex.MainActivity;

import java.io.File;

import util.UpdateHelper;

public final class ApkVerifyTask implements Runnable {

    public final ProgressDialog mProgressDialog;
    public final File mApkFile;
    public final MainActivity mActivity;
    public final UpdateInfo mInfo;

    public ApkVerifyTask(ProgressDialog progressDialog, File apkFile, MainActivity activity, UpdateInfo info) {
        mProgressDialog = progressDialog;
        mApkFile = apkFile;
        mActivity = activity;
        mInfo = info;
    }

    @Override public void run() {
        boolean valid = false;
        PackageInfo pkgInfo;
        // Dismissed before any check so the dialog closes on both the install and the failure
        // path.
        mProgressDialog.dismiss();
        // Only an APK of this package with a newer version code gets installed
        if (mApkFile != null) {
            try {
                pkgInfo = mActivity.getPackageManager()
                        .getPackageArchiveInfo(mApkFile.getAbsolutePath(), 0);
                if (pkgInfo != null && mActivity.getPackageName().equals(pkgInfo.packageName)) {
                    valid = pkgInfo.versionCode > UpdateHelper.getVersionCode(mActivity);
                }
            } catch (Throwable ignored) {
            }
        }
        if (valid) {
            UpdateHelper.installApk(mActivity, mApkFile, mInfo.downloadUrl);
            return;
        }
        // A null file means the download itself failed, so there is nothing to delete.
        if (mApkFile != null) mApkFile.delete();
        UpdateHelper.showUpdateFailure(mActivity, mInfo.downloadUrl, "更新包校验失败");
    }
}
