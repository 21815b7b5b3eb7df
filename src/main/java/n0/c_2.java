package n0;

// Smallest stand-in for a library class under a short name (media3 analytics listener event): the
// real class is not public or hides these members, so only what app/tasks/TaskRunnable and
// ActionRunnable uses is declared.
public class c_2 {
    public final int a;

    public c_2(int a) {
        this.a = a;
    }
}
