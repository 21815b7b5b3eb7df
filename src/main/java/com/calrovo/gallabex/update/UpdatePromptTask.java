/*
 * Shows the update prompts on the UI thread. UpdateCheckTask posts it with mode 1 and a cached APK
 * file, or mode 2 and the server's UpdateInfo. Choosing to update in the version dialog starts the
 * download through DownloadClickListener in mode 0.
 */
package com.calrovo.gallabex.update;

import android.app.AlertDialog;

import com.calrovo.gallabex.MainActivity;

import java.io.File;

import util.UpdateHelper;

/**
 * Runs on the UI thread: modes 0 and 1 prompt to install an already downloaded
 * APK, any other mode shows the update dialog for an {@link UpdateInfo}.
 */
public final class UpdatePromptTask implements Runnable {

    public final MainActivity mActivity;
    public final int mMode;
    public final Object mPayload;

    public UpdatePromptTask(MainActivity activity, Object payload, int mode) {
        mActivity = activity;
        mMode = mode;
        mPayload = payload;
    }

    @Override public void run() {
        switch (mMode) {
            // Modes 0 and 1 behave the same.
            case 0:
                File file = (File) mPayload;
                UpdateHelper.promptInstall(mActivity, file);
                return;
            case 1:
                UpdateHelper.promptInstall(mActivity, (File) mPayload);
                return;
            default:
                UpdateInfo info = (UpdateInfo) mPayload;
                // A null changeLog leaves only the version line; e.g. versionName "2.1" gives
                // "发现新版本 v2.1" followed by a blank line.
                String msg = "发现新版本 v" + info.versionName + "\n\n"
                        + (info.changeLog != null ? info.changeLog : "");
                AlertDialog.Builder b = new AlertDialog.Builder(mActivity)
                        .setTitle("版本更新")
                        .setMessage(msg)
                        .setPositiveButton("立即更新", new DownloadClickListener(mActivity, info, 0));
                // A forced update gets no dismiss button and cannot be cancelled, so updating is
                // the only choice.
                if (info.forceUpdate != 1) {
                    b.setNegativeButton("暂不更新", null);
                    b.setCancelable(true);
                } else {
                    b.setCancelable(false);
                }
                b.show();
        }
    }
}
