package f0;

// Smallest stand-in for a library class under a short name (media3 format / error value stored by
// MediaMetricsListener): the real class is not public or hides these members, so only what
// app/gallabex/bridge/CallbackAdapter uses is declared.
public class G {
}
