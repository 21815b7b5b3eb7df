package com.calrovo.gallabex.recording;

import android.util.Log;

import java.io.File;

/**
 * Builds one session's ZIP and uploads it on a background thread; local files are removed only
 * after a confirmed upload.
 */
public final class BundleUploadTask implements Runnable {
    public final RecordingManager recordingManager;
    public final String sessionId;
    public final File eegCsvFile;
    public final File eventsCsvFile;
    public final File metaFile;
    public final File extraFile;
    public final String uploadUrl;

    public BundleUploadTask(RecordingManager manager, String sessionId,
                            File eegCsvFile, File eventsCsvFile,
                            File metaFile, File extraFile,
                            String uploadUrl) {
        this.recordingManager = manager;
        this.sessionId = sessionId;
        this.eegCsvFile = eegCsvFile;
        this.eventsCsvFile = eventsCsvFile;
        this.metaFile = metaFile;
        this.extraFile = extraFile;
        this.uploadUrl = uploadUrl;
    }

    @Override
    public void run() {
        try {
            File zip = recordingManager.buildBundleZip(sessionId, eegCsvFile, eventsCsvFile, metaFile, extraFile);
            // When no ZIP is produced nothing is deleted, so the source files remain for another
            // attempt.
            if (zip == null || !zip.exists()) {
                Log.w("RecordingManager", "buildBundleZip failed or no files to bundle");
                return;
            }

            boolean uploadSuccess = recordingManager.uploadWithRetry(zip, uploadUrl, zip.getName());
            if (uploadSuccess) {
                Log.i("RecordingManager", "Upload bundle success; deleting local CSV & ZIP");
                // 删除本地文件（仅在上传成功时删除）
                RecordingManager.deleteQuietly(eegCsvFile);
                RecordingManager.deleteQuietly(eventsCsvFile);
                RecordingManager.deleteQuietly(metaFile);
                RecordingManager.deleteQuietly(extraFile);
                RecordingManager.deleteQuietly(zip);
            } else {
                // On failure both the CSV files and the ZIP are left on disk.
                Log.w("RecordingManager", "Upload bundle failed after retries; keep ZIP for later");
            }
        } catch (Throwable e) {
            // Any Throwable, Errors included, ends the task here instead of escaping to the
            // executing thread.
            Log.e("RecordingManager", "Bundle/upload task error", e);
        }
    }
}
