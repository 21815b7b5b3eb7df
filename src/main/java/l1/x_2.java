package l1;

// Smallest stand-in for a library class under a short name (media3 PlaybackInfoUpdate): the real
// class is not public or hides these members, so only what app/tasks/TaskRunnable and
// ActionRunnable uses is declared.
public class x_2 {
    public int c;
    public boolean d;
    public int e;
    public Object f;
}
