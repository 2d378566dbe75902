/*
 * Turns one station's observation, received as a JSON object with snake_case keys, into a flat
 * Parcelable record of 35 String fields, with a few display helpers on top. The JSON constructor
 * copies each key into its field, and a missing or JSON-null key becomes an empty string. The
 * no-arg constructor instead leaves every field null until a setter runs. writeToParcel and the
 * Parcel constructor share one fixed order for the 35 strings. The Ex getters and
 * getStationTypeName derive display text by adding a unit or mapping the station type to a Korean
 * label, and they return an empty string when there is nothing to show.
 */
package kr.co.selderia.moontideskkj.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is a String and no value is parsed here, so any numeric comparison, sorting or
 * arithmetic is left to callers.
 */
public class SeaWeatherObs implements Parcelable {

    private String stnId;            // 관측 지점 번호
    private String stnKo;            // 관측 지점 명
    private String stnEn;            // 관측 지점 명 영문
    private String lng;              // 경도
    private String lat;              // 위도
    /**
     * Only the three values listed in this comment get a label from getStationTypeName, and the
     * match ignores case.
     */
    private String stationType;      // 지점 유형 ( 해양부이: buoy, 파고부이: seaBuoy, 등표: lhaws )
    private String tm;               // 관측 시간/일시
    private String areaId;           // 해역 코드
    private String areaKo;           // 해역 명

    private String wd1Deg;           // 풍향1 (16방위) Degree
    private String wd1;              // 풍향1 (16방위)
    private String wd1Gst;           // 풍향1 (16방위) 돌풍
    private String ws1;              // 풍속1
    private String ws1Gst;           // 돌풍 중에서 가장 큰 순간 돌풍풍속1
    private String ws1GstTm;         // 순간풍속 발생시간
    private String wd2Deg;           // 풍향2 (16방위) Degree
    private String wd2;              // 풍향2 (16방위)
    private String ws2;              // 풍속2
    private String ws2Gst;           // 돌풍 중에서 가장 큰 순간 돌풍풍속2
    private String pa;               // 기압
    private String hm;               // 습도
    private String ta;               // 기온
    private String taMax;            // 최대 기온
    private String taMaxTm;          // 최대 기온 발생시간
    private String taMin;            // 최소 기온
    private String taMinTm;          // 최소 기온 발생시간
    private String tw;               // 수온

    private String vt;               // visibility 해무시정
    private String ls;               // 조석

    private String whMax;            // 최대파고 <br>waveHeight
    private String whSig;            // 유의파고 <br>significantWaveHeight
    private String whAve;            // 평균파고 <br>averageWaveHeight
    private String wp;               // 파주기 <br>wavePeriod
    private String woDeg;            // 파향 Degree
    private String wo;               // 파향(16방위)

    public SeaWeatherObs() {
    }

    // 오브젝트 분해
    public SeaWeatherObs(JSONObject jObject) throws JSONException {
        // ws2G only holds the empty fallback for wo at the end, so wo follows the same
        // empty-string rule as every other field.
        String ws2G = "";

        // Each line follows one rule: JSONObject.isNull is true both for an absent key and for an
        // explicit JSON null, so {} and {"stn_id": null} both give stnId = "". No field set by
        // this constructor is ever null, while {"stn_id": "22101"} stores that text unchanged.
        this.stnId = (jObject.isNull("stn_id") ? "" : jObject.getString("stn_id"));
        this.stnKo = (jObject.isNull("stn_ko") ? "" : jObject.getString("stn_ko"));
        this.stnEn = (jObject.isNull("stn_en") ? "" : jObject.getString("stn_en"));
        this.lng = (jObject.isNull("lng") ? "" : jObject.getString("lng"));
        this.lat = (jObject.isNull("lat") ? "" : jObject.getString("lat"));
        this.stationType = (jObject.isNull("station_type") ? "" : jObject.getString("station_type"));
        this.tm = (jObject.isNull("tm") ? "" : jObject.getString("tm"));
        this.areaId = (jObject.isNull("area_id") ? "" : jObject.getString("area_id"));
        this.areaKo = (jObject.isNull("area_ko") ? "" : jObject.getString("area_ko"));

        // Each key is the snake_case form of its field name, for example ws1_gst_tm feeds
        // ws1GstTm, so a renamed server key silently leaves its field empty instead of throwing.
        this.wd1Deg = (jObject.isNull("wd1_deg") ? "" : jObject.getString("wd1_deg"));
        this.wd1 = (jObject.isNull("wd1") ? "" : jObject.getString("wd1"));
        this.wd1Gst = (jObject.isNull("wd1_gst") ? "" : jObject.getString("wd1_gst"));
        this.ws1 = (jObject.isNull("ws1") ? "" : jObject.getString("ws1"));
        this.ws1Gst = (jObject.isNull("ws1_gst") ? "" : jObject.getString("ws1_gst"));
        this.ws1GstTm = (jObject.isNull("ws1_gst_tm") ? "" : jObject.getString("ws1_gst_tm"));
        this.wd2Deg = (jObject.isNull("wd2_deg") ? "" : jObject.getString("wd2_deg"));
        this.wd2 = (jObject.isNull("wd2") ? "" : jObject.getString("wd2"));
        this.ws2 = (jObject.isNull("ws2") ? "" : jObject.getString("ws2"));
        this.ws2Gst = (jObject.isNull("ws2_gst") ? "" : jObject.getString("ws2_gst"));
        this.pa = (jObject.isNull("pa") ? "" : jObject.getString("pa"));
        this.hm = (jObject.isNull("hm") ? "" : jObject.getString("hm"));
        this.ta = (jObject.isNull("ta") ? "" : jObject.getString("ta"));
        this.taMax = (jObject.isNull("ta_max") ? "" : jObject.getString("ta_max"));
        this.taMaxTm = (jObject.isNull("ta_max_tm") ? "" : jObject.getString("ta_max_tm"));
        this.taMin = (jObject.isNull("ta_min") ? "" : jObject.getString("ta_min"));
        this.taMinTm = (jObject.isNull("ta_min_tm") ? "" : jObject.getString("ta_min_tm"));
        this.tw = (jObject.isNull("tw") ? "" : jObject.getString("tw"));

        this.vt = (jObject.isNull("vt") ? "" : jObject.getString("vt"));
        this.ls = (jObject.isNull("ls") ? "" : jObject.getString("ls"));

        // wo is the one field whose fallback is written as ws2G; it holds the same empty string.
        this.whMax = (jObject.isNull("wh_max") ? "" : jObject.getString("wh_max"));
        this.whSig = (jObject.isNull("wh_sig") ? "" : jObject.getString("wh_sig"));
        this.whAve = (jObject.isNull("wh_ave") ? "" : jObject.getString("wh_ave"));
        this.wp = (jObject.isNull("wp") ? "" : jObject.getString("wp"));
        this.woDeg = (jObject.isNull("wo_deg") ? "" : jObject.getString("wo_deg"));
        this.wo = (jObject.isNull("wo") ? ws2G : jObject.getString("wo"));
    }

    /**
     * Reads the 35 strings in exactly writeToParcel's order, stnId first and wo last, nulls
     * included. Since every field is a String, a misordered pair throws nothing and only moves
     * values between fields.
     */
    protected SeaWeatherObs(Parcel in) {
        stnId = in.readString();
        stnKo = in.readString();
        stnEn = in.readString();
        lng = in.readString();
        lat = in.readString();
        stationType = in.readString();
        tm = in.readString();
        areaId = in.readString();
        areaKo = in.readString();

        wd1Deg = in.readString();
        wd1 = in.readString();
        wd1Gst = in.readString();
        ws1 = in.readString();
        ws1Gst = in.readString();
        ws1GstTm = in.readString();
        wd2Deg = in.readString();
        wd2 = in.readString();
        ws2 = in.readString();
        ws2Gst = in.readString();
        pa = in.readString();
        hm = in.readString();
        ta = in.readString();
        taMax = in.readString();
        taMaxTm = in.readString();
        taMin = in.readString();
        taMinTm = in.readString();
        tw = in.readString();

        vt = in.readString();
        ls = in.readString();

        whMax = in.readString();
        whSig = in.readString();
        whAve = in.readString();
        wp = in.readString();
        woDeg = in.readString();
        wo = in.readString();
    }

    /**
     * Android uses this to rebuild a SeaWeatherObs from a Parcel, for example from Intent extras;
     * newArray only allocates the array.
     */
    public static final Creator<SeaWeatherObs> CREATOR = new Creator<SeaWeatherObs>() {
        @Override
        public SeaWeatherObs createFromParcel(Parcel in) {
            return new SeaWeatherObs(in);
        }

        @Override
        public SeaWeatherObs[] newArray(int size) {
            return new SeaWeatherObs[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "SeaWeatherObs{" +
                "stnId='" + stnId + '\'' +
                ", stnKo='" + stnKo + '\'' +
                ", stnEn='" + stnEn + '\'' +
                ", lng='" + lng + '\'' +
                ", lat='" + lat + '\'' +
                ", stationType='" + stationType + '\'' +
                ", tm='" + tm + '\'' +
                ", areaId='" + areaId + '\'' +
                ", areaKo='" + areaKo + '\'' +
                ", wd1Deg='" + wd1Deg + '\'' +
                ", wd1='" + wd1 + '\'' +
                ", wd1Gst='" + wd1Gst + '\'' +
                ", ws1='" + ws1 + '\'' +
                ", ws1Gst='" + ws1Gst + '\'' +
                ", ws1GstTm='" + ws1GstTm + '\'' +
                ", wd2Deg='" + wd2Deg + '\'' +
                ", wd2='" + wd2 + '\'' +
                ", ws2='" + ws2 + '\'' +
                ", ws2Gst='" + ws2Gst + '\'' +
                ", pa='" + pa + '\'' +
                ", hm='" + hm + '\'' +
                ", ta='" + ta + '\'' +
                ", taMax='" + taMax + '\'' +
                ", taMaxTm='" + taMaxTm + '\'' +
                ", taMin='" + taMin + '\'' +
                ", taMinTm='" + taMinTm + '\'' +
                ", tw='" + tw + '\'' +
                ", vt='" + vt + '\'' +
                ", ls='" + ls + '\'' +
                ", whMax='" + whMax + '\'' +
                ", whSig='" + whSig + '\'' +
                ", whAve='" + whAve + '\'' +
                ", wp='" + wp + '\'' +
                ", woDeg='" + woDeg + '\'' +
                ", wo='" + wo + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(stnId);
        dest.writeString(stnKo);
        dest.writeString(stnEn);
        dest.writeString(lng);
        dest.writeString(lat);
        dest.writeString(stationType);
        dest.writeString(tm);
        dest.writeString(areaId);
        dest.writeString(areaKo);

        dest.writeString(wd1Deg);
        dest.writeString(wd1);
        dest.writeString(wd1Gst);
        dest.writeString(ws1);
        dest.writeString(ws1Gst);
        dest.writeString(ws1GstTm);
        dest.writeString(wd2Deg);
        dest.writeString(wd2);
        dest.writeString(ws2);
        dest.writeString(ws2Gst);
        dest.writeString(pa);
        dest.writeString(hm);
        dest.writeString(ta);
        dest.writeString(taMax);
        dest.writeString(taMaxTm);
        dest.writeString(taMin);
        dest.writeString(taMinTm);
        dest.writeString(tw);

        dest.writeString(vt);
        dest.writeString(ls);

        dest.writeString(whMax);
        dest.writeString(whSig);
        dest.writeString(whAve);
        dest.writeString(wp);
        dest.writeString(woDeg);
        dest.writeString(wo);
    }

    /**
     * These plain getters return the stored strings unformatted; the Ex variants give display text
     * with units.
     */
    public String getAreaId() {
        return areaId;
    }

    public String getAreaKo() {
        return areaKo;
    }

    public String getHm() {
        return hm;
    }

    /**
     * lat and lng stay strings; callers that need coordinates must parse them and handle "" when
     * the JSON omitted the key.
     */
    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getLs() {
        return ls;
    }

    public String getPa() {
        return pa;
    }

    public String getStationType() {
        return stationType;
    }

    /**
     * Maps stationType to a Korean label ignoring case: "BUOY" or "buoy" gives 해양부이, and "SeaBuoy"
     * gives 파고부이. Any other value, including "" and null (equalsIgnoreCase returns false for
     * null), gives "". The buoy test cannot catch seaBuoy because it compares whole strings, not
     * prefixes.
     */
    public String getStationTypeName() {
        String res = "";

        if ("buoy".equalsIgnoreCase(stationType)) {
            res = "해양부이";
        } else if ("seaBuoy".equalsIgnoreCase(stationType)) {
            res = "파고부이";
        } else if ("lhaws".equalsIgnoreCase(stationType)) {
            res = "등표";
        } else {
            res = "";
        }

        return res;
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

    /**
     * Appends ℃ only when ta is non-null, non-empty and not "-": "12.3" becomes "12.3℃", while "",
     * "-" and null all become "". The null test matters for objects from the no-arg constructor or
     * setters, since only the JSON constructor guarantees non-null fields. The value is not
     * parsed, so any other text also gets the suffix.
     */
    public String getTaEx() {
        if (ta != null && !"".equals(ta) && !"-".equals(ta)) {
            return ta + "℃";
        }
        return "";
    }

    public String getTaMax() {
        return taMax;
    }

    public String getTaMaxTm() {
        return taMaxTm;
    }

    public String getTaMin() {
        return taMin;
    }

    public String getTaMinTm() {
        return taMinTm;
    }

    /**
     * Returned as received; no date parsing happens in this class.
     */
    public String getTm() {
        return tm;
    }

    public String getTw() {
        return tw;
    }

    /**
     * Same rule as getTaEx, applied to tw.
     */
    public String getTwEx() {
        if (tw != null && !"".equals(tw) && !"-".equals(tw)) {
            return tw + "℃";
        }
        return "";
    }

    public String getVt() {
        return vt;
    }

    public String getWd1() {
        return wd1;
    }

    public String getWd1Deg() {
        return wd1Deg;
    }

    public String getWd1Gst() {
        return wd1Gst;
    }

    public String getWd2() {
        return wd2;
    }

    public String getWd2Deg() {
        return wd2Deg;
    }

    public String getWhAve() {
        return whAve;
    }

    public String getWhMax() {
        return whMax;
    }

    /**
     * Same rule with a metre suffix: whMax "1.5" gives "1.5m", and "-" gives "".
     */
    public String getWhMaxEx() {
        if (whMax != null && !"".equals(whMax) && !"-".equals(whMax)) {
            return whMax + "m";
        }
        return "";
    }

    public String getWhSig() {
        return whSig;
    }

    /**
     * Same rule as getWhMaxEx, applied to whSig.
     */
    public String getWhSigEx() {
        if (whSig != null && !"".equals(whSig) && !"-".equals(whSig)) {
            return whSig + "m";
        }
        return "";
    }

    public String getWo() {
        return wo;
    }

    public String getWoDeg() {
        return woDeg;
    }

    public String getWp() {
        return wp;
    }

    public String getWs1() {
        return ws1;
    }

    /**
     * Same rule for ws1 with suffix m/s, so "4.2" gives "4.2m/s". ws2 and the gust speeds have no
     * formatted getter.
     */
    public String getWs1Ex() {
        if (ws1 != null && !"".equals(ws1) && !"-".equals(ws1)) {
            return ws1 + "m/s";
        }
        return "";
    }

    public String getWs1Gst() {
        return ws1Gst;
    }

    public String getWs1GstTm() {
        return ws1GstTm;
    }

    public String getWs2() {
        return ws2;
    }

    public String getWs2Gst() {
        return ws2Gst;
    }

    /**
     * Setters store values as given, without the JSON constructor's empty-string normalisation.
     * Passing null makes the matching Ex getter return "" and toString print null.
     */
    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public void setAreaKo(String areaKo) {
        this.areaKo = areaKo;
    }

    public void setHm(String hm) {
        this.hm = hm;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setLs(String ls) {
        this.ls = ls;
    }

    public void setPa(String pa) {
        this.pa = pa;
    }

    /**
     * getStationTypeName computes its label on each call, so a new value here changes its result
     * at once.
     */
    public void setStationType(String stationType) {
        this.stationType = stationType;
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

    public void setTaMaxTm(String taMaxTm) {
        this.taMaxTm = taMaxTm;
    }

    public void setTaMin(String taMin) {
        this.taMin = taMin;
    }

    public void setTaMinTm(String taMinTm) {
        this.taMinTm = taMinTm;
    }

    public void setTm(String tm) {
        this.tm = tm;
    }

    public void setTw(String tw) {
        this.tw = tw;
    }

    public void setVt(String vt) {
        this.vt = vt;
    }

    public void setWd1(String wd1) {
        this.wd1 = wd1;
    }

    public void setWd1Deg(String wd1Deg) {
        this.wd1Deg = wd1Deg;
    }

    public void setWd1Gst(String wd1Gst) {
        this.wd1Gst = wd1Gst;
    }

    public void setWd2(String wd2) {
        this.wd2 = wd2;
    }

    public void setWd2Deg(String wd2Deg) {
        this.wd2Deg = wd2Deg;
    }

    public void setWhAve(String whAve) {
        this.whAve = whAve;
    }

    public void setWhMax(String whMax) {
        this.whMax = whMax;
    }

    public void setWhSig(String whSig) {
        this.whSig = whSig;
    }

    /**
     * wo and woDeg are independent fields; setting one leaves the other unchanged, and nothing
     * derives one from the other.
     */
    public void setWo(String wo) {
        this.wo = wo;
    }

    public void setWoDeg(String woDeg) {
        this.woDeg = woDeg;
    }

    public void setWp(String wp) {
        this.wp = wp;
    }

    public void setWs1(String ws1) {
        this.ws1 = ws1;
    }

    public void setWs1Gst(String ws1Gst) {
        this.ws1Gst = ws1Gst;
    }

    public void setWs1GstTm(String ws1GstTm) {
        this.ws1GstTm = ws1GstTm;
    }

    public void setWs2(String ws2) {
        this.ws2 = ws2;
    }

    public void setWs2Gst(String ws2Gst) {
        this.ws2Gst = ws2Gst;
    }
}
