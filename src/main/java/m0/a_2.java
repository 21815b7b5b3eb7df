package m0;

// Smallest stand-in for a library class under a short name (media3 AudioBecomingNoisyManager's
// receiver): the real class is not public, so only what app/clear/BleDeviceManager uses is
// declared. A noisy broadcast is handed to the event handler's thread.
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import androidx.media3.common.util.HandlerWrapper;

public final class a_2 extends BroadcastReceiver {
    public final Object owner;
    public final HandlerWrapper eventHandler;
    public final y_2 listener;

    public a_2(Object owner, HandlerWrapper eventHandler, y_2 listener) {
        this.owner = owner;
        this.eventHandler = eventHandler;
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            eventHandler.post(() -> Log.i("AudioBecomingNoisy", "Audio becoming noisy"));
        }
    }
}
