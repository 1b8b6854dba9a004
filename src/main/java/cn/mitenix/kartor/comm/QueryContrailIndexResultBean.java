/*
 * Parses a trip-index reply: a 4-byte count followed by that many 52-byte records, each decoded by
 * its own ContrailIndexBean. An empty array or a count of zero or less sets hasBody to false and
 * leaves the list null. Callers should check isHasBody before using getContrailIndexBeanList.
 */
package cn.mitenix.kartor.comm;

import android.util.Log;

import cn.mitenix.kartor.util.ByteUtil;

import java.util.ArrayList;
import java.util.List;

public class QueryContrailIndexResultBean implements CommandBean {
	private static final String TAG = "QueryContrailIndexResultBean";//调试用
	private int number;//总轨迹索引点数
	private List<ContrailIndexBean> contrailIndexBeanList = null;//轨迹点列表
	private byte[] contrailIndexList = null;//轨迹点列表总字节流
	
	/**
	 * Starts true; only toObject sets it false, when it finds no records.
	 */
	private boolean hasBody = true;
	
	@Override
	public CommandBean toObject(byte[] b) {
		// The empty-array check comes first, and || short-circuits, so getInt never runs on an
		// empty array. Example: a count of 0 or -1 returns with hasBody false and number still 0.
		if(b.length == 0 || ByteUtil.getInt(b, 0) <= 0) {
			this.setHasBody(false);
			return this;
		}
		// 前4个字节为总轨迹索引点数
		int num = ByteUtil.getInt(b, 0);
		setNumber(num);
		Log.i(TAG, "总轨迹索引点数 : " + num);
		
		//初始化轨迹列表
		contrailIndexBeanList = new ArrayList<ContrailIndexBean>();
		//截取字节，得到总轨迹点字节流
		contrailIndexList = new byte[b.length - 4];
		// The payload excludes the 4-byte count, so record offsets below start at 0.
		System.arraycopy(b, 4, contrailIndexList, 0, b.length-4);
		Log.i(TAG, "总轨迹点字节长度 : " + contrailIndexList.length);
		
		//求得每个轨迹点的字节流，再转化为轨迹点对象
		for(int i=0; i<num; i++) {
			// 48+4 is the 52-byte size ContrailIndexBean reads. Record i starts at i*52 in the
			// payload, which is i*52+4 in b; for example, i=2 starts at 104 in the payload and 108
			// in b. The payload must hold num*52 bytes, or System.arraycopy throws
			// IndexOutOfBoundsException.
			byte[] contrailIndex = new byte[48+4];
			System.arraycopy(contrailIndexList, i*(48+4), contrailIndex, 0, 48+4);
			ContrailIndexBean contrailIndexBean = new ContrailIndexBean();
			contrailIndexBean.toObject(contrailIndex);
			contrailIndexBeanList.add(contrailIndexBean);
		}
		
		setContrailIndexBeanList(contrailIndexBeanList);
		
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


	public List<ContrailIndexBean> getContrailIndexBeanList() {
		return contrailIndexBeanList;
	}


	public void setContrailIndexBeanList(List<ContrailIndexBean> contrailIndexBeanList) {
		this.contrailIndexBeanList = contrailIndexBeanList;
	}
	

	@Override
	public String toString() {
		String str = "number : " + number+"\n";
		StringBuffer stringBuffer = new StringBuffer();
		// The null check lets toString run on a reply that had no body.
		for(int i=0; contrailIndexBeanList != null && i<contrailIndexBeanList.size(); i++) {
			stringBuffer.append(contrailIndexBeanList.get(i).toString()+"\n");
		}
		return str + stringBuffer.toString();
	}


	public boolean isHasBody() {
		return hasBody;
	}


	public void setHasBody(boolean hasBody) {
		this.hasBody = hasBody;
	}
	

}
