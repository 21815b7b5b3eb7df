package app.value;

// Smallest stand-in for a library class under a short name (androidx.activity
// ActivityResultContract.SynchronousResult): the real class is not public or hides these members,
// so only what app/player/UiEventTask uses is declared.
public class ValueBox {
    public Object value;
}
