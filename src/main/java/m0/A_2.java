package m0;

// Smallest stand-in for a library class under a short name (media3 MediaSourceHolderSnapshot): the
// real class is not public or hides these members, so only what app/tasks/TaskRunnable and
// ActionRunnable uses is declared.
public class A_2 {
    public androidx.media3.common.Timeline b;
}
