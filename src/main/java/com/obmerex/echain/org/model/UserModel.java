package com.obmerex.echain.org.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserModel implements Serializable {

	private static final long serialVersionUID = 0;
	private String userid;
	private String username;
	private String orgid;
	private String email;
	private String mobile;
	/**
	 * The roles the user holds, as RoleModel objects. Filled by the organisation class when it
	 * loads a single user or the user cache.
	 */
	public List<RoleModel> roleList = new ArrayList<>();

	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getOrgid() {
		return orgid;
	}
	public void setOrgid(String orgid) {
		this.orgid = orgid;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
