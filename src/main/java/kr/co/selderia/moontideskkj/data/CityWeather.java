/*
 * Parcelable pair of a tm string and a list of CityWeatherItem. tm is written first and the items
 * second, and the Parcel constructor reads them back in that order, rebuilding the list through
 * CityWeatherItem.CREATOR. A null list is written as a null marker and read back as null.
 */
package kr.co.selderia.moontideskkj.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CityWeather implements Parcelable {
    private String tm;
    private List<CityWeatherItem> items;

    public CityWeather() {}

    protected CityWeather(Parcel in) {
        tm = in.readString();
        items = in.createTypedArrayList(CityWeatherItem.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this public static CREATOR field by name when it unparcels a CityWeather.
     */
    public static final Creator<CityWeather> CREATOR = new Creator<CityWeather>() {
        @Override
        public CityWeather createFromParcel(Parcel in) {
            return new CityWeather(in);
        }

        @Override
        public CityWeather[] newArray(int size) {
            return new CityWeather[size];
        }
    };

    public List<CityWeatherItem> getItems() {
        return items;
    }

    public String getTm() {
        return tm;
    }

    public void setItems(List<CityWeatherItem> items) {
        this.items = items;
    }

    public void setTm(String tm) {
        this.tm = tm;
    }

    @Override
    public String toString() {
        return "CityWeather{" +
                "tm='" + tm + '\'' +
                ", items=" + items +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tm);
        // The items go after tm because the constructor reads the string first.
        dest.writeTypedList(items);
    }
}
