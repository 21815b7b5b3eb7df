package r0;

// Smallest stand-in for a library class under a short name (media3 HLS MediaPlaylistBundle): the
// real class is not public or hides these members, so only what app/tasks/TaskRunnable and
// ActionRunnable uses is declared.
public abstract class c_2 {
    public abstract void d(boolean forceRetry);
}
