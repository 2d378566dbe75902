/*
 * Receiving side of the tile provider binder: subclasses implement getTile, dispatchTransaction
 * unpacks incoming calls into it, and asInterface turns a binder into a usable
 * TileProviderDelegate.
 */
package app.maps.model.internal;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.maps.model.Tile;

import javax.annotation.Nullable;

public abstract class TileProviderStub extends InterfaceStub implements TileProviderDelegate {
  public TileProviderStub() {
    super("com.google.android.gms.maps.model.internal.ITileProviderDelegate");
  }

  public static TileProviderDelegate asInterface(IBinder binder) {
    if (binder == null) {
      return null;
    } else {
      // In the same process the lookup returns the stub itself, so calls skip parceling; otherwise
      // the binder is wrapped in a TileProviderProxy.
      IInterface iInterface = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.ITileProviderDelegate");
      return (TileProviderDelegate)(iInterface instanceof TileProviderDelegate ? (TileProviderDelegate)iInterface : new TileProviderProxy(binder));
    }
  }

  @Override
  protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
    if (code == 1) {
      // Arguments are evaluated left to right, so the reads follow the proxy's write order: x, y,
      // zoom.
      Tile tile = this.getTile(data.readInt(), data.readInt(), data.readInt());
      reply.writeNoException();
      ParcelUtils.writeParcelable(reply, tile);
      return true;
    } else {
      // Unknown codes return false, so Binder treats the transaction as unhandled.
      return false;
    }
  }

  @Nullable
  public abstract Tile getTile(int x, int y, int zoom);
}
