package g0;

// Smallest stand-in for a library class under a short name (media3 AudioManagerCompat): the real
// class is not public or hides these members, so only what app/tasks/TaskRunnable and
// ActionRunnable and app/clear/BleDeviceManager uses is declared.
import android.content.Context;
import android.media.AudioManager;

public final class b_2 {
    public static AudioManager h;

    private b_2() {}

    /** The cached AudioManager, fetched from the application context on first use. */
    public static synchronized AudioManager t(Context context) {
        if (h == null) {
            h = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        }
        return h;
    }
}
