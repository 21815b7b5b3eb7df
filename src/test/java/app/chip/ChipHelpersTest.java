/*
 * Robolectric tests, run under a Material Components light theme, of the chip accessibility
 * helper, the chip check listener and MaterialCheckBox's theme tinting. Each test builds its
 * widget on the shared themed context and checks only what the widget reports back.
 */
package app.chip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.ContextThemeWrapper;
import android.widget.Button;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.calrovo.gallabex.R;
import com.google.android.material.color.MaterialColors;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ui.checkbox.MaterialCheckBox;

/** The material mirrors: chip helpers and MaterialCheckBox. */
@RunWith(RobolectricTestRunner.class)
public class ChipHelpersTest {
    /**
     * The themed context supplies colorControlActivated, colorSurface and colorOnSurface, which
     * the checkbox tint test reads through MaterialColors to get its expected colors.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
            R.style.Theme_MaterialComponents_Light);

    @Test
    public void closeIconIsAVirtualViewOnlyWithItsListener() {
        Chip chip = new Chip(context);
        chip.setText("Tag");
        chip.setCloseIconVisible(true);
        ChipAccessibilityHelper helper = new ChipAccessibilityHelper(chip, chip);
        List<Integer> ids = new ArrayList<>();
        // With the close icon visible but no close listener set, the chip body, id 0, is the only
        // virtual view.
        helper.getVisibleVirtualViews(ids);
        assertEquals(List.of(0), ids);

        chip.setOnCloseIconClickListener(v -> { });
        ids.clear();
        // Once a close listener exists, the close icon is reported as a second virtual view with
        // id 1.
        helper.getVisibleVirtualViews(ids);
        assertEquals(List.of(0, 1), ids);

        AccessibilityNodeInfoCompat node = AccessibilityNodeInfoCompat.obtain();
        // The close icon node's description is built from the chip text, so the text Tag gives
        // Remove Tag, and the node is an enabled Button.
        helper.onPopulateNodeForVirtualView(1, node);
        assertEquals("Remove Tag", node.getContentDescription().toString());
        assertEquals(Button.class.getName(), node.getClassName().toString());
        assertTrue(node.isEnabled());
    }

    @Test
    public void checkListenerForwardsToTheChipsListener() {
        Chip chip = new Chip(context);
        boolean[] seen = new boolean[1];
        // This first call comes before the chip has a listener and must not throw; only the second
        // call, after setOnCheckedChangeListener, reaches the lambda and sets seen[0].
        new ChipCheckListener(chip).onCheckedChanged(chip, true);
        chip.setOnCheckedChangeListener((button, checked) -> seen[0] = checked);
        new ChipCheckListener(chip).onCheckedChanged(chip, true);
        assertTrue(seen[0]);
    }

    @Test
    public void checkBoxTintFollowsTheThemeColors() {
        MaterialCheckBox box = new MaterialCheckBox(context, null);
        box.setUseMaterialThemeColors(true);
        ColorStateList tint = box.getButtonTintList();
        int activated = MaterialColors.getColor(box, R.attr.colorControlActivated);
        int surface = MaterialColors.getColor(box, R.attr.colorSurface);
        int onSurface = MaterialColors.getColor(box, R.attr.colorOnSurface);
        // The enabled and checked state maps to the activated color, while the empty state set
        // gets on-surface laid over surface at 0.38.
        assertEquals(activated, tint.getColorForState(
                new int[] {android.R.attr.state_enabled, android.R.attr.state_checked}, 0));
        assertEquals(MaterialColors.layer(surface, onSurface, 0.38F), tint.getColorForState(new int[0], 0));

        // Turning the flag off removes the tint list instead of leaving the theme tint in place.
        box.setUseMaterialThemeColors(false);
        assertNull(box.getButtonTintList());
    }
}
