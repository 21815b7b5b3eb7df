package app.eeg;

import app.tasks.TaskRunnable;

import android.os.Handler;
import android.util.Log;

import com.calrovo.gallabex.player.NativeHlsPlayerActivity;
import com.calrovo.gallabex.recording.RecordingManager;

import app.gallabex.bridge.ClearDataTask;
import app.gallabex.bridge.DeviceEventHandler;
import app.gallabex.bridge.NativePlayerTask;
import app.common.ErrorLogger;
import app.json.JsonUtils;
import app.player.PlaybackRateTask;
import app.signal.SignalMessage;
import app.signal.SignalType;
import app.webview.BridgeWebView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.CharacterCodingException;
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

import org.json.JSONException;
import org.json.JSONObject;

import app.websocket.AppLogs;
import app.websocket.Headers;
import app.websocket.HandshakeHandler;
import app.websocket.HttpRequest;
import app.websocket.ProtocolException;
import app.websocket.CloseFrame;
import app.websocket.Opcode;
import app.websocket.Frame;

public final class WebSocketSession {
    public OutputStream output;
    public final WebSocketServer server;
    public Opcode fragmentOpcode;
    public final LinkedList fragments;
    public int state;
    public final Set subscriptions;
    public final HandshakeHandler handshake;
    public final BufferedInputStream input;

    public WebSocketSession(WebSocketServer webSocketServer, HttpRequest httpRequest) {
        this.server = webSocketServer;
        this.fragmentOpcode = null;
        this.fragments = new LinkedList();
        this.state = 1;
        this.handshake = new HandshakeHandler(this);
        this.input = httpRequest.inputStream;
        Headers headers = this.handshake.headers;
        headers.put("upgrade", "websocket");
        headers.put("connection", "Upgrade");
        this.subscriptions = Collections.synchronizedSet(new HashSet());
    }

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
            throw sneakyThrow(th);
        }
    }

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

    public final void closeConnection(int closeCode, String reason) {
        if (this.state == 5) {
            return;
        }
        InputStream inputStream = this.input;
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                AppLogs.LOG.log(Level.FINE, "close failed", e);
            }
        }
        OutputStream outputStream = this.output;
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e2) {
                AppLogs.LOG.log(Level.FINE, "close failed", e2);
            }
        }
        this.state = 5;
        WebSocketServer webSocketServer = this.server;
        Set sessions = webSocketServer.sessions;
        sessions.remove(this);
        Log.i("EEGWebSocketServer", "Client closed (" + ErrorLogger.closeCodeName(closeCode) + ") reason=" + reason + ", total=" + webSocketServer.sessions.size());
    }

    public final void handleFrame(Frame frame) throws ProtocolException {
        String reason;
        byte[] closePayload;
        if (frame.opcode == Opcode.Close) {
            int closeCode = 1;
            if (frame instanceof CloseFrame) {
                CloseFrame closeFrame = (CloseFrame) frame;
                closeCode = closeFrame.closeCode;
                reason = closeFrame.closeReason;
            } else {
                reason = "";
            }
            int previousState = this.state;
            if (previousState == 4) {
                closeConnection(closeCode, reason);
                return;
            }
            this.state = 4;
            if (previousState != 3) {
                closeConnection(closeCode, reason);
                return;
            }
            if (closeCode != 0) {
                byte[] reasonBytes = reason.getBytes(Frame.TEXT_CHARSET);
                byte[] payload = new byte[reasonBytes.length + 2];
                closePayload = payload;
                int codeValue = ErrorLogger.closeCodeValue(closeCode);
                // two status code bytes, then the reason text
                payload[0] = (byte) 3;
                payload[1] = (byte) (codeValue & 255);
                System.arraycopy(reasonBytes, 0, payload, 2, reasonBytes.length);
            } else {
                closePayload = new byte[0];
            }
            Frame closeReply = new CloseFrame(Opcode.Close, closePayload);
            synchronized (this) {
                closeReply.write(this.output);
            }
            return;
        }
        final Opcode opcode = frame.opcode;
        if (opcode == Opcode.Ping) {
            byte[] pingPayload = frame.payload;
            Frame pongFrame = new Frame(Opcode.Pong, pingPayload);
            synchronized (this) {
                pongFrame.write(this.output);
            }
            return;
        }
        if (frame.opcode == Opcode.Pong) {
            return;
        }
        if (frame.fin && frame.opcode != Opcode.Continuation) {
            if (this.fragmentOpcode != null) {
                throw new ProtocolException(3, "Continuous frame sequence not completed.");
            }
            if (frame.opcode != Opcode.Text && frame.opcode != Opcode.Binary) {
                throw new ProtocolException(3, "Non control or continuous frame expected.");
            }
            handleMessage(frame);
            return;
        }
        if (frame.opcode != Opcode.Continuation) {
            if (this.fragmentOpcode != null) {
                throw new ProtocolException(3, "Previous continuous frame sequence not completed.");
            }
            this.fragmentOpcode = frame.opcode;
            this.fragments.clear();
            this.fragments.add(frame);
            return;
        }
        if (!frame.fin) {
            if (this.fragmentOpcode == null) {
                throw new ProtocolException(3, "Continuous frame sequence was not started.");
            }
            this.fragments.add(frame);
            return;
        }
        if (this.fragmentOpcode == null) {
            throw new ProtocolException(3, "Continuous frame sequence was not started.");
        }
        this.fragments.add(frame);
        // join the collected fragments into one message frame
        Frame combined = new Frame();
        combined.opcode = this.fragmentOpcode;
        combined.fin = true;
        Iterator iterator = this.fragments.iterator();
        long totalLength = 0L;
        while (iterator.hasNext()) {
            totalLength += (long) ((Frame) iterator.next()).payload.length;
        }
        if (totalLength < 0L || totalLength > 2147483647L) {
            throw new ProtocolException(9, "Max frame length has been exceeded.");
        }
        int length = (int) totalLength;
        combined.payloadLength = length;
        byte[] joined = new byte[length];
        Iterator partIterator = this.fragments.iterator();
        int offset = 0;
        while (partIterator.hasNext()) {
            Frame part = (Frame) partIterator.next();
            byte[] partPayload = part.payload;
            System.arraycopy(partPayload, 0, joined, offset, partPayload.length);
            offset += part.payload.length;
        }
        combined.payload = joined;
        combined.payloadLength = length;
        combined.payloadText = null;
        handleMessage(combined);
        this.fragmentOpcode = null;
        this.fragments.clear();
    }

    public final void handleMessage(Frame frame) {
        String result = "false";
        try {
            if (frame.payloadText == null) {
                try {
                    // keeps the checked catch below valid
                    if (false) {
                        throw (CharacterCodingException) null;
                    }
                    frame.payloadText = new String(frame.payload, Frame.TEXT_CHARSET);
                } catch (CharacterCodingException e) {
                    throw new RuntimeException("Undetected CharacterCodingException", e);
                }
            }
            String text = frame.payloadText;
            if (text != null) {
                if (text.trim().equalsIgnoreCase("ping")) {
                    send("pong");
                    return;
                }
                try {
                    JSONObject request = new JSONObject(text);
                    String command = request.optString("command");
                    String requestId = request.optString("requestId");
                    if (command.isEmpty()) {
                        return;
                    }
                    boolean handled = true;
                    switch (command) {
                        case "getCurrentDeviceInfo":
                            result = this.server.deviceState.deviceInfo;
                            break;
                        case "isBluetoothEegReceiving":
                            result = String.valueOf(this.server.deviceState.receiving);
                            break;
                        case "checkBluetoothState":
                            result = WebSocketServer.checkBluetoothState(this.server);
                            break;
                        case "startRecording": {
                            String fileName = request.optString("fileName");
                            if (!this.server.deviceState.receiving || this.server.recorder == null) {
                                break;
                            }
                            result = String.valueOf(this.server.recorder.startRecording(fileName, this.server.deviceState.deviceInfo));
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
                                if (recordingState == 1) {
                                    result = "IDLE";
                                } else if (recordingState == 2) {
                                    result = "COLLECTING";
                                } else if (recordingState == 3) {
                                    result = "PAUSED";
                                } else if (recordingState == 4) {
                                    result = "ENDING";
                                } else {
                                    throw null;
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
                                Objects.requireNonNull(uiCallback);
                                handler.post(new ClearDataTask(uiCallback, 2));
                                result = "true";
                            }
                            break;
                        case "startScan":
                        case "stopScan":
                        case "connectDevice":
                        case "disconnectDevice":
                            result = "{\"success\":false,\"errorCode\":\"DEVICE_MANAGER_REQUIRED\",\"error\":\"请通过设备管理器操作脑电设备\"}";
                            break;
                        case "subscribe": {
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
                                String[] urls = (String[]) this.server.json.fromJson(String[].class, request.optString("urls"));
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
                                result = this.server.uiCallback.activity.safeAreaInsets;
                                break;
                            }
                            result = "{\"top\":0,\"right\":0,\"bottom\":0,\"left\":0}";
                            break;
                        case "saveImageToGallery": {
                            String url = request.optString("url");
                            String fileName = request.optString("fileName");
                            String albumName = request.optString("albumName");
                            if (this.server.uiCallback != null && !this.server.uiCallback.hasImageSavePermission()) {
                                result = "{\"success\":false,\"errorCode\":\"NO_PERMISSION\",\"message\":\"没有保存图片所需权限\"}";
                                break;
                            }
                            result = this.server.imageSaver.saveImage(url, fileName, albumName);
                            break;
                        }
                        case "getWebEngineInfo":
                            if (this.server.uiCallback != null) {
                                BridgeWebView webView = this.server.uiCallback.activity.webView;
                                result = ErrorLogger.concat("{\"engine\":\"", webView != null ? webView.getEngineName() : "system", "\"}");
                                break;
                            }
                            result = "{\"engine\":\"system\"}";
                            break;
                        case "getNativeHlsPlayerCapabilities":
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
                    if (!handled || result == null) {
                        return;
                    }
                    JSONObject response = new JSONObject();
                    response.put("type", "response");
                    response.put("command", command);
                    response.put("requestId", requestId);
                    response.put("result", result);
                    send(response.toString());
                    if ("subscribe".equals(command) && "true".equals(result)) {
                        sendSnapshot(request.optString("dataType"));
                    }
                } catch (JSONException ignored) {
                }
            }
        } catch (Throwable th) {
            ErrorLogger.logError(th, new StringBuilder("onMessage error: "), "EEGWebSocketServer");
        }
    }

    public final String openHlsPlayer(JSONObject request) {
        boolean opened = false;
        String sessionId = request.optString("sessionId");
        DeviceEventHandler uiCallback = this.server.uiCallback;
        if (uiCallback == null) {
            return buildResponse(sessionId, "UI_CALLBACK_NOT_READY", false);
        }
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
            String resizeMode = request.optString("resizeMode", request.optString("scaleMode", "fit"));
            JSONObject auth = request.optJSONObject("auth");
            String authHeaderName = auth != null ? auth.optString("headerName") : "";
            String authToken = auth != null ? auth.optString("token") : "";
            DeviceEventHandler currentCallback = this.server.uiCallback;
            currentCallback.getClass();
            AtomicBoolean openResult = new AtomicBoolean(false);
            CountDownLatch latch = new CountDownLatch(1);
            currentCallback.activity.runOnUiThread(new NativePlayerTask(currentCallback, sessionId, videoId, stepId, title, coverUrl, playbackRate, autoplay, resizeMode, authHeaderName, authToken, openResult, latch));
            try {
                if (latch.await(1500L, TimeUnit.MILLISECONDS) && openResult.get()) {
                    opened = true;
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return buildResponse(sessionId, opened ? null : "OPEN_FAILED", opened);
        }
        return buildResponse(sessionId, "VIDEO_ID_EMPTY", false);
    }

    public final void send(String text) {
        Frame frame = new Frame(Opcode.Text, true);
        frame.maskingKey = null;
        frame.payload = text.getBytes(Frame.TEXT_CHARSET);
        frame.payloadLength = text.length();
        frame.payloadText = text;
        synchronized (this) {
            frame.write(this.output);
        }
    }

    public final void sendSnapshot(String dataType) {
        if (dataType != null && !dataType.isEmpty()) {
            try {
                SignalType signalType = SignalType.valueOf(dataType);
                Object payload;
                switch (signalType) {
                    case DEVICE_INFO:
                        payload = JsonUtils.parse(this.server.deviceState.deviceInfo);
                        break;
                    case CONNECTIVITY:
                        payload = JsonUtils.parse(this.server.deviceState.connectivity);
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

    public final String setPlaybackRate(JSONObject request) {
        String sessionId = request.optString("sessionId");
        DeviceEventHandler uiCallback = this.server.uiCallback;
        if (uiCallback == null) {
            return buildResponse(sessionId, "UI_CALLBACK_NOT_READY", false);
        }
        if (request.has("playbackRate") || request.has("speed")) {
            float playbackRate = (float) (request.has("playbackRate") ? request.optDouble("playbackRate", 1.0d) : request.optDouble("speed", 1.0d));
            if (playbackRate <= 0.0f) {
                return buildResponse(sessionId, "PLAYBACK_RATE_INVALID", false);
            }
            this.server.uiCallback.getClass();
            boolean applied = false;
            NativeHlsPlayerActivity nativeHlsPlayerActivity = (NativeHlsPlayerActivity) NativeHlsPlayerActivity.activityRef.get();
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
        String resizeMode = request.optString("resizeMode", request.optString("scaleMode", ""));
        if (resizeMode == null || resizeMode.trim().isEmpty()) {
            return buildResponse(sessionId, "RESIZE_MODE_EMPTY", false);
        }
        this.server.uiCallback.getClass();
        String normalizeResizeMode = NativeHlsPlayerActivity.normalizeResizeMode(resizeMode, null);
        NativeHlsPlayerActivity nativeHlsPlayerActivity = (NativeHlsPlayerActivity) NativeHlsPlayerActivity.activityRef.get();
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

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
