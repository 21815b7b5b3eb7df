/*
 * Runnable whose two object fields and long field mean different things for each methodId. Id 0 is
 * a scheduled reconnect: the long is the delay, which is only logged, and errors from connect are
 * logged rather than thrown. Id 1 is the connect timeout armed in DeviceEventListener: the long is
 * the session number, and the task reports a timeout only if that connection is still waiting for
 * its stream. Any other id records a first-frame analytics event for a render target.
 */
package app.ble;

import app.analytics.AnalyticsCollector;
import app.analytics.EventTime;
import app.ble.scan.ClearDevice;
import app.events.FirstFrameEvent;
import app.listeners.ListenerEvent;
import app.player.PlayerCore;
import app.player.PlayerState;
import app.util.Platform;
import app.video.ServiceHolder;

import android.util.Log;

public final class DelayedTask implements Runnable {

    public final Object androidSdkWrapper;
    public final Object playerControl;

    /**
     * Always builds a reconnect task (id 0); the long is used only in the log message.
     */
    public DelayedTask(long mediaItemIndex, BleDeviceManager manager, ClearDevice device) {
        this.methodId = 0;
        this.playerControl = manager;
        this.androidSdkWrapper = device;
        this.mediaItemIndex = mediaItemIndex;
    }

    public DelayedTask(Object player, Object scanCallback, long index, int methodId) {
        this.methodId = methodId;
        this.playerControl = player;
        this.androidSdkWrapper = scanCallback;
        this.mediaItemIndex = index;
    }

    public final int methodId;
    public final long mediaItemIndex;

    @Override
    public final void run() {
        switch (methodId) {
            case 0: {
                BleDeviceManager manager = (BleDeviceManager) playerControl;
                ClearDevice device = (ClearDevice) androidSdkWrapper;
                try {
                    // The counter is raised before connecting so the log shows this attempt's
                    // number; after the reset to 0 on a successful connect, the first retry logs
                    // 1.
                    manager.retryCount++;
                    Log.i("BleDeviceManager", "Reconnect attempt " + manager.retryCount + ", delay=" + mediaItemIndex + "ms");
                    manager.connect(device, true);
                } catch (Throwable th) {
                    Log.e("BleDeviceManager", "Scheduled reconnect failed: " + th.getMessage());
                }
                return;
            }

            case 1: {
                BleDeviceManager manager = (BleDeviceManager) playerControl;
                ClearDevice device = (ClearDevice) androidSdkWrapper;
                // The reference is dropped whether or not the error below fires, so the manager
                // never cancels a task that has already run.
                manager.connectTimeout = null;
                // The error is reported only when every condition holds: the user did not
                // disconnect, the session is still current, state is still 1 and streaming never
                // started. If state has moved to 2 or 3, or the stream is up, the timeout does
                // nothing.
                if (!manager.userDisconnected && manager.isCurrentSession(device, mediaItemIndex)
                        && manager.connectState == 1 && !manager.streaming) {
                    manager.keepConnectionWithError("设备响应超时，脑电数据流尚未就绪");
                }
                return;
            }

            default: {
                PlayerState componentListener = ((ServiceHolder) playerControl).listener;
                String info = Platform.info;
                PlayerCore player = componentListener.player;
                AnalyticsCollector analytics = player.analytics;
                EventTime eventTime = analytics.createEventTime();
                analytics.sendEvent(eventTime, 26, new FirstFrameEvent(eventTime, androidSdkWrapper, mediaItemIndex));
                // The analytics event is always sent, but listeners get event 26 only when the
                // frame belongs to the player's current render target.
                if (player.renderTarget == androidSdkWrapper) {
                    player.listeners.send(26, new ListenerEvent(7));
                }
                return;
            }
        }
    }
}
