/*
 * Acts on a URL taken from a dialog, either opening it in whatever app handles ACTION_VIEW or
 * copying it to the clipboard and confirming with a toast.
 */
package com.calrovo.gallabex.update;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/** Mode 0 opens the link in a viewer, any other mode copies it to the clipboard. */
public final class LinkClickListener implements DialogInterface.OnClickListener {
    public final Activity mActivity;
    public final String mUrl;
    public final int mMode;

    public LinkClickListener(Activity activity, String text, int mode) {
        mActivity = activity;
        mUrl = text;
        mMode = mode;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        switch (mMode) {
            case 0:
                try {
                    // Any error, such as no app able to handle the link, is swallowed, so the
                    // click then has no visible effect.
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl)));
                } catch (Throwable ignored) {
                }
                return;
            default:
                // The copied text is the URL itself, under a fixed clip label.
                ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("APK下载", mUrl));
                Toast.makeText(mActivity, "链接已复制", Toast.LENGTH_SHORT).show();
        }
    }
}
