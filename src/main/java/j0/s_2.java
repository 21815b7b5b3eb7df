package j0;

// Smallest stand-in for a library class under a short name (media3
// ReorderingSeiMessageQueue.SeiConsumer): the real class is not public or hides these members, so
// only what app/gallabex/bridge/CallbackAdapter uses is declared.
public interface s_2 {
    void b(long presentationTimeUs, androidx.media3.common.util.ParsableByteArray seiBuffer);
}
