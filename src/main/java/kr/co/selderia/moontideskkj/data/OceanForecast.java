/*
 * Holds one record built from a JSON object with keys id, fct_type, reg_id, reg_name, reg_name_en,
 * stn_id, tm_fc and forecasts, where forecasts arrives as a string holding JSON array text. The
 * constructor converts stn_id to an Integer through AppUtility.toInt and parses the forecasts
 * string into a JSONArray. Java serialization stores the plain fields by default. The array goes
 * as its text through writeObject and readObject, which must stay in step.
 */
package kr.co.selderia.moontideskkj.data;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import kr.co.selderia.moontideskkj.util.AppUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OceanForecast implements Serializable, Cloneable {

	private Integer forecastId;
	private String fctType;
	private String regId;
	private String regName;
	private String regNameEn;
	private Integer stnId;
	private String tmFc;
	/**
	 * Transient, so default serialization skips it; the custom writeObject and readObject carry it
	 * as text.
	 */
	private transient JSONArray forecasts;

	public OceanForecast() {
	}

	/**
	 * Throws JSONException when a key is missing or the forecasts string is not JSON array text.
	 * stn_id is read as a string first and passed to AppUtility.toInt with 0 as its second
	 * argument.
	 */
	public OceanForecast(JSONObject entry) throws JSONException {
		this.forecastId = entry.getInt("id");
		this.fctType = entry.getString("fct_type");
		this.regId = entry.getString("reg_id");
		this.regName = entry.getString("reg_name");
		this.regNameEn = entry.getString("reg_name_en");
		this.stnId = AppUtility.toInt(entry.getString("stn_id"), 0);
		this.tmFc = entry.getString("tm_fc");
		this.forecasts = new JSONArray(entry.getString("forecasts"));
	}

	public String getFctType() {
		return fctType;
	}

	public JSONArray getForecasts() {
		return forecasts;
	}

	public Integer getId() {
		return forecastId;
	}

	public String getRegId() {
		return regId;
	}

	public String getRegName() {
		return regName;
	}

	public String getRegNameEn() {
		return regNameEn;
	}

	public Integer getStnId() {
		return stnId;
	}

	public String getTmFc() {
		return tmFc;
	}

	public void setFctType(String fctType) {
		this.fctType = fctType;
	}

	public void setForecasts(JSONArray forecasts) {
		this.forecasts = forecasts;
	}

	public void setId(Integer forecastId) {
		this.forecastId = forecastId;
	}

	public void setRegId(String regId) {
		this.regId = regId;
	}

	public void setRegName(String regName) {
		this.regName = regName;
	}

	public void setRegNameEn(String regNameEn) {
		this.regNameEn = regNameEn;
	}

	public void setStnId(Integer stnId) {
		this.stnId = stnId;
	}

	public void setTmFc(String tmFc) {
		this.tmFc = tmFc;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(forecasts == null ? null : forecasts.toString());
	}

	/**
	 * Mirrors writeObject: default fields first, then the array text. Null text gives a null
	 * array, and unparsable text surfaces as InvalidObjectException carrying the JSON error
	 * message.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		String text = (String) in.readObject();
		try {
			forecasts = text == null ? null : new JSONArray(text);
		} catch (JSONException e) {
			throw new InvalidObjectException(e.getMessage());
		}
	}

	@Override
	public String toString() {
		return "OceanForecast{" + "id=" + forecastId + ", fctType='" + fctType + '\'' + ", regId='" + regId + '\'' + ", regName='" + regName + '\'' + ", regNameEn='" + regNameEn + '\'' + ", stnId=" + stnId + ", tmFc='" + tmFc + '\''
			+ ", forecasts=" + forecasts + '}';
	}

}
