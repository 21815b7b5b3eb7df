/*
 * End-to-end tests of NativeHlsPlayerActivity as the page drives it. A local HttpServer with
 * PlayerEndpoints serves play info and streams, the gallabex.playInfoUrl system property points
 * the player at it, and a PageClient talks to EegWebSocketManager's server. openNativeHlsPlayer is
 * sent over the socket, the intent MainActivity started is captured and run as the player
 * activity, and the events that come back are checked through the page's list of names. waitFor
 * advances the main looper in 50 ms steps, so playback and timers move on while the test thread
 * waits.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import app.eeg.EegWebSocketManager;
import app.gallabex.bridge.DeviceEventHandler;

import com.calrovo.gallabex.MainActivity;
import com.calrovo.gallabex.player.NativeHlsPlayerActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.PlayerEndpoints;

/** The native HLS player as the page drives it: WebSocket commands, on-screen controls, events back. */
@RunWith(RobolectricTestRunner.class)
public class NativeHlsPlayerTest {
    private HttpServer http;
    private File root;
    private EegWebSocketManager manager;
    private MainActivity main;
    private PageClient page;
    private ActivityController<NativeHlsPlayerActivity> player;

    @Before
    public void setUp() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        root = Files.createTempDirectory("vendor").toFile();
        PlayerEndpoints.register(http, root);
        // A ten-minute URL lifetime keeps refreshes out of most tests; requests is static, so it
        // is cleared for each test.
        PlayerEndpoints.urlTtlMs = 600000L;
        PlayerEndpoints.requests.clear();
        http.start();
        System.setProperty("gallabex.playInfoUrl", "http://127.0.0.1:" + http.getAddress().getPort() + PlayerEndpoints.PLAY_INFO_PATH);
        EegWebSocketManager.instance = null;
        manager = EegWebSocketManager.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(manager.startServer());
        main = Robolectric.buildActivity(MainActivity.class).get();
        // The server's UI callback is bound to the built MainActivity, which is where the started
        // player intent is later read from.
        manager.server.uiCallback = new DeviceEventHandler(main);
        page = new PageClient(manager.port);
    }

    @After
    public void tearDown() {
        // Some tests destroy the player themselves, so it is destroyed here only if it is still
        // alive.
        if (player != null && !player.get().isDestroyed()) player.destroy();
        manager.server.stop();
        http.stop(0);
        System.clearProperty("gallabex.playInfoUrl");
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 600 rounds of 50 ms looper time, about 30 s of simulated time, each with a short
        // real sleep so server and network threads can run.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        // Checked once more after the loop so the test fails if the condition never held.
        assertTrue(condition.getAsBoolean());
    }

    /** openNativeHlsPlayer from the page; the activity it starts is then run. */
    private NativeHlsPlayerActivity open(String videoId, String token) throws Exception {
        // The auth object names the header and token the player must send when it fetches play
        // info.
        JSONObject opened = page.call("openNativeHlsPlayer", ",\"sessionId\":\"s1\",\"videoId\":\"" + videoId
                + "\",\"title\":\"Lesson\",\"auth\":{\"headerName\":\"Authorization\",\"token\":\"" + token + "\"}");
        assertTrue(opened.toString(), opened.getBoolean("success"));
        Intent intent = shadowOf(main).getNextStartedActivity();
        player = Robolectric.buildActivity(NativeHlsPlayerActivity.class, intent).setup();
        return player.get();
    }

    private static int playInfoRequests() {
        // Counts only recorded requests that contain playInfo, so the other fetches do not change
        // the count.
        return (int) PlayerEndpoints.requests.stream().filter(r -> r.contains("playInfo")).count();
    }

    private void waitForEvent(String name) throws InterruptedException {
        // Each event name in names() is followed by a space, so the trailing space stops a name
        // from matching a longer one that starts with it.
        waitFor(() -> page.names().contains(name + " "));
    }

    @Test
    public void openPlaysWithAuthAndReportsEventsToThePage() throws Exception {
        NativeHlsPlayerActivity activity = open("demo", "Bearer demo-token");
        waitFor(() -> activity.ended);
        // Restart after the end plays again, and that end is reported too.
        new ControlClickListener(activity, 5).onClick(null);
        // Two different positions of ended in the names mean a second ended event has arrived.
        waitFor(() -> page.names().indexOf("ended") != page.names().lastIndexOf("ended"));
        player.destroy();
        waitForEvent("closed");
        // The first recorded request is the play-info call and must carry the videoId and the
        // token given to open.
        assertTrue(PlayerEndpoints.requests.get(0), PlayerEndpoints.requests.get(0).endsWith("videoId=demo Bearer demo-token"));
        // Two full rounds of loading, ready, play, at least one progress, ended and pause must
        // come before a single closed sent when the activity is destroyed.
        assertTrue(page.names(), page.names().matches("open (loading ready play (progress )+ended pause ){2}closed "));
        assertEquals("s1", page.last("ended").getString("sessionId"));
        // The demo stream's duration must be reported as 8000 ms.
        assertEquals(8000, page.last("ended").getLong("durationMs"));
    }

    @Test
    public void pageCommandsActOnTheOpenPlayer() throws Exception {
        NativeHlsPlayerActivity activity = open("demo", "Bearer demo-token");
        waitFor(() -> activity.player != null && activity.player.isPlaying());
        assertTrue(page.call("setNativeHlsPlayerPlaybackRate", ",\"sessionId\":\"s1\",\"playbackRate\":1.5").getBoolean("success"));
        assertTrue(page.call("setNativeHlsPlayerResizeMode", ",\"sessionId\":\"s1\",\"resizeMode\":\"FILL\"").getBoolean("success"));
        // The rate and resize changes reach the player through the main looper, so it is idled
        // before they are read back.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1.5f, activity.player.getPlaybackParameters().speed, 0f);
        assertEquals("fill", activity.resizeMode);
        // A session id that does not match the open player is refused with CLOSE_FAILED.
        assertEquals("CLOSE_FAILED", page.call("closeNativeHlsPlayer", ",\"sessionId\":\"other\"").getString("errorCode"));
        assertTrue(page.call("closeNativeHlsPlayer", ",\"sessionId\":\"s1\"").getBoolean("success"));
        assertTrue(activity.isFinishing());
        waitForEvent("resizeModeChanged");
        assertEquals(1.5, page.last("playbackRateChanged").getDouble("playbackRate"), 0);
    }

    @Test
    public void onScreenControls() throws Exception {
        NativeHlsPlayerActivity activity = open("demo", "Bearer demo-token");
        waitFor(() -> activity.player != null && activity.player.isPlaying());
        // Control 0 toggles playWhenReady, so two clicks turn it off and back on.
        new ControlClickListener(activity, 0).onClick(null);
        assertFalse(activity.player.getPlayWhenReady());
        new ControlClickListener(activity, 0).onClick(null);
        assertTrue(activity.player.getPlayWhenReady());
        // Control 7 sets the speed to 1.5, control 8 sets the resize mode to fill, and control 2
        // locks the controls.
        new ControlClickListener(activity, 7).onClick(null);
        assertEquals(1.5f, activity.player.getPlaybackParameters().speed, 0f);
        new ControlClickListener(activity, 8).onClick(null);
        assertEquals("fill", activity.resizeMode);
        new ControlClickListener(activity, 2).onClick(null);
        assertTrue(activity.controlsLocked);

        SeekBar bar = new SeekBar(activity);
        bar.setMax(1000);
        bar.setProgress(750);
        // Progress 750 of 1000 on the 8000 ms demo stream is 6000 ms, shown as 00:06 while
        // dragging; after the drag stops the seeking flag is cleared and the player is at or past
        // 6000 ms.
        SeekBarListener seek = new SeekBarListener(activity, 0);
        seek.onStartTrackingTouch(bar);
        seek.onProgressChanged(bar, 750, true);
        assertEquals("00:06", activity.positionText.getText().toString());
        seek.onStopTrackingTouch(bar);
        assertFalse(activity.seeking);
        assertTrue(activity.player.getCurrentPosition() >= 6000);
        // Listener kind 1 maps progress 35 to a volume of 0.35.
        new SeekBarListener(activity, 1).onProgressChanged(bar, 35, true);
        assertEquals(0.35f, activity.player.getVolume(), 0.001f);

        // Control 5 moves the position back before 6000 ms and also unlocks the controls.
        new ControlClickListener(activity, 5).onClick(null);
        assertTrue(activity.player.getCurrentPosition() < 6000);
        assertFalse(activity.controlsLocked);
        int fetches = playInfoRequests();
        // Control 3 reloads: exactly one new play-info request is made, and playback resumes once
        // loadInProgress clears.
        new ControlClickListener(activity, 3).onClick(null);
        waitFor(() -> activity.player != null && activity.player.isPlaying() && !activity.loadInProgress);
        assertEquals(fetches + 1, playInfoRequests());
        // Control 1 finishes the activity.
        new ControlClickListener(activity, 1).onClick(null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playInfoFailureAndEmptyUrlShowErrors() throws Exception {
        // A wrong token gets HTTP 401, reported as PLAY_INFO_FAILED, and the error layout is
        // shown.
        NativeHlsPlayerActivity activity = open("demo", "Bearer wrong");
        waitForEvent("error");
        assertEquals("PLAY_INFO_FAILED", page.last("error").getString("code"));
        assertEquals(401, page.last("error").getInt("httpStatus"));
        assertEquals(View.VISIBLE, activity.errorLayout.getVisibility());
        player.destroy();

        // With an hls/nourl folder under the served root, videoId nourl must end in
        // PLAY_URL_EMPTY.
        new File(root, "hls/nourl").mkdirs();
        // Events are cleared so that waitForEvent and last only see the new session's events.
        page.events.clear();
        open("nourl", "Bearer demo-token");
        waitForEvent("error");
        assertEquals("PLAY_URL_EMPTY", page.last("error").getString("code"));
    }

    @Test
    public void urlRefreshedBeforeExpiryAndExpiredUrlIsAuthExpired() throws Exception {
        // A 62 s lifetime makes the player refresh its URL during playback, and the stream must
        // still reach its end with no error.
        PlayerEndpoints.urlTtlMs = 62000L;
        NativeHlsPlayerActivity activity = open("demo", "Bearer demo-token");
        waitForEvent("refreshed");
        // The second recorded request is kept so it can be compared with the URL the player holds
        // after the refresh.
        String firstUrl = PlayerEndpoints.requests.get(1);
        waitFor(() -> activity.ended);
        assertFalse(page.names().contains("error"));
        // The query of the current hlsUrl must not appear in that earlier request, so the refresh
        // brought a new query.
        assertTrue(activity.hlsUrl, !firstUrl.contains(activity.hlsUrl.substring(activity.hlsUrl.indexOf('?'))));
        player.destroy();

        // A negative lifetime makes the URL expired from the start, which must be reported as
        // AUTH_EXPIRED with HTTP 403.
        PlayerEndpoints.urlTtlMs = -1000L;
        page.events.clear();
        open("demo", "Bearer demo-token");
        waitForEvent("error");
        assertEquals("AUTH_EXPIRED", page.last("error").getString("code"));
        assertEquals(403, page.last("error").getInt("httpStatus"));
    }
}
