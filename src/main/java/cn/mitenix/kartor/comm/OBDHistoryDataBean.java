/*
 * Decodes one 20-byte history track point: a 4-byte time at offset 0, a longitude double at 4, and
 * a latitude double at 12, all read through ByteUtil. QueryContrailRetBean slices its payload into
 * records of this size and decodes each with a new instance. toBytes and debug return null, so the
 * bean only decodes.
 */
package cn.mitenix.kartor.comm;

import android.util.Log;

import cn.mitenix.kartor.util.ByteUtil;

public class OBDHistoryDataBean implements CommandBean {

    private static final String TAG       = "OBDHistoryDataBean"; // 调试用
    private int                 recvTime  =0;                     // 4 时间
    private double              longitude =0;                     // 8 经度
    private double              latitude  =0;                     // 8 纬度

   

	@Override
    public CommandBean toObject(byte[] b) {
        int offset = 0;

        // 前4个字节为时间
        int value = ByteUtil.getInt(b, offset);
        offset += 4;
        setRecvTime(value);
       
        // 接下来 8个字节为经度
        double da = ByteUtil.getDouble(b, offset);
        offset += 8;
        setLongitude(da);
        Log.i(TAG, "longitude : " + da);
        // 接下来 8个字节为纬度
        da = ByteUtil.getDouble(b, offset);
        setLatitude(da);
        Log.i(TAG, "latitude : " + da);

        // Fills this instance in place and returns it.
        return this;
    }
	
	 public int getRecvTime() {
	        return recvTime;
	    }

	    public void setRecvTime(int recvTime) {
	        this.recvTime = recvTime;
	    }

	    public double getLongitude() {
	        return longitude;
	    }

	    public void setLongitude(double longitude) {
	        this.longitude = longitude;
	    }

	    public double getLatitude() {
	        return latitude;
	    }

	    public void setLatitude(double latitude) {
	        this.latitude = latitude;
	    }


	    @Override
	    public byte[] toBytes() {
	        return null;
	    }

	    @Override
	    public String debug() {
	        return null;
	    }




	@Override
	public String toString() {
		return "OBDHistoryDataBean [recvTime=" + recvTime + ", longitude="
				+ longitude + ", latitude=" + latitude + "]";
	}
}
