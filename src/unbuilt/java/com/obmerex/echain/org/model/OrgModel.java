/*
 * A serializable organization node with ids, name, status, level, and lists of users, departments,
 * roles, permission groups and child organizations. Every list starts empty, and the getters
 * return the live lists, so callers fill them through the getters. Four lookup methods do a linear
 * search by id over one list each. A null or empty id, or an empty list, returns null at once.
 * Otherwise the first element whose id matches is returned, and null if none does.
 */
package com.obmerex.echain.org.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrgModel implements Serializable
{
	private static final long serialVersionUID = 0L;
	private String orgid; //机构ID
	private String suporgid; //上级机构ID
	private String orgname;
	private int orgstatus; //机构状态
	private int orglevel; //机构级别
	private List<UserModel> userList = new ArrayList<UserModel>(); //机构下有效用户列表
	private List<UserModel> alluserList = new ArrayList<UserModel>(); //机构下所有用户列表
	private List<DepModel> depList = new ArrayList<DepModel>(); //下属有效部门列表
	private List<DepModel> alldepList = new ArrayList<DepModel>(); //机构下所有从属部门列表，包括子孙部门
	private List<RoleModel> roleList = new ArrayList<RoleModel>(); //机构下角色列表
	private List<GroupModel> groupList = new ArrayList<GroupModel>(); //机构下权限组列表
	private List<OrgModel> orgList = new ArrayList<OrgModel>();
	private List<OrgModel> allorgList = new ArrayList<OrgModel>(); //机构下所有子机构列表,包括子孙机构
	
	/**
	 * Searches alluserList rather than userList, so every user listed under the organization can
	 * be found, not only those in the valid list.
	 */
	public UserModel getUserModel(String userid)
	{
		if (userid == null || userid.equals("") || this.alluserList.size() == 0)
		{
			return null;
		}
		for (int i = 0; i < this.alluserList.size(); i++)
		{
			UserModel um = this.alluserList.get(i);
			if (um.getUserid().equals(userid))
			{
				return um;
			}
		}
		return null;
	}
	
	/**
	 * Searches alldepList, which per its field comment also covers descendant departments, not
	 * only direct ones.
	 */
	public DepModel getDepModel(String depid)
	{
		if (depid == null || depid.equals("") || this.alldepList.size() == 0)
		{
			return null;
		}
		for (int i = 0; i < this.alldepList.size(); i++)
		{
			DepModel dm = this.alldepList.get(i);
			if (dm.getDepid().equals(depid))
			{
				return dm;
			}
		}
		return null;
	}
	
	/**
	 * Searches roleList by exact, case-sensitive id match.
	 */
	public RoleModel getRoleModel(String roleid)
	{
		if (roleid == null || roleid.equals("") || this.roleList.size() == 0)
		{
			return null;
		}
		for (int i = 0; i < this.roleList.size(); i++)
		{
			RoleModel rm = this.roleList.get(i);
			if (rm.getRoleid().equals(roleid))
			{
				return rm;
			}
		}
		return null;
	}
	
	/**
	 * Searches groupList the same way, stopping at the first group whose id equals groupid.
	 */
	public GroupModel getGroupModel(String groupid)
	{
		if (groupid == null || groupid.equals("") || this.groupList.size() == 0)
		{
			return null;
		}
		for (int i = 0; i < this.groupList.size(); i++)
		{
			GroupModel gm = this.groupList.get(i);
			if (gm.getGroupid().equals(groupid))
			{
				return gm;
			}
		}
		return null;
	}
	
	/**
	 * @return orgid
	 */
	public String getOrgid()
	{
		return orgid;
	}
	/**
	 * @param orgid 要设置的 orgid
	 */
	public void setOrgid(String orgid)
	{
		this.orgid = orgid;
	}
	/**
	 * @return suporgid
	 */
	public String getSuporgid()
	{
		return suporgid;
	}
	/**
	 * @param suporgid 要设置的 suporgid
	 */
	public void setSuporgid(String suporgid)
	{
		this.suporgid = suporgid;
	}
	/**
	 * @return orgname
	 */
	public String getOrgname()
	{
		return orgname;
	}
	/**
	 * @param orgname 要设置的 orgname
	 */
	public void setOrgname(String orgname)
	{
		this.orgname = orgname;
	}
	/**
	 * @return orgstatus
	 */
	public int getOrgstatus()
	{
		return orgstatus;
	}
	/**
	 * @param orgstatus 要设置的 orgstatus
	 */
	public void setOrgstatus(int orgstatus)
	{
		this.orgstatus = orgstatus;
	}
	/**
	 * @return orglevel
	 */
	public int getOrglevel()
	{
		return orglevel;
	}
	/**
	 * @param orglevel 要设置的 orglevel
	 */
	public void setOrglevel(int orglevel)
	{
		this.orglevel = orglevel;
	}
	/**
	 * @return userList
	 */
	public List<UserModel> getUserList()
	{
		// Returns the list itself, so adding to the result changes this organization's contents.
		return userList;
	}
	/**
	 * @return alluserList
	 */
	public List<UserModel> getAlluserList()
	{
		return alluserList;
	}
	/**
	 * @return depList
	 */
	public List<DepModel> getDepList()
	{
		return depList;
	}
	/**
	 * @return alldepList
	 */
	public List<DepModel> getAlldepList()
	{
		return alldepList;
	}
	/**
	 * @return roleList
	 */
	public List<RoleModel> getRoleList()
	{
		return roleList;
	}
	/**
	 * @return groupList
	 */
	public List<GroupModel> getGroupList()
	{
		return groupList;
	}
	
	public List<OrgModel> getOrgList()
	{
		return orgList;
	}
	
	public List<OrgModel> getAllorgList()
	{
		return allorgList;
	}
	
}
