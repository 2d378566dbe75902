package kr.co.selderia.moontideskkj.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 일출, 일몰 정보
 */
public class SunRiset implements Serializable, Cloneable {
    /**
     * All fields are boxed, so an instance from the no-argument constructor holds nulls until the
     * setters fill it, and readers must expect null.
     */
    private Integer id;             // id
    private Integer locationId;     // location id
    private String infoDate;        // information date
    private String riseTime;        // 일출
    private String noonTime;        // 정오
    private String setTime;         // 일몰
    private Integer dayLength;      // 낮의 길이
    private String civilTwilight;           // 시민 박명
    private String nauticalTwilight;        // 항해 박명
    private String astronomicalTwilight;    // 천문 박명

    /**
     * Leaves every field null. Fill it through the setters.
     */
    public SunRiset() {

    }

    /**
     * Every key is required. A missing key, or a value getInt cannot read as a number, throws
     * JSONException and no object is built.
     */
    public SunRiset(JSONObject json) throws JSONException {
        id = json.getInt("id");
        locationId = json.getInt("location_id");
        infoDate = json.getString("info_date");
        // Rise, noon and set times are kept as the strings sent, with no parsing, so any format
        // checks fall to whoever reads them.
        riseTime = json.getString("rise_time");
        noonTime = json.getString("noon_time");
        setTime = json.getString("set_time");
        // day_length is stored as a whole number exactly as sent; no unit conversion happens here.
        dayLength = json.getInt("day_length");
        civilTwilight = json.getString("civil_twilight");
        nauticalTwilight = json.getString("nautical_twilight");
        astronomicalTwilight = json.getString("astronomical_twilight");
    }

    /**
     * @return the astronomicalTwilight
     */
    public String getAstronomicalTwilight() {
        return astronomicalTwilight;
    }

    /**
     * @return the civilTwilight
     */
    public String getCivilTwilight() {
        return civilTwilight;
    }

    /**
     * @return the dayLength
     */
    public Integer getDayLength() {
        return dayLength;
    }

    /**
     * @return the id
     */
    public Integer getId() {
        return id;
    }

    /**
     * @return the infoDate
     */
    public String getInfoDate() {
        return infoDate;
    }

    /**
     * @return the locationId
     */
    public Integer getLocationId() {
        return locationId;
    }

    /**
     * @return the nauticalTwilight
     */
    public String getNauticalTwilight() {
        return nauticalTwilight;
    }

    /**
     * @return the noonTime
     */
    public String getNoonTime() {
        return noonTime;
    }

    /**
     * @return the riseTime
     */
    public String getRiseTime() {
        return riseTime;
    }

    /**
     * @return the setTime
     */
    public String getSetTime() {
        return setTime;
    }

    /**
     * @param astronomicalTwilight the astronomicalTwilight to set
     */
    public void setAstronomicalTwilight(String astronomicalTwilight) {
        this.astronomicalTwilight = astronomicalTwilight;
    }

    /**
     * @param civilTwilight the civilTwilight to set
     */
    public void setCivilTwilight(String civilTwilight) {
        this.civilTwilight = civilTwilight;
    }

    /**
     * @param dayLength the dayLength to set
     */
    public void setDayLength(Integer dayLength) {
        this.dayLength = dayLength;
    }

    /**
     * @param id the id to set
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * @param infoDate the infoDate to set
     */
    public void setInfoDate(String infoDate) {
        this.infoDate = infoDate;
    }

    /**
     * @param locationId the locationId to set
     */
    public void setLocationId(Integer locationId) {
        this.locationId = locationId;
    }

    /**
     * @param nauticalTwilight the nauticalTwilight to set
     */
    public void setNauticalTwilight(String nauticalTwilight) {
        this.nauticalTwilight = nauticalTwilight;
    }

    /**
     * @param noonTime the noonTime to set
     */
    public void setNoonTime(String noonTime) {
        this.noonTime = noonTime;
    }

    /**
     * @param riseTime the riseTime to set
     */
    public void setRiseTime(String riseTime) {
        this.riseTime = riseTime;
    }

    /**
     * @param setTime the setTime to set
     */
    public void setSetTime(String setTime) {
        this.setTime = setTime;
    }

    @Override
    public String toString() {
        return "SunRiset{" +
                "id=" + id +
                ", locationId=" + locationId +
                ", infoDate='" + infoDate + '\'' +
                ", riseTime='" + riseTime + '\'' +
                ", noonTime='" + noonTime + '\'' +
                ", setTime='" + setTime + '\'' +
                ", dayLength=" + dayLength +
                ", civilTwilight='" + civilTwilight + '\'' +
                ", nauticalTwilight='" + nauticalTwilight + '\'' +
                ", astronomicalTwilight='" + astronomicalTwilight + '\'' +
                '}';
    }
}
