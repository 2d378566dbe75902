/*
 * Parcelable record of fifteen string fields for one forecast entry, all set through setters; none
 * are parsed or converted here. It travels inside the item list of CityForecast, which writes it
 * with writeToParcel and rebuilds it with CREATOR. Every value is kept as text, so callers must
 * parse numbers themselves, and any field may be null.
 */
package kr.co.selderia.moontideskkj.data;

import android.os.Parcel;
import android.os.Parcelable;

public class CityForecastItem implements Parcelable {
    /**
     * Every field is a String and may be null. Parcel.writeString and readString carry a null
     * through unchanged.
     */
    private String numEf;
    private String wd1;
    private String wdTnd;
    private String wd2;
    private String wsIt;
    private String ta;
    private String rnSt;
    private String temp1;
    private String temp2;
    private String temp3;
    private String temp4;
    private String temp5;
    private String wf;
    private String wfCd;
    private String rnYn;

    public CityForecastItem() {}

    /**
     * The fifteen strings are read in exactly the order writeToParcel writes them. Adding or
     * moving a field in only one of the two methods shifts every later value into the wrong field.
     * For example, swapping wd1 and wdTnd here alone would put the written wdTnd value into wd1.
     */
    protected CityForecastItem(Parcel in) {
        numEf = in.readString();
        wd1 = in.readString();
        wdTnd = in.readString();
        wd2 = in.readString();
        wsIt = in.readString();
        ta = in.readString();
        rnSt = in.readString();
        temp1 = in.readString();
        temp2 = in.readString();
        temp3 = in.readString();
        temp4 = in.readString();
        temp5 = in.readString();
        wf = in.readString();
        wfCd = in.readString();
        rnYn = in.readString();
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that no file descriptors are written.
        return 0;
    }

    /**
     * Parcel.createTypedArrayList in CityForecast uses this creator to rebuild each item, and
     * Android uses it for a parcel that holds a single item.
     */
    public static final Creator<CityForecastItem> CREATOR = new Creator<CityForecastItem>() {
        @Override
        public CityForecastItem createFromParcel(Parcel in) {
            return new CityForecastItem(in);
        }

        @Override
        public CityForecastItem[] newArray(int size) {
            return new CityForecastItem[size];
        }
    };

    public String getNumEf() {
        return numEf;
    }

    public String getRnSt() {
        return rnSt;
    }

    public String getRnYn() {
        return rnYn;
    }

    public String getTa() {
        return ta;
    }

    public String getTemp1() {
        return temp1;
    }

    public String getTemp2() {
        return temp2;
    }

    public String getTemp3() {
        return temp3;
    }

    public String getTemp4() {
        return temp4;
    }

    public String getTemp5() {
        return temp5;
    }

    public String getWd1() {
        return wd1;
    }

    public String getWd2() {
        return wd2;
    }

    public String getWdTnd() {
        return wdTnd;
    }

    public String getWf() {
        return wf;
    }

    public String getWfCd() {
        return wfCd;
    }

    public String getWsIt() {
        return wsIt;
    }

    public void setNumEf(String numEf) {
        this.numEf = numEf;
    }

    public void setRnSt(String rnSt) {
        this.rnSt = rnSt;
    }

    public void setRnYn(String rnYn) {
        this.rnYn = rnYn;
    }

    public void setTa(String ta) {
        this.ta = ta;
    }

    public void setTemp1(String temp1) {
        this.temp1 = temp1;
    }

    public void setTemp2(String temp2) {
        this.temp2 = temp2;
    }

    public void setTemp3(String temp3) {
        this.temp3 = temp3;
    }

    public void setTemp4(String temp4) {
        this.temp4 = temp4;
    }

    public void setTemp5(String temp5) {
        this.temp5 = temp5;
    }

    public void setWd1(String wd1) {
        this.wd1 = wd1;
    }

    public void setWd2(String wd2) {
        this.wd2 = wd2;
    }

    public void setWdTnd(String wdTnd) {
        this.wdTnd = wdTnd;
    }

    public void setWf(String wf) {
        this.wf = wf;
    }

    public void setWfCd(String wfCd) {
        this.wfCd = wfCd;
    }

    public void setWsIt(String wsIt) {
        this.wsIt = wsIt;
    }

    @Override
    public String toString() {
        // When an owning CityForecast is printed, its toString calls this for each item, because
        // it concatenates the item list.
        return "CityForecastItem{" +
                "numEf='" + numEf + '\'' +
                ", wd1='" + wd1 + '\'' +
                ", wdTnd='" + wdTnd + '\'' +
                ", wd2='" + wd2 + '\'' +
                ", wsIt='" + wsIt + '\'' +
                ", ta='" + ta + '\'' +
                ", rnSt='" + rnSt + '\'' +
                ", temp1='" + temp1 + '\'' +
                ", temp2='" + temp2 + '\'' +
                ", temp3='" + temp3 + '\'' +
                ", temp4='" + temp4 + '\'' +
                ", temp5='" + temp5 + '\'' +
                ", wf='" + wf + '\'' +
                ", wfCd='" + wfCd + '\'' +
                ", rnYn='" + rnYn + '\'' +
                '}';
    }

    /**
     * This order is the parcel layout. The Parcel constructor above must match it field for field,
     * so a new field has to be added to both methods in the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(numEf);
        dest.writeString(wd1);
        dest.writeString(wdTnd);
        dest.writeString(wd2);
        dest.writeString(wsIt);
        dest.writeString(ta);
        dest.writeString(rnSt);
        dest.writeString(temp1);
        dest.writeString(temp2);
        dest.writeString(temp3);
        dest.writeString(temp4);
        dest.writeString(temp5);
        dest.writeString(wf);
        dest.writeString(wfCd);
        dest.writeString(rnYn);
    }
}
