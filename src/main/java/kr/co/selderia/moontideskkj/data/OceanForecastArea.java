/*
 * Holds three code and name pairs, labelled top, middle and bottom, built from a JSON object or
 * carried between Android components as a Parcel. writeToParcel and the Parcel constructor use the
 * same six-string order, top then middle then bottom, with code before name, and must change
 * together.
 */
package kr.co.selderia.moontideskkj.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class OceanForecastArea implements Parcelable {

	private String topCode;
	private String topName;
	private String middleCode;
	private String middleName;
	private String bottomCode;
	private String bottomName;

	public static final Parcelable.Creator<OceanForecastArea> CREATOR = new Parcelable.Creator<OceanForecastArea>() {
		@Override
		public OceanForecastArea createFromParcel(final Parcel source) {
			return new OceanForecastArea(source);
		}
		@Override
		public OceanForecastArea[] newArray(final int size) {
			return new OceanForecastArea[size];
		}
	};

	public OceanForecastArea() {}

	/**
	 * Protected, so subclasses can reuse it; CREATOR calls it when the platform rebuilds an
	 * instance.
	 */
	protected OceanForecastArea(final Parcel source) {
		this.topCode = source.readString();
		this.topName = source.readString();
		this.middleCode = source.readString();
		this.middleName = source.readString();
		this.bottomCode = source.readString();
		this.bottomName = source.readString();
	}

	/**
	 * Reads keys topCode, topName, middleCode, middleName, bottomCode and bottomName in that order
	 * and never throws. If a key is missing, the fields read before it keep their values, the rest
	 * stay null, and the stack trace is printed. For example, an object lacking middleCode yields
	 * topCode and topName set and four nulls.
	 */
	public OceanForecastArea(final JSONObject object) {
		try {
			this.topCode = object.getString("topCode");
			this.topName = object.getString("topName");
			this.middleCode = object.getString("middleCode");
			this.middleName = object.getString("middleName");
			this.bottomCode = object.getString("bottomCode");
			this.bottomName = object.getString("bottomName");
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0 since no field holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public String getBottomCode() {
		return this.bottomCode;
	}

	public String getBottomName() {
		return this.bottomName;
	}

	public String getMiddleCode() {
		return this.middleCode;
	}

	public String getMiddleName() {
		return this.middleName;
	}

	public String getTopCode() {
		return this.topCode;
	}

	public String getTopName() {
		return this.topName;
	}

	public void setBottomCode(final String bottomCode) {
		this.bottomCode = bottomCode;
	}

	public void setBottomName(final String bottomName) {
		this.bottomName = bottomName;
	}

	public void setMiddleCode(final String middleCode) {
		this.middleCode = middleCode;
	}

	public void setMiddleName(final String middleName) {
		this.middleName = middleName;
	}

	public void setTopCode(final String topCode) {
		this.topCode = topCode;
	}

	public void setTopName(final String topName) {
		this.topName = topName;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(this.topCode);
		dest.writeString(this.topName);
		dest.writeString(this.middleCode);
		dest.writeString(this.middleName);
		dest.writeString(this.bottomCode);
		dest.writeString(this.bottomName);
	}
}
