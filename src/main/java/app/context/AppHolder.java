package app.context;

import android.content.Context;

/**
 * Holds the application Context for the analytics SDK; instance stays null until one is set.
 */
public final class AppHolder {
    public static AppHolder instance;
    public final Context context;

    public AppHolder(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
