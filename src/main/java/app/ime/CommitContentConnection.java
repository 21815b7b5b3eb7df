/*
 * Routes content that an input method commits, such as an image URI, to a view's receive-content
 * handling first and to the wrapped connection only as a fallback. commitContent grants read
 * permission when asked, wraps the content URI and description in a ClipData payload marked with
 * source 2, and offers it to the view held in the callback's target.
 */
package app.ime;

import app.gallabex.bridge.CallbackAdapter;
import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import android.content.ClipData;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

public final class CommitContentConnection extends InputConnectionWrapper {
    public final CallbackAdapter callback;

    public CommitContentConnection(InputConnection inputConnection, CallbackAdapter callbackAdapter) {
        super(inputConnection, false);
        this.callback = callbackAdapter;
    }

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int i, Bundle bundle) {
        InputContentInfoCompat controllerHolder = InputContentInfoCompat.wrap(inputContentInfo);
        View imeBridge = (View) this.callback.target;
        Bundle extras;
        // Bit 1 is INPUT_CONTENT_GRANT_READ_URI_PERMISSION; without it no permission is requested
        // and the extras pass through as given.
        if ((i & 1) != 0) {
            try {
                controllerHolder.requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                // If permission can't be obtained, the view is skipped and the wrapped connection
                // receives the original call.
                return super.commitContent(inputContentInfo, i, bundle);
            }
            InputContentInfo permittedInfo = (InputContentInfo) controllerHolder.unwrap();
            // The copy leaves the caller's bundle unchanged, and a null bundle gets a fresh empty
            // one before the content info is stored in it.
            extras = bundle == null ? new Bundle() : new Bundle(bundle);
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", permittedInfo);
        } else {
            extras = bundle;
        }
        InputContentInfo contentInfo = (InputContentInfo) controllerHolder.unwrap();
        ClipData clipData = new ClipData(contentInfo.getDescription(), new ClipData.Item(contentInfo.getContentUri()));
        ContentInfoCompat.Builder controllerHolder2;
        if (Build.VERSION.SDK_INT >= 31) {
            controllerHolder2 = new ContentInfoCompat.Builder(clipData, 2);
        } else {
            ContentInfoCompat.Builder contentInfoBuilderImpl = new ContentInfoCompat.Builder(clipData, 2);
            controllerHolder2 = contentInfoBuilderImpl;
        }
        controllerHolder2.setLinkUri(contentInfo.getLinkUri());
        controllerHolder2.setExtras(extras);
        // performReceiveContent returns whatever the view did not consume; null means all of it
        // was taken, so the commit counts as handled.
        if (ViewCompat.performReceiveContent(imeBridge, controllerHolder2.build()) == null) {
            return true;
        }
        return super.commitContent(inputContentInfo, i, bundle);
    }
}
