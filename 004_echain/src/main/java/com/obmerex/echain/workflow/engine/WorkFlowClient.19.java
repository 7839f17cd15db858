package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.org.OrgFactory;
import com.obmerex.echain.org.OrgIF;
import com.obmerex.echain.util.DatetimeUtils;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.UNIDProducer;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.model.GatherVO;
import com.obmerex.echain.workflow.model.VO_wf_node_property;
import com.obmerex.echain.workflow.model.VO_wf_whole_property;
import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class WorkFlowClient {

    /**
     * 根据指定的GatherVO对象中的信息判断会办是否可以结束
     * 
     * @param gvo
     *            传入相关参数封装在 GatherVO 对象中 如 主实例号、主节点、主流程号等
     * @return GatherVO 判断结果封装在返回的 GatherVO 对象中
     * @throws Exception
     */
    public GatherVO wfCheckIsFinishGather(GatherVO gvo) throws Exception {
        long dst = System.currentTimeMillis();
        DbControl db = DbControl.getInstance();
        WfGatherEngine we = WfGatherEngine.getInstance();
        Connection cn = null;
        boolean bClose = true;

        try {
            // A connection already on the GatherVO belongs to the caller. This method then never
            // commits, rolls back or frees it, and the caller keeps control of the transaction.
            // Otherwise a new connection is opened and stored on the VO, so the engine call runs
            // on the same connection.
            if (gvo.getConnection() != null) {
                cn = gvo.getConnection();
                bClose = false;
            } else {
                cn = db.getConnection();
                gvo.setConnection(cn);
            }
            gvo = we.wfCheckIsFinishGather(gvo, cn);
            // Commit happens only when autocommit is off and this method opened the connection. A
            // borrowed connection is left uncommitted.
            if (!WfPropertyManager.getInstance().autocommit && bClose)
                cn.commit();
        } catch (Exception e) {
            // On failure, only a connection opened here is rolled back. A rollback failure is
            // logged, and the original exception is still the one rethrown.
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
            WfLog.runtimeException(this, "wfCheckIsFinishGather", e);
            throw e;
        } finally {
            // A connection opened here is returned to the pool whether the call succeeded or
            // failed. A failure while freeing it is logged and not thrown, so it cannot replace
            // the result or the original exception.
            if (cn != null && bClose) {
                try {
                    db.freeConnection(cn);
                } catch (Exception e) {
                    WfLog.log(4, "释放当前数据库连接时出现异常");
                    e.printStackTrace();
                }
            }
        }

        WfLog.log(0, "执行操作：判断是否可以结束会办wfCheckIsFinishGather()完成，用时:" + (System.currentTimeMillis() - dst) + "毫秒");
        return gvo;
    }

    /**
     * 根据 GatherVO 对象中的信息重置会办参与人
     * 
     * @param gvo
     *            传入相关参数封装在 GatherVO 对象中 如 主实例号、主节点、主流程号等
     * @return GatherVO 重置后的结果封装在返回的 GatherVO 对象中
     * @throws Exception
     */
    public GatherVO wfResetProcessor(GatherVO gvo) throws Exception {
        long dst = System.currentTimeMillis();
        DbControl db = DbControl.getInstance();
        WfGatherEngine we = WfGatherEngine.getInstance();
        Connection cn = null;
        boolean bClose = true;

        try {
            if (gvo.getConnection() != null) {
                cn = gvo.getConnection();
                bClose = false;
            } else {
                cn = db.getConnection();
                gvo.setConnection(cn);
            }
            gvo = we.wfResetProcessor(gvo, cn);
            if (!WfPropertyManager.getInstance().autocommit && bClose)
                cn.commit();
        } catch (Exception e) {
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
            WfLog.runtimeException(this, "wfResetProcessor", e);
            throw e;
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

        // The log includes the processor list after the reset, taken from the returned VO.
        WfLog.log(0, "执行操作：重置会办参与人wfResetProcessor()完成，重置后会办参与人："
                + gvo.getAllProcessor() + "用时:" + (System.currentTimeMillis() - dst) + "毫秒");
        return gvo;
    }

    /**
     * 根据 GatherVO 对象中的信息变更会办
     * 
     * @param gvo
     *            传入相关参数封装在 GatherVO 对象中 如 主实例号、主节点、主流程号等
     * @return GatherVO 变更后的结果封装在返回的 GatherVO 对象中
     * @throws Exception
     */
    public GatherVO wfChangeGather(GatherVO gvo) throws Exception {
        System.currentTimeMillis();
        DbControl db = DbControl.getInstance();
        WfGatherEngine we = WfGatherEngine.getInstance();
        Connection cn = null;
        boolean bClose = true;

        try {
            if (gvo.getConnection() != null) {
                cn = gvo.getConnection();
                bClose = false;
            } else {
                cn = db.getConnection();
                gvo.setConnection(cn);
            }
            gvo = we.wfChangeGather(gvo, cn);
            if (!WfPropertyManager.getInstance().autocommit && bClose)
                cn.commit();
        } catch (Exception e) {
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
            WfLog.runtimeException(this, "wfChangeGather", e);
            throw e;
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

        return gvo;
    }

    /**
     * 记录发起会办或发起子流程时的节点操作痕迹：谁在什么时候办理了什么
     */
    private boolean wfTrackNodeRecord(Object obj, Connection cn) throws Exception {
        DbControl db = DbControl.getInstance();
        Vector<Field> vecFields = new Vector<Field>();
        OrgClass orgClass = OrgClass.getInstance();
        OrgIF oif = OrgFactory.getInstance().getOrgClass();
        try {
            if (obj instanceof GatherVO) {
                GatherVO vo = (GatherVO) obj;
                String actionName = orgClass.getUserNameByUserID(vo.getGatherStartUserID(), cn) + " 于 "
                        + DatetimeUtils.getNowDateTimeString() + " 发起会办，会办参与人:" + vo.getAllProcessorName();
                // Action names over 300 characters are cut to 295 plus "..." (298 in total), so a
                // 320-character name is stored as 298 characters.
                if (actionName.length() > 300) {
                    actionName = actionName.substring(0, 295) + "...";
                }

                // 根据实例号和节点号查找当前角色
                String strSql = "select roleid from wf_node_record where instanceid='"
                        + String.valueOf(vo.getMainInstanceID()).replace("'", "''")
                        + "' and nodeid='" + String.valueOf(vo.getMainNodeID()).replace("'", "''") + "' ";
                Vector vec = db.performQuery(strSql, cn);
                // Only the first matching wf_node_record row is used. If the query returns no
                // rows, elementAt throws, and the exception reaches the caller before anything is
                // inserted.
                Vector rowVec = (Vector) vec.elementAt(0);
                String roleid = (String) rowVec.elementAt(0);

                vecFields.addElement(new Field("NodeActionID", (new UNIDProducer()).getUNID()));
                vecFields.addElement(new Field("InstanceID", vo.getMainInstanceID()));
                vecFields.addElement(new Field("NodeID", vo.getMainNodeID()));
                vecFields.addElement(new Field("NodeName", vo.getMainNodeName()));
                vecFields.addElement(new Field("TransActor", vo.getGatherStartUserID()));
                vecFields.addElement(new Field("TransActorName", orgClass.getUserNameByUserID(vo.getGatherStartUserID(), cn)));
                vecFields.addElement(new Field("ActTime", DatetimeUtils.getNowDateTimeString()));
                vecFields.addElement(new Field("ActionName", actionName));
                vecFields.addElement(new Field("NextNodeID", "hb_gather"));
                // The next-node name carries the gather's own instance id, while the InstanceID
                // column holds the main instance id.
                vecFields.addElement(new Field("NextNodeName", "发起会办-" + vo.getInstanceID()));
                vecFields.addElement(new Field("SendTo", vo.getAllProcessor()));
                vecFields.addElement(new Field("orgid", oif.getOrgIdByUser(vo.getGatherStartUserID(), cn)));
                String SendToName = orgClass.getUserNameByUserID(vo.getAllProcessor(), cn);
                // Processor names over 200 characters are cut to 195 plus "..." (198 in total).
                vecFields.addElement(new Field("SendToName",
                        (SendToName.length() > 200) ? (SendToName.substring(0, 195) + "...") : SendToName));

                vecFields.addElement(new Field("roleid", roleid));
                // Role ids that start with "T." get the fixed name "项目池" without a role lookup.
                // Otherwise the name comes from the org model. An empty or null role id gives an
                // empty name.
                vecFields.addElement(new Field("rolename", (roleid == null || roleid.length() == 0) ? "" : (roleid
                        .substring(0, 2).equals("T.") ? "项目池" : oif.getRoleModel(null, roleid, cn).getRolename())));

                db.doInsert("wf_node_action_record", vecFields, cn);
            } else if (obj instanceof EVO) {
                EVO vo = (EVO) obj;
                String wfid = vo.getWFID();
                VO_wf_whole_property wp = WFCache.getInstance().getCacheWFObj(wfid);
                VO_wf_node_property np = WFCache.getInstance().getNodeProperty(vo.getNodeID());
                String actionName = orgClass.getUserNameByUserID(vo.getCurrentUserID(), cn) + " 于 "
                        + DatetimeUtils.getNowDateTimeString() + " 发起子流程:" + wp.WFName + "，流程ID：" + wfid;
                if (actionName.length() > 300) {
                    actionName = actionName.substring(0, 295) + "...";
                }
                // 根据实例号和节点号查找当前角色
                String strSql = "select roleid from wf_node_record where instanceid='"
                        + String.valueOf(vo.getInstanceID()).replace("'", "''")
                        + "' and nodeid='" + String.valueOf(vo.getNodeID()).replace("'", "''") + "' ";
                Vector vec = db.performQuery(strSql, cn);
                Vector rowVec = (Vector) vec.elementAt(0);
                String roleid = (String) rowVec.elementAt(0);

                vecFields.addElement(new Field("NodeActionID", (new UNIDProducer()).getUNID()));
                vecFields.addElement(new Field("InstanceID", vo.getInstanceID()));
                vecFields.addElement(new Field("NodeID", vo.getNodeID()));
                vecFields.addElement(new Field("NodeName", np.NodeName));
                vecFields.addElement(new Field("TransActor", vo.getCurrentUserID()));
                vecFields.addElement(new Field("TransActorName", orgClass.getUserNameByUserID(vo.getCurrentUserID(), cn)));
                vecFields.addElement(new Field("ActTime", DatetimeUtils.getNowDateTimeString()));
                vecFields.addElement(new Field("ActionName", actionName));
                vecFields.addElement(new Field("NextNodeID", "sub_wfFlow"));
                vecFields.addElement(new Field("NextNodeName", "发起子流程-" + vo.getExs()));
                // Sub-flow records have no recipient, so SendTo is an empty string.
                vecFields.addElement(new Field("SendTo", ""));
                vecFields.addElement(new Field("orgid", vo.getOrgid()));

                vecFields.addElement(new Field("roleid", roleid));
                vecFields.addElement(new Field("rolename", (roleid == null || roleid.length() == 0) ? "" : (roleid
                        .substring(0, 2).equals("T.") ? "项目池" : oif.getRoleModel(null, roleid, cn).getRolename())));
                db.doInsert("wf_node_action_record", vecFields, cn);
            }
            return true;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 获取会办实例状态
     * 
     * @param gvo
     *            传入相关参数封装在 GatherVO 对象中 如 主实例号、主节点、主流程号等
     * @return String 会办状态
     * @throws Exception
     */
    public String getGatherStatus(GatherVO gvo) throws Exception {
        System.currentTimeMillis();
        DbControl db = DbControl.getInstance();
        WfGatherEngine we = WfGatherEngine.getInstance();
        Connection cn = null;
        boolean bClose = true;
        String retStr = null;
        try {
            if (gvo.getConnection() != null) {
                cn = gvo.getConnection();
                bClose = false;
            } else {
                cn = db.getConnection();
                gvo.setConnection(cn);
            }
            // The status string is returned exactly as the engine produces it. The commit and
            // rollback rules match the other gather operations.
            retStr = we.getGatherStatus(gvo, cn);
            if (!WfPropertyManager.getInstance().autocommit && bClose)
                cn.commit();
        } catch (Exception e) {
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
            WfLog.runtimeException(this, "getGatherStatus", e);
            throw e;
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

        return retStr;
    }

    /**
     * 根据传入的userList 到节点操作痕迹表中查找这些用户的角色信息
     * 
     * @param instanceid
     *            :主实例号
     * @param nodeid
     *            ：节点号
     * @param userList
     *            ：需要查看的用户，以;隔开 如user0;user1;user3
     * @param cn
     *            :数据库连接，如果是传入的连接则不关闭，否则本方法自己关闭
     * @return Map:键为角色id（ROLEID），值为角色名（ROLENAME）
     * @throws Exception
     */
    private Map getRoleByUserNode(String instanceid, String nodeid, String userList, Connection cn) throws Exception {
        DbControl db = DbControl.getInstance();
        boolean isClosed = false;
        Map retMap = new LinkedHashMap();
        Vector vecData = new Vector();

        try {
            // Without a caller connection, one is opened here and closed in finally. That includes
            // the early returns below.
            if (cn == null) {
                cn = db.getConnection();
                isClosed = true;
            }

            // A missing instance or node id is logged and gives an empty map rather than an
            // exception.
            if (instanceid == null || instanceid.length() <= 0 || nodeid == null || nodeid.length() <= 0) {
                WfLog.log(4, "根据用户ID到节点操作痕迹表中查找角色时出错，流程实例号、节点号为空");
                return retMap;
            }

            if (userList == null || userList.length() <= 0) {
                return retMap;
            }

            // userList is split on ";". A user matches only by exact, case-sensitive equality with
            // TRANSACTOR.
            String[] ids = userList.split(";");

            String strSql = "select TransActor,RoleID,RoleName from wf_node_action_record where instanceid='"
                    + instanceid.replace("'", "''") + "' and nodeid='" + nodeid.replace("'", "''") + "'";
            vecData = db.performQuery2(strSql, cn);
            for (int i = 0; i < vecData.size(); i++) {
                Map mapRow = (Map) vecData.elementAt(i);
                // Column values are read by upper-case keys (TRANSACTOR, ROLEID, ROLENAME), not by
                // the names used in the select.
                String userid = (String) mapRow.get("TRANSACTOR");
                for (int j = 0; j < ids.length; j++) {
                    if (ids[j] != null && ids[j].equals(userid)) {
                        String roleID = (String) mapRow.get("ROLEID");
                        String roleName = (String) mapRow.get("ROLENAME");
                        // Rows with an empty role id are skipped. A role seen more than once keeps
                        // its first position in the LinkedHashMap and takes the last row's name,
                        // so the result holds distinct roles.
                        if (roleID != null && roleID.length() != 0) {
                            retMap.put(roleID, roleName);
                        }
                    }
                }
            }
        } catch (Exception e) {
            WfLog.log(4, "根据用户ID到节点操作痕迹表中查找角色时出错", e);
            throw e;
        } finally {
            if (cn != null && isClosed) {
                cn.close();
            }
        }
        return retMap;
    }

    /**
     * 根据主流程实例号及子流程标识检查子流程信息的方法
     * 
     * @param evo
     *            封装在evo对象中要检查子流程的主实例号，要检查的子流程标识wfsign
     * @return boolean true：存在满足条件的子流程 false：不存在满足条件的子流程
     * @throws Exception
     */
    public boolean checkExistSubFlow(EVO evo) throws Exception {
        boolean result = false;
        String mainInstanceid = evo.getMainInstanceID();
        String subwfsign = evo.getWFSign();

        // The literal string "null" is treated the same as a missing value. In those cases false
        // is returned without touching the database.
        if (mainInstanceid == null || mainInstanceid.equals("null") || mainInstanceid.equals("")
                || subwfsign == null || subwfsign.equals("null") || subwfsign.equals("")) {
            WfLog.log(4, "根据主流程实例号及子流程标识检查子流程信息出错，主流程实例号或子流程标识为空！");
            return result;
        }

        Connection connection = null;
        DbControl db = DbControl.getInstance();
        boolean isClosed = false;

        try {
            connection = evo.getConnection();
            if (connection == null) {
                connection = db.getConnection();
                isClosed = true;
            }

            // Only non-draft sub-instances (bDraft='0') whose wfstatus is '0' or '5' count as
            // existing.
            String sqlStr = "SELECT instanceid FROM wf_instance_whole_property WHERE MainInstanceID = '"
                    + mainInstanceid.replace("'", "''") + "' and bDraft='0' and (wfstatus='0' or wfstatus='5') "
                    + "and wfsign='" + subwfsign.replace("'", "''") + "'";
            Vector vecData = db.performQuery(sqlStr, connection);
            // Any returned row is enough. Its content is not read.
            if (vecData != null && vecData.size() > 0) {
                result = true;
            }
        } catch (Exception e) {
            WfLog.log(4, "根据主流程实例号及子流程标识检查子流程信息出错！", e);
            throw e;
        } finally {
            // Only a connection opened here is closed. A connection supplied on the EVO stays open
            // for the caller.
            if (connection != null && isClosed) {
                connection.close();
            }
        }
        return result;
    }

}
