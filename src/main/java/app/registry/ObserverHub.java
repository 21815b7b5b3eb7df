package app.registry;

// Smallest stand-in for a library class under a short name (androidx.activity
// ActivityResultRegistry: its maps are private): the real class is not public or hides these
// members, so only what app/player/UiEventTask uses is declared.
import android.content.Intent;

import java.util.Collection;
import java.util.Map;

public abstract class ObserverHub {
    public Map<Integer, String> keysById;
    public Map<String, Object> entries;
    public Collection<String> waiting;
    public Map<String, Object> results;
    public Collection<String> delivered;

    public abstract boolean deliverResult(int requestCode, int resultCode, Intent data);
}
