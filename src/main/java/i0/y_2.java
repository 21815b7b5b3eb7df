package i0;

// Smallest stand-in for a library class under a short name (media3 Util): the real class is not
// public or hides these members, so only what app/tasks/TaskRunnable and ActionRunnable uses is
// declared.
public final class y_2 {
    public static String a;

    private y_2() {}
}
