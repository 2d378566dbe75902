/*
 * Holds one row of weather forecast data, mostly as pairs of a String and a numeric value, for
 * example temp with tempVal or ws with wsVal, plus int image resource ids, a group header flag and
 * several plain ints. It implements both Serializable, so whole objects can go through Java
 * serialization, and Parcelable. For Parcelable, writeToParcel and the private Parcel constructor
 * behind CREATOR move every field in one fixed order that differs from the declaration order. The
 * String and numeric halves of a pair are set separately and never kept in step here, so a caller
 * that updates one must also update the other. Fields have package access, so classes in the same
 * package can read or write them without the accessors.
 */
package kr.co.selderia.moontideskkj.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class WForecastItem implements Serializable, Parcelable {
    /**
     * Parcel finds this field by name. Being static, it is not part of an object's Java serialized
     * form.
     */
    public static final Parcelable.Creator<WForecastItem> CREATOR = new Parcelable.Creator<WForecastItem>() {
        @Override
        public WForecastItem createFromParcel(Parcel source) {
            // The only path from outside the class to the private Parcel constructor.
            return new WForecastItem(source);
        }

        @Override
        public WForecastItem[] newArray(int size) {
            // Only allocates; every slot starts null.
            return new WForecastItem[size];
        }
    };
    /**
     * humidity through uvIndexVal are declared first but written late in the parcel, after flc and
     * before tm.
     */
    String humidity;
    float humidityVal;
    String vis;
    float visVal;
    String press;
    float pressVal;
    String feelsLike;
    float feelsLikeVal;
    String cloudcover;
    float cloudcoverVal;
    String uvIndex;
    /**
     * uvIndexVal is an int while the other numeric halves are float, and it travels with writeInt
     * and readInt; changing its type means changing both parcel methods.
     */
    int uvIndexVal;
    /**
     * wdImageResourceId and wfImageResourceId start at 0 on a freshly constructed item, while an
     * item rebuilt from a parcel takes whatever value was written.
     */
    int wdImageResourceId = 0;
    int wfImageResourceId = 0;
    /**
     * Starts at -1, unlike the two other image ids, which start at 0; code that compares against a
     * starting value must use the right one for each field.
     */
    int waveDirImageResouceId = -1;
    /**
     * Travels as an int: writeToParcel writes 1 for true and 0 for false, and the Parcel
     * constructor treats any non-zero value as true.
     */
    boolean groupHeader;
    String tmn;
    float tmnVal;
    String tmx;
    float tmxVal;
    String date;
    String time;
    String temp;
    float tempVal;
    String ws;
    float wsVal;
    String wsGust;
    float wsGustVal;
    String wd;
    String wd16p;
    String wfCode;
    String wf;
    String wfIconUrl;
    String precip;
    float precipVal;
    /**
     * cofRain and cofSnow are plain ints with no String partner, unlike the precip and precipVal
     * pair above.
     */
    int cofRain;
    int cofSnow;
    String waveHeight;
    float waveHeightVal;
    String wavePeriod;
    String waveDir;
    String waveDir16p;
    /**
     * hic, wcc and flc are ints written and read right after waveDirImageResouceId; nothing in
     * this class limits their range.
     */
    int hic;
    int wcc;
    int flc;

    /**
     * tm is the last value in both parcel methods, so a new field appended after it in both
     * methods leaves the existing order intact.
     */
    String tm;

    /**
     * Leaves Strings null, floats and most ints at 0, groupHeader false, and the three image ids
     * at their field defaults of 0, 0 and -1.
     */
    public WForecastItem() {
    }

    /**
     * Private, so only CREATOR builds objects from a parcel. It reads fields in exactly the order
     * writeToParcel writes them, starting with groupHeader and ending with tm. Each read must use
     * the same type as its write, readFloat for writeFloat and readInt for writeInt, or every
     * following value is decoded from the wrong bytes.
     */
    private WForecastItem(Parcel in) {
        this.groupHeader = in.readInt() != 0;
        this.tmn = in.readString();
        this.tmnVal = in.readFloat();
        this.tmx = in.readString();
        this.tmxVal = in.readFloat();
        this.date = in.readString();
        this.time = in.readString();
        this.temp = in.readString();
        this.tempVal = in.readFloat();
        this.ws = in.readString();
        this.wsVal = in.readFloat();
        this.wsGust = in.readString();
        this.wsGustVal = in.readFloat();
        this.wd = in.readString();
        this.wd16p = in.readString();
        this.wdImageResourceId = in.readInt();
        this.wfCode = in.readString();
        this.wf = in.readString();
        this.wfIconUrl = in.readString();
        this.wfImageResourceId = in.readInt();
        this.precip = in.readString();
        this.precipVal = in.readFloat();
        this.cofRain = in.readInt();
        this.cofSnow = in.readInt();
        this.waveHeight = in.readString();
        this.waveHeightVal = in.readFloat();
        this.wavePeriod = in.readString();
        this.waveDir = in.readString();
        this.waveDir16p = in.readString();
        this.waveDirImageResouceId = in.readInt();
        this.hic = in.readInt();
        this.wcc = in.readInt();
        this.flc = in.readInt();
        this.humidity = in.readString();
        this.humidityVal = in.readFloat();
        this.vis = in.readString();
        this.visVal = in.readFloat();
        this.press = in.readString();
        this.pressVal = in.readFloat();
        this.feelsLike = in.readString();
        this.feelsLikeVal = in.readFloat();
        this.cloudcover = in.readString();
        this.cloudcoverVal = in.readFloat();
        this.uvIndex = in.readString();
        this.uvIndexVal = in.readInt();
        this.tm = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 because only Strings and primitives are written, with no file descriptors.
        return 0;
    }

    public String getCloudcover() {
        return cloudcover;
    }

    public float getCloudcoverVal() {
        return cloudcoverVal;
    }

    public int getCofRain() {
        return cofRain;
    }

    public int getCofSnow() {
        return cofSnow;
    }

    public String getDate() {
        return date;
    }

    public String getFeelsLike() {
        return feelsLike;
    }

    public float getFeelsLikeVal() {
        return feelsLikeVal;
    }

    public int getFlc() {
        return flc;
    }

    public int getHic() {
        return hic;
    }

    public String getHumidity() {
        return humidity;
    }

    public float getHumidityVal() {
        return humidityVal;
    }

    public String getPrecip() {
        return precip;
    }

    public float getPrecipVal() {
        return precipVal;
    }

    public String getPress() {
        return press;
    }

    public float getPressVal() {
        return pressVal;
    }

    public String getTemp() {
        return temp;
    }

    public float getTempVal() {
        return tempVal;
    }

    public String getTime() {
        return time;
    }

    public String getTm() {
        return tm;
    }

    public String getTmn() {
        return tmn;
    }

    public float getTmnVal() {
        return tmnVal;
    }

    public String getTmx() {
        return tmx;
    }

    public float getTmxVal() {
        return tmxVal;
    }

    public String getUvIndex() {
        return uvIndex;
    }

    public int getUvIndexVal() {
        return uvIndexVal;
    }

    public String getVis() {
        return vis;
    }

    public float getVisVal() {
        return visVal;
    }

    public String getWaveDir() {
        return waveDir;
    }

    public String getWaveDir16p() {
        return waveDir16p;
    }

    public int getWaveDirImageResouceId() {
        return waveDirImageResouceId;
    }

    public String getWaveHeight() {
        return waveHeight;
    }

    public float getWaveHeightVal() {
        return waveHeightVal;
    }

    public String getWavePeriod() {
        return wavePeriod;
    }

    public int getWcc() {
        return wcc;
    }

    public String getWd() {
        return wd;
    }

    public String getWd16p() {
        return wd16p;
    }

    public int getWdImageResourceId() {
        return wdImageResourceId;
    }

    public String getWf() {
        return wf;
    }

    public String getWfCode() {
        return wfCode;
    }

    public String getWfIconUrl() {
        return wfIconUrl;
    }

    public int getWfImageResourceId() {
        return wfImageResourceId;
    }

    public String getWs() {
        return ws;
    }

    public String getWsGust() {
        return wsGust;
    }

    public float getWsGustVal() {
        return wsGustVal;
    }

    public float getWsVal() {
        return wsVal;
    }

    public boolean isGroupHeader() {
        return groupHeader;
    }

    public void setCloudcover(String cloudcover) {
        this.cloudcover = cloudcover;
    }

    public void setCloudcoverVal(float cloudcoverVal) {
        this.cloudcoverVal = cloudcoverVal;
    }

    public void setCofRain(int cofRain) {
        this.cofRain = cofRain;
    }

    public void setCofSnow(int cofSnow) {
        this.cofSnow = cofSnow;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFeelsLike(String feelsLike) {
        this.feelsLike = feelsLike;
    }

    public void setFeelsLikeVal(float feelsLikeVal) {
        this.feelsLikeVal = feelsLikeVal;
    }

    public void setFlc(int flc) {
        this.flc = flc;
    }

    public void setGroupHeader(boolean groupHeader) {
        this.groupHeader = groupHeader;
    }

    public void setHic(int hic) {
        this.hic = hic;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public void setHumidityVal(float humidityVal) {
        this.humidityVal = humidityVal;
    }

    public void setPrecip(String precip) {
        this.precip = precip;
    }

    public void setPrecipVal(float precipVal) {
        this.precipVal = precipVal;
    }

    public void setPress(String press) {
        this.press = press;
    }

    public void setPressVal(float pressVal) {
        this.pressVal = pressVal;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    public void setTempVal(float tempVal) {
        this.tempVal = tempVal;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTm(String tm) {
        this.tm = tm;
    }

    public void setTmn(String tmn) {
        this.tmn = tmn;
    }

    public void setTmnVal(float tmnVal) {
        this.tmnVal = tmnVal;
    }

    public void setTmx(String tmx) {
        this.tmx = tmx;
    }

    public void setTmxVal(float tmxVal) {
        this.tmxVal = tmxVal;
    }

    public void setUvIndex(String uvIndex) {
        this.uvIndex = uvIndex;
    }

    public void setUvIndexVal(int uvIndexVal) {
        this.uvIndexVal = uvIndexVal;
    }

    public void setVis(String vis) {
        this.vis = vis;
    }

    public void setVisVal(float visVal) {
        this.visVal = visVal;
    }

    public void setWaveDir(String waveDir) {
        this.waveDir = waveDir;
    }

    public void setWaveDir16p(String waveDir16p) {
        this.waveDir16p = waveDir16p;
    }

    public void setWaveDirImageResouceId(int waveDirImageResouceId) {
        this.waveDirImageResouceId = waveDirImageResouceId;
    }

    public void setWaveHeight(String waveHeight) {
        this.waveHeight = waveHeight;
    }

    public void setWaveHeightVal(float waveHeightVal) {
        this.waveHeightVal = waveHeightVal;
    }

    public void setWavePeriod(String wavePeriod) {
        this.wavePeriod = wavePeriod;
    }

    public void setWcc(int wcc) {
        this.wcc = wcc;
    }

    public void setWd(String wd) {
        this.wd = wd;
    }

    public void setWd16p(String wd16p) {
        this.wd16p = wd16p;
    }

    public void setWdImageResourceId(int wdImageResourceId) {
        this.wdImageResourceId = wdImageResourceId;
    }

    public void setWf(String wf) {
        this.wf = wf;
    }

    public void setWfCode(String wfCode) {
        this.wfCode = wfCode;
    }

    public void setWfIconUrl(String wfIconUrl) {
        this.wfIconUrl = wfIconUrl;
    }

    public void setWfImageResourceId(int wfImageResourceId) {
        this.wfImageResourceId = wfImageResourceId;
    }

    public void setWs(String ws) {
        this.ws = ws;
    }

    public void setWsGust(String wsGust) {
        this.wsGust = wsGust;
    }

    public void setWsGustVal(float wsGustVal) {
        this.wsGustVal = wsGustVal;
    }

    public void setWsVal(float wsVal) {
        this.wsVal = wsVal;
    }

    /**
     * Prints the fields from groupHeader through tm, labelling the flag isGroupHeader; humidity,
     * vis, press, feelsLike, cloudcover, uvIndex and their numeric halves are not included in this
     * output.
     */
    @Override
    public String toString() {
        return "WForecastItem{" +
                "isGroupHeader=" + groupHeader +
                ", tmn='" + tmn + '\'' +
                ", tmnVal=" + tmnVal +
                ", tmx='" + tmx + '\'' +
                ", tmxVal=" + tmxVal +
                ", date='" + date + '\'' +
                ", time='" + time + '\'' +
                ", temp='" + temp + '\'' +
                ", tempVal=" + tempVal +
                ", ws='" + ws + '\'' +
                ", wsVal=" + wsVal +
                ", wsGust='" + wsGust + '\'' +
                ", wsGustVal=" + wsGustVal +
                ", wd='" + wd + '\'' +
                ", wd16p='" + wd16p + '\'' +
                ", wdImageResourceId=" + wdImageResourceId +
                ", wfCode='" + wfCode + '\'' +
                ", wf='" + wf + '\'' +
                ", wfIconUrl='" + wfIconUrl + '\'' +
                ", wfImageResourceId=" + wfImageResourceId +
                ", precip='" + precip + '\'' +
                ", precipVal=" + precipVal +
                ", cofRain=" + cofRain +
                ", cofSnow=" + cofSnow +
                ", waveHeight='" + waveHeight + '\'' +
                ", waveHeightVal=" + waveHeightVal +
                ", wavePeriod='" + wavePeriod + '\'' +
                ", waveDir='" + waveDir + '\'' +
                ", waveDir16p='" + waveDir16p + '\'' +
                ", hic=" + hic +
                ", wcc=" + wcc +
                ", flc=" + flc +
                ", waveDirImageResouceId=" + waveDirImageResouceId +
                ", tm='" + tm + '\'' +
                '}';
    }

    /**
     * flags is unused. The sequence is the parcel contract shared with the Parcel constructor:
     * first the block from groupHeader to flc, then the humidity-to-uvIndex pairs, then tm. Adding
     * a field means inserting its write and its matching read at the same position in both
     * methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.groupHeader ? 1 : 0);
        dest.writeString(this.tmn);
        dest.writeFloat(this.tmnVal);
        dest.writeString(this.tmx);
        dest.writeFloat(this.tmxVal);
        dest.writeString(this.date);
        dest.writeString(this.time);
        dest.writeString(this.temp);
        dest.writeFloat(this.tempVal);
        dest.writeString(this.ws);
        dest.writeFloat(this.wsVal);
        dest.writeString(this.wsGust);
        dest.writeFloat(this.wsGustVal);
        dest.writeString(this.wd);
        dest.writeString(this.wd16p);
        dest.writeInt(this.wdImageResourceId);
        dest.writeString(this.wfCode);
        dest.writeString(this.wf);
        dest.writeString(this.wfIconUrl);
        dest.writeInt(this.wfImageResourceId);
        dest.writeString(this.precip);
        dest.writeFloat(this.precipVal);
        dest.writeInt(this.cofRain);
        dest.writeInt(this.cofSnow);
        dest.writeString(this.waveHeight);
        dest.writeFloat(this.waveHeightVal);
        dest.writeString(this.wavePeriod);
        dest.writeString(this.waveDir);
        dest.writeString(this.waveDir16p);
        dest.writeInt(this.waveDirImageResouceId);
        dest.writeInt(this.hic);
        dest.writeInt(this.wcc);
        dest.writeInt(this.flc);
        // These pairs go out after flc and before tm, not in declaration order; the Parcel
        // constructor reads them at the same point.
        dest.writeString(this.humidity);
        dest.writeFloat(this.humidityVal);
        dest.writeString(this.vis);
        dest.writeFloat(this.visVal);
        dest.writeString(this.press);
        dest.writeFloat(this.pressVal);
        dest.writeString(this.feelsLike);
        dest.writeFloat(this.feelsLikeVal);
        dest.writeString(this.cloudcover);
        dest.writeFloat(this.cloudcoverVal);
        dest.writeString(this.uvIndex);
        // uvIndexVal goes out as an int to match readInt in the constructor, while the other
        // numeric halves use writeFloat.
        dest.writeInt(this.uvIndexVal);
        dest.writeString(this.tm);
    }
}
