/*
 * Serializable bean for one client record. It has seven private String fields, each with a getter
 * and setter that store and return the value with no checks or defaults, so every field is null
 * until it is set.
 */
package com.obmerex.echain.workflow.model;

import java.io.Serializable;

/**
 * One client system that calls the engine ( wf_client ). com.obmerex.echain.ext.WFClient reads and
 * writes these records.
 */
public class WFClient implements Serializable {

	private static final long serialVersionUID = 1L;

	private String pkey;		// 主键
	private String clientSign;	// 客户端标识
	private String clientName;	// 客户端名称
	/**
	 * The accessors are getIP and setIP. JavaBeans introspection names this property IP, because
	 * its first two letters are capitals.
	 */
	private String IP;			// 客户端IP
	private String invokeType;	// 调用方式
	private String status;		// 状态
	private String remark;		// 备注

	public String getPkey() {
		return pkey;
	}
	public void setPkey(String pkey) {
		this.pkey = pkey;
	}
	public String getClientSign() {
		return clientSign;
	}
	public void setClientSign(String clientSign) {
		this.clientSign = clientSign;
	}
	public String getClientName() {
		return clientName;
	}
	public void setClientName(String clientName) {
		this.clientName = clientName;
	}
	public String getIP() {
		return IP;
	}
	public void setIP(String IP) {
		this.IP = IP;
	}
	public String getInvokeType() {
		return invokeType;
	}
	public void setInvokeType(String invokeType) {
		this.invokeType = invokeType;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
}
