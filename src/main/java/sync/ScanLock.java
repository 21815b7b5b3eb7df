package sync;

/** Lock object ClearScanner keeps; nothing locks on it. */
public final class ScanLock {
    public final int kind;

    public ScanLock(int kind) {
        this.kind = kind;
    }
}
