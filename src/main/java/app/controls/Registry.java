package app.controls;

// Smallest stand-in for a library class under a short name (an unidentified library view with two
// animations): the real class is not public or hides these members, so only what
// app/webview/ClickHandler uses is declared.
import android.animation.Animator;

public abstract class Registry {
    public Animator primaryAnimator;
    public Animator secondaryAnimator;

    public abstract void stopAnimations();
}
