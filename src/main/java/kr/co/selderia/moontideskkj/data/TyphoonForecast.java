/*
 * Holds one forecast entry of a typhoon as nineteen String fields and carries it through an
 * Android Parcel. writeToParcel writes the fields in a fixed order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order. TyphoonAnnounce relies on this
 * CREATOR to rebuild its forecasts list. Getters and setters only read and replace fields, with no
 * parsing or checks.
 */
package kr.co.selderia.moontideskkj.data;

import android.os.Parcel;
import android.os.Parcelable;

public class TyphoonForecast implements Parcelable {

    /**
     * Must stay public static final and named CREATOR, because Parcel finds it by name and
     * TyphoonAnnounce passes it to createTypedArrayList.
     */
    public static final Parcelable.Creator<TyphoonForecast> CREATOR = new Parcelable.Creator<TyphoonForecast>() {
        @Override
        public TyphoonForecast createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, which reads fields in writeToParcel order.
            return new TyphoonForecast(source);
        }

        @Override
        public TyphoonForecast[] newArray(int size) {
            // Only allocates; every slot starts null.
            return new TyphoonForecast[size];
        }
    };
    private String ft15;
    private String ft15ed;
    private String ft15edEn;
    private String ft15er;
    private String ftDir;
    private String ftDirEn;
    /**
     * ftLat and ftLon stay as text exactly as set; nothing in this class parses or range-checks
     * them.
     */
    private String ftLat;
    private String ftLon;
    private String ftLoc;
    private String ftPs;
    private String ftRad;
    private String ftSize;
    private String ftSizeEn;
    private String ftSp;
    private String ftStrength;
    private String ftStrengthEn;
    private String ftTm;
    private String ftTmUtc;
    private String ftWs;

    /**
     * Every field starts null; callers fill them through the setters.
     */
    public TyphoonForecast() {
    }

    /**
     * Reads the same nineteen strings in the same order writeToParcel writes them. A Parcel
     * carries values without names, so a mismatch puts each later value in the wrong field.
     * Because these entries are read one after another inside TyphoonAnnounce's list, a misread
     * here also corrupts the entries that follow.
     */
    protected TyphoonForecast(Parcel in) {
        this.ft15 = in.readString();
        this.ft15ed = in.readString();
        this.ft15edEn = in.readString();
        this.ft15er = in.readString();
        this.ftDir = in.readString();
        this.ftDirEn = in.readString();
        this.ftLat = in.readString();
        this.ftLon = in.readString();
        this.ftLoc = in.readString();
        this.ftPs = in.readString();
        this.ftRad = in.readString();
        this.ftSize = in.readString();
        this.ftSizeEn = in.readString();
        this.ftSp = in.readString();
        this.ftStrength = in.readString();
        this.ftStrengthEn = in.readString();
        this.ftTm = in.readString();
        this.ftTmUtc = in.readString();
        this.ftWs = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 because only Strings are written, with no file descriptors.
        return 0;
    }

    public String getFt15() {
        return ft15;
    }

    public String getFt15ed() {
        return ft15ed;
    }

    public String getFt15edEn() {
        return ft15edEn;
    }

    public String getFt15er() {
        return ft15er;
    }

    public String getFtDir() {
        return ftDir;
    }

    public String getFtDirEn() {
        return ftDirEn;
    }

    public String getFtLat() {
        return ftLat;
    }

    public String getFtLoc() {
        return ftLoc;
    }

    public String getFtLon() {
        return ftLon;
    }

    public String getFtPs() {
        return ftPs;
    }

    public String getFtRad() {
        return ftRad;
    }

    public String getFtSize() {
        return ftSize;
    }

    public String getFtSizeEn() {
        return ftSizeEn;
    }

    public String getFtSp() {
        return ftSp;
    }

    public String getFtStrength() {
        return ftStrength;
    }

    public String getFtStrengthEn() {
        return ftStrengthEn;
    }

    public String getFtTm() {
        return ftTm;
    }

    public String getFtTmUtc() {
        return ftTmUtc;
    }

    public String getFtWs() {
        return ftWs;
    }

    public void setFt15(String ft15) {
        this.ft15 = ft15;
    }

    public void setFt15ed(String ft15ed) {
        this.ft15ed = ft15ed;
    }

    public void setFt15edEn(String ft15edEn) {
        this.ft15edEn = ft15edEn;
    }

    public void setFt15er(String ft15er) {
        this.ft15er = ft15er;
    }

    public void setFtDir(String ftDir) {
        this.ftDir = ftDir;
    }

    public void setFtDirEn(String ftDirEn) {
        this.ftDirEn = ftDirEn;
    }

    public void setFtLat(String ftLat) {
        this.ftLat = ftLat;
    }

    public void setFtLoc(String ftLoc) {
        this.ftLoc = ftLoc;
    }

    public void setFtLon(String ftLon) {
        this.ftLon = ftLon;
    }

    public void setFtPs(String ftPs) {
        this.ftPs = ftPs;
    }

    public void setFtRad(String ftRad) {
        this.ftRad = ftRad;
    }

    public void setFtSize(String ftSize) {
        this.ftSize = ftSize;
    }

    public void setFtSizeEn(String ftSizeEn) {
        this.ftSizeEn = ftSizeEn;
    }

    public void setFtSp(String ftSp) {
        this.ftSp = ftSp;
    }

    public void setFtStrength(String ftStrength) {
        this.ftStrength = ftStrength;
    }

    public void setFtStrengthEn(String ftStrengthEn) {
        this.ftStrengthEn = ftStrengthEn;
    }

    public void setFtTm(String ftTm) {
        this.ftTm = ftTm;
    }

    public void setFtTmUtc(String ftTmUtc) {
        this.ftTmUtc = ftTmUtc;
    }

    public void setFtWs(String ftWs) {
        this.ftWs = ftWs;
    }

    /**
     * Prints all nineteen fields in declaration order; TyphoonAnnounce.toString shows its
     * forecasts through this method.
     */
    @Override
    public String toString() {
        return "TyphoonForecast{" +
                "ft15='" + ft15 + '\'' +
                ", ft15ed='" + ft15ed + '\'' +
                ", ft15edEn='" + ft15edEn + '\'' +
                ", ft15er='" + ft15er + '\'' +
                ", ftDir='" + ftDir + '\'' +
                ", ftDirEn='" + ftDirEn + '\'' +
                ", ftLat='" + ftLat + '\'' +
                ", ftLon='" + ftLon + '\'' +
                ", ftLoc='" + ftLoc + '\'' +
                ", ftPs='" + ftPs + '\'' +
                ", ftRad='" + ftRad + '\'' +
                ", ftSize='" + ftSize + '\'' +
                ", ftSizeEn='" + ftSizeEn + '\'' +
                ", ftSp='" + ftSp + '\'' +
                ", ftStrength='" + ftStrength + '\'' +
                ", ftStrengthEn='" + ftStrengthEn + '\'' +
                ", ftTm='" + ftTm + '\'' +
                ", ftTmUtc='" + ftTmUtc + '\'' +
                ", ftWs='" + ftWs + '\'' +
                '}';
    }

    /**
     * flags is ignored. Every field goes through writeString, so null values read back as null.
     * The order must match the Parcel constructor line for line.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ft15);
        dest.writeString(this.ft15ed);
        dest.writeString(this.ft15edEn);
        dest.writeString(this.ft15er);
        dest.writeString(this.ftDir);
        dest.writeString(this.ftDirEn);
        dest.writeString(this.ftLat);
        dest.writeString(this.ftLon);
        dest.writeString(this.ftLoc);
        dest.writeString(this.ftPs);
        dest.writeString(this.ftRad);
        dest.writeString(this.ftSize);
        dest.writeString(this.ftSizeEn);
        dest.writeString(this.ftSp);
        dest.writeString(this.ftStrength);
        dest.writeString(this.ftStrengthEn);
        dest.writeString(this.ftTm);
        dest.writeString(this.ftTmUtc);
        dest.writeString(this.ftWs);
    }
}
