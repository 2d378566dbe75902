/*
 * Holds one typhoon announcement and lets it travel between Android components through a Parcel.
 * It is a mutable bean of mostly String fields, two ints and a list of TyphoonForecast entries.
 * writeToParcel appends every field in a fixed sequence, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same sequence, ending with the nested forecast list,
 * which each TyphoonForecast writes and reads itself. Values that look numeric, such as typLat and
 * typLon, stay as text, so a caller doing arithmetic must parse them first. Getters and setters
 * only read and replace fields, with no validation or conversion.
 */
package kr.co.selderia.moontideskkj.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TyphoonAnnounce implements Parcelable {

    /**
     * Parcel looks this field up by name to rebuild instances, so it must keep the name CREATOR
     * and stay public static final.
     */
    public static final Parcelable.Creator<TyphoonAnnounce> CREATOR = new Parcelable.Creator<TyphoonAnnounce>() {
        @Override
        public TyphoonAnnounce createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, which reads the fields in the order
            // writeToParcel wrote them.
            return new TyphoonAnnounce(source);
        }

        @Override
        public TyphoonAnnounce[] newArray(int size) {
            // Only allocates; every slot of the returned array starts null.
            return new TyphoonAnnounce[size];
        }
    };
    /**
     * Held by reference, so setForecasts and getForecasts share the same list with the caller and
     * edits made through either are seen by this object. It stays null until set, and a null list
     * comes back as null after a parcel round trip.
     */
    private List<TyphoonForecast> forecasts;
    private String img;
    private String imgEn;
    private String name;
    private String nameEn;
    private String ref;
    private String rem;
    /**
     * seq and year are the only int fields and travel with writeInt and readInt; the no-argument
     * constructor leaves both at 0.
     */
    private int seq;
    private String tmFc;
    private String tmFcUtc;
    private String typ15;
    private String typ15ed;
    private String typ15edEn;
    private String typ15er;
    private String typ25;
    private String typ25ed;
    private String typ25edEn;
    private String typ25er;
    private String typDir;
    private String typDirEn;
    /**
     * typLat and typLon are kept as text exactly as set; nothing in this class parses or
     * range-checks them.
     */
    private String typLat;
    private String typLon;
    private String typLoc;
    private String typPs;
    private String typSize;
    private String typSizeEn;
    private String typSp;
    private String typStrength;
    private String typStrengthEn;
    private String typTm;
    private String typTmUtc;
    private String typTp;
    private String typWs;
    private int year;
    /**
     * Leaves every String and the forecast list null and both ints at 0, so callers fill the
     * object through the setters.
     */
    public TyphoonAnnounce() {
    }

    /**
     * Reads the fields in exactly the sequence writeToParcel writes them. A Parcel carries values
     * without names, so adding, removing or reordering a read here without the matching write
     * there shifts every later value into the wrong field. A String written as null reads back as
     * null.
     */
    protected TyphoonAnnounce(Parcel in) {
        this.img = in.readString();
        this.imgEn = in.readString();
        this.name = in.readString();
        this.nameEn = in.readString();
        this.ref = in.readString();
        this.rem = in.readString();
        // seq sits between rem and tmFc in the stream and must be read as an int to match
        // writeInt; reading it as a String would misalign every field after it.
        this.seq = in.readInt();
        this.tmFc = in.readString();
        this.tmFcUtc = in.readString();
        this.typ15 = in.readString();
        this.typ15ed = in.readString();
        this.typ15edEn = in.readString();
        this.typ15er = in.readString();
        this.typ25 = in.readString();
        this.typ25ed = in.readString();
        this.typ25edEn = in.readString();
        this.typ25er = in.readString();
        this.typDir = in.readString();
        this.typDirEn = in.readString();
        this.typLat = in.readString();
        this.typLon = in.readString();
        this.typLoc = in.readString();
        this.typPs = in.readString();
        this.typSize = in.readString();
        this.typSizeEn = in.readString();
        this.typSp = in.readString();
        this.typStrength = in.readString();
        this.typStrengthEn = in.readString();
        this.typTm = in.readString();
        this.typTmUtc = in.readString();
        this.typTp = in.readString();
        this.typWs = in.readString();
        this.year = in.readInt();
        // The list comes last in the stream even though it is declared first. createTypedArrayList
        // builds each element with TyphoonForecast.CREATOR and returns null when a null list was
        // written.
        this.forecasts = in.createTypedArrayList(TyphoonForecast.CREATOR);
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are carried, which matches the contents: Strings, ints and a
        // list of TyphoonForecast.
        return 0;
    }

    /**
     * Returns the stored list itself, not a copy, and may return null.
     */
    public List<TyphoonForecast> getForecasts() {
        return forecasts;
    }

    public String getImg() {
        return img;
    }

    public String getImgEn() {
        return imgEn;
    }
    public String getName() {
        return name;
    }

    public String getNameEn() {
        return nameEn;
    }

    public String getRef() {
        return ref;
    }

    public String getRem() {
        return rem;
    }

    public int getSeq() {
        return seq;
    }

    public String getTmFc() {
        return tmFc;
    }

    public String getTmFcUtc() {
        return tmFcUtc;
    }

    public String getTyp15() {
        return typ15;
    }

    public String getTyp15ed() {
        return typ15ed;
    }

    public String getTyp15edEn() {
        return typ15edEn;
    }

    public String getTyp15er() {
        return typ15er;
    }

    public String getTyp25() {
        return typ25;
    }

    public String getTyp25ed() {
        return typ25ed;
    }

    public String getTyp25edEn() {
        return typ25edEn;
    }

    public String getTyp25er() {
        return typ25er;
    }

    public String getTypDir() {
        return typDir;
    }

    public String getTypDirEn() {
        return typDirEn;
    }

    public String getTypLat() {
        return typLat;
    }
    public String getTypLoc() {
        return typLoc;
    }

    public String getTypLon() {
        return typLon;
    }

    public String getTypPs() {
        return typPs;
    }

    public String getTypSize() {
        return typSize;
    }

    public String getTypSizeEn() {
        return typSizeEn;
    }

    public String getTypSp() {
        return typSp;
    }

    public String getTypStrength() {
        return typStrength;
    }

    public String getTypStrengthEn() {
        return typStrengthEn;
    }

    public String getTypTm() {
        return typTm;
    }

    public String getTypTmUtc() {
        return typTmUtc;
    }

    public String getTypTp() {
        return typTp;
    }

    public String getTypWs() {
        return typWs;
    }

    public int getYear() {
        return year;
    }

    /**
     * Stores the given list as is, null included; later edits to that list show through
     * getForecasts and are included in the next writeToParcel.
     */
    public void setForecasts(List<TyphoonForecast> forecasts) {
        this.forecasts = forecasts;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setImgEn(String imgEn) {
        this.imgEn = imgEn;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public void setRem(String rem) {
        this.rem = rem;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setTmFc(String tmFc) {
        this.tmFc = tmFc;
    }

    public void setTmFcUtc(String tmFcUtc) {
        this.tmFcUtc = tmFcUtc;
    }

    public void setTyp15(String typ15) {
        this.typ15 = typ15;
    }

    public void setTyp15ed(String typ15ed) {
        this.typ15ed = typ15ed;
    }

    public void setTyp15edEn(String typ15edEn) {
        this.typ15edEn = typ15edEn;
    }

    public void setTyp15er(String typ15er) {
        this.typ15er = typ15er;
    }

    public void setTyp25(String typ25) {
        this.typ25 = typ25;
    }

    public void setTyp25ed(String typ25ed) {
        this.typ25ed = typ25ed;
    }

    public void setTyp25edEn(String typ25edEn) {
        this.typ25edEn = typ25edEn;
    }

    public void setTyp25er(String typ25er) {
        this.typ25er = typ25er;
    }

    public void setTypDir(String typDir) {
        this.typDir = typDir;
    }

    public void setTypDirEn(String typDirEn) {
        this.typDirEn = typDirEn;
    }

    public void setTypLat(String typLat) {
        this.typLat = typLat;
    }
    public void setTypLoc(String typLoc) {
        this.typLoc = typLoc;
    }
    public void setTypLon(String typLon) {
        this.typLon = typLon;
    }

    public void setTypPs(String typPs) {
        this.typPs = typPs;
    }

    public void setTypSize(String typSize) {
        this.typSize = typSize;
    }

    public void setTypSizeEn(String typSizeEn) {
        this.typSizeEn = typSizeEn;
    }

    public void setTypSp(String typSp) {
        this.typSp = typSp;
    }

    public void setTypStrength(String typStrength) {
        this.typStrength = typStrength;
    }

    public void setTypStrengthEn(String typStrengthEn) {
        this.typStrengthEn = typStrengthEn;
    }

    public void setTypTm(String typTm) {
        this.typTm = typTm;
    }

    public void setTypTmUtc(String typTmUtc) {
        this.typTmUtc = typTmUtc;
    }

    public void setTypTp(String typTp) {
        this.typTp = typTp;
    }

    public void setTypWs(String typWs) {
        this.typWs = typWs;
    }

    public void setYear(int year) {
        this.year = year;
    }

    /**
     * Prints every field, with the forecasts list printed through each TyphoonForecast.toString; a
     * null list prints as null.
     */
    @Override
    public String toString() {
        return "TyphoonAnnounce{" +
                "img='" + img + '\'' +
                ", imgEn='" + imgEn + '\'' +
                ", name='" + name + '\'' +
                ", nameEn='" + nameEn + '\'' +
                ", ref='" + ref + '\'' +
                ", rem='" + rem + '\'' +
                ", seq=" + seq +
                ", tmFc='" + tmFc + '\'' +
                ", tmFcUtc='" + tmFcUtc + '\'' +
                ", typ15='" + typ15 + '\'' +
                ", typ15ed='" + typ15ed + '\'' +
                ", typ15edEn='" + typ15edEn + '\'' +
                ", typ15er='" + typ15er + '\'' +
                ", typ25='" + typ25 + '\'' +
                ", typ25ed='" + typ25ed + '\'' +
                ", typ25edEn='" + typ25edEn + '\'' +
                ", typ25er='" + typ25er + '\'' +
                ", typDir='" + typDir + '\'' +
                ", typDirEn='" + typDirEn + '\'' +
                ", typLat='" + typLat + '\'' +
                ", typLon='" + typLon + '\'' +
                ", typLoc='" + typLoc + '\'' +
                ", typPs='" + typPs + '\'' +
                ", typSize='" + typSize + '\'' +
                ", typSizeEn='" + typSizeEn + '\'' +
                ", typSp='" + typSp + '\'' +
                ", typStrength='" + typStrength + '\'' +
                ", typStrengthEn='" + typStrengthEn + '\'' +
                ", typTm='" + typTm + '\'' +
                ", typTmUtc='" + typTmUtc + '\'' +
                ", typTp='" + typTp + '\'' +
                ", typWs='" + typWs + '\'' +
                ", year=" + year +
                ", forecasts=" + forecasts +
                '}';
    }

    /**
     * flags is not used. The write order here is the parcel contract shared with the Parcel
     * constructor, so a new field needs its write and its read at the same position in both
     * methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.img);
        dest.writeString(this.imgEn);
        dest.writeString(this.name);
        dest.writeString(this.nameEn);
        dest.writeString(this.ref);
        dest.writeString(this.rem);
        dest.writeInt(this.seq);
        dest.writeString(this.tmFc);
        dest.writeString(this.tmFcUtc);
        dest.writeString(this.typ15);
        dest.writeString(this.typ15ed);
        dest.writeString(this.typ15edEn);
        dest.writeString(this.typ15er);
        dest.writeString(this.typ25);
        dest.writeString(this.typ25ed);
        dest.writeString(this.typ25edEn);
        dest.writeString(this.typ25er);
        dest.writeString(this.typDir);
        dest.writeString(this.typDirEn);
        dest.writeString(this.typLat);
        dest.writeString(this.typLon);
        dest.writeString(this.typLoc);
        dest.writeString(this.typPs);
        dest.writeString(this.typSize);
        dest.writeString(this.typSizeEn);
        dest.writeString(this.typSp);
        dest.writeString(this.typStrength);
        dest.writeString(this.typStrengthEn);
        dest.writeString(this.typTm);
        dest.writeString(this.typTmUtc);
        dest.writeString(this.typTp);
        dest.writeString(this.typWs);
        dest.writeInt(this.year);
        // writeTypedList writes the list size, or -1 for a null list, then each element's own
        // fields, which is the layout createTypedArrayList in the constructor expects.
        dest.writeTypedList(this.forecasts);
    }
}
