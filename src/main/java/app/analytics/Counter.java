package app.analytics;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A shared counter (CounterHolder sets count before publishing it).
 */
public final class Counter {
    public AtomicInteger count;
}
