/*
 * Serializable carrier that RescueDetailActivity builds from an order and its detail result;
 * RescueTailAfterActivity reads it from the "detailDto" extra.
 */
package cn.obnotra.iov.app.service;

import java.io.Serializable;

public class ServiceApplyDetailDTO implements Serializable{
private static final long serialVersionUID = -5836846588202147610L;
	
	public String serviceid;
	public String oid;
	public String serviceType; //		// 服务类型
	public String dna;		// 司机姓名
	public String dtel;				// 电话号码
}
