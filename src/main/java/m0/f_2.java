package m0;

// Smallest stand-in for an R8-renamed library class (media3 DecoderCounters (used as a lock)): the
// real class is not public or hides these members, so only what app/tasks/TaskRunnable and
// app/gallabex/bridge/CallbackAdapter use is declared.
public class f_2 {
    public int e;
    public int g;
}
