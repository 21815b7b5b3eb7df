package aidl.remote;

import android.os.IInterface;

/** The binder interface that RemoteProxy and RemoteStub implement. */
public interface RemoteInterface extends IInterface {
}
