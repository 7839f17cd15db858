package com.obmerex.echain.org.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DepModel implements Serializable
{
	private static final long serialVersionUID = 0L;
	private String depid; //部门ID
	private String depname;
	private String supdepid; //上级部门ID
	private String orgid; //所属机构ID
	private int deplevel; //部门级别
	private int depstatus; //部门状态
	private List<UserModel> userList = new ArrayList<UserModel>(); //部门下有效用户列表
	private List<UserModel> alluserList = new ArrayList<UserModel>(); //部门下所有用户列表
	private List<DepModel> depList = new ArrayList<DepModel>(); //下级部门列表
	private List<DepModel> alldepList = new ArrayList<DepModel>(); //部门下所有从属部门列表,包括子孙部门
	private List<RoleModel> roleList = new ArrayList<RoleModel>(); //部门下角色列表
	private List<GroupModel> groupList = new ArrayList<GroupModel>(); //部门下权限组列表
	/**
	 * @return depid
	 */
	public String getDepid()
	{
		return depid;
	}
	/**
	 * @param depid 要设置的 depid
	 */
	public void setDepid(String depid)
	{
		this.depid = depid;
	}
	/**
	 * @return depname
	 */
	public String getDepname()
	{
		return depname;
	}
	/**
	 * @param depname 要设置的 depname
	 */
	public void setDepname(String depname)
	{
		this.depname = depname;
	}
	/**
	 * @return supdepid
	 */
	public String getSupdepid()
	{
		return supdepid;
	}
	/**
	 * @param supdepid 要设置的 supdepid
	 */
	public void setSupdepid(String supdepid)
	{
		this.supdepid = supdepid;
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
	 * @return deplevel
	 */
	public int getDeplevel()
	{
		return deplevel;
	}
	/**
	 * @param deplevel 要设置的 deplevel
	 */
	public void setDeplevel(int deplevel)
	{
		this.deplevel = deplevel;
	}
	/**
	 * @return depstatus
	 */
	public int getDepstatus()
	{
		return depstatus;
	}
	/**
	 * @param depstatus 要设置的 depstatus
	 */
	public void setDepstatus(int depstatus)
	{
		this.depstatus = depstatus;
	}
	/**
	 * @return userList
	 */
	public List<UserModel> getUserList()
	{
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
	
}
