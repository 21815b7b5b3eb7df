package com.google.android.material.datepicker;

// Smallest stand-in for an R8-renamed library class (material date picker view holder): the real
// class is not public or hides these members, so only what app/webview/ClickHandler uses is
// declared.
public abstract class l_2 {
    public abstract void G();
}
