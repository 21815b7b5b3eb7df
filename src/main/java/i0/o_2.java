package i0;

// Smallest stand-in for a library class under a short name (media3 NetworkTypeObserver display-info
// callback): the real class is not public or hides these members, so only what
// app/tasks/TaskRunnable and ActionRunnable uses is declared.
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyDisplayInfo;

public class o_2 extends TelephonyCallback implements TelephonyCallback.DisplayInfoListener {
    private final q_2 listener;

    public o_2(q_2 listener) {
        this.listener = listener;
    }

    /** NR non-standalone overrides (3, 4, 5) report 10, the 5G NSA type; all else reports 5 (4G). */
    @Override
    public void onDisplayInfoChanged(TelephonyDisplayInfo info) {
        int override = info.getOverrideNetworkType();
        listener.c(override == 3 || override == 4 || override == 5 ? 10 : 5);
    }
}
