/*
 * Holds one record built from a JSON object with keys id, city_code, city_name, province_code,
 * province_name, tm and forecasts, where forecasts arrives as a string holding JSON array text.
 * The constructor parses that string into a JSONArray, and the getters and setters expose each
 * value without checks. Java serialization writes the plain fields by default. The array goes
 * separately as its text through writeObject and readObject, so those two methods must stay in
 * step.
 */
package kr.co.selderia.moontideskkj.data;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MidtermForecast implements Serializable, Cloneable {

	private Integer forecastId;
	private String cityCode;
	private String cityName;
	private String provinceCode;
	private String provinceName;
	private String tm;
	/**
	 * Transient, so default serialization skips it; writeObject and readObject carry it as text
	 * instead.
	 */
	private transient JSONArray forecasts;

	public MidtermForecast() {
	}

	/**
	 * Throws JSONException when a key is missing or the forecasts string is not JSON array text;
	 * for example "[]" parses to an empty array, while "abc" fails.
	 */
	public MidtermForecast(JSONObject entry) throws JSONException {
		this.forecastId = entry.getInt("id");
		this.cityCode = entry.getString("city_code");
		this.cityName = entry.getString("city_name");
		this.provinceCode = entry.getString("province_code");
		this.provinceName = entry.getString("province_name");
		this.tm = entry.getString("tm");
		this.forecasts = new JSONArray(entry.getString("forecasts"));
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getCityName() {
		return cityName;
	}

	public JSONArray getForecasts() {
		return forecasts;
	}

	public Integer getId() {
		return forecastId;
	}

	public String getProvinceCode() {
		return provinceCode;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public String getTm() {
		return tm;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setForecasts(JSONArray forecasts) {
		this.forecasts = forecasts;
	}

	public void setId(Integer forecastId) {
		this.forecastId = forecastId;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public void setTm(String tm) {
		this.tm = tm;
	}

	/**
	 * Writes the array text after the default fields, or null when there is no array, so
	 * readObject must read it back from that same position.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(forecasts == null ? null : forecasts.toString());
	}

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
		return "MidtermForecast{" + "id=" + forecastId + ", cityCode='" + cityCode + '\'' + ", cityName='" + cityName + '\'' + ", provinceCode='" + provinceCode + '\'' + ", provinceName='" + provinceName + '\'' + ", tm='" + tm + '\'' + ", forecasts=" + forecasts + '}';
	}

}
