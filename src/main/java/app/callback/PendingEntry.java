package app.callback;

// Smallest stand-in for an R8-renamed library class (androidx.activity
// ActivityResultRegistry.CallbackAndContract): the real class is not public or hides these members,
// so only what app/player/UiEventTask uses is declared.
public class PendingEntry {
    public ResultListener callback;
}
