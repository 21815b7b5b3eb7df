/*
 * Serves one client of a local WebSocket server through which a web page reads EEG device state,
 * controls recording, caches and subscriptions, and drives a native HLS video player. Incoming
 * frames reach handleMessage either directly through onMessage or through handleFrame, which
 * handles control frames and joins fragments first. handleMessage parses a JSON command, acts on
 * state held by the owning WebSocketServer, and replies with a JSON envelope via send. The player
 * commands delegate to four helpers that all answer through buildResponse. onOpen adds the session
 * to the server's session set and closeConnection removes it, while the state field moves from
 * connected through closing to closed.
 */
package app.eeg;

import app.tasks.TaskRunnable;

import android.os.Handler;
import android.util.Log;

import com.calrovo.gallabex.player.NativeHlsPlayerActivity;
import com.calrovo.gallabex.recording.RecordingManager;

import app.gallabex.bridge.ClearDataTask;
import app.gallabex.bridge.DeviceEventHandler;
import app.gallabex.bridge.NativePlayerTask;
import util.ErrorLogger;
import com.google.gson.JsonParser;
import app.player.PlaybackRateTask;
import app.signal.SignalMessage;
import app.signal.SignalType;
import app.webview.BridgeWebView;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoWSD;
import fi.iki.elonen.NanoWSD.WebSocketException;
import fi.iki.elonen.NanoWSD.WebSocketFrame.CloseCode;
import fi.iki.elonen.NanoWSD.WebSocketFrame.CloseFrame;
import fi.iki.elonen.NanoWSD.WebSocketFrame.OpCode;
import fi.iki.elonen.NanoWSD.WebSocketFrame;

/**
 * One instance exists per accepted connection, and it shares the server's device state, recorder,
 * cache manager and UI callback with every other session.
 */
public final class WebSocketSession extends NanoWSD.WebSocket {
    public final WebSocketServer server;
    /**
     * Opcode of the first frame of a fragmented message that is still being collected; null means
     * no fragmented message is in progress.
     */
    public OpCode fragmentOpcode;
    /**
     * Frames of the current fragmented message in arrival order; they are joined into one payload
     * when the final continuation frame arrives.
     */
    public final LinkedList fragments;
    /**
     * Connection phase: 1 after construction, 3 once onOpen runs, 4 after a close frame is
     * handled, and 5 once closeConnection has run.
     */
    public int state;
    /**
     * Signal type names accepted by the subscribe command; the set is synchronized so other
     * threads can read it while this session adds or removes entries.
     */
    public final Set subscriptions;

    /**
     * Only initialises per-connection bookkeeping; the session joins the server's set later, in
     * onOpen.
     */
    public WebSocketSession(WebSocketServer webSocketServer, IHTTPSession httpRequest) {
        super(httpRequest);
        this.server = webSocketServer;
        this.fragmentOpcode = null;
        this.fragments = new LinkedList();
        this.state = 1;
        this.subscriptions = Collections.synchronizedSet(new HashSet());
    }

    /**
     * Builds the player-command reply and leaves out sessionId and errorCode when they are null or
     * empty, so buildResponse("s1", null, true) yields success true, the fixed engine and hls
     * fields, and sessionId "s1" with no errorCode key.
     */
    public static String buildResponse(String sessionId, String errorCode, boolean success) {
        try {
            JSONObject response = new JSONObject();
            response.put("success", success);
            response.put("engine", "media3-exoplayer");
            response.put("hls", true);
            if (sessionId != null && !sessionId.isEmpty()) {
                response.put("sessionId", sessionId);
            }
            if (errorCode != null && !errorCode.isEmpty()) {
                response.put("errorCode", errorCode);
            }
            return response.toString();
        } catch (Throwable th) {
            // JSONObject.put declares a checked JSONException, and sneakyThrow rethrows it
            // unwrapped without adding a throws clause.
            throw sneakyThrow(th);
        }
    }

    /**
     * Asks NativeHlsPlayerActivity to act on the player for the given session and reports
     * CLOSE_FAILED when postToActive returns false.
     */
    public final String closeHlsPlayer(JSONObject request) {
        boolean closed;
        String sessionId = request.optString("sessionId");
        DeviceEventHandler uiCallback = this.server.uiCallback;
        if (uiCallback == null) {
            return buildResponse(sessionId, "UI_CALLBACK_NOT_READY", false);
        }
        uiCallback.getClass();
        closed = NativeHlsPlayerActivity.postToActive(sessionId);
        return buildResponse(sessionId, closed ? null : "CLOSE_FAILED", closed);
    }

    /**
     * Idempotent: the state 5 guard makes repeated calls, such as one from handleFrame and one
     * from onClose, remove and log the session only once.
     */
    public final void closeConnection(int closeCode, String reason) {
        if (this.state == 5) {
            return;
        }
        this.state = 5;
        WebSocketServer webSocketServer = this.server;
        Set sessions = webSocketServer.sessions;
        sessions.remove(this);
        Log.i("EEGWebSocketServer", "Client closed (" + ErrorLogger.closeCodeName(closeCode) + ") reason=" + reason + ", total=" + webSocketServer.sessions.size());
    }

    /**
     * Handles a raw frame by type: it answers close and ping, ignores pong, passes unfragmented
     * text or binary to handleMessage, and joins fragmented messages before passing them on.
     */
    public final void handleFrame(WebSocketFrame frame) throws IOException {
        String reason;
        byte[] closePayload;
        if (frame.getOpCode() == OpCode.Close) {
            int closeCode = 1;
            if (frame instanceof CloseFrame) {
                CloseFrame closeFrame = (CloseFrame) frame;
                // A close code becomes its enum ordinal plus one, so 0 means the frame carried no
                // code; a frame that is not a CloseFrame keeps the value 1.
                closeCode = closeFrame.getCloseCode() != null ? closeFrame.getCloseCode().ordinal() + 1 : 0;
                reason = closeFrame.getCloseReason();
            } else {
                reason = "";
            }
            int previousState = this.state;
            // A second close frame received while already closing finishes the shutdown without
            // replying again.
            if (previousState == 4) {
                closeConnection(closeCode, reason);
                return;
            }
            this.state = 4;
            // The reply is only echoed when the connection was open (state 3); a close frame
            // arriving in any other phase just finalises the session.
            if (previousState != 3) {
                closeConnection(closeCode, reason);
                return;
            }
            if (closeCode != 0) {
                // The reply payload is the two status bytes followed by the reason encoded in the
                // frame text charset, so a 6-byte reason gives an 8-byte payload.
                byte[] reasonBytes = reason.getBytes(WebSocketFrame.TEXT_CHARSET);
                byte[] payload = new byte[reasonBytes.length + 2];
                closePayload = payload;
                int codeValue = ErrorLogger.closeCodeValue(closeCode);
                // two status code bytes, then the reason text
                payload[0] = (byte) 3;
                payload[1] = (byte) (codeValue & 255);
                System.arraycopy(reasonBytes, 0, payload, 2, reasonBytes.length);
            } else {
                // With no close code, the reply close frame carries an empty payload.
                closePayload = new byte[0];
            }
            WebSocketFrame closeReply = new WebSocketFrame(OpCode.Close, true, closePayload);
            synchronized (this) {
                sendFrame(closeReply);
            }
            return;
        }
        final OpCode opcode = frame.getOpCode();
        if (opcode == OpCode.Ping) {
            byte[] pingPayload = frame.getBinaryPayload();
            // The pong echoes the ping's payload unchanged.
            WebSocketFrame pongFrame = new WebSocketFrame(OpCode.Pong, true, pingPayload);
            synchronized (this) {
                sendFrame(pongFrame);
            }
            return;
        }
        if (frame.getOpCode() == OpCode.Pong) {
            return;
        }
        // A complete single frame must not arrive while a fragmented message is open, and it must
        // be text or binary, because control frames were handled above.
        if (frame.isFin() && frame.getOpCode() != OpCode.Continuation) {
            if (this.fragmentOpcode != null) {
                throw new WebSocketException(CloseCode.ProtocolError, "Continuous frame sequence not completed.");
            }
            if (frame.getOpCode() != OpCode.Text && frame.getOpCode() != OpCode.Binary) {
                throw new WebSocketException(CloseCode.ProtocolError, "Non control or continuous frame expected.");
            }
            handleMessage(frame);
            return;
        }
        // A non-continuation frame without FIN starts a new fragmented message, and its opcode is
        // remembered for the joined frame.
        if (frame.getOpCode() != OpCode.Continuation) {
            if (this.fragmentOpcode != null) {
                throw new WebSocketException(CloseCode.ProtocolError, "Previous continuous frame sequence not completed.");
            }
            this.fragmentOpcode = frame.getOpCode();
            this.fragments.clear();
            this.fragments.add(frame);
            return;
        }
        // Middle continuation frames are only buffered, and a continuation frame with no message
        // started is a protocol error.
        if (!frame.isFin()) {
            if (this.fragmentOpcode == null) {
                throw new WebSocketException(CloseCode.ProtocolError, "Continuous frame sequence was not started.");
            }
            this.fragments.add(frame);
            return;
        }
        if (this.fragmentOpcode == null) {
            throw new WebSocketException(CloseCode.ProtocolError, "Continuous frame sequence was not started.");
        }
        this.fragments.add(frame);
        // join the collected fragments into one message frame
        WebSocketFrame combined = new WebSocketFrame(this.fragmentOpcode, true, new byte[0]);
        combined.setOpCode(this.fragmentOpcode);
        combined.setFin(true);
        Iterator iterator = this.fragments.iterator();
        // The summed length is a long so that an overflow past Integer.MAX_VALUE can be detected
        // and reported as MessageTooBig instead of wrapping.
        long totalLength = 0L;
        while (iterator.hasNext()) {
            totalLength += (long) ((WebSocketFrame) iterator.next()).getBinaryPayload().length;
        }
        if (totalLength < 0L || totalLength > 2147483647L) {
            throw new WebSocketException(CloseCode.MessageTooBig, "Max frame length has been exceeded.");
        }
        int length = (int) totalLength;
        byte[] joined = new byte[length];
        // Payloads are copied back to back, so fragments of 3, 5 and 2 bytes land at offsets 0, 3
        // and 8 of a 10-byte array.
        Iterator partIterator = this.fragments.iterator();
        int offset = 0;
        while (partIterator.hasNext()) {
            WebSocketFrame part = (WebSocketFrame) partIterator.next();
            byte[] partPayload = part.getBinaryPayload();
            System.arraycopy(partPayload, 0, joined, offset, partPayload.length);
            offset += part.getBinaryPayload().length;
        }
        combined.setBinaryPayload(joined);
        handleMessage(combined);
        // The fragment state is reset only after handleMessage returns, and a new fragmented
        // message can start only after that reset.
        this.fragmentOpcode = null;
        this.fragments.clear();
    }

    /**
     * Dispatches one JSON command and replies with an object holding type "response", the command,
     * its requestId and the result as a string, even when that string is itself JSON.
     */
    public final void handleMessage(WebSocketFrame frame) {
        // Commands that cannot act, such as startRecording without ready data or stopRecording
        // without a recorder, fall through with this default "false".
        String result = "false";
        try {
            String text = frame.getTextPayload();
            if (text != null) {
                // A bare ping text, in any case and with surrounding whitespace, gets a plain pong
                // text instead of a JSON envelope.
                if (text.trim().equalsIgnoreCase("ping")) {
                    send("pong");
                    return;
                }
                try {
                    JSONObject request = new JSONObject(text);
                    String command = request.optString("command");
                    String requestId = request.optString("requestId");
                    // optString returns an empty string for a missing key, so a message without a
                    // command gets no reply.
                    if (command.isEmpty()) {
                        return;
                    }
                    boolean handled = true;
                    switch (command) {
                        case "getCurrentDeviceInfo":
                            result = this.server.deviceState.deviceJson;
                            break;
                        case "isBluetoothEegReceiving":
                            result = String.valueOf(this.server.deviceState.dataReady);
                            break;
                        case "checkBluetoothState":
                            result = WebSocketServer.checkBluetoothState(this.server);
                            break;
                        case "startRecording": {
                            String fileName = request.optString("fileName");
                            // Recording starts only while the device reports data as ready, and
                            // the current device JSON is passed along with the file name.
                            if (!this.server.deviceState.dataReady || this.server.recorder == null) {
                                break;
                            }
                            result = String.valueOf(this.server.recorder.startRecording(fileName, this.server.deviceState.deviceJson));
                            break;
                        }
                        case "stopRecording": {
                            String token = request.optString("token");
                            String fileName = request.optString("fileName");
                            if (this.server.recorder != null) {
                                result = String.valueOf(this.server.recorder.stopRecording(token, fileName, "user_end"));
                            }
                            break;
                        }
                        case "abortRecording": {
                            String reason = request.optString("reason", "h5_abort");
                            if (this.server.recorder != null) {
                                result = String.valueOf(this.server.recorder.abortRecording(reason));
                            }
                            break;
                        }
                        case "getRecordingState": {
                            if (this.server.recorder != null) {
                                RecordingManager recorder = this.server.recorder;
                                int recordingState;
                                synchronized (recorder) {
                                    recordingState = recorder.state;
                                }
                                // Maps the recorder's numeric state to a name; values other than 1
                                // to 4 report UNKNOWN, and a missing recorder reports IDLE.
                                if (recordingState == 1) {
                                    result = "IDLE";
                                } else if (recordingState == 2) {
                                    result = "COLLECTING";
                                } else if (recordingState == 3) {
                                    result = "PAUSED";
                                } else if (recordingState == 4) {
                                    result = "ENDING";
                                } else {
                                    result = "UNKNOWN";
                                }
                                break;
                            }
                            result = "IDLE";
                            break;
                        }
                        case "openDeviceManager":
                            if (this.server.uiCallback != null) {
                                WebSocketServer webSocketServer = this.server;
                                Handler handler = webSocketServer.mainHandler;
                                DeviceEventHandler uiCallback = webSocketServer.uiCallback;
                                // The callback is captured before posting so the task runs on the
                                // main thread's handler with the instance seen here.
                                Objects.requireNonNull(uiCallback);
                                handler.post(new ClearDataTask(uiCallback, 2));
                                result = "true";
                            }
                            break;
                        case "startScan":
                        case "stopScan":
                        case "connectDevice":
                        case "disconnectDevice":
                            // These device operations are always refused with a fixed JSON error
                            // telling the page to use the device manager instead.
                            result = "{\"success\":false,\"errorCode\":\"DEVICE_MANAGER_REQUIRED\",\"error\":\"请通过设备管理器操作脑电设备\"}";
                            break;
                        case "subscribe": {
                            String dataType = request.optString("dataType");
                            boolean valid = false;
                            if (dataType != null && !dataType.isEmpty()) {
                                try {
                                    // valueOf only accepts an exact, case-sensitive SignalType
                                    // constant name, so unknown names leave result at "false" and
                                    // the set unchanged.
                                    SignalType.valueOf(dataType);
                                    valid = true;
                                } catch (IllegalArgumentException ignored) {
                                }
                            }
                            if (valid) {
                                this.subscriptions.add(dataType);
                                result = "true";
                            }
                            break;
                        }
                        case "unsubscribe": {
                            String dataType = request.optString("dataType");
                            boolean valid = false;
                            if (dataType != null && !dataType.isEmpty()) {
                                try {
                                    SignalType.valueOf(dataType);
                                    valid = true;
                                } catch (IllegalArgumentException ignored) {
                                }
                            }
                            if (valid) {
                                this.subscriptions.remove(dataType);
                                result = "true";
                            }
                            break;
                        }
                        case "clearCache":
                            if (this.server.uiCallback != null) {
                                WebSocketServer webSocketServer2 = this.server;
                                Handler handler2 = webSocketServer2.mainHandler;
                                DeviceEventHandler uiCallback2 = webSocketServer2.uiCallback;
                                Objects.requireNonNull(uiCallback2);
                                // Unlike openDeviceManager, this reports "true" even when no UI
                                // callback exists and nothing is posted.
                                handler2.post(new ClearDataTask(uiCallback2, 3));
                            }
                            result = "true";
                            break;
                        case "getCacheInfo":
                            if (this.server.cacheManager != null) {
                                result = this.server.cacheManager.getCacheInfo();
                                break;
                            }
                            result = "{\"totalBytes\":0,\"fileCount\":0,\"limitBytes\":0}";
                            break;
                        case "getCacheSize":
                            if (this.server.cacheManager != null) {
                                result = String.valueOf(this.server.cacheManager.getCacheSize());
                                break;
                            }
                            result = "0";
                            break;
                        case "clearResourceCache":
                            if (this.server.cacheManager != null) {
                                this.server.cacheManager.clearCache();
                            }
                            result = "true";
                            break;
                        case "preloadUrls":
                            if (this.server.cacheManager != null) {
                                // The urls value is read as text and parsed by Gson into a string
                                // array; an empty value gives null, which skips preloading.
                                String[] urls = this.server.json.fromJson(request.optString("urls"), String[].class);
                                if (urls != null) {
                                    this.server.cacheManager.preload(urls);
                                }
                            }
                            result = "true";
                            break;
                        case "getAppVersion":
                            result = "5.4";
                            break;
                        case "getAppVersionCode":
                            result = String.valueOf(54);
                            break;
                        case "getStatusBarHeight":
                            result = String.valueOf(WebSocketServer.getStatusBarHeight(this.server));
                            break;
                        case "getSafeAreaInsets":
                            if (this.server.uiCallback != null) {
                                result = this.server.uiCallback.activity.safeAreaInsetsJson;
                                break;
                            }
                            result = "{\"top\":0,\"right\":0,\"bottom\":0,\"left\":0}";
                            break;
                        case "saveImageToGallery": {
                            String url = request.optString("url");
                            String fileName = request.optString("fileName");
                            String albumName = request.optString("albumName");
                            // The storage permission check runs only when a UI callback exists;
                            // without one the download goes ahead unchecked.
                            if (this.server.uiCallback != null && !this.server.uiCallback.requestStoragePermission()) {
                                result = "{\"success\":false,\"errorCode\":\"NO_PERMISSION\",\"message\":\"没有保存图片所需权限\"}";
                                break;
                            }
                            result = this.server.imageSaver.downloadImage(url, fileName, albumName);
                            break;
                        }
                        case "getWebEngineInfo":
                            if (this.server.uiCallback != null) {
                                BridgeWebView webView = this.server.uiCallback.activity.webView;
                                // Reports the WebView's engine name, or "system" when no WebView
                                // or UI callback exists.
                                result = ErrorLogger.concat("{\"engine\":\"", webView != null ? webView.getEngineName() : "system", "\"}");
                                break;
                            }
                            result = "{\"engine\":\"system\"}";
                            break;
                        case "getNativeHlsPlayerCapabilities":
                            // Static description of the player commands, resize modes and event
                            // names this bridge advertises.
                            result = "{\"success\":true,\"engine\":\"media3-exoplayer\",\"hls\":true,\"commands\":[\"openNativeHlsPlayer\",\"closeNativeHlsPlayer\",\"setNativeHlsPlayerPlaybackRate\",\"setNativeHlsPlayerResizeMode\"],\"resizeModes\":[\"fit\",\"fill\"],\"events\":[\"open\",\"loading\",\"ready\",\"play\",\"pause\",\"progress\",\"refreshed\",\"ended\",\"error\",\"closed\",\"playbackRateChanged\",\"resizeModeChanged\",\"volumeChanged\"]}";
                            break;
                        case "openNativeHlsPlayer":
                            result = openHlsPlayer(request);
                            break;
                        case "closeNativeHlsPlayer":
                            result = closeHlsPlayer(request);
                            break;
                        case "setNativeHlsPlayerPlaybackRate":
                            result = setPlaybackRate(request);
                            break;
                        case "setNativeHlsPlayerResizeMode":
                            result = setResizeMode(request);
                            break;
                        default:
                            result = null;
                            handled = false;
                            break;
                    }
                    // Unknown commands and null results produce no reply at all, so the page
                    // receives no response for them.
                    if (!handled || result == null) {
                        return;
                    }
                    JSONObject response = new JSONObject();
                    response.put("type", "response");
                    response.put("command", command);
                    response.put("requestId", requestId);
                    response.put("result", result);
                    send(response.toString());
                    // A successful subscribe is followed by a snapshot of the current value, sent
                    // only after the response so the page sees the confirmation first.
                    if ("subscribe".equals(command) && "true".equals(result)) {
                        sendSnapshot(request.optString("dataType"));
                    }
                } catch (JSONException ignored) {
                }
            }
        } catch (Throwable th) {
            // Any other failure, including a failed send, is logged rather than propagated, so one
            // bad message does not end the connection.
            ErrorLogger.logError(th, new StringBuilder("onMessage error: "), "EEGWebSocketServer");
        }
    }

    /**
     * Opens the player on the UI thread and blocks this socket thread for up to 1500 ms waiting
     * for the outcome.
     */
    public final String openHlsPlayer(JSONObject request) {
        boolean opened = false;
        String sessionId = request.optString("sessionId");
        DeviceEventHandler uiCallback = this.server.uiCallback;
        if (uiCallback == null) {
            return buildResponse(sessionId, "UI_CALLBACK_NOT_READY", false);
        }
        // Without a sessionId, one is generated from videoId plus the current milliseconds, such
        // as "abc-123" for videoId "abc" at 123 ms, or from the milliseconds alone.
        if (sessionId == null || sessionId.trim().isEmpty()) {
            String fallbackVideoId = request.optString("videoId");
            if (fallbackVideoId == null || fallbackVideoId.trim().isEmpty()) {
                sessionId = String.valueOf(System.currentTimeMillis());
            } else {
                sessionId = fallbackVideoId + "-" + System.currentTimeMillis();
            }
        }
        String videoId = request.optString("videoId");
        if (videoId != null && !videoId.trim().isEmpty()) {
            String stepId = request.optString("stepId");
            String title = request.optString("title");
            String coverUrl = request.optString("coverUrl");
            float playbackRate = (float) request.optDouble("playbackRate", 1.0d);
            boolean autoplay = request.optBoolean("autoplay", true);
            // resizeMode takes precedence, then the older scaleMode key, then "fit".
            String resizeMode = request.optString("resizeMode", request.optString("scaleMode", "fit"));
            JSONObject auth = request.optJSONObject("auth");
            String authHeaderName = auth != null ? auth.optString("headerName") : "";
            String authToken = auth != null ? auth.optString("token") : "";
            DeviceEventHandler currentCallback = this.server.uiCallback;
            currentCallback.getClass();
            AtomicBoolean openResult = new AtomicBoolean(false);
            CountDownLatch latch = new CountDownLatch(1);
            // The task receives openResult and latch so the UI thread can report success back to
            // this waiting thread.
            currentCallback.activity.runOnUiThread(new NativePlayerTask(currentCallback, sessionId, videoId, stepId, title, coverUrl, playbackRate, autoplay, resizeMode, authHeaderName, authToken, openResult, latch));
            try {
                // Success requires both that the latch was released within the timeout and that
                // openResult was set; a timeout gives OPEN_FAILED.
                if (latch.await(1500L, TimeUnit.MILLISECONDS) && openResult.get()) {
                    opened = true;
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag so callers further up can still see the
                // interruption; the reply then reports OPEN_FAILED.
                Thread.currentThread().interrupt();
            }
            return buildResponse(sessionId, opened ? null : "OPEN_FAILED", opened);
        }
        // When videoId is empty, the reply still carries the generated sessionId.
        return buildResponse(sessionId, "VIDEO_ID_EMPTY", false);
    }

    /**
     * Server-to-client frames are sent unmasked, as WebSocket requires, and sending under the
     * session lock keeps frames from concurrent threads from interleaving.
     */
    public final void send(String text) throws IOException {
        WebSocketFrame frame = new WebSocketFrame(OpCode.Text, true, text);
        frame.setUnmasked();
        synchronized (this) {
            sendFrame(frame);
        }
    }

    /**
     * Sends the current value for device info, connectivity or contact state wrapped in a
     * SignalMessage; other signal types and unknown names send nothing.
     */
    public final void sendSnapshot(String dataType) {
        if (dataType != null && !dataType.isEmpty()) {
            try {
                SignalType signalType = SignalType.valueOf(dataType);
                Object payload;
                switch (signalType) {
                    case DEVICE_INFO:
                        // Device and connectivity state are held as JSON text and are parsed into
                        // a tree so Gson embeds them as objects, not quoted strings.
                        payload = JsonParser.parseString(this.server.deviceState.deviceJson);
                        break;
                    case CONNECTIVITY:
                        payload = JsonParser.parseString(this.server.deviceState.stateJson);
                        break;
                    case CONTACT_STATE:
                        payload = this.server.deviceState.contactState;
                        break;
                    default:
                        return;
                }
                send(this.server.json.toJson(new SignalMessage(signalType, payload)));
            } catch (IllegalArgumentException ignored) {
            } catch (Throwable th) {
                ErrorLogger.logError(th, new StringBuilder("send snapshot failed: "), "EEGWebSocketServer");
            }
        }
    }

    /**
     * Applies a playback rate to the player window, but only if the live player activity belongs
     * to the requested session.
     */
    public final String setPlaybackRate(JSONObject request) {
        String sessionId = request.optString("sessionId");
        DeviceEventHandler uiCallback = this.server.uiCallback;
        if (uiCallback == null) {
            return buildResponse(sessionId, "UI_CALLBACK_NOT_READY", false);
        }
        if (request.has("playbackRate") || request.has("speed")) {
            // playbackRate wins over speed, so {"speed":1.5} sets 1.5 and
            // {"playbackRate":2,"speed":1.5} sets 2.
            float playbackRate = (float) (request.has("playbackRate") ? request.optDouble("playbackRate", 1.0d) : request.optDouble("speed", 1.0d));
            if (playbackRate <= 0.0f) {
                return buildResponse(sessionId, "PLAYBACK_RATE_INVALID", false);
            }
            this.server.uiCallback.getClass();
            boolean applied = false;
            NativeHlsPlayerActivity nativeHlsPlayerActivity = NativeHlsPlayerActivity.activityRef.get();
            // The player must exist, not be finishing, and match the sessionId; a NaN rate passes
            // the check above but fails the positive test here and reports PLAYER_NOT_FOUND.
            if (nativeHlsPlayerActivity != null && !nativeHlsPlayerActivity.isFinishing() && nativeHlsPlayerActivity.matchesSession(sessionId) && playbackRate > 0.0f) {
                nativeHlsPlayerActivity.runOnUiThread(new PlaybackRateTask(nativeHlsPlayerActivity, playbackRate));
                applied = true;
            }
            return buildResponse(sessionId, applied ? null : "PLAYER_NOT_FOUND", applied);
        }
        return buildResponse(sessionId, "PLAYBACK_RATE_EMPTY", false);
    }

    public final String setResizeMode(JSONObject request) {
        String sessionId = request.optString("sessionId");
        DeviceEventHandler uiCallback = this.server.uiCallback;
        if (uiCallback == null) {
            return buildResponse(sessionId, "UI_CALLBACK_NOT_READY", false);
        }
        // Reads resizeMode, falling back to scaleMode; an empty value from both is rejected before
        // any player lookup.
        String resizeMode = request.optString("resizeMode", request.optString("scaleMode", ""));
        if (resizeMode == null || resizeMode.trim().isEmpty()) {
            return buildResponse(sessionId, "RESIZE_MODE_EMPTY", false);
        }
        this.server.uiCallback.getClass();
        String normalizeResizeMode = NativeHlsPlayerActivity.normalizeResizeMode(resizeMode, null);
        NativeHlsPlayerActivity nativeHlsPlayerActivity = NativeHlsPlayerActivity.activityRef.get();
        // Failure is reported the same way whether the player is missing, finishing, belongs to
        // another session, or normalizeResizeMode returned null.
        boolean applied = (nativeHlsPlayerActivity == null || nativeHlsPlayerActivity.isFinishing() || !nativeHlsPlayerActivity.matchesSession(sessionId) || normalizeResizeMode == null) ? false : true;
        if (applied) {
            nativeHlsPlayerActivity.runOnUiThread(new TaskRunnable(7, nativeHlsPlayerActivity, normalizeResizeMode));
        }
        String errorCode = null;
        if (!applied) {
            errorCode = "PLAYER_NOT_FOUND_OR_RESIZE_MODE_INVALID";
        }
        return buildResponse(sessionId, errorCode, applied);
    }

    @Override
    protected void onOpen() {
        // Marking the session open (state 3) is what later lets handleFrame echo a close frame.
        this.state = 3;
        this.server.sessions.add(this);
        Log.i("EEGWebSocketServer", "Client connected, total=" + this.server.sessions.size());
    }

    @Override
    protected void onClose(CloseCode code, String reason, boolean initiatedByRemote) {
        // Uses the same ordinal-plus-one mapping as handleFrame, with 0 when no close code is
        // given.
        closeConnection(code != null ? code.ordinal() + 1 : 0, reason);
    }

    @Override
    protected void onMessage(WebSocketFrame message) {
        handleMessage(message);
    }

    // The app sends no pings, so an incoming pong needs no action
    @Override
    protected void onPong(WebSocketFrame pong) {
        AppLogs.LOG.log(Level.FINEST, "pong received");
    }

    @Override
    protected void onException(IOException exception) {
        // A failed read is only logged at a fine level and triggers no cleanup here.
        AppLogs.LOG.log(Level.FINE, "WebSocket read ended", exception);
    }

    // The protocol code's logger (NanoWSD keeps its own private)
    static final class AppLogs {
        static final Logger LOG = Logger.getLogger(WebSocketSession.class.getName());
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
