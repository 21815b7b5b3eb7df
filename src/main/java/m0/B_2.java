package m0;

// Smallest stand-in for a library class under a short name (media3 ExoPlayerImpl): the real class
// is not public or hides these members, so only what app/tasks/TaskRunnable and ActionRunnable uses
// is declared.
import java.util.List;

public abstract class B_2 {
    public androidx.media3.common.VideoSize i0_3;
    public Listeners m;
    public n0.d s;
    public androidx.media3.common.MediaMetadata S;
    public i0.c_2 F;
    public int I;
    public int J;
    public boolean K;
    public Z_2 k0;
    public int l0;
    public long m0_3;
    public androidx.media3.common.Timeline.Period o;
    public List p;

    public abstract void u0(android.view.Surface surface);

    public abstract void x0(Z_2 info, int changeReason, boolean discontinuity, int discontinuityReason,
            long discontinuityPositionMs, int ignoredMediaItemIndex, boolean repeatCurrentMediaItem);

    public interface Listeners {
        void e(int eventFlag, Object event);
    }
}
