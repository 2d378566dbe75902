/*
 * Declares one remote call that returns the tile at grid x, y and zoom level, or null.
 */
package app.maps.model.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.Tile;

import javax.annotation.Nullable;

public interface TileProviderDelegate extends IInterface {
  @Nullable
  Tile getTile(int x, int y, int zoom) throws RemoteException;
}
