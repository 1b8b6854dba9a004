/*
 * Serializable holder of eleven public fields, filled either by the full constructor or field by
 * field: ids, tel, and two groups of address string with latitude and longitude.
 */
package cn.obnotra.iov.app.service;

import java.io.Serializable;

public class ServiceApplyCmsDTO implements Serializable {
	private static final long serialVersionUID = -5836846588202147610L;
	
	public String uid; 
	public String mid;
	public String cid;
	public String sid;
	public String addc;
	public double latc;
	public double lngc;
	public String addp;
	public double latp;
	public double lngp;
	public String tel;
	
	public ServiceApplyCmsDTO() {}
	/**
	 * Copies each argument into the field of the same name in order, with no checks, so nulls are
	 * stored as given.
	 */
	public ServiceApplyCmsDTO(String uid, String mid, String cid,
			String sid, String addc, double latc, double lngc, String addp,
			double latp, double lngp,String tel) {
		super();
		this.uid = uid;
		this.mid = mid;
		this.cid = cid;
		this.sid = sid;
		this.addc = addc;
		this.latc = latc;
		this.lngc = lngc;
		this.addp = addp;
		this.latp = latp;
		this.lngp = lngp;
		this.tel = tel;
	}
	
	
}
