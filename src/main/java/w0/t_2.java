package w0;

// Smallest stand-in for an R8-renamed library class (media3 LoadEventInfo): the real class is not
// public or hides these members, so only what app/gallabex/bridge/CallbackAdapter uses is declared.
public class t_2 {
}
