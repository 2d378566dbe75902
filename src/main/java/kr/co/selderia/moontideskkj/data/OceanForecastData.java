/*
 * Carries one forecast row of eighteen values, a numeric seq and seventeen strings, between
 * Android components as a Parcel. It has no JSON constructor, so callers fill it through the
 * setters after the no-argument constructor. That constructor leaves seq at 0 and every string
 * null. writeToParcel and the Parcel constructor must list the fields in identical order and with
 * matching types, since a Parcel carries no field names.
 */
package kr.co.selderia.moontideskkj.data;

import android.os.Parcel;
import android.os.Parcelable;

public class OceanForecastData implements Parcelable {

	/**
	 * The only primitive field, written with writeInt; every other field is a String written with
	 * writeString.
	 */
	private int seq;
	private String type;
	private String regId;
	private String regName;
	private String stnId;
	private String tmFc;
	private String numEf;
	private String wd1;
	private String wdTnd;
	private String wd2;
	private String ws1;
	private String ws2;
	private String wh1;
	private String wh2;
	private String wf;
	private String wfCd;
	private String rnYn;
	private String tmEf;

	/**
	 * The platform uses this to rebuild instances; createFromParcel delegates to the Parcel
	 * constructor and newArray returns an array of nulls.
	 */
	public static final Parcelable.Creator<OceanForecastData> CREATOR = new Parcelable.Creator<OceanForecastData>() {
		@Override
		public OceanForecastData createFromParcel(final Parcel source) {
			return new OceanForecastData(source);
		}
		@Override
		public OceanForecastData[] newArray(final int size) {
			return new OceanForecastData[size];
		}
	};

	public OceanForecastData() {}

	/**
	 * Reads seq as an int first, then the strings type, regId, regName, stnId, tmFc, numEf, wd1,
	 * wdTnd, wd2, ws1, ws2, wh1, wh2, wf, wfCd, rnYn and tmEf. Inserting, dropping or retyping one
	 * read here shifts every later value into the wrong field.
	 */
	protected OceanForecastData(final Parcel source) {
		this.seq = source.readInt();
		this.type = source.readString();
		this.regId = source.readString();
		this.regName = source.readString();
		this.stnId = source.readString();
		this.tmFc = source.readString();
		this.numEf = source.readString();
		this.wd1 = source.readString();
		this.wdTnd = source.readString();
		this.wd2 = source.readString();
		this.ws1 = source.readString();
		this.ws2 = source.readString();
		this.wh1 = source.readString();
		this.wh2 = source.readString();
		this.wf = source.readString();
		this.wfCd = source.readString();
		this.rnYn = source.readString();
		this.tmEf = source.readString();
	}

	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public String getNumEf() {
		return this.numEf;
	}

	public String getRegId() {
		return this.regId;
	}

	public String getRegName() {
		return this.regName;
	}

	public String getRnYn() {
		return this.rnYn;
	}

	public int getSeq() {
		return this.seq;
	}

	public String getStnId() {
		return this.stnId;
	}

	public String getTmEf() {
		return this.tmEf;
	}

	public String getTmFc() {
		return this.tmFc;
	}

	public String getType() {
		return this.type;
	}

	public String getWd1() {
		return this.wd1;
	}

	public String getWd2() {
		return this.wd2;
	}

	public String getWdTnd() {
		return this.wdTnd;
	}

	public String getWf() {
		return this.wf;
	}

	public String getWfCd() {
		return this.wfCd;
	}

	public String getWh1() {
		return this.wh1;
	}

	public String getWh2() {
		return this.wh2;
	}

	public String getWs1() {
		return this.ws1;
	}

	public String getWs2() {
		return this.ws2;
	}

	public void setNumEf(final String numEf) {
		this.numEf = numEf;
	}

	public void setRegId(final String regId) {
		this.regId = regId;
	}

	public void setRegName(final String regName) {
		this.regName = regName;
	}

	public void setRnYn(final String rnYn) {
		this.rnYn = rnYn;
	}

	public void setSeq(final int seq) {
		this.seq = seq;
	}

	public void setStnId(final String stnId) {
		this.stnId = stnId;
	}

	public void setTmEf(final String tmEf) {
		this.tmEf = tmEf;
	}

	public void setTmFc(final String tmFc) {
		this.tmFc = tmFc;
	}

	public void setType(final String type) {
		this.type = type;
	}

	public void setWd1(final String wd1) {
		this.wd1 = wd1;
	}

	public void setWd2(final String wd2) {
		this.wd2 = wd2;
	}

	public void setWdTnd(final String wdTnd) {
		this.wdTnd = wdTnd;
	}

	public void setWf(final String wf) {
		this.wf = wf;
	}

	public void setWfCd(final String wfCd) {
		this.wfCd = wfCd;
	}

	public void setWh1(final String wh1) {
		this.wh1 = wh1;
	}

	public void setWh2(final String wh2) {
		this.wh2 = wh2;
	}

	public void setWs1(final String ws1) {
		this.ws1 = ws1;
	}

	public void setWs2(final String ws2) {
		this.ws2 = ws2;
	}

	/**
	 * Wraps each string field in single quotes and prints seq bare, so a null field shows as
	 * 'null' inside quotes.
	 */
	@Override
	public String toString() {
		return "OceanForecastData{" + "seq=" + this.seq + ", type='" + this.type + '\'' + ", regId='" + this.regId + '\'' + ", regName='" + this.regName + '\'' + ", stnId='" + this.stnId + '\'' + ", tmFc='" + this.tmFc + '\''
			+ ", numEf='" + this.numEf + '\'' + ", wd1='" + this.wd1 + '\'' + ", wdTnd='" + this.wdTnd + '\'' + ", wd2='" + this.wd2 + '\'' + ", ws1='" + this.ws1 + '\'' + ", ws2='" + this.ws2 + '\'' + ", wh1='" + this.wh1 + '\''
			+ ", wh2='" + this.wh2 + '\'' + ", wf='" + this.wf + '\'' + ", wfCd='" + this.wfCd + '\'' + ", rnYn='" + this.rnYn + '\'' + ", tmEf='" + this.tmEf + '\'' + '}';
	}

	/**
	 * The flags argument is ignored. The write sequence here defines the format the Parcel
	 * constructor reads, so any new field goes into both at the same position.
	 */
	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeInt(this.seq);
		dest.writeString(this.type);
		dest.writeString(this.regId);
		dest.writeString(this.regName);
		dest.writeString(this.stnId);
		dest.writeString(this.tmFc);
		dest.writeString(this.numEf);
		dest.writeString(this.wd1);
		dest.writeString(this.wdTnd);
		dest.writeString(this.wd2);
		dest.writeString(this.ws1);
		dest.writeString(this.ws2);
		dest.writeString(this.wh1);
		dest.writeString(this.wh2);
		dest.writeString(this.wf);
		dest.writeString(this.wfCd);
		dest.writeString(this.rnYn);
		dest.writeString(this.tmEf);
	}
}
