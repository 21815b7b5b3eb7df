package app.gallabex.bridge;

import E0.g_2;

import L.n_2;
import L.t0_2;

import android.view.View;

import b2.D_2;
import b2.W_2;

import com.calrovo.gallabex.MainActivity;

import f0.B_2;
import f0.G;
import f0.K_2;
import f0.T_2;
import f0.X_2;
import f0.o_2;

import i0.k_2;
import i0.r_2;

import j0.s_2;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Locale;

import l1.E_2;

import n0.i;

import t0.u_2;
import t0.v_2;

import w0.t_2;
import w0.y_2;

import webview.ObserverHub;

/**
 * One class serves many callback interfaces: `kind` picks the branch and decides what `target` is
 * cast to, so a mismatched pair throws ClassCastException.
 */
public final class CallbackAdapter implements n_2, ObserverHub, g_2, i0.g_2, s_2, k_2, u_2, x2.n_2, z0.n_2 {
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
        t0.o_2 candidate = (t0.o_2) obj;
        o_2 reference = (o_2) this.target;
        String referenceType = reference.n;
        String candidateType = candidate.b;
        // The candidate must match the reference type in n or the alternative from v_2.b;
        // otherwise 0.
        if (!candidateType.equals(referenceType) && !candidateType.equals(v_2.b(reference))) {
            return 0;
        }
        // Returns 1 only when both checks pass, else 0.
        return (!candidate.c(reference, false) || !candidate.d(reference)) ? 0 : 1;
    }

    @Override
    public void accept(Object obj) {
        ((D_2) this.target).a((b1.a_2) obj);
    }

    @Override
    public void b(long time, r_2 data) {
        // Kind 8 goes to d; every other kind goes to e.
        switch (this.kind) {
            default:
                E0.b_2.e(time, data, ((E_2) this.target).c);
                break;
            case 8:
                E0.b_2.d(time, data, ((E_2) this.target).c);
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
    public W_2 d(int groupIndex, T_2 group, int[] support) {
        z0.k_2 params = (z0.k_2) this.target;
        D_2 builder = b2.G.m();
        // Builds one entry per index in the group, so support needs at least group.a elements.
        for (int index = 0; index < group.a; index++) {
            builder.a(new z0.h(groupIndex, group, index, params, support[index]));
        }
        return builder.f();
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
                    throw new RuntimeException("Failed to invoke constructor '" + A2.c_2.b(constructor) + "' with no args", e);
                } catch (InvocationTargetException e) {
                    // Attaches the constructor's own exception instead of the reflection wrapper.
                    throw new RuntimeException("Failed to invoke constructor '" + A2.c_2.b(constructor) + "' with no args", e.getCause());
                } catch (IllegalAccessException e) {
                    O3.b_2 helper = A2.c_2.a;
                    throw new RuntimeException("Unexpected IllegalAccessException occurred (Gson 2.14.0). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.", e);
                }
            default:
                Class cls = (Class) value;
                try {
                    return x2.t_2.a.a(cls);
                } catch (Exception e) {
                    throw new RuntimeException("Unable to create instance of " + cls + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", e);
                }
        }
    }

    @Override
    public long i(long timeUs) {
        E0.u_2 metadata = (E0.u_2) this.target;
        // Scales microseconds by the per-second rate e and clamps to [0, j-1]. With e = 1000 and
        // timeUs = 2,500,000 this gives 2500, or j-1 if that is smaller.
        return i0.y_2.i((timeUs * metadata.e) / 1000000L, 0L, metadata.j - 1L);
    }

    @Override
    public t0_2 q(View view, t0_2 insets) {
        MainActivity mainActivity = (MainActivity) this.target;
        int flags = MainActivity.NO_FLAGS;
        D.c_2 imeInsets = insets.a.f(8);
        // Skips setPadding when the bottom is unchanged, avoiding a needless layout pass.
        if (view.getPaddingBottom() != imeInsets.d) {
            view.setPadding(0, 0, 0, imeInsets.d);
        }
        D.c_2 cutoutInsets = insets.a.f(128);
        float density = mainActivity.getResources().getDisplayMetrics().density;
        // Divides pixels by density to get dp, e.g. 132 px at density 2.75 gives 48. Locale.US
        // keeps the digits ASCII for the JSON.
        mainActivity.safeAreaInsetsJson = String.format(Locale.US, "{\"top\":%d,\"right\":%d,\"bottom\":%d,\"left\":%d}", Integer.valueOf(Math.round(cutoutInsets.b / density)), Integer.valueOf(Math.round(cutoutInsets.c / density)), Integer.valueOf(Math.round(cutoutInsets.d / density)), Integer.valueOf(Math.round(cutoutInsets.a / density)));
        return insets;
    }
}
