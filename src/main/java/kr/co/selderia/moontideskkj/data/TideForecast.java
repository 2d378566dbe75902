package kr.co.selderia.moontideskkj.data;

import java.io.Serializable;

import kr.co.selderia.moontideskkj.util.AppUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 물때 예보 정보
 */
public class TideForecast implements Serializable, Cloneable {
    /**
     * The four tide slots, first to fourth, each hold a tide label, a time and a height from json,
     * plus a chart symbol from chartJson. They are filled in that order and never reordered here.
     */
    private Integer id;
    private Integer locationId;
    private String infoDate;
    private String lunaDate;
    private Integer moonAge;
    private String firstTide;
    private String firstTime;
    private Integer firstHeight;
    private String firstSymbol;
    private String secondTide;
    private String secondTime;
    private Integer secondHeight;
    private String secondSymbol;
    private String thirdTide;
    private String thirdTime;
    private Integer thirdHeight;
    private String thirdSymbol;
    private String fourthTide;
    private String fourthTime;
    private Integer fourthHeight;
    private String fourthSymbol;
    private Integer annualHighestMaxTideHeight;         // 올해 만조간의 가장 높은 수위
    private Integer annualLowestMaxTideHeight;          // 올해 만조간의 가장 낮은 수위
    private Integer monthlyHighestMaxTideHeight;        // 이번달 만조간의 높은 수위
    private Integer monthlyLowestMaxTideHeight;         // 이번달 만조간의 낮은 수위
    private Integer dailyAvgMaxTideHeight;              // 오늘 만조들의 평균 수위

    /**
     * Leaves every field null, including the heights that the JSON constructor always sets to a
     * number or to -1.
     */
    public TideForecast() {

    }

    /**
     * json carries the forecast values, and chartJson carries the four slot symbols under the keys
     * first to fourth. Any missing string or int key in either object throws JSONException. Only
     * the five max-tide height keys may be absent or null.
     */
    public TideForecast(JSONObject json, JSONObject chartJson) throws JSONException {
        id = json.getInt("id");
        locationId = json.getInt("location_id");
        infoDate = json.getString("info_date");
        lunaDate = json.getString("luna_date");
        // moon_age and the four heights arrive as strings and go through AppUtility.toInt with 0
        // passed as the default.
        moonAge = AppUtility.toInt(json.getString("moon_age"), 0);
        firstTide = json.getString("first_tide");
        firstTime = json.getString("first_time");
        firstHeight = AppUtility.toInt(json.getString("first_height"), 0);
        // Symbols are read from chartJson, not json, so both objects are needed to build a
        // forecast.
        firstSymbol = chartJson.getString("first");
        secondTide = json.getString("second_tide");
        secondTime = json.getString("second_time");
        secondHeight = AppUtility.toInt(json.getString("second_height"), 0);
        secondSymbol = chartJson.getString("second");
        thirdTide = json.getString("third_tide");
        thirdTime = json.getString("third_time");
        thirdHeight = AppUtility.toInt(json.getString("third_height"), 0);
        thirdSymbol = chartJson.getString("third");
        fourthTide = json.getString("fourth_tide");
        fourthTime = json.getString("fourth_time");
        fourthHeight = AppUtility.toInt(json.getString("fourth_height"), 0);
        fourthSymbol = chartJson.getString("fourth");
        // isNull is true both for an absent key and for a JSON null, so either case stores -1. A
        // -1 therefore means no value, and code comparing or scaling these heights has to test for
        // it first. For example, a range from annualLowest to annualHighest would stretch down to
        // -1.
        annualHighestMaxTideHeight = json.isNull("annual_highest_max_tide_height") ? -1 : json.getInt("annual_highest_max_tide_height");
        annualLowestMaxTideHeight = json.isNull("annual_lowest_max_tide_height") ? -1 : json.getInt("annual_lowest_max_tide_height");
        monthlyHighestMaxTideHeight = json.isNull("monthly_highest_max_tide_height") ? -1 : json.getInt("monthly_highest_max_tide_height");
        monthlyLowestMaxTideHeight = json.isNull("monthly_lowest_max_tide_height") ? -1 : json.getInt("monthly_lowest_max_tide_height");
        // The daily average uses the same -1 marker as the annual and monthly heights above.
        dailyAvgMaxTideHeight = json.isNull("daily_avg_max_tide_height") ? -1 : json.getInt("daily_avg_max_tide_height");
    }

    public static long getSerialVersionUID() {
        return -7046106285059386995L;
    }

    /**
     * @return the annualHighestMaxTideHeight
     */
    public Integer getAnnualHighestMaxTideHeight() {
        return annualHighestMaxTideHeight;
    }

    /**
     * @return the annualLowestMaxTideHeight
     */
    public Integer getAnnualLowestMaxTideHeight() {
        return annualLowestMaxTideHeight;
    }

    /**
     * @return the dailyAvgMaxTideHeight
     */
    public Integer getDailyAvgMaxTideHeight() {
        return dailyAvgMaxTideHeight;
    }

    /**
     * @return the firstHeight
     */
    public Integer getFirstHeight() {
        return firstHeight;
    }

    /**
     * @return the firstSymbol
     */
    public String getFirstSymbol() {
        return firstSymbol;
    }

    /**
     * @return the firstTide
     */
    public String getFirstTide() {
        return firstTide;
    }

    /**
     * @return the firstTime
     */
    public String getFirstTime() {
        return firstTime;
    }

    /**
     * @return the fourthHeight
     */
    public Integer getFourthHeight() {
        return fourthHeight;
    }

    /**
     * @return the fourthSymbol
     */
    public String getFourthSymbol() {
        return fourthSymbol;
    }

    /**
     * @return the fourthTide
     */
    public String getFourthTide() {
        return fourthTide;
    }

    /**
     * @return the fourthTime
     */
    public String getFourthTime() {
        return fourthTime;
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
     * @return the lunaDate
     */
    public String getLunaDate() {
        return lunaDate;
    }

    /**
     * @return the monthlyHighestMaxTideHeight
     */
    public Integer getMonthlyHighestMaxTideHeight() {
        return monthlyHighestMaxTideHeight;
    }

    /**
     * @return the monthlyLowestMaxTideHeight
     */
    public Integer getMonthlyLowestMaxTideHeight() {
        return monthlyLowestMaxTideHeight;
    }

    /**
     * @return the moonAge
     */
    public Integer getMoonAge() {
        return moonAge;
    }

    /**
     * @return the secondHeight
     */
    public Integer getSecondHeight() {
        return secondHeight;
    }

    /**
     * @return the secondSymbol
     */
    public String getSecondSymbol() {
        return secondSymbol;
    }

    /**
     * @return the secondTide
     */
    public String getSecondTide() {
        return secondTide;
    }

    /**
     * @return the secondTime
     */
    public String getSecondTime() {
        return secondTime;
    }

    /**
     * @return the thirdHeight
     */
    public Integer getThirdHeight() {
        return thirdHeight;
    }

    /**
     * @return the thirdSymbol
     */
    public String getThirdSymbol() {
        return thirdSymbol;
    }

    /**
     * @return the thirdTide
     */
    public String getThirdTide() {
        return thirdTide;
    }

    /**
     * @return the thirdTime
     */
    public String getThirdTime() {
        return thirdTime;
    }

    /**
     * @param annualHighestMaxTideHeight the annualHighestMaxTideHeight to set
     */
    public void setAnnualHighestMaxTideHeight(Integer annualHighestMaxTideHeight) {
        this.annualHighestMaxTideHeight = annualHighestMaxTideHeight;
    }

    /**
     * @param annualLowestMaxTideHeight the annualLowestMaxTideHeight to set
     */
    public void setAnnualLowestMaxTideHeight(Integer annualLowestMaxTideHeight) {
        this.annualLowestMaxTideHeight = annualLowestMaxTideHeight;
    }

    /**
     * @param dailyAvgMaxTideHeight the dailyAvgMaxTideHeight to set
     */
    public void setDailyAvgMaxTideHeight(Integer dailyAvgMaxTideHeight) {
        this.dailyAvgMaxTideHeight = dailyAvgMaxTideHeight;
    }

    /**
     * @param firstHeight the firstHeight to set
     */
    public void setFirstHeight(Integer firstHeight) {
        this.firstHeight = firstHeight;
    }

    /**
     * @param firstSymbol the firstSymbol to set
     */
    public void setFirstSymbol(String firstSymbol) {
        this.firstSymbol = firstSymbol;
    }

    /**
     * @param firstTide the firstTide to set
     */
    public void setFirstTide(String firstTide) {
        this.firstTide = firstTide;
    }

    /**
     * @param firstTime the firstTime to set
     */
    public void setFirstTime(String firstTime) {
        this.firstTime = firstTime;
    }

    /**
     * @param fourthHeight the fourthHeight to set
     */
    public void setFourthHeight(Integer fourthHeight) {
        this.fourthHeight = fourthHeight;
    }

    /**
     * @param fourthSymbol the fourthSymbol to set
     */
    public void setFourthSymbol(String fourthSymbol) {
        this.fourthSymbol = fourthSymbol;
    }

    /**
     * @param fourthTide the fourthTide to set
     */
    public void setFourthTide(String fourthTide) {
        this.fourthTide = fourthTide;
    }

    /**
     * @param fourthTime the fourthTime to set
     */
    public void setFourthTime(String fourthTime) {
        this.fourthTime = fourthTime;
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
     * @param lunaDate the lunaDate to set
     */
    public void setLunaDate(String lunaDate) {
        this.lunaDate = lunaDate;
    }

    /**
     * @param monthlyHighestMaxTideHeight the monthlyHighestMaxTideHeight to set
     */
    public void setMonthlyHighestMaxTideHeight(Integer monthlyHighestMaxTideHeight) {
        this.monthlyHighestMaxTideHeight = monthlyHighestMaxTideHeight;
    }

    /**
     * @param monthlyLowestMaxTideHeight the monthlyLowestMaxTideHeight to set
     */
    public void setMonthlyLowestMaxTideHeight(Integer monthlyLowestMaxTideHeight) {
        this.monthlyLowestMaxTideHeight = monthlyLowestMaxTideHeight;
    }

    /**
     * @param moonAge the moonAge to set
     */
    public void setMoonAge(Integer moonAge) {
        this.moonAge = moonAge;
    }

    /**
     * @param secondHeight the secondHeight to set
     */
    public void setSecondHeight(Integer secondHeight) {
        this.secondHeight = secondHeight;
    }

    /**
     * @param secondSymbol the secondSymbol to set
     */
    public void setSecondSymbol(String secondSymbol) {
        this.secondSymbol = secondSymbol;
    }

    /**
     * @param secondTide the secondTide to set
     */
    public void setSecondTide(String secondTide) {
        this.secondTide = secondTide;
    }

    /**
     * @param secondTime the secondTime to set
     */
    public void setSecondTime(String secondTime) {
        this.secondTime = secondTime;
    }

    /**
     * @param thirdHeight the thirdHeight to set
     */
    public void setThirdHeight(Integer thirdHeight) {
        this.thirdHeight = thirdHeight;
    }

    /**
     * @param thirdSymbol the thirdSymbol to set
     */
    public void setThirdSymbol(String thirdSymbol) {
        this.thirdSymbol = thirdSymbol;
    }

    /**
     * @param thirdTide the thirdTide to set
     */
    public void setThirdTide(String thirdTide) {
        this.thirdTide = thirdTide;
    }

    /**
     * @param thirdTime the thirdTime to set
     */
    public void setThirdTime(String thirdTime) {
        this.thirdTime = thirdTime;
    }

    @Override
    public String toString() {
        return "TideForecast{" +
                "id=" + id +
                ", locationId=" + locationId +
                ", infoDate='" + infoDate + '\'' +
                ", lunaDate='" + lunaDate + '\'' +
                ", moonAge=" + moonAge +
                ", firstTide='" + firstTide + '\'' +
                ", firstTime='" + firstTime + '\'' +
                ", firstHeight=" + firstHeight +
                ", firstSymbol='" + firstSymbol + '\'' +
                ", secondTide='" + secondTide + '\'' +
                ", secondTime='" + secondTime + '\'' +
                ", secondHeight=" + secondHeight +
                ", secondSymbol='" + secondSymbol + '\'' +
                ", thirdTide='" + thirdTide + '\'' +
                ", thirdTime='" + thirdTime + '\'' +
                ", thirdHeight=" + thirdHeight +
                ", thirdSymbol='" + thirdSymbol + '\'' +
                ", fourthTide='" + fourthTide + '\'' +
                ", fourthTime='" + fourthTime + '\'' +
                ", fourthHeight=" + fourthHeight +
                ", fourthSymbol='" + fourthSymbol + '\'' +
                ", annualHighestMaxTideHeight=" + annualHighestMaxTideHeight +
                ", annualLowestMaxTideHeight=" + annualLowestMaxTideHeight +
                ", monthlyHighestMaxTideHeight=" + monthlyHighestMaxTideHeight +
                ", monthlyLowestMaxTideHeight=" + monthlyLowestMaxTideHeight +
                ", dailyAvgMaxTideHeight=" + dailyAvgMaxTideHeight +
                '}';
    }
}
