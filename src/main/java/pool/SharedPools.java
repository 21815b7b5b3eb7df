/*
 * Holds one shared ObjectPool, created at class initialization with argument 4.
 */
package pool;

import util.ObjectPool;

public abstract class SharedPools {
    public static final ObjectPool pool;

    static {
        pool = new ObjectPool(4);
    }
}
