package l1;

// Smallest stand-in for a library class under a short name (media3 SeiReader: its track outputs):
// the real class is not public or hides these members, so only what
// app/gallabex/bridge/CallbackAdapter uses is declared.
public class E_2 {
    public androidx.media3.extractor.TrackOutput[] c;
}
