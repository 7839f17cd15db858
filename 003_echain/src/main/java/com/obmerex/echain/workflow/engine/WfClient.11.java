package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.message.MsgFactory;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.exception.WFException;
import com.obmerex.echain.workflow.model.VO_wf_node_property;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

public class WfClient {

    /**
     * Returns the users that can handle the given node of the instance, as
     * computed by the workflow engine.
     *
     * @param vo carries InstanceID, NodeID, CurrentUserID and optionally a connection
     * @return the engine's result, or an EVO with sign 1 when the parameters are invalid
     */
    public EVO getNodeUserList(EVO vo) throws WFException {
        long dst = System.currentTimeMillis();
        EVO obj = new EVO();
        String InstanceID = vo.getInstanceID();
        String NodeID = vo.getNodeID();
        String CurrentUserID = vo.getCurrentUserID();
        WfLog.log(0,
                "获取节点办理用户列表getNodeUserList(),InstanceID:" + InstanceID + ";CurrentUserID:" + CurrentUserID
                        + "; NodeID:" + NodeID);
        // Invalid parameters are reported through sign 1 and a tip rather than an exception, and
        // no connection is opened.
        if (InstanceID == null || InstanceID.equals("") || NodeID == null || NodeID.equals("")
                || CurrentUserID == null || CurrentUserID.equals("")) {
            WfLog.paramException(this, "getNodeUserList", vo);
            obj.setSign(1);
            obj.setTip("无效的参数");
            WfLog.log(0,
                    "执行操作：获取节点办理用户列表getNodeUserList(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
            return obj;
        }
        DbControl db = DbControl.getInstance();
        Connection cn = null;
        // A connection taken from the vo belongs to the caller and is never freed here. Only one
        // obtained from DbControl is released in the finally block.
        boolean bClose = true;
        try {
            if (vo.getConnection() != null) {
                cn = vo.getConnection();
                bClose = false;
            } else {
                cn = db.getConnection();
            }

            WfEngine we = WfEngine.getInstance();
            // The engine runs on the same connection, whether it was supplied by the caller or
            // opened here.
            obj = we.getNodeUserList(vo, cn);

        } catch (Exception e) {
            throw new WFException(e);
        } finally {
            if (cn != null && bClose) {
                try {
                    // A failure to release the connection is only logged. This way it neither
                    // replaces the result nor hides an exception already being thrown.
                    db.freeConnection(cn);
                } catch (Exception e) {
                    WfLog.log(4, "释放当前数据库连接时出现异常");
                    e.printStackTrace();
                }
            }
        }
        WfLog.log(0,
                "执行操作：获取节点办理用户列表getNodeUserList(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
        return obj;
    }

    /**
     * Puts the current users of the instance's node, mapped to their names,
     * into the paramMap of the given vo.
     *
     * @param vo carries InstanceID, NodeID and optionally a connection
     * @return the same vo, with sign and tip set
     */
    public EVO getInstanceNodeUserList(EVO vo) throws WFException {
        long dst = System.currentTimeMillis();
        String InstanceID = vo.getInstanceID();
        String NodeID = vo.getNodeID();
        vo.getOrgid();
        WfLog.log(0,
                "获取当前实例当前节点办理用户列表getInstanceNodeUserList(),InstanceID:" + InstanceID
                        + "; NodeID:" + NodeID);
        // CurrentUserID is not required here, unlike the other lookups.
        if (InstanceID == null || InstanceID.equals("") || NodeID == null || NodeID.equals("")) {
            WfLog.paramException(this, "getInstanceNodeUserList", vo);
            vo.setSign(1);
            vo.setTip("无效的参数");
            WfLog.log(0,
                    "执行操作：获取当前实例当前节点办理用户列表getInstanceNodeUserList(),用时:"
                            + (System.currentTimeMillis() - dst) + "毫秒");
            return vo;
        }
        String SqlStr = "";
        DbControl db = DbControl.getInstance();
        Connection cn = null;
        boolean bClose = true;
        try {
            if (vo.getConnection() != null) {
                cn = vo.getConnection();
                bClose = false;
            } else {
                cn = db.getConnection();
            }

            // Single quotes are doubled because the ids are concatenated into the SQL string
            // literals.
            SqlStr = "select CurrentNodeUsers from wf_instance_node_property where InstanceID='"
                    + InstanceID.replace("'", "''") + "' and NodeID='" + NodeID.replace("'", "''") + "'";
            Vector vecData = db.performQuery(SqlStr, cn);
            // Only the first matching row is read. No row leaves paramMap unchanged and sets sign
            // 1.
            if (vecData != null && vecData.size() > 0) {
                Vector vecRow = (Vector) vecData.elementAt(0);
                String CurrentNodeUsers = (String) vecRow.elementAt(0);
                // StringTokenizer skips empty tokens, so "a;;b;" yields only a and b. A null
                // CurrentNodeUsers makes the constructor throw, which ends up as WFException.
                StringTokenizer st = new StringTokenizer(CurrentNodeUsers, ";");
                OrgClass orgclass = OrgClass.getInstance();
                while (st.hasMoreElements()) {
                    String s = (String) st.nextElement();
                    // Entries are added to the caller's own paramMap. Existing keys are
                    // overwritten and other entries are kept.
                    vo.paramMap.put(s, orgclass.getUserNameByUserID(s, cn));
                }
                vo.setSign(0);
                vo.setTip("读取当前实例当前节点办理用户列表成功");
            } else {
                vo.setSign(1);
                vo.setTip("无法获取实例信息");
            }
        } catch (Exception e) {
            throw new WFException(e);
        } finally {
            if (cn != null && bClose) {
                try {
                    db.freeConnection(cn);
                } catch (Exception e) {
                    WfLog.log(4, "释放当前数据库连接时出现异常");
                    e.printStackTrace();
                }
            }
        }
        WfLog.log(0,
                "执行操作：获取当前实例当前节点办理用户列表getInstanceNodeUserList(),用时:"
                        + (System.currentTimeMillis() - dst) + "毫秒");
        return vo;
    }

    /**
     * Returns the users that the given node can send copies to.
     *
     * @param vo carries InstanceID, NodeID, CurrentUserID and optionally a connection
     * @return an EVO whose paramMap maps user ids to names
     * @throws WFException when reading the node settings fails
     */

    public EVO getAnnounceUserList(EVO vo)
            throws WFException {
        long dst = System.currentTimeMillis();
        EVO obj = new EVO();
        String InstanceID = vo.getInstanceID();
        String NodeID = vo.getNodeID();
        String CurrentUserID = vo.getCurrentUserID();
        WfLog.log(0,
                "获取节点抄送用户列表getAnnounceUserList(),InstanceID:" + InstanceID + ";CurrentUserID:"
                        + CurrentUserID + "; NodeID:" + NodeID);
        // Invalid parameters return sign 1 with a tip instead of throwing.
        if (InstanceID == null || InstanceID.equals("") || NodeID == null || NodeID.equals("")
                || CurrentUserID == null || CurrentUserID.equals("")) {
            WfLog.paramException(this, "getAnnounceUserList", vo);
            WfLog.log(0,
                    "执行操作：获取节点抄送用户列表getAnnounceUserList(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
            obj.setSign(1);
            obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
            return obj;
        }

        String SqlStr = "";
        String strTemp = "";
        DbControl db = DbControl.getInstance();
        Connection cn = null;
        boolean bClose = true;
        OrgClass orgclass = OrgClass.getInstance();
        try {
            if (vo.getConnection() != null) {
                cn = vo.getConnection();
                bClose = false;
            } else {
                cn = db.getConnection();
            }

            // The free-router node returns early with flag "1", Exb set and an empty paramMap. The
            // finally block still frees the connection on this return.
            if (NodeID.equals("wffreerouter")) {
                obj.setMulteitFlag("1");
                obj.setExb(true);
                WfLog.log(0,
                        "执行操作：获取节点抄送用户列表getAnnounceUserList(),用时:"
                                + (System.currentTimeMillis() - dst) + "毫秒");
                return obj;
            } else {
                // If the cache has no property for this node, the NullPointerException is logged
                // and rethrown as WFException.
                VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
                obj.setMulteitFlag("n");
                // When the announce setting is null or "0", the result has flag "n", Exb unset and
                // no users. This return skips the closing timing log.
                if (wnp.NodeAnnounceSet == null || wnp.NodeAnnounceSet.equals("0")) {
                    return obj;
                } else if (wnp.NodeAnnounceSet.equals("1")) {
                    obj.setExb(true);
                } else {
                    String orgid = vo.getOrgid();
                    StringTokenizer st = new StringTokenizer(orgclass
                            .convertPersonsList_str(vo, wnp.NodeAnnounceUser == null ? "" : wnp.NodeAnnounceUser.trim(), "0", cn), ";");
                    while (st.hasMoreElements()) {
                        strTemp = (String) st.nextElement();
                        obj.paramMap.put(strTemp,
                                orgclass.getNameByID(orgid, strTemp, cn));
                    }
                }
            }
        } catch (Exception e) {
            WfLog.runtimeException(this, "getAnnounceUserList", e);
            throw new WFException(e);
        } finally {
            if (cn != null && bClose) {
                try {
                    db.freeConnection(cn);
                } catch (Exception e) {
                    WfLog.log(4, "释放当前数据库连接时出现异常");
                    e.printStackTrace();
                }
            }
        }
        WfLog.log(0,
                "执行操作：获取节点抄送用户列表getAnnounceUserList(),用时:"
                        + (System.currentTimeMillis() - dst) + "毫秒");
        return obj;
    }

    /**
     * Sends a copy of the instance's node to the users in AnnounceUser (or
     * UserName when AnnounceUser is empty) and notifies them.
     *
     * @param vo carries InstanceID, NodeID, CurrentUserID and the receiving users
     * @return true when sent, false when the parameters are invalid
     */
    public boolean sendAnnounce(EVO vo) throws WFException {
        long dst = System.currentTimeMillis();
        String InstanceID = vo.getInstanceID();
        String NodeID = vo.getNodeID();
        String CurrentUserID = vo.getCurrentUserID();
        String orgid = vo.getOrgid();
        String AnnounceUser = vo.getAnnounceUser();
        // AnnounceUser falls back to UserName before validation, so the call is accepted when
        // either one is set.
        if (AnnounceUser == null || AnnounceUser.equals("")) AnnounceUser = vo.getUserName();
        WfLog.log(0,
                "发送节点抄送sendAnnounce(),InstanceID:" + InstanceID + ";CurrentUserID:" + CurrentUserID
                        + "; NodeID:" + NodeID + "; AnnounceUser:" + AnnounceUser);
        if (InstanceID == null || InstanceID.equals("") || NodeID == null || NodeID.equals("")
                || CurrentUserID == null || CurrentUserID.equals("") || AnnounceUser == null
                || AnnounceUser.equals("")) {
            WfLog.paramException(this, "sendAnnounce", vo);
            WfLog.log(0,
                    "执行操作：发送节点抄送sendAnnounce(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
            return false;
        }
        // The method returns true only after the update and the notification start without an
        // exception. Any failure is thrown rather than returned as false.
        boolean bResult = false;

        String SqlStr = "";
        DbControl db = DbControl.getInstance();
        Connection cn = null;
        boolean bClose = true; // 是否由方法来关闭连接对象
        OrgClass orgclass = OrgClass.getInstance();
        try {
            if (vo.getConnection() != null) {
                cn = vo.getConnection();
                bClose = false;
            } else {
                cn = db.getConnection();
            }

            // When no orgid is given, it is read from the instance and stored back on the vo. The
            // conversion below and the message sender then use it. If the instance has no row,
            // elementAt(0) throws, and the exception is rolled back and rethrown as WFException.
            if (orgid == null || orgid.equals("")) {
                SqlStr = "select orgid from wf_instance_whole_property where InstanceID='"
                        + InstanceID.replace("'", "''") + "'";
                Vector vecData = db.performQuery(SqlStr, cn);
                orgid = ((Vector) vecData.elementAt(0)).elementAt(0).toString();
                vo.setOrgid(orgid);
            }

            // From here on, AnnounceUser holds the converted user ids. Both stored lists and the
            // notification recipients are built from it.
            AnnounceUser = orgclass.convertPersonsList_str_ids(vo, AnnounceUser, vo.paramMap, cn);

            SqlStr =
                    "select WFName,NodeName,AllReadersList,AnnounceUser from wf_worklist where InstanceID='"
                            + InstanceID.replace("'", "''") + "' and NodeID='" + NodeID.replace("'", "''") + "'";
            Vector vecData = db.performQuery(SqlStr, cn);
            // Only the first wf_worklist row for the instance and node is used. If there is none,
            // an exception is thrown and the update is never reached.
            Vector vecRow = (Vector) vecData.elementAt(0);
            // 更新流程实例所有阅读者列表参数
            String AllReadersList = "";
            // Append the new readers without doubling the separator. For example, "u1;u2" plus
            // "u3" gives "u1;u2;u3", and "u1;" plus "u3" gives "u1;u3".
            if (vecRow.elementAt(2) == null || vecRow.elementAt(2).toString().equals("")) {
                AllReadersList = AnnounceUser;
            } else {
                if (vecRow.elementAt(2).toString().endsWith(";")) {
                    AllReadersList = vecRow.elementAt(2).toString() + AnnounceUser;
                } else {
                    AllReadersList = vecRow.elementAt(2).toString() + ";" + AnnounceUser;
                }
            }
            // 更新当前流程执行节点当前用户与抄送传入用户
            String AnnounceUser2 = "";
            if (vecRow.elementAt(3) == null || vecRow.elementAt(3).toString().equals("")) {
                AnnounceUser2 = AnnounceUser;
            } else {
                if (vecRow.elementAt(3).toString().endsWith(";")) {
                    AnnounceUser2 = vecRow.elementAt(3).toString() + AnnounceUser;
                } else {
                    AnnounceUser2 = vecRow.elementAt(3).toString() + ";" + AnnounceUser;
                }
            }
            Vector vecFields = new Vector();
            // Both lists go through StringUtils.delSameElement and are always stored with a
            // trailing ';'. The merge above relies on that ending the next time the row is read.
            vecFields.addElement(new Field("AllReadersList",
                    StringUtils.delSameElement(AllReadersList, ";") + ";"));
            vecFields.addElement(new Field("AnnounceUser",
                    StringUtils.delSameElement(AnnounceUser2, ";") + ";"));
            db.doUpdate("wf_instance_node_property", vecFields,
                    "InstanceID='" + InstanceID.replace("'", "''") + "' and NodeID='"
                            + NodeID.replace("'", "''") + "'", cn);
            // 发送抄送通知
            MsgFactory mf = new MsgFactory("1", CurrentUserID, AnnounceUser, "流程<"
                    + (String) vecRow.elementAt(0) + ">现正在办理[" + (String) vecRow.elementAt(1)
                    + "]环节，用户：" + CurrentUserID + "抄送给您查看.", orgid, null);
            mf.start();
            bResult = true;

            // Commit only when this method opened the connection itself. A connection passed in
            // through the vo stays uncommitted, so the caller can include this update in its own
            // transaction.
            if (bClose && !WfPropertyManager.getInstance().autocommit) {
                cn.commit();
            }
        } catch (Exception e) {
            // Roll back only a connection this method opened. A caller-supplied connection is left
            // for the caller to roll back or commit.
            if (cn != null && bClose) {
                try {
                    if (!WfPropertyManager.getInstance().autocommit) {
                        WfLog.log(4, "处理过程异常，开始执行回滚");
                        cn.rollback();
                    }
                } catch (Exception ee) {
                    WfLog.log(4, "回滚失败,错误信息如下：");
                    ee.printStackTrace();
                }
            }
            bResult = false;
            WfLog.runtimeException(this, "sendAnnounce", e);
            throw new WFException(e);
        } finally {
            if (cn != null && bClose) {
                try {
                    db.freeConnection(cn);
                } catch (Exception e) {
                    WfLog.log(4, "释放当前数据库连接时出现异常");
                    e.printStackTrace();
                }
            }
        }
        WfLog.log(0,
                "执行操作：发送节点抄送sendAnnounce(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
        return bResult;

    }

    /**
     * Returns the flows of the given system and AppID whose wfinitiators is "0",
     * i.e. those that can be started as sub-flows.
     *
     * @param vo carries InstanceID, AppID, NodeID and Sysid
     * @return a vector of EVO, one per matching flow
     * @throws WFException when reading the flow list fails
     */
    public Vector getSubFlow(EVO vo) throws WFException {
        long dst = System.currentTimeMillis();
        String InstanceID = vo.getInstanceID();
        String AppID = vo.getAppID();
        String NodeID = vo.getNodeID();
        vo.getOrgid();
        WfLog.log(0,
                "调用子流getSubFlow(),InstanceID:" + InstanceID + ";AppID:" + AppID + "; NodeID:"
                        + NodeID);
        Vector vecResult = new Vector();
        // Invalid parameters yield an empty vector rather than an exception.
        if (InstanceID == null || InstanceID.equals("") || AppID == null || AppID.equals("")
                || NodeID == null || NodeID.equals("")) {
            WfLog.paramException(this, "getSubFlow", vo);
            WfLog.log(0,
                    "执行操作：调用子流getSubFlow(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
            return vecResult;
        }
        String SqlStr = "";
        DbControl db = DbControl.getInstance();
        Connection cn = null;
        boolean bClose = true; // 是否由方法来关闭连接对象
        try {
            if (vo.getConnection() != null) {
                cn = vo.getConnection();
                bClose = false;
            } else {
                cn = db.getConnection();
            }
            Map wfMapList = WFCache.getInstance().getWFList();
            Iterator it = wfMapList.keySet().iterator();
            while (it.hasNext()) {
                String wfname = (String) it.next();
                Map wfMap = (HashMap) wfMapList.get(wfname);
                // A cached flow whose sysid is null throws here, and the whole call fails with
                // WFException.
                if (((String) wfMap.get("sysid")).equals(vo.getSysid()) && AppID != null) {
                    // Only flows of this AppID whose wfinitiators is exactly "0" are returned.
                    // Their order follows the cache map's key iteration.
                    if (((String) wfMap.get("wfappid")).equals(AppID)
                            && ((String) wfMap.get("wfinitiators")).equals("0")) {
                        EVO obj = new EVO();
                        obj.setWFID((String) wfMap.get("wfid"));
                        obj.setWFName((String) wfMap.get("wfname"));
                        obj.setAppID(AppID);
                        obj.setAppName((String) wfMap.get("wfappname"));
                        obj.setWFMainForm((String) wfMap.get("wfmainformid"));
                        vecResult.addElement(obj);
                    }
                }
            }
        } catch (Exception e) {
            WfLog.runtimeException(this, "getSubFlow", e);
            throw new WFException(e);
        } finally {
            if (cn != null && bClose) {
                try {
                    db.freeConnection(cn);
                } catch (Exception e) {
                    WfLog.log(4, "释放当前数据库连接时出现异常");
                    e.printStackTrace();
                }
            }
        }
        WfLog.log(0,
                "执行操作：调用子流getSubFlow(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
        return vecResult;
    }
}
