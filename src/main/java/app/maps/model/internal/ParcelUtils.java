package app.maps.model.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A nullable Parcelable goes as an int flag (0 for null, 1 otherwise) followed by the object.
 */
public final class ParcelUtils {
  private ParcelUtils() {
  }

  public static <T extends Parcelable> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
    return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
  }

  public static void writeParcelable(Parcel parcel, Parcelable value) {
    if (value == null) {
      parcel.writeInt(0);
    } else {
      parcel.writeInt(1);
      value.writeToParcel(parcel, 0);
    }
  }
}
