package util;

import androidx.core.util.Pools;

/** The shared pool of {@code pool.SharedPools}: a thread-safe pool holding at most maxPoolSize instances. */
public class ObjectPool extends Pools.SynchronizedPool<Object> {
    public ObjectPool(int maxPoolSize) {
        super(maxPoolSize);
    }
}
