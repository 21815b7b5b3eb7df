/*
 * Forwards touches that fall outside a dialog's content view to the dialog itself, so the dialog
 * can treat them as outside touches. The constructor records the window's top-left offset and the
 * scaled window touch slop. On each touch, onTouch rebuilds the content rectangle, and a touch
 * inside it returns false so normal handling continues. A touch outside is copied, its action is
 * rewritten, and the copy is passed to the dialog, whose result becomes the listener's result.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;

public final class OutsideTouchListener implements View.OnTouchListener {

    public final Dialog dialog;
    public final int contentLeft;
    public final int contentTop;
    public final int touchSlop;

    public OutsideTouchListener(@NonNull Dialog dialog, @NonNull Rect windowBounds) {
        this.dialog = dialog;
        this.contentLeft = windowBounds.left;
        this.contentTop = windowBounds.top;
        // Only the path for API levels below 28 uses this slop, to place the synthetic touch
        // beyond it.
        this.touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        View contentView = view.findViewById(android.R.id.content);
        int left = this.contentLeft + contentView.getLeft();
        int top = this.contentTop + contentView.getTop();
        // The window offset is added to the content view's own position; bounds left 40 with
        // content left 10 puts the rectangle's left edge at x = 50.
        if (!new RectF(left, top, left + contentView.getWidth(), top + contentView.getHeight()).contains(motionEvent.getX(), motionEvent.getY())) {
            // The rewrite happens on a copy, so the event delivered to the view keeps its original
            // action and position.
            MotionEvent obtain = MotionEvent.obtain(motionEvent);
            // A release outside the content is reported as ACTION_OUTSIDE
            if (motionEvent.getAction() == 1) {
                obtain.setAction(4);
            }
            if (Build.VERSION.SDK_INT < 28) {
                // Send a down event placed beyond the touch slop so it counts as outside the window
                obtain.setAction(0);
                int slop = this.touchSlop;
                // With a slop of 16 the copy lands at (-17, -17), one pixel past the slop from the
                // window's corner.
                obtain.setLocation((-slop) - 1, (-slop) - 1);
            }
            view.performClick();
            return this.dialog.onTouchEvent(obtain);
        }
        return false;
    }
}
