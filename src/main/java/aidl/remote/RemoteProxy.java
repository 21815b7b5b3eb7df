/*
 * Wraps a binder for the remote interface; asBinder returns the binder field, which stays null
 * until a caller assigns it.
 */
package aidl.remote;

import android.os.IBinder;

public final class RemoteProxy implements RemoteInterface {

    public IBinder binder;

    @Override
    public IBinder asBinder() {
        return binder;
    }
}
