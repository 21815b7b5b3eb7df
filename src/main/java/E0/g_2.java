package E0;

// Smallest stand-in for an R8-renamed library class (media3
// BinarySearchSeeker.SeekTimestampConverter): the real class is not public or hides these members,
// so only what app/gallabex/bridge/CallbackAdapter uses is declared.
public interface g_2 {
    long i(long timeUs);
}
