/*
 * Runs a WebSocket server for the page, listening on loopback only. NanoWSD calls openWebSocket
 * once per upgraded handshake and hands each new session this server, so the session can reach the
 * shared context, device state, recorder, UI callback, main-thread handler, cache, Gson and image
 * saver. broadcastSignal reads the sessions set, and sends to a session only if it is open and
 * subscribed to the signal's type name. The two static helpers take the server only to use its
 * Context.
 */
package app.eeg;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.cache.ResourceCacheManager;
import app.gallabex.bridge.DeviceEventHandler;
import app.media.ImageSaver;
import app.signal.SignalMessage;

import com.calrovo.gallabex.recording.RecordingManager;
import com.google.gson.Gson;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import fi.iki.elonen.NanoWSD;

import org.json.JSONObject;

/**
 * The page's WebSocket server on 127.0.0.1. Each upgraded connection becomes a WebSocketSession,
 * which answers the page's commands; broadcastSignal pushes a signal to the sessions subscribed
 * to its type.
 */
public final class WebSocketServer extends NanoWSD {
    private static final String TAG = "EEGWebSocketServer";

    public final Context context;
    /**
     * Copy-on-write, so a broadcast iterates a snapshot: sessions added or removed on other
     * threads during a send cause no ConcurrentModificationException, and adding a session twice
     * has no effect.
     */
    public final Set<WebSocketSession> sessions = new CopyOnWriteArraySet<>();
    public final StatusSnapshot deviceState;
    /**
     * Volatile, like uiCallback below, so a replacement set on one thread is seen by socket
     * threads without locking.
     */
    public volatile RecordingManager recorder;
    public volatile DeviceEventHandler uiCallback;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ResourceCacheManager cacheManager;
    public final Gson json = new Gson();
    public final ImageSaver imageSaver;

    public WebSocketServer(int port, Context context, StatusSnapshot deviceState, RecordingManager recorder, DeviceEventHandler uiCallback) {
        super("127.0.0.1", port);
        this.context = context;
        this.deviceState = deviceState;
        this.recorder = recorder;
        this.uiCallback = uiCallback;
        this.cacheManager = ResourceCacheManager.getInstance(context);
        this.imageSaver = new ImageSaver(context, 0);
    }

    @Override
    protected WebSocket openWebSocket(IHTTPSession handshake) {
        return new WebSocketSession(this, handshake);
    }

    public void broadcastSignal(SignalMessage message) {
        // Subscriptions are matched by the enum constant's name, so a session subscribes with that
        // exact string.
        String type = message.getType().name();
        String text = null;
        for (WebSocketSession session : sessions) {
            if (!session.isOpen() || !session.subscriptions.contains(type)) continue;
            try {
                // Serialized lazily and only once: nothing is built when no session is subscribed,
                // and one string is reused for every later subscriber. If toJson throws, text
                // stays null and the next subscriber triggers a retry.
                if (text == null) text = json.toJson(message);
                session.send(text);
            } catch (Throwable error) {
                // A failure for one session is logged and the loop moves on, so one broken socket
                // does not stop delivery to the others.
                Log.w(TAG, "Broadcast " + type + " failed", error);
            }
        }
    }

    /** {"supported","enabled"}: whether the device has a Bluetooth adapter and whether it is on. */
    public static String checkBluetoothState(WebSocketServer server) {
        // Both flags start false, so a missing service, a missing adapter or an exception reports
        // {"supported":false,"enabled":false}.
        boolean supported = false;
        boolean enabled = false;
        try {
            BluetoothManager manager = (BluetoothManager) server.context.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
            supported = adapter != null;
            enabled = supported && adapter.isEnabled();
        } catch (Throwable error) {
            Log.w(TAG, "Bluetooth state unavailable", error);
        }
        return "{\"supported\":" + supported + ",\"enabled\":" + enabled + "}";
    }

    /** The status bar height in pixels, 0 when the platform does not define it. */
    public static int getStatusBarHeight(WebSocketServer server) {
        Resources resources = server.context.getResources();
        // getIdentifier returns 0 when the platform has no such dimen; a positive id is read as a
        // pixel size. For example, 24dp at density 3 gives 72.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
