/*
 * Robolectric tests of EegWebSocketManager's local WebSocket server, each talking to it through a
 * PageClient connected to the port the manager chose. setUp clears the manager and resource cache
 * singletons so every test gets a fresh getInstance, and tearDown stops the server, the executor
 * and any local HttpServer. Commands go out with a requestId of id-<command> and must be answered
 * by the very next message, while subscriptions and broadcasts arrive as type and data pushes. The
 * last test checks StatusSnapshot's device and state JSON directly, without a server.
 */
package app.eeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.cache.ResourceCacheManager;
import app.config.ConfigResult;
import app.player.PageClient;
import app.signal.SignalType;

import com.calrovo.gallabex.MainActivity;
import com.calrovo.gallabex.recording.RecordingManager;
import com.sun.net.httpserver.HttpServer;

import device.DeviceEvent;
import device.DeviceSnapshot;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The page's WebSocket endpoint, driven by a real WebSocket client on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class EegWebSocketTest {
    private EegWebSocketManager manager;
    private HttpServer http;

    @Before
    public void setUp() {
        // Both singletons are nulled before getInstance, so no manager or cache left over from an
        // earlier test, with its stopped server, can be handed back.
        EegWebSocketManager.instance = null;
        ResourceCacheManager.instance = null;
        manager = EegWebSocketManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // The null checks cover tests that never start the server or never create the local HTTP
        // host.
        if (manager.server != null) manager.server.stop();
        if (manager.executor != null) manager.executor.shutdown();
        if (http != null) http.stop(0);
    }

    @Test
    public void startServerOnFreePortAnswersPingAfterIdle() throws Exception {
        assertTrue(manager.startServer());
        // startServer picks the port itself; it must be in the non-privileged range and be the
        // port the server reports listening on.
        assertTrue(manager.port >= 1024 && manager.port <= 65535);
        assertEquals(manager.port, manager.server.getListeningPort());
        PageClient client = new PageClient(manager.port);
        // Longer than NanoHTTPD's default 5 s socket read timeout: the idle page socket stays open.
        Thread.sleep(5500);
        // The padded, upper-case text still gets pong, so the ping check ignores surrounding
        // spaces and case, and the reply is plain text rather than a JSON response.
        client.ws.sendText(" PING ", true);
        assertEquals("pong", client.next());
    }

    @Test
    public void commandsAnsweredBySession() throws Exception {
        // A real RecordingManager gives the recording commands a target; its state field is set
        // directly below to choose the state name that is reported.
        RecordingManager recorder = new RecordingManager(RuntimeEnvironment.getApplication());
        manager.recordingManager = recorder;
        assertTrue(manager.startServer());
        PageClient c = new PageClient(manager.port);

        // With no device the answer must match StatusSnapshot.toDeviceJson(null) exactly, as a
        // string.
        assertEquals(StatusSnapshot.toDeviceJson(null), call(c, "getCurrentDeviceInfo", ""));
        assertEquals("false", call(c, "isBluetoothEegReceiving", ""));
        assertTrue(new JSONObject(call(c, "checkBluetoothState", "")).has("enabled"));
        assertEquals("5.4", call(c, "getAppVersion", ""));
        assertEquals("54", call(c, "getAppVersionCode", ""));
        assertTrue(Integer.parseInt(call(c, "getStatusBarHeight", "")) >= 0);
        assertEquals(0, new JSONObject(call(c, "getSafeAreaInsets", "")).getInt("top"));
        assertEquals("system", new JSONObject(call(c, "getWebEngineInfo", "")).getString("engine"));
        assertEquals("media3-exoplayer", new JSONObject(call(c, "getNativeHlsPlayerCapabilities", "")).getString("engine"));
        // connectDevice answers with a JSON error object, not a plain false, when no device
        // manager is attached.
        assertEquals("DEVICE_MANAGER_REQUIRED", new JSONObject(call(c, "connectDevice", "")).getString("errorCode"));
        // Recording is refused while no EEG data arrives.
        assertEquals("false", call(c, "startRecording", ",\"fileName\":\"s1\""));
        assertEquals("IDLE", call(c, "getRecordingState", ""));
        // Starting from the IDLE state, state 3 maps to PAUSED and an unmapped number such as 9
        // falls back to UNKNOWN.
        recorder.state = 3;
        assertEquals("PAUSED", call(c, "getRecordingState", ""));
        recorder.state = 9;
        assertEquals("UNKNOWN", call(c, "getRecordingState", ""));
        // An unknown command gets no answer: the next message is the following command's.
        c.ws.sendText("{\"command\":\"noSuchCommand\",\"requestId\":\"x\"}", true).get(5, TimeUnit.SECONDS);
        // Had the unknown command produced any reply, call would read it here first and fail on
        // its command and requestId checks.
        assertEquals("5.4", call(c, "getAppVersion", ""));
    }

    @Test
    public void cacheCommandsUseResourceCache() throws Exception {
        byte[] js = "console.log(1);".getBytes(StandardCharsets.UTF_8);
        byte[] css = "body{margin:0}".getBytes(StandardCharsets.UTF_8);
        // Binding to port 0 lets the system choose a free port; the handler returns the script
        // bytes for paths ending .js, the stylesheet bytes for .css and a small HTML body for
        // every other path.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.endsWith(".js") ? js : path.endsWith(".css") ? css : "<html/>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        assertTrue(manager.startServer());
        PageClient c = new PageClient(manager.port);

        assertEquals("true", call(c, "clearResourceCache", ""));
        assertEquals("0", call(c, "getCacheSize", ""));
        // The URL list is sent as a JSON array encoded inside a quoted string; app.js keeps its
        // query, which getPath on the HTTP side drops, so it is still served as a script.
        String urls = "[\"" + base + "app.js?v=2\",\"" + base + "site.css\",\"" + base + "index.html\"]";
        assertEquals("true", call(c, "preloadUrls", ",\"urls\":" + JSONObject.quote(urls)));
        // Only the script and stylesheet count: 15 + 14 = 29 bytes in two files, so the HTML page
        // must not be stored.
        long expected = js.length + css.length;
        // preloadUrls may answer true before the downloads finish, so the size is polled every 50
        // ms for up to 5 s before the exact checks.
        long deadline = System.currentTimeMillis() + 5000;
        while (Long.parseLong(call(c, "getCacheSize", "")) != expected && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        JSONObject info = new JSONObject(call(c, "getCacheInfo", ""));
        assertEquals(expected, info.getLong("totalBytes"));
        assertEquals(2, info.getInt("fileCount"));
        assertEquals(ResourceCacheManager.LIMIT_BYTES, info.getLong("limitBytes"));
        // clearCache wipes the WebView's stores through the UI; without a UI it only answers.
        assertEquals("true", call(c, "clearCache", ""));
        // Clearing again resets the resource cache, and its size reads 0 afterwards.
        assertEquals("true", call(c, "clearResourceCache", ""));
        assertEquals("0", call(c, "getCacheSize", ""));
    }

    @Test
    public void subscribersGetSnapshotThenOnlyTheirPushes() throws Exception {
        assertTrue(manager.startServer());
        PageClient a = new PageClient(manager.port);
        PageClient b = new PageClient(manager.port);

        // A successful subscribe is followed by a push of the current value, so CONTACT_STATE
        // starts at 0 and DEVICE_INFO shows a disconnected device.
        assertEquals("true", call(a, "subscribe", ",\"dataType\":\"CONTACT_STATE\""));
        assertPush("CONTACT_STATE", "0", a.next());
        assertEquals("true", call(a, "subscribe", ",\"dataType\":\"DEVICE_INFO\""));
        JSONObject info = new JSONObject(a.next());
        assertEquals("DEVICE_INFO", info.getString("type"));
        assertFalse(info.getJSONObject("data").getBoolean("connected"));
        // An unknown data type answers false rather than being ignored.
        assertEquals("false", call(a, "subscribe", ",\"dataType\":\"NOPE\""));

        // Neither client subscribed to EEG, so that broadcast reaches nobody; the CONTACT_STATE
        // value 1 reaches only client a.
        manager.broadcastSnapshot(SignalType.EEG, "[1,2]");
        manager.broadcastSnapshot(SignalType.CONTACT_STATE, "1");
        assertPush("CONTACT_STATE", "1", a.next());
        assertEquals("true", call(a, "unsubscribe", ",\"dataType\":\"CONTACT_STATE\""));
        // After the unsubscribe, value 2 must not reach a; b never subscribed at all.
        manager.broadcastSnapshot(SignalType.CONTACT_STATE, "2");

        // Player events go to every connected client, subscribed or not.
        manager.broadcastPlayerEvent(new JSONObject().put("event", "play"));
        // Broadcasts go out in order, so anything unwanted would arrive before the player event.
        assertPush("NATIVE_HLS_PLAYER_EVENT", "{\"event\":\"play\"}", a.next());
        assertPush("NATIVE_HLS_PLAYER_EVENT", "{\"event\":\"play\"}", b.next());
        // The 200 ms wait on a gives any stray message time to arrive; b can then be checked with
        // no wait because that time has already passed.
        assertNull(a.inbox.poll(200, TimeUnit.MILLISECONDS));
        assertNull(b.inbox.poll(0, TimeUnit.MILLISECONDS));
    }

    @Test
    public void activityDestroyStopsServerAndNextStartIsFresh() throws Exception {
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).create();
        // onCreate starts the server when the device supports BLE; a running one is kept here.
        assertTrue(manager.startServer());
        WebSocketServer first = manager.server;
        PageClient client = new PageClient(manager.port);
        client.ws.sendText("ping", true);
        assertEquals("pong", client.next());

        // Destroying the activity must stop the server, clear manager.server and the running flag,
        // and close the client's socket.
        activity.destroy();
        assertNull(manager.server);
        assertFalse(manager.running.get());
        assertFalse(first.isAlive());
        assertTrue(client.closed.await(5, TimeUnit.SECONDS));

        // The next start builds a new server object rather than reusing the stopped one, and it
        // answers ping again.
        assertTrue(manager.startServer());
        assertNotSame(first, manager.server);
        PageClient again = new PageClient(manager.port);
        again.ws.sendText("ping", true);
        assertEquals("pong", again.next());
    }

    /** Sends a command and returns the "result" of its response, which must be the very next message. */
    static String call(PageClient c, String command, String extra) throws Exception {
        c.send(command, extra);
        JSONObject response = new JSONObject(c.next());
        // Each response echoes its command and a requestId of id-<command>, so PageClient.send
        // derives the id from the command name; result is read as a string, which is why object
        // results are parsed again by the callers.
        assertEquals("response", response.getString("type"));
        assertEquals(command, response.getString("command"));
        assertEquals("id-" + command, response.getString("requestId"));
        return response.getString("result");
    }

    static void assertPush(String type, String data, String message) throws Exception {
        JSONObject push = new JSONObject(message);
        // A push carries exactly the two keys type and data; data is compared by its text through
        // String.valueOf, so a number such as 0 and an object such as the play event are both
        // checked as strings.
        assertEquals(2, push.length());
        assertEquals(type, push.getString("type"));
        assertEquals(data, String.valueOf(push.get("data")));
    }

    @Test
    public void statusSnapshotFromDeviceState() throws Exception {
        ConfigResult config = new ConfigResult("SN1", "FocusBand", "hw2", "fw3.1", "boot1");
        // In state 1 with dataReady false and a config, the device counts as connected but its
        // state name is CONNECTING while its physical state name is CONNECTED.
        DeviceSnapshot connecting = new DeviceSnapshot(new DeviceEvent("AA:BB:CC:DD:EE:FF", "Band"), 1, false, config, 87, 1);
        // The device JSON takes name and mac from the event, firmware revision and model number
        // from the config, and batteryLevel from the 87 given.
        JSONObject device = new JSONObject(StatusSnapshot.toDeviceJson(connecting));
        assertTrue(device.getBoolean("connected"));
        assertFalse(device.getBoolean("dataReady"));
        assertEquals("Band", device.getString("name"));
        assertEquals("AA:BB:CC:DD:EE:FF", device.getString("mac"));
        assertEquals("fw3.1", device.getString("firmwareRevision"));
        assertEquals("FocusBand", device.getString("modelNumber"));
        assertEquals(87, device.getInt("batteryLevel"));
        JSONObject state = new JSONObject(StatusSnapshot.toStateJson(connecting));
        assertEquals("CONNECTING", state.getString("stateName"));
        assertEquals("CONNECTED", state.getString("physicalStateName"));

        // The same state 1 with dataReady true is reported as CONNECTED, and a null config leaves
        // firmwareRevision as JSON null.
        DeviceSnapshot streaming = new DeviceSnapshot(null, 1, true, null, -1, null);
        JSONObject ready = new JSONObject(StatusSnapshot.toStateJson(streaming));
        assertEquals("CONNECTED", ready.getString("stateName"));
        assertTrue(ready.getBoolean("dataReady"));
        assertTrue(new JSONObject(StatusSnapshot.toDeviceJson(streaming)).isNull("firmwareRevision"));
        // A null snapshot gives state -1 with the name UNKNOWN.
        assertEquals("{\"state\":-1,\"stateName\":\"UNKNOWN\"}", StatusSnapshot.toStateJson(null));
    }
}
