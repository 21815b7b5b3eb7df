package i0;

// Smallest stand-in for a library class under a short name (media3 BackgroundThreadStateHandler
// foreground update event): the real class is not public or hides these members, so only what
// app/tasks/TaskRunnable and ActionRunnable uses is declared.
public class b_2 {
    public final c_2 a;
    public final Object b;
    public final int c;

    public b_2(c_2 a, Object b, int c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
