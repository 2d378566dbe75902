/*
 * Holds one set of values for a station or location, almost all kept as Strings, and can be stored
 * through Java default serialization. It declares no constructor, so the implicit one leaves every
 * string null and stationId at 0 until the setters fill them.
 */
package kr.co.selderia.moontideskkj.data;

import java.io.Serializable;

/**
 * With no serialVersionUID declared, Java computes one from the class structure. Adding or
 * removing members changes that value, and data serialized before the change then fails to read
 * back.
 */
public class RealtimeTide implements Serializable {

	private String locX;
	private String locY;
	private String conX;
	private String conY;
	private String date;
	private String ida;
	private String condole;
	private String waterTemp;
	private String salt;
	private String airTemp;
	private String pressure;
	private String windDir;
	private String windSpeed;
	private String figure;
	private String locName;
	private String stationType;
	/**
	 * The only primitive field; it stays 0 when never set.
	 */
	private int stationId;
	private String wh; // 파고
	private String waterDir; // 해류방향

	public String getAirTemp() {
		return this.airTemp;
	}

	/**
	 * Accessors for locX, locY, conX and conY use underscore names such as getCon_x and setLoc_y,
	 * while the fields themselves are camelCase.
	 */
	public String getCon_x() {
		return this.conX;
	}

	public String getCon_y() {
		return this.conY;
	}

	public String getCondole() {
		return this.condole;
	}

	public String getDate() {
		return this.date;
	}

	public String getFigure() {
		return this.figure;
	}

	public String getIda() {
		return this.ida;
	}

	public String getLocName() {
		return this.locName;
	}

	public String getLoc_x() {
		return this.locX;
	}

	public String getLoc_y() {
		return this.locY;
	}

	public String getPressure() {
		return this.pressure;
	}

	public String getSalt() {
		return this.salt;
	}

	public int getStationId() {
		return this.stationId;
	}

	public String getStationType() {
		return this.stationType;
	}

	public String getWaterDir() {
		return this.waterDir;
	}

	public String getWaterTemp() {
		return this.waterTemp;
	}

	public String getWh() {
		return this.wh;
	}

	public String getWindDir() {
		return this.windDir;
	}

	public String getWindSpeed() {
		return this.windSpeed;
	}

	public void setAirTemp(final String airTemp) {
		this.airTemp = airTemp;
	}

	public void setCon_x(final String con_x) {
		this.conX = con_x;
	}

	public void setCon_y(final String con_y) {
		this.conY = con_y;
	}

	public void setCondole(final String condole) {
		this.condole = condole;
	}

	public void setDate(final String date) {
		this.date = date;
	}

	public void setFigure(final String figure) {
		this.figure = figure;
	}

	public void setIda(final String ida) {
		this.ida = ida;
	}

	public void setLocName(final String locName) {
		this.locName = locName;
	}

	public void setLoc_x(final String loc_x) {
		this.locX = loc_x;
	}

	public void setLoc_y(final String loc_y) {
		this.locY = loc_y;
	}

	public void setPressure(final String pressure) {
		this.pressure = pressure;
	}

	public void setSalt(final String salt) {
		this.salt = salt;
	}

	public void setStationId(final int stationId) {
		this.stationId = stationId;
	}

	public void setStationType(final String stationType) {
		this.stationType = stationType;
	}

	public void setWaterDir(final String waterDir) {
		this.waterDir = waterDir;
	}

	public void setWaterTemp(final String waterTemp) {
		this.waterTemp = waterTemp;
	}

	public void setWh(final String wh) {
		this.wh = wh;
	}

	public void setWindDir(final String windDir) {
		this.windDir = windDir;
	}

	public void setWindSpeed(final String windSpeed) {
		this.windSpeed = windSpeed;
	}

	/**
	 * Prints the fields from locX through stationType in declaration order, labelling the position
	 * fields with underscore names such as loc_x and con_y.
	 */
	@Override
	public String toString() {
		return "RealtimeTide [loc_x=" + this.locX + ", loc_y=" + this.locY + ", con_x=" + this.conX + ", con_y=" + this.conY + ", date=" + this.date + ", ida=" + this.ida + ", condole=" + this.condole + ", waterTemp=" + this.waterTemp + ", salt=" + this.salt + ", airTemp=" + this.airTemp + ", pressure=" + this.pressure + ", windDir=" + this.windDir + ", windSpeed=" + this.windSpeed + ", figure=" + this.figure + ", locName=" + this.locName + ", stationType=" + this.stationType + "]";
	}

}
