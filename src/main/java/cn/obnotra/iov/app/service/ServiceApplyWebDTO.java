package cn.obnotra.iov.app.service;

import java.io.Serializable;

/**
 * Read from the "applyDto" extra by RescueDetailActivity. Its status is a string, unlike the int
 * status of a detail load result.
 */
public class ServiceApplyWebDTO implements Serializable{
private static final long serialVersionUID = -5836846588202147610L;
	
	public String status;				// web返回状态
	public String uid;					// 车主ID
	public String oid;					// 订单ID
	public String mid;					// 4s店ID
	public String sellerid;				// 销售人员ID
	public String cid;					// 车型ID
	public String paddr; 				// 救援人员地址化处理结果
	public String caddr;				// 车辆地址化处理结果
	public String serviceid;			// 服务ID
	public String phone;				// 车主手机号
	public String serviceType; //		// 服务类型
	
}
