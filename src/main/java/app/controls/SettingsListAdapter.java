package app.controls;

// Smallest stand-in for an R8-renamed library class (media3-ui PlayerControlView settings adapter):
// the real class is not public or hides these members, so only what app/webview/ClickHandler uses
// is declared.
import app.list.ItemAdapter;

public abstract class SettingsListAdapter extends ItemAdapter {
    public String[] descriptions;
}
