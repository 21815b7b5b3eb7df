/*
 * Zips one recording's attention, meditation, EEG and brainwave CSV files through the manager,
 * then uploads that archive with retries under the given token. The CSV files and the archive are
 * deleted only after a successful upload. On a failed upload they all stay on disk.
 */
package com.calrovo.gallabex.recording;

import android.util.Log;

import java.io.File;

public final class BundleUploadTask implements Runnable {
    public final RecordingManager recordingManager;
    public final String baseName;
    public final File attentionFile;
    public final File meditationFile;
    public final File eegFile;
    public final File brainwaveFile;
    public final String token;

    public BundleUploadTask(RecordingManager manager, String baseName,
                            File attentionFile, File meditationFile,
                            File eegFile, File brainwaveFile,
                            String token) {
        this.recordingManager = manager;
        this.baseName = baseName;
        this.attentionFile = attentionFile;
        this.meditationFile = meditationFile;
        this.eegFile = eegFile;
        this.brainwaveFile = brainwaveFile;
        this.token = token;
    }

    @Override
    public void run() {
        try {
            File zip = recordingManager.buildBundleZip(baseName, attentionFile, meditationFile, eegFile, brainwaveFile);
            // A null or missing archive ends the task before any upload, and the CSV files are
            // left untouched.
            if (zip == null || !zip.exists()) {
                Log.w("RecordingManager", "buildBundleZip failed or no files to bundle");
                return;
            }

            // The archive's own file name doubles as the upload name.
            boolean uploadSuccess = recordingManager.uploadWithRetry(zip, token, zip.getName());
            if (uploadSuccess) {
                Log.i("RecordingManager", "Upload bundle success; deleting local CSV & ZIP");
                // 删除本地文件（仅在上传成功时删除）
                RecordingManager.deleteQuietly(attentionFile);
                RecordingManager.deleteQuietly(meditationFile);
                RecordingManager.deleteQuietly(eegFile);
                RecordingManager.deleteQuietly(brainwaveFile);
                RecordingManager.deleteQuietly(zip);
            } else {
                // Nothing is deleted on this path, so the archive and all four CSV files remain.
                Log.w("RecordingManager", "Upload bundle failed after retries; keep ZIP for later");
            }
        } catch (Throwable e) {
            // Catching Throwable means any failure in zipping, uploading or deleting is only
            // logged and never escapes run().
            Log.e("RecordingManager", "Bundle/upload task error", e);
        }
    }
}
