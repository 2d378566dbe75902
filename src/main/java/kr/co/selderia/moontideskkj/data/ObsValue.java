/*
 * Carries one set of observation values, every one kept as a String, and can move between Android
 * components as a Parcel or through Java serialization. writeToParcel writes the eleven strings in
 * a fixed order, and the private Parcel constructor, reached through CREATOR, reads them back in
 * that same order. The two must change together, or values land in the wrong fields. The
 * no-argument constructor leaves all fields null for the setters to fill.
 */
package kr.co.selderia.moontideskkj.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ObsValue implements Serializable, Parcelable {

	/**
	 * Package-private fields, so other classes in this package can read and set them without the
	 * accessors.
	 */
	String tsid;
	String tm;
	String tideLevel;
	String waterTemp;
	String salt;
	String waveHeight;
	String airTemp;
	String pressure;
	String windDir;
	String windSpeed;
	String streamDir;

	/**
	 * Used by the platform to rebuild instances: createFromParcel delegates to the private
	 * constructor and newArray only allocates an array of nulls.
	 */
	public static final Parcelable.Creator<ObsValue> CREATOR = new Parcelable.Creator<ObsValue>() {
		@Override
		public ObsValue createFromParcel(final Parcel source) {
			return new ObsValue(source);
		}
		@Override
		public ObsValue[] newArray(final int size) {
			return new ObsValue[size];
		}
	};

	public ObsValue() {}

	/**
	 * Read order is tsid, tm, tideLevel, waterTemp, salt, waveHeight, airTemp, pressure, windDir,
	 * windSpeed, streamDir, matching writeToParcel one for one; a null written there reads back as
	 * null.
	 */
	private ObsValue(final Parcel source) {
		this.tsid = source.readString();
		this.tm = source.readString();
		this.tideLevel = source.readString();
		this.waterTemp = source.readString();
		this.salt = source.readString();
		this.waveHeight = source.readString();
		this.airTemp = source.readString();
		this.pressure = source.readString();
		this.windDir = source.readString();
		this.windSpeed = source.readString();
		this.streamDir = source.readString();
	}

	/**
	 * Returns 0 because no field is a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public String getAirTemp() {
		return this.airTemp;
	}

	public String getPressure() {
		return this.pressure;
	}

	public String getSalt() {
		return this.salt;
	}

	public String getStreamDir() {
		return this.streamDir;
	}

	public String getTideLevel() {
		return this.tideLevel;
	}

	public String getTm() {
		return this.tm;
	}

	public String getTsid() {
		return this.tsid;
	}

	public String getWaterTemp() {
		return this.waterTemp;
	}

	public String getWaveHeight() {
		return this.waveHeight;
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

	public void setPressure(final String pressure) {
		this.pressure = pressure;
	}

	public void setSalt(final String salt) {
		this.salt = salt;
	}

	public void setStreamDir(final String streamDir) {
		this.streamDir = streamDir;
	}

	public void setTideLevel(final String tideLevel) {
		this.tideLevel = tideLevel;
	}

	public void setTm(final String tm) {
		this.tm = tm;
	}

	public void setTsid(final String tsid) {
		this.tsid = tsid;
	}

	public void setWaterTemp(final String waterTemp) {
		this.waterTemp = waterTemp;
	}

	public void setWaveHeight(final String waveHeight) {
		this.waveHeight = waveHeight;
	}

	public void setWindDir(final String windDir) {
		this.windDir = windDir;
	}

	public void setWindSpeed(final String windSpeed) {
		this.windSpeed = windSpeed;
	}

	@Override
	public String toString() {
		return "ObsValue [tsid=" + this.tsid + ", tm=" + this.tm + ", tideLevel=" + this.tideLevel + ", waterTemp=" + this.waterTemp + ", salt=" + this.salt + ", waveHeight=" + this.waveHeight + ", airTemp=" + this.airTemp
			+ ", pressure=" + this.pressure + ", windDir=" + this.windDir + ", windSpeed=" + this.windSpeed + ", streamDir=" + this.streamDir + "]";
	}

	/**
	 * The flags argument is ignored; each field goes out as a string, null included, in the order
	 * the Parcel constructor expects.
	 */
	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(this.tsid);
		dest.writeString(this.tm);
		dest.writeString(this.tideLevel);
		dest.writeString(this.waterTemp);
		dest.writeString(this.salt);
		dest.writeString(this.waveHeight);
		dest.writeString(this.airTemp);
		dest.writeString(this.pressure);
		dest.writeString(this.windDir);
		dest.writeString(this.windSpeed);
		dest.writeString(this.streamDir);
	}
}
