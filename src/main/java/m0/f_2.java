package m0;

// Smallest stand-in for a library class under a short name (media3 DecoderCounters (used as a
// lock)): the real class is not public or hides these members, so only what app/tasks/TaskRunnable
// and app/gallabex/bridge/CallbackAdapter use is declared.
public class f_2 {
    public int e;
    public int g;
}
