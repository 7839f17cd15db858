package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.model.VO_wf_node_property;
import com.obmerex.echain.workflow.model.VO_wf_node_route_property;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Vector;

/**
 * Web-side workflow submission that moves an instance node along its route and records progress in
 * the workflow track.
 */
public class WfEngine {

    /**
     * web端的提交
     *
     * @param vo 原始参数对象
     * @param cn web端的Connection
     * @return 下一节点参数对象
     * @throws Exception
     */
    private EVO webControlNodeSubmit(EVO vo, Connection cn) throws Exception {
        EVO obj = new EVO();
        //自动根据关系节点提交到下一节点
        String InstanceID = vo.getInstanceID();
        DbControl db = DbControl.getInstance();
        String SqlStr, NodeID, CurrentUserID, NodeName, NextNodeID;
        try {
            WfTrack wt = WfTrack.getInstance();
            Vector vecData;
            String NodeUsersList;

            NextNodeID = vo.getNextNodeID();
            if (NextNodeID == null || NextNodeID.length() < 1) {
                // With no next node given, the current node's default route decides it. A node
                // without a default route throws here, and the catch below rethrows it.
                VO_wf_node_route_property wnrp = WFCache.getInstance().getNodeProperty(vo.getNodeID()).getDefaultRouteProperty();
                NextNodeID = wnrp.NodeRouterNodeID;
            }
            // 根据节点列表获取下一节点的处理人
            VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NextNodeID);

            // Handlers supplied by the caller take precedence. Only an empty value is replaced by
            // the next node's user list, converted by its compute mode.
            if (vo.getNextNodeUser() == null || vo.getNextNodeUser().length() < 1) {
                NodeUsersList = wnp.NodeUsersList;
                // 按节点的计算方式将用户列表转换为处理人
                NodeUsersList = OrgClass.getInstance().convertPersonsList_str(vo, NodeUsersList, wnp.NodeUsersCompute, cn);
                vo.setNextNodeUser(NodeUsersList);
            }
            vo.setNextNodeID(NextNodeID);
            vo.setNextNodeName(wnp.NodeName);
            // 执行下一节点运行时脚本
            this.routeRunscript(vo, true, cn);

            // Kept here because vo's NodeID is overwritten with the next node before any
            // recursion, while the track records need the original node.
            NodeID = vo.getNodeID(); //原始的NodeID
            CurrentUserID = vo.getCurrentUserID();
            SqlStr = "select NodeName,WFNodeFormID,BXFlow,BXBrotherStatus,NodeAcceptTime from wf_instance_node_property where InstanceId='" + sqlLiteral(InstanceID) + "' and NodeID='" + sqlLiteral(NodeID) + "'";
            vecData = db.performQuery(SqlStr, cn);
            // Throws if this node has no instance row. The catch below logs it and rethrows.
            Vector vecRow = (Vector) vecData.elementAt(0);
            NodeName = (String) vecRow.elementAt(0);
            String NodeAcceptTime = (String) vecRow.elementAt(4);
            obj.setFormid((String) vecRow.elementAt(1));
            // BXBrotherStatus "1" means a sibling branch has already carried the flow on, so this
            // branch only removes its own row.
            if ((vecRow.elementAt(3) != null && vecRow.elementAt(3).toString().equals("1"))) { //BXBrotherStatus为1时仅需要清除自己的InstanceNode即可
                //直接删除当前节点，直接提交
                db.doDelete("wf_instance_node_property", "InstanceId='" + sqlLiteral(InstanceID) + "' and NodeID='" + sqlLiteral(vo.getNodeID()) + "'", cn);

                obj.setSign(0);
                obj.setTip("节点已正常提交！");

                //记录当前节点结束
                if (vo.getIsWFSet().equals("2")) {
                    EVO votmp = new EVO();
                    votmp.setInstanceID(InstanceID);
                    votmp.setNodeID(NodeID);
                    votmp.setNodeName(NodeName);
                    votmp.setNextNodeName(wnp.NodeName);
                    votmp.setCurrentUserID(CurrentUserID);
                    votmp.setNextNodeUser("-");
                    if (vo.getTip() != null && vo.getTip().trim().length() > 0)
                        votmp.setTip(vo.getTip());
                    else
                        votmp.setTip("完成当前节点办理");
                    votmp.setOrgid(vo.getOrgid());
                    votmp.setNodeAcceptTime(NodeAcceptTime);
                    wt.wfTrackNodeRecordEnd(votmp, true, cn);
                }
            } else {
                String BXFlow = (String) vecRow.elementAt(2);
                String BXFlowNext = "";
                // BXFlow without "-" is a root row, so every row of the instance counts and the
                // target level is "0". Otherwise siblings share the prefix without the last
                // character, and the target is the parent path. For example, "0-1-2" queries LIKE
                // '0-1-%' and moves to "0-1".
                if (BXFlow.lastIndexOf("-") == -1) {//表明当前节点是根节点，以下会影响BXStatus状态参数
                    SqlStr = "select BXFlow from wf_instance_node_property where InstanceId='" + sqlLiteral(InstanceID) + "'";
                    BXFlowNext = "0";
                } else {
                    SqlStr = "select BXFlow from wf_instance_node_property where InstanceId='" + sqlLiteral(InstanceID) + "' and BXFlow LIKE '" + sqlLiteral(BXFlow.substring(0, BXFlow.length() - 1)) + "%'";
                    BXFlowNext = BXFlow.substring(0, BXFlow.length() - 2);
                }
                vecData = db.performQuery(SqlStr, cn);
                // No row matched, so the method stops here with sign 1 and nothing is changed.
                if (vecData.size() == 0) {
                    obj.setSign(1);
                    obj.setTip("无法读取下一节点配置信息，请检查您的工作流设置！");
                    return obj;
                } else if (vecData.size() == 1) {
                    //更新当前节点实例为下一节点
                    Vector vecFields = new Vector();
                    // Only this row is at the level, so no sibling is waiting. The row itself
                    // becomes the next node at the parent level.
                    vecFields.addElement(new Field("NodeID", NextNodeID));
                    vecFields.addElement(new Field("BXFlow", BXFlowNext));
                    vecFields.addElement(new Field("NodeName", wnp.NodeName));
                    vecFields.addElement(new Field("NodeSign", wnp.NodeSign));
                    db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='" + sqlLiteral(InstanceID) + "' and NodeID='" + sqlLiteral(vo.getNodeID()) + "' and BXFlow='" + sqlLiteral(BXFlow) + "'", cn);
                    // Returning to level "0" clears the instance's parallel state in
                    // wf_instance_whole_property.
                    if (BXFlowNext.equals("0")) {
                        vecFields = new Vector();
                        vecFields.addElement(new Field("BXStatus", "0"));
                        db.doUpdate("wf_instance_whole_property", vecFields, "InstanceID='" + sqlLiteral(InstanceID) + "'", cn);
                    }
                    // 记录此节点的完成运行
                    if (vo.getIsWFSet().equals("2")) {
                        EVO votmp = new EVO();
                        votmp.setInstanceID(InstanceID);
                        votmp.setNodeID(NodeID);
                        votmp.setNodeName(NodeName);
                        votmp.setNextNodeName(wnp.NodeName);
                        votmp.setCurrentUserID(CurrentUserID);
                        votmp.setNextNodeUser("-");
                        if (vo.getTip() != null && vo.getTip().trim().length() > 0)
                            votmp.setTip(vo.getTip());
                        else
                            votmp.setTip("完成当前节点办理");
                        votmp.setOrgid(vo.getOrgid());
                        votmp.setNodeAcceptTime(NodeAcceptTime);
                        wt.wfTrackNodeRecordEnd(votmp, true, cn);
                        // 记录下个节点的初始化
                        HashMap hmParam = new HashMap();
                        hmParam.put("NodeName", wnp.NodeName);
                        hmParam.put("NodeID", NextNodeID);
                        hmParam.put("errtxt", "无");
                        hmParam.put("NodeStatus", "0");
                        hmParam.put("PreNodeName", NodeName);
                        hmParam.put("NodeUserModifyType", "0");
                        hmParam.put("CurrentNodeUsers", CurrentUserID);
                        hmParam.put("CurrentNodeUser", CurrentUserID);
                        hmParam.put("originalusers", CurrentUserID);
                        hmParam.put("PreProcessorList", CurrentUserID);
                        hmParam.put("IsLastUser", "1");//此时的处理人为一人故处理人也是最后一人
                        hmParam.put("WFID", vo.getWFID());
                        hmParam.put("WFName", vo.getWFName());
                        hmParam.put("FlowTrace", vo.getFieldContent());
                        hmParam.put("nodeorgid", vo.getNodeorgid());
                        hmParam.put("roleid", vo.getRoleid());

                        wt.wfTrackNextNodeRecordInitialize(InstanceID, NextNodeID, hmParam, cn);
                    }

                    vo.setNodeName(wnp.NodeName);
                    vo.setNodeID(NextNodeID);
                    // Cleared so that, if the recursion reaches this method again, the new node's
                    // default route and computed handlers are used instead of the ones just
                    // consumed.
                    vo.setNextNodeID("");
                    vo.setNextNodeUser(null);
                    vo.setUserObject(WFCache.getInstance().getNodeProperty(NextNodeID));
                    //递归回去执行这个过程
                    WfLog.log(2, "【INFO】自动节点递归提交到下一节点" + ",NodeID=" + NextNodeID + ";NodeName=" + wnp.NodeName);
                    obj = this.submitNextNode(vo, cn);
                } else if (wnp.NodeRouterType.equals("2")) {
                    //直接删除当前节点，直接提交
                    db.doDelete("wf_instance_node_property", "InstanceId='" + sqlLiteral(InstanceID) + "' and NodeID='" + sqlLiteral(vo.getNodeID()) + "'", cn);

                    obj.setSign(0);
                    obj.setTip("节点已正常提交！");
                    //记录
                    if (vo.getIsWFSet().equals("2")) {
                        EVO votmp = new EVO();
                        votmp.setInstanceID(InstanceID);
                        votmp.setNodeID(vo.getNodeID());
                        votmp.setNodeName(NodeName);
                        votmp.setCurrentUserID(vo.getCurrentUserID());
                        votmp.setNextNodeUser("-");
                        if (vo.getTip() != null && vo.getTip().trim().length() > 0)
                            votmp.setTip(vo.getTip());
                        else
                            votmp.setTip("完成当前节点办理");
                        votmp.setOrgid(vo.getOrgid());
                        votmp.setNodeAcceptTime(NodeAcceptTime);

                        wt.wfTrackNodeRecordEnd(votmp, true, cn);
                    }
                } else {
                    //记录当前节点结束
                    if (vo.getIsWFSet().equals("2")) {
                        EVO votmp = new EVO();
                        votmp.setInstanceID(InstanceID);
                        votmp.setNodeID(vo.getNodeID());
                        votmp.setNodeName(NodeName);
                        votmp.setCurrentUserID(vo.getCurrentUserID());
                        votmp.setNextNodeUser("-");
                        if (vo.getTip() != null && vo.getTip().trim().length() > 0)
                            votmp.setTip(vo.getTip());
                        else
                            votmp.setTip("完成当前节点办理");
                        votmp.setOrgid(vo.getOrgid());
                        votmp.setNodeAcceptTime(NodeAcceptTime);
                        wt.wfTrackNodeRecordEnd(votmp, true, cn);

                        // 记录下个节点的初始化
                        HashMap hmParam = new HashMap();
                        hmParam.put("NodeName", wnp.NodeName);
                        hmParam.put("NodeID", NextNodeID);
                        hmParam.put("errtxt", "无");
                        hmParam.put("NodeStatus", "0");
                        hmParam.put("PreNodeName", NodeName);
                        hmParam.put("NodeUserModifyType", "0");
                        hmParam.put("CurrentNodeUsers", CurrentUserID);
                        hmParam.put("CurrentNodeUser", CurrentUserID);
                        hmParam.put("originalusers", CurrentUserID);
                        hmParam.put("PreProcessorList", CurrentUserID);
                        hmParam.put("IsLastUser", "1");//此时的处理人为一人故处理人也是最后一人
                        hmParam.put("WFID", vo.getWFID());
                        hmParam.put("WFName", vo.getWFName());
                        hmParam.put("FlowTrace", vo.getFieldContent());
                        hmParam.put("nodeorgid", vo.getNodeorgid());
                        hmParam.put("roleid", vo.getRoleid());
                        wt.wfTrackNextNodeRecordInitialize(InstanceID, NextNodeID, hmParam, cn);
                    }

                    //存在多个兄弟关系节点：更新当前节点实例为下一节点
                    Vector vecFields = new Vector();
                    // The row must be moved before the sibling loop. The loop matches the old
                    // BXFlow values, so the moved row, now carrying BXFlowNext, is not marked.
                    vecFields.addElement(new Field("NodeID", NextNodeID));
                    vecFields.addElement(new Field("BXFlow", BXFlowNext));
                    vecFields.addElement(new Field("NodeName", wnp.NodeName));
                    vecFields.addElement(new Field("NodeSign", wnp.NodeSign));
                    db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='" + sqlLiteral(InstanceID) + "' and NodeID='" + sqlLiteral(vo.getNodeID()) + "' and BXFlow='" + sqlLiteral(BXFlow) + "'", cn);
                    if (BXFlowNext.equals("0")) {
                        vecFields = new Vector();
                        vecFields.addElement(new Field("BXStatus", "0"));
                        db.doUpdate("wf_instance_whole_property", vecFields, "InstanceID='" + sqlLiteral(InstanceID) + "'", cn);
                    }
                    vecFields = new Vector();
                    vecFields.addElement(new Field("BXBrotherStatus", "1"));
                    // Each sibling still at the old level is flagged, so its own submit takes the
                    // delete-only path at the top.
                    for (int i = 0; i < vecData.size(); i++) {//将兄弟节点的BXBrotherStatus更新为1
                        vecRow = (Vector) vecData.elementAt(i);
                        db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='" + sqlLiteral(InstanceID) + "' and BXFlow='" + sqlLiteral((String) vecRow.elementAt(0)) + "'", cn);
                    }
                    vo.setNodeName(wnp.NodeName);
                    vo.setNodeID(NextNodeID);
                    vo.setNextNodeID("");
                    vo.setNextNodeUser(null);
                    vo.setNextNodeName("");
                    vo.setUserObject(wnp);//再次递归
                    WfLog.log(2, "【INFO】自动节点递归提交到下一节点" + ",NodeID=" + NextNodeID + ";NodeName=" + wnp.NodeName);
                    obj = this.submitNextNode(vo, cn);
                }
            }
        } catch (Exception e) {
            WfLog.runtimeException(this, "webControlNodeSubmit", e);
            obj.setSign(1);
            obj.setTip("无法读取下一节点配置信息，请检查您的工作流设置！");
            // obj is not returned on failure; the caller receives the exception.
            throw e;
        }
        return obj;
    }

    /**
     * Doubles single quotes so a value stays inside a quoted SQL literal, for example a'b becomes
     * a''b. Null stays null, which string concatenation writes as null.
     */
    private static String sqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 判断IP地址是否为已登记的客户端
     *
     * @param ip 用户的IP地址
     * @return 合法:true,非法:false
     */
    public boolean isValidClient(String ip) {
        // Null, empty and the literal text "null" are rejected without touching the database.
        if (ip == null || ip.equals("") || ip.equals("null"))
            return false;
        String SqlStr = "";
        DbControl db = DbControl.getInstance();
        Vector vecData;
        Connection cn = null;
        try {
            boolean result = false;
            cn = db.getConnection();
            SqlStr = "select clientname,type from wf_client where ip='" + ip.replace("'", "''") + "'";
            vecData = db.performQuery(SqlStr, cn);
            // Any matching row makes the client valid. The selected columns are not read.
            if (vecData.size() >= 1) {
                result = true;
            }
            return result;
        } catch (Exception e) {
            WfLog.log(4, "【Error】执行isValidClient发生异常");
            // A query or connection failure counts as an unregistered client.
            return false;
        } finally {
            try {
                // Runs on every return path, including the early true or false results.
                db.freeConnection(cn);
            } catch (Exception e) {
                WfLog.log(4, "无法提交当前事务，错误信息如下：");
                e.printStackTrace();
            }
        }
    }

}
