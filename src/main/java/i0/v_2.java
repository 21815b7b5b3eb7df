package i0;

// Smallest stand-in for a library class under a short name (media3 SystemHandlerWrapper): the real
// class is not public or hides these members, so only what app/tasks/TaskRunnable and
// ActionRunnable and app/clear/BleDeviceManager uses is declared.
public abstract class v_2 {
    public android.os.Handler a;

    public abstract boolean c(Object runnable);
}
