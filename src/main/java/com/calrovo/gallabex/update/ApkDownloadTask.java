/*
 * Downloads the update APK named by UpdateInfo.downloadUrl on a background thread and saves it to
 * the app's external "Download" files directory, posting percentage progress to the given dialog
 * as bytes arrive. The local file reference is the only result passed on. It stays null for a
 * non-200 response or any thrown error. Whatever the outcome, an ApkVerifyTask then runs on the UI
 * thread with that reference.
 */
package com.calrovo.gallabex.update;

import app.tasks.ActionRunnable;

import android.app.ProgressDialog;
import android.util.Log;

import com.calrovo.gallabex.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ApkDownloadTask implements Runnable {

    public final MainActivity mActivity;
    public final UpdateInfo mInfo;
    public final ProgressDialog mProgressDialog;

    public ApkDownloadTask(MainActivity activity, UpdateInfo info, ProgressDialog progressDialog) {
        mActivity = activity;
        mInfo = info;
        mProgressDialog = progressDialog;
    }

    @Override public void run() {
        File file = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(mInfo.downloadUrl);
            conn = (HttpURLConnection) url.openConnection();
            // Timeouts are in milliseconds: 15 s to connect, 30 s between reads.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("GET");
            // Any other response leaves file null, so the verify step reports the failure
            if (conn.getResponseCode() == 200) {
                // getContentLength returns -1 when the server sends no length, and then no
                // progress is posted.
                int total = conn.getContentLength();
                // The fixed name overwrites any earlier download, and it is the same file
                // UpdateCheckTask looks for.
                file = new File(mActivity.getExternalFilesDir("Download"), "app-update-gallabex-basic.apk");
                is = conn.getInputStream();
                fos = new FileOutputStream(file);
                byte[] buf = new byte[8192];
                long downloaded = 0;
                int len;
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                    downloaded += len;
                    if (total > 0) {
                        // The multiplication is done in long so large files cannot overflow; e.g.
                        // 4194304 of 8388608 bytes gives 50.
                        int progress = (int) (downloaded * 100 / total);
                        // posts the progress to the dialog on the UI thread
                        mActivity.runOnUiThread(new ActionRunnable(progress, 5, mProgressDialog));
                    }
                }
                fos.flush();
                fos.close();
                is.close();
            }
        } catch (Throwable e) {
            Log.e("UpdateChecker", "下载 APK 失败", e);
            // Dropping the reference makes the verify step treat the download as failed.
            file = null;
        } finally {
            // A failure partway leaves the streams open; closing them again after success is harmless.
            try {
                if (fos != null) fos.close();
                if (is != null) is.close();
            } catch (Throwable ignored) {
            }
            if (conn != null) conn.disconnect();
        }
        mActivity.runOnUiThread(new ApkVerifyTask(mProgressDialog, file, mActivity, mInfo));
    }
}
