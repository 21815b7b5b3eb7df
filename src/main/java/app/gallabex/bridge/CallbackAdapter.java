/*
 * Adapts many callback interfaces onto one class: `kind` picks the branch where a method has
 * several, and `target` holds the single object each method works on. Each method casts `target`
 * to the type it needs, so an instance must be built with a target that matches the method that
 * will be called on it. The methods cover several jobs: scoring codecs against a reference format,
 * collecting cues, forwarding caption payloads, dispatching player and listener-state events,
 * building per-track lists, creating Gson instances, mapping FLAC time to a sample index, and
 * turning window insets into bottom padding plus a safe-area JSON string.
 */
package app.gallabex.bridge;

import E0.g_2;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import android.view.View;

import com.google.common.collect.ImmutableList;
import com.google.gson.internal.UnsafeAllocator;
import com.google.gson.internal.reflect.ReflectionHelper;

import com.calrovo.gallabex.MainActivity;

import androidx.media3.common.MediaMetadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.VideoSize;
import androidx.media3.common.Format;

import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.ParsableByteArray;

import androidx.media3.container.ReorderingBufferQueue;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Locale;

import l1.E_2;

import n0.i;

import t0.u_2;
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;

import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;

import webview.ObserverHub;

/**
 * A wrong pairing of `kind`, `target` and called method fails only when the method runs, with a
 * ClassCastException from the cast.
 */
public final class CallbackAdapter implements OnApplyWindowInsetsListener, ObserverHub, g_2, androidx.media3.common.util.ListenerSet.Event, ReorderingBufferQueue.OutputConsumer, Consumer, u_2, com.google.gson.internal.ObjectConstructor, z0.n_2 {
    /**
     * Only `consume`, `invoke` and `construct` branch on this; every other method ignores it.
     */
    public final int kind;
    public final Object target;

    public CallbackAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Keeps only `kind` and `target`; the EventTime is dropped.
     */
    public CallbackAdapter(androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime source, Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Always sets kind 20, which has no case of its own in `invoke`, so that call only null-checks
     * the listener; the time and EventTime are not kept.
     */
    public CallbackAdapter(androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime source, Object target, long time) {
        this.kind = 20;
        this.target = target;
    }

    /**
     * Always sets kind 19 and keeps only the MediaLoadData, which `invoke` later uses for its data
     * type; the load info, error and cancel flag are dropped.
     */
    public CallbackAdapter(androidx.media3.exoplayer.analytics.AnalyticsListener.EventTime source, LoadEventInfo load, MediaLoadData data, IOException error, boolean canceled) {
        this.kind = 19;
        this.target = data;
    }

    @Override
    public int a(Object obj) {
        // The argument must be a MediaCodecInfo and `target` a Format; the other order throws.
        MediaCodecInfo candidate = (MediaCodecInfo) obj;
        Format reference = (Format) this.target;
        String referenceType = reference.sampleMimeType;
        String candidateType = candidate.mimeType;
        // The candidate must match the reference's sample MIME type or its alternative codec type;
        // otherwise 0.
        if (!candidateType.equals(referenceType) && !candidateType.equals(MediaCodecUtil.getAlternativeCodecMimeType(reference))) {
            return 0;
        }
        // Returns 1 only when the codec also supports the format's profile, level and bit depth, else 0.
        return candidate.isFormatFunctionallySupported(reference) ? 1 : 0;
    }

    @Override
    public void accept(Object obj) {
        ((ImmutableList.Builder) this.target).add((androidx.media3.extractor.text.CuesWithTiming) obj);
    }

    @Override
    public void consume(long time, ParsableByteArray data) {
        // Kind 8 goes to consumeCcData; every other kind goes to consume.
        switch (this.kind) {
            default:
                // The target's `c` field supplies the track outputs that CeaUtil writes the parsed
                // caption samples to. `consume` parses SEI payloads, while `consumeCcData` takes
                // raw cc_data bytes.
                androidx.media3.extractor.CeaUtil.consume(time, data, ((E_2) this.target).c);
                break;
            case 8:
                androidx.media3.extractor.CeaUtil.consumeCcData(time, data, ((E_2) this.target).c);
                break;
        }
    }

    @Override
    public void invoke(Object obj) {
        // Kinds 10 to 15 forward `target` to a Player.Listener method. Kinds 17 to 19 and the
        // default branch cast the listener to `i` instead. Kind 16 and any other unlisted value,
        // such as 20, land in the default branch, which only null-checks the listener.
        switch (this.kind) {
            case 10:
                MediaMetadata update = (MediaMetadata) this.target;
                ((Player.Listener) obj).onMediaMetadataChanged(update);
                break;
            case 11:
                VideoSize size = (VideoSize) this.target;
                ((Player.Listener) obj).onVideoSizeChanged(size);
                break;
            case 12:
                androidx.media3.common.text.CueGroup group = (androidx.media3.common.text.CueGroup) this.target;
                ((Player.Listener) obj).onCues(group);
                break;
            case 13:
                m0.y_2 owner = (m0.y_2) this.target;
                ((Player.Listener) obj).onMediaMetadataChanged(owner.h.S);
                break;
            case 14:
                androidx.media3.common.TrackSelectionParameters parameters = (androidx.media3.common.TrackSelectionParameters) this.target;
                ((Player.Listener) obj).onTrackSelectionParametersChanged(parameters);
                break;
            case 15:
                List list = (List) this.target;
                ((Player.Listener) obj).onCues(list);
                break;
            default:
                ((i) obj).getClass();
                break;
            case 17:
                PlaybackException value = (PlaybackException) this.target;
                ((i) obj).o = value;
                break;
            case 18:
                androidx.media3.exoplayer.DecoderCounters counters = (androidx.media3.exoplayer.DecoderCounters) this.target;
                i listenerState = (i) obj;
                // The counts add up across calls. For example, two events with 3 and then 2
                // dropped buffers raise `y` by 5.
                listenerState.y += counters.droppedBufferCount;
                listenerState.z += counters.renderedOutputBufferCount;
                break;
            case 19:
                MediaLoadData loadData = (MediaLoadData) this.target;
                i eventState = (i) obj;
                // This throws on a null listener before the field write.
                eventState.getClass();
                eventState.w = loadData.dataType;
                break;
        }
    }

    @Override
    public ImmutableList d(int groupIndex, TrackGroup group, int[] support) {
        androidx.media3.exoplayer.trackselection.DefaultTrackSelector.Parameters params = (androidx.media3.exoplayer.trackselection.DefaultTrackSelector.Parameters) this.target;
        ImmutableList.Builder builder = ImmutableList.builder();
        // Builds one entry per index in the group, so support needs at least group.length elements.
        for (int index = 0; index < group.length; index++) {
            builder.add(new z0.h(groupIndex, group, index, params, support[index]));
        }
        return builder.build();
    }

    @Override
    public Object construct() {
        int currentKind = this.kind;
        Object value = this.target;
        // Kind 24 treats `target` as a no-arg Constructor. Any other kind treats it as a Class and
        // allocates through UnsafeAllocator, which runs no constructor, so field initializers are
        // skipped.
        switch (currentKind) {
            case 24:
                Constructor constructor = (Constructor) value;
                try {
                    // A null varargs array means the constructor is called with no arguments.
                    return constructor.newInstance(null);
                } catch (InstantiationException e) {
                    throw new RuntimeException("Failed to invoke constructor '" + ReflectionHelper.constructorToString(constructor) + "' with no args", e);
                } catch (InvocationTargetException e) {
                    // Unwraps the exception so the cause is the one the constructor itself threw.
                    throw new RuntimeException("Failed to invoke constructor '" + ReflectionHelper.constructorToString(constructor) + "' with no args", e.getCause());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException("Unexpected IllegalAccessException occurred (Gson 2.14.0). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.", e);
                }
            default:
                Class cls = (Class) value;
                try {
                    return UnsafeAllocator.INSTANCE.newInstance(cls);
                } catch (Exception e) {
                    throw new RuntimeException("Unable to create instance of " + cls + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", e);
                }
        }
    }

    @Override
    public long i(long timeUs) {
        androidx.media3.extractor.FlacStreamMetadata metadata = (androidx.media3.extractor.FlacStreamMetadata) this.target;
        // Scales microseconds by the sample rate and clamps to [0, totalSamples-1]. With a rate of 1000
        // and timeUs = 2,500,000 this gives 2500, or totalSamples-1 if that is smaller.
        return androidx.media3.common.util.Util.constrainValue((timeUs * metadata.sampleRate) / 1000000L, 0L, metadata.totalSamples - 1L);
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        MainActivity mainActivity = (MainActivity) this.target;
        // 8 is WindowInsetsCompat.Type.ime(), so the bottom padding follows the keyboard height.
        // Left, top and right padding are reset to 0.
        Insets imeInsets = insets.getInsets(8);
        // Padding is set only when the value changed, which avoids a new layout pass on every
        // inset dispatch.
        if (view.getPaddingBottom() != imeInsets.bottom) {
            view.setPadding(0, 0, 0, imeInsets.bottom);
        }
        // 128 is WindowInsetsCompat.Type.displayCutout().
        Insets cutoutInsets = insets.getInsets(128);
        // Dividing by density turns pixels into dp. For example, a 96 px top cutout at density 3.0
        // gives "top":32.
        float density = mainActivity.getResources().getDisplayMetrics().density;
        // Locale.US keeps the digits ASCII, so the string stays valid JSON.
        mainActivity.safeAreaInsetsJson = String.format(Locale.US, "{\"top\":%d,\"right\":%d,\"bottom\":%d,\"left\":%d}", Integer.valueOf(Math.round(cutoutInsets.top / density)), Integer.valueOf(Math.round(cutoutInsets.right / density)), Integer.valueOf(Math.round(cutoutInsets.bottom / density)), Integer.valueOf(Math.round(cutoutInsets.left / density)));
        // Returns the insets unconsumed, so child views still receive them.
        return insets;
    }
}
