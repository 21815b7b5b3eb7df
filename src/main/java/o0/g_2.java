package o0;

// Smallest stand-in for a library class under a short name (media3
// AudioRendererEventListener.EventDispatcher event): the real class is not public or hides these
// members, so only what app/tasks/TaskRunnable and ActionRunnable uses is declared.
public class g_2 implements Runnable {
    public final C0.J_2 a;
    public final Object b;
    public final int c;

    public g_2(C0.J_2 a, Object b, int c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    /** Kind 9: the audio track was initialised; the player's analytics records event 1031. */
    @Override
    public void run() {
        n0.d analytics = a.b.h.s;
        analytics.N(analytics.M(), 1031, b);
    }
}
