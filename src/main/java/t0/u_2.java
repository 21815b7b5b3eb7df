package t0;

// Smallest stand-in for an R8-renamed library class (media3 MediaCodecUtil.ScoreProvider, a private
// interface): the real class is not public or hides these members, so only what
// app/gallabex/bridge/CallbackAdapter uses is declared.
public interface u_2 {
    int a(Object decoderInfo);
}
