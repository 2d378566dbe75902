/*
 * Caller-side proxy that sends tile requests over a binder to a remote provider.
 */
package app.maps.model.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.Tile;

public final class TileProviderProxy extends RemoteProxyBase implements TileProviderDelegate {
  TileProviderProxy(IBinder delegate) {
    super(delegate, "com.google.android.gms.maps.model.internal.ITileProviderDelegate");
  }

  public final Tile getTile(int x, int y, int zoom) throws RemoteException {
    Parcel data = this.obtainData();
    // Written as x, y, zoom; TileProviderStub reads them in this order, and code 1 matches its
    // dispatch.
    data.writeInt(x);
    data.writeInt(y);
    data.writeInt(zoom);
    Parcel reply = this.transactAndGetReply(1, data);
    Tile tile = ParcelUtils.readParcelable(reply, Tile.CREATOR);
    // The tile is read out before the reply parcel is recycled.
    reply.recycle();
    return tile;
  }
}
