package app.chip;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import android.content.Context;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;

import com.google.android.material.chip.ChipDrawable;

import java.util.ArrayList;
import java.util.List;

public final class ChipAccessibilityHelper extends ExploreByTouchHelper {
    public final Chip chip;

    public ChipAccessibilityHelper(Chip chip, Chip view) {
        super(view);
        this.chip = chip;
    }

    /** Virtual view 0 is the chip itself, 1 is its close icon. */
    @Override
    public final void getVisibleVirtualViews(List<Integer> idList) {
        idList.add(Integer.valueOf(0));
        // Id 1 is listed only when chip.hasCloseIcon() holds, its chip drawable exists and shows its
        // close icon, and chip.closeIconClickListener is set.
        if (this.chip.hasCloseIcon()) {
            ChipDrawable drawable = (ChipDrawable) this.chip.getChipDrawable();
            if (!(drawable == null || !drawable.isCloseIconVisible() || this.chip.closeIconClickListener == null)) {
                idList.add(Integer.valueOf(1));
            }
        }
    }

    @Override
    public final void onPopulateNodeForVirtualView(int id, AccessibilityNodeInfoCompat node) {
        AccessibilityNodeInfo info = node.unwrap();
        Chip chip;
        // Any id other than 1 gets an empty description and Chip.EMPTY_BOUNDS as bounds.
        if (id == 1) {
            chip = this.chip;
            CharSequence closeIconTalkBackText = chip.getCloseIconContentDescription();
            if (closeIconTalkBackText != null) {
                info.setContentDescription(closeIconTalkBackText);
            } else {
                CharSequence contentDescription = chip.getText();
                Context context = chip.getContext();
                int i = com.calrovo.gallabex.R.string.mtrl_chip_close_icon_content_description;
                Object[] objArr = new Object[1];
                // Null or empty chip text is formatted as an empty string, and the result is
                // trimmed so no stray spaces remain.
                if (TextUtils.isEmpty(contentDescription)) {
                    contentDescription = "";
                }
                objArr[0] = contentDescription;
                info.setContentDescription(context.getString(i, objArr).trim());
            }
            info.setBoundsInParent(Chip.closeIconTouchBounds(chip));
            node.addAction(AccessibilityActionCompat.ACTION_CLICK);
            info.setEnabled(chip.isEnabled());
            // Reported with Button's class name so services treat the close icon as a button.
            node.setClassName(Button.class.getName());
        } else {
            info.setContentDescription("");
            info.setBoundsInParent(Chip.EMPTY_BOUNDS);
        }
    }

    @Override
    public final void onVirtualViewKeyboardFocusChanged(int viewId, boolean hasFocus) {
        Chip chip;
        // Only id 1 updates chip.closeIconFocused, but the close icon state is pushed for any id.
        if (viewId == 1) {
            chip = this.chip;
            chip.closeIconFocused = hasFocus;
        }
        chip = this.chip;
        ChipDrawable drawable = (ChipDrawable) chip.getChipDrawable();
        // refreshDrawableState runs only when a close icon exists and setCloseIconState returns
        // true.
        if (drawable.getCloseIcon() != null
                ? drawable.setCloseIconState(chip.closeIconFocused
                        ? new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}
                        : new int[]{android.R.attr.state_enabled})
                : false) {
            chip.refreshDrawableState();
        }
    }

    /** A point on the close icon's touch bounds is virtual view 1, any other point the chip (0). */
    @Override
    public final int getVirtualViewAt(float x, float y) {
        return this.chip.hasCloseIcon() && new RectF(Chip.closeIconTouchBounds(this.chip)).contains(x, y) ? 1 : 0;
    }

    /** A click on view 0 clicks the chip, on view 1 its close icon. */
    @Override
    public final boolean onPerformActionForVirtualView(int id, int action, Bundle arguments) {
        if (action == AccessibilityNodeInfoCompat.ACTION_CLICK) {
            if (id == 0) {
                return this.chip.performClick();
            } else if (id == 1) {
                return this.chip.performCloseIconClick();
            }
        }
        return false;
    }
}
