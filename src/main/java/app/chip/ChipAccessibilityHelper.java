package app.chip;

import app.accessibility.NodeAction;
import app.accessibility.NodeInfoWrapper;
import app.widget.VirtualViewHelper;

import android.content.Context;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;

import com.google.android.material.chip.Chip;

import java.util.ArrayList;

public final class ChipAccessibilityHelper extends VirtualViewHelper {
    public final Chip chip;

    public ChipAccessibilityHelper(Chip chip, Chip view) {
        super(view);
        this.chip = chip;
    }

    /** Virtual view 0 is the chip itself, 1 is its close icon. */
    @Override
    public final void collectVirtualViews(ArrayList idList) {
        idList.add(Integer.valueOf(0));
        // Id 1 is listed only when chip.c() holds, chip.l exists and shows its close icon, and
        // chip.o is set.
        if (this.chip.c()) {
            HttpRequest drawable = this.chip.l;
            if (!(drawable == null || !drawable.closeIconVisible || this.chip.o == null)) {
                idList.add(Integer.valueOf(1));
            }
        }
    }

    @Override
    public final void populateNodeForVirtualView(int id, NodeInfoWrapper node) {
        AccessibilityNodeInfo info = node.info;
        Chip chip;
        // Any id other than 1 gets an empty description and Chip.D as bounds.
        if (id == 1) {
            chip = this.chip;
            CharSequence closeIconTalkBackText = chip.getCloseIconContentDescription();
            if (closeIconTalkBackText != null) {
                info.setContentDescription(closeIconTalkBackText);
            } else {
                CharSequence contentDescription = chip.getText();
                Context context = chip.getContext();
                int i = 2131820707;
                Object[] objArr = new Object[1];
                // Null or empty chip text is formatted as an empty string, and the result is
                // trimmed so no stray spaces remain.
                if (TextUtils.isEmpty(contentDescription)) {
                    contentDescription = "";
                }
                objArr[0] = contentDescription;
                info.setContentDescription(context.getString(i, objArr).trim());
            }
            info.setBoundsInParent(Chip.a(chip));
            node.addAction(NodeAction.ACTION_CLICK);
            info.setEnabled(chip.isEnabled());
            // Reported with Button's class name so services treat the close icon as a button.
            node.setClassName(Button.class.getName());
        } else {
            info.setContentDescription("");
            info.setBoundsInParent(Chip.D);
        }
    }

    @Override
    public final void onVirtualViewFocusChanged(int viewId, boolean isPressed) {
        Chip chip;
        // Only id 1 updates chip.t, but the close icon state is pushed for any id.
        if (viewId == 1) {
            chip = this.chip;
            chip.t = isPressed;
        }
        chip = this.chip;
        HttpRequest drawable = chip.l;
        // refreshDrawableState runs only when a close icon exists and setCloseIconState returns
        // true.
        if (drawable.closeIcon != null
                ? drawable.setCloseIconState(chip.t
                        ? new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}
                        : HttpRequest.DEFAULT_STATE)
                : false) {
            chip.refreshDrawableState();
        }
    }
}
