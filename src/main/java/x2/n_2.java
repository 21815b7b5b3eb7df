package x2;

// Smallest stand-in for a library class under a short name (Gson ObjectConstructor under its
// obfuscated method name): the real class is not public or hides these members, so only what
// app/gallabex/bridge/CallbackAdapter uses is declared.
public interface n_2 {
    Object e();
}
