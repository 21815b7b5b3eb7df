/*
 * Appends one ready-made CSV row under the manager's stateLock, but only while the manager is in
 * state 2 and its stateVersion still equals the one captured when the task was built. Each written
 * row adds its UTF-8 size to the shared bytesWritten counter. Once that counter passes 2^30, the
 * manager is flagged to abort and action 2 is posted, which stops the recording with reason
 * "size_limit".
 */
package com.calrovo.gallabex.recording;

import android.util.Log;

import java.io.BufferedWriter;
import java.nio.charset.StandardCharsets;

public final class CsvWriteTask implements Runnable {
    public final RecordingManager manager;
    public final long stateVersion;
    public final BufferedWriter writer;
    public final String line;

    public CsvWriteTask(RecordingManager manager, long stateVersion, BufferedWriter writer, String line) {
        this.manager = manager;
        this.stateVersion = stateVersion;
        this.writer = writer;
        this.line = line;
    }

    @Override
    public void run() {
        RecordingManager currentManager = this.manager;
        long version = this.stateVersion;
        BufferedWriter currentWriter = this.writer;
        String row = this.line;
        synchronized (currentManager.stateLock) {
            // A row captured under another state version, or arriving outside state 2, is dropped
            // without being written or counted.
            if (currentManager.state != 2 || version != currentManager.stateVersion) {
                return;
            }
            try {
                currentWriter.write(row);
                currentWriter.flush();
                // Bytes are counted in UTF-8, not chars; for example "12,34\n" adds 6.
                int bytes = row.getBytes(StandardCharsets.UTF_8).length;
                currentManager.bytesWritten += bytes;
                // Same 2^30-byte limit and counter as the EEG writer, since both add to
                // bytesWritten.
                if (currentManager.bytesWritten > 1073741824L) {
                    Log.w("RecordingManager", "Recording size exceeded 1GB; aborting");
                    currentManager.abortFlag.set(true);
                    currentManager.handler.post(new RecordingEventTask(currentManager, 2));
                }
            } catch (Throwable e) {
                // A failed write is only logged; the row is lost and no abort is requested.
                Log.w("RecordingManager", "append failed: " + e.getMessage());
            }
        }
    }
}
