package q0;

// Smallest stand-in for a library class under a short name (media3 HLS playlist tracker): the real
// class is not public or hides these members, so only what app/tasks/TaskRunnable and
// ActionRunnable uses is declared.
public class k_2 {
    public Bundles i;

    public static class Bundles {
        public java.util.Map<android.net.Uri, Object> k;
    }
}
