package app.gallabex.bridge;

import Y.J_2;

import a.s_2;

import com.calrovo.gallabex.MainActivity;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ConnectionState {
    public int type;
    public boolean enabled;
    public s_2 session;
    public Object owner;
    /**
     * Copy-on-write lets listeners be iterated while others add or remove them, without locking.
     */
    public final CopyOnWriteArrayList listeners;

    public ConnectionState(boolean enabled) {
        this.enabled = enabled;
        this.listeners = new CopyOnWriteArrayList();
    }

    /**
     * Type 1 starts disabled.
     */
    public ConnectionState(J_2 data) {
        this(false);
        this.type = 1;
        this.owner = data;
    }

    /**
     * Type 0 starts enabled.
     */
    public ConnectionState(MainActivity mainActivity) {
        this(true);
        this.type = 0;
        this.owner = mainActivity;
    }
}
