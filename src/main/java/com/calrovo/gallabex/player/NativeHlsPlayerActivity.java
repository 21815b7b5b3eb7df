/*
 * Reads its options from the launch extras, builds every view in code, and restores this video's
 * last saved position from its own preferences before the first load. Loads run off the UI thread
 * on a single-thread executor (PlayInfoFetchTask, ActionRunnable), each tagged with a fresh
 * requestId. applyPlayInfo stores the URL and expiry; startPlayer must come after it, because it
 * reads hlsUrl to build the ExoPlayer. A main-looper handler carries the progress ticker and the
 * expiry refresh, which error, release and destroy all cancel. Events go out through emitEvent,
 * and the static activityRef lets postToActive close the open player.
 */
package com.calrovo.gallabex.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.ui.AspectRatioFrameLayout;

import app.eeg.EegWebSocketManager;
import app.player.ControlClickListener;
import app.player.PeriodicTask;
import app.player.PlayInfo;
import app.player.PlayInfoFetchTask;
import app.player.PlayerEventListener;
import app.player.SeekBarListener;
import app.tasks.ActionRunnable;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The native HLS player that the page opens over the WebSocket bridge. It loads the video's play
 * info, plays the HLS stream with media3, refreshes the expiring URL before it runs out and reports
 * its events back to the page as NATIVE_HLS_PLAYER_EVENT.
 */
public class NativeHlsPlayerActivity extends Activity {
    private static final String TAG = "NativeHlsPlayer";
    /** The URL is refreshed this long before it expires. */
    private static final long REFRESH_AHEAD_MS = 60000L;

    public static final float[] PLAYBACK_RATES = {0.5f, 0.75f, 1.0f, 1.5f, 2.0f};
    /**
     * normalizeResizeMode returns one of these exact strings; any other input gets the fallback.
     */
    public static final String[] RESIZE_MODES = {"fit", "fill"};
    /**
     * Points to the most recently created instance and is weak, so a finished activity can still
     * be collected.
     */
    public static WeakReference<NativeHlsPlayerActivity> activityRef = new WeakReference<>(null);

    /**
     * Null until startPlayer and again after releasePlayer, so every reader checks for null first.
     */
    public ExoPlayer player;
    /**
     * Bound to the main looper, so the ticker and refresh tasks run on the UI thread. onDestroy
     * clears everything pending on it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public PeriodicTask progressTicker;
    /**
     * Posted by scheduleRefresh, and removed by releasePlayer, showError and onDestroy.
     */
    public PeriodicTask refreshRunnable;
    public View retryLayout;
    public View errorLayout;
    public View loadingBar;
    public TextView positionText;
    public boolean controlsLocked;
    /**
     * While true, updateProgress leaves the position text and seek bar alone, so a drag in
     * progress is not overwritten.
     */
    public boolean seeking;
    /**
     * When true, onDestroy skips saving the position.
     */
    public boolean ended;
    /**
     * Gates the seek bar in updateControls; startPlayer sets it back to false for each new player.
     */
    public boolean prepared;
    public boolean loadInProgress;
    public boolean autoplay;
    /**
     * Incremented before each queued load and passed to its task, so each task carries its own id.
     */
    public int requestId;
    public long positionMs;
    /**
     * Epoch milliseconds at which the stream URL expires. A value of 0 or less means no refresh is
     * scheduled.
     */
    public long expireAtMs;
    public float playbackRate = 1.0f;
    public float volume = 1.0f;
    public String resizeMode = "fit";
    public String hlsUrl;
    public String sessionId;
    public String videoId;
    public String stepId;
    public String title;
    public String coverUrl;
    /**
     * Sent as an HTTP request header only when both this and authToken are non-empty.
     */
    public String authHeaderName;
    public String authToken;

    /**
     * A single thread, so load tasks run one at a time in queue order. shutdownNow in onDestroy
     * interrupts a running task and drops queued ones.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Starts at 0, so the first unforced save always passes the 5 s throttle.
     */
    private long lastSavedAtMs;
    private AspectRatioFrameLayout videoFrame;
    private SurfaceView surfaceView;
    private View controlBar;
    private Button playButton;
    private Button speedButton;
    private Button resizeButton;
    private Button lockButton;
    private TextView titleText;
    private TextView durationText;
    private TextView errorText;
    private View retryButton;
    private SeekBar seekBar;
    private SeekBar volumeBar;

    public static Intent createIntent(Context context, String sessionId, String videoId, String stepId, String title, String coverUrl,
            float playbackRate, boolean autoplay, String resizeMode, String authHeaderName, String authToken) {
        Intent intent = new Intent(context, NativeHlsPlayerActivity.class)
                .putExtra("sessionId", sessionId).putExtra("videoId", videoId).putExtra("stepId", stepId)
                .putExtra("title", title).putExtra("coverUrl", coverUrl).putExtra("playbackRate", playbackRate)
                .putExtra("autoplay", autoplay).putExtra("resizeMode", resizeMode)
                .putExtra("authHeaderName", authHeaderName).putExtra("authToken", authToken);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /** Closes the open player if there is one and it belongs to sessionId (or sessionId is empty). */
    public static boolean postToActive(String sessionId) {
        final NativeHlsPlayerActivity activity = activityRef.get();
        // Returns false when no player is open, the last one was collected, it is already
        // finishing, or it belongs to another session.
        if (activity == null || activity.isFinishing() || !activity.matchesSession(sessionId)) {
            return false;
        }
        // finish is posted to the UI thread because this can be called from any thread. True is
        // returned as soon as it is queued, before the activity has closed.
        activity.runOnUiThread(activity::finish);
        return true;
    }

    public static String formatTime(long ms) {
        // Negative values clamp to 0 and milliseconds are dropped: 3,725,000 ms is 3725 s, giving
        // "1:02:05", and 59,999 ms gives "00:59".
        long seconds = Math.max(0L, ms) / 1000L;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String normalizeResizeMode(String mode, String fallback) {
        // Null maps to "", which matches no mode. Trimming and lower-casing turn " FILL " into
        // "fill".
        String value = mode == null ? "" : mode.trim().toLowerCase(Locale.US);
        for (String known : RESIZE_MODES) {
            if (known.equals(value)) {
                return known;
            }
        }
        return fallback;
    }

    public boolean matchesSession(String sessionId) {
        // An empty or null argument matches any player. If this player has no sessionId, a
        // non-empty argument never matches.
        return TextUtils.isEmpty(sessionId) || sessionId.equals(this.sessionId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        this.sessionId = intent.getStringExtra("sessionId");
        this.videoId = intent.getStringExtra("videoId");
        this.stepId = intent.getStringExtra("stepId");
        this.title = intent.getStringExtra("title");
        this.coverUrl = intent.getStringExtra("coverUrl");
        float rate = intent.getFloatExtra("playbackRate", 1.0f);
        // A missing, zero, negative or NaN rate becomes 1.0, since NaN > 0 is false.
        this.playbackRate = rate > 0 ? rate : 1.0f;
        this.autoplay = intent.getBooleanExtra("autoplay", true);
        this.resizeMode = normalizeResizeMode(intent.getStringExtra("resizeMode"), "fit");
        this.authHeaderName = intent.getStringExtra("authHeaderName");
        this.authToken = intent.getStringExtra("authToken");
        this.progressTicker = new PeriodicTask(this, 0);
        // Both tasks exist before anything can post them.
        this.refreshRunnable = new PeriodicTask(this, 1);
        activityRef = new WeakReference<>(this);
        buildViews();
        // Runs after buildViews because it needs videoFrame and resizeButton. notify is false, so
        // no event is sent before "open".
        setResizeMode(this.resizeMode, false);
        emitEvent(0, "open", null);
        // The key is per video; a null videoId gives the key "position_null". A default of 0 means
        // start from the beginning.
        this.positionMs = positions().getLong(positionKey(), 0L);
        requestPlayback(this.positionMs, this.autoplay);
    }

    @Override
    protected void onDestroy() {
        this.handler.removeCallbacksAndMessages(null);
        // A video stopped mid-way keeps its position: it is captured while the player still
        // exists, then saved with force, bypassing the 5 s throttle. releasePlayer must come after
        // this, because it sets the player to null.
        if (!this.ended) {
            capturePosition();
            savePosition(true);
        }
        releasePlayer();
        this.executor.shutdownNow();
        // Sent after the release, so the event carries the stored positionMs, a duration of 0 and
        // playing false.
        emitEvent(0, "closed", null);
        // Cleared only if the reference still points here, so a newer instance keeps its entry.
        if (activityRef.get() == this) {
            activityRef = new WeakReference<>(null);
        }
        super.onDestroy();
    }

    private void buildViews() {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        this.videoFrame = new AspectRatioFrameLayout(this);
        this.surfaceView = new SurfaceView(this);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        this.videoFrame.addView(this.surfaceView, new FrameLayout.LayoutParams(-1, -1));
        root.addView(this.videoFrame, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
        this.loadingBar = new ProgressBar(this);
        root.addView(this.loadingBar, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));

        LinearLayout top = new LinearLayout(this);
        // Each button's number goes to ControlClickListener, which uses it to tell the buttons
        // apart.
        top.addView(button("\u2190", 1));
        this.titleText = text(this.title);
        top.addView(this.titleText);
        this.lockButton = button("", 2);
        root.addView(top, new FrameLayout.LayoutParams(-1, -2, Gravity.TOP));
        root.addView(this.lockButton, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER_VERTICAL | Gravity.START));

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        this.playButton = button("", 0);
        this.positionText = text(formatTime(0));
        this.seekBar = new SeekBar(this);
        // The seek bar runs 0 to 1000, so progress is position in thousandths of the duration.
        this.seekBar.setMax(1000);
        this.seekBar.setOnSeekBarChangeListener(new SeekBarListener(this, 0));
        this.durationText = text(formatTime(0));
        this.speedButton = button("", 7);
        this.resizeButton = button("", 8);
        this.volumeBar = new SeekBar(this);
        // 0 to 100, matching volume × 100 in setVolume.
        this.volumeBar.setMax(100);
        this.volumeBar.setOnSeekBarChangeListener(new SeekBarListener(this, 1));
        bar.addView(this.playButton);
        bar.addView(this.positionText);
        bar.addView(this.seekBar, new LinearLayout.LayoutParams(0, -2, 1f));
        bar.addView(this.durationText);
        bar.addView(this.speedButton);
        bar.addView(this.resizeButton);
        bar.addView(this.volumeBar, new LinearLayout.LayoutParams(200, -2));
        this.controlBar = bar;
        root.addView(bar, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));

        LinearLayout retry = new LinearLayout(this);
        retry.addView(button("\u91cd\u64ad", 5));
        retry.addView(button("\u5173\u95ed", 4));
        this.retryLayout = retry;
        root.addView(retry, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));

        LinearLayout error = new LinearLayout(this);
        error.setOrientation(LinearLayout.VERTICAL);
        this.errorText = text("");
        error.addView(this.errorText);
        this.retryButton = button("\u91cd\u8bd5", 3);
        error.addView(this.retryButton);
        error.addView(button("\u5173\u95ed", 6));
        this.errorLayout = error;
        root.addView(error, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        // Both overlays start hidden; requestPlayback, startPlayer and showError switch them.
        this.retryLayout.setVisibility(View.GONE);
        this.errorLayout.setVisibility(View.GONE);
        setContentView(root);
        // Needs volumeBar and speedButton to exist. The player is still null here, so only the
        // controls are set, without events.
        setVolume(this.volume, false);
        setPlaybackRate(this.playbackRate, false);
    }

    private Button button(String label, int kind) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(new ControlClickListener(this, kind));
        return button;
    }

    private TextView text(String value) {
        TextView view = new TextView(this);
        view.setTextColor(Color.WHITE);
        view.setText(value);
        return view;
    }

    public void updateControls() {
        this.lockButton.setText(this.controlsLocked ? "\ud83d\udd12" : "\ud83d\udd13");
        this.controlBar.setVisibility(this.controlsLocked ? View.GONE : View.VISIBLE);
        // Seeking is possible only once prepared and while unlocked.
        this.seekBar.setEnabled(this.prepared && !this.controlsLocked);
        this.titleText.setText(this.title);
        // With no player this shows the not-playing label.
        updatePlayButton(this.player != null && this.player.isPlaying());
    }

    public void updatePlayButton(boolean playing) {
        this.playButton.setText(playing ? "\u2759\u2759" : "\u25b6");
    }

    public void updateProgress() {
        if (this.player == null) {
            return;
        }
        // An unknown duration is negative here, so it skips the seek bar and shows as 00:00.
        long duration = this.player.getDuration();
        if (!this.seeking) {
            this.positionMs = Math.max(0L, this.player.getCurrentPosition());
            this.positionText.setText(formatTime(this.positionMs));
            if (duration > 0) {
                // The long multiplication happens before the division, keeping precision: 30,000
                // ms of 120,000 gives 30000 × 1000 / 120000 = 250.
                this.seekBar.setProgress((int) (this.positionMs * this.seekBar.getMax() / duration));
            }
        }
        this.durationText.setText(formatTime(Math.max(0L, duration)));
    }

    public void capturePosition() {
        if (this.player != null) {
            this.positionMs = Math.max(0L, this.player.getCurrentPosition());
        }
    }

    private SharedPreferences positions() {
        return getSharedPreferences("native_hls_player", Context.MODE_PRIVATE);
    }

    private String positionKey() {
        // All videos share one preferences file and differ only by this key.
        return "position_" + this.videoId;
    }

    /** Saves the position for this video; the ticker saves at most every 5 s, a forced save always. */
    public void savePosition(boolean force) {
        long now = System.currentTimeMillis();
        // An empty videoId is never saved, even when forced. An unforced save 3 s after the last
        // one returns early; one at 5 s or later writes.
        if (TextUtils.isEmpty(this.videoId) || (!force && now - this.lastSavedAtMs < 5000L)) {
            return;
        }
        this.lastSavedAtMs = now;
        // apply writes asynchronously; the throttle time is updated even before the write lands.
        positions().edit().putLong(positionKey(), this.positionMs).apply();
    }

    public void clearSavedPosition() {
        positions().edit().remove(positionKey()).apply();
    }

    public void emitEvent(int flags, String event, JSONObject extra) {
        try {
            // A passed-in extra is filled in place, and its own "event" or "positionMs" keys are
            // overwritten.
            JSONObject data = extra != null ? extra : new JSONObject();
            data.put("event", event);
            data.put("sessionId", this.sessionId);
            data.put("videoId", this.videoId);
            data.put("stepId", this.stepId);
            // Live player values win. Without a player, the stored position and a duration of 0
            // are reported.
            data.put("positionMs", this.player != null ? Math.max(0L, this.player.getCurrentPosition()) : this.positionMs);
            data.put("durationMs", this.player != null ? Math.max(0L, this.player.getDuration()) : 0L);
            data.put("playing", this.player != null && this.player.isPlaying());
            data.put("playbackRate", (double) this.playbackRate);
            data.put("volume", (double) this.volume);
            data.put("resizeMode", this.resizeMode);
            EegWebSocketManager.getInstance(getApplicationContext()).broadcastPlayerEvent(data);
        } catch (Throwable error) {
            Log.w(TAG, "Emit player event failed: " + event, error);
        }
    }

    public void scheduleRefresh() {
        // Removing first keeps at most one refresh pending.
        this.handler.removeCallbacks(this.refreshRunnable);
        if (this.expireAtMs <= 0) {
            return;
        }
        // If the URL expires in 10 minutes, the delay is 600,000 − 60,000 = 540,000 ms. An expiry
        // already within a minute, or past, gets the 1000 ms floor instead of an immediate run.
        long delay = Math.max(1000L, this.expireAtMs - System.currentTimeMillis() - REFRESH_AHEAD_MS);
        this.handler.postDelayed(this.refreshRunnable, delay);
    }

    public void refreshPlayInfo() {
        this.requestId++;
        this.loadInProgress = true;
        // Unlike requestPlayback, this leaves the overlays, spinner and position unchanged.
        this.executor.execute(new ActionRunnable(this.requestId, 1, this));
    }

    public void requestPlayback(long position, boolean autoplay) {
        this.requestId++;
        this.loadInProgress = true;
        this.positionMs = position;
        // The overlays are hidden and the spinner shown before the task is queued, so the screen
        // shows loading straight away.
        this.errorLayout.setVisibility(View.GONE);
        this.retryLayout.setVisibility(View.GONE);
        this.loadingBar.setVisibility(View.VISIBLE);
        updateControls();
        this.executor.execute(new PlayInfoFetchTask(this, this.requestId, position, autoplay));
    }

    public void applyPlayInfo(PlayInfo info) {
        this.hlsUrl = info.url;
        // This does not reschedule the refresh itself; scheduleRefresh has to run to act on the
        // new expiry.
        this.expireAtMs = info.expireAtMs;
        // A title from the intent wins. The fetched title only fills an empty one and appears at
        // the next updateControls.
        if (TextUtils.isEmpty(this.title) && !TextUtils.isEmpty(info.title)) {
            this.title = info.title;
        }
    }

    public void releasePlayer() {
        // Pending ticker and refresh runs are dropped before the player is released.
        this.handler.removeCallbacks(this.progressTicker);
        this.handler.removeCallbacks(this.refreshRunnable);
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }
    }

    public void startPlayer(long position, boolean autoplay) {
        if (TextUtils.isEmpty(this.hlsUrl)) {
            // Reported as status 0, code PLAY_URL_EMPTY, not retryable. No player is built.
            showError(0, "PLAY_URL_EMPTY", "\u64ad\u653e\u5730\u5740\u4e3a\u7a7a", false);
            return;
        }
        this.ended = false;
        this.prepared = false;
        DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory();
        if (!TextUtils.isEmpty(this.authHeaderName) && !TextUtils.isEmpty(this.authToken)) {
            // The header goes on every request made through this factory, playlist and segments
            // alike.
            http.setDefaultRequestProperties(Collections.singletonMap(this.authHeaderName, this.authToken));
        }
        this.player = new ExoPlayer.Builder(this).setMediaSourceFactory(new DefaultMediaSourceFactory(http)).build();
        this.player.addListener(new PlayerEventListener(this));
        this.player.addListener(new Player.Listener() {
            @Override
            public void onVideoSizeChanged(VideoSize size) {
                if (size.width > 0 && size.height > 0) {
                    // Width is scaled by the pixel aspect: 1920 × 1080 with ratio 1.0 gives
                    // 1.777…; zero sizes are ignored.
                    videoFrame.setAspectRatio(size.width * size.pixelWidthHeightRatio / size.height);
                }
            }
        });
        this.player.setVideoSurfaceView(this.surfaceView);
        this.player.setMediaItem(MediaItem.fromUri(Uri.parse(this.hlsUrl)));
        // The stored rate and volume are reapplied to the new player without sending events.
        setPlaybackRate(this.playbackRate, false);
        setVolume(this.volume, false);
        this.player.prepare();
        // Only a positive position seeks; 0 plays from the default start.
        if (position > 0) {
            this.player.seekTo(position);
        }
        // With autoplay false the player prepares but stays paused.
        this.player.setPlayWhenReady(autoplay);
        this.errorLayout.setVisibility(View.GONE);
        this.retryLayout.setVisibility(View.GONE);
        this.loadingBar.setVisibility(View.VISIBLE);
        updateControls();
    }

    public void showError(int httpStatus, String code, String message, boolean retryable) {
        // An error stops the progress ticks and the URL refresh until a new load starts.
        this.handler.removeCallbacks(this.progressTicker);
        this.handler.removeCallbacks(this.refreshRunnable);
        this.loadingBar.setVisibility(View.GONE);
        this.retryLayout.setVisibility(View.GONE);
        // An empty message falls back to showing the code.
        this.errorText.setText(TextUtils.isEmpty(message) ? code : message);
        this.retryButton.setVisibility(retryable ? View.VISIBLE : View.GONE);
        this.errorLayout.setVisibility(View.VISIBLE);
        updateControls();
        try {
            JSONObject extra = new JSONObject();
            extra.put("httpStatus", httpStatus);
            extra.put("code", code);
            extra.put("message", message);
            extra.put("retryable", retryable);
            emitEvent(0, "error", extra);
        } catch (Throwable error) {
            Log.w(TAG, "Build error event failed", error);
        }
    }

    public void setPlaybackRate(float rate, boolean notify) {
        // A rate of zero or less is ignored entirely, leaving state and label unchanged.
        if (rate <= 0) {
            return;
        }
        this.playbackRate = rate;
        if (this.player != null) {
            this.player.setPlaybackSpeed(rate);
        }
        // %s prints the float, so 1.5 gives "1.5x" and 1 gives "1.0x".
        this.speedButton.setText(String.format(Locale.US, "%sx", rate));
        if (notify) {
            emitEvent(0, "playbackRateChanged", null);
        }
    }

    public void setVolume(float volume, boolean notify) {
        // Clamped to 0..1: 1.3 becomes 1.0 and −0.2 becomes 0.
        this.volume = Math.max(0f, Math.min(1f, volume));
        if (this.player != null) {
            this.player.setVolume(this.volume);
        }
        // 0.456 gives Math.round(45.6) = 46.
        this.volumeBar.setProgress(Math.round(this.volume * 100));
        if (notify) {
            emitEvent(0, "volumeChanged", null);
        }
    }

    public void setResizeMode(String mode, boolean notify) {
        this.resizeMode = normalizeResizeMode(mode, "fit");
        // "fill" maps to RESIZE_MODE_ZOOM, which fills the frame by cropping; anything else,
        // including unknown modes normalised to "fit", uses RESIZE_MODE_FIT.
        this.videoFrame.setResizeMode("fill".equals(this.resizeMode)
                ? AspectRatioFrameLayout.RESIZE_MODE_ZOOM : AspectRatioFrameLayout.RESIZE_MODE_FIT);
        this.resizeButton.setText(this.resizeMode);
        if (notify) {
            emitEvent(0, "resizeModeChanged", null);
        }
    }
}
