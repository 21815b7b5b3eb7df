package C0;

// Smallest stand-in for a library class under a short name (media3 video sink with its listener):
// the real class is not public or hides these members, so only what app/tasks/TaskRunnable and
// ActionRunnable uses is declared.
public abstract class d {
    public Listener g;

    public interface Listener {
        void a(androidx.media3.common.VideoSize videoSize);
    }
}
