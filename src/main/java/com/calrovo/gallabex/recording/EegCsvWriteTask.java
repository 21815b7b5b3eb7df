/*
 * Appends one EEG row under the manager's stateLock, but only while the manager is in state 2 with
 * the stateVersion captured at creation. The first accepted row is preceded by a header naming a
 * timestamp column and one column per channel. The manager's eegHeaderWritten flag ensures the
 * header is written only once. Header and row bytes are added to the bytesWritten counter that is
 * shared with the other CSV writers. Passing 2^30 flags an abort and posts action 3.
 */
package com.calrovo.gallabex.recording;

import android.util.Log;

import java.io.BufferedWriter;
import java.nio.charset.StandardCharsets;

public final class EegCsvWriteTask implements Runnable {
    public final RecordingManager manager;
    public final long stateVersion;
    public final int channelCount;
    public final BufferedWriter writer;
    public final String line;

    public EegCsvWriteTask(RecordingManager manager,
                           long stateVersion,
                           int channelCount,
                           BufferedWriter writer,
                           String line) {
        this.manager = manager;
        this.stateVersion = stateVersion;
        this.channelCount = channelCount;
        this.writer = writer;
        this.line = line;
    }

    @Override
    public void run() {
        RecordingManager currentManager = this.manager;
        long version = this.stateVersion;
        // Only the channel count of the task that writes the header matters; later tasks carry it
        // but never read it.
        int channels = this.channelCount;
        BufferedWriter currentWriter = this.writer;
        String row = this.line;
        synchronized (currentManager.stateLock) {
            int currentState = currentManager.state;
            if (currentState == 2 && version == currentManager.stateVersion) {
                try {
                    if (!currentManager.eegHeaderWritten) {
                        // With 3 channels the header is "timestamp_ms,eeg_0,eeg_1,eeg_2\n", which
                        // is 12 + 3×6 + 1 = 31 bytes.
                        StringBuilder header = new StringBuilder("timestamp_ms");
                        for (int index = 0; index < channels; ++index) {
                            header.append(',').append("eeg_").append(index);
                        }
                        header.append('\n');
                        String headerLine = header.toString();
                        // If this write throws, the flag stays false and the next accepted row
                        // tries the header again.
                        currentWriter.write(headerLine);
                        int headerBytes = headerLine.getBytes(StandardCharsets.UTF_8).length;
                        // The flag is set before the row write, so a failure on the row does not
                        // cause the header to be written a second time.
                        currentManager.eegHeaderWritten = true;
                        currentWriter.write(row);
                        currentWriter.flush();
                        int lineBytes = row.getBytes(StandardCharsets.UTF_8).length;
                        // For 3 channels and a 20-byte row this adds 31 + 20 = 51 bytes.
                        int totalBytes = headerBytes + lineBytes;
                        // bytesWritten accumulates the UTF-8 bytes written, header included,
                        // against a 1073741824 (2^30) limit.
                        currentManager.bytesWritten += totalBytes;
                        if (currentManager.bytesWritten > 1073741824L) {
                            Log.w("RecordingManager", "Recording size exceeded 1GB; aborting");
                            currentManager.abortFlag.set(true);
                            // Action 3 has no case of its own in RecordingEventTask; it falls to
                            // the default, which stops with reason "size_limit" just as action 2
                            // does.
                            currentManager.handler.post(new RecordingEventTask(currentManager, 3));
                        }
                    } else {
                        currentWriter.write(row);
                        currentWriter.flush();
                        int lineBytes = row.getBytes(StandardCharsets.UTF_8).length;
                        currentManager.bytesWritten += lineBytes;
                        if (currentManager.bytesWritten > 1073741824L) {
                            Log.w("RecordingManager", "Recording size exceeded 1GB; aborting");
                            currentManager.abortFlag.set(true);
                            currentManager.handler.post(new RecordingEventTask(currentManager, 3));
                        }
                    }
                } catch (Throwable e) {
                    // A failed write is only logged; the row is lost and no abort is requested.
                    Log.w("RecordingManager", "append EEG failed: " + e.getMessage());
                }
                // Rows rejected by the state check skip this block and end without any effect.
                return;
            }
        }
    }
}
