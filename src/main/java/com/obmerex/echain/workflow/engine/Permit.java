/*
 * Decides whether the current user may perform a workflow operation on an instance: re-handle,
 * cancel, suspend, wake, end, return, call back, forward, hand over or jump. Each check other than
 * ifCanAssist queries the instance's whole-property and/or node-property rows and reads only the
 * first returned row. It then runs a fixed chain of tests on flow settings, node settings,
 * instance status and the user's role. The first failing test decides the returned message, and
 * passing every test returns "ok". A query failure is logged and rethrown to the caller.
 */
package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.model.VO_wf_node_property;

import java.sql.Connection;
import java.util.Vector;

/**
 * <p>Title: Permit</p>
 * <p>Description: 本类负责进行工作流管理的权限检查</p>
 */
public class Permit {

    /**
     * Created eagerly when the class loads. With the private constructor, this is the only
     * instance, reached through getInstance.
     */
    private static Permit _instance = new Permit();
    /**
     * When false, every user-identity test below is short-circuited away, so only flow settings,
     * node settings and status decide. It starts as true and no method in this class reassigns it.
     */
    private boolean checkUserPermit = true;

    private Permit() {
    }

    public static Permit getInstance() {
        return _instance;
    }

    // 转义单引号，防止SQL注入
    private static String escapeSql(String value) {
        // Doubles each single quote so the value stays inside the quoted SQL literal, e.g. a'b
        // becomes a''b. A null input returns null, which string concatenation then writes into the
        // query as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 判断当前人是否可以进行重办操作
     * @param vo:流程实例对象
     * @param cn:连接
     * @return String:"ok":可以进行操作；否则是原因
     * @throws Exception
     */
    public String ifCanRequestWFAgain(EVO vo, Connection cn) throws Exception {
        String InstanceID = vo.getInstanceID();
        String UserName = vo.getCurrentUserID();
        DbControl db = DbControl.getInstance();
        String resultStr = "未知的错误";
        try {
            Vector vecData = new Vector();
            // Joins the instance's whole-property and node-property rows. The columns come back as
            // 0 BXStatus, 1 NodeRecallSet, 2 PreProcessorList and 3 IsProcessed.
            String SqlStr = "select a.BXStatus,";
            SqlStr += "b.NodeRecallSet,b.PreProcessorList,b.IsProcessed from ";
            SqlStr += "wf_instance_whole_property a,";
            SqlStr += "wf_instance_node_property b where ";
            SqlStr += "a.InstanceID=b.InstanceID and a.InstanceID='";
            SqlStr += escapeSql(InstanceID);
            SqlStr += "'";

            // The query runs on the caller's connection. This class never opens, commits or closes
            // a connection.
            vecData = db.performQuery(SqlStr, cn);
            if (vecData != null && !vecData.isEmpty()) {

                // Only the first joined row is read. If the instance has several node rows, the
                // rest are ignored.
                Vector vecRow = (Vector) vecData.elementAt(0);
                // Tests run in this order, and the first refusal wins. They are BXStatus 1
                // (parallel node), NodeRecallSet 0, user missing from PreProcessorList, then
                // IsProcessed 1. A null column makes toString throw, which lands in the catch.
                if (!vecRow.elementAt(0).toString().equals("1")) { //并行节点不允许重办
                    // 判断当前节点是否允许重办
                    if (!vecRow.elementAt(1).toString().equals("0")) {
                        // 判断当前是否是上一环节管理人员
                        if ((!checkUserPermit)||(StringUtils.isPartOf( (String) vecRow.elementAt(2),UserName, ";"))) {
                            if (vecRow.elementAt(3).toString().equals("1")) {
                                resultStr = "当前节点已经开始办理，不能进行重办！";
                            } else {
                                resultStr = "ok";
                            }
                        } else { // 当前操作人不是上一环节管理人员
                            resultStr = "您不是上一环节办理人，无权进行重办！";
                        }
                    } else { //当前节点不允许重办
                        resultStr = "当前节点设置不允许重办";
                    }
                } else { //并行节点不允许重办
                    resultStr = "并行节点不允许重办";
                }
            } else {
                // Reached when performQuery returns null or no rows, for example when the instance
                // has no live property rows any more.
                resultStr = "无法获取流程实例数据，可能当前实例已经办结";
            }
        } catch (Exception e) {
            resultStr = "执行重办失败，请与管理员取得联系！";
            WfLog.runtimeException(this, "ifCanRequestWFAgain", e);
            // The exception is rethrown after logging, so the caller receives the exception rather
            // than a message string.
            throw e;
        }

        return resultStr;
    }



    /**
     * 判断当前人是否可以进行流程撤办
     * @param InstanceID:流程实例ID
     * @param UserName:操作人名称
     * @param cn:连接
     * @return String:"ok":可以进行操作；否则是原因
     * @throws Exception
     */
    public String ifCanCancelWF(String InstanceID, String UserName,
                                Connection cn) throws Exception {
        DbControl db = DbControl.getInstance();
        String resultStr = "未知的错误";
        try {
            Vector vecData = new Vector();
            // Reads flow-level settings only, with no join. Column 0 is WFRecall, 3 is WFAdmin and
            // 4 is Author.
            String SqlStr = "select WFRecall,WFStatus,bDraft,WFAdmin,Author from wf_instance_whole_property where ";
            SqlStr += "InstanceID='";
            SqlStr += escapeSql(InstanceID);
            SqlStr += "'";

            vecData = db.performQuery(SqlStr, cn);
            if (vecData != null && !vecData.isEmpty()) {

                Vector vecRow = (Vector) vecData.elementAt(0);
                // 判断当前流程是否允许撤办
                if (vecRow.elementAt(0).toString().equals("0")) {
                    // A WFRecall of 0 blocks cancelling for everyone, before any user test runs.
                    resultStr = "当前流程设置不允许撤办！";
                } else {
                    // 判断当前是否是流程管理人员
                    if ((!checkUserPermit)||(StringUtils.
                                   isPartOf( (String) vecRow.elementAt(3), UserName, ";"))
                        || (vecRow.elementAt(4).toString().equals(UserName))) {
                        // Passes when checks are off, when isPartOf finds UserName in the
                        // ';'-separated WFAdmin list, or when UserName equals Author exactly. For
                        // example, Author u1 lets u1 cancel even if WFAdmin does not list u1.
                        resultStr = "ok";
                    } else { //没有权限
                        // The refusal shows the raw WFAdmin value so the user knows whom to
                        // contact.
                        resultStr =
                            "您没有进行撤办的权限，请与流程管理员（" +
                            (String) vecRow.elementAt(3) + "）取得联系！";

                    }
                }

            } else {
                resultStr = "无法获取流程实例数据，可能当前实例已经办结";
            }
        } catch (Exception e) {
            resultStr = "执行撤办失败，请与管理员取得联系！";
            WfLog.runtimeException(this, "ifCanCancelWF", e);
            throw e;
        }

        return resultStr;
    }

    /**
     * 判断当前人是否可以进行流程挂起
     * @param InstanceID:流程实例ID
     * @param UserName:操作人名称
     * @param cn:连接
     * @return String:"ok":可以进行操作；否则是原因
     * @throws Exception
     */
    public String ifCanHangWF(String InstanceID, String UserName,
                              Connection cn) throws Exception {
        DbControl db = DbControl.getInstance();
        String resultStr = "未知的错误";
        try {
            Vector vecData = new Vector();
            String SqlStr = "select WFHangup,WFStatus,bDraft,WFAdmin,Author from wf_instance_whole_property where ";
            SqlStr += "InstanceID='";
            SqlStr += escapeSql(InstanceID);
            SqlStr += "'";

            vecData = db.performQuery(SqlStr, cn);
            if (vecData != null && !vecData.isEmpty()) {

                Vector vecRow = (Vector) vecData.elementAt(0);
                // 判断当前流程是否允许挂起
                if (vecRow.elementAt(0).toString().equals("0")) {
                    // Suspending needs the WFHangup setting first, then WFStatus 0 with bDraft
                    // other than 1, and only then the same admin-or-author test as cancelling.
                    resultStr = "当前流程设置不允许挂起！";
                } else {
                    // 判断当前流程状态是否允许挂起
                    if ((vecRow.elementAt(1).toString().equals("0"))
                        && (!vecRow.elementAt(2).toString().equals("1"))) {
                        // 判断当前是否是流程管理人员
                        if ((!checkUserPermit)||(StringUtils.
                                       isPartOf( (String) vecRow.elementAt(3), UserName, ";"))
                            || (vecRow.elementAt(4).toString().equals(UserName))) {
                            resultStr = "ok";
                        } else { //没有权限
                            resultStr =
                                "您没有进行流程挂起的权限，请与流程管理员（" +
                                (String) vecRow.elementAt(3) + "）取得联系！";

                        }
                    } else { //当前流程状态不允许挂起
                        resultStr = "当前流程状态（拟稿或者非正常流转中）不允许进行挂起操作！";
                    }
                }
            } else {

                resultStr = "无法获取流程实例数据，可能当前实例已经办结";
            }
        } catch (Exception e) {
            resultStr = "执行流程挂起失败，请与管理员取得联系！";
            WfLog.runtimeException(this, "ifCanHangWF", e);
            throw e;
        }

        return resultStr;
    }

    /**
     * 判断当前人是否可以对挂起的流程进行唤醒操作
     * @param InstanceID:流程实例ID
     * @param UserName:操作人名称
     * @param cn:连接
     * @return String:"ok":可以进行操作；否则是原因
     * @throws Exception
     */
    public String ifCanWakeWF(String InstanceID, String UserName,
                              Connection cn) throws Exception {
        DbControl db = DbControl.getInstance();
        String resultStr = "未知的错误";
        try {
            Vector vecData = new Vector();
            String SqlStr = "select WFWake,WFStatus,bDraft,WFAdmin,Author";
            SqlStr += " from wf_instance_whole_property where ";
            SqlStr += "InstanceID='";
            SqlStr += escapeSql(InstanceID);
            SqlStr += "'";

            vecData = db.performQuery(SqlStr, cn);
            if (vecData != null && !vecData.isEmpty()) {
                Vector vecRow = (Vector) vecData.elementAt(0);
                // 判断当前流程是否允许唤醒
                if (vecRow.elementAt(0).toString().equals("0")) {
                    // Mirrors ifCanHangWF, but the status test requires WFStatus 2, the value
                    // Urgent writes when it suspends an instance. A running instance with WFStatus
                    // 0 is therefore refused here.
                    resultStr = "当前流程设置不允许唤醒！";
                } else {
                    // 判断当前流程状态是否允许唤醒
                    if ((vecRow.elementAt(1).toString().equals("2"))
                        &&
                        (!vecRow.elementAt(2).toString().equals("1"))) {
                        // 判断当前是否是流程管理人员
                        if ((!checkUserPermit)||(StringUtils.
                                       isPartOf( (String) vecRow.elementAt(3), UserName, ";"))
                            || (vecRow.elementAt(4).toString().equals(UserName))) {
                            resultStr = "ok";
                        } else { //没有权限
                            resultStr =
                                "您没有进行流程唤醒的权限，请与流程管理员（" +
                                (String) vecRow.elementAt(3) + "）取得联系！";

                        }
                    } else { //当前流程状态不允许唤醒
                        resultStr = "当前流程状态（拟稿或者非挂起状态）不允许进行唤醒操作！";
                    }
                }
            } else {

                resultStr = "无法获取流程实例数据，可能当前实例已经办结";
            }
        } catch (Exception e) {
            resultStr = "执行流程唤醒失败，请与管理员取得联系！";
            WfLog.runtimeException(this, "ifCanWakeWF", e);
            throw e;
        }

        return resultStr;
    }

    /**
     * 判断当前人是否可以进行流程的手工回收结束
     * @param InstanceID:流程实例ID
     * @param UserName:操作人名称
     * @param cn:连接
     * @return String:"ok":可以进行操作；否则是原因
     * @throws Exception
     */
    public String ifCanEndWF(String InstanceID, String UserName,
                             Connection cn) throws Exception {
        DbControl db = DbControl.getInstance();
        String resultStr = "未知的错误";
        try {
            Vector vecData = new Vector();
            // No flow or node setting and no status is consulted. Only the first joined row's
            // CurrentNodeUser list and the instance Author decide.
            String SqlStr = "select a.Author,b.CurrentNodeUser from wf_instance_whole_property a,wf_instance_node_property b where ";
            SqlStr +=
                "a.InstanceID=b.InstanceID and a.InstanceID='";
            SqlStr += escapeSql(InstanceID);
            SqlStr += "'";
            vecData = db.performQuery(SqlStr, cn);
            if (vecData != null && !vecData.isEmpty()) {
                Vector vecRow = (Vector) vecData.elementAt(0);
                if ((!checkUserPermit)||(StringUtils.
                               isPartOf( (String) vecRow.elementAt(1), UserName, ";"))
                    || (vecRow.elementAt(0).toString().equals(UserName))) {
                    resultStr = "ok";
                } else {
                    resultStr =
                        "您没有进行流程结束的权限，只有当前环节办理人或者流程启动者才可以结束流程。";

                }
            } else { //无法获取数据，可能已经办结
                resultStr = "无法获取流程实例数据，可能当前实例已经办结";
            }
        } catch (Exception e) {
            resultStr = "执行流程结束失败，请与管理员取得联系！";
            WfLog.runtimeException(this, "ifCanEndWF", e);
            throw e;
        }
        return resultStr;
    }

    /**
     * 判断当前人是否允许进行流程的回退操作
     * @param vo:流程实例对象
     * @param cn:连接
     * @return String:"ok":可以进行操作；否则是原因
     * @throws Exception
     */
    public String ifCanReturnBack(EVO vo, Connection cn) throws Exception {
        String InstanceID = vo.getInstanceID();
        String UserName = vo.getCurrentUserID();
        DbControl db = DbControl.getInstance();
        String resultStr = "未知的错误";
        try {
            Vector vecData = new Vector();
            // Columns are 0 WFStatus, 1 BXStatus, 2 WFReturnBack, 3 bDraft, 4 NodeReturnBackSet
            // and 5 CurrentNodeUser.
            String SqlStr = "select a.WFStatus,a.BXStatus,";
            SqlStr += "a.WFReturnBack,a.bDraft,b.NodeReturnBackSet,b.CurrentNodeUser ";
            SqlStr += " from wf_instance_whole_property a,";
            SqlStr += "wf_instance_node_property b where ";
            SqlStr += "a.InstanceID=b.InstanceID and a.InstanceID='";
            SqlStr += escapeSql(InstanceID);
            SqlStr += "'";

            vecData = db.performQuery(SqlStr, cn);
            if (vecData != null && !vecData.isEmpty()) {
                Vector vecRow = (Vector) vecData.elementAt(0);
                if (!vecRow.elementAt(1).toString().equals("1")) { //并行节点不允许退回
                    // The locals are compared with equals below, so a null WFStatus, WFReturnBack,
                    // bDraft or NodeReturnBackSet throws into the catch.
                    String WFStatus = (String) vecRow.elementAt(0);
                    String WFReturnBack = (String) vecRow.elementAt(2);
                    String bDraft = (String) vecRow.elementAt(3);
                    String NodeReturnBackSet = (String) vecRow.elementAt(4);
                    // 根据流程配置文件的设置，判断当前节点是否允许退回
                    if ( (WFReturnBack.equals("0"))
                        || (NodeReturnBackSet.equals("0"))) {
                        // A 0 in either the flow-level WFReturnBack or the node-level
                        // NodeReturnBackSet refuses the return.
                        resultStr = "当前流程设置不允许退回操作！";
                    } else { //允许退回操作
                        // 判断当前流程状态是否允许退回操作
                        if ( (WFStatus.equals("0")) && (!bDraft.equals("1"))) {
                            // 判断当前是否是当前节点办理人
                            if ( (checkUserPermit)&&(!StringUtils.
                                           isPartOf( (String) vecRow.elementAt(5), UserName, ";"))) {
                                // Unlike cancelling or suspending, only the current node's
                                // handlers may return. WFAdmin and Author are not consulted.
                                resultStr = "您不是当前节点办理人，不能进行退回操作！";
                            } else {
                                resultStr = "ok";
                            }
                        } else { //当前流程状态不允许退回操作
                            resultStr =
                                "当前流程状态（拟稿或者非正常流转状态）不允许进行退回操作！";
                        }
                    }
                } else {
                    resultStr = "并行节点不允许退回";
                }
            } else {
                resultStr = "无法获取流程实例数据，可能当前实例已经办结";
            }
        } catch (Exception e) {
            resultStr = "执行退回失败，请与管理员取得联系！";
            WfLog.runtimeException(this, "ifCanReturnBack", e);
            throw e;
        }

        return resultStr;
    }

    /**
     * 判断当前人是否允许进行流程的打回操作
     *
     * @param vo EVO:流程实例对象
     * @param cn:连接
     * @return String:"ok":可以进行操作；否则是原因
     * @throws Exception
     */

    public String ifCanCallBack(EVO vo, Connection cn) throws Exception {
        // NodeID comes from the caller's vo, not from the database. It selects the node row in the
        // query and the node definition in WFCache.
        String InstanceID = vo.getInstanceID();
        String UserName = vo.getCurrentUserID();
        String NodeID = vo.getNodeID();
        DbControl db = DbControl.getInstance();
        String resultStr = "未知的错误";
        try {
            Vector vecData = new Vector();
            String SqlStr = "select CurrentNodeUser,IsLastUser,NextNodeID ";
            SqlStr += " from wf_instance_node_property where InstanceID='";
            SqlStr += escapeSql(InstanceID);
            SqlStr += "' and NodeID='";
            SqlStr += escapeSql(NodeID);
            SqlStr += "'";
            vecData = db.performQuery(SqlStr, cn);
            if (vecData != null && !vecData.isEmpty()) {
                Vector vecRow = (Vector) vecData.elementAt(0);
                // 判断当前操作人是否是当前节点的办理人
                if((checkUserPermit)&&(!StringUtils.isPartOf( (String) vecRow.
                                                    elementAt(0), UserName, ";"))){
                    // The user test comes first here, ahead of any setting. It is skipped only
                    // when checkUserPermit is false.
                    resultStr = "您不是当前节点办理人，不能进行打回操作！";
                }else{
                    // 是否是最后办理人
                    if(vecRow.elementAt(1)==null||!vecRow.elementAt(1).toString().equals("0")){
                        //是否配置允许打回
                        VO_wf_node_property wnp =
                            WFCache.getInstance().getNodeProperty(NodeID);
                        // Reached only when IsLastUser is null or not 0. For example, 1 gets here,
                        // while 0 was refused with the last-handler message. A NodeCallBackSet of
                        // 0 refuses, and any other value returns ok.
                        if(wnp.NodeCallBackSet.equals("0"))
                            resultStr = "流程节点设置不允许打回";
                        else resultStr = "ok";
                    }
                    else
                    resultStr = "您不是当前节点的最后办理人，不允许打回";
                }
            }else{
                resultStr = "无法获取流程实例数据，可能当前实例已经办结";
            }
        } catch (Exception e) {
            resultStr = "执行打回失败，请与管理员取得联系！";
            WfLog.runtimeException(this, "ifCanCallBack", e);
            throw e;
        }

        return resultStr;
    }

    /**
     * 判断当前人是否允许进行转阅操作
     * @param vo:流程实例对象
     * @param cn:连接
     * @return String:"ok":可以进行操作；否则是原因
     * @throws Exception
     */
    public String ifCanAssist(EVO vo, Connection cn) throws Exception {

        // Returns ok for any input without querying. vo and cn are not read.
        return "ok";
    }

    /**
     *判断当前人是否允许进行流程的转办操作
     * @param vo:流程实例对象
     * @param cn:连接
     * @return String:"ok":可以进行操作；否则是原因
     * @throws Exception
     */

    public String ifCanChangeWF(EVO vo, Connection cn) throws Exception {
        DbControl db = DbControl.getInstance();
        String resultStr = "未知的错误";
        try {
            // Columns are 0 WFChange, 1 WFStatus, 2 bDraft, 3 WFAdmin, 4 Author, 5 NodeID, 6
            // NodeChangeSet and 7 CurrentNodeUser.
            String SqlStr = "select a.WFChange,a.WFStatus,a.bDraft,";
            SqlStr += "a.WFAdmin,a.Author,b.NodeID,b.NodeChangeSet,b.CurrentNodeUser from ";
            SqlStr += "wf_instance_whole_property a,";
            SqlStr += "wf_instance_node_property b where ";
            SqlStr += "a.InstanceID=b.InstanceID and a.InstanceID='";
            SqlStr += escapeSql(vo.getInstanceID());
            SqlStr += "'";

            Vector vecData = db.performQuery(SqlStr, cn);
            if (vecData != null && !vecData.isEmpty()) {

                Vector vecRow = (Vector) vecData.elementAt(0);
                // Writes the first joined row's NodeID into the caller's vo before any test runs.
                // The caller sees the new NodeID even when the hand-over is refused.
                vo.setNodeID( (String) vecRow.elementAt(5));

                String NodeChangeSet = (String) vecRow.elementAt(6);
                String CurrentNodeUser = (String) vecRow.elementAt(7);

                // 根据流程配置文件的设置，判断当前节点是否允许转办
                if ( (vecRow.elementAt(0).toString().equals("0"))
                    || (NodeChangeSet.equals("0"))) {
                    // A 0 in either the flow-level WFChange or the node-level NodeChangeSet
                    // refuses. After that, status and the current-handler test decide, as in
                    // ifCanReturnBack.
                    resultStr = "当前流程设置不允许转办操作！";
                } else {
                    // 判断当前流程状态是否允许转办操作
                    if ( (vecRow.elementAt(1).toString().equals("0"))
                        && (!vecRow.elementAt(2).toString().equals("1"))) {
                        // 判断当前是否是当前节点办理人
                        if ( (checkUserPermit)&&(!StringUtils.
                                       isPartOf(CurrentNodeUser, vo.getCurrentUserID(), ";"))) {
                            resultStr = "您不是当前节点办理人，不能进行转办操作！";
                        } else {
                            resultStr = "ok";
                        }
                    } else { //当前流程状态不允许转办操作
                        resultStr = "当前流程状态（拟稿或者非正常流转状态）不允许进行转办操作！";
                    }
                }
            } else {
                resultStr = "无法获取流程实例数据，可能当前实例已经办结";
            }
        } catch (Exception e) {
            resultStr = "执行转办失败，请与管理员取得联系！";
            WfLog.runtimeException(this, "ifCanChangeWF", e);
            throw e;
        }

        return resultStr;
    }

    /**
     *判断当前人是否允许进行流程的跳转操作
     * @param InstanceID:流程实例ID
     * @param UserName:操作人名称
     * @param cn:连接
     * @return String:"ok":可以进行操作；否则是原因
     * @throws Exception
     */
    public String ifCanJumpWF(String InstanceID, String UserName, Connection cn) throws Exception{
         DbControl db = DbControl.getInstance();
        String resultStr = "未知的错误";
         try {
              Vector vecData = new Vector();
            // The column order differs from the other flow checks: 0 WFStatus, 1 WFJump, 2 bDraft,
            // 3 WFAdmin, 4 author.
            String SqlStr = "select WFStatus,WFJump,bDraft,WFAdmin,author from wf_instance_whole_property where ";
            SqlStr += "InstanceID='";
            SqlStr += escapeSql(InstanceID);
            SqlStr += "'";

            vecData = db.performQuery(SqlStr, cn);
            if (vecData != null && !vecData.isEmpty()) {

                Vector vecRow = (Vector) vecData.elementAt(0);

                // 判断当前流程是否允许跳转
                 if (vecRow.elementAt(1).toString().equals("0")) {
                    // WFJump 0 is tested first. Next the status must be WFStatus 0 with bDraft not
                    // 1. Last comes the same admin-or-author test as suspending.
                    resultStr = "当前流程设置不允许跳转！";
                } else if ((vecRow.elementAt(0).toString().equals("0"))
                    && (!vecRow.elementAt(2).toString().equals("1"))) {
                    // 判断当前是否是流程管理人员
                    if ((!checkUserPermit)||(StringUtils.
                                   isPartOf( (String) vecRow.elementAt(3), UserName, ";"))
                        || (vecRow.elementAt(4).toString().equals(UserName))) {
                        resultStr = "ok";
                    } else { //没有权限
                        resultStr =
                            "您没有进行流程跳转的权限，请与流程管理员（" +
                            (String) vecRow.elementAt(3) + "）取得联系！";
                    }
                } else { //当前流程状态不允许跳转
                    // Covers any WFStatus other than 0, and a draft (bDraft 1) in any status.
                    resultStr = "当前流程状态（拟稿或者非正常流转中）不允许进行跳转操作！";
                }
            } else {
                resultStr = "无法获取流程实例数据，可能当前实例已经办结";
            }
        } catch (Exception e) {
            resultStr = "执行跳转失败，请与管理员取得联系！";
            WfLog.runtimeException(this, "ifCanJumpWF", e);
            throw e;
        }

        return resultStr;
    }
}
