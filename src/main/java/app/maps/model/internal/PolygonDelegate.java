/*
 * Declares the remote operations on a map polygon: outline points and holes, stroke width, color,
 * joint type and pattern, fill pattern, geodesic drawing, clickability, visibility, z-index, tag,
 * removal and identity. Like the other delegates, each method is a binder call that can throw
 * RemoteException.
 */
package app.maps.model.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.dynamic.IObjectWrapper;

import java.util.List;

import javax.annotation.Nullable;

public interface PolygonDelegate extends IInterface {
  String getId() throws RemoteException;

  void setPoints(List<LatLng> points) throws RemoteException;

  List<LatLng> getPoints() throws RemoteException;

  /**
   * Each inner list is one hole ring; the outer list itself may be null.
   */
  void setHoles(@Nullable List<List<LatLng>> holes) throws RemoteException;

  List<List<LatLng>> getHoles() throws RemoteException;

  void setStrokeWidth(float width) throws RemoteException;

  float getStrokeWidth() throws RemoteException;

  /**
   * Colors and joint types are plain ints, and this interface does not define what the joint type
   * values mean.
   */
  void setStrokeColor(int color) throws RemoteException;

  int getStrokeColor() throws RemoteException;

  void setStrokeJointType(int strokeJointType) throws RemoteException;

  int getStrokeJointType() throws RemoteException;

  /**
   * Stroke and fill patterns each take a single PatternItem, not a list of them.
   */
  void setStrokePattern(PatternItem pattern) throws RemoteException;

  PatternItem getStrokePattern() throws RemoteException;

  int hashCodeRemote() throws RemoteException;

  void setGeodesic(boolean geodesic) throws RemoteException;

  boolean isGeodesic() throws RemoteException;

  void setClickable(boolean clickable) throws RemoteException;

  boolean isClickable() throws RemoteException;

  void setFillPattern(PatternItem pattern) throws RemoteException;

  PatternItem getFillPattern() throws RemoteException;

  void setVisible(boolean visible) throws RemoteException;

  boolean isVisible() throws RemoteException;

  void setZIndex(float zIndex) throws RemoteException;

  float getZIndex() throws RemoteException;

  void remove() throws RemoteException;

  boolean equalsRemote(@Nullable PolygonDelegate polygon) throws RemoteException;

  void setTag(IObjectWrapper tag) throws RemoteException;

  IObjectWrapper getTag() throws RemoteException;

}
