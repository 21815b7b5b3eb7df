/*
 * Records one sensor session into four CSV files in the app cache directory (attention,
 * meditation, raw EEG, band powers) and, after a normal stop, hands them to a background task that
 * bundles and uploads them. Sensor callbacks check the state under the object lock, snapshot a
 * writer and the state version, and then queue the formatted line on a single-thread executor, so
 * file writes keep their arrival order. Wear-state changes pause collection and schedule delayed
 * tasks on the main-thread handler. Calls must run start, then stop or abort, before the next
 * start, because every start requires the idle state.
 */
package com.calrovo.gallabex.recording;

import app.ble.scan.EegBandPowers;
import app.ble.scan.EegFrame;
import eeg.Opcode;

import util.ErrorLogger;
import com.google.gson.Gson;
import sensor.SensorListener;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class RecordingManager implements SensorListener {

    private static final String TAG = "RecordingManager";

    /**
     * Ten minutes, which is 600000 ms. This is the delay before the code-0 RecordingEventTask
     * posted at start runs; stopRecording removes that task.
     */
    private static final long COLLECTION_TIMEOUT_MS = 10 * 60 * 1000L;

    /**
     * Delay between wear state 1 arriving and the code-1 RecordingEventTask running; a wear state
     * of 2 or any other value cancels the pending task first.
     */
    private static final long CONTACT_RESUME_DELAY_MS = 3 * 1000L;

    private static final String PAUSE_REASON_NO_CONTACT = "NO_CONTACT";

    /**
     * State values. Only STATE_COLLECTING lets the write callbacks queue lines; a stop is accepted
     * in COLLECTING, PAUSED or ENDING.
     */
    private static final int STATE_IDLE = 1;
    private static final int STATE_COLLECTING = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_ENDING = 4;

    private static final int SOCKET_TIMEOUT_MS = 30000;
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int UPLOAD_MAX_RETRIES = 5;

    private static final String URL_UPLOAD = "https://upload.example/mapi/eeg/uploadEegFile";

    private static final Charset UTF_8 = StandardCharsets.UTF_8;

    /**
     * The handler is bound to the main looper, so the timeout and resume tasks run on the main
     * thread, not on the caller's thread.
     */
    public final Handler handler;
    /**
     * A single worker thread runs queued write tasks in submission order, which keeps each CSV in
     * timestamp order and lets stopRecording drain the queue with one sentinel task.
     */
    public final ExecutorService recordExecutor;
    public final ExecutorService uploadExecutor;
    public final Context appContext;

    public final Gson jsonParser;
    public final Random random;

    public volatile int state = STATE_IDLE;
    /**
     * Incremented by every setState call under stateLock. Write callbacks capture it together with
     * the writer, so each queued task carries the version that was current when its line was
     * captured.
     */
    public volatile long stateVersion = 0L;
    public final Object stateLock = new Object();

    public String fileName = null;
    public String deviceInfo = null;
    public long startTimeMs = 0L;
    public long bytesWritten = 0L;
    public RecordingEventTask timeoutTask = null;
    public RecordingEventTask resumeTask = null;
    /**
     * The last value from onWearStateChanged: 2 pauses and blocks a new start, 1 may schedule the
     * resume task, and any other value only cancels a pending resume.
     */
    public int wearState = 0;
    public String pauseReason = null;
    public long pausedAtMs = 0L;
    public long totalPausedMs = 0L;
    public int interruptionCount = 0;

    public BufferedWriter attentionWriter = null;
    public BufferedWriter meditationWriter = null;
    public BufferedWriter eegWriter = null;
    public BufferedWriter brainwaveWriter = null;
    /**
     * Reset at each start. Unlike the other files, the EEG file gets no column line in
     * writeHeaders; EegCsvWriteTask receives the channel count for each line instead.
     */
    public boolean eegHeaderWritten = false;

    public File attentionFile = null;
    public File meditationFile = null;
    public File eegFile = null;
    public File brainwaveFile = null;

    /**
     * Set only by abortRecording and cleared by startRecording; stopRecording reads it to choose
     * between deleting the files and uploading them.
     */
    public final AtomicBoolean abortFlag = new AtomicBoolean(false);

    public RecordingManager(Context context) {
        this.jsonParser = new Gson();
        this.random = new Random();
        this.handler = new Handler(Looper.getMainLooper());
        this.recordExecutor = Executors.newSingleThreadExecutor();
        this.uploadExecutor = Executors.newFixedThreadPool(2);
        this.appContext = context.getApplicationContext();
    }

    /**
     * Version and state change together under stateLock, so a reader holding that lock never sees
     * a new state paired with an old version.
     */
    public final void setState(int newState) {
        synchronized (stateLock) {
            stateVersion++;
            state = newState;
        }
    }

    @Override
    public final synchronized void onWearStateChanged(int newWearState) {
        // The value is stored before the branches, so startRecording can refuse while it equals 2
        // even when nothing is recording.
        wearState = newWearState;

        if (newWearState == 2) {
            cancelResumeTask();
            pauseRecording();
        } else if (newWearState == 1) {
            // A resume is scheduled only for a pause that pauseRecording opened for lost contact,
            // and only when none is pending, so repeated wear-state-1 events within the delay do
            // not stack tasks.
            if (state == STATE_PAUSED && PAUSE_REASON_NO_CONTACT.equals(pauseReason) && resumeTask == null) {
                resumeTask = new RecordingEventTask(this, 1);
                handler.postDelayed(resumeTask, CONTACT_RESUME_DELAY_MS);
                Log.i(TAG, "Contact restored; waiting " + CONTACT_RESUME_DELAY_MS
                        + "ms before resuming recording");
            }
        } else {
            cancelResumeTask();
        }
    }

    public final synchronized boolean startRecording(String baseFileName, String deviceInfoJson) {
        Log.i(TAG, "startRecording fileName=" + baseFileName);

        // A null, empty or all-whitespace base name is rejected before any state changes;
        // otherwise the trimmed name is used, so " s1 " becomes "s1".
        if (baseFileName == null || baseFileName.trim().isEmpty()) {
            Log.w(TAG, "startRecording: invalid fileName");
            return false;
        }
        if (state != STATE_IDLE) {
            String stateName;
            switch (state) {

                case STATE_IDLE:
                    stateName = "IDLE";
                    break;

                case STATE_COLLECTING:
                    stateName = "COLLECTING";
                    break;
                case STATE_PAUSED:
                    stateName = "PAUSED";
                    break;

                case STATE_ENDING:
                    stateName = "ENDING";
                    break;

                default:
                    stateName = "null";
                    break;
            }
            Log.w(TAG, "startRecording rejected: another recording is active, state=" + stateName);
            return false;
        }

        // Any leftover resume task from an earlier session is dropped before the wear check, so it
        // cannot act on the new session.
        cancelResumeTask();
        if (wearState == 2) {
            Log.w(TAG, "startRecording rejected: device is not being worn");
            return false;
        }

        // Per-session counters and the abort flag are reset here, before any file opens, so a
        // failed start leaves no values from a previous session.
        fileName = baseFileName.trim();
        deviceInfo = deviceInfoJson;
        startTimeMs = System.currentTimeMillis();
        bytesWritten = 0L;
        pauseReason = null;
        pausedAtMs = 0L;
        totalPausedMs = 0L;
        interruptionCount = 0;
        abortFlag.set(false);

        try {
            File dir = appContext.getCacheDir();

            attentionFile = new File(dir, fileName + "_attention.csv");
            meditationFile = new File(dir, fileName + "_meditation.csv");
            eegFile = new File(dir, fileName + "_eeg.csv");
            brainwaveFile = new File(dir, fileName + "_brainwave.csv");

            // Each FileOutputStream opens with append set to false, so a file left from an earlier
            // session with the same name is truncated.
            attentionWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(attentionFile, false), UTF_8));
            meditationWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(meditationFile, false), UTF_8));
            eegWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(eegFile, false), UTF_8));
            brainwaveWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(brainwaveFile, false), UTF_8));
            eegHeaderWritten = false;

            writeHeaders();

            timeoutTask = new RecordingEventTask(this, 0);
            // The timeout is posted only after the files and headers are ready, and the state
            // becomes COLLECTING last, so callbacks cannot queue lines to half-opened writers.
            handler.postDelayed(timeoutTask, COLLECTION_TIMEOUT_MS);

            setState(STATE_COLLECTING);
            Log.i(TAG, "Recording started: base file=" + fileName + ", dir=" + dir);
            return true;
        } catch (Throwable e) {
            Log.e(TAG, "startRecording failed", e);
            closeWriters();
            deleteTempFiles();
            setState(STATE_IDLE);
            return false;
        }
    }

    public final void writeHeaders() throws IOException {
        // Every file starts with the same comment block, for example "# device_info_json={}" when
        // no device info was given, followed by the start time formatted with the US locale.
        String header = "# device_info_json=" + (deviceInfo == null ? "{}" : deviceInfo)
                + "\n# start_time=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(startTimeMs))
                + "\n# columns vary by type; first column is timestamp_ms\n";
        attentionWriter.write(header);
        attentionWriter.write("timestamp_ms,attention\n");

        meditationWriter.write(header);
        meditationWriter.write("timestamp_ms,meditation\n");

        eegWriter.write(header);

        brainwaveWriter.write(header);
        brainwaveWriter.write("timestamp_ms,delta,theta,alpha,lowBeta,highBeta,gamma\n");
        attentionWriter.flush();
        meditationWriter.flush();
        eegWriter.flush();
        brainwaveWriter.flush();
    }

    public final synchronized boolean stopRecording(String expectedToken, String expectedFileName, String reason) {
        Log.i(TAG, "stopRecording token=" + (expectedToken == null ? "null" : "<redacted>") + ",fileName=" + expectedFileName);

        // Stopping needs an active session and a matching trimmed file name, so a late stop for an
        // older session returns false without touching the current one.
        if (state != STATE_COLLECTING && state != STATE_PAUSED && state != STATE_ENDING) {
            Log.w(TAG, "stopRecording: no active task");
            return false;
        }
        if (fileName == null || expectedFileName == null || expectedFileName.trim().isEmpty() || !fileName.equals(expectedFileName.trim())) {
            Log.w(TAG, "stopRecording: fileName mismatch; expected=" + fileName + ", got=" + expectedFileName);
            return false;
        }

        cancelResumeTask();
        // Closes any open pause at this moment, so totalPausedMs in the summary log includes time
        // spent paused up to the stop.
        endPause(System.currentTimeMillis(), "recording_stopped");
        // Moving to ENDING before draining makes the write callbacks return early, so no new lines
        // are queued while the queue empties.
        setState(STATE_ENDING);

        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }

        try {
            // Because recordExecutor has one thread, this sentinel completes only after every
            // write task queued before it. The wait is capped at three seconds, and a timeout is
            // only logged before the writers are closed.
            Future<?> done = recordExecutor.submit(new Opcode(2));
            done.get(3L, TimeUnit.SECONDS);
        } catch (Throwable e) {
            Log.w(TAG, "drain recordExecutor timeout or interrupted: " + e.getMessage());
        }

        try {
            closeWriters();
        } catch (Throwable e) {
            Log.w(TAG, "cleanup writers failed: " + e.getMessage());
        }

        // An aborted session's files are deleted. Otherwise the file references are copied into
        // locals and handed to BundleUploadTask, because the next startRecording replaces these
        // fields while the upload may still be running.
        if (abortFlag.get()) {
            deleteTempFiles();
            Log.i(TAG, "Recording aborted (" + reason + "), temp files cleaned");
        } else {
            Log.i(TAG, "Recording ended (" + reason + ") for token=" + (expectedToken == null ? "null" : "<redacted>")
                    + "; preparing bundle & upload");

            final String fName = this.fileName;
            final File attFile = this.attentionFile;
            final File medFile = this.meditationFile;
            final File eegOrg = this.eegFile;
            final File eegBps = this.brainwaveFile;

            uploadExecutor.execute(new BundleUploadTask(this, fName, attFile, medFile, eegOrg, eegBps, expectedToken));
        }
        Log.i(TAG, "Recording pause summary: interruptions=" + interruptionCount + ", totalPausedMs="+ totalPausedMs);

        // Only the name and pause fields are cleared; the File fields stay set because the upload
        // task still holds and reads those files.
        fileName = null;
        deviceInfo = null;
        pauseReason = null;
        pausedAtMs = 0L;
        setState(STATE_IDLE);

        return true;
    }

    /** A stop without the page's token (app teardown): the files are closed and kept, not uploaded. */
    public final synchronized boolean stopRecording(String reason) {
        return stopRecording(null, fileName, reason);
    }

    /**
     * A blank token skips the upload entirely. Otherwise up to UPLOAD_MAX_RETRIES attempts run,
     * and a thrown exception counts as a failed attempt, the same as a false result.
     */
    public final boolean uploadWithRetry(File file, String tokenValue, String fileNameValue) {
        if (tokenValue == null || tokenValue.trim().isEmpty()) {
            Log.w(TAG, "uploadWithRetry: missing token, skip upload");
            return false;
        }
        int attempts = Math.max(1, UPLOAD_MAX_RETRIES);
        for (int attempt = 0; attempt < attempts; attempt++) {
            try {
                if (uploadFile(file, tokenValue, fileNameValue)) {
                    return true;
                }
            } catch (Throwable e) {
                ErrorLogger.logWithMessage(e, ErrorLogger.buildMessage(attempt + 1, "upload attempt ", " failed: "), TAG);
            }
            // Exponential backoff with jitter, capped at 20 seconds
            long backoff = (1000L << attempt) + random.nextInt(300);
            long delay = Math.min(backoff, TimeUnit.SECONDS.toMillis(20));
            try {
                Thread.sleep(delay);
            } catch (InterruptedException ie) {
            }
        }
        return false;
    }

    public final boolean uploadFile(File file, String tokenValue, String fileNameValue) throws IOException {
        // A millisecond timestamp makes the multipart boundary differ between requests. The target
        // URL can be overridden through the system property read on the next line.
        String boundary = "----AndroidFormBoundary" + System.currentTimeMillis();
        URL url = new URL(System.getProperty("gallabex.uploadUrl", URL_UPLOAD));
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");
        conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
        conn.setReadTimeout(SOCKET_TIMEOUT_MS);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setRequestProperty("Accept", "application/json");
        // Chunked streaming with length 0 uses the platform's default chunk size, so the zip is
        // streamed rather than buffered in memory to compute a content length.
        conn.setChunkedStreamingMode(0);

        // The body has three parts in this order: the token text, the file name text, and the file
        // bytes labeled as a zip. The closing boundary is written after the raw bytes.
        try (OutputStream os = conn.getOutputStream()) {
            StringBuilder sb = new StringBuilder();
            sb.append("--").append(boundary).append("\r\n");
            sb.append("Content-Disposition: form-data; name=\"token\"").append("\r\n");
            sb.append("Content-Type: text/plain; charset=UTF-8").append("\r\n");
            sb.append("\r\n");
            sb.append(tokenValue).append("\r\n");
            os.write(sb.toString().getBytes(UTF_8));

            sb.setLength(0);
            sb.append("--").append(boundary).append("\r\n");
            sb.append("Content-Disposition: form-data; name=\"fileName\"").append("\r\n");
            sb.append("Content-Type: text/plain; charset=UTF-8").append("\r\n");
            sb.append("\r\n");
            sb.append(fileNameValue).append("\r\n");
            os.write(sb.toString().getBytes(UTF_8));

            sb.setLength(0);
            sb.append("--").append(boundary).append("\r\n");
            sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileNameValue + "\"").append("\r\n");
            sb.append("Content-Type: application/zip").append("\r\n");
            sb.append("Content-Transfer-Encoding: binary").append("\r\n");
            sb.append("\r\n");
            os.write(sb.toString().getBytes(UTF_8));

            try (InputStream is = new FileInputStream(file)) {
                byte[] buf = new byte[8192];
                int r;
                while ((r = is.read(buf)) != -1) {
                    os.write(buf, 0, r);
                }
                os.flush();
            }
            os.write(("\r\n--" + boundary + "--\r\n").getBytes(UTF_8));
            os.flush();
        }
        int code = conn.getResponseCode();

        // For HTTP 400 and above, the body comes from the error stream, so server error JSON is
        // still read and logged. The lines are joined without separators.
        java.io.InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
        String response = null;
        if (in != null) {
            try (BufferedReader br = new BufferedReader(new InputStreamReader(in, UTF_8))) {
                StringBuilder c = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    c.append(line);
                }
                response = c.toString();
            }
        }
        conn.disconnect();

        if (response == null) {
            Log.w(TAG, "Empty response from uploadEegFile");
            return false;
        }
        ApiResult apiResult = null;
        try {
            apiResult = jsonParser.fromJson(response, ApiResult.class);
        } catch (Throwable e) {
            Log.w(TAG, "JSON parse failed: " + e.getMessage() + "; raw=" + response);
        }
        // Success depends on the JSON field code being 1, not on the HTTP status. A 200 response
        // with another code, or an unparsable body, returns false and triggers a retry.
        boolean ok = apiResult != null && apiResult.code == 1;
        if (!ok) {
            Log.w(TAG, "Upload not successful, http=" + code + ", body=" + response);
        }
        return ok;
    }

    @Override
    public final void writeEeg(final EegFrame eeg) {
        final BufferedWriter w;
        final long ver;
        // Only the state check and the writer and version snapshot happen under the lock; reading
        // the frame and formatting the line happen outside it.
        synchronized (this) {
            if (state != STATE_COLLECTING) return;
            w = eegWriter;
            if (w == null) return;
            ver = stateVersion;
        }

        final long ts = System.currentTimeMillis();
        final float[] data;
        try {
            data = eeg.getEegData(); // 已经提取好的通道数组
        } catch (Throwable t) {
            ErrorLogger.logWithMessage(t, new StringBuilder("EEG.getData failed: "), TAG);
            return;
        }
        // A frame without channel data writes nothing. Data of {1.5f, 2.0f} at time 1000 becomes
        // "1000,1.5,2.0".
        if (data == null || data.length == 0) return;

        StringBuilder sb = new StringBuilder();
        sb.append(ts);
        for (int i = 0; i < data.length; i++) {
            sb.append(',').append(data[i]);
        }
        sb.append('\n');
        final int channelCount = data.length;
        final String line = sb.toString();

        recordExecutor.execute(new EegCsvWriteTask(this, ver, channelCount, w, line));
    }

    /**
     * The caller holds the object lock when this runs from onWearStateChanged. Only a COLLECTING
     * session pauses, so a second wear-state-2 event does not count as another interruption.
     */
    public final void pauseRecording() {
        if (state != STATE_COLLECTING) return;

        cancelResumeTask();

        pauseReason = PAUSE_REASON_NO_CONTACT;
        pausedAtMs = System.currentTimeMillis();
        interruptionCount++;

        setState(STATE_PAUSED);

        Log.w(TAG, "Recording paused: reason=" + pauseReason + ", interruption=" + interruptionCount + ", pausedAt=" + pausedAtMs);
    }

    /**
     * A pausedAtMs of 0 means no pause is open, which makes repeat calls harmless. For example,
     * paused at 10000 and ended at 13500 adds 3500 to totalPausedMs; a clock that went backwards
     * adds 0.
     */
    public final void endPause(long resumedAtMs, String resumeReason) {
        if (pausedAtMs <= 0L) {
            return;
        }

        long duration = Math.max(0L, resumedAtMs - pausedAtMs);
        totalPausedMs += duration;

        Log.i(TAG, "Recording pause ended: reason=" + pauseReason
                + ", endedBy=" + resumeReason
                + ", pausedAt=" + pausedAtMs
                + ", endedAt=" + resumedAtMs
                + ", durationMs=" + duration);

        pausedAtMs = 0L;
        pauseReason = null;
    }

    public final void cancelResumeTask() {
        if (resumeTask == null) return;
        handler.removeCallbacks(resumeTask);
        resumeTask = null;
    }

    /**
     * Each writer is closed separately and close errors are ignored, so one failing close does not
     * leave the other writers open; closing also flushes any buffered lines.
     */
    public final void closeWriters() {
        if (attentionWriter != null) {
            try {
                attentionWriter.close();
            } catch (Throwable t) {
            }
        }
        attentionWriter = null;
        if (meditationWriter != null) {
            try {
                meditationWriter.close();
            } catch (Throwable t) {
            }
        }
        meditationWriter = null;
        if (eegWriter != null) {
            try {
                eegWriter.close();
            } catch (Throwable t) {
            }
        }
        eegWriter = null;
        if (brainwaveWriter != null) {
            try {
                brainwaveWriter.close();
            } catch (Throwable t) {
            }
        }
        brainwaveWriter = null;
    }

    public final void deleteTempFiles() {
        deleteQuietly(attentionFile);
        attentionFile = null;
        deleteQuietly(meditationFile);
        meditationFile = null;
        deleteQuietly(eegFile);
        eegFile = null;
        deleteQuietly(brainwaveFile);
        brainwaveFile = null;
    }

    /**
     * Missing files and null references are ignored, and delete failures are not reported.
     */
    public static void deleteQuietly(File f) {
        try {
            if (f != null && f.exists()) f.delete();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Only existing, non-empty files go into the zip, so a stream that never received data is left
     * out. Null is returned when nothing remains to bundle or when any step throws.
     */
    public final File buildBundleZip(String baseName, File attentionPath, File meditationPath, File eegOriginPath, File eegBps) {
        try {
            File targetDir = appContext.getCacheDir();

            List<File> entries = new ArrayList<File>();
            if (attentionPath != null && attentionPath.exists() && attentionPath.length() > 0)
                entries.add(attentionPath);

            if (meditationPath != null && meditationPath.exists() && meditationPath.length() > 0)
                entries.add(meditationPath);

            if (eegOriginPath != null && eegOriginPath.exists() && eegOriginPath.length() > 0)
                entries.add(eegOriginPath);

            if (eegBps != null && eegBps.exists() && eegBps.length() > 0)
                entries.add(eegBps);

            if (entries.isEmpty()) {
                Log.w(TAG, "No CSV files to bundle");
                return null;
            }

            String zipName = baseName + "_bundle.zip";
            File zipFile = new File(targetDir, zipName);
            // An older bundle with the same name is removed before writing. Entries use only the
            // file name, so the zip has no directory paths.
            if (zipFile.exists()) deleteQuietly(zipFile);

            try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
                byte[] buf = new byte[8192];
                for (File f : entries) {
                    try (InputStream fis = new FileInputStream(f)) {
                        ZipEntry ze = new ZipEntry(f.getName());
                        zos.putNextEntry(ze);
                        int r;
                        while ((r = fis.read(buf)) > 0) {
                            zos.write(buf, 0, r);
                        }
                        zos.closeEntry();
                    }
                }
            }
            Log.i(TAG, "Bundle built: " + zipFile.getAbsolutePath() + ", size=" + zipFile.length());
            return zipFile;
        } catch (Throwable e) {
            Log.e(TAG, "buildBundleZip error", e);
            return null;
        }
    }

    /**
     * Aborting an idle manager counts as success. The flag is set before the stop so stopRecording
     * deletes the files instead of uploading them, and the current file name is passed so the name
     * check always matches.
     */
    public final synchronized boolean abortRecording(String reason) {
        if (state == STATE_IDLE) {
            Log.i(TAG, "abortRecording: no active task");
            return true;
        }
        abortFlag.set(true);
        return stopRecording(null, fileName, reason);
    }

    @Override
    public final void writeAttention(final float v) {
        final BufferedWriter w;
        final long ver;
        synchronized (this) {
            if (state != STATE_COLLECTING) return;
            w = attentionWriter;
            if (w == null) return;
            ver = stateVersion;
        }
        final long ts = System.currentTimeMillis();
        // A value of 57.0 captured at 1000 ms is written as "1000,57.0".
        final String line = ts + "," + v + "\n";
        recordExecutor.execute(new CsvWriteTask(this, ver, w, line));
    }

    @Override
    public final void writeMeditation(final float v) {
        final BufferedWriter w;
        final long ver;
        synchronized (this) {
            if (state != STATE_COLLECTING) return;
            w = meditationWriter;
            if (w == null) return;
            ver = stateVersion;
        }
        final long ts = System.currentTimeMillis();
        final String line = ts + "," + v + "\n";
        recordExecutor.execute(new CsvWriteTask(this, ver, w, line));
    }

    @Override
    public final void writeBrainwave(EegBandPowers p) {
        final BufferedWriter w;
        final long ver;
        synchronized (this) {
            if (state != STATE_COLLECTING) return;
            w = brainwaveWriter;
            if (w == null) return;
            ver = stateVersion;
        }
        final long ts = System.currentTimeMillis();
        // timestamp_ms,delta,theta,alpha,lowBeta,highBeta,gamma
        final String line = ts + "," + p.getDelta() + "," + p.getTheta() + "," + p.getAlpha() + "," + p.getLowBeta() + "," + p.getHighBeta() + "," + p.getGamma() + "\n";
        recordExecutor.execute(new CsvWriteTask(this, ver, w, line));
    }
}
