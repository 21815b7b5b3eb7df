package C0;

// Smallest stand-in for a library class under a short name (media3 renderer EventDispatcher:
// handler and listener): the real class is not public or hides these members, so only what
// app/tasks/TaskRunnable and ActionRunnable uses is declared.
public class J_2 {
    public android.os.Handler a;
    public m0.y_2 b;
}
