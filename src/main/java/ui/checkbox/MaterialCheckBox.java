package ui.checkbox;

import app.ble.IntResources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import widget.CompatCheckBox;

public final class MaterialCheckBox extends CompatCheckBox {

    /**
     * Row order must match the colors array in getMaterialThemeColorsTintList: enabled checked,
     * enabled unchecked, disabled checked, disabled unchecked. A negative id means the state must
     * be absent.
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
        // Reapplies the theme tint on attach only when no tint list is set, so an explicitly set
        // tint is kept.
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

        // Built once and cached; later calls reuse the same list.
        if(materialTintList == null) {

            int[] colors = new int[4];
            int checkedColor = IntResources.resolveColor(this, 2130968842);
            int primaryColor = IntResources.resolveColor(this, 2130968862);
            int defaultThemeColor = IntResources.resolveColor(this, 2130968884);
            colors[0] = IntResources.blend(1.0F, defaultThemeColor, checkedColor);
            colors[1] = IntResources.blend(0.54F, defaultThemeColor, primaryColor);
            colors[2] = IntResources.blend(0.38F, defaultThemeColor, primaryColor);
            colors[3] = IntResources.blend(0.38F, defaultThemeColor, primaryColor);
            materialTintList = new ColorStateList(STATE_SETS, colors);
        }

        return materialTintList;
    }
}
