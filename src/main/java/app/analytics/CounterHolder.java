/*
 * Holds one shared Counter whose count starts at zero in a fresh AtomicInteger.
 */
package app.analytics;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class CounterHolder {

    public static final Counter counter;

    static {
        Counter c = new Counter();
        c.count = new AtomicInteger();
        counter = c;
    }
}
