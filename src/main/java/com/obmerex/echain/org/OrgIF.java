package com.obmerex.echain.org;

import com.obmerex.echain.org.model.DepModel;
import com.obmerex.echain.org.model.GroupModel;
import com.obmerex.echain.org.model.OrgModel;
import com.obmerex.echain.org.model.RoleModel;
import com.obmerex.echain.org.model.UserModel;
import com.obmerex.echain.workflow.cache.OUCache;

import java.sql.Connection;
import java.util.List;

/**
 * 一个组织机构接口，规定了本工作流中组织机构模块需要读取的机构数据
 */
public interface OrgIF {

    /**
     * 取根节点机构(只有一个)
     * @param conn
     * @return OrgModel 根节点机构
     * @see OrgModel
     */
    OrgModel getRootOrg(Connection conn); //第0级

    /**
     * 取所有第一级机构(根节点机构的直接下级)
     * @param conn
     * @return List 第一级机构列表
     * @see OrgModel
     */
    List getAllBaseOrgs(Connection conn); //第1级

    /**
     * 取指定机构的直接下级机构，若该机构下无子机构，则返回一个空的List
     * @param orgid
     * @param conn
     * @return List 直接下级机构列表, 每个元素为 OrgModel 类型
     * @see OrgModel
     */
    List getDirectSubOrgs(String orgid, Connection conn);

    /**
     * 取指定机构的所有下级机构，若该机构下无子机构，则返回一个空的List
     * @param orgid
     * @param conn
     * @return List 所有下级级机构列表, 每个元素为 OrgModel 类型
     * @see OrgModel
     */
    List getAllSubOrgs(String orgid, Connection conn);

    /**
     * 取指定机构的父机构(上级)
     * @param orgid 机构ID
     * @param conn
     * @return OrgModel 若orgid是根级(第0级机构)，则返回null
     * @see OrgModel
     */
    OrgModel getParentOrg(String orgid, Connection conn);

    /**
     * 通过机构ID取得指定机构
     * @param orgid 机构ID
     * @param conn
     * @return OrgModel 获得的指定机构，若无，则返回null
     * @see OrgModel
     */
    OrgModel getOrgModel(String orgid, Connection conn);

    /**
     * 取所有的机构(包括根节点机构)
     * @param conn
     * @return List  所有机构，每个元素为 OrgModel 类型
     * @see OrgModel
     */
    List getAllOrgs(Connection conn);

    /**
     * 取机构下的直接部门
     * @param orgid 机构ID
     * @param conn
     * @return List 部门，每个元素为 DepModel 类型
     * @see DepModel
     */
    List getDirectDepsByOrg(String orgid, Connection conn);

    /**
     * 取机构下的所有部门
     * @param orgid  机构ID
     * @param conn
     * @return List 部门，每个元素为 DepModel 类型
     * @see DepModel
     */
    List getAllDepsByOrg(String orgid, Connection conn);

    /**
     * 取指定部门的直接子部门
     * @param orgid 机构ID
     * @param depid 部门ID
     * @param conn
     * @return List 下级部门，每个元素为 DepModel 类型
     * @see DepModel
     */
    List getDirectSubDepsByDep(String orgid, String depid, Connection conn);

    /**
     * 取指定部门的所有子部门
     * @param orgid 机构ID
     * @param depid 部门ID
     * @param conn
     * @return List 下级部门，每个元素为 DepModel 类型
     * @see DepModel
     */
    List getAllSubDepsByDep(String orgid, String depid, Connection conn);

    /**
     * 取指定部门的父部门
     * @param orgid 机构ID
     * @param depid 部门ID
     * @param conn
     * @return DepModel 若depid是机构下的顶级部门，则返回null
     * @see DepModel
     */
    DepModel getParentDep(String orgid, String depid, Connection conn);

    /**
     * 通过部门ID取得指定部门
     * @param orgid 机构ID
     * @param depid 部门ID
     * @param conn
     * @return DepModel 获得指定的部门，若无，则返回null
     * @see DepModel
     */
    DepModel getDepModel(String orgid, String depid, Connection conn);

    /**
     * 取指定机构下的直接用户(即没有分配到部门下的用户)
     * @param orgid 机构ID
     * @param conn
     * @return List 用户，每个元素为 UserModel 类型
     * @see UserModel
     */
    List getDirectUsersByOrg(String orgid, Connection conn);

    /**
     * 取指定机构下的所有用户(包括部门下的)
     * @param orgid 机构ID
     * @param conn
     * @return List 用户，每个元素为 UserModel 类型
     * @see UserModel
     */
    List getAllUsersByOrg(String orgid, Connection conn);

    /**
     * 取指定部门下的直接用户
     * @param orgid 机构ID
     * @param depid 部门ID
     * @param conn
     * @return List 用户，每个元素为 UserModel 类型
     * @see UserModel
     */
    List getDirectUsersByDep(String orgid, String depid,Connection conn);

    /**
     * 取指定部门下的所有用户
     * @param orgid 机构ID
     * @param depid 部门ID
     * @param conn
     * @return List 用户，每个元素为 UserModel 类型
     * @see UserModel
     */
    List getAllUsersByDep(String orgid, String depid,Connection conn);

    /**
     * 通过用户ID(或loginname)以及机构ID取指定的用户<br>
     * 无机构概念的组织结构可以随意传一个id
     * @param orgid 机构ID
     * @param userid 用户ID
     * @param conn
     * @return UserModel 用户
     * @see UserModel
     */
    UserModel getUserModel(String orgid, String userid, Connection conn);
    /**
     * 通过用户ID(或loginname)取指定的用户<br>
     * @param userid 用户ID
     * @param conn
     * @return UserModel 用户
     * @see UserModel
     */
    UserModel getUserModel(String userid, Connection conn);

    /**
     * 通过用户ID取得用户所在的机构ID
     * @param userid 用户ID
     * @param conn
     * @return 机构ID  如果找到多个机构，则返回第一个
     */
    String getOrgIdByUser(String userid, Connection conn);

    /**
     * 判断用户合法性<br>
     * 无机构概念的组织结构可以随意传一个orgid
     * @param orgid 机构ID
     * @param userid 用户ID
     * @param key    密码
     * @param conn
     * @return UserModel 指定用户，若用户不合法返回null
     * @see UserModel
     */
    UserModel isValidUser(String orgid, String userid, String key, Connection conn);

    /**
     * 取机构主管人员
     * list的每一个元素是一个UserModel对象
     * @param orgid 机构ID
     * @param conn
     * @return List(UserModel)  如果无主管，则返回空list(非null)
     * @see UserModel
     */
    List getOrgLeaders(String orgid, Connection conn);

    /**
     * 取机构分管人员
     * list的每一个元素是一个UserModel对象
     * @param orgid 机构ID
     * @param conn
     * @return List(UserModel)  如果无主管，则返回空list(非null)
     * @see UserModel
     */
    List getOrgDirectors(String orgid, Connection conn);

    /**
     * 取部门主管人员
     * list的每一个元素是一个UserModel对象
     * @param orgid 机构ID
     * @param depid 部门ID
     * @param conn
     * @return List(UserModel)  如果无主管，则返回空list(非null)
     * @see UserModel
     */
    List getDepLeaders(String orgid, String depid, Connection conn);

    /**
     * 取部门分管人员
     * list的每一个元素是一个UserModel对象
     * @param orgid 机构ID
     * @param depid 部门ID
     * @param conn
     * @return List(UserModel)  如果无主管，则返回空list(非null)
     * @see UserModel
     */
    List getDepDirectors(String orgid, String depid, Connection conn);

    //角色
    /**
     * 取所有第一级角色
     * @param conn
     * @return List 第一级角色，每个元素为 RoleModel 类型
     * @see RoleModel
     */
    List getAllBaseRoles(Connection conn);

    /**
     * 取所有角色
     * @param conn
     * @return List 所有角色，每个元素为 RoleModel 类型
     * @see RoleModel
     */
    List getAllRoles(Connection conn);

    /**
     * 取指定机构下的角色
     * @param orgid
     * @param conn
     * @return List 指定机构下的角色，每个元素为 RoleModel 类型
     * @see RoleModel
     */
    List getAllRoles(String orgid,Connection conn);

    /**
     * 取指定部门下的角色
     * @param orgid
     * @param depid
     * @param conn
     * @return List 指定部门下的角色，每个元素为 RoleModel 类型
     * @see RoleModel
     */
    List getAllRoles(String orgid,String depid,Connection conn);

    /**
     * 取指定ID的角色
     * @param orgid
     * @param roleid
     * @param conn
     * @return RoleModel 指定角色
     * @see RoleModel
     */
    RoleModel getRoleModel(String orgid, String roleid, Connection conn);

    /**
     * 用角色名取指定角色集合
     * @param orgid
     * @param rolename
     * @param conn
     * @return List 指定角色集合, 每个元素为 RoleModel 类型
     * @see RoleModel
     */
    List getRolesByName(String orgid, String rolename, Connection conn);

    /**
     * 取指定角色中的用户
     * @param orgid
     * @param roleid
     * @param conn
     * @return List 指定角色用户集合, 每个元素为 UserModel 类型
     * @see RoleModel
     */
    List getUsersByRole(String orgid,String roleid,Connection conn);

    /**
     * 取用户具有的角色
     * @param orgid
     * @param userid
     * @param conn
     * @return List 角色集合, 每个元素为 RoleModel 类型
     */
    List getRolesByUser(String orgid,String userid, Connection conn);

    //组
    /**
     * 取所有第一级组
     * @param conn
     * @return List 第一级组，每个元素为 GroupModel 类型
     * @see GroupModel
     */
    List getAllBaseGroups(Connection conn);

    /**
     * 取所有组
     * @param conn
     * @return List 所有组，每个元素为 GroupModel 类型
     * @see GroupModel
     */
    List getAllGroups(Connection conn);

    /**
     * 取指定机构下的组
     * @param orgid
     * @param conn
     * @return List 指定机构下组，每个元素为 GroupModel 类型
     * @see GroupModel
     */
    List getAllGroups(String orgid,Connection conn);

    /**
     * 取指定部门下的组
     * @param orgid
     * @param depid
     * @param conn
     * @return List 指定部门下组，每个元素为 GroupModel 类型
     * @see GroupModel
     */
    List getAllGroups(String orgid,String depid,Connection conn);

    /**
     * 取指定ID的组
     * @param orgid
     * @param groupid
     * @param conn
     * @return GroupModel 指定ID的组
     * @see GroupModel
     */
    GroupModel getGroupModel(String orgid, String groupid, Connection conn);

    /**
     * 取指定组中的用户
     * @param orgid
     * @param groupid
     * @param conn
     * @return List 指定组中用户集合, 每个元素为 UserModel 类型
     * @see GroupModel
     */

    List getUsersByGroup(String orgid,String groupid,Connection conn);

    /**
     * 取用户所属的组
     * @param orgid
     * @param userid
     * @param conn
     * @return List 组集合, 每个元素为 GroupModel 类型
     */
    List getGroupByUser(String orgid, String userid,Connection conn);

    /**
     * 取委托或转办关系
     * @param orgid
     * @param userid
     * @param type 类型：1--委托	2--转办
     * @param conn
     * @return String 委托人或转办人
     */
    String getGrantor(String orgid, String userid, String type, Connection conn);


    /**
     * 取指定用户的上级用户(用于上报)
     * @param orgid     机构ID
     * @param userid	用户ID
     * @param conn
     * @return List 上级用户列表, 每个元素为 UserModel 类型
     * @see UserModel
     */
    List getSuperiorUsers(String orgid, String userid, Connection conn);

    /**
     * 取指定用户的下级用户(用于分办或者通知)
     * @param orgid     机构ID
     * @param userid	用户ID
     * @param conn
     * @return List 下级用户列表, 每个元素为 UserModel 类型
     * @see UserModel
     */
    List getJuniorUsers(String orgid, String userid, Connection conn);

    /**
     * 取与指定用户在同一个部门下级用户(不包括用户本身)
     * @param orgid     机构ID(不关心机构情况，orgid=null)
     * @param userid 用户ID
     * @param conn
     * @return List 同部门用户列表, 每个元素为 UserModel 类型
     * @see UserModel
     */
    List getSameDepUsers(String orgid, String userid, Connection conn);

    /**
     * 取与指定用户在同一个机构下级用户(不包括用户本身)
     * @param orgid     机构ID
     * @param userid    用户ID
     * @param conn
     * @return List 同机构用户列表, 每个元素为 UserModel 类型
     * @see UserModel
     */
    List getSameOrgUsers(String orgid, String userid, Connection conn);

    /**
     * 取用户Email(用于发送邮件)
     * @param orgid     机构ID
     * @param userid    用户ID
     * @param conn
     * @return String    用户Email
     * @see UserModel
     */
    String getUserEmail(String orgid, String userid, Connection conn);


    /**
     * 从数据库中载入全部机构人员组织关系(载入方法,载入到指定的缓存对象)
     * @param oucache OUCache 人员机构缓存,各方法从该对象中获得机构人员组织关系信息
     * @param conn
     * @see OUCache
     */
    void loadOUCache(OUCache oucache,Connection conn);


    /**
     * 取所有工作流客户端信息(wf_client)
     * @param orgid
     * @param conn
     * @return List 所有工作流客户端信息, 每个元素为一行(Vector)：pkey,clientsign,clientname,ip,invoketype,status,remark
     * @see com.obmerex.echain.ext.WFClient
     */
    List getAllWFClient(String orgid,Connection conn);

}
