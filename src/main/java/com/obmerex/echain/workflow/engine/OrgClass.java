/*
 * Turns the workflow's handler lists into concrete user IDs, and turns IDs into display names. A
 * handler list is a string of tokens separated by ';'. The first letter of each token marks its
 * kind: user U, department D, role R, group G, organisation O, relation A, extension X or task
 * pool T, and the ID starts at the third character. The conversion methods split the list with a
 * StringTokenizer and expand each token through the OrgIF from OrgFactory, getUserByRelational or
 * a NodeUserListExtFactory extension. Results are collected as LinkedHashMap keys, so the first
 * occurrence fixes the order and repeats drop out. A failed lookup is logged through WfLog and
 * that token is skipped, so callers get a partial list rather than an exception.
 */
package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.ext.NodeUserListExtFactory;
import com.obmerex.echain.ext.TaskPool;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.org.OrgFactory;
import com.obmerex.echain.org.OrgIF;
import com.obmerex.echain.org.model.DepModel;
import com.obmerex.echain.org.model.GroupModel;
import com.obmerex.echain.org.model.OrgModel;
import com.obmerex.echain.org.model.RoleModel;
import com.obmerex.echain.org.model.UserModel;
import com.obmerex.echain.util.StringUtils;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <p>
 * Title: 获取人员信息类
 * </p>
 * <p>
 * Description: 本类通过OrgIF接口处理人员机构信息。
 * </p>
 */

public class OrgClass
{
    /**
     * Built eagerly when the class is initialised, so getInstance never returns null and needs no
     * synchronisation. The class has no other fields, so all callers share this single object
     * without any shared mutable state inside it.
     */
    private static OrgClass _instance = new OrgClass();

    /**
     * Private, so the static instance above is the only one; callers must go through getInstance.
     */
    private OrgClass()
    {
    }

    /**
     * Returns the same eagerly built object on every call; there is no lazy creation path.
     */
    public static OrgClass getInstance()
    {
        return _instance;
    }

    /**
     * 将ListStr中的人员ID串（例如U.01;U.02;D.023;R.42;G.1;O.1）转换成普通的人员ID列表，使用";"隔开
     * 此方法返回结果有序
     *
     * @param orgid
     *            机构ID
     * @param originUserList
     *            人员ID串
     * @param cn
     *            数据库连接
     * @return 普通的人员ID列表，使用";"隔开。
     */
    public String convertPersonsList_str(String orgid, String originUserList,
                                         Connection cn)
    {
        // IDs are kept as keys and the values stay null. LinkedHashMap keeps first-insertion
        // order, so a user reached by several tokens stays where it first appeared. For example,
        // "U.02;D.5", where department 5 returns 01 and 02, gives "02;01".
        Map<String,String> hm = new LinkedHashMap<String,String>();
        String strTemp = "";

        if (originUserList != null && !originUserList.equals(""))
        {
            // StringTokenizer skips runs of ';', so it never yields an empty token and charAt(0)
            // always has a character. Tokens still need at least two characters, because every
            // branch reads the ID with substring(2).
            StringTokenizer st = new StringTokenizer(originUserList, ";");
            List list;
            UserModel um;

            while (st.hasMoreElements())
            {
                strTemp = (String) st.nextElement();
                char s = strTemp.charAt(0);

                switch (s)
                {
                case 'U':
                    // User tokens lose their two-character prefix, so "U.01" contributes the bare
                    // "01", matching the bare IDs the lookups below add.
                    hm.put(strTemp.substring(2), null);
                    break;
                case 'D':
                    try
                    {
                        // Departments are resolved inside the given orgid. Each element is cast to
                        // UserModel and only its user ID is kept. Any exception, a failed cast
                        // included, is logged, and the loop goes on with the next token.
                        list = OrgFactory.getInstance().getOrgClass()
                                .getAllUsersByDep(orgid, strTemp.substring(2), cn);

                        for (int i = 0; i < list.size(); i++)
                        {
                            um = (UserModel) list.get(i);
                            hm.put(um.getUserid(), null);
                        }
                    }
                    catch (Exception e)
                    {
                        // 输出日志
                        WfLog.log(4, "读取部门信息时发生异常");
                        e.printStackTrace();
                    }
                    break;
                case 'R':
                    try
                    {
                        // Role members are resolved within orgid in the same way. The role token
                        // itself is not kept, because this variant outputs bare user IDs only.
                        list = OrgFactory.getInstance().getOrgClass()
                                .getUsersByRole(orgid, strTemp.substring(2), cn);

                        for (int i = 0; i < list.size(); i++)
                        {
                            um = (UserModel) list.get(i);
                            hm.put(um.getUserid(), null);
                        }
                    }
                    catch (Exception e)
                    {
                        // 输出日志
                        WfLog.log(4, "读取角色信息时发生异常");
                        e.printStackTrace();
                    }
                    break;
                case 'O':
                    try
                    {
                        // Organisation tokens are looked up by their own ID alone. Unlike the
                        // department, role and group branches, the orgid argument is not passed to
                        // this lookup.
                        list = OrgFactory.getInstance().getOrgClass()
                                .getAllUsersByOrg(strTemp.substring(2), cn);

                        for (int i = 0; i < list.size(); i++)
                        {
                            um = (UserModel) list.get(i);
                            hm.put(um.getUserid(), null);
                        }
                    }
                    catch (Exception e)
                    {
                        // 输出日志
                        WfLog.log(4, "读取机构信息时发生异常");
                        e.printStackTrace();
                    }
                    break;
                case 'G':
                    try
                    {
                        // Group members are resolved within orgid and added as bare IDs. An ID
                        // already present keeps its earlier position.
                        list = OrgFactory.getInstance().getOrgClass()
                                .getUsersByGroup(orgid, strTemp.substring(2), cn);

                        for (int i = 0; i < list.size(); i++)
                        {
                            um = (UserModel) list.get(i);
                            hm.put(um.getUserid(), null);
                        }
                    }
                    catch (Exception e)
                    {
                        // 输出日志
                        WfLog.log(4, "读取群组信息时发生异常");
                        e.printStackTrace();
                    }
                    break;
                // Any other letter, including A, X and T, adds nothing in this variant, because it
                // has no EVO for relations or extensions.
                default:
                    break;
                }
            }
            // The keys are joined with ';' in insertion order, so the output order follows the
            // token order of the input.
            return StringUtils.convertMapKeyToStr(hm, ";");
        }

        // A null or empty list returns the empty string without touching the connection.
        return "";
    }

    /**
     * 将包含U、G、R、D、O、T、A、X等符号的列表转换为带前缀的处理人串，按原始串中的顺序计算处理人
     *
     * @param vo
     *            流程引擎核心类
     * @param originUserList
     *            原始的处理人串。例如U.01;U.02;U.03;D.023;D.024;R.42;R.41;G.1
     * @param mode
     *            用户计算模式
     * @param cn
     *            数据库连接
     * @return 带前缀的处理人串,例如U.01;U.02;D.023，并在其之间用";"隔开
     */
    public String convertPersonsList_str(EVO vo, String originUserList,
                                         String mode, Connection cn)
    {


        // Every lookup below takes its org, instance and current user from the EVO; cn is the
        // connection used for all queries.
        String orgid = vo.getOrgid();
        String InstanceID = vo.getInstanceID();
        String NodeID = vo.getNextNodeID();

        if (NodeID == null || NodeID.equals(""))
            NodeID = vo.getNodeID();
        String CurrentUserID = vo.getCurrentUserID();
        // paramMap is passed on to relation lookups, where a form field value supplied here takes
        // precedence over the value stored with the instance.
        Map paramMap = vo.paramMap;


        // Holds prefixed entries: both the original group tokens such as "D.023" and the "U."
        // users they expand to. The output can therefore still name departments or roles next to
        // their members.
        Map<String,String> hm = new LinkedHashMap<String,String>();
        String strTemp = "";

        if (originUserList != null && !originUserList.equals(""))
        {
            // The all-users placeholder is checked before the mode and returned untouched,
            // whatever mode is set.
            if (originUserList.equals("${alluser}"))
            {
                return originUserList;
            }

            // Modes are plain string compares. A null mode, or any value other than "1" to "4",
            // falls through to the union calculation further down.
            if (mode != null && mode.equals("3"))
            {
                return originUserList;//原样返回
            }
            
            if (mode != null && mode.equals("1"))//取各项共有的人员
            {
                return convertPersonsList_strJ(vo,originUserList,paramMap, cn);
            }
            else if (mode != null && mode.equals("2"))//按各类人员分别求交集
            {
                return convertPersonsList_strJ2(vo,originUserList,paramMap, cn);
            }
            else if (mode != null && mode.equals("4"))//由应用扩展类计算
            {
                // Mode 4 needs an "X." token somewhere in the list. Without one, the method logs
                // and returns the list unchanged rather than an empty string.
                if (originUserList.indexOf("X.") == -1)
                {
                    WfLog.log(4, "用户计算模式设置为【应用扩展】，但未正常配置扩展类");
                    return originUserList;
                }
                // The class name runs from just after the first "X." up to the next ';' or the
                // end. For example, "U.01;X.Ext1;R.2" gives "Ext1". Every other token is ignored
                // in this mode.
                String xclass = originUserList.substring(originUserList
                        .indexOf("X.") + 2);

                if (xclass.indexOf(";") != -1)
                    xclass = xclass.substring(0, xclass.indexOf(";"));

                List list;
                // The extension receives the EVO, not cn, so cn is stored on the EVO when it has
                // no connection of its own. A connection already set is left in place.
                if (vo.getConnection() == null)
                {
                    vo.setConnection(cn);
                }
                try
                {   
                    // The extension class is resolved by name each time. If the factory or the
                    // extension throws, the catch below leaves hm empty and the joined empty map
                    // is returned.
                    list = NodeUserListExtFactory.getInstance().getIMPClass(xclass)
                            .getNodeUserList(vo);
                    if (list != null && list.size() > 0)
                    {
                        for (int i = 0; i < list.size(); i++)
                        {
                            // Extension results are bare user IDs and get the "U." prefix here, so
                            // they match the format the other modes return.
                            hm.put("U." + (String) list.get(i),null);
                        }
                    }
                }
                catch (Exception e)
                {
                    WfLog.log(4, "读取节点办理人列表应用扩展时发生异常");
                    e.printStackTrace();
                }
                return StringUtils.convertMapKeyToStr(hm, ";");
            }

            // Default mode: the union of all tokens' users in list order, with group tokens kept
            // beside their members.
            StringTokenizer st = new StringTokenizer(originUserList, ";");

            List list;
            UserModel um;
            Vector vect;

            while (st.hasMoreElements())
            {
                strTemp = (String) st.nextElement();

                if (strTemp == null || strTemp.equals(""))
                {
                    continue;
                }
                char s = strTemp.charAt(0);

                switch (s)
                {
                case 'U':
                    // User tokens are stored with their prefix exactly as given, so "U.01" and a
                    // department member 01 collapse into the single key "U.01".
                    hm.put(strTemp, null);
                    break;
                case 'D':
                    // The group token is stored before its members. For example, "U.01;D.023",
                    // where the department returns 02 and 01, becomes "U.01;D.023;U.02", because
                    // putting U.01 again does not move it.
                    hm.put(strTemp, null);

                    try
                    {
                        list = OrgFactory.getInstance().getOrgClass()
                                .getAllUsersByDep(orgid, strTemp.substring(2), cn);
                        for (int i = 0; i < list.size(); i++)
                        {
                            um = (UserModel) list.get(i);
                            hm.put("U." + um.getUserid(), null);
                        }
                    }
                    catch (Exception e)
                    {
                        // 输出日志
                        WfLog.log(4, "读取部门信息时发生异常");
                        e.printStackTrace();
                    }
                    break;
                case 'R':
                    // The role token is kept, and its members, resolved within orgid, follow it
                    // with the "U." prefix.
                    hm.put(strTemp, null);

                    try
                    {
                        list = OrgFactory.getInstance().getOrgClass()
                                .getUsersByRole(orgid, strTemp.substring(2), cn);
                        for (int i = 0; i < list.size(); i++)
                        {
                            um = (UserModel) list.get(i);
                            hm.put("U." + um.getUserid(), null);
                        }
                    }
                    catch (Exception e)
                    {
                        // 输出日志
                        WfLog.log(4, "读取角色信息时发生异常");
                        e.printStackTrace();
                    }
                    break;
                case 'O':
                    // The organisation token is kept, and its users are looked up by the
                    // organisation ID alone.
                    hm.put(strTemp, null);

                    try
                    {
                        list = OrgFactory.getInstance().getOrgClass()
                                .getAllUsersByOrg(strTemp.substring(2), cn);
                        for (int i = 0; i < list.size(); i++)
                        {
                            um = (UserModel) list.get(i);
                            hm.put("U." + um.getUserid(), null);
                        }
                    }
                    catch (Exception e)
                    {
                        // 输出日志
                        WfLog.log(4, "读取机构信息时发生异常");
                        e.printStackTrace();
                    }
                    break;
                case 'G':
                    // The group token is kept ahead of its members. A failed lookup still leaves
                    // the token itself in the result, because it was put before the try.
                    hm.put(strTemp, null);

                    try
                    {
                        list = OrgFactory.getInstance().getOrgClass()
                                .getUsersByGroup(orgid, strTemp.substring(2), cn);
                        for (int i = 0; i < list.size(); i++)
                        {
                            um = (UserModel) list.get(i);
                            hm.put("U." + um.getUserid(), null);
                        }
                    }
                    catch (Exception e)
                    {
                        // 输出日志
                        WfLog.log(4, "读取角色信息时发生异常");
                        e.printStackTrace();
                    }
                    break;
                case 'A':
                    // The type code after "A." is resolved against the instance and the current
                    // user. getUserByRelational logs its own failures and returns whatever IDs it
                    // gathered, so no try is needed here.
                    String aType = strTemp.substring(2);
                    vect = getUserByRelational(orgid, aType, InstanceID,
                            CurrentUserID, paramMap, cn);
                    for (int i = 0; i < vect.size(); i++)
                        hm.put("U." + (String)vect.elementAt(i),null);
                    break;
                case 'X':
                    // Each X token names its own extension, so a list can combine several
                    // extensions; the connection rule is the same as in mode 4.
                    if (vo.getConnection() == null)
                    {
                        vo.setConnection(cn);
                    }
                    try
                    {
                        list = NodeUserListExtFactory.getInstance().getIMPClass(strTemp.substring(2))
                                .getNodeUserList(vo);
                        if (list != null && list.size() > 0)
                        {
                            for (int i = 0; i < list.size(); i++)
                            {
                                hm.put("U." + (String) list.get(i),null);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // 输出日志
                        WfLog.log(4, "读取节点办理人列表应用扩展时发生异常");
                        e.printStackTrace();
                    }
                    break;
                case 'T':
                	// Task-pool tokens pass through unchanged and are not expanded to users.
                	hm.put(strTemp, null);
                	break;
                // Unknown letters are dropped silently, with no log entry.
                default:
                    break;
                }
            }
            // The joined keys keep the order in which tokens and members were first met.
            return StringUtils.convertMapKeyToStr(hm, ";");
        }

        return "";

    }
    /**
     * Mode 1: each token becomes its own set, made of the token plus its users. Empty sets are
     * dropped, and the result narrows from the first set through each later one with
     * StringUtils.getSameElement, keeping only shared entries. For example, "R.1;D.2", with role 1
     * = {a,b} and department 2 = {b,c}, gives "U.b". The group tokens vanish because each appears
     * in only one set.
     */
    public String convertPersonsList_strJ(EVO vo, String originUserList,Map paramMap,
            Connection cn)
    {
        String orgid = vo.getOrgid();
        String InstanceID = vo.getInstanceID();
        String CurrentUserID = vo.getCurrentUserID();

        
        String strTemp = "";
        // Task-pool tokens are collected separately with a trailing ';'. The intersection would
        // drop them whenever another set lacks them, so they can be added back afterwards.
        String strTP = "";//任务池

        StringTokenizer st = new StringTokenizer(originUserList, ";");
        
        List list;
        Vector vect;
        // Holds one joined string per token that produced entries, in list order.
        List ltmp = new ArrayList();
       
        
        while (st.hasMoreElements())
        {
            // A new map for each token keeps every token's users in a separate set for the
            // intersection below.
            Map hm = new LinkedHashMap();
            UserModel um;
            strTemp = (String) st.nextElement();                
            if (strTemp == null || strTemp.equals(""))
            {
                continue;
            }
            char s = strTemp.charAt(0);

            switch (s)
            {
            case 'U':
                hm.put(strTemp, null);
                break;
            case 'D':
                hm.put(strTemp, null);

                try
                {
                    list = OrgFactory.getInstance().getOrgClass()
                            .getAllUsersByDep(orgid, strTemp.substring(2), cn);
                    for (int i = 0; i < list.size(); i++)
                    {
                        um = (UserModel) list.get(i);
                        hm.put("U." + um.getUserid(), null);
                    }
                }
                catch (Exception e)
                {
                    // 输出日志
                    WfLog.log(4, "读取部门信息时发生异常");
                    e.printStackTrace();
                }
                break;
            case 'R':
                hm.put(strTemp, null);

                try
                {
                    list = OrgFactory.getInstance().getOrgClass()
                            .getUsersByRole(orgid, strTemp.substring(2), cn);
                    for (int i = 0; i < list.size(); i++)
                    {
                        um = (UserModel) list.get(i);
                        hm.put("U." + um.getUserid(), null);
                    }
                }
                catch (Exception e)
                {
                    // 输出日志
                    WfLog.log(4, "读取角色信息时发生异常");
                    e.printStackTrace();
                }
                break;
            case 'O':
                hm.put(strTemp, null);

                try
                {
                    list = OrgFactory.getInstance().getOrgClass()
                            .getAllUsersByOrg(strTemp.substring(2), cn);
                    for (int i = 0; i < list.size(); i++)
                    {
                        um = (UserModel) list.get(i);
                        hm.put("U." + um.getUserid(), null);
                    }
                }
                catch (Exception e)
                {
                    // 输出日志
                    WfLog.log(4, "读取部门信息时发生异常");
                    e.printStackTrace();
                }
                break;
            case 'G':
                hm.put(strTemp, null);

                try
                {
                    list = OrgFactory.getInstance().getOrgClass()
                            .getUsersByGroup(orgid, strTemp.substring(2), cn);
                    for (int i = 0; i < list.size(); i++)
                    {
                        um = (UserModel) list.get(i);
                        hm.put("U." + um.getUserid(), null);
                    }
                }
                catch (Exception e)
                {
                    // 输出日志
                    WfLog.log(4, "读取角色信息时发生异常");
                    e.printStackTrace();
                }
                break;
            case 'A':
                String aType = strTemp.substring(2);
                // Relation users become one set. An unknown code or a failed query gives an empty
                // set, which is then left out rather than emptying the intersection.
                vect = getUserByRelational(orgid, aType, InstanceID,
                        CurrentUserID, paramMap, cn);
                for (int i = 0; i < vect.size(); i++)
                    hm.put("U." + (String)vect.elementAt(i),null);
                break;
            case 'X':
                if (vo.getConnection() == null)
                {
                    vo.setConnection(cn);
                }
                try
                {
                    // Each X token names its own extension class. cn is stored on the EVO first
                    // only if the EVO has no connection.
                    list = NodeUserListExtFactory.getInstance().getIMPClass(strTemp.substring(2))
                            .getNodeUserList(vo);
                    if (list != null && list.size() > 0)
                    {
                        for (int i = 0; i < list.size(); i++)
                        {
                            hm.put("U." + (String) list.get(i),null);
                        }
                    }
                }
                catch (Exception e)
                {
                    // 输出日志
                    WfLog.log(4, "读取节点办理人列表应用扩展时发生异常");
                    e.printStackTrace();
                }
                break;
            case 'T':
            	// A task pool is recorded both in strTP and as its own one-entry set, so a lone T
            	// token can be returned directly.
            	strTP = strTP + strTemp + ";";
            	hm.put(strTemp, null);
            	break;
            default:
                break;
            }

            //当hm为空时，剔除该节点
            if (!hm.isEmpty())
            {
                ltmp.add(StringUtils.convertMapKeyToStr(hm, ";"));
            }
        }
        
        // No usable token gives "". A single set is returned as is, with no narrowing and no
        // task-pool prefix, since any T token is already inside it.
        if (ltmp.isEmpty())
        {
            return "";
        }
        else if (ltmp.size() == 1)
        {
            return (String)ltmp.get(0);
        }
       
        // Starting from the first set, each later set removes entries it lacks. Once the result is
        // empty, further sets cannot add anything back.
        String strResult = (String)ltmp.get(0);
        for (int i = 1; i < ltmp.size(); i++)
        {
            strResult = StringUtils.getSameElement(strResult,(String)ltmp.get(i), ";");
        }      
        
        //处理任务池
        if(strTP.length()>1){
        	// The task pools go in front. strTP ends with ';', which separates them from the
        	// users; if no user survived, the result ends with that ';'.
        	strResult = strTP + strResult;
        }

        return strResult;
    }
    
    /**
     * Mode 2: hm gathers the union of every entry, and each kind of token also collects the users
     * it produced in its own string. The union is then narrowed by each non-empty kind in turn.
     * Tokens of one kind widen that kind, while different kinds must all agree. For example,
     * "R.1;R.2;D.9" yields users in role 1 or role 2 who are also in department 9.
     */
    public String convertPersonsList_strJ2(EVO vo, String originUserList, Map paramMap,
            Connection cn)
    {
        String orgid = vo.getOrgid();
        String InstanceID = vo.getInstanceID();
        String CurrentUserID = vo.getCurrentUserID();


        Map <String,String>hm = new LinkedHashMap <String,String>();
        String strTemp = "";
        
        // 传递过来的原始串所有人员产生的人员列表存入hm，然后根据各组件产生的人员
        // 分别求交集
        StringTokenizer st = new StringTokenizer(originUserList, ";");
        List list;
        Vector vect;
        UserModel um;
        String su = "";// 人员
        String sr = "";// 角色
        String sg = "";// 群组
        String sd = "";// 部门
        String so = "";// 机构
        String sa = "";// 关系
        String sx = "";// 扩展
        String stp = "";//任务池

        while (st.hasMoreElements())
        {
            strTemp = (String) st.nextElement();
            if (strTemp == null || strTemp.equals(""))
            {
                continue;
            }
            char s = strTemp.charAt(0);

            switch (s)
            {
            case 'U':
                hm.put(strTemp, null);
                // User tokens feed su with their prefix intact, matching the "U." keys in hm. A
                // listed user therefore survives only if every other contributing kind also
                // contains them.
                su += strTemp + ";";
                break;
            case 'D':
                // The department token goes into hm but not into sd. Any narrowing step therefore
                // removes it. It survives only when no kind contributed users, because then no
                // intersection runs at all.
                hm.put(strTemp, null);

                try
                {
                    list = OrgFactory.getInstance().getOrgClass()
                            .getAllUsersByDep(orgid, strTemp.substring(2), cn);
                    for (int i = 0; i < list.size(); i++)
                    {
                        um = (UserModel) list.get(i);
                        hm.put("U." + um.getUserid(), null);
                        sd = sd + "U." + um.getUserid() + ";";
                    }
                }
                catch (Exception e)
                {
                    // 输出日志
                    WfLog.log(4, "读取部门信息时发生异常");
                    e.printStackTrace();
                }
                break;
            case 'R':
                hm.put(strTemp, null);

                try
                {
                    list = OrgFactory.getInstance().getOrgClass()
                            .getUsersByRole(orgid, strTemp.substring(2), cn);
                    for (int i = 0; i < list.size(); i++)
                    {
                        um = (UserModel) list.get(i);
                        hm.put("U." + um.getUserid(), null);
                        sr = sr + "U." + um.getUserid() + ";";
                    }
                }
                catch (Exception e)
                {
                    // 输出日志
                    WfLog.log(4, "读取角色信息时发生异常");
                    e.printStackTrace();
                }
                break;
            case 'G':
                hm.put(strTemp, null);

                try
                {
                    list = OrgFactory.getInstance().getOrgClass()
                            .getUsersByGroup(orgid, strTemp.substring(2), cn);
                    for (int i = 0; i < list.size(); i++)
                    {
                        um = (UserModel) list.get(i);
                        hm.put("U." + um.getUserid(), null);
                        sg = sg + "U." + um.getUserid() + ";";
                    }
                }
                catch (Exception e)
                {
                    // 输出日志
                    WfLog.log(4, "读取角色信息时发生异常");
                    e.printStackTrace();
                }
                break;
            case 'O':
                hm.put(strTemp, null);

                try
                {
                    list = OrgFactory.getInstance().getOrgClass()
                            .getAllUsersByOrg(strTemp.substring(2), cn);
                    for (int i = 0; i < list.size(); i++)
                    {
                        um = (UserModel) list.get(i);
                        hm.put("U." + um.getUserid(), null);
                        so = so + "U." + um.getUserid() + ";";
                    }
                }
                catch (Exception e)
                {
                    // 输出日志
                    WfLog.log(4, "读取部门信息时发生异常");
                    e.printStackTrace();
                }
                break;
            case 'A':
                String aType = strTemp.substring(2);
                // Relation results are bare IDs, so both hm and sa receive them with the "U."
                // prefix added.
                vect = getUserByRelational(orgid, aType, InstanceID,
                        CurrentUserID, paramMap, cn);
                for (int i = 0; i < vect.size(); i++)
                {
                    hm.put("U." + (String) vect.elementAt(i), null);
                    sa = sa + "U." + (String) vect.elementAt(i) + ";";
                }
                break;
            case 'X':
                if (vo.getConnection() == null)
                {
                    vo.setConnection(cn);
                }
                try
                {
                    list = NodeUserListExtFactory.getInstance().getIMPClass(strTemp.substring(2))
                            .getNodeUserList(vo);
                    // Every X token adds to the same sx string, so several extensions act as one
                    // kind whose results are merged.
                    if (list != null && list.size() > 0)
                    {
                        for (int i = 0; i < list.size(); i++)
                        {
                            hm.put("U." + (String) list.get(i), null);
                            sx = sx + "U." + (String) list.get(i) + ";";
                        }
                    }
                }
                catch (Exception e)
                {
                    // 输出日志
                    WfLog.log(4, "读取节点办理人列表应用扩展时发生异常");
                    e.printStackTrace();
                }
                break;
            case 'T':
            	// Task pools go only into stp, not into hm. A list made only of T tokens therefore
            	// hits the empty-map return below and yields "".
            	stp = stp + strTemp + ";";
            	break;
            default:
                break;
            }
        }
        if(hm.isEmpty()) return "";
        // The union of all entries in first-seen order, before any narrowing.
        String strResult = StringUtils.convertMapKeyToStr(hm, ";");
        
        //与人员求交集
        if (su.length() > 1)
        {
            // The trailing ';' is cut before comparing. The length test works because any
            // non-empty kind string holds at least one token followed by ';'.
            su = su.substring(0, su.length() - 1);
            strResult = StringUtils.getSameElement(strResult,su, ";");
        }
        
        if(sr.length()>1){
            sr = sr.substring(0,sr.length()-1);
            // Role users narrow the result next. The order of these steps does not change the
            // final set, only which entries are dropped first.
            strResult=StringUtils.getSameElement(strResult,sr,";");
        }
        
        if(sg.length()>1){
            sg = sg.substring(0,sg.length()-1);
            strResult=StringUtils.getSameElement(strResult,sg,";");
        }   
        
        if(sd.length()>1){
            sd = sd.substring(0,sd.length()-1);
            strResult=StringUtils.getSameElement(strResult,sd,";");
        }
        
        if(so.length()>1){
            so = so.substring(0,so.length()-1);
            strResult=StringUtils.getSameElement(strResult,so,";");
        }
        
        if(sa.length()>1){
            sa = sa.substring(0,sa.length()-1);
            strResult=StringUtils.getSameElement(strResult,sa,";");
        }
        
        if(sx.length()>1){
            sx = sx.substring(0,sx.length()-1);
            strResult=StringUtils.getSameElement(strResult,sx,";");
        }
        
        //处理任务池
        if(stp.length()>1){
        	stp = stp.substring(0, stp.length()-1);
        	// Task pools are appended after the surviving users. With no surviving users, the
        	// result begins with ';'.
        	strResult = strResult + ";" + stp;
        }
              
        return strResult;
    }
    
    /**
     * 将包含U、G、R、D、O、A、X等符号的列表转换为实际的个人ID串，按原始串中的顺序计算处理人
     *
     * @param vo
     *            流程引擎核心类
     * @param originUserList
     *            原始的处理人串。例如U.01;U.02;U.03;D.023;D.024;R.42;R.41;G.1
     * @param paramMap
     *            参数
     * @param cn
     *            数据库连接
     * @return 含用户ID的字符串,例如01;02;04;05;06;07 获得的具体人员ID列表的，并在其之间用";"隔开
     */
    public String convertPersonsList_str_ids(EVO vo, String originUserList,Map paramMap,
            Connection cn)
    {
        String orgid = vo.getOrgid();
        String InstanceID = vo.getInstanceID();
        String CurrentUserID = vo.getCurrentUserID();


        // Keys are bare user IDs, and the first occurrence fixes the order, so the output has no
        // prefixes and no repeats.
        Map <String,String>hm = new LinkedHashMap <String,String>();
        String strTemp = "";

        if (originUserList != null && !originUserList.equals(""))
        {
           

            StringTokenizer st = new StringTokenizer(originUserList, ";");
            List list;
            UserModel um;
            Vector vect;

            while (st.hasMoreElements())
            {
                strTemp = (String) st.nextElement();
                // The tokenizer gives no empty tokens, but each token still needs two characters
                // for substring(2).
                char s = strTemp.charAt(0);

                switch (s)
                {
                case 'U':
                    // U tokens are stripped to the bare ID so they match the IDs the lookups add,
                    // and repeats collapse.
                    hm.put(strTemp.substring(2), null);
                    break;
                case 'D':
                    try
                    {
                        list = OrgFactory.getInstance().getOrgClass()
                                .getAllUsersByDep(orgid, strTemp.substring(2), cn);

                        for (int i = 0; i < list.size(); i++)
                        {
                            um = (UserModel) list.get(i);
                            hm.put(um.getUserid(), null);
                        }
                    }
                    catch (Exception e)
                    {
                        // 输出日志
                        WfLog.log(4, "读取部门信息时发生异常");
                        e.printStackTrace();
                    }
                    break;
                case 'R':
                    try
                    {
                        list = OrgFactory.getInstance().getOrgClass()
                                .getUsersByRole(orgid, strTemp.substring(2), cn);

                        for (int i = 0; i < list.size(); i++)
                        {
                            um = (UserModel) list.get(i);
                            hm.put(um.getUserid(), null);
                        }
                    }
                    catch (Exception e)
                    {
                        // 输出日志
                        WfLog.log(4, "读取角色信息时发生异常");
                        e.printStackTrace();
                    }
                    break;
                case 'O':
                    try
                    {
                        list = OrgFactory.getInstance().getOrgClass()
                                .getAllUsersByOrg(strTemp.substring(2), cn);

                        for (int i = 0; i < list.size(); i++)
                        {
                            um = (UserModel) list.get(i);
                            hm.put(um.getUserid(), null);
                        }
                    }
                    catch (Exception e)
                    {
                        // 输出日志
                        WfLog.log(4, "读取机构信息时发生异常");
                        e.printStackTrace();
                    }
                    break;
                case 'G':
                    try
                    {
                        list = OrgFactory.getInstance().getOrgClass()
                                .getUsersByGroup(orgid, strTemp.substring(2), cn);

                        for (int i = 0; i < list.size(); i++)
                        {
                            um = (UserModel) list.get(i);
                            hm.put(um.getUserid(), null);
                        }
                    }
                    catch (Exception e)
                    {
                        // 输出日志
                        WfLog.log(4, "读取角色信息时发生异常");
                        e.printStackTrace();
                    }
                    break;
                case 'A':
                    String aType = strTemp.substring(2);
                    vect = getUserByRelational(orgid, aType, InstanceID,
                            CurrentUserID, paramMap, cn);
                    // Relation results are already bare IDs and are added as they are.
                    for (int i = 0; i < vect.size(); i++)
                        hm.put((String) vect.elementAt(i),null);
                    break;
                case 'X':
                    if (vo.getConnection() == null)
                    {
                        vo.setConnection(cn);
                    }
                    try
                    {
                        list = NodeUserListExtFactory.getInstance().getIMPClass(strTemp.substring(2))
                                .getNodeUserList(vo);
                        if (list != null && list.size() > 0)
                        {
                            for (int i = 0; i < list.size(); i++)
                            {
                                // Extension results are added as bare IDs; an exception keeps
                                // whatever came before it.
                                hm.put((String) list.get(i),null);
                            }
                        }

                    }
                    catch (Exception e)
                    {
                        // 输出日志
                        WfLog.log(4, "读取节点办理人列表应用扩展时发生异常");
                        e.printStackTrace();
                    }
                    break;
                // T tokens and unknown letters are dropped, because only user IDs belong in this
                // output.
                default:
                    break;
                }
            }
            return StringUtils.convertMapKeyToStr(hm, ";");
        }
        return "";
    }

    /**
     * 转义SQL字符串字面量中的单引号
     */
    private static String escapeSql(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 按关系取人员信息
     *
     * @param orgid
     *            机构ID
     * @param aType
     *            按关系取值的类型
     * @param InstanceID
     *            实例标识
     * @param userid
     *            用户ID
     * @param cn
     *            数据库连接
     * @return
     */
    public Vector getUserByRelational(String orgid, String aType,
                                      String InstanceID, String userid, Map paramMap,
                                      Connection cn)
    {
        Vector vecResult = new Vector();
        // performQuery results are used as a Vector of rows, each row a Vector of column values
        // read by index.
        DbControl db = DbControl.getInstance();
        String SqlStr = "";
        String strtmp = "";
        try
        {
            if (aType.equals(Base.aType_WorkFlow_Drafter)) // 流程初始化人
            {
                SqlStr = "select author from wf_instance_whole_property where InstanceID='"
                        + escapeSql(InstanceID) + "'";

                Vector vecData = db.performQuery(SqlStr, cn);
                // The first row is read without a size check. An instance with no row throws here,
                // and the catch below returns an empty vector.
                Vector vecRow = (Vector) vecData.elementAt(0);
                vecResult.addElement((String) vecRow.elementAt(0));
            }
            else if (aType.equals(Base.aType_WorkFlow_Admin)) // 流程管理员
            {
                SqlStr = "select WFAdmin from wf_instance_whole_property where InstanceID='"
                        + escapeSql(InstanceID) + "'";
                Vector vecData = db.performQuery(SqlStr, cn);
                Vector vecRow = (Vector) vecData.elementAt(0);

                strtmp = (String) vecRow.elementAt(0);

                // The admin column may hold several IDs separated by ';', and each becomes one
                // entry.
                String[] strlist = StringUtils.split(strtmp, ";");
                for (int i = 0; i < strlist.length; i++)
                    vecResult.addElement(strlist[i]);
            }
            else if (aType.equals(Base.aType_WorkFlow_Pre_Transactor)) // 已审批人
            {
                SqlStr = "select PreProcessorList from wf_instance_node_property where InstanceID='"
                        + escapeSql(InstanceID) + "'";
                Vector vecData = db.performQuery(SqlStr, cn);
                // Every node row of the instance is read, so a user can appear more than once. The
                // callers in this class remove repeats through their LinkedHashMap or
                // delSameElement.
                for (int k = 0; k < vecData.size(); k++)
                {
                    Vector vecRow = (Vector) vecData.elementAt(k);
                    strtmp = (String) vecRow.elementAt(0);
                    String[] strlist = StringUtils.split(strtmp, ";");
                    for (int i = 0; i < strlist.length; i++)
                        vecResult.addElement(strlist[i]);
                }
            }
            else if (aType.equals(Base.aType_WorkFlow_Superior_Transactor)) // 上级人员
            {
                List list;
                // Superiors are found relative to the given user within orgid, as judged by the
                // org source.
                list = OrgFactory.getInstance().getOrgClass()
                        .getSuperiorUsers(orgid, userid, cn);
                for (int i = 0; i < list.size(); i++)
                {
                    UserModel um = (UserModel) list.get(i);
                    vecResult.addElement(um.getUserid());
                }
            }
            else if (aType.equals(Base.aType_WorkFlow_All_Processor)) // 所有已审批人
            {
                // Works like the earlier-processor branch but reads another column, again over
                // every node row.
                SqlStr = "select AllProcessor from wf_instance_node_property where InstanceID='"
                        + escapeSql(InstanceID) + "'";
                Vector vecData = db.performQuery(SqlStr, cn);
                for (int k = 0; k < vecData.size(); k++)
                {
                    Vector vecRow = (Vector) vecData.elementAt(k);
                    strtmp = (String) vecRow.elementAt(0);
                    String[] strlist = StringUtils.split(strtmp, ";");
                    for (int i = 0; i < strlist.length; i++)
                        vecResult.addElement(strlist[i]);
                }
            }
            else if (aType.equals(Base.aType_WorkFlow_SameOrgUsers)) // 同机构人员
            {
                List list;
                // Users sharing the given user's organisation, as returned by the org source.
                list = OrgFactory.getInstance().getOrgClass()
                        .getSameOrgUsers(orgid, userid, cn);
                for (int i = 0; i < list.size(); i++)
                {
                    UserModel um = (UserModel) list.get(i);
                    vecResult.addElement(um.getUserid());
                }
            }
            else if (aType.equals(Base.aType_WorkFlow_Junior_Transactor))// 当前节点处理人的下一级人员
            {
                List list;
                // Users one level below the given user, as returned by the org source.
                list = OrgFactory.getInstance().getOrgClass()
                        .getJuniorUsers(orgid, userid, cn);
                for (int i = 0; i < list.size(); i++)
                {
                    UserModel um = (UserModel) list.get(i);
                    vecResult.addElement(um.getUserid());
                }
            }
            else if (aType.equals(Base.aType_WorkFlow_OrgLeaders))// 负责当前机构的所有领导
            {
                List list;
                // Leaders depend only on orgid; the user argument is not used here.
                list = OrgFactory.getInstance().getOrgClass()
                        .getOrgLeaders(orgid,cn);
                for (int i = 0; i < list.size(); i++)
                {
                    UserModel um = (UserModel) list.get(i);
                    vecResult.addElement(um.getUserid());
                }
            }
            else if (aType.equals(Base.aType_WorkFlow_OrgDirector))// 负责当前机构的所有主管
            {
                List list;
                list = OrgFactory.getInstance().getOrgClass()
                        .getOrgDirectors(orgid,cn);
                for (int i = 0; i < list.size(); i++)
                {
                    UserModel um = (UserModel) list.get(i);
                    vecResult.addElement(um.getUserid());
                }
            }
            else if (aType.startsWith(Base.aType_WorkFlow_ExtendeNodeID))//某一节点的办理人
            {
                // The node ID is whatever follows the first three characters of aType. An empty
                // remainder returns no users.
                String ExtendeNodeID = aType.substring(3);
                if (ExtendeNodeID == null || ExtendeNodeID.equals(""))
                {
                    return vecResult;
                }

                // Node records store their NodeID as the workflow ID, an underscore and the short
                // node ID, so the workflow ID is read first from the main record.
                SqlStr = "select WFID from wf_main_record where InstanceID='"
                        + escapeSql(InstanceID) + "'";
                Vector vecData = db.performQuery(SqlStr, cn);
                Vector vecRow = (Vector) vecData.elementAt(0);
                String WFID = (String)vecRow.elementAt(0);

                SqlStr = "select CurrentNodeUser from wf_node_record where InstanceID='"
                        + escapeSql(InstanceID) + "' and NodeID='" + escapeSql(WFID) + "_"
                        + escapeSql(ExtendeNodeID) + "'";
                vecData = db.performQuery(SqlStr, cn);
                           
                if(vecData != null && vecData.size() >0)
                {
                    // If several rows come back, only the last row in the returned order is used.
                    // split with limit -1 keeps empty pieces, so a trailing ';' adds an empty ID.
                    vecRow = (Vector) vecData.lastElement();
                    String[] slist = ((String) vecRow.elementAt(0)).split(";",-1);
                    for (int k = 0; k < slist.length; k++)
                    {
                        vecResult.addElement(slist[k]);
                    }
                }
            }
            else if(aType.startsWith(Base.aType_WorkFlow_ReadFromForm))//指定字段存的人
            {
                // The form field name follows the first three characters of aType; an empty name
                // returns no users.
                String FieldName = aType.substring(3);
                if (FieldName == null || FieldName.equals(""))
                {
                    return vecResult;
                }

                boolean isFind = false;
                
                if(paramMap!=null && !paramMap.isEmpty())
                {
                    //缓存传有值，直接读它的值
                    if (paramMap.get(FieldName)!=null && !paramMap.get(FieldName).toString().equals(""))
                    {
                        // toString accepts any value type in the map. With limit -1, "01;;02"
                        // gives three entries, the middle one empty.
                        String[] slist = paramMap.get(FieldName).toString().split(";",-1);
                        for (int k = 0; k < slist.length; k++)
                        {
                            vecResult.addElement(slist[k]);
                        }
                        isFind = true;
                    }
                }
                //如果未传值
                if(!isFind)
                {
                     //从实例的表单数据中读取
                     SqlStr = "select formdata from wf_instance_whole_property where InstanceID='"
                             + escapeSql(InstanceID) + "'";
                     Vector vecData = db.performQuery(SqlStr, cn);
                     if(vecData != null && vecData.size()>0)
                     {
                         Vector vecRow = (Vector) vecData.elementAt(0);
                         String formdata = (String)vecRow.elementAt(0);
                         // The stored form data is parsed by StringUtils.convertStrToHashMap and
                         // read by field name. A missing or empty field adds nothing.
                         HashMap hm = StringUtils.convertStrToHashMap(formdata);
                         formdata = (String)hm.get(FieldName);
                         if(formdata!=null && !formdata.equals(""))
                         {
                             String[] slist = formdata.split(";",-1);
                             for (int k = 0; k < slist.length; k++)
                             {
                                 vecResult.addElement(slist[k]);
                             }
                         }
                     }
                }
            }//逐级向上取实例所属机构的上级人员
            else if(aType.startsWith("12"))
            {
                
                // The base is the organisation stored with the instance, not the orgid argument.
                String baseOrgid = null;//查找基点orgid
                
                //查询出InstanceID对应的orgid
                SqlStr = "select orgid from wf_instance_whole_property where InstanceID='"
                    + escapeSql(InstanceID) + "'";
                Vector vecData = db.performQuery(SqlStr, cn);
                
                //找到时以实例所属机构为基点
                if(vecData != null && vecData.size() >0)
                {
                    Vector vecRow = (Vector) vecData.elementAt(0);
                    baseOrgid = (String)vecRow.elementAt(0);
                }
                
                // Without a stored organisation, this branch adds nothing.
                if(baseOrgid!=null && baseOrgid.length()>0)
                {
                    // The user argument is null, so superiors are looked up by organisation only.
                    List temp = OrgFactory.getInstance().getOrgClass()
                            .getSuperiorUsers(baseOrgid, null, cn);
                    // The climb continues only while the latest level returned users. It ends at a
                    // level with none, or when getParentOrg finds no parent. IDs are appended
                    // nearest level first.
                    while(temp.size()>0)
                    {
                        //查本级机构上级处理人
                        for(int i=0;i<temp.size();i++)
                        {
                            UserModel um = (UserModel) temp.get(i);
                            vecResult.addElement(um.getUserid());
                        }
                        //继续向上级机构查找
                        OrgModel orgModel = OrgFactory.getInstance().getOrgClass()
                            .getParentOrg(baseOrgid, cn);

                        //已经没有父机构
                        if(orgModel==null)
                        {
                            temp = new ArrayList();
                        }
                        else
                        {
                            // baseOrgid must advance so the next getParentOrg call starts one
                            // level higher. Without it, every pass would fetch the same parent
                            // again.
                            baseOrgid = orgModel.getOrgid();
                            
                            temp = OrgFactory.getInstance().getOrgClass()
                                .getSuperiorUsers(orgModel.getOrgid(), null, cn);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // 输出日志
            WfLog.log(4, "按关系读取人员信息时发生异常");
            e.printStackTrace();
        }
        return vecResult;
    }

    /***
     * 将字符串中的人员ID字符串返回
     *
     * @param evo
     *            EVO 流程引擎核心类
     * @param originUserList
     *            String 人员ID字符串，例如 U.001;U.002;D.01等
     * @param cn
     *            Connection 数据库的连接类
     * @return Vector 第一个元素为是否含部门、角色、群组或机构的标志（"1"或"0"），第二个元素为人员ID串
     */
    public Vector getPersonsList(EVO evo, String originUserList,Map paramMap,Connection cn)
    {
        String orgid = evo.getOrgid();
        String InstanceID = evo.getInstanceID();
        String CurrentUserID = evo.getCurrentUserID();

        Vector vecResult = new Vector();
        // Built as pieces that each start with ';', so the leading ';' is cut at the end.
        String strResult = "";
        String strTemp = "";

        if (originUserList != null && !originUserList.equals(""))
        {
            List list;
            UserModel um;
            Vector vect;
            // Set to 1 by any D, R, O or G token, even when its lookup fails or finds nobody.
            int sign = 0;

            StringTokenizer st = new StringTokenizer(originUserList, ";");

            while (st.hasMoreElements())
            {
                strTemp = (String) st.nextElement();
                char s = strTemp.charAt(0);

                // Letters with no case below, such as unknown ones, are skipped.
                switch (s)
                {
                case 'U':
                    // Users are added as bare IDs, so strResult is a plain ID list apart from task
                    // pools.
                    strResult = strResult + ";" + strTemp.substring(2);
                    break;
                case 'D':
                    sign = 1;

                    try
                    {
                        list = OrgFactory.getInstance().getOrgClass()
                                .getAllUsersByDep(orgid, strTemp.substring(2), cn);
                        for (int i = 0; i < list.size(); i++)
                        {
                            um = (UserModel) list.get(i);
                            strResult = strResult + ";" + um.getUserid();
                        }
                    }
                    catch (Exception e)
                    {
                        // 输出日志
                        WfLog.log(4, "读取部门信息时发生异常");
                        e.printStackTrace();
                    }
                    break;
                case 'R':
                    sign = 1;

                    try
                    {
                        list = OrgFactory.getInstance().getOrgClass()
                                .getUsersByRole(orgid, strTemp.substring(2), cn);
                        for (int i = 0; i < list.size(); i++)
                        {
                            um = (UserModel) list.get(i);
                            strResult = strResult + ";" + um.getUserid();
                        }
                    }
                    catch (Exception e)
                    {
                        // 输出日志
                        WfLog.log(4, "读取角色信息时发生异常");
                        e.printStackTrace();
                    }
                    break;
                case 'O':
                    sign = 1;

                    try
                    {
                        list = OrgFactory.getInstance().getOrgClass()
                                .getAllUsersByOrg(strTemp.substring(2), cn);
                        for (int i = 0; i < list.size(); i++)
                        {
                            um = (UserModel) list.get(i);
                            strResult = strResult + ";" + um.getUserid();
                        }
                    }
                    catch (Exception e)
                    {
                        // 输出日志
                        WfLog.log(4, "读取机构信息时发生异常");
                        e.printStackTrace();
                    }
                    break;
                case 'G':
                    sign = 1;

                    try
                    {
                        list = OrgFactory.getInstance().getOrgClass()
                                .getUsersByGroup(orgid, strTemp.substring(2), cn);
                        for (int i = 0; i < list.size(); i++)
                        {
                            um = (UserModel) list.get(i);
                            strResult = strResult + ";" + um.getUserid();
                        }
                    }
                    catch (Exception e)
                    {
                        // 输出日志
                        WfLog.log(4, "读取群组信息时发生异常");
                        e.printStackTrace();
                    }
                    break;
                case 'A':
                    String aType = strTemp.substring(2);
                    // Relation users are added as returned; repeats are removed later by
                    // delSameElement.
                    vect = getUserByRelational(orgid, aType, InstanceID,
                            CurrentUserID, paramMap, cn);
                    for (int i = 0; i < vect.size(); i++)
                        strResult = strResult + ";" + (String) vect.elementAt(i);
                    break;
                case 'T':
                	// Task pools keep their "T." prefix, so the ID string can mix bare user IDs
                	// with prefixed pools.
                	strResult = strResult + ";" + strTemp;
                	break;
                case 'X':
                    if (evo.getConnection() == null)
                    {
                        evo.setConnection(cn);
                    }
                    try
                    {
                        // cn is stored on the EVO first only if the EVO has no connection. The
                        // extension's IDs are appended in their returned order.
                        list = NodeUserListExtFactory.getInstance().getIMPClass(strTemp.substring(2))
                                .getNodeUserList(evo);
                        if (list != null && list.size() > 0)
                        {
                            for (int i = 0; i < list.size(); i++)
                            {
                                strResult = strResult + ";"
                                        + (String) list.get(i);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // 输出日志
                        WfLog.log(4, "读取节点办理人列表应用扩展时发生异常");
                        e.printStackTrace();
                    }
                    break;
                }
            }
            if (!strResult.equals(""))
            {
                strResult = strResult.substring(1, strResult.length());
                // The leading ';' is cut before repeats are removed. For example, "U.01;D.5", with
                // department 5 = {01,02}, builds ";01;01;02", which is cut to "01;01;02" before
                // delSameElement runs.
                strResult = StringUtils.delSameElement(strResult, ";");
            }
            if (sign == 1)
            {
                // Element 0 is the flag and element 1 the ID string, in that fixed order.
                vecResult.addElement("1");
            }
            else
                vecResult.addElement("0");
            vecResult.addElement(strResult);
        }

        // Null or empty input returns an empty vector with no flag, so callers must check its size
        // before reading elements.
        return vecResult;
    }


    /**
     * 根据ID（用户ID、机构ID、部门ID、群组ID、角色ID、任务池ID）取名称
     *
     * @param id
     *            所给的ID
     * @param cn
     *            数据库连接
     * @return ID的名称
     */
    public String getNameByID(String orgid, String id, Connection cn)
    {

        OrgIF oubo = OrgFactory.getInstance().getOrgClass();

        // Anything shorter than three characters cannot hold a prefix plus an ID, so it is shown
        // as "-", as are null, empty and "-" itself.
        if (id == null || id.equals("") || id.equals("-") || id.length() < 3)
            return "-";

        // The ID starts after the letter and its separator; for example, "G.7" gives "7".
        String sid = id.substring(2);

        char s = id.charAt(0);

        switch (s)
        {
        case 'U':
            // Users are looked up within orgid first. A miss, or a model without a name, retries
            // the lookup without the organisation.
            UserModel um = oubo.getUserModel(orgid, sid, cn);

            if (um == null || um.getUsername() == null)
            {
                um = oubo.getUserModel(sid, cn);
            }

            // A user still missing after both lookups is logged, and the marker text is returned
            // instead of a name.
            if (um == null)
            {
                WfLog.log(0, "【不存在的用户】,sid=" + sid);
                sid = "【不存在的用户】";
            }
            else
                sid = um.getUsername();

            break;
        // Group, organisation and department names get a bracketed kind tag. User and role names
        // are returned bare.
        case 'G':
            GroupModel gm = oubo.getGroupModel(orgid, sid, cn);

            if (gm == null)
            {
                WfLog.log(0, "【不存在的群组】,sid=" + sid);
                sid = "【不存在的群组】";
            }
            else
                sid = gm.getGroupname() + "【群组】";

            break;
        case 'O':
            // Organisations are looked up by their own ID; orgid plays no part.
            OrgModel om = oubo.getOrgModel(sid, cn);

            if (om == null)
            {
                WfLog.log(0, "【不存在的机构】,sid=" + sid);
                sid = "【不存在的机构】";
            }
            else
                sid = om.getOrgname() + "【机构】";
            break;
        case 'D':
            DepModel dm = oubo.getDepModel(orgid, sid, cn);

            if (dm == null)
            {
                WfLog.log(0, "【不存在的部门】,sid=" + sid);
                sid = "【不存在的部门】";
            }
            else
                sid = dm.getDepname() + "【部门】";
            break;
        case 'R':
            RoleModel rm = oubo.getRoleModel(orgid, sid, cn);

            if (rm == null)
            {
                WfLog.log(0, "【不存在的角色】,sid=" + sid);
                sid = "【不存在的角色】";
            }
            else
                sid = rm.getRolename();

            break;
        case 'T':
        	// The task pool name comes from a new TaskPool object, given the ID without its
        	// prefix.
        	sid = (new TaskPool()).getTaskPoolName(sid,cn);

        	break;
        // Unknown letters return the ID without its first two characters.
        default:
            break;
        }
        return sid;
    }

    /**
     *
     * 根据UserID返回用户姓名(；隔开)
     *
     * @param UserID
     *            String
     * @return String
     */
    public String getUserNameByUserID(String UserID,Connection cn)
    {
        String UserName = "";
        UserModel um = new UserModel();
        String strtmp = "";

        // null, empty and "-" all show as "-".
        if (UserID == null || UserID.equals("") || UserID.equals("-"))
        {
            return "-";
        }
        
        // A value starting with "T." is treated as a single task pool and passed whole, prefix
        // included, even if it contains several IDs.
        if(UserID.startsWith("T."))
        	return (new TaskPool()).getTaskPoolName(UserID,cn);

        try
        {
            StringTokenizer st = new StringTokenizer(UserID.trim(), ";");
            // More than ten IDs skip the lookups and return the trimmed input, so a list of eleven
            // IDs comes back as IDs rather than names.
            if (st.countTokens() > 10)
                return UserID.trim();

            while (st.hasMoreElements())
            {
                strtmp = (String) st.nextElement();
                // A lookup failure affects only this ID, which then shows as the ID itself.
                try
                {
                    um = OrgFactory.getInstance().getOrgClass().getUserModel(strtmp,
                            cn);
                }
                catch (Exception e)
                {
                    um = null;
                }

                // A missing user or an empty name falls back to the raw ID. For example, "01;02",
                // where only 01 has a name, gives that name followed by ";02".
                if (um == null || um.getUsername() == null
                        || um.getUsername().equals(""))
                    UserName = UserName + strtmp + ";";
                else
                    UserName = UserName + um.getUsername() + ";";
            }
            // Drops the trailing ';'. Input made only of separators or spaces gives no tokens, so
            // this substring throws on the empty string, and the catch returns "".
            UserName = UserName.substring(0, UserName.length() - 1);
        }
        catch (Exception e)
        {
            // 输出错误日志
            WfLog.log(4, "【Error】取得办理人异常，方法：getUserNameByUserID()");
        }
        return UserName;
    }

    /**
     * 取用户的Email地址
     *
     * @param orgid
     *            String
     * @param userid
     *            String
     * @param cn
     *            Connection
     * @return String
     */
    public String getUserEmail(String orgid, String userid, Connection cn)
    {
        // An empty or null user returns "" without asking the org source. Otherwise the result is
        // whatever its getUserEmail returns.
        if (userid == null || userid.equals(""))
        {
            return "";
        }
        return OrgFactory.getInstance().getOrgClass().getUserEmail(orgid, userid, cn);
    }
}
