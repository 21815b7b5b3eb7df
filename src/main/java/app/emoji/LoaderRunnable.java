/*
 * Loads emoji metadata in the background. It builds emoji2's default font-request config, points
 * that config's loading at the given executor, and gets the config's metadata loader by
 * reflection. It then starts the load with a callback that forwards to the caller's callback. Both
 * the success path and the failure path shut the executor down after forwarding, so the executor's
 * thread can end once the load has finished.
 */
package app.emoji;

import androidx.emoji2.text.DefaultEmojiCompatConfig;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;
import androidx.emoji2.text.MetadataRepo;

import app.media.ImageSaver;

import java.lang.reflect.Method;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * emoji2's background load job (EmojiCompatInitializer's doLoad): loads the emoji metadata from the
 * system font provider on the executor and hands the result to the callback, then stops the
 * executor.
 */
public final class LoaderRunnable implements Runnable {
    public final ImageSaver loader;
    public final EmojiCompat.MetadataRepoLoaderCallback callback;
    public final ThreadPoolExecutor executor;
    public final int kind;

    public LoaderRunnable(ImageSaver loader, EmojiCompat.MetadataRepoLoaderCallback callback, ThreadPoolExecutor executor, int kind) {
        this.loader = loader;
        this.callback = callback;
        this.executor = executor;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            // create returns null when no font provider is found; throwing here sends that case
            // through the catch below as a failure.
            FontRequestEmojiCompatConfig config = DefaultEmojiCompatConfig.create(this.loader.context);
            if (config == null) {
                throw new RuntimeException("EmojiCompat font provider not available on this device.");
            }
            // Makes the font fetch run on the same executor that this job runs on. That is why
            // shutdown is deferred until a result arrives.
            config.setLoadingExecutor(this.executor);
            // The config's loader is not public API.
            Method getLoader = EmojiCompat.Config.class.getDeclaredMethod("getMetadataRepoLoader");
            // getMetadataRepoLoader is not public, so the Method must be made accessible before
            // invoke can call it.
            getLoader.setAccessible(true);
            ((EmojiCompat.MetadataRepoLoader) getLoader.invoke(config)).load(new EmojiCompat.MetadataRepoLoaderCallback() {
                @Override
                public void onLoaded(MetadataRepo metadataRepo) {
                    try {
                        callback.onLoaded(metadataRepo);
                    } finally {
                        // Inside finally, so the executor is stopped even if the caller's callback
                        // throws. shutdown lets queued tasks finish but accepts no new ones.
                        executor.shutdown();
                    }
                }

                @Override
                public void onFailed(Throwable throwable) {
                    try {
                        callback.onFailed(throwable);
                    } finally {
                        executor.shutdown();
                    }
                }
            });
        } catch (Throwable throwable) {
            // Catches the missing provider and any reflection failure (missing method, access
            // denied, or an exception wrapped by invoke). It also catches errors that load throws
            // synchronously, reports them, then stops the executor.
            this.callback.onFailed(throwable);
            this.executor.shutdown();
        }
    }
}
