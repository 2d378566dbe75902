/*
 * Parcelable record of sixteen string fields for one station entry, set only through setters and
 * never parsed or converted here. It is carried in the item list of CityWeather, which writes it
 * with writeToParcel and rebuilds it through CREATOR. Every value stays as text and may be null,
 * so callers must convert and null-check what they read.
 */
package kr.co.selderia.moontideskkj.data;

import android.os.Parcel;
import android.os.Parcelable;

public class CityWeatherItem implements Parcelable {
    /**
     * All sixteen fields are Strings. Parcel.writeString and readString carry a null through
     * unchanged.
     */
    private String stnId;
    private String stnKo;
    private String stnEn;
    private String icon;
    private String desc;
    private String ta;
    private String rn1hr;
    private String rnDay;
    private String sdDay;
    private String vs;
    private String caTot;
    private String wd;
    private String ws;
    private String hm;
    private String ps;
    private String wh;

    public CityWeatherItem() {}

    /**
     * The strings are read in exactly the order writeToParcel writes them. If a field is added,
     * removed or moved in only one of the two methods, every later value lands in the wrong field.
     * For example, dropping stnKo here alone would put the written stnKo value into stnEn and
     * shift the rest.
     */
    protected CityWeatherItem(Parcel in) {
        stnId = in.readString();
        stnKo = in.readString();
        stnEn = in.readString();
        icon = in.readString();
        desc = in.readString();
        ta = in.readString();
        rn1hr = in.readString();
        rnDay = in.readString();
        sdDay = in.readString();
        vs = in.readString();
        caTot = in.readString();
        wd = in.readString();
        ws = in.readString();
        hm = in.readString();
        ps = in.readString();
        wh = in.readString();
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that no file descriptors are written.
        return 0;
    }

    /**
     * CityWeather uses this creator through Parcel.createTypedArrayList to rebuild each item, and
     * Android finds it by name for a parcel that holds a single item.
     */
    public static final Creator<CityWeatherItem> CREATOR = new Creator<CityWeatherItem>() {
        @Override
        public CityWeatherItem createFromParcel(Parcel in) {
            return new CityWeatherItem(in);
        }

        @Override
        public CityWeatherItem[] newArray(int size) {
            return new CityWeatherItem[size];
        }
    };

    public String getCaTot() {
        return caTot;
    }

    public String getDesc() {
        return desc;
    }

    public String getHm() {
        return hm;
    }

    public String getIcon() {
        return icon;
    }

    public String getPs() {
        return ps;
    }

    public String getRn1hr() {
        return rn1hr;
    }

    public String getRnDay() {
        return rnDay;
    }

    public String getSdDay() {
        return sdDay;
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

    public String getVs() {
        return vs;
    }

    public String getWd() {
        return wd;
    }

    public String getWh() {
        return wh;
    }

    public String getWs() {
        return ws;
    }

    public void setCaTot(String caTot) {
        this.caTot = caTot;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setHm(String hm) {
        this.hm = hm;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setPs(String ps) {
        this.ps = ps;
    }

    public void setRn1hr(String rn1hr) {
        this.rn1hr = rn1hr;
    }

    public void setRnDay(String rnDay) {
        this.rnDay = rnDay;
    }

    public void setSdDay(String sdDay) {
        this.sdDay = sdDay;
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

    public void setVs(String vs) {
        this.vs = vs;
    }

    public void setWd(String wd) {
        this.wd = wd;
    }

    public void setWh(String wh) {
        this.wh = wh;
    }

    public void setWs(String ws) {
        this.ws = ws;
    }

    @Override
    public String toString() {
        // CityWeather's toString concatenates its item list, which calls this for each item.
        return "CityWeatherItem{" +
                "stnId='" + stnId + '\'' +
                ", stnKo='" + stnKo + '\'' +
                ", stnEn='" + stnEn + '\'' +
                ", icon='" + icon + '\'' +
                ", desc='" + desc + '\'' +
                ", ta='" + ta + '\'' +
                ", rn1hr='" + rn1hr + '\'' +
                ", rnDay='" + rnDay + '\'' +
                ", sdDay='" + sdDay + '\'' +
                ", vs='" + vs + '\'' +
                ", caTot='" + caTot + '\'' +
                ", wd='" + wd + '\'' +
                ", ws='" + ws + '\'' +
                ", hm='" + hm + '\'' +
                ", ps='" + ps + '\'' +
                ", wh='" + wh + '\'' +
                '}';
    }

    /**
     * This order is the parcel layout. The Parcel constructor above must match it field for field,
     * so a new field has to be added to both methods at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(stnId);
        dest.writeString(stnKo);
        dest.writeString(stnEn);
        dest.writeString(icon);
        dest.writeString(desc);
        dest.writeString(ta);
        dest.writeString(rn1hr);
        dest.writeString(rnDay);
        dest.writeString(sdDay);
        dest.writeString(vs);
        dest.writeString(caTot);
        dest.writeString(wd);
        dest.writeString(ws);
        dest.writeString(hm);
        dest.writeString(ps);
        dest.writeString(wh);
    }
}
