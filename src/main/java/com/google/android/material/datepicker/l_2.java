package com.google.android.material.datepicker;

// Smallest stand-in for a library class under a short name (material date picker view holder): the
// real class is not public or hides these members, so only what app/webview/ClickHandler uses is
// declared.
public abstract class l_2 {
    public abstract void G();
}
