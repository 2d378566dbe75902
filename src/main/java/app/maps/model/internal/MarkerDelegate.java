/*
 * Declares the remote operations on a map marker: position, title and snippet, dragging, info
 * window display, visibility, anchors, flatness, z-index, icon, alpha and rotation, plus identity
 * and tagging. Implementations sit behind a binder, so each method is a separate call that may
 * throw RemoteException.
 */
package app.maps.model.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.dynamic.IObjectWrapper;

import javax.annotation.Nullable;

public interface MarkerDelegate extends IInterface {
  void remove() throws RemoteException;

  String getId() throws RemoteException;

  void setPosition(LatLng position) throws RemoteException;

  LatLng getPosition() throws RemoteException;

  void setTitle(@Nullable String title) throws RemoteException;

  String getTitle() throws RemoteException;

  void setSnippet(@Nullable String snippet) throws RemoteException;

  String getSnippet() throws RemoteException;

  void setDraggable(boolean draggable) throws RemoteException;

  boolean isDraggable() throws RemoteException;

  void showInfoWindow() throws RemoteException;

  void hideInfoWindow() throws RemoteException;

  boolean isInfoWindowShown() throws RemoteException;

  void setVisible(boolean visible) throws RemoteException;

  boolean isVisible() throws RemoteException;

  /**
   * Unlike the circle and polygon delegates, this equality check has no hashCodeRemote partner;
   * getMarkerIndex is the other identity-like query.
   */
  boolean equalsRemote(MarkerDelegate other) throws RemoteException;

  int getMarkerIndex() throws RemoteException;

  /**
   * Tags and icons travel as IObjectWrapper, so arbitrary objects cross the interface as wrapped
   * binder handles.
   */
  void setTag(@Nullable IObjectWrapper tag) throws RemoteException;

  /**
   * Both anchor setters send an x and y pair in a single call.
   */
  void setAnchor(float anchorX, float anchorY) throws RemoteException;

  void setInfoWindowAnchor(float anchorX, float anchorY) throws RemoteException;

  void setFlat(boolean flat) throws RemoteException;

  boolean isFlat() throws RemoteException;

  void setZIndex(float zIndex) throws RemoteException;

  float getZIndex() throws RemoteException;

  void setIcon(IObjectWrapper icon) throws RemoteException;

  IObjectWrapper getIcon() throws RemoteException;

  void setAlpha(float alpha) throws RemoteException;

  float getAlpha() throws RemoteException;

  void setRotation(float degree) throws RemoteException;

  float getRotation() throws RemoteException;
}
