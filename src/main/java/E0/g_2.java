package E0;

// Smallest stand-in for a library class under a short name (media3
// BinarySearchSeeker.SeekTimestampConverter): the real class is not public or hides these members,
// so only what app/gallabex/bridge/CallbackAdapter uses is declared.
public interface g_2 {
    long i(long timeUs);
}
