package O3;

// Smallest stand-in for a library class under a short name (scanner-compat ScanCallback): the real
// class is not public or hides these members, so only what app/tasks/TaskRunnable and
// ActionRunnable uses is declared.
public abstract class i {
    public abstract void b(int errorCode);

    public abstract void c(int callbackType, m_2 result);
}
