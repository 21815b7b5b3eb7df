package w0;

// Smallest stand-in for a library class under a short name (media3 MediaLoadData): the real class
// is not public or hides these members, so only what app/gallabex/bridge/CallbackAdapter uses is
// declared.
public class y_2 {
    public int a;
}
