package app.callback;

// Smallest stand-in for a library class under a short name (androidx.activity
// ActivityResultCallback): the real class is not public or hides these members, so only what
// app/player/UiEventTask uses is declared.
public interface ResultListener {
    void onResult(Object result);
}
