/*
 * Exercises the window and dialog helpers on a Robolectric activity. The system bar controller
 * must write legacy decor visibility flags and the window's insets controller in step. The IME
 * hider's calls are recorded through a proxied insets controller. The view tree iterator must walk
 * in pre-order, and the outside-touch listener must cancel a dialog for touches beyond the content
 * view. Each test builds its own views on the shared activity.
 */
package app.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.OutsideTouchListener;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The window and dialog mirrors. */
@RunWith(RobolectricTestRunner.class)
public class WindowHelpersTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void barsControllerKeepsDecorFlagsAndInsetsControllerInStep() {
        Window window = activity.getWindow();
        View decor = window.getDecorView();
        SystemBarsController bars = new SystemBarsController(window, new ViewHider(decor));
        bars.enableImmersiveMode();
        // Sticky immersive (4096) replaces plain immersive (2048); the behavior is kept on the decor.
        assertEquals(4096, decor.getSystemUiVisibility() & (4096 | 2048));
        // Immersive mode also records the bars behavior as a tag on the decor view under a fixed
        // key, read back here as 2.
        assertEquals(2, decor.getTag(356039078));

        // A light status bar sets decor flag 8192 and appearance bit 8 together, and clearing it
        // removes both, so the two APIs never disagree.
        bars.setStatusBarLight(true);
        assertEquals(8192, decor.getSystemUiVisibility() & 8192);
        assertEquals(8, window.getInsetsController().getSystemBarsAppearance() & 8);
        bars.setStatusBarLight(false);
        assertEquals(0, decor.getSystemUiVisibility() & 8192);
        assertEquals(0, window.getInsetsController().getSystemBarsAppearance() & 8);

        // ImmersiveController sets the swipe-to-show-transient-bars behavior on the window's
        // insets controller.
        new ImmersiveController(window, new ViewHider(decor)).enableImmersiveMode();
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE,
                window.getInsetsController().getSystemBarsBehavior());

        // Without a window, the keyboard controller's view gives the insets controller.
        new SystemBarsController(null, new ViewHider(decor)).setNavigationBarLight(true);
        // Bit 16 shows up on the window's own insets controller, so the one reached through the
        // decor view is the same object.
        assertEquals(16, window.getInsetsController().getSystemBarsAppearance() & 16);
    }

    @Test
    public void imeHiderHidesTheImeThroughItsViewsInsetsController() {
        List<String> calls = new ArrayList<>();
        // The proxy records every method name called on the insets controller and returns null for
        // each call.
        WindowInsetsController controller = (WindowInsetsController) Proxy.newProxyInstance(
                WindowInsetsController.class.getClassLoader(), new Class<?>[] {WindowInsetsController.class},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });
        View view = new View(activity) {
            @Override
            public WindowInsetsController getWindowInsetsController() {
                return controller;
            }
        };
        new ImeHider(view).hideIme();
        // The hider registers a controllable-insets listener, removes it, and only then calls
        // hide.
        assertEquals(List.of("addOnControllableInsetsChangedListener", "removeOnControllableInsetsChangedListener", "hide"), calls);
    }

    @Test
    public void treeIteratorWalksViewsBeforeTheirChildren() {
        LinearLayout root = new LinearLayout(activity);
        TextView first = new TextView(activity);
        FrameLayout group = new FrameLayout(activity);
        Button inner = new Button(activity);
        View last = new View(activity);
        group.addView(inner);
        root.addView(first);
        root.addView(group);
        root.addView(last);
        List<Object> seen = new ArrayList<>();
        // The iterator takes an iterator over the roots. The expected list is pre-order: each
        // parent comes before its children, and siblings keep the order they were added.
        new ViewTreeIterator(Collections.singletonList(root).iterator()).forEachRemaining(seen::add);
        assertEquals(List.of(root, first, group, inner, last), seen);
    }

    @Test
    public void touchOutsideTheContentCancelsTheDialog() {
        Dialog dialog = new Dialog(activity);
        dialog.setCanceledOnTouchOutside(true);
        boolean[] cancelled = new boolean[1];
        dialog.setOnCancelListener(d -> cancelled[0] = true);
        dialog.show();
        FrameLayout root = new FrameLayout(activity);
        View content = new View(activity);
        content.setId(android.R.id.content);
        root.addView(content);
        // The content view covers 10..110 on both axes, while the listener's rectangle is 0..200.
        content.layout(10, 10, 110, 110);
        OutsideTouchListener listener = new OutsideTouchListener(dialog, new Rect(0, 0, 200, 200));

        // A touch at (50, 50) lands inside the content, so the listener does not consume it.
        assertFalse(listener.onTouch(root, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 50, 0)));
        MotionEvent outside = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, 150, 0);
        // A touch at (150, 150) is outside the content, so it is consumed and the dialog is
        // cancelled.
        assertTrue(listener.onTouch(root, outside));
        // Dialog delivers its cancel callback through a posted message, so the main looper must be
        // idled before the flag is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled[0]);
        // Handling the touch leaves the event's action unchanged.
        assertEquals(MotionEvent.ACTION_UP, outside.getAction());
    }
}
