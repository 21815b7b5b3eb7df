package i0;

// Smallest stand-in for a library class under a short name (media3 AudioManagerCompat init
// callback): the real class is not public or hides these members, so only what
// app/tasks/TaskRunnable and ActionRunnable uses is declared.
public abstract class f_2 {
    public abstract void c();
}
