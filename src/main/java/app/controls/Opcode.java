package app.controls;

// Smallest stand-in for a library class under a short name (media3-ui PlayerControlView: its
// private settings state): the real class is not public or hides these members, so only what
// app/webview/ClickHandler uses is declared.
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.media3.common.Player;
import androidx.recyclerview.widget.RecyclerView;

public abstract class Opcode extends FrameLayout {
    public boolean toggled;
    public Player player;
    public SettingsListAdapter settingsList;
    public PopupWindow popup;
    public View anchorView;
    public MenuOptionsAdapter menuOptions;
    public TrackOptionsAdapter trackOptions;

    public Opcode(Context context) {
        super(context);
    }

    /** Full-screen button state. */
    public abstract void setToggled(boolean toggled);

    /** Shows the given options list in the settings popup anchored at the view. */
    public abstract void showOptions(RecyclerView.Adapter adapter, View anchor);
}
