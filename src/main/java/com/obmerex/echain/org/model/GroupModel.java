/*
 * Serializable bean pairing a group id with its display name; both are plain get/set properties
 * with no checks.
 */
package com.obmerex.echain.org.model;

import java.io.Serializable;

public class GroupModel implements Serializable {

	private static final long serialVersionUID = 0;
	private String groupid;
	private String groupname;

	public String getGroupid() {
		return groupid;
	}
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}
	public String getGroupname() {
		return groupname;
	}
	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}
}
