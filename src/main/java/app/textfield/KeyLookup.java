package app.textfield;

// Smallest stand-in for a library class under a short name (material PasswordToggleEndIconDelegate,
// a package-private class): the real class is not public or hides these members, so only what
// app/webview/ClickHandler uses is declared.
import android.widget.EditText;

public abstract class KeyLookup {
    public EditText passwordField;

    /** refreshIconState() after the password was shown or hidden. */
    public abstract void onToggled();
}
