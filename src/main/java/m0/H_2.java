package m0;

// Smallest stand-in for a library class under a short name (media3 ExoPlayerImplInternal renderer
// holder): the real class is not public or hides these members, so only what app/tasks/TaskRunnable
// and ActionRunnable uses is declared.
public class H_2 {
    public n0.d D;
    public Renderer[] h;

    public static class Renderer {
        public Object e;
    }
}
