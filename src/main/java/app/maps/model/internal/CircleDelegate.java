/*
 * Declares the operations a remote circle object supports across a binder boundary: removal,
 * identity, stroke width, z-index, visibility and clickability, with getters paired to setters.
 * Every call may throw RemoteException when the binder transaction fails.
 */
package app.maps.model.internal;

import android.os.IInterface;
import android.os.RemoteException;

import javax.annotation.Nullable;

public interface CircleDelegate extends IInterface {
  void remove() throws RemoteException;

  void close() throws RemoteException;

  String getId() throws RemoteException;

  void setStrokeWidth(float strokeWidth) throws RemoteException;

  float getStrokeWidth() throws RemoteException;

  void setZIndex(float zIndex) throws RemoteException;

  float getZIndex() throws RemoteException;

  void setVisible(boolean visible) throws RemoteException;

  boolean isVisible() throws RemoteException;

  boolean equalsRemote(@Nullable CircleDelegate other) throws RemoteException;

  int hashCodeRemote() throws RemoteException;

  void setClickable(boolean clickable) throws RemoteException;

  boolean isClickable() throws RemoteException;
}
