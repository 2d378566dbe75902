/*
 * Parcelable pair of a tm string and a list of CityYesterdayItem. tm is written first and the
 * items second, and the Parcel constructor reads them back in the same order, rebuilding the list
 * through CityYesterdayItem.CREATOR. A null list goes out as a null marker and comes back as null.
 */
package kr.co.selderia.moontideskkj.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CityYesterday implements Parcelable {
    private String tm;
    private List<CityYesterdayItem> items;

    public CityYesterday() {}

    protected CityYesterday(Parcel in) {
        tm = in.readString();
        items = in.createTypedArrayList(CityYesterdayItem.CREATOR);
    }

    /**
     * Android finds this public static CREATOR field by name when it unparcels a CityYesterday.
     */
    public static final Creator<CityYesterday> CREATOR = new Creator<CityYesterday>() {
        @Override
        public CityYesterday createFromParcel(Parcel in) {
            return new CityYesterday(in);
        }

        @Override
        public CityYesterday[] newArray(int size) {
            return new CityYesterday[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public List<CityYesterdayItem> getItems() {
        return items;
    }

    public String getTm() {
        return tm;
    }

    public void setItems(List<CityYesterdayItem> items) {
        this.items = items;
    }

    public void setTm(String tm) {
        this.tm = tm;
    }

    @Override
    public String toString() {
        return "CityYesterday{" +
                "tm='" + tm + '\'' +
                ", items=" + items +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tm);
        // The list follows tm because the constructor reads the string first.
        dest.writeTypedList(items);
    }
}
