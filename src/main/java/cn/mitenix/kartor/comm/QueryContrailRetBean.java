/*
 * Parses a history track reply: a 4-byte count followed by that many 20-byte points, each decoded
 * by its own OBDHistoryDataBean. The bean keeps the decoded list and the raw payload after the
 * count. It also carries a TrackPopBean that toObject never touches; the caller sets it through
 * its setter.
 */
package cn.mitenix.kartor.comm;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import cn.mitenix.kartor.domain.TrackPopBean;
import cn.mitenix.kartor.util.ByteUtil;

import java.util.ArrayList;
import java.util.List;

public class QueryContrailRetBean implements CommandBean, Parcelable {
	private static final String TAG = "QueryContrailRetBean";//调试用
	private int number;//总轨迹索引点数
	private List<OBDHistoryDataBean> oBDHistoryDataBeanList = null;//轨迹点列表
	private byte[] oBDHistoryDataList = null;//轨迹点列表总字节流
	
	//历史轨迹评分实体
	private TrackPopBean trackPopBean;
	
	@Override
	public CommandBean toObject(byte[] b) {
		// 前4个字节为总轨迹索引点数
		int num = ByteUtil.getInt(b, 0);
		setNumber(num);
		Log.i(TAG, "总轨迹索引点数 : " + num);
		
		//初始化轨迹列表
		oBDHistoryDataBeanList = new ArrayList<OBDHistoryDataBean>();
		//截取字节，得到总轨迹点字节流
		oBDHistoryDataList = new byte[b.length - 4];
		// The raw point bytes are kept and can be read back through getoBDHistoryDataList.
		System.arraycopy(b, 4, oBDHistoryDataList, 0, b.length-4);
		
		//求得每个轨迹点的字节流，再转化为轨迹点对象
		for(int i=0; i<num; i++) {
			byte[] oBDHistoryData = new byte[4+8+8];
			// Point i starts at i*20 in the payload, which is i*20+4 in b; for example, i=3 covers
			// payload bytes 60 to 79. The payload must hold num*20 bytes, or System.arraycopy
			// throws IndexOutOfBoundsException.
			System.arraycopy(oBDHistoryDataList, i*20, oBDHistoryData, 0, 4+8+8);
			OBDHistoryDataBean oBDHistoryDataBean = new OBDHistoryDataBean();
			oBDHistoryDataBean.toObject(oBDHistoryData);
			oBDHistoryDataBeanList.add(oBDHistoryDataBean);
			Log.i(TAG, oBDHistoryDataBean.toString());
		}
		
		setoBDHistoryDataBeanList(oBDHistoryDataBeanList);
		
		return this;
	}
	

	@Override
	public byte[] toBytes() {
		return null;
	}

	@Override
	public String debug() {
		return null;
	}

	public int getNumber() {
		return number;
	}


	public void setNumber(int number) {
		this.number = number;
	}

	public List<OBDHistoryDataBean> getoBDHistoryDataBeanList() {
		return oBDHistoryDataBeanList;
	}


	public void setoBDHistoryDataBeanList(
			List<OBDHistoryDataBean> oBDHistoryDataBeanList) {
		this.oBDHistoryDataBeanList = oBDHistoryDataBeanList;
	}


	public byte[] getoBDHistoryDataList() {
		return oBDHistoryDataList;
	}


	public void setoBDHistoryDataList(byte[] oBDHistoryDataList) {
		this.oBDHistoryDataList = oBDHistoryDataList;
	}


	public TrackPopBean getTrackPopBean() {
		return trackPopBean;
	}


	public void setTrackPopBean(TrackPopBean trackPopBean) {
		this.trackPopBean = trackPopBean;
	}

	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

}
