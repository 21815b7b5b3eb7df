package m0;

// Smallest stand-in for a library class under a short name (media3 PlaylistTimeline): the real
// class is not public or hides these members, so only what app/tasks/TaskRunnable and
// ActionRunnable uses is declared.
public abstract class e0_2 extends androidx.media3.common.Timeline {
    public androidx.media3.common.Timeline[] h;
}
