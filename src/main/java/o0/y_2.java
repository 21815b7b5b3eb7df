package o0;

// Smallest stand-in for a library class under a short name (media3 MediaCodecAudioRenderer): the
// real class is not public or hides these members, so only what app/tasks/TaskRunnable and
// ActionRunnable uses is declared.
public class y_2 {
    public C0.J_2 L0;
}
