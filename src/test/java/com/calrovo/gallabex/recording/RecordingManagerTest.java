/*
 * Tests the recording manager inside a full MainActivity. Headband data is fed through the
 * session's result handler, and a local VendorServer rooted in a temp folder receives uploads.
 * Recordings are written to the cache directory as four CSV files named after the session. Contact
 * changes pause and resume a recording, and stopping zips and uploads it. Abort and the time and
 * size limits end a recording without uploading. The page's WebSocket commands and SEI pushes are
 * covered as well.
 */
package com.calrovo.gallabex.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.robolectric.RuntimeEnvironment;

import app.ble.scan.EegBandPowers;
import app.ble.scan.EegFrame;
import app.eeg.EegWebSocketManager;
import app.player.PageClient;

import com.calrovo.gallabex.MainActivity;

import com.sun.jna.Memory;

import device.DeviceCallback;
import device.DeviceSnapshot;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.VendorServer;
import tech.brainco.clearjna.bridge.EEGData;

/** Recording as the headband pipeline feeds it (the session's DeviceEventHandler) and the page drives it. */
@RunWith(RobolectricTestRunner.class)
public class RecordingManagerTest {
    private MainActivity activity;
    private DeviceCallback headband;
    private RecordingManager rm;
    private File cache;
    private VendorServer server;
    private File root;

    @Before
    public void setUp() throws Exception {
        // Uploads land under root/uploads, with their form fields stored next to each file.
        root = Files.createTempDirectory("vendor").toFile();
        server = VendorServer.start(root).useForApp();
        // An earlier test class may leave the shared manager marked running with its server stopped.
        EegWebSocketManager.instance = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The same callback the activity's headband pipeline uses, so fed data takes the real
        // path.
        headband = activity.deviceSession.resultHandler;
        rm = activity.recordingManager;
        cache = RuntimeEnvironment.getApplication().getCacheDir();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** One 250 Hz frame as the headband SDK hands it on. */
    static EegFrame frame(float... samples) {
        // Builds native EEGData at 250 Hz with a JNA Memory block of 4 bytes per float sample.
        EEGData.ByReference ref = new EEGData.ByReference();
        ref.sample_rate = 250f;
        ref.eeg_size = samples.length;
        ref.eeg_data = new Memory(4L * samples.length);
        ref.eeg_data.write(0, samples, 0, samples.length);
        return new EegFrame(ref);
    }

    private void feedAll() {
        headband.onAttentionChanged(55f);
        headband.onMeditationChanged(66f);
        headband.onBrainwaveChanged(new EegBandPowers(1, 2, 3, 4, 5, 6));
        headband.onEegData(frame(1.5f, -2f));
    }

    /**
     * Submits an empty task and waits up to 5 seconds for it, giving queued writes ahead of it the
     * chance to finish before files are read.
     */
    private void drain() throws Exception {
        rm.recordExecutor.submit(() -> { }).get(5, TimeUnit.SECONDS);
    }

    /**
     * Polls every 50 ms for up to 15 seconds, then asserts once more so a timeout fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    private String read(String suffix) throws Exception {
        return new String(Files.readAllBytes(new File(cache, "s1" + suffix).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Drops comment lines starting with # and replaces the leading millisecond timestamp with T,
     * so "1712,55.0" becomes "T,55.0".
     */
    private static List<String> rows(String csv) {
        List<String> out = new ArrayList<>();
        for (String line : csv.split("\n")) if (!line.startsWith("#")) out.add(line.replaceFirst("^\\d+,", "T,"));
        return out;
    }

    @Test
    public void startWritesTheFourCsvFilesWithHeaders() throws Exception {
        assertTrue(rm.startRecording("s1", "{\"mac\":\"AA\"}"));
        // A second start while one recording is running is refused.
        assertFalse(rm.startRecording("s2", "{}"));
        feedAll();
        drain();
        // Each CSV opens with comment lines holding the device info JSON and the start time.
        assertTrue(read("_attention.csv").startsWith("# device_info_json={\"mac\":\"AA\"}\n# start_time="));
        assertEquals(List.of("timestamp_ms,attention", "T,55.0"), rows(read("_attention.csv")));
        assertEquals(List.of("timestamp_ms,meditation", "T,66.0"), rows(read("_meditation.csv")));
        assertEquals(List.of("timestamp_ms,delta,theta,alpha,lowBeta,highBeta,gamma", "T,1.0,2.0,3.0,4.0,5.0,6.0"),
                rows(read("_brainwave.csv")));
        assertEquals(List.of("timestamp_ms,eeg_0,eeg_1", "T,1.5,-2.0"), rows(read("_eeg.csv")));
    }

    @Test
    public void contactLostPausesAndThreeSecondsOfContactResume() throws Exception {
        rm.startRecording("s1", null);
        // Contact state 2 pauses the recording (state 3), and the attention value sent while
        // paused is not written.
        headband.onContactStateChanged(2);
        assertEquals(3, rm.state);
        headband.onAttentionChanged(10f);
        headband.onContactStateChanged(1);
        // After 2900 ms of good contact it is still paused; 100 ms more reaches 3000 ms and it
        // resumes (state 2).
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertEquals(3, rm.state);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(2, rm.state);
        headband.onAttentionChanged(20f);
        drain();
        assertEquals(List.of("timestamp_ms,attention", "T,20.0"), rows(read("_attention.csv")));
        // Only the value sent after resuming is in the file, and the pause counts as one
        // interruption.
        assertEquals(1, rm.interruptionCount);
    }

    @Test
    public void stopZipsUploadsWithRetriesAndDeletesOnlyAfterCodeOne() throws Exception {
        rm.startRecording("s1", null);
        feedAll();
        drain();
        // A stop naming another session is refused.
        assertFalse(rm.stopRecording("tok", "other", "user_end"));
        server.failUploads = true;
        // Stop returns at once to idle (state 1) while uploads fail. The zip and CSVs stay until a
        // retry succeeds, then both are deleted.
        assertTrue(rm.stopRecording("tok", "s1", "user_end"));
        assertEquals(1, rm.state);
        await(() -> server.uploadRequests.get() >= 1);
        File zip = new File(cache, "s1_bundle.zip");
        assertTrue(zip.exists() && new File(cache, "s1_eeg.csv").exists());
        server.failUploads = false;
        await(() -> !zip.exists());
        assertFalse(new File(cache, "s1_attention.csv").exists());
        File uploads = new File(root, "uploads");
        try (ZipFile z = new ZipFile(new File(uploads, "s1_bundle.zip"))) {
            // Four entries, one for each CSV.
            assertEquals(4, z.size());
            assertTrue(z.getEntry("s1_eeg.csv") != null);
        }
        // The token is sent as a form field and recorded beside the uploaded zip.
        String fields = new String(Files.readAllBytes(new File(uploads, "s1_bundle.zip.properties").toPath()));
        assertTrue(fields.contains("token=tok"));
    }

    @Test
    public void abortDeletesAndTheTimeAndSizeLimitsStopByThemselves() throws Exception {
        rm.startRecording("s1", null);
        feedAll();
        // Abort returns to idle and deletes the CSVs.
        assertTrue(rm.abortRecording("h5_abort"));
        assertEquals(1, rm.state);
        assertFalse(new File(cache, "s1_eeg.csv").exists());

        rm.startRecording("s1", null);
        // Ten simulated minutes hit the time limit, and the files are gone afterwards.
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        assertEquals(1, rm.state);
        assertFalse(new File(cache, "s1_attention.csv").exists());

        rm.startRecording("s1", null);
        // 5 bytes short of 1 GiB, so the next attention row crosses the size limit. Draining and
        // idling the main looper lets the resulting stop run.
        rm.bytesWritten = (1L << 30) - 5;
        headband.onAttentionChanged(1f);
        drain();
        ShadowLooper.idleMainLooper();
        assertEquals(1, rm.state);
        // None of the three endings sent an upload.
        assertEquals(0, server.uploadRequests.get());
    }

    /** Sends a command and returns the result of its response, skipping pushes meanwhile. */
    private static String call(PageClient page, String command, String fields) throws Exception {
        page.send(command, fields);
        // Messages of other types are skipped until a response arrives, and its result field is
        // returned as text.
        return page.next("response").optString("result");
    }

    @Test
    public void thePageStartsOnceEegArrivesAndReadsEachState() throws Exception {
        PageClient page = new PageClient(EegWebSocketManager.getInstance(activity).port);
        // A device snapshot is delivered before the page asks to start.
        activity.deviceSession.listener.onDeviceInfoChanged(new DeviceSnapshot(null, 1, true, null, 90, 1));
        assertEquals("true", call(page, "startRecording", ",\"fileName\":\"s1\""));
        assertEquals("COLLECTING", call(page, "getRecordingState", ""));
        headband.onContactStateChanged(2);
        assertEquals("PAUSED", call(page, "getRecordingState", ""));
        assertEquals("true", call(page, "abortRecording", ""));
        assertEquals("IDLE", call(page, "getRecordingState", ""));
        // States read as 1 IDLE, 2 COLLECTING, 3 PAUSED and 4 ENDING.
        rm.setState(4);
        assertEquals("ENDING", call(page, "getRecordingState", ""));
    }

    @Test
    public void eegFramesAt250HzGiveSeiPushesToSubscribedPages() throws Exception {
        PageClient page = new PageClient(EegWebSocketManager.getInstance(activity).port);
        PageClient other = new PageClient(EegWebSocketManager.getInstance(activity).port);
        assertEquals("true", call(page, "subscribe", ",\"dataType\":\"SEI\""));
        // 40 frames of 125 samples give 5000 samples, 20 s at 250 Hz, of a 10 Hz sine with
        // amplitude 40. The index n*125+i keeps the phase continuous across frames.
        float[] samples = new float[125];
        for (int n = 0; n < 40; n++) {
            for (int i = 0; i < samples.length; i++) {
                samples[i] = (float) (40 * Math.sin(2 * Math.PI * 10 * (n * 125 + i) / 250.0));
            }
            headband.onEegData(frame(samples));
        }
        JSONObject sei = page.next("SEI").getJSONObject("data");
        // The SEI index lies in 0..100.
        assertTrue(sei.getInt("index") >= 0 && sei.getInt("index") <= 100);
        assertTrue(sei.getString("state").endsWith("社交参与"));
        // After 200 ms the unsubscribed client's inbox must hold no SEI message.
        Thread.sleep(200);
        for (String m : other.inbox) assertFalse("SEI".equals(new JSONObject(m).getString("type")));
    }
}
