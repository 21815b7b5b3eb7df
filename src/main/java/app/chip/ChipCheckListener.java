package app.chip;

import android.widget.CompoundButton;


public final class ChipCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final Chip chip;

    public ChipCheckListener(Chip chip) {
        this.chip = chip;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isOn) {
        // Forwards only while chip.checkedChangeListener is set; with none, the check change is
        // dropped.
        if (this.chip.checkedChangeListener != null) {
            this.chip.checkedChangeListener.onCheckedChanged(buttonView, isOn);
        }
    }
}
