/*
 * Handles the update dialog's button in one of two modes, with the payload's type set by the mode.
 * With an UpdateInfo it shows a progress dialog and starts ApkDownloadTask on a background thread.
 * With a File it installs that file directly.
 */
package com.calrovo.gallabex.update;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.calrovo.gallabex.MainActivity;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import util.UpdateHelper;

/** Mode 0 starts downloading the update, any other mode installs the given APK file. */
public final class DownloadClickListener implements DialogInterface.OnClickListener {
    public final MainActivity mActivity;
    public final Object mPayload;
    public final int mMode;

    public DownloadClickListener(MainActivity activity, Object payload, int mode) {
        mActivity = activity;
        mPayload = payload;
        mMode = mode;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        switch (mMode) {
            case 0:
                UpdateInfo info = (UpdateInfo) mPayload;
                MainActivity activity = mActivity;
                ProgressDialog progressDialog = new ProgressDialog(activity);
                progressDialog.setTitle("正在下载更新");
                progressDialog.setMessage("请稍候...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMax(100);
                // Not cancelable, so the dialog stays up until ApkVerifyTask dismisses it after
                // the download.
                progressDialog.setCancelable(false);
                progressDialog.show();
                // Each click gets its own executor; shutdown lets the queued download finish and
                // then lets the thread end.
                ExecutorService downloadExecutor = Executors.newSingleThreadExecutor();
                downloadExecutor.execute(new ApkDownloadTask(activity, info, progressDialog));
                downloadExecutor.shutdown();
                return;
            default:
                File apkFile = (File) mPayload;
                // No download URL is known on this path, so an empty string is passed.
                UpdateHelper.installApk(mActivity, apkFile, "");
        }
    }
}
