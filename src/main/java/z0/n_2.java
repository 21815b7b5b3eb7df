package z0;

// Smallest stand-in for a library class under a short name (media3
// DefaultTrackSelector.TrackInfo.Factory, a private interface): the real class is not public or
// hides these members, so only what app/gallabex/bridge/CallbackAdapter uses is declared.
public interface n_2 {
    com.google.common.collect.ImmutableList d(int rendererIndex, androidx.media3.common.TrackGroup trackGroup, int[] formatSupports);
}
