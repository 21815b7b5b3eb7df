package f0;

// Smallest stand-in for a library class under a short name (media3 Player.Listener under obfuscated
// method names): the real class is not public or hides these members, so only what
// app/gallabex/bridge/CallbackAdapter uses is declared.
import java.util.List;

public interface K_2 {
    void A(B_2 mediaMetadata);

    void v(X_2 size);

    void y(h0.c_2 cueGroup);

    void B(D_2 parameters);

    void k(List cues);
}
