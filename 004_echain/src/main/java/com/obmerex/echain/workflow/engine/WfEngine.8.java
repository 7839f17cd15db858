package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.model.VO_wf_node_property;
import com.obmerex.echain.workflow.model.VO_wf_node_route_property;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.HashMap;
import java.util.Vector;

public class WfEngine{

    /**
     * Submits a web controlled node and moves the instance on to the next node.
     */
    @SuppressWarnings({ "null", "unchecked" })
    private EVO webControlNodeSubmit(EVO vo, Connection cn) throws Exception {
        // Returned as built here only on paths that do not recurse; where submitNextNode is
        // called, its result replaces this object.
        EVO obj = new EVO();

        String InstanceID = vo.getInstanceID();//the instance ID
        DbControl db = DbControl.getInstance();
        try {
            //get the WfTrack instance
            WfTrack wt = WfTrack.getInstance();
            //get the next node ID
            String NextNodeID = vo.getNextNodeID();
            // An empty or missing next node falls back to the current node's default route, so the
            // current node must have one in the cache.
            if (NextNodeID == null || NextNodeID.length() < 1) {
                //none, then choose the default next node
                VO_wf_node_route_property wnrp = WFCache.getInstance().getNodeProperty(vo.getNodeID()).getDefaultRouteProperty();
                NextNodeID = wnrp.NodeRouterNodeID;
            }
            //get the next node property
            VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NextNodeID);
            //no processor given, compute the users of the next node
            if (vo.getNextNodeUser() == null || vo.getNextNodeUser().length() < 1) {
                //user list
                String NodeUsersList = wnp.NodeUsersList;
                // Users are computed only when the caller gave none; an explicit NextNodeUser is
                // kept as is.
                NodeUsersList = OrgClass.getInstance().convertPersonsList_str(vo, NodeUsersList, wnp.NodeUsersCompute, cn);
                vo.setNextNodeUser(NodeUsersList);
            }
            vo.setNextNodeID(NextNodeID);//the next node ID
            vo.setNextNodeName(wnp.NodeName);//the next node name
            // Runs with NextNodeID and NextNodeName already set on vo for the resolved target.
            routeRunscript(vo, true, cn);

            String NodeID = vo.getNodeID();//the current NodeID
            String CurrentUserID = vo.getCurrentUserID();//the current userID
            String SqlStr = "select NodeName,WFNodeFormID,BXFlow,BXBrotherStatus,NodeAcceptTime from wf_instance_node_property where "
                    + "InstanceId=? and NodeID=?";
            Vector vecData = queryRows(SqlStr, cn, InstanceID, NodeID);
            // Requires a record for the current node; with no row, elementAt(0) throws and the
            // catch block rethrows the exception.
            Vector vecRow = (Vector) vecData.elementAt(0);
            //get the sql result
            String NodeName = (String) vecRow.elementAt(0);
            String NodeAcceptTime = (String) vecRow.elementAt(4);
            obj.setFormid((String) vecRow.elementAt(1));
            //a sibling branch has already moved on: only drop the current node
            if (vecRow.elementAt(3) != null && vecRow.elementAt(3).toString().equals("1")) {
                //remove the current node record
                executeStatement("delete from wf_instance_node_property where InstanceId=? and NodeID=?", cn, InstanceID, vo.getNodeID());
                obj.setSign(0);//success
                obj.setTip("节点已正常提交！");
                // IsWFSet must not be null here; tracking is written only when it equals "2".
                if (vo.getIsWFSet().equals("2")) {
                    //track record of the current node
                    EVO votmp = new EVO();
                    votmp.setInstanceID(InstanceID);//instance ID
                    votmp.setNodeID(NodeID);//node ID
                    votmp.setNodeName(NodeName);//node name
                    votmp.setNextNodeName(wnp.NodeName);
                    votmp.setCurrentUserID(CurrentUserID);//the current user ID
                    votmp.setNextNodeUser("-");//the next node users
                    votmp.setTip("完成当前节点办理");//tip
                    votmp.setOrgid(vo.getOrgid());

                    votmp.setNodeAcceptTime(NodeAcceptTime);//the accept time
                    //end of node tracking
                    wt.wfTrackNodeRecordEnd(votmp, true, cn);
                }
            } else {
                //branch path of the current node
                String BXFlow = (String) vecRow.elementAt(2);
                String BXFlowNext = "";
                String BXFlowPattern = null;
                // A path without "-" is top level, so every record of the instance counts as a
                // sibling, and the merged path is "0", the main flow. A null BXFlow throws here.
                if (BXFlow.lastIndexOf("-") == -1) {
                    //top level branch: look at all node records of the instance
                    SqlStr = "select BXFlow from wf_instance_node_property where InstanceId=?";
                    BXFlowNext = "0";
                } else {
                    //nested branch: look at the branches of the same parent
                    SqlStr = "select BXFlow from wf_instance_node_property where InstanceId=? and BXFlow LIKE ?";
                    // Drops one character for the LIKE pattern and two for the parent path, e.g.
                    // "0-1" gives pattern "0-%" and parent "0", and "0-1-2" gives "0-1-%" and
                    // "0-1". This lines up with the parent only when the last segment is one
                    // character long.
                    BXFlowPattern = BXFlow.substring(0, BXFlow.length() - 1) + "%";
                    BXFlowNext = BXFlow.substring(0, BXFlow.length() - 2);
                }
                //read the node records of the branch
                vecData = BXFlowPattern == null ? queryRows(SqlStr, cn, InstanceID) : queryRows(SqlStr, cn, InstanceID, BXFlowPattern);
                // The current record's own path always matches the query, so zero rows means the
                // record is gone and nothing is moved.
                if (vecData.size() == 0) {//no record found
                    obj.setSign(1);//sign of failure
                    obj.setTip("无法读取下一节点配置信息，请检查您的工作流设置！");
                } else if (vecData.size() == 1) {
                    //move the node record on to the next node (node ID, branch path, node name, node sign)
                    //updating database
                    executeStatement("update wf_instance_node_property set NodeID=?,BXFlow=?,NodeName=?,NodeSign=? where InstanceID=? and NodeID=? and BXFlow=?", cn,
                            NextNodeID, BXFlowNext, wnp.NodeName, wnp.NodeSign, InstanceID, vo.getNodeID(), BXFlow);
                    // Clears the instance's branch status once the record is back on the main
                    // flow.
                    if (BXFlowNext.equals("0")) {//back on the main flow
                        //update of status
                        executeStatement("update wf_instance_whole_property set BXStatus=? where InstanceID=?", cn, "0", InstanceID);
                    }
                    if (vo.getIsWFSet().equals("2")) {
                        //track record of the current node
                        EVO votmp = new EVO();
                        votmp.setInstanceID(InstanceID);//instance ID
                        votmp.setNodeID(NodeID);//node ID
                        votmp.setNodeName(NodeName);//node name
                        votmp.setNextNodeName(wnp.NodeName);
                        votmp.setCurrentUserID(CurrentUserID);//the current user ID
                        votmp.setNextNodeUser("-");//the next node users
                        votmp.setTip("完成当前节点办理");//tip
                        votmp.setOrgid(vo.getOrgid());

                        votmp.setNodeAcceptTime(NodeAcceptTime);//the accept time
                        //end of node tracking
                        wt.wfTrackNodeRecordEnd(votmp, true, cn);
                        //initialize the track record of the next node
                        HashMap hmParam = new HashMap();

                        hmParam.put("NodeName",wnp.NodeName);
                        hmParam.put("NodeID",NextNodeID);

                        hmParam.put("errtxt","无");
                        hmParam.put("NodeStatus","0");
                        hmParam.put("PreNodeName",NodeName);
                        hmParam.put("NodeUserModifyType","0");
                        hmParam.put("CurrentNodeUsers",CurrentUserID);
                        hmParam.put("CurrentNodeUser",CurrentUserID);
                        hmParam.put("originalusers",CurrentUserID);
                        hmParam.put("PreProcessorList",CurrentUserID);
                        hmParam.put("IsLastUser","1");
                        hmParam.put("WFID",vo.getWFID());
                        hmParam.put("WFName",vo.getWFName());
                        hmParam.put("FlowTrace",vo.getFieldContent());
                        hmParam.put("nodeorgid",vo.getNodeorgid());
                        hmParam.put("roleid",vo.getRoleid());

                        wt.wfTrackNextNodeRecordInitialize(InstanceID, NextNodeID, hmParam, cn);

                    }
                    //the next node information update
                    vo.setNodeName(wnp.NodeName);
                    vo.setNodeID(NextNodeID);
                    vo.setNextNodeID("");
                    vo.setUserObject(WFCache.getInstance().getNodeProperty(NextNodeID));//the next node object
                    WfLog.log(2, "【INFO】自动节点递归提交到下一节点,NodeID=" + NextNodeID + ";NodeName=" + wnp.NodeName);
                    // Continues submitting from the next node. NextNodeID is cleared first so the
                    // default route of that node is used.
                    obj = submitNextNode(vo, cn);//recursive submit
                } else {
                    //several branch records left
                    if (wnp.NodeRouterType.equals("2")) {
                        //remove the current node record
                        executeStatement("delete from wf_instance_node_property where InstanceId=? and NodeID=?", cn, InstanceID, vo.getNodeID());
                        obj.setSign(0);//success
                        obj.setTip("节点已正常提交！");
                        if (vo.getIsWFSet().equals("2")) {
                            EVO votmp = new EVO();
                            votmp.setInstanceID(InstanceID);//instance ID
                            votmp.setNodeID(vo.getNodeID());//node ID
                            votmp.setNodeName(NodeName);//node name
                            votmp.setCurrentUserID(vo.getCurrentUserID());//the current user ID
                            votmp.setNextNodeUser("-");//the next node users
                            votmp.setTip("完成当前节点办理");//tip
                            votmp.setOrgid(vo.getOrgid());

                            votmp.setNodeAcceptTime(NodeAcceptTime);//the accept time
                            //end of node tracking
                            wt.wfTrackNodeRecordEnd(votmp, true, cn);
                        }
                    } else {
                        // Otherwise the first branch to arrive moves the instance on for the whole
                        // group.
                        if (vo.getIsWFSet().equals("2")) {
                            EVO votmp = new EVO();
                            votmp.setInstanceID(InstanceID);//instance ID
                            votmp.setNodeID(vo.getNodeID());//node ID
                            votmp.setNodeName(NodeName);//node name
                            votmp.setCurrentUserID(vo.getCurrentUserID());//the current user ID
                            votmp.setNextNodeUser("-");//the next node users
                            votmp.setTip("完成当前节点办理");//tip
                            votmp.setOrgid(vo.getOrgid());

                            votmp.setNodeAcceptTime(NodeAcceptTime);//the accept time
                            //end of node tracking
                            wt.wfTrackNodeRecordEnd(votmp, true, cn);
                            //initialize the track record of the next node
                            HashMap hmParam = new HashMap();

                            hmParam.put("NodeName",wnp.NodeName);
                            hmParam.put("NodeID",NextNodeID);

                            hmParam.put("errtxt","无");
                            hmParam.put("NodeStatus","0");
                            hmParam.put("PreNodeName",NodeName);
                            hmParam.put("NodeUserModifyType","0");
                            hmParam.put("CurrentNodeUsers",CurrentUserID);
                            hmParam.put("CurrentNodeUser",CurrentUserID);
                            hmParam.put("originalusers",CurrentUserID);
                            hmParam.put("PreProcessorList",CurrentUserID);
                            hmParam.put("IsLastUser","1");
                            hmParam.put("WFID",vo.getWFID());
                            hmParam.put("WFName",vo.getWFName());
                            hmParam.put("FlowTrace",vo.getFieldContent());
                            hmParam.put("nodeorgid",vo.getNodeorgid());
                            hmParam.put("roleid",vo.getRoleid());

                            wt.wfTrackNextNodeRecordInitialize(InstanceID, NextNodeID, hmParam, cn);

                        }
                        //move the node record on to the next node (node ID, branch path, node name, node sign)
                        //updating database
                        executeStatement("update wf_instance_node_property set NodeID=?,BXFlow=?,NodeName=?,NodeSign=? where InstanceID=? and NodeID=? and BXFlow=?", cn,
                                NextNodeID, BXFlowNext, wnp.NodeName, wnp.NodeSign, InstanceID, vo.getNodeID(), BXFlow);
                        if (BXFlowNext.equals("0")) {//back on the main flow
                            //update of status
                            executeStatement("update wf_instance_whole_property set BXStatus=? where InstanceID=?", cn, "0", InstanceID);
                        }
                        //mark all branch records as moved on
                        //update the branch records
                        for (int i = 0; i < vecData.size(); i++) {
                            vecRow = (Vector) vecData.elementAt(i);
                            executeStatement("update wf_instance_node_property set BXBrotherStatus=? where InstanceID=? and BXFlow=?", cn,
                                    "1", InstanceID, (String) vecRow.elementAt(0));
                        }
                        //the next node information update
                        vo.setNodeName(wnp.NodeName);
                        vo.setNodeID(NextNodeID);
                        vo.setNextNodeID("");
                        vo.setNextNodeName("");
                        vo.setUserObject(wnp);
                        WfLog.log(2, "【INFO】自动节点递归提交到下一节点,NodeID=" + NextNodeID + ";NodeName=" + wnp.NodeName);
                        obj = submitNextNode(vo, cn);//recursive submit
                    }
                }
            }
        } catch (Exception e) {
            WfLog.runtimeException(this, "webControlNodeSubmit", e);
            obj.setSign(1);
            obj.setTip("无法读取下一节点配置信息，请检查您的工作流设置！");//tip
            // The exception is rethrown, so callers receive it and never see obj with sign 1.
            throw e;
        }
        return obj;
    }

    /**
     * Reads every column with getString, so numeric or date columns come back as their string
     * form. A query with no rows returns an empty Vector, never null.
     */
    @SuppressWarnings("unchecked")
    private Vector queryRows(String sql, Connection cn, Object... params) throws Exception {
        Vector rows = new Vector();
        try (PreparedStatement ps = cn.prepareStatement(sql)) {
            bindParams(ps, params);
            try (ResultSet rs = ps.executeQuery()) {
                int cols = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    Vector row = new Vector();
                    for (int c = 1; c <= cols; c++) {
                        row.addElement(rs.getString(c));
                    }
                    rows.addElement(row);
                }
            }
        }
        return rows;
    }

    private int executeStatement(String sql, Connection cn, Object... params) throws Exception {
        try (PreparedStatement ps = cn.prepareStatement(sql)) {
            bindParams(ps, params);
            return ps.executeUpdate();
        }
    }

    /**
     * Parameters are bound in order from index 1. A null value is bound as a VARCHAR null, because
     * setObject cannot infer a type from null.
     */
    private void bindParams(PreparedStatement ps, Object... params) throws Exception {
        for (int i = 0; i < params.length; i++) {
            if (params[i] == null) {
                ps.setNull(i + 1, Types.VARCHAR);
            } else {
                ps.setObject(i + 1, params[i]);
            }
        }
    }

    /**
     * Null, empty and the literal text "null" are rejected without a query. Any matching wf_client
     * row makes the address valid, and the columns read are not checked.
     */
    public boolean isValidClient(String ip) {
        if(ip == null || ip.equals("") || ip.equals("null")) {
            return false;
        }
        //result
        boolean result = false;
        //get the singleton object
        DbControl db = DbControl.getInstance();
        //database sql string
        String SqlStr = "";
        //the database connection
        Connection cn= null;
        try {
            cn = db.getConnection();
            //statement for the database
            SqlStr = "select clientname,type from wf_client where ip=?";
            //get data
            try (PreparedStatement ps = cn.prepareStatement(SqlStr)) {
                ps.setString(1, ip);
                try (ResultSet rs = ps.executeQuery()) {
                    if(rs.next()) {
                        //have data
                        result = true;
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure while querying yields false, so a database error denies the client.
            WfLog.log(4,"【Error】执行isValidClient发生异常");
        }finally{
            try{
                // Runs even when getConnection failed, in which case cn is still null.
                db.freeConnection(cn);
            }catch(Exception e){
                WfLog.log(4,"无法提交当前事务，错误信息如下：");
                e.printStackTrace();
            }
        }
        return result;
    }

}
