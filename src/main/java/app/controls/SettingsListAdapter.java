package app.controls;

// Smallest stand-in for a library class under a short name (media3-ui PlayerControlView settings
// adapter): the real class is not public or hides these members, so only what
// app/webview/ClickHandler uses is declared.
import app.list.ItemAdapter;

public abstract class SettingsListAdapter extends ItemAdapter {
    public String[] descriptions;
}
