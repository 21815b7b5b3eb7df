package app.textfield;

// Smallest stand-in for a library class under a short name (material EndIconDelegate end-icon
// click): the real class is not public or hides these members, so only what
// app/webview/ClickHandler uses is declared.
public interface IconAction {
    void onIconClicked();
}
