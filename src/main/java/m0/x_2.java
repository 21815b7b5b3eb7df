package m0;

// Smallest stand-in for a library class under a short name (media3 listener event carrying a
// VideoSize): the real class is not public or hides these members, so only what
// app/tasks/TaskRunnable and ActionRunnable uses is declared.
public class x_2 {
    public final androidx.media3.common.VideoSize a;

    public x_2(androidx.media3.common.VideoSize a) {
        this.a = a;
    }
}
