package i0;

// Smallest stand-in for a library class under a short name (media3 Assertions): the real class is
// not public or hides these members, so only what app/tasks/TaskRunnable and ActionRunnable and
// app/clear/BleDeviceManager uses is declared.
public final class a_2 {
    private a_2() {}

    /** Throws IllegalStateException when the condition is false. */
    public static void j(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    /** Returns the reference, throwing IllegalStateException when it is null. */
    public static <T> T k(T reference) {
        if (reference == null) {
            throw new IllegalStateException();
        }
        return reference;
    }
}
