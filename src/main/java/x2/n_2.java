package x2;

// Smallest stand-in for an R8-renamed library class (Gson ObjectConstructor under its obfuscated
// method name): the real class is not public or hides these members, so only what
// app/gallabex/bridge/CallbackAdapter uses is declared.
public interface n_2 {
    Object e();
}
