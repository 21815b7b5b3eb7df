package m0;

// Smallest stand-in for a library class under a short name (media3 PlaybackInfo): the real class is
// not public or hides these members, so only what app/tasks/TaskRunnable and ActionRunnable uses is
// declared.
public class Z_2 {
    public androidx.media3.common.Timeline a;
    public androidx.media3.exoplayer.source.MediaSource.MediaPeriodId b;
    public long d;
    public long s;
}
