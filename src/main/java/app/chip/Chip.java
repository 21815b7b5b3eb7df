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
 * private: the close icon's click listener, the check listener and whether the close icon has
 * accessibility focus.
 */
public class Chip extends com.google.android.material.chip.Chip {
    /** Bounds given to a virtual view that is not the close icon. */
    public static final Rect EMPTY_BOUNDS = new Rect();

    public View.OnClickListener closeIconClickListener;
    public CompoundButton.OnCheckedChangeListener checkedChangeListener;
    public boolean closeIconFocused;

    public Chip(Context context) {
        super(context);
    }

    public Chip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The close icon's touch bounds in whole pixels; empty without a close icon or its listener. */
    public static Rect closeIconTouchBounds(Chip chip) {
        RectF bounds = new RectF();
        if (chip.hasCloseIcon() && chip.closeIconClickListener != null) {
            ((ChipDrawable) chip.getChipDrawable()).getCloseIconTouchBounds(bounds);
        }
        return new Rect((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
    }

    /** Whether the chip has a close icon. */
    public boolean hasCloseIcon() {
        return getCloseIcon() != null;
    }

    @Override
    public void setOnCloseIconClickListener(View.OnClickListener listener) {
        closeIconClickListener = listener;
        super.setOnCloseIconClickListener(listener);
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
        super.setOnCheckedChangeListener(listener);
    }
}
