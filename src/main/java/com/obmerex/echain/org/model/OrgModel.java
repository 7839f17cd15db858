/*
 * Holds one organisation node together with its users, departments, roles, groups and child
 * organisations, each kept in a list that is created empty with the object. Users, departments and
 * organisations each have a separate direct list and "all" list. The lookup methods scan one list
 * in order and return the first entry whose ID equals the argument. They return null for a null or
 * empty ID, an empty list or no match. The list getters return the field lists themselves, so
 * changes made through them alter this model.
 */
package com.obmerex.echain.org.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrgModel implements Serializable {

	private static final long serialVersionUID = 0;
	private String orgid;
    private String orgcode;
    private String suporgid;
    private String orgname;
    private int orgstatus;
    private int orglevel;
    /**
     * userList and alluserList are filled independently, and getUserModel searches only
     * alluserList, so a user held only in userList is not found by ID.
     */
    private List<UserModel> userList = new ArrayList<>();
    private List<UserModel> alluserList = new ArrayList<>();
    private List<DepModel> depList = new ArrayList<>();
    private List<DepModel> alldepList = new ArrayList<>();
    private List<RoleModel> roleList = new ArrayList<>();
    private List<GroupModel> groupList = new ArrayList<>();
    private List<OrgModel> orgList = new ArrayList<>();
    private List<OrgModel> allorgList = new ArrayList<>();

    public UserModel getUserModel(String userid){
      if(userid==null||userid.equals("")||alluserList.size()==0) return null;
      for(int i=0;i<alluserList.size();i++){
          UserModel um = alluserList.get(i);
          // Each stored user needs a non-null ID, because equals is called on the stored value,
          // not on the argument.
          if(um.getUserid().equals(userid))
              return um;
      }
      return null;
    }

    /**
     * Searches alldepList only, so departments must be present there to be found.
     */
    public DepModel getDepModel(String depid){
        if(depid==null||depid.equals("")||alldepList.size()==0) return null;
        for(int i=0;i<alldepList.size();i++){
            DepModel dm = alldepList.get(i);
            if(dm.getDepid().equals(depid))
                return dm;
        }
        return null;
    }

    /**
     * Roles and groups each have one list, which is searched directly.
     */
    public RoleModel getRoleModel(String roleid){
        if(roleid==null||roleid.equals("")||roleList.size()==0) return null;
        for(int i=0;i<roleList.size();i++){
            RoleModel rm = roleList.get(i);
            if(rm.getRoleid().equals(roleid))
                return rm;
        }
        return null;
    }

    public GroupModel getGroupModel(String groupid){
        if(groupid==null||groupid.equals("")||groupList.size()==0) return null;
        for(int i=0;i<groupList.size();i++){
            GroupModel gm = groupList.get(i);
            if(gm.getGroupid().equals(groupid))
                return gm;
        }
        return null;
    }

    public String getOrgid() {
        return orgid;
    }
    public void setOrgid(String orgid) {
        this.orgid = orgid;
    }
    public String getSuporgid() {
        return suporgid;
    }
    public void setSuporgid(String suporgid) {
        this.suporgid = suporgid;
    }
    public String getOrgname() {
        return orgname;
    }
    public void setOrgname(String orgname) {
        this.orgname = orgname;
    }
    public int getOrgstatus() {
        return orgstatus;
    }
    public void setOrgstatus(int orgstatus) {
        this.orgstatus = orgstatus;
    }
    public int getOrglevel() {
        return orglevel;
    }
    public void setOrglevel(int orglevel) {
        this.orglevel = orglevel;
    }
    public List<UserModel> getUserList() {
        return userList;
    }

    public List<UserModel> getAlluserList() {
        return alluserList;
    }
    public List<DepModel> getDepList() {
        return depList;
    }
    public List<DepModel> getAlldepList() {
        return alldepList;
    }
    public List<RoleModel> getRoleList() {
        return roleList;
    }

    public List<GroupModel> getGroupList() {
        return groupList;
    }
    public List<OrgModel> getOrgList() {
        return orgList;
    }
    public List<OrgModel> getAllorgList() {
        return allorgList;
    }
    public String getOrgcode() {
        return orgcode;
    }
    public void setOrgcode(String orgcode) {
        this.orgcode = orgcode;
    }
}
