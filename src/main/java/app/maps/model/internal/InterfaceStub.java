/*
 * Base for binder stubs that receive calls: the constructor registers the stub under a descriptor,
 * and onTransact lets Binder handle system codes and passes user codes to dispatchTransaction,
 * which subclasses override.
 */
package app.maps.model.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class InterfaceStub extends Binder implements IInterface {
  protected InterfaceStub(String interfaceDescriptor) {
    // Registering itself as the local interface lets queryLocalInterface with this descriptor
    // return this object to callers in the same process.
    this.attachInterface(this, interfaceDescriptor);
  }

  protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
    throw null;
  }

  public final IBinder asBinder() {
    return this;
  }

  public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    // Codes above the last user transaction code are system transactions handled by Binder itself
    if (code > 16777215) {
      boolean success = super.onTransact(code, data, reply, flags);
      if (success) {
        return true;
      }
    } else {
      // Throws if the caller's interface token does not match this stub's descriptor, before any
      // arguments are read.
      data.enforceInterface(this.getInterfaceDescriptor());
    }

    return this.dispatchTransaction(code, data, reply, flags);
  }
}
