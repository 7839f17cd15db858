/*
 * Serializable bean pairing a role id with its display name; both are plain get/set properties
 * with no checks.
 */
package com.obmerex.echain.org.model;

import java.io.Serializable;

public class RoleModel implements Serializable {

	private static final long serialVersionUID = 0;
	private String roleid;
	private String rolename;

	public String getRoleid() {
		return roleid;
	}
	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}
	public String getRolename() {
		return rolename;
	}
	public void setRolename(String rolename) {
		this.rolename = rolename;
	}
}
