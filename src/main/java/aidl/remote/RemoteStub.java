/*
 * Base for local implementations of the remote interface; each instance is itself a Binder.
 */
package aidl.remote;

import android.os.Binder;

public abstract class RemoteStub extends Binder implements RemoteInterface {
    public static final int DEFAULT_CODE = 0;

    public RemoteStub() {}
}
