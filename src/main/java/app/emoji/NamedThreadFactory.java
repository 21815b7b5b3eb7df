package app.emoji;

import java.util.concurrent.ThreadFactory;

/**
 * The thread factory of emoji2's background loader executor: one named thread at the lowest
 * priority.
 */
public final class NamedThreadFactory implements ThreadFactory {
    public final String name;
    public final int kind;

    public NamedThreadFactory(String name, int kind) {
        this.name = name;
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, this.name);
        thread.setPriority(Thread.MIN_PRIORITY);
        return thread;
    }
}
