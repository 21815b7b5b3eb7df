package z0;

// Smallest stand-in for a library class under a short name (media3 DefaultTrackSelector track
// info): the real class is not public or hides these members, so only what
// app/gallabex/bridge/CallbackAdapter uses is declared.
public class h {
    public final int a;
    public final androidx.media3.common.TrackGroup b;
    public final int c;
    public final androidx.media3.exoplayer.trackselection.DefaultTrackSelector.Parameters d;
    public final int e;

    public h(int a, androidx.media3.common.TrackGroup b, int c, androidx.media3.exoplayer.trackselection.DefaultTrackSelector.Parameters d, int e) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
    }
}
