/*
 * Holds four string values named efc, tfc, afc and sfc behind plain getters and setters, and
 * implements Android's Parcelable so an instance can be passed where a Parcelable is required.
 */
package cn.mitenix.kartor.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 功能描述：一键检测bean
 */

public class FaultCarBean implements Parcelable {

    private String efc;
    private String tfc;
	private String afc;
	private String sfc;
	
    public String getEfc() {
        return efc;
    }

    public void setEfc(String efc) {
        this.efc = efc;
    }

    public String getTfc() {
        return tfc;
    }

    public void setTfc(String tfc) {
        this.tfc = tfc;
    }
    
    public String getAfc() {
		return afc;
	}
	public void setAfc(String afc) {
		this.afc = afc;
	}
	
	public String getSfc() {
		return sfc;
	}
	public void setSfc(String sfc) {
		this.sfc = sfc;
	}
	
	/**
	 * Returns 0 because none of the fields is a file descriptor, the only special content
	 * Parcelable flags.
	 */
	@Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

}
