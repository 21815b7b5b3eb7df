package n0;

// Smallest stand-in for a library class under a short name (media3 MediaMetricsListener: its
// PlaybackSession): the real class is not public or hides these members, so only what
// app/tasks/TaskRunnable and app/gallabex/bridge/CallbackAdapter use is declared.
public class i {
    public android.media.metrics.PlaybackSession d;
    public androidx.media3.common.PlaybackException o;
    public int w;
    public int y;
    public int z;
}
