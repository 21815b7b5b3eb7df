/*
 * Runs one process-wide WebSocket server on a free local port and pushes device status snapshots
 * and native player events to its open sessions. startServer picks a port with findFreePort, which
 * tries random probes before a sequential scan. startOnPort then starts a WebSocketServer that
 * shares this manager's snapshot, recording manager and device event handler. On success it
 * records the server and port, sets running and ensures a single-thread executor exists. The
 * broadcast methods queue TaskRunnable jobs on that executor and drop the message when there is no
 * server, no session or no live executor. recordingManager and deviceEventHandler are read only
 * when a server is built, so they must be set before startServer.
 */
package app.eeg;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.gallabex.bridge.DeviceEventHandler;
import com.google.gson.JsonParser;
import util.ErrorLogger;
import app.signal.SignalMessage;
import app.signal.SignalType;
import app.tasks.TaskRunnable;
import com.calrovo.gallabex.recording.RecordingManager;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class EegWebSocketManager {

    private static final String TAG = "EEGWebSocketManager";
    private static final String TYPE_NATIVE_HLS_PLAYER_EVENT = "NATIVE_HLS_PLAYER_EVENT";
    private static final int PORT_ATTEMPTS_FIRST = 16;
    private static final int PORT_ATTEMPTS_SECOND = 32;

    public static EegWebSocketManager instance;

    public final Context context;
    public final StatusSnapshot snapshot;
    /**
     * Becomes true only after a server has started, and startServer returns at once while it is
     * set.
     */
    public final AtomicBoolean running = new AtomicBoolean(false);

    public WebSocketServer server;
    public ExecutorService executor;
    /**
     * Holds -1 whenever no server is running.
     */
    public int port = -1;
    /**
     * Holds the message of the last failed start; a new start attempt or a successful start clears
     * it.
     */
    public String lastError;

    @Nullable
    public RecordingManager recordingManager;
    public DeviceEventHandler deviceEventHandler;

    public EegWebSocketManager(Context context) {
        this.snapshot = new StatusSnapshot();
        // With a null snapshot the device JSON reports not connected, connectivity -1 and battery
        // -1 until real data arrives.
        this.snapshot.deviceJson = StatusSnapshot.toDeviceJson(null);
        // This placeholder uses the same keys that toStateJson produces, so clients see one shape
        // before and after the first update.
        this.snapshot.stateJson = "{\"state\":-1,\"stateName\":\"UNKNOWN\",\"physicalState\":-1,\"physicalStateName\":\"UNKNOWN\",\"streamsActive\":false,\"dataReady\":false}";
        this.snapshot.contactState = 0;
        this.context = context;
    }

    public static synchronized EegWebSocketManager getInstance(Context context) {
        if (instance == null) {
            // The singleton keeps the application context, never the caller's context, because it
            // outlives any single screen.
            instance = new EegWebSocketManager(context.getApplicationContext());
        }
        return instance;
    }

    // Tries random ports first, then scans the whole non-privileged range; 0 when none is free
    public static int findFreePort(int attemptCount) {
        Random random = new Random();
        for (int attempt = 0; attempt < attemptCount; attempt++) {
            // nextInt(64512) gives 0 to 64511, so candidates run from 1024 to 65535 inclusive.
            int candidate = 1024 + random.nextInt(64512);
            if (isPortAvailable(candidate)) return candidate;
        }
        // The scan may retest ports already probed and, in the worst case, tries all 64512 ports.
        for (int candidate = 1024; candidate <= 65535; candidate++) {
            if (isPortAvailable(candidate)) return candidate;
        }
        return 0;
    }

    public static boolean isPortAvailable(int port) {
        ServerSocket socket = null;
        try {
            socket = new ServerSocket(port);
            socket.setReuseAddress(true);
            return true;
        } catch (IOException ignored) {
            return false;
        } finally {
            // The probe socket is always closed, so the port is released again before the real
            // server binds it.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException closeError) {
                }
            }
        }
    }

    /**
     * Synchronized so that two callers cannot both pass the running check and start two servers.
     */
    public final synchronized boolean startServer() {
        if (running.get()) return true;

        lastError = null;

        int firstPort = findFreePort(PORT_ATTEMPTS_FIRST);
        startOnPort(firstPort);

        if (!running.get()) {
            // A second, larger round of random probes runs only when the first chosen port could
            // not be started.
            int secondPort = findFreePort(PORT_ATTEMPTS_SECOND);
            startOnPort(secondPort);
        }

        return running.get();
    }

    public final void startOnPort(int port) {
        // A port of 0 from findFreePort means no free port was found, and all server state is
        // reset to stopped.
        if (port <= 0) {
            lastError = "没有可用端口";
            server = null;
            this.port = -1;
            running.set(false);
            return;
        }

        // A fresh server is built for each attempt and kept only if it starts.
        WebSocketServer candidate = new WebSocketServer(port, context, snapshot, recordingManager, deviceEventHandler);
        try {
            // No socket read timeout: an idle page connection stays open
            candidate.start(0);
            server = candidate;
            this.port = port;

            // An existing live executor is reused across restarts, so queued broadcasts keep their
            // order.
            if (executor == null || executor.isShutdown() || executor.isTerminated()) {
                executor = Executors.newSingleThreadExecutor();
            }

            running.set(true);
            lastError = null;
            Log.i(TAG, "WebSocket server started on port " + port);
        } catch (IOException startError) {
            lastError = startError.getMessage();
            server = null;
            this.port = -1;
            running.set(false);
            Log.e(TAG, "Start server failed on port " + port, startError);
        }
    }

    public final void broadcast(SignalMessage message) {
        if (server == null || server.sessions.isEmpty() || executor == null || executor.isShutdown() || executor.isTerminated()) {
            return;
        }
        // Each message becomes a job on the single-thread executor, so broadcasts run one at a
        // time in submission order and off the caller's thread.
        executor.execute(new TaskRunnable(9, this, message));
    }

    public final void broadcastSnapshot(@NonNull SignalType signal, @NonNull String payload) {
        try {
            // The payload must be valid JSON text; a parse failure is logged and nothing is sent.
            broadcast(new SignalMessage(signal, JsonParser.parseString(payload)));
        } catch (Throwable error) {
            Log.w(TAG, "Build WebSocket snapshot failed: " + signal, error);
        }
    }

    public final void broadcastPlayerEvent(@NonNull JSONObject nativeHlsPlayerEvent) {
        try {
            JSONObject object = new JSONObject();
            // The event is wrapped as {"type": "NATIVE_HLS_PLAYER_EVENT", "data": event}.
            object.put("type", TYPE_NATIVE_HLS_PLAYER_EVENT);
            object.put("data", nativeHlsPlayerEvent);

            String json = object.toString();
            if (json == null || json.isEmpty() || server == null || server.sessions.isEmpty() || executor == null || executor.isShutdown() || executor.isTerminated()) {
                return;
            }
            // Unlike broadcast, this queues text that is already serialized rather than a
            // SignalMessage.
            executor.execute(new TaskRunnable(8, this, json));
        } catch (Throwable error) {
            ErrorLogger.logError(error, new StringBuilder("Build native player event failed: "), TAG);
        }
    }
}
