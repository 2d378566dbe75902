/*
 * Holds one earthquake report as fifteen text fields and carries it through a Parcel. The Parcel
 * constructor and writeToParcel each handle the fields in one fixed order, and the two must agree.
 * If a field is added to one and not the other, every later field is read into the wrong slot. No
 * field is checked or converted, so a null stays null on both sides of the Parcel.
 */
package kr.co.selderia.moontideskkj.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One earthquake report as the server sends it. Every value, including the coordinates, depth and
 * magnitude, is kept as text; it crosses Intent boundaries as a Parcelable.
 */
public class EqkReport implements Parcelable {

    /**
     * The framework looks this field up by name when unparceling, so it must stay public, static,
     * final and named CREATOR.
     */
    public static final Parcelable.Creator<EqkReport> CREATOR = new Parcelable.Creator<EqkReport>() {
        @Override
        public EqkReport createFromParcel(Parcel source) {
            // The source Parcel is positioned at this object's data, and the constructor consumes
            // exactly the fifteen strings that writeToParcel wrote.
            return new EqkReport(source);
        }

        @Override
        public EqkReport[] newArray(int size) {
            // The returned array holds only nulls; the framework fills its slots as it unparcels
            // each element.
            return new EqkReport[size];
        }
    };
    /**
     * Each field may be null; writeString and readString carry a null through the Parcel
     * unchanged.
     */
    private String stnId;
    private String fcTp;
    private String img;
    private String tmFc;
    private String tmSeq;
    private String tmEqk;
    private String tmMsc;
    private String lat;
    private String lon;
    private String loc;
    private String mt;
    private String inT;
    private String dp;
    private String rem;
    private String cor;

    /**
     * Leaves every field null until the setters fill it; writing such an object to a Parcel gives
     * fifteen nulls back.
     */
    public EqkReport() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected EqkReport(Parcel in) {
        // This first read must match the first write in writeToParcel, and each following read
        // matches the write in the same position.
        this.stnId = in.readString();
        this.fcTp = in.readString();
        this.img = in.readString();
        this.tmFc = in.readString();
        this.tmSeq = in.readString();
        this.tmEqk = in.readString();
        this.tmMsc = in.readString();
        this.lat = in.readString();
        this.lon = in.readString();
        this.loc = in.readString();
        this.mt = in.readString();
        this.inT = in.readString();
        this.dp = in.readString();
        this.rem = in.readString();
        // This last read must stay last; a new field goes at the same position here and in
        // writeToParcel.
        this.cor = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object writes only strings and no file descriptors.
        return 0;
    }

    /**
     * The accessors store and return the text exactly as given, with no trimming, parsing or
     * validation.
     */
    public String getStnId() {
        return stnId;
    }

    public void setStnId(String stnId) {
        this.stnId = stnId;
    }

    public String getFcTp() {
        return fcTp;
    }

    public void setFcTp(String fcTp) {
        this.fcTp = fcTp;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTmFc() {
        return tmFc;
    }

    public void setTmFc(String tmFc) {
        this.tmFc = tmFc;
    }

    public String getTmSeq() {
        return tmSeq;
    }

    public void setTmSeq(String tmSeq) {
        this.tmSeq = tmSeq;
    }

    public String getTmEqk() {
        return tmEqk;
    }

    public void setTmEqk(String tmEqk) {
        this.tmEqk = tmEqk;
    }

    public String getTmMsc() {
        return tmMsc;
    }

    public void setTmMsc(String tmMsc) {
        this.tmMsc = tmMsc;
    }

    public String getLat() {
        return lat;
    }

    /**
     * Latitude stays text here, so any code that needs a number must parse it and handle a null or
     * malformed value itself.
     */
    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getLoc() {
        return loc;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    public String getMt() {
        return mt;
    }

    public void setMt(String mt) {
        this.mt = mt;
    }

    public String getInT() {
        return inT;
    }

    public void setInT(String inT) {
        this.inT = inT;
    }

    public String getDp() {
        return dp;
    }

    public void setDp(String dp) {
        this.dp = dp;
    }

    public String getRem() {
        return rem;
    }

    public void setRem(String rem) {
        this.rem = rem;
    }

    public String getCor() {
        return cor;
    }

    public void setCor(String cor) {
        this.cor = cor;
    }

    @Override
    public String toString() {
        // A null field prints as the word null inside quotes, so a fresh object shows stnId='null'
        // and so on for every field.
        return "EqkReport{" +
                "stnId='" + stnId + '\'' +
                ", fcTp='" + fcTp + '\'' +
                ", img='" + img + '\'' +
                ", tmFc='" + tmFc + '\'' +
                ", tmSeq='" + tmSeq + '\'' +
                ", tmEqk='" + tmEqk + '\'' +
                ", tmMsc='" + tmMsc + '\'' +
                ", lat='" + lat + '\'' +
                ", lon='" + lon + '\'' +
                ", loc='" + loc + '\'' +
                ", mt='" + mt + '\'' +
                ", inT='" + inT + '\'' +
                ", dp='" + dp + '\'' +
                ", rem='" + rem + '\'' +
                ", cor='" + cor + '\'' +
                '}';
    }

    /**
     * Write order is the wire format read back by the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes follow the same order as the reads in the Parcel constructor.
        dest.writeString(this.stnId);
        dest.writeString(this.fcTp);
        dest.writeString(this.img);
        dest.writeString(this.tmFc);
        dest.writeString(this.tmSeq);
        dest.writeString(this.tmEqk);
        dest.writeString(this.tmMsc);
        dest.writeString(this.lat);
        dest.writeString(this.lon);
        dest.writeString(this.loc);
        dest.writeString(this.mt);
        dest.writeString(this.inT);
        dest.writeString(this.dp);
        dest.writeString(this.rem);
        dest.writeString(this.cor);
    }
}
