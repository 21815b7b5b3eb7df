/*
 * A check box that can tint its box from theme colors. setUseMaterialThemeColors records the
 * choice and sets or clears the tint list. onAttachedToWindow re-applies the tint when the choice
 * is on but no tint is set. The tint list is built from theme attributes on first use and cached.
 */
package ui.checkbox;

import com.google.android.material.color.MaterialColors;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

public final class MaterialCheckBox extends AppCompatCheckBox {

    /**
     * ColorStateList picks the first matching row, so the order matters; a negative attribute
     * means that state must be absent, and each row pairs with the color at the same index.
     */
    public static final int[][] STATE_SETS = new int[][] {
            new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
            new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
            new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
            new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked} };

    public ColorStateList materialTintList;
    public boolean useMaterialThemeColors;

    public MaterialCheckBox(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(useMaterialThemeColors && getButtonTintList() == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        if(useMaterialThemeColors) {
            setButtonTintList(getMaterialThemeColorsTintList());
        }
        else {
            setButtonTintList(null);
        }
    }

    private ColorStateList getMaterialThemeColorsTintList() {

        // Built only once and then reused from the field. Checked and enabled puts the activated
        // color fully opaque over the surface color, unchecked and enabled layers the on-surface
        // color at 0.54, and both disabled states use 0.38.
        if(materialTintList == null) {

            int[] colors = new int[4];
            int checkedColor = MaterialColors.getColor(this, com.calrovo.gallabex.R.attr.colorControlActivated);
            int primaryColor = MaterialColors.getColor(this, com.calrovo.gallabex.R.attr.colorOnSurface);
            int defaultThemeColor = MaterialColors.getColor(this, com.calrovo.gallabex.R.attr.colorSurface);
            colors[0] = MaterialColors.layer(defaultThemeColor, checkedColor, 1.0F);
            colors[1] = MaterialColors.layer(defaultThemeColor, primaryColor, 0.54F);
            colors[2] = MaterialColors.layer(defaultThemeColor, primaryColor, 0.38F);
            colors[3] = MaterialColors.layer(defaultThemeColor, primaryColor, 0.38F);
            materialTintList = new ColorStateList(STATE_SETS, colors);
        }

        return materialTintList;
    }
}
