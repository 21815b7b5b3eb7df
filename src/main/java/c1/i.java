package c1;

// Smallest stand-in for a library class under a short name (media3 holder (renderer / HLS playlist
// tracker)): the real class is not public or hides these members, so only what
// app/tasks/TaskRunnable and ActionRunnable uses is declared.
public class i {
    public Object h;
}
