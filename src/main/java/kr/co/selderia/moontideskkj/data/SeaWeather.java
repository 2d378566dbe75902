/*
 * Holds one snapshot of marine observations: a timestamp string plus a list of Buoy records and a
 * list of Lhaws records, and lets the whole tree cross Android component boundaries as a
 * Parcelable. Buoy and Lhaws both implement the nested SeaStation interface, so display code can
 * walk either list and read code, name, air and water temperature, wave heights and wind through
 * the same eight getters. Parceling is recursive: writeToParcel writes the timestamp, then hands
 * each list to Parcel.writeTypedList, which calls every element's own writeToParcel. The Parcel
 * constructor reads them back in the same order through the two nested CREATOR fields. Every
 * reading stays a String, so no parsing or unit conversion happens anywhere in these classes.
 */
package kr.co.selderia.moontideskkj.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Mutable holder: the no-arg constructor leaves all three fields null, and the setters assign the
 * given list references as they are, so a caller that later edits its list also changes what this
 * object returns and parcels.
 */
public class SeaWeather implements Parcelable {
    private String tm;                          // 최신 해양기상관측 데이터 시각
    /**
     * Stays null until setBuoyList runs or a parcel fills it. Parcel.writeTypedList and
     * createTypedArrayList carry a null list through the round trip as null, not as an empty list,
     * so readers of getBuoyList must handle null.
     */
    private List<Buoy> buoyList;                // 해양기상 부이 수신 데이터
    private List<Lhaws> lhawsList;               // 등표

    public SeaWeather() {
    }

    /**
     * Returns the stored reference itself, so adding or removing elements through it changes this
     * object and what a later writeToParcel writes.
     */
    public List<Buoy> getBuoyList() {
        return buoyList;
    }

    public List<Lhaws> getLhawsList() {
        return lhawsList;
    }

    public String getTm() {
        return tm;
    }

    public void setBuoyList(List<Buoy> buoyList) {
        this.buoyList = buoyList;
    }

    public void setLhawsList(List<Lhaws> lhawsList) {
        this.lhawsList = lhawsList;
    }

    public void setTm(String tm) {
        this.tm = tm;
    }

    @Override
    public String toString() {
        // Debug text only; List.toString calls Buoy.toString and Lhaws.toString on each element,
        // so one call prints every field of every station.
        return "SeaWeather{" +
                "tm='" + tm + '\'' +
                ", buoyList=" + buoyList +
                ", lhawsList=" + lhawsList +
                '}';
    }

    /**
     * Reads in exactly the order writeToParcel wrote: timestamp, then buoy list, then Lhaws list.
     * A parcel carries no field names, so reordering only one of the two methods would hand buoy
     * data to the Lhaws CREATOR and corrupt the result or fail the read.
     */
    protected SeaWeather(Parcel in) {
        tm = in.readString();
        buoyList = in.createTypedArrayList(Buoy.CREATOR);
        lhawsList = in.createTypedArrayList(Lhaws.CREATOR);
    }

    /**
     * Zero because nothing written here is a file descriptor; only strings and nested Parcelables
     * go into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tm);
        dest.writeTypedList(buoyList);
        dest.writeTypedList(lhawsList);
    }

    /**
     * Android looks this static field up by name when it rebuilds a SeaWeather, for example from
     * an Intent extra or a saved Bundle. newArray only allocates an empty array of the requested
     * size for the framework to fill.
     */
    public static final Creator<SeaWeather> CREATOR = new Creator<SeaWeather>() {
        @Override
        public SeaWeather createFromParcel(Parcel in) {
            return new SeaWeather(in);
        }

        @Override
        public SeaWeather[] newArray(int size) {
            return new SeaWeather[size];
        }
    };

    /**
     * One ocean-buoy record of 19 string fields. Through SeaStation it exposes only the first wind
     * pair wd1 and ws1, ta, tw, whMax and whSig. The second wind pair, the gust speeds, pa, hm,
     * whAve, wp and wo are reachable only through the Buoy-specific getters.
     */
    public static class Buoy implements Parcelable, SeaStation {
        private String tm;            // 관측시간
        private String stnId;         // 지점코드
        private String stnKo;         // 관측 지점 명
        private String stnEn;         // 관측 지점 영문 명
        private String wd1;           // 풍향1<br>(16방위)
        private String ws1;           // 풍속1
        private String ws1Gst;        // 돌풍 중에서 가장 큰 순간 돌풍풍속1
        private String wd2;           // 풍향2(으)<br>(16방위)
        private String ws2;           // 풍속2
        private String ws2Gst;        // 돌풍 중에서 가장 큰 순간 돌풍풍속2
        private String pa;            // 기압
        private String hm;            // 습도
        private String ta;            // 기온
        private String tw;            // 수온
        private String whMax;         // 최대파고
        private String whSig;         // 유의파고
        private String whAve;         // 평균파고
        private String wp;            // 파주기
        private String wo;            // 파향(16방위)

        public Buoy() {
        }

        /**
         * Reads the 19 strings in the same fixed order writeToParcel writes them, tm first and wo
         * last. Because every field is a String, a mismatch raises no error and values just land
         * in the wrong fields: swapping ws1 and ws1Gst in one method would show the gust value as
         * the wind speed.
         */
        protected Buoy(Parcel in) {
            tm = in.readString();
            stnId = in.readString();
            stnKo = in.readString();
            stnEn = in.readString();
            wd1 = in.readString();
            ws1 = in.readString();
            ws1Gst = in.readString();
            wd2 = in.readString();
            ws2 = in.readString();
            ws2Gst = in.readString();
            pa = in.readString();
            hm = in.readString();
            ta = in.readString();
            tw = in.readString();
            whMax = in.readString();
            whSig = in.readString();
            whAve = in.readString();
            wp = in.readString();
            wo = in.readString();
        }

        /**
         * Used by SeaWeather through createTypedArrayList to rebuild each element of buoyList.
         */
        public static final Creator<Buoy> CREATOR = new Creator<Buoy>() {
            @Override
            public Buoy createFromParcel(Parcel in) {
                return new Buoy(in);
            }

            @Override
            public Buoy[] newArray(int size) {
                return new Buoy[size];
            }
        };

        @Override
        public String getCode() {
            return stnId;
        }

        public String getHm() {
            return hm;
        }

        @Override
        public String getName() {
            return stnKo;
        }

        public String getPa() {
            return pa;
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

        @Override
        public String getTempAir() {
            return ta;
        }

        @Override
        public String getTempWater() {
            return tw;
        }

        public String getTm() {
            return tm;
        }

        public String getTw() {
            return tw;
        }

        @Override
        public String getWaveHeightMax() {
            return whMax;
        }

        @Override
        public String getWaveHeightSig() {
            return whSig;
        }

        public String getWd1() {
            return wd1;
        }

        public String getWd2() {
            return wd2;
        }

        public String getWhAve() {
            return whAve;
        }

        public String getWhMax() {
            return whMax;
        }

        public String getWhSig() {
            return whSig;
        }

        @Override
        public String getWindDir() {
            return wd1;
        }

        @Override
        public String getWindSpeed() {
            return ws1;
        }

        public String getWo() {
            return wo;
        }

        public String getWp() {
            return wp;
        }

        public String getWs1() {
            return ws1;
        }

        public String getWs1Gst() {
            return ws1Gst;
        }

        public String getWs2() {
            return ws2;
        }

        public String getWs2Gst() {
            return ws2Gst;
        }

        public void setHm(String hm) {
            this.hm = hm;
        }

        public void setPa(String pa) {
            this.pa = pa;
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

        public void setTm(String tm) {
            this.tm = tm;
        }

        public void setTw(String tw) {
            this.tw = tw;
        }

        public void setWd1(String wd1) {
            this.wd1 = wd1;
        }

        public void setWd2(String wd2) {
            this.wd2 = wd2;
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

        public void setWo(String wo) {
            this.wo = wo;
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

        public void setWs2(String ws2) {
            this.ws2 = ws2;
        }

        public void setWs2Gst(String ws2Gst) {
            this.ws2Gst = ws2Gst;
        }

        @Override
        public String toString() {
            return "Buoy{" +
                    "tm='" + tm + '\'' +
                    ", stnId='" + stnId + '\'' +
                    ", stnKo='" + stnKo + '\'' +
                    ", stnEn='" + stnEn + '\'' +
                    ", wd1='" + wd1 + '\'' +
                    ", ws1='" + ws1 + '\'' +
                    ", ws1Gst='" + ws1Gst + '\'' +
                    ", wd2='" + wd2 + '\'' +
                    ", ws2='" + ws2 + '\'' +
                    ", ws2Gst='" + ws2Gst + '\'' +
                    ", pa='" + pa + '\'' +
                    ", hm='" + hm + '\'' +
                    ", ta='" + ta + '\'' +
                    ", tw='" + tw + '\'' +
                    ", whMax='" + whMax + '\'' +
                    ", whSig='" + whSig + '\'' +
                    ", whAve='" + whAve + '\'' +
                    ", wp='" + wp + '\'' +
                    ", wo='" + wo + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(tm);
            dest.writeString(stnId);
            dest.writeString(stnKo);
            dest.writeString(stnEn);
            dest.writeString(wd1);
            dest.writeString(ws1);
            dest.writeString(ws1Gst);
            dest.writeString(wd2);
            dest.writeString(ws2);
            dest.writeString(ws2Gst);
            dest.writeString(pa);
            dest.writeString(hm);
            dest.writeString(ta);
            dest.writeString(tw);
            dest.writeString(whMax);
            dest.writeString(whSig);
            dest.writeString(whAve);
            dest.writeString(wp);
            dest.writeString(wo);
        }
    }

    /**
     * One Lhaws record of 20 string fields. It maps SeaStation onto its single wind pair wd and
     * ws, plus ta, tw, whMax and whSig. wdIns, wsIns, wsInsTm, the taMin and taMax values with
     * their times, ps, wp and ls are only reachable through Lhaws getters. Unlike Buoy it has no
     * whAve or wo field, and it holds pressure in ps rather than pa.
     */
    public static class Lhaws implements Parcelable, SeaStation {
        private String tm;            // 관측시간
        private String stnId;         // 지점코드
        private String stnKo;         // 지점 한글명
        private String stnEn;         // 지점 영문 명
        private String wd;            // 풍향
        private String ws;            // 풍속
        private String wdIns;         // 순간풍향
        private String wsIns;         // 순간풍속
        private String wsInsTm;       // 순간풍속 발생시간
        private String ta;            // 기온
        private String taMin;         // 기온최저
        private String taMinTm;       // 기온최저 발생시간
        private String taMax;         // 기온최고
        private String taMaxTm;       // 기온최고 발생시간
        private String ps;            // 해면기압
        private String tw;            // 수온
        private String whMax;         // 최대파고
        private String whSig;         // 유의파고
        private String wp;            // 파주기
        private String ls;            // 조석

        public Lhaws() {
        }

        /**
         * Reads 20 strings in writeToParcel's order, tm first and ls last. A misordered pair
         * raises no error and only shifts values between fields.
         */
        protected Lhaws(Parcel in) {
            tm = in.readString();
            stnId = in.readString();
            stnKo = in.readString();
            stnEn = in.readString();
            wd = in.readString();
            ws = in.readString();
            wdIns = in.readString();
            wsIns = in.readString();
            wsInsTm = in.readString();
            ta = in.readString();
            taMin = in.readString();
            taMinTm = in.readString();
            taMax = in.readString();
            taMaxTm = in.readString();
            ps = in.readString();
            tw = in.readString();
            whMax = in.readString();
            whSig = in.readString();
            wp = in.readString();
            ls = in.readString();
        }

        /**
         * Used by SeaWeather's createTypedArrayList to rebuild each element of lhawsList.
         */
        public static final Creator<Lhaws> CREATOR = new Creator<Lhaws>() {
            @Override
            public Lhaws createFromParcel(Parcel in) {
                return new Lhaws(in);
            }

            @Override
            public Lhaws[] newArray(int size) {
                return new Lhaws[size];
            }
        };

        @Override
        public String getCode() {
            return stnId;
        }

        public String getLs() {
            return ls;
        }

        @Override
        public String getName() {
            return stnKo;
        }

        public String getPs() {
            return ps;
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

        public String getTaMaxTm() {
            return taMaxTm;
        }

        public String getTaMin() {
            return taMin;
        }

        public String getTaMinTm() {
            return taMinTm;
        }

        @Override
        public String getTempAir() {
            return ta;
        }

        @Override
        public String getTempWater() {
            return tw;
        }

        public String getTm() {
            return tm;
        }

        public String getTw() {
            return tw;
        }

        @Override
        public String getWaveHeightMax() {
            return whMax;
        }

        @Override
        public String getWaveHeightSig() {
            return whSig;
        }

        public String getWd() {
            return wd;
        }

        public String getWdIns() {
            return wdIns;
        }

        public String getWhMax() {
            return whMax;
        }

        public String getWhSig() {
            return whSig;
        }

        @Override
        public String getWindDir() {
            return wd;
        }

        @Override
        public String getWindSpeed() {
            return ws;
        }

        public String getWp() {
            return wp;
        }

        public String getWs() {
            return ws;
        }

        public String getWsIns() {
            return wsIns;
        }

        public String getWsInsTm() {
            return wsInsTm;
        }

        public void setLs(String ls) {
            this.ls = ls;
        }

        public void setPs(String ps) {
            this.ps = ps;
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

        public void setWd(String wd) {
            this.wd = wd;
        }

        public void setWdIns(String wdIns) {
            this.wdIns = wdIns;
        }

        public void setWhMax(String whMax) {
            this.whMax = whMax;
        }

        public void setWhSig(String whSig) {
            this.whSig = whSig;
        }

        public void setWp(String wp) {
            this.wp = wp;
        }

        public void setWs(String ws) {
            this.ws = ws;
        }

        public void setWsIns(String wsIns) {
            this.wsIns = wsIns;
        }

        public void setWsInsTm(String wsInsTm) {
            this.wsInsTm = wsInsTm;
        }

        @Override
        public String toString() {
            return "Lhaws{" +
                    "tm='" + tm + '\'' +
                    ", stnId='" + stnId + '\'' +
                    ", stnKo='" + stnKo + '\'' +
                    ", stnEn='" + stnEn + '\'' +
                    ", wd='" + wd + '\'' +
                    ", ws='" + ws + '\'' +
                    ", wdIns='" + wdIns + '\'' +
                    ", wsIns='" + wsIns + '\'' +
                    ", wsInsTm='" + wsInsTm + '\'' +
                    ", ta='" + ta + '\'' +
                    ", taMin='" + taMin + '\'' +
                    ", taMinTm='" + taMinTm + '\'' +
                    ", taMax='" + taMax + '\'' +
                    ", taMaxTm='" + taMaxTm + '\'' +
                    ", ps='" + ps + '\'' +
                    ", tw='" + tw + '\'' +
                    ", whMax='" + whMax + '\'' +
                    ", whSig='" + whSig + '\'' +
                    ", wp='" + wp + '\'' +
                    ", ls='" + ls + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(tm);
            dest.writeString(stnId);
            dest.writeString(stnKo);
            dest.writeString(stnEn);
            dest.writeString(wd);
            dest.writeString(ws);
            dest.writeString(wdIns);
            dest.writeString(wsIns);
            dest.writeString(wsInsTm);
            dest.writeString(ta);
            dest.writeString(taMin);
            dest.writeString(taMinTm);
            dest.writeString(taMax);
            dest.writeString(taMaxTm);
            dest.writeString(ps);
            dest.writeString(tw);
            dest.writeString(whMax);
            dest.writeString(whSig);
            dest.writeString(wp);
            dest.writeString(ls);
        }
    }

    /**
     * Common read-only view of Buoy and Lhaws. Each method returns the raw String held by the
     * record, which is null when the record came from the no-arg constructor and was never set, so
     * callers must format and null-check themselves.
     */
    public interface SeaStation {

        /**
         * Returns stnId in both implementations.
         */
        String getCode();

        /**
         * Returns stnKo in both implementations.
         */
        String getName();

        String getTempAir();

        String getTempWater();

        String getWaveHeightMax();

        String getWaveHeightSig();

        /**
         * Buoy answers from wd1 and ws1, Lhaws from wd and ws; getWindSpeed follows the same
         * split.
         */
        String getWindDir();

        String getWindSpeed();
    }
}
