/*
 * Parcelable record of eight string fields for one station entry, set only through setters and
 * carried in the item list of CityYesterday. Values are kept as text with no parsing, and any of
 * them may be null.
 */
package kr.co.selderia.moontideskkj.data;

import android.os.Parcel;
import android.os.Parcelable;

public class CityYesterdayItem implements Parcelable {
    private String stnId;
    private String stnKo;
    private String stnEn;
    private String ta;
    private String taMax;
    private String taMin;
    private String rnDay;
    private String sdNew;

    public CityYesterdayItem() {}

    /**
     * The eight strings are read in exactly the order writeToParcel writes them. Changing the
     * order in only one method moves values between fields; for example, swapping taMax and taMin
     * here alone would exchange their values after a round trip.
     */
    protected CityYesterdayItem(Parcel in) {
        stnId = in.readString();
        stnKo = in.readString();
        stnEn = in.readString();
        ta = in.readString();
        taMax = in.readString();
        taMin = in.readString();
        rnDay = in.readString();
        sdNew = in.readString();
    }

    /**
     * CityYesterday uses this creator through Parcel.createTypedArrayList to rebuild each item.
     */
    public static final Creator<CityYesterdayItem> CREATOR = new Creator<CityYesterdayItem>() {
        @Override
        public CityYesterdayItem createFromParcel(Parcel in) {
            return new CityYesterdayItem(in);
        }

        @Override
        public CityYesterdayItem[] newArray(int size) {
            return new CityYesterdayItem[size];
        }
    };

    /**
     * Returning 0 declares that no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getRnDay() {
        return rnDay;
    }

    public String getSdNew() {
        return sdNew;
    }

    public String getStnEn() {
        return stnEn;
    }

    public String getStnId() {
        return stnId;
    }

    public String getStnKo() {
        return stnKo;
    }

    public String getTa() {
        return ta;
    }

    public String getTaMax() {
        return taMax;
    }

    public String getTaMin() {
        return taMin;
    }

    public void setRnDay(String rnDay) {
        this.rnDay = rnDay;
    }

    public void setSdNew(String sdNew) {
        this.sdNew = sdNew;
    }

    public void setStnEn(String stnEn) {
        this.stnEn = stnEn;
    }

    public void setStnId(String stnId) {
        this.stnId = stnId;
    }

    public void setStnKo(String stnKo) {
        this.stnKo = stnKo;
    }

    public void setTa(String ta) {
        this.ta = ta;
    }

    public void setTaMax(String taMax) {
        this.taMax = taMax;
    }

    public void setTaMin(String taMin) {
        this.taMin = taMin;
    }

    @Override
    public String toString() {
        return "CityYesterdayItem{" +
                "stnId='" + stnId + '\'' +
                ", stnKo='" + stnKo + '\'' +
                ", stnEn='" + stnEn + '\'' +
                ", ta='" + ta + '\'' +
                ", taMax='" + taMax + '\'' +
                ", taMin='" + taMin + '\'' +
                ", rnDay='" + rnDay + '\'' +
                ", sdNew='" + sdNew + '\'' +
                '}';
    }

    /**
     * This order is the parcel layout, and the Parcel constructor must match it field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(stnId);
        dest.writeString(stnKo);
        dest.writeString(stnEn);
        dest.writeString(ta);
        dest.writeString(taMax);
        dest.writeString(taMin);
        dest.writeString(rnDay);
        dest.writeString(sdNew);
    }
}
