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

import f0.B_2;
import f0.G;
import f0.K_2;
import f0.T_2;
import f0.X_2;
import androidx.media3.common.Format;

import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.ParsableByteArray;

import j0.s_2;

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

import w0.t_2;
import w0.y_2;

import webview.ObserverHub;

/**
 * One class serves many callback interfaces: `kind` picks the branch and decides what `target` is
 * cast to, so a mismatched pair throws ClassCastException.
 */
public final class CallbackAdapter implements OnApplyWindowInsetsListener, ObserverHub, g_2, i0.g_2, s_2, Consumer, u_2, x2.n_2, z0.n_2 {
    public final int kind;
    public final Object target;

    public CallbackAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public CallbackAdapter(n0.a_2 source, Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Always kind 20; the time argument is not kept.
     */
    public CallbackAdapter(n0.a_2 source, Object target, long time) {
        this.kind = 20;
        this.target = target;
    }

    /**
     * Always kind 19 with `data` as target, which case 19 of c reads; the other arguments are not
     * kept.
     */
    public CallbackAdapter(n0.a_2 source, t_2 load, y_2 data, IOException error, boolean canceled) {
        this.kind = 19;
        this.target = data;
    }

    @Override
    public int a(Object obj) {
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
        ((ImmutableList.Builder) this.target).add((b1.a_2) obj);
    }

    @Override
    public void b(long time, ParsableByteArray data) {
        // Kind 8 goes to consumeCcData; every other kind goes to consume.
        switch (this.kind) {
            default:
                androidx.media3.extractor.CeaUtil.consume(time, data, ((E_2) this.target).c);
                break;
            case 8:
                androidx.media3.extractor.CeaUtil.consumeCcData(time, data, ((E_2) this.target).c);
                break;
        }
    }

    @Override
    public void c(Object obj) {
        switch (this.kind) {
            case 10:
                B_2 update = (B_2) this.target;
                ((K_2) obj).A(update);
                break;
            case 11:
                X_2 size = (X_2) this.target;
                ((K_2) obj).v(size);
                break;
            case 12:
                h0.c_2 group = (h0.c_2) this.target;
                ((K_2) obj).y(group);
                break;
            case 13:
                m0.y_2 owner = (m0.y_2) this.target;
                ((K_2) obj).A(owner.h.S);
                break;
            case 14:
                f0.D_2 parameters = (f0.D_2) this.target;
                ((K_2) obj).B(parameters);
                break;
            case 15:
                List list = (List) this.target;
                ((K_2) obj).k(list);
                break;
            // Other kinds only null-check the argument.
            default:
                ((i) obj).getClass();
                break;
            case 17:
                G value = (G) this.target;
                ((i) obj).o = value;
                break;
            case 18:
                m0.f_2 counters = (m0.f_2) this.target;
                i listenerState = (i) obj;
                // Adds to running totals rather than replacing them.
                listenerState.y += counters.g;
                listenerState.z += counters.e;
                break;
            case 19:
                y_2 loadData = (y_2) this.target;
                i eventState = (i) obj;
                eventState.getClass();
                eventState.w = loadData.a;
                break;
        }
    }

    @Override
    public ImmutableList d(int groupIndex, T_2 group, int[] support) {
        z0.k_2 params = (z0.k_2) this.target;
        ImmutableList.Builder builder = ImmutableList.builder();
        // Builds one entry per index in the group, so support needs at least group.a elements.
        for (int index = 0; index < group.a; index++) {
            builder.add(new z0.h(groupIndex, group, index, params, support[index]));
        }
        return builder.build();
    }

    @Override
    public Object e() {
        int currentKind = this.kind;
        Object value = this.target;
        switch (currentKind) {
            case 24:
                Constructor constructor = (Constructor) value;
                try {
                    // A null argument array means no arguments, so this only succeeds for no-arg
                    // constructors.
                    return constructor.newInstance(null);
                } catch (InstantiationException e) {
                    throw new RuntimeException("Failed to invoke constructor '" + ReflectionHelper.constructorToString(constructor) + "' with no args", e);
                } catch (InvocationTargetException e) {
                    // Attaches the constructor's own exception instead of the reflection wrapper.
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
        Insets imeInsets = insets.getInsets(8);
        // Skips setPadding when the bottom is unchanged, avoiding a needless layout pass.
        if (view.getPaddingBottom() != imeInsets.bottom) {
            view.setPadding(0, 0, 0, imeInsets.bottom);
        }
        Insets cutoutInsets = insets.getInsets(128);
        float density = mainActivity.getResources().getDisplayMetrics().density;
        // Divides pixels by density to get dp, e.g. 132 px at density 2.75 gives 48. Locale.US
        // keeps the digits ASCII for the JSON.
        mainActivity.safeAreaInsetsJson = String.format(Locale.US, "{\"top\":%d,\"right\":%d,\"bottom\":%d,\"left\":%d}", Integer.valueOf(Math.round(cutoutInsets.top / density)), Integer.valueOf(Math.round(cutoutInsets.right / density)), Integer.valueOf(Math.round(cutoutInsets.bottom / density)), Integer.valueOf(Math.round(cutoutInsets.left / density)));
        return insets;
    }
}
