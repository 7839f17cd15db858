package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.ext.AppExtFactory;
import com.obmerex.echain.ext.EncryptFactory;
import com.obmerex.echain.jci.JCIEval;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.DatetimeUtils;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.Reflector;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.util.UNIDProducer;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.exception.WFException;
import com.obmerex.echain.workflow.model.CommentVO;
import com.obmerex.echain.workflow.model.VO_wf_node_property;
import com.obmerex.emp.core.Context;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class WfEngine {

    /**
     * Binds every parameter as a string and reads every column as a string, in select order.
     * Returns an empty Vector, never null, when nothing matches; the result set and statement are
     * always closed.
     */
    private Vector queryRows(String sql, String[] params, Connection cn)
            throws SQLException {
        Vector rows = new Vector();
        PreparedStatement ps = cn.prepareStatement(sql);
        try {
            for (int i = 0; i < params.length; i++) {
                ps.setString(i + 1, params[i]);
            }
            ResultSet rs = ps.executeQuery();
            try {
                int cols = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    Vector row = new Vector();
                    for (int i = 1; i <= cols; i++) {
                        row.addElement(rs.getString(i));
                    }
                    rows.addElement(row);
                }
            } finally {
                rs.close();
            }
        } finally {
            ps.close();
        }
        return rows;
    }

    /**
     * Updates the newest comment of this user on this node that has no NodeActionID, or inserts a
     * new one when none exists. It returns true or throws; it never returns false.
     */
    public boolean setComment(CommentVO cvo, Connection cn) throws Exception {
        String InstanceID = cvo.getInstanceID();
        String userID = cvo.getUserID();
        String NodeID = cvo.getNodeID();
        String orgid = cvo.getOrgid();
        String commentType = "0";
        if (cvo.getCommentType() != null && cvo.getCommentType().length() > 0) {
            commentType = cvo.getCommentType();
        }
        String commentTime = cvo.getCommentTime(); // 签字时间
        if (commentTime == null || commentTime.equals("")) {
            commentTime = DatetimeUtils.getNowDateTimeString();
        }

        Vector vecRow = null;
        String SqlStr = "";
        boolean result = false;
        boolean isUpdate = false;
        DbControl db = DbControl.getInstance();

        try {
            String commentid = null;
            SqlStr = "select commentID from wf_comment where instanceid=?"
                    + " and nodeid=?"
                    + " and userid=?"
                    + " and NodeActionID is null order by commentTime desc";
            Vector vecData = queryRows(SqlStr, new String[] { InstanceID,
                    NodeID, userID }, cn);
            if (vecData != null && vecData.size() > 0) {
                commentid = (String) ((Vector) vecData.get(0)).get(0);
            }
            // The update path changes only time, sign and content. Type, level, readers and
            // appendRole keep their stored values.
            if (commentid != null && commentid.length() > 0) { // 原先已输入意见，执行更新
                // The ID is placed into a literal condition string, so its single quotes are
                // doubled.
                String conditionStr = "commentID ='" + commentid.replace("'", "''") + "'";
                Vector updateFields = new Vector();
                updateFields.addElement(new Field("commentTime", commentTime));
                if (cvo.getCommentSign() != null
                        && cvo.getCommentSign().length() > 0) {
                    updateFields.addElement(new Field("commentSign", cvo
                            .getCommentSign()));
                }
                updateFields.addElement(new Field("commentContent",
                        EncryptFactory.getInstance().getIPMClass().convertToCipher(
                                cvo.getCommentContent())));
                db.doUpdate("wf_comment", updateFields, conditionStr, cn);
                WfLog.log(2, "原先已存在的意见，执行更新操作。调用方法setComment()，实例号："
                        + InstanceID + " 当前节点：" + NodeID + " 当前用户：" + userID);
                return true;
            }

            WfLog.log(2, "填写意见提交,调用方法setComment()，实例号："
                    + InstanceID + "当前用户：" + userID);
            VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
            int sl = cvo.getCommentLevel();
            // A negative comment level means the node's own level is used.
            if (sl < 0) {
                sl = wnp.NodeLevel;
            }
            String userName = cvo.getUserName();
            if (userName == null || userName.equals("")) {
                userName = OrgClass.getInstance()
                        .getUserNameByUserID(userID, cn);
            }
            Vector vecFields = new Vector();
            String commentID = cvo.getCommentID();
            // A blank ID gets a freshly generated UNID.
            if (commentID == null || commentID.trim().length() <= 0) {
                commentID = (new UNIDProducer()).getUNID();
            }
            vecFields.addElement(new Field("commentID", commentID));
            vecFields.addElement(new Field("InstanceID", InstanceID));
            vecFields.addElement(new Field("NodeID", NodeID));
            vecFields.addElement(new Field("NodeName", wnp.NodeName));
            vecFields.addElement(new Field("userID", userID));
            vecFields.addElement(new Field("userName", userName));
            vecFields.addElement(new Field("commentTime", commentTime)); // 签字时间
            vecFields.addElement(new Field("commentType", commentType));
            if (cvo.getCommentSign() != null
                    && cvo.getCommentSign().length() > 0) {
                vecFields.addElement(new Field("commentSign", cvo
                        .getCommentSign()));
            }

            vecFields.addElement(new Field("commentLevel",
                    String.valueOf(sl)));
            vecFields.addElement(new Field("commentContent",
                    EncryptFactory.getInstance().getIPMClass().convertToCipher(
                            cvo.getCommentContent())));
            if (cvo.getCommentReaders() != null
                    && cvo.getCommentReaders().length() > 0) {
                vecFields.addElement(new Field("commentReaders", cvo
                        .getCommentReaders()));
            }
            vecFields.addElement(new Field("orgid", orgid));
            String strSql = "select roleid from wf_node_record where instanceid=?"
                    + " and nodeid=? ";
            Vector vec = queryRows(strSql, new String[] { cvo.getInstanceID(),
                    cvo.getNodeID() }, cn);
            // Only the first node record's role is used. An empty string is stored when that
            // record has no role, and the field is left out when the node has no record at all.
            if (vec.size() > 0) {
                Vector rowVec = (Vector) vec.elementAt(0);
                String roleid = (String) rowVec.elementAt(0);
                vecFields.addElement(new Field("appendRole", (roleid != null && roleid
                        .length() > 0 ? roleid : "")));
            }
            db.doInsert("wf_comment", vecFields, cn);
            result = true;
        } catch (Exception e) {
            result = false;
            WfLog.runtimeException(this, "setComment", e);
            throw e;
        }
        return result;
    }

    /*************************************************************************
     * 完成当前节点工作 执行脚本、提交节点、乱序提交节点
     * @param vo 流程对象，含当前处理用户、实例ID、当前节点ID等
     * @param cn 数据库连接
     * @return 返回值为对象EVO类
     ************************************************************************/
    public EVO wfCompleteJob(EVO vo, Connection cn) throws Exception {

        String InstanceID = vo.getInstanceID();
        String CurrentUserID = vo.getCurrentUserID();
        String NodeID = vo.getNodeID();
        Object uo = vo.getUserObject(); // 用户自定义对象
        boolean isLastUser = false;// 必须人工处理完毕，否则流程不能往下提交;
        DbControl db = DbControl.getInstance();

        try {
            // A connection already set on the object is kept, and cn is only attached when none
            // was set. The queries in this method still run on cn either way.
            if (vo.getConnection() == null)
                vo.setConnection(cn);

            // The comment is saved before the instance and handler checks, so it stays written
            // even when the method then returns sign 1.
            if (vo.getCommentVO() != null && vo.getCommentVO().getCommentContent() != null) {
                // 处理意见信息
                setComment(vo.getCommentVO(), cn);
            }
            Vector vecData = new Vector();
            String SqlStr = "select a.IsWFSet,a.WFID,a.WFSign,a.WFAppID,a.orgid,a.formdata,b.NodeID,b.NodeName,b.NodeNumber,b.AllProcessor,b.CurrentNodeUsers,b.CurrentNodeUser,b.CurrentNodeProcessors,b.NodeTransactType,b.IsLastUser,b.NextNodeUser from wf_instance_whole_property a,wf_instance_node_property b where a.InstanceID=b.InstanceID and a.InstanceID=?"
                    + " and b.NodeID=?";
            vecData = queryRows(SqlStr, new String[] { InstanceID, NodeID }, cn);
            // Sign 1 with a tip is a refusal result, not an exception, so the caller has to check
            // the sign.
            if (vecData == null || vecData.isEmpty()) {//该实例找不到，可能原因：已办结 即wf_instance_whole_property中为空
                vo.setSign(1);
                vo.setTip("无法找到实例记录，可能原因：该实例已办结");
                return vo;// 无法找到，可能原因：已办结 即wf_instance_whole_property中为空
            }
            Vector vecRow = (Vector) vecData.elementAt(0);
            String IsWFSet = (String) vecRow.elementAt(0);
            String WFID = (String) vecRow.elementAt(1);
            String WFSign = (String) vecRow.elementAt(2);
            String WFAppID = (String) vecRow.elementAt(3);
            String formdata = (vecRow.elementAt(5) == null ? ""
                    : ((String) vecRow.elementAt(5)).trim());
            vo.setFormdata(formdata);
            vo.setWFID(WFID);
            vo.setWFSign(WFSign);

            // A bare node ID is qualified with the workflow ID, e.g. WFID "W1" and NodeID "N3"
            // give "W1_N3". An empty ID or "-" takes the node from the instance row instead.
            if (NodeID != null && !NodeID.equals("") && !NodeID.equals("-")) {
                if (NodeID.indexOf("_") == -1) {
                    NodeID = WFID + "_" + NodeID;
                    vo.setNodeID(NodeID);
                }
            } else {
                NodeID = (String) vecRow.elementAt(6);
                vo.setNodeID(NodeID);
            }

            // Each "@"-separated next node gets the same qualification, e.g. "N2@W1_N5" becomes
            // "W1_N2@W1_N5". The leading "@" added by the loop is removed afterwards.
            if (vo.getNextNodeID() != null && !vo.getNextNodeID().equals("")) {
                // 处理下一节点信息
                String[] nl = StringUtils.split(vo.getNextNodeID(), "@");
                String NextNodeID = "";
                for (int i = 0; i < nl.length; i++) {
                    if (nl[i].indexOf("_") == -1) {
                        NextNodeID = NextNodeID + "@" + WFID + "_" + nl[i];
                    } else {
                        NextNodeID = NextNodeID + "@" + nl[i];
                    }
                }
                if (NextNodeID.length() > 1) {
                    NextNodeID = NextNodeID.substring(1);
                    vo.setNextNodeID(NextNodeID);
                }
            }
            // The stored next-node user is used only when the caller gave none, and it is marked
            // with the "U." prefix.
            if ((vo.getNextNodeUser() == null || vo.getNextNodeUser().equals(""))
                    && vecRow.elementAt(15) != null
                    && vecRow.elementAt(15).toString().length() > 0) {
                vo.setNextNodeUser("U." + (String) vecRow.elementAt(15));
            }
            vo.setIsWFSet(IsWFSet); // 流程设置
            vo.setAppID(WFAppID);// 所属应用
            if (IsWFSet.equals("0")) {
                vo.setSign(1);
                vo.setTip("未找到流程设置信息，请检查流程设置！");
                vo.setWFSign(WFSign);
                return vo;
            }

            vo.setNodeName((String) vecRow.elementAt(7));
            // The caller must appear as a ";"-separated element of CurrentNodeUser, otherwise
            // nothing is submitted and sign 1 is returned.
            if (!StringUtils.isPartOf((String) vecRow.elementAt(11),
                    CurrentUserID, ";")) {
                vo.setSign(1);
                vo.setTip("您不是当前办理人，无权执行该操作！");
                vo.setWFSign(WFSign);
                return vo;
            }

            // 将emp上下文中对应流程变量的值复制到参数表中
            if (vo.paramMap != null) {
                if (vo.paramMap.size() > 0
                        && (vo.paramMap.get("_emp_context") != null) && (WFID != null)) {
                    Context context = (Context) vo.paramMap
                            .get("_emp_context");
                    HashMap hmWFVarEMPContextMap = WFCache.getInstance()
                            .getCacheWFObj(WFID).hmWFVarEMPContextMap;
                    Iterator it = hmWFVarEMPContextMap.keySet().iterator();
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        String s = null;
                        try {
                            s = (String) context.getDataValue(key);
                        } catch (Exception e) {
                            s = null;
                        }
                        if (s != null && s.length() > 0) {
                            vo.paramMap.put(
                                    (String) hmWFVarEMPContextMap.get(key), s);
                        }
                    }
                }
            }
            // 处理自由流程
            if (IsWFSet.equals("3")) {
                WfEngineFreeRouter wefr = new WfEngineFreeRouter();
                return wefr.webFreeRouterSubmit(vo, cn);
            }

            // 以下是处理固定流程
            VO_wf_node_property wnp = WFCache
                    .getInstance().getNodeProperty(NodeID);
            vo.setNodeSign(wnp.NodeSign);
            // This replaces the caller's user object. The original was kept in uo, and uo is what
            // drives the batch SQL after the submit step.
            vo.setUserObject(wnp);
            vo.setCurrentNodeUsers((vecRow.elementAt(10) == null ? ""
                    : ((String) vecRow.elementAt(10)).trim()));
            vo
                    .setCurrentNodeUser((vecRow.elementAt(11) == null ? ""
                            : ((String) vecRow.elementAt(11)).trim()));
            vo.setCurrentNodeProcessors((vecRow.elementAt(12) == null ? ""
                    : ((String) vecRow.elementAt(12)).trim()));
            vo.setCurrentUserID(CurrentUserID);
            vo
                    .setAllProcessor((vecRow.elementAt(9) == null ? ""
                            : ((String) vecRow.elementAt(9)).trim()));
            if (vecRow.elementAt(14) != null
                    && vecRow.elementAt(14).toString().equals("1"))// 标识该节点的最后一位办理人，可直接提交
            {
                isLastUser = true;
            } else {

                // With transact type 4 the current user is added to the processors without
                // duplicates, and the transfer condition decides. Only a result whose text is
                // "false" keeps the job in multiple submission; an empty condition or a script
                // error submits the node. Any other type, with IsLastUser not "1", always goes to
                // multiple submission.
                if (vecRow.elementAt(13) != null
                        && vecRow.elementAt(13).toString().equals("4")) {
                    // 节点办理类型为4时，按节点转移条件判断是否提交
                    vo.setConnection(cn);
                    vo.setCurrentNodeProcessors(StringUtils.delSameElement(
                            (String) vecRow.elementAt(12) + ";"
                                    + CurrentUserID, ";"));
                    String NodeTransferCondition = (wnp.NodeTransferCondition == null ? ""
                            : wnp.NodeTransferCondition);
                    if (NodeTransferCondition != null
                            && !NodeTransferCondition.equals("")) {
                        // The condition text becomes the body of a boolean method that receives
                        // the EVO as obj, so it must contain its own return statement.
                        String NodeRunscriptBody = "public boolean invoke(com.obmerex.echain.workflow.engine.EVO obj) throws Exception"
                                + "{" + NodeTransferCondition + "}";
                        try {
                            Object oo = JCIEval.getInstance().invoke(
                                    NodeRunscriptBody, vo);
                            if (oo != null && oo.toString().equals("false")) {
                                isLastUser = false; // 下个节点不汇流
                            } else {
                                isLastUser = true;
                            }
                        } catch (Exception e) {
                            isLastUser = true;
                            String msg = "运行节点转移条件脚本出现异常\r\n" + "【Error】动态执行脚本出现异常\r\n"
                                    + NodeRunscriptBody + "\r\n" + e.toString();
                            WfLog.log(0, msg);
                        }
                    } else {
                        isLastUser = true;
                    }

                } else {
                    isLastUser = false;
                }
            }
            AppExtFactory.getInstance().getAppExtClass(WFID).beforeSubmit(vo, null);// 添加提交预操作
            if (isLastUser) {
                // 执行提交
                vo = this.submitNextNode(vo, cn);
            } else {
                // 执行乱序提交
                vo = this.webMultipleSubmit(vo, cn);
            }
            // The caller's SQL runs on the same connection only after the submit step, so a
            // failure here is rethrown after that step has already run on the connection.
            if ((uo != null) && (uo instanceof Vector)) {
                try {
                    db.performBathSql((Vector) uo, cn); // 一起执行提交
                } catch (Exception e) {
                    throw e;
                }
            }
            // These three fields are reset to the values read on entry, whatever the submit step
            // left in the returned object.
            vo.setInstanceID(InstanceID);
            vo.setWFSign(WFSign);
            vo.setWFID(WFID);
            WfLog.log(2,"完成当前节点办理,调用方法wfCompleteJob(),当前用户："+CurrentUserID+",实例号："+InstanceID+",当前节点ID："+NodeID+",所属应用："+WFAppID);
            return vo;
        } catch (Exception e) {
            // Only a WFException can be absorbed by an exception node configured for the workflow.
            // Any other exception, or a WFException with no matching node, is logged and rethrown.
            if (e instanceof WFException) {
                HashMap exceptionMap = null;
                exceptionMap = WFCache.getInstance().getCacheWFObj(
                        vo.getWFID()).hmExNode;
                if (exceptionMap != null && exceptionMap.size() > 0) {
                    // Class.toString() puts "class " in front of the name, so the first key tried
                    // is e.g. "class com.x.AbcException", then "AbcException", then the catch-all
                    // "Exception".
                    String exceptionName = e.getClass().toString();
                    VO_wf_node_property wnp = (VO_wf_node_property) exceptionMap
                            .get(exceptionName); // 异常名称
                    if (wnp == null) {
                        exceptionName = exceptionName
                                .substring(exceptionName.lastIndexOf(".") + 1);
                        wnp = (VO_wf_node_property) exceptionMap
                                .get(exceptionName); // 异常类名
                    }
                    if (wnp == null) {
                        exceptionName = "Exception";
                        wnp = (VO_wf_node_property) exceptionMap
                                .get(exceptionName); // 异常类名
                    }
                    if (wnp != null) {
                        String NodeClassName = wnp.ClassName;
                        String NodeMethod = wnp.Method;
                        String NodeRunscript = (wnp.NodeRunscript == null ? ""
                                : wnp.NodeRunscript);
                        if (NodeClassName != null
                                && !NodeClassName.equals("")
                                && NodeMethod != null
                                && !NodeMethod.equals("")) {
                            try {
                                Reflector.dynamicInvoke(NodeClassName,
                                        NodeMethod, vo);
                            } catch (Exception e1) {
                                WfLog
                                        .log(4,
                                                "【Error】执行节点运行的脚本时出现错误");
                            }
                        }

                        if (NodeRunscript != null && !NodeRunscript.equals("")) {
                            String NodeRunscriptBody = "public void invoke(com.obmerex.echain.workflow.engine.EVO obj) throws Exception{"
                                    + NodeRunscript + "}";
                            try {
                                JCIEval.getInstance().invoke(NodeRunscriptBody,
                                        vo);
                            } catch (Exception e1) {
                                WfLog.log(4,
                                        "【Error】动态执行脚本出现异常");
                                WfLog.log(4,
                                        NodeRunscriptBody);
                            }
                        }

                        // Sign 2 tells the caller the error was handled at flow level. Failures in
                        // the handler class or script were only logged and do not change this.
                        vo.setSign(2);
                        if (vo.getTip() == null || "".equals(vo.getTip())) {
                            vo.setTip("发生异常,但在流程一级中对异常进行了处理!");
                        }
                        return vo;
                    }
                }
                WfLog.runtimeException(this,"wfCompleteJob",e);
                throw e;
            } else {
                WfLog.runtimeException(this,"wfCompleteJob",e);
                throw e;
            }
        }
    }
}
