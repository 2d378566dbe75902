package kr.co.selderia.moontideskkj.data;

import java.io.Serializable;
import java.util.Date;

/**
* 물때 정보
*/
public class TideData implements Serializable {

    /**
     * Numbered 1 to 9 in the same order as the TideDataType constants, which carry the same
     * numbers.
     */
    public static final int TIDE_DATA_ALL = 1;
    public static final int TIDE_DATA_TIDE = TIDE_DATA_ALL + 1;
    public static final int TIDE_DATA_WEATHER = TIDE_DATA_TIDE + 1;
    public static final int TIDE_DATA_WEATHER_ODAM = TIDE_DATA_WEATHER + 1;
    public static final int TIDE_DATA_WEATHER_VSDFS = TIDE_DATA_WEATHER_ODAM + 1;
    public static final int TIDE_DATA_WEATHER_DFS = TIDE_DATA_WEATHER_VSDFS + 1;
    public static final int TIDE_DATA_WEATHER_MIDTERM = TIDE_DATA_WEATHER_DFS + 1;
    public static final int TIDE_DATA_WEATHER_OCEAN_DAILY = TIDE_DATA_WEATHER_MIDTERM + 1;
    public static final int TIDE_DATA_WEATHER_OCEAN_MIDTERM = TIDE_DATA_WEATHER_OCEAN_DAILY + 1;

    /**
     * Chooses which group of parts isValid checks. Each constant's number matches the TIDE_DATA_*
     * value at the same position, but isValid compares the constants themselves, never the
     * numbers.
     */
    public enum TideDataType {
        All(1), TidePart(2), WeatherPart(3), WeatherPartOdam(4), WeatherPartVsdfs(5), WeatherPartDfs(6),
        WeatherPartMidterm(7), WeatherPartOceanDaily(8), WeatherPartOceanMidterm(9);

        TideDataType(int value) {}
    }

    /**
     * currentDate is the only field set at construction. Every forecast part starts null until its
     * setter is called.
     */
    private Date currentDate;                // 조회 날짜
    /**
     * odam, vsdfs and dfs share the Dfs type and are told apart only by which field holds them.
     */
    private Dfs odam;
    private Dfs vsdfs;
    private Dfs dfs;
    private MidtermForecast midterm;         // 중기예보
    private OceanForecast oceanDaily;        // 해상예보
    private OceanForecast oceanMidterm;      // 해상중기예보
    private SunRiset sunRiset;               // 일출, 일몰 정보
    private Luna luna;                       // 월령
    private TideLocation tideLocation;       // 물때 관측소 정보
    private TideForecast tideForecast;       // 물때 정보

    public TideData() {
        currentDate = new Date();            // 기본값은 현재 날짜로
    }

    /**
     * @return the currentDate
     */
    public Date getCurrentDate() {
        return currentDate;
    }

    /**
     * @return the dfs
     */
    public Dfs getDfs() {
        return dfs;
    }

    /**
     * @return the luna
     */
    public Luna getLuna() {
        return luna;
    }

    /**
     * @return the midterm
     */
    public MidtermForecast getMidterm() {
        return midterm;
    }

    /**
     * @return the oceanDaily
     */
    public OceanForecast getOceanDaily() {
        return oceanDaily;
    }

    /**
     * @return the oceanMidterm
     */
    public OceanForecast getOceanMidterm() {
        return oceanMidterm;
    }

    /**
     * @return the odam
     */
    public Dfs getOdam() {
        return odam;
    }

    /**
     * @return the sunRiset
     */
    public SunRiset getSunRiset() {
        return sunRiset;
    }

    /**
     * @return the tideForecast
     */
    public TideForecast getTideForecast() {
        return tideForecast;
    }

    /**
     * @return the tideLocation
     */
    public TideLocation getTideLocation() {
        return tideLocation;
    }

    /**
     * @return the vsdfs
     */
    public Dfs getVsdfs() {
        return vsdfs;
    }

    /**
     * 지정한 범위의 데이터가 유효한 지 확인
     * @param tideDataType 유효성 확인 항목 유형
     * @return 지정 항목 유효성 여부
     */
    public boolean isValid(TideDataType tideDataType) {
        // All needs all ten parts, which is the TidePart group plus the WeatherPart group.
        // currentDate is never checked by any type.
        if (tideDataType == TideDataType.All) {
            if (odam == null) return false;
            if (vsdfs == null) return false;
            if (dfs == null) return false;
            if (midterm == null) return false;
            if (oceanDaily == null) return false;
            if (oceanMidterm == null) return false;
            if (tideLocation == null) return false;
            if (tideForecast == null) return false;
            if (luna == null) return false;
            if (sunRiset == null) return false;
            return true;
        } else if (tideDataType == TideDataType.TidePart) {
            // The tide group needs station, forecast, moon and sun data all present.
            if (tideLocation == null) return false;
            if (tideForecast == null) return false;
            if (luna == null) return false;
            if (sunRiset == null) return false;
            return true;
        } else if (tideDataType == TideDataType.WeatherPart) {
            // The weather group needs all six forecast parts present.
            if (odam == null) return false;
            if (vsdfs == null) return false;
            if (dfs == null) return false;
            if (midterm == null) return false;
            if (oceanDaily == null) return false;
            if (oceanMidterm == null) return false;
            return true;
        } else if (tideDataType == TideDataType.WeatherPartOdam) {
            // Each single-part type is true only when that one field is set. A null field falls
            // through to the final false.
            if (odam != null) return true;
        } else if (tideDataType == TideDataType.WeatherPartVsdfs) {
            if (vsdfs != null) return true;
        } else if (tideDataType == TideDataType.WeatherPartDfs) {
            if (dfs != null) return true;
        } else if (tideDataType == TideDataType.WeatherPartMidterm) {
            if (midterm != null) return true;
        } else if (tideDataType == TideDataType.WeatherPartOceanDaily) {
            if (oceanDaily != null) return true;
        } else if (tideDataType == TideDataType.WeatherPartOceanMidterm) {
            if (oceanMidterm != null) return true;
        }

        // A null tideDataType also reaches this line, so a null argument reports invalid rather
        // than throwing.
        return false;
    }

    /**
     * @param currentDate the currentDate to set
     */
    public void setCurrentDate(Date currentDate) {
        this.currentDate = currentDate;
    }

    /**
     * @param dfs the dfs to set
     */
    public void setDfs(Dfs dfs) {
        this.dfs = dfs;
    }

    /**
     * @param luna the luna to set
     */
    public void setLuna(Luna luna) {
        this.luna = luna;
    }

    /**
     * @param midterm the midterm to set
     */
    public void setMidterm(MidtermForecast midterm) {
        this.midterm = midterm;
    }

    /**
     * @param oceanDaily the oceanDaily to set
     */
    public void setOceanDaily(OceanForecast oceanDaily) {
        this.oceanDaily = oceanDaily;
    }

    /**
     * @param oceanMidterm the oceanMidterm to set
     */
    public void setOceanMidterm(OceanForecast oceanMidterm) {
        this.oceanMidterm = oceanMidterm;
    }

    /**
     * @param odam the odam to set
     */
    public void setOdam(Dfs odam) {
        this.odam = odam;
    }

    /**
     * @param sunRiset the sunRiset to set
     */
    public void setSunRiset(SunRiset sunRiset) {
        this.sunRiset = sunRiset;
    }

    /**
     * @param tideForecast the tideForecast to set
     */
    public void setTideForecast(TideForecast tideForecast) {
        this.tideForecast = tideForecast;
    }

    /**
     * @param tideLocation the tideLocation to set
     */
    public void setTideLocation(TideLocation tideLocation) {
        this.tideLocation = tideLocation;
    }

    /**
     * @param vsdfs the vsdfs to set
     */
    public void setVsdfs(Dfs vsdfs) {
        this.vsdfs = vsdfs;
    }

    @Override
    public String toString() {
        return "TideData [currentDate=" + currentDate + ", odam=" + odam
                + ", vsdfs=" + vsdfs + ", dfs=" + dfs + ", midterm="
                + midterm + ", oceanDaily=" + oceanDaily
                + ", oceanMidterm=" + oceanMidterm + ", sunRiset=" + sunRiset
                + ", luna=" + luna + ", tideLocation=" + tideLocation
                + ", tideForecast=" + tideForecast + "]";
    }
}
