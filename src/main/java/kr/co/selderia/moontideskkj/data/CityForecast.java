/*
 * Parcelable container for four string header fields and a list of CityForecastItem, filled
 * through setters. writeToParcel and the Parcel constructor must handle the fields in the same
 * order, with the item list last, rebuilt through CityForecastItem.CREATOR. toString prints every
 * field, including each item's own toString.
 */
package kr.co.selderia.moontideskkj.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CityForecast implements Parcelable {
    private String stnId;
    private String regId;
    private String regName;
    private String tmFc;
    private List<CityForecastItem> items;

    public CityForecast() {}

    protected CityForecast(Parcel in) {
        stnId = in.readString();
        regId = in.readString();
        regName = in.readString();
        tmFc = in.readString();
        // This reads back the list that writeTypedList wrote. A null list is written as a null
        // marker and comes back as null, not as an empty list.
        items = in.createTypedArrayList(CityForecastItem.CREATOR);
    }

    /**
     * Android finds this public static CREATOR field by name when it rebuilds instances from a
     * Parcel.
     */
    public static final Creator<CityForecast> CREATOR = new Creator<CityForecast>() {
        @Override
        public CityForecast createFromParcel(Parcel in) {
            return new CityForecast(in);
        }

        @Override
        public CityForecast[] newArray(int size) {
            return new CityForecast[size];
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    public List<CityForecastItem> getItems() {
        return items;
    }

    public String getRegId() {
        return regId;
    }

    public String getRegName() {
        return regName;
    }

    public String getStnId() {
        return stnId;
    }

    public String getTmFc() {
        return tmFc;
    }

    public void setItems(List<CityForecastItem> items) {
        this.items = items;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }

    public void setRegName(String regName) {
        this.regName = regName;
    }

    public void setStnId(String stnId) {
        this.stnId = stnId;
    }

    public void setTmFc(String tmFc) {
        this.tmFc = tmFc;
    }

    @Override
    public String toString() {
        return "CityForecast{" +
                "stnId='" + stnId + '\'' +
                ", regId='" + regId + '\'' +
                ", regName='" + regName + '\'' +
                ", tmFc='" + tmFc + '\'' +
                ", items=" + items +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(stnId);
        dest.writeString(regId);
        dest.writeString(regName);
        dest.writeString(tmFc);
        // The list must stay the last value written, because the constructor reads it after the
        // four strings.
        dest.writeTypedList(items);
    }
}
