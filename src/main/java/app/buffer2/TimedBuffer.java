package app.buffer2;

import l0.f_2;

/**
 * The base buffer plus a timestamp that callers set. The int argument passes straight to the
 * superclass.
 */
public final class TimedBuffer extends f_2 {
    public long timestamp;

    public TimedBuffer(int i) {
        super(i);
    }
}
