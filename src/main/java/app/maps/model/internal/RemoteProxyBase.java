package app.maps.model.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of a binder interface: every call starts with the descriptor header and reads the
 * exception header of the reply.
 */
public class RemoteProxyBase implements IInterface {
  private final IBinder remote;
  private final String descriptor;

  protected RemoteProxyBase(IBinder remote, String descriptor) {
    this.remote = remote;
    this.descriptor = descriptor;
  }

  public IBinder asBinder() {
    return this.remote;
  }

  protected Parcel obtainData() {
    Parcel data = Parcel.obtain();
    data.writeInterfaceToken(this.descriptor);
    return data;
  }

  /**
   * Recycles data; the caller recycles the reply after reading it.
   */
  protected Parcel transactAndGetReply(int code, Parcel data) throws RemoteException {
    Parcel reply = Parcel.obtain();
    try {
      this.remote.transact(code, data, reply, 0);
      reply.readException();
      return reply;
    } catch (RemoteException | RuntimeException e) {
      reply.recycle();
      throw e;
    } finally {
      data.recycle();
    }
  }
}
