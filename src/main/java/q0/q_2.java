package q0;

// Smallest stand-in for a library class under a short name (media3 HLS playlist tracker callback):
// the real class is not public or hides these members, so only what app/tasks/TaskRunnable and
// ActionRunnable uses is declared.
public class q_2 {
    public c1.i j;
}
