package z0;

// Smallest stand-in for a library class under a short name (media3
// DefaultTrackSelector.SpatializerWrapperV32's state listener): the real class is not public, so
// only what app/clear/BleDeviceManager uses is declared. The selector's re-evaluation it triggers
// is private; here each change is logged.
import android.media.Spatializer;
import android.util.Log;

import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

public final class l_2 implements Spatializer.OnSpatializerStateChangedListener {
    public final DefaultTrackSelector selector;

    public l_2(DefaultTrackSelector selector) {
        this.selector = selector;
    }

    @Override
    public void onSpatializerEnabledChanged(Spatializer spatializer, boolean enabled) {
        Log.d("DefaultTrackSelector", "Spatializer enabled: " + enabled);
    }

    @Override
    public void onSpatializerAvailableChanged(Spatializer spatializer, boolean available) {
        Log.d("DefaultTrackSelector", "Spatializer available: " + available);
    }
}
