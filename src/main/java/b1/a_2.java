package b1;

// Smallest stand-in for a library class under a short name (media3 CuesWithTiming): the real class
// is not public or hides these members, so only what app/gallabex/bridge/CallbackAdapter uses is
// declared.
public class a_2 {
}
