package kr.co.selderia.moontideskkj.data;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import kr.co.selderia.moontideskkj.util.AppUtility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 물때 관측소 정보
 */
public class TideLocation implements Serializable, Cloneable {
    private Integer id;
    private String name;
    private String nameEn;
    private String obsStation;
    private String displayNameEn;
    /**
     * Coordinates are held as Float. The JSON doubles are narrowed to about seven significant
     * digits, so a value such as 126.97801234 loses its last digits.
     */
    private Float latitude;
    private Float longitude;
    private Integer x;
    private Integer y;
    private String address;
    private String localAddress;
    private String addressCode;
    private Float averageLevel;
    private Boolean calculated;
    /**
     * forecastArea stays a raw JSONObject. Its keys are not checked here, so readers fetch and
     * validate them themselves.
     */
    private transient JSONObject forecastArea;
    private String section;
    private String landscapeUrl;

    /**
     * Leaves all fields null, including localAddress, which the JSON constructor never leaves
     * null.
     */
    public TideLocation() {

    }

    /**
     * Every key except local_address is required, and a missing one throws JSONException.
     * forecast_area must be a JSON object; any other value throws.
     */
    public TideLocation(JSONObject json) throws JSONException {
        id = json.getInt("id");
        name = json.getString("name");
        nameEn = json.getString("name_en");
        obsStation = json.getString("obs_station");
        displayNameEn = json.getString("display_name_en");
        latitude = (float) json.getDouble("latitude");
        longitude = (float) json.getDouble("longitude");
        // These two arrive as strings and go through AppUtility.toInt with 0 passed as the
        // default.
        x = AppUtility.toInt(json.getString("x"), 0);
        y = AppUtility.toInt(json.getString("y"), 0);
        address = json.getString("address");
        // A null or absent local_address becomes "". Objects from this constructor therefore hold
        // a non-null localAddress unless a setter later stores null.
        localAddress = json.isNull("local_address") ? "" : json.getString("local_address");
        addressCode = json.getString("address_code");
        // average_level is read as a string and converted by AppUtility.toFloat with 0.0 passed as
        // the default.
        averageLevel = AppUtility.toFloat(json.getString("average_level"), (float) 0.0);
        // calculated must be readable by getBoolean, which throws on anything it cannot treat as a
        // boolean.
        calculated = json.getBoolean("calculated");
        forecastArea = json.getJSONObject("forecast_area");
        landscapeUrl = json.getString("landscape_url");
        section = json.getString("section");
    }


    /**
     * @return the address
     */
    public String getAddress() {
        return address;
    }


    /**
     * @return the addressCode
     */
    public String getAddressCode() {
        return addressCode;
    }


    /**
     * @return the averageLevel
     */
    public Float getAverageLevel() {
        return averageLevel;
    }


    /**
     * @return the calculated
     */
    public Boolean getCalculated() {
        return calculated;
    }


    /**
     * @return the displayNameEn
     */
    public String getDisplayNameEn() {
        return displayNameEn;
    }


    /**
     * @return the forecastArea
     */
    public JSONObject getForecastArea() {
        return forecastArea;
    }


    /**
     * @return the id
     */
    public Integer getId() {
        return id;
    }


    /**
     * @return the landscapeUrl
     */
    public String getLandscapeUrl() {
        return landscapeUrl;
    }


    /**
     * @return the latitude
     */
    public Float getLatitude() {
        return latitude;
    }


    /**
     * @return the localAddress
     */
    public String getLocalAddress() {
        return localAddress;
    }


    /**
     * @return the longitude
     */
    public Float getLongitude() {
        return longitude;
    }


    /**
     * @return the name
     */
    public String getName() {
        return name;
    }


    /**
     * @return the nameEn
     */
    public String getNameEn() {
        return nameEn;
    }


    /**
     * @return the obsStation
     */
    public String getObsStation() {
        return obsStation;
    }


    /**
     * @return the section
     */
    public String getSection() {
        return section;
    }


    /**
     * @return the x
     */
    public Integer getX() {
        return x;
    }


    /**
     * @return the y
     */
    public Integer getY() {
        return y;
    }


    /**
     * @param address the address to set
     */
    public void setAddress(String address) {
        this.address = address;
    }


    /**
     * @param addressCode the addressCode to set
     */
    public void setAddressCode(String addressCode) {
        this.addressCode = addressCode;
    }


    /**
     * @param averageLevel the averageLevel to set
     */
    public void setAverageLevel(Float averageLevel) {
        this.averageLevel = averageLevel;
    }


    /**
     * @param calculated the calculated to set
     */
    public void setCalculated(Boolean calculated) {
        this.calculated = calculated;
    }


    /**
     * @param displayNameEn the displayNameEn to set
     */
    public void setDisplayNameEn(String displayNameEn) {
        this.displayNameEn = displayNameEn;
    }


    /**
     * @param forecastArea the forecastArea to set
     */
    public void setForecastArea(JSONObject forecastArea) {
        this.forecastArea = forecastArea;
    }


    /**
     * @param id the id to set
     */
    public void setId(Integer id) {
        this.id = id;
    }


    /**
     * @param landscapeUrl the landscapeUrl to set
     */
    public void setLandscapeUrl(String landscapeUrl) {
        this.landscapeUrl = landscapeUrl;
    }


    /**
     * @param latitude the latitude to set
     */
    public void setLatitude(Float latitude) {
        this.latitude = latitude;
    }


    /**
     * @param localAddress the localAddress to set
     */
    public void setLocalAddress(String localAddress) {
        this.localAddress = localAddress;
    }


    /**
     * @param longitude the longitude to set
     */
    public void setLongitude(Float longitude) {
        this.longitude = longitude;
    }


    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }


    /**
     * @param nameEn the nameEn to set
     */
    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }


    /**
     * @param obsStation the obsStation to set
     */
    public void setObsStation(String obsStation) {
        this.obsStation = obsStation;
    }


    /**
     * @param section the section to set
     */
    public void setSection(String section) {
        this.section = section;
    }


    /**
     * @param x the x to set
     */
    public void setX(Integer x) {
        this.x = x;
    }


    /**
     * @param y the y to set
     */
    public void setY(Integer y) {
        this.y = y;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(forecastArea == null ? null : forecastArea.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String area = (String) in.readObject();
        try {
            forecastArea = area == null ? null : new JSONObject(area);
        } catch (JSONException e) {
            throw new InvalidObjectException(e.getMessage());
        }
    }

    @Override
    public String toString() {
        return "TideLocation{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", nameEn='" + nameEn + '\'' +
                ", obsStation='" + obsStation + '\'' +
                ", displayNameEn='" + displayNameEn + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", x=" + x +
                ", y=" + y +
                ", address='" + address + '\'' +
                ", localAddress='" + localAddress + '\'' +
                ", addressCode='" + addressCode + '\'' +
                ", averageLevel=" + averageLevel +
                ", calculated=" + calculated +
                ", forecastArea=" + forecastArea +
                ", section='" + section + '\'' +
                ", landscapeUrl='" + landscapeUrl + '\'' +
                '}';
    }
}
