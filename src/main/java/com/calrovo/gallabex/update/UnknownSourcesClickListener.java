/*
 * Handles the buttons of a dialog about installing from unknown sources. Mode 0 opens the system
 * setting that lets this app install packages. Any other mode shows the update failure for the
 * download URL with a null message.
 */
package com.calrovo.gallabex.update;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.calrovo.gallabex.MainActivity;

import util.UpdateHelper;

public final class UnknownSourcesClickListener implements DialogInterface.OnClickListener {
    public final MainActivity mActivity;
    public final String mDownloadUrl;
    public final int mMode;

    public UnknownSourcesClickListener(MainActivity activity, String downloadUrl, int mode) {
        mActivity = activity;
        mDownloadUrl = downloadUrl;
        mMode = mode;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        MainActivity activity;
        String downloadUrl;

        switch (mMode) {
            case 0:
                activity = mActivity;
                try {
                    // The "package:" URI points the settings screen at this app's own entry rather
                    // than the full list.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.parse("package:" + activity.getPackageName()));
                    activity.startActivity(intent);
                } catch (Throwable ignored) {
                    // If the settings screen cannot be opened, the failure dialog still offers the
                    // download URL.
                    UpdateHelper.showUpdateFailure(activity, mDownloadUrl, "无法打开设置");
                }
                return;
            default:
                downloadUrl = mDownloadUrl;
                UpdateHelper.showUpdateFailure(mActivity, downloadUrl, null);
        }
    }
}
