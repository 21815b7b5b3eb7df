package app.chip;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipDrawable;

public final class ChipOutlineProvider extends ViewOutlineProvider {
    public final Chip chip;

    public ChipOutlineProvider(Chip chip) {
        super();
        this.chip = chip;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        ChipDrawable roundedBitmapDrawable;
        // Without a chip drawable there is no shape to copy, so the outline gets alpha 0 and casts no
        // shadow.
        if (chip.getChipDrawable() != null) {
            roundedBitmapDrawable = (ChipDrawable) chip.getChipDrawable();
            roundedBitmapDrawable.getOutline(outline);
            return;
        }
        outline.setAlpha(0.0f);
    }
}
