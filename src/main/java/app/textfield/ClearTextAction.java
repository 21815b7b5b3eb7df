package app.textfield;

// Smallest stand-in for a library class under a short name (material ClearTextEndIconDelegate, a
// package- private class): the real class is not public or hides these members, so only what
// app/webview/ClickHandler uses is declared.
import android.widget.EditText;

public abstract class ClearTextAction {
    public EditText editText;

    /** refreshIconState() after the text was cleared. */
    public abstract void onTextCleared();
}
