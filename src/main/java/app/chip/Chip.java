package app.chip;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import com.google.android.material.chip.ChipDrawable;

/**
 * The material Chip with the state that the helpers in this package read and the library keeps
 * private: {@code o} is the close icon's click listener, {@code p} the check listener and
 * {@code t} whether the close icon has accessibility focus.
 */
public class Chip extends com.google.android.material.chip.Chip {
    /** Bounds given to a virtual view that is not the close icon. */
    public static final Rect D = new Rect();

    public View.OnClickListener o;
    public CompoundButton.OnCheckedChangeListener p;
    public boolean t;

    public Chip(Context context) {
        super(context);
    }

    public Chip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The close icon's touch bounds in whole pixels; empty without a close icon or its listener. */
    public static Rect a(Chip chip) {
        RectF bounds = new RectF();
        if (chip.c() && chip.o != null) {
            ((ChipDrawable) chip.getChipDrawable()).getCloseIconTouchBounds(bounds);
        }
        return new Rect((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
    }

    /** Whether the chip has a close icon. */
    public boolean c() {
        return getCloseIcon() != null;
    }

    @Override
    public void setOnCloseIconClickListener(View.OnClickListener listener) {
        o = listener;
        super.setOnCloseIconClickListener(listener);
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        p = listener;
        super.setOnCheckedChangeListener(listener);
    }
}
