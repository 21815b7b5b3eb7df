package t0;

// Smallest stand-in for a library class under a short name (media3 MediaCodecUtil.ScoreProvider, a
// private interface): the real class is not public or hides these members, so only what
// app/gallabex/bridge/CallbackAdapter uses is declared.
public interface u_2 {
    int a(Object decoderInfo);
}
