/*
 * Runs one small job chosen by kind, casting target and payload to the types that kind expects, so
 * a mismatched pair fails with ClassCastException when run. Kind 0 applies refreshed play info to
 * the player activity, 1 forwards a scan result, 2 answers a pending device command, 3 and 4 hand
 * results to an ObserverHub, 5 notifies subscriptions, and any other kind posts an event through
 * an EventBridge. requestId serves as a request id, message id, key id or progress flag depending
 * on kind.
 */
package app.player;

import app.ble.scan.ClearDevice;
import app.ble.scan.ResultCallback;

import app.callback.PendingEntry;
import app.callback.ResultListener;

import app.events.EventBridge;

import androidx.media3.common.MediaItem;

import app.registry.ObserverHub;

import app.tagged.TaggedValue;

import app.util.Notifier;
import app.util.Subscription;

import app.value.ValueBox;

import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.calrovo.gallabex.player.NativeHlsPlayerActivity;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

public final class UiEventTask implements Runnable {
    public final int kind;
    public final Object target;
    public final int requestId;
    public final Object payload;

    public UiEventTask(int requestId, int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.requestId = requestId;
        this.payload = payload;
    }

    /**
     * Scan-result form: kind is fixed at 1, and requestId is passed on as onScanResult's first
     * argument.
     */
    public UiEventTask(O3.a_2 target, ScanResult payload, int requestId) {
        this.kind = 1;
        this.target = target;
        this.payload = payload;
        this.requestId = requestId;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (kind) {
            case 0: {
                NativeHlsPlayerActivity nativeHlsPlayerActivity = (NativeHlsPlayerActivity) this.target;
                PlayInfo playInfo = (PlayInfo) this.payload;
                int currentId = nativeHlsPlayerActivity.requestId;
                // Stale requests and a finishing activity are skipped, as in PlayInfoApplyTask.
                if (this.requestId == currentId && !nativeHlsPlayerActivity.isFinishing()) {
                    nativeHlsPlayerActivity.loadInProgress = false;
                    nativeHlsPlayerActivity.applyPlayInfo(playInfo);
                    // With no player yet, a new one starts from the saved positionMs with the
                    // stored autoplay setting.
                    if (nativeHlsPlayerActivity.player == null) {
                        nativeHlsPlayerActivity.startPlayer(nativeHlsPlayerActivity.positionMs, nativeHlsPlayerActivity.autoplay);
                        return;
                    }
                    // These read the values applyPlayInfo has just stored, so the player is
                    // switched to the new URL.
                    String url = nativeHlsPlayerActivity.hlsUrl;
                    long expireAt = nativeHlsPlayerActivity.expireAtMs;
                    if (!TextUtils.isEmpty(url) && nativeHlsPlayerActivity.player != null) {
                        // The current position, clamped to at least 0, and playWhenReady are read
                        // before setMediaItem resets the player, so the swap resumes where
                        // playback was.
                        long max = Math.max(0L, nativeHlsPlayerActivity.player.getCurrentPosition());
                        boolean playWhenReady = nativeHlsPlayerActivity.player.getPlayWhenReady();
                        nativeHlsPlayerActivity.hlsUrl = url;
                        nativeHlsPlayerActivity.expireAtMs = expireAt;
                        // The pending refresh is cancelled before the swap and scheduled again
                        // afterwards.
                        nativeHlsPlayerActivity.handler.removeCallbacks(nativeHlsPlayerActivity.refreshRunnable);
                        nativeHlsPlayerActivity.player.setMediaItem(MediaItem.fromUri(Uri.parse(nativeHlsPlayerActivity.hlsUrl)));
                        // Rate and volume are reapplied after the media item changes, with false
                        // as the second argument.
                        nativeHlsPlayerActivity.setPlaybackRate(nativeHlsPlayerActivity.playbackRate, false);
                        nativeHlsPlayerActivity.setVolume(nativeHlsPlayerActivity.volume, false);
                        nativeHlsPlayerActivity.player.prepare();
                        nativeHlsPlayerActivity.player.seekTo(max);
                        nativeHlsPlayerActivity.player.setPlayWhenReady(playWhenReady);
                        nativeHlsPlayerActivity.updateProgress();
                        nativeHlsPlayerActivity.emitEvent(0, "refreshed", null);
                        nativeHlsPlayerActivity.scheduleRefresh();
                        return;
                    }
                    // An empty URL after applying play info ends in showError with code
                    // PLAY_URL_EMPTY and false as the last argument.
                    nativeHlsPlayerActivity.showError(0, "PLAY_URL_EMPTY", "\u64ad\u653e\u5730\u5740\u4e3a\u7a7a", false);
                    return;
                }
                return;
            }
            case 1: {
                O3.a_2 scanSession = (O3.a_2) this.target;
                ScanResult scanResult = (ScanResult) this.payload;
                no.nordicsemi.android.support.v18.scanner.ScanResult parseScanResult = ((O3.f_2) O3.b_2.v()).d0(scanResult);
                scanSession.h.onScanResult(this.requestId, parseScanResult);
                return;
            }
            case 2: {
                ClearDevice clearDevice = (ClearDevice) this.target;
                TaggedValue taggedValue = (TaggedValue) this.payload;
                // remove both finds and unregisters the callback, so each msgId is answered at
                // most once. A repeated or unknown id is only logged.
                ResultCallback callback = (ResultCallback) clearDevice.pendingCommands.remove(Integer.valueOf(this.requestId));
                if (callback != null) {
                    callback.onResult(taggedValue);
                    return;
                } else {
                    Log.w("ClearDevice", "Ignore response for unknown msgId=" + this.requestId);
                    return;
                }
            }
            case 3: {
                ObserverHub hub = (ObserverHub) this.target;
                Object value = ((ValueBox) this.payload).value;
                String key = (String) hub.keysById.get(this.requestId);
                if (key != null) {
                    PendingEntry pendingEntry = (PendingEntry) hub.entries.get(key);
                    // With no callback registered, the value is stored under its key and the key
                    // is taken off the waiting set.
                    if ((pendingEntry != null ? pendingEntry.callback : null) == null) {
                        hub.waiting.remove(key);
                        hub.results.put(key, value);
                        return;
                    }
                    ResultListener listener = pendingEntry.callback;
                    // A registered listener gets the value only if its key was still in delivered,
                    // and the remove makes that delivery one-shot.
                    if (hub.delivered.remove(key)) {
                        listener.onResult(value);
                        return;
                    }
                    return;
                }
                return;
            }
            case 4: {
                ObserverHub hub = (ObserverHub) this.target;
                IntentSender.SendIntentException sendIntentException = (IntentSender.SendIntentException) this.payload;
                // The exception is wrapped in an Intent with the androidx intent-sender action and
                // extra, and delivered with result code 0, which is Activity.RESULT_CANCELED.
                Intent intent = new Intent()
                    .setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                    .putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", sendIntentException);
                hub.deliverResult(this.requestId, 0, intent);
                return;
            }
            case 5: {
                CopyOnWriteArraySet copyOnWriteArraySet = (CopyOnWriteArraySet) this.target;
                Notifier notifier = (Notifier) this.payload;
                // A CopyOnWriteArraySet iterator walks a snapshot, so subscriptions added or
                // removed meanwhile do not disturb the loop.
                Iterator iterator = copyOnWriteArraySet.iterator();
                while (iterator.hasNext()) {
                    Subscription subscription = (Subscription) iterator.next();
                    if (!subscription.cancelled) {
                        int flag = this.requestId;
                        // Here requestId is a progress value. -1 skips the report, but the
                        // listener is still notified.
                        if (flag != -1) {
                            subscription.progress.report(flag);
                        }
                        subscription.notified = true;
                        notifier.send(subscription.listener);
                    }
                }
                return;
            }
            default: {
                EventBridge eventBridge = (EventBridge) this.target;
                Object event = this.payload;
                // Any other kind posts the payload with requestId through the bridge's dispatcher.
                eventBridge.dispatcher.post(this.requestId, event);
            }
        }
    }
}
