package app.value;

// Smallest stand-in for an R8-renamed library class (androidx.activity
// ActivityResultContract.SynchronousResult): the real class is not public or hides these members,
// so only what app/player/UiEventTask uses is declared.
public class ValueBox {
    public Object value;
}
