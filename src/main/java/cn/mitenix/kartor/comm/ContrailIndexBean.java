/*
 * Decodes one 52-byte trip index record into start and end time, start and end coordinates, start
 * and end mileage, and total mileage. Reads go through ByteUtil at fixed offsets, and each value
 * is logged. The bean only decodes: toBytes and debug return null. QueryContrailIndexResultBean
 * cuts its payload into 52-byte slices and passes each one to toObject on a new instance.
 */
package cn.mitenix.kartor.comm;

import android.util.Log;

import cn.mitenix.kartor.util.ByteUtil;

public class ContrailIndexBean implements CommandBean
{
    private static final String TAG            = "ContrailIndexBean";       // 调试用
    /**
     * Every field stays 0 until toObject fills it.
     */
    private int                 startTime      = 0;                         // 开始时间
    private double              startLongitude = 0;                         // 开始经度
    private double              startLatitude  = 0;                         // 开始纬度
    private int                 startMileage   = 0;                         // 开始里程
    private int                 endTime        = 0;                         // 结束时间
    private double              endLongitude   = 0;                         // 结束经度
    private double              endLatitude    = 0;                         // 结束纬度
    private int                 endMileage     = 0;                         // 结束里程
    private int                 totalMileage   = 0;                         // 总里程

    
    @Override
    public CommandBean toObject(byte[] b)
    {
        // The offset grows by each field's width: time at 0, start longitude at 4, start latitude
        // at 12, start mileage at 20, end time at 24, end longitude at 28, end latitude at 36, end
        // mileage at 44, and total at 48. That makes 4+8+8+4+4+8+8+4+4 = 52 bytes, which must
        // match the slice size used in QueryContrailIndexResultBean.
        int offset = 0;

        // 前4个字节为轨迹开始时间
        int startTime = ByteUtil.getInt(b, offset);
        offset += 4;
        setStartTime(startTime);
        Log.i(TAG, "startTime : " + startTime);
        // 接下来 8个字节为起点经度
        double longitudeStart = ByteUtil.getDouble(b, offset);
        offset += 8;
        setStartLongitude(longitudeStart);
        Log.i(TAG, "StartLongitude : " + longitudeStart);
        // 接下来 8个字节为起点纬度
        double startLatitude = ByteUtil.getDouble(b, offset);
        offset += 8;
        setStartLatitude(startLatitude);
        Log.i(TAG, "StartLatitude : " + startLatitude);
        // 接下来 4个字节为起点里程
        int startMileage = ByteUtil.getInt(b, offset);
        offset += 4;
        setStartMileage(startMileage);
        Log.i(TAG, "startMileage : " + startMileage);

        // 接下来 4个字节为轨迹结束时间
        int endTime = ByteUtil.getInt(b, offset);
        offset += 4;
        setEndTime(endTime);
        Log.i(TAG, "EndTime : " + endTime);
        // 接下来 8个字节为终点经度
        double longitudeEnd = ByteUtil.getDouble(b, offset);
        offset += 8;
        setEndLongitude(longitudeEnd);
        Log.i(TAG, "EndLongitude : " + longitudeEnd);
        // 接下来 8个字节为终点纬度
        double endLatitude = ByteUtil.getDouble(b, offset);
        offset += 8;
        setEndLatitude(endLatitude);
        Log.i(TAG, "EndLatitude : " + endLatitude);
        // 接下来 4个字节为终点里程
        int endMileage = ByteUtil.getInt(b, offset);
        offset += 4;
        setEndMileage(endMileage);
        Log.i(TAG, "endMileage : " + endMileage);
        
        // 接下来 4个字节为总里程
        int totalMileage = ByteUtil.getInt(b, offset);
        // The total mileage is the last field, so the offset is not advanced after it. Adding a
        // field means adding that advance and enlarging the 52-byte slice in the caller.
        setTotalMileage(totalMileage);
        Log.i(TAG, "totalMileage : " + totalMileage);
        
        
        // The same instance is filled in place and returned, so callers may ignore the return
        // value.
        return this;
    }

	@Override
	public byte[] toBytes() {
		// Encoding is not supported; callers must not rely on this bean for serialization.
		return null;
	}

	@Override
	public String debug() {
		return null;
	}
	
	
    public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public double getStartLongitude() {
		return startLongitude;
	}

	public void setStartLongitude(double startLongitude) {
		this.startLongitude = startLongitude;
	}

	public double getStartLatitude() {
		return startLatitude;
	}

	public void setStartLatitude(double startLatitude) {
		this.startLatitude = startLatitude;
	}

	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	public double getEndLongitude() {
		return endLongitude;
	}

	public void setEndLongitude(double endLongitude) {
		this.endLongitude = endLongitude;
	}

	public double getEndLatitude() {
		return endLatitude;
	}

	public void setEndLatitude(double endLatitude) {
		this.endLatitude = endLatitude;
	}

	public int getStartMileage() {
		return startMileage;
	}

	public void setStartMileage(int startMileage) {
		this.startMileage = startMileage;
	}

	public int getEndMileage() {
		return endMileage;
	}

	public void setEndMileage(int endMileage) {
		this.endMileage = endMileage;
	}
	
	public int getTotalMileage() {
		return this.totalMileage;
	}

	public void setTotalMileage(int totalMileage) {
		this.totalMileage = totalMileage;
	}

	@Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        sb.append("startTime: + ");
        sb.append(startTime);
        
        sb.append(" StartLongitude : ");
        sb.append(startLongitude);
        
        sb.append(" StartLatitude : ");
        sb.append(startLatitude);
        
        sb.append(" endTime : ");
        sb.append(endTime);
        
        sb.append(" endLongitude : ");
        sb.append(endLongitude);
        
        sb.append(" endLatitude : ");
        sb.append(endLatitude);
        
        sb.append("]");
        return sb.toString();
    }

}
