/*
 * Robolectric test that CommitContentConnection turns an input method's commitContent into a
 * ContentInfoCompat for the view's OnReceiveContentListener. The listener records each payload
 * and, depending on the consume flag, either consumes it by returning null or hands it back
 * unhandled.
 */
package app.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputContentInfo;

import androidx.core.view.ContentInfoCompat;
import androidx.core.view.ViewCompat;

import app.gallabex.bridge.CallbackAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommitContentConnectionTest {
    @Test
    public void committedContentReachesTheViewsReceiverAsInputMethodContent() {
        View view = new View(RuntimeEnvironment.getApplication());
        ContentInfoCompat[] received = new ContentInfoCompat[1];
        boolean[] consume = {true};
        ViewCompat.setOnReceiveContentListener(view, new String[] {"image/*"}, (v, payload) -> {
            received[0] = payload;
            return consume[0] ? null : payload;
        });
        CommitContentConnection connection =
                new CommitContentConnection(new BaseInputConnection(view, true), new CallbackAdapter(0, view));
        Uri image = Uri.parse("content://images/1");
        InputContentInfo info = new InputContentInfo(image, new ClipDescription("cat", new String[] {"image/png"}),
                Uri.parse("https://example.org/cat"));

        // A consumed payload makes commitContent return true, and the received content is marked
        // as coming from the input method and carries the content URI and the link URI from
        // InputContentInfo.
        assertTrue(connection.commitContent(info, 0, null));
        assertEquals(ContentInfoCompat.SOURCE_INPUT_METHOD, received[0].getSource());
        assertEquals(image, received[0].getClip().getItemAt(0).getUri());
        assertEquals(Uri.parse("https://example.org/cat"), received[0].getLinkUri());

        // Content the view leaves unhandled goes to the wrapped connection, which refuses it.
        consume[0] = false;
        assertFalse(connection.commitContent(info, 0, null));
    }
}
