package m0;

// Smallest stand-in for a library class under a short name (media3 audio renderer with its session
// id): the real class is not public or hides these members, so only what app/tasks/TaskRunnable and
// ActionRunnable uses is declared.
public class e_2 {
    public int i;
}
