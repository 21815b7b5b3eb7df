package eeg;

/**
 * Barrier task: submitted to a single-thread executor, its future completes once every task
 * queued before it has run. Running it does nothing else.
 */
public final class Opcode implements Runnable {
    public final int kind;

    public Opcode(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        // Nothing to do: reaching this task is the point.
    }
}
