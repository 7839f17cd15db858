/*
 * Creates and moves along workflow instances that have no predefined route, keeping each instance
 * as one row in wf_instance_whole_property and one node row in wf_instance_node_property, both
 * keyed by InstanceID. WFFreeRouterInitializeUNID and WFNullInitializeUNID insert those two rows,
 * and WFNullInitializeUNID marks the instance as not yet set (IsWFSet "0"). webFreeRouterSubmit
 * checks the requested next step and either hands ending to WfEngine or rewrites the node row
 * through initializeNextNodeForFreeRouter. SetWF later attaches a cached workflow definition to an
 * instance whose IsWFSet is "0" or null. Methods that take their connection from the EVO only
 * commit, roll back and release a connection they opened themselves.
 */
package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.ext.AppExtFactory;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.message.MsgFactory;
import com.obmerex.echain.util.DatetimeUtils;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.util.UNIDProducer;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.model.VO_wf_whole_property;

import java.sql.Connection;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Holds no fields, so the methods share state only through the database rows and the EVO objects
 * passed in.
 */
public class WfEngineFreeRouter {
    /**
     * Starts a free-route instance owned by the current user: tracking records first, then the
     * whole-property row (IsWFSet "3"), then the single node row, with the application extension
     * callbacks around them. Returns an EVO carrying InstanceID and NodeID "wffreerouter", or an
     * empty EVO if anything throws.
     */
    public EVO WFFreeRouterInitializeUNID(EVO vo) {
        //初始化自由流程的流程实例
        long startTime = System.currentTimeMillis();
        String AppID = vo.getAppID();
        String CurrentUserID = vo.getCurrentUserID();
        //获取当前时间
        String nowdatetiemstring = DatetimeUtils.getNowDateTimeString();

        // With no job name the title is the prefix plus the current time string, so two instances
        // started in the same second get the same default title.
        String WFJobName = (vo.getJobName() == null || vo.getJobName().equals("")) ? ("自由流程--" + nowdatetiemstring) : vo.getJobName();
        String orgid = vo.getOrgid();

        // A missing form id falls back to the application id, so WFMainFormID and WFNodeFormID are
        // never left null by this method unless AppID is null too.
        String FormID = (vo.getFormid() == null || vo.getFormid().equals("")) ? AppID : vo.getFormid();
        EVO obj = new EVO();
        String InstanceID = "";
        String NodeID = "wffreerouter";

        WfTrack wt = WfTrack.getInstance();
        DbControl db = DbControl.getInstance();
        Connection cn = null;
        // True means this method opened the connection and must commit or roll back and release
        // it; a caller-supplied connection is left for the caller to manage.
        boolean bClose = true;
        try {
            //获得数据库连接
            if (vo.getConnection() != null) {
                cn = vo.getConnection();
                bClose = false;
            } else {
                cn = db.getConnection();
                // The new connection is put on vo so the extension callbacks and WfTrack calls
                // that receive vo use the same transaction; it is cleared again after release.
                vo.setConnection(cn);
            }

            // An id of length 0 or 1 counts as absent and a fresh UNID is generated and written
            // back to vo, so later steps and the caller see the same id.
            if (vo.getInstanceID() != null && vo.getInstanceID().length() > 1) {
                InstanceID = vo.getInstanceID();
            } else {
                UNIDProducer unid = new UNIDProducer();
                InstanceID = unid.getUNID();
                vo.setInstanceID(InstanceID);
            }

            vo.setNodeID(NodeID);

            //应用扩展：初始化前回调
            AppExtFactory appFactory = AppExtFactory.getInstance();
            // beforeInit runs after vo already holds the instance id, node id and connection, but
            // before any row is written, so an exception here leaves nothing to roll back.
            appFactory.getAppExtClass(null).beforeInit(vo, null);
            // The tracking record is written before the whole-property row, so both are in the
            // same transaction when this method owns the connection.
            wt.wfTrackInitializeUNIDForFreeRouter(vo, cn);
            //流程总记录表中插入记录
            Vector vecFields = new Vector();
            vecFields.addElement(new Field("InstanceID", InstanceID));
            vecFields.addElement(new Field("IsWFSet", "3")); //0 未设置流程   1 标准流程    2  适应性设定流程    3 自由流程
            vecFields.addElement(new Field("WFStatus", "0")); //0 新建状态   1 正常状态   2  暂停状态   3 已收回
            vecFields.addElement(new Field("BXStatus", "0")); //0 不是报销流程实例   1 正在报销中   2  报销完毕
            vecFields.addElement(new Field("WFID", "wffreerouter"));
            vecFields.addElement(new Field("WFName", "自由流程"));
            vecFields.addElement(new Field("WFJobName", WFJobName));
            vecFields.addElement(new Field("WFStartTime", nowdatetiemstring));
            vecFields.addElement(new Field("WFAppName", AppID));
            vecFields.addElement(new Field("WFAppID", AppID));
            vecFields.addElement(new Field("WFMainFormID", FormID));
            //流程管理员、流程阅读人员
            vecFields.addElement(new Field("WFAdmin", CurrentUserID));
            vecFields.addElement(new Field("WFReaders", CurrentUserID));
            vecFields.addElement(new Field("WFAgent", "0"));
            vecFields.addElement(new Field("WFChange", "0"));
            vecFields.addElement(new Field("WFAgain", "0"));
            vecFields.addElement(new Field("WFRecall", "0"));
            vecFields.addElement(new Field("WFReturnBack", "0"));
            vecFields.addElement(new Field("WFHangup", "0"));
            vecFields.addElement(new Field("WFWake", "0"));
            vecFields.addElement(new Field("WFJump", "0"));
            vecFields.addElement(new Field("WFUrge", "0"));
            //设置起草标志、起草者
            vecFields.addElement(new Field("bDraft", "1"));
            vecFields.addElement(new Field("author", CurrentUserID));
            //设置当前流程遍历数据的默认值
            vecFields.addElement(new Field("FlowTrace", "WFBEGIN;freeroute1"));
            vecFields.addElement(new Field("orgid", orgid));
            db.doInsert("wf_instance_whole_property", vecFields, cn);

            //初始化下一步的节点记录
            wt.wfTrackNextNodeRecordInitializeForFreeRouter(vo, cn);
            vecFields = new Vector();
            vecFields.addElement(new Field("InstanceID", InstanceID));
            vecFields.addElement(new Field("PreNodeID", "WFBEGIN"));
            vecFields.addElement(new Field("PreNodeName", "开始节点"));
            vecFields.addElement(new Field("NodeID", "wffreerouter"));
            vecFields.addElement(new Field("NodeName", "自由流程"));
            vecFields.addElement(new Field("NodeStatus", "0")); //0 尚未启动
            vecFields.addElement(new Field("errtxt", "自由流程"));
            vecFields.addElement(new Field("NodeNumber", "0"));
            vecFields.addElement(new Field("WFNodeFormID", FormID));
            vecFields.addElement(new Field("NodeActionList", ""));
            vecFields.addElement(new Field("NodeRequest", "0")); //0 串行
            vecFields.addElement(new Field("NodeUserModifyType", "1")); //用户处理人能否变更
            vecFields.addElement(new Field("NodeRecallSet", "0")); //本节点是否能被收回 0 否 1可以
            vecFields.addElement(new Field("NodeChangeSet", "0")); //本节点是否能被转签 0 否 1可以
            vecFields.addElement(new Field("NodeReturnBackSet", "0")); //本节点是否能被退回 0 否 1可以
            vecFields.addElement(new Field("NodeUseSubWF", "0")); //本节点是否允许本流程阅读子流程 0 否 1可以
            vecFields.addElement(new Field("NodeUrgeSet", "0")); //本节点是否能催办
            vecFields.addElement(new Field("NodeAnnounceSet", "0")); //本节点是否能传阅
            vecFields.addElement(new Field("BXFlow", "0")); //报销流程节点标志 0 不是 1 是

            // The starter is the only current user, original user, processor and reader of the
            // first node, and IsLastUser "1" marks them as its last handler.
            vecFields.addElement(new Field("CurrentNodeUsers", CurrentUserID));
            vecFields.addElement(new Field("CurrentNodeUser", CurrentUserID));
            vecFields.addElement(new Field("CurrentNodeProcessors", ""));
            vecFields.addElement(new Field("originalusers", CurrentUserID));
            vecFields.addElement(new Field("PreProcessorList", ""));
            vecFields.addElement(new Field("AllProcessor", CurrentUserID));
            vecFields.addElement(new Field("AllReadersList", CurrentUserID));
            vecFields.addElement(new Field("NodeTransactType", "1"));
            vecFields.addElement(new Field("IsLastUser", "1"));
            vecFields.addElement(new Field("IsProcessed", "0"));
            db.doInsert("wf_instance_node_property", vecFields, cn);
            // afterInit runs after both inserts and before the commit, so a failure here still
            // rolls back the inserted rows on an owned connection.
            appFactory.getAppExtClass(null).afterInit(vo, null);


            obj.setInstanceID(InstanceID);
            obj.setNodeID(NodeID);
            WfLog.log(2, "自由流程全局初始化,调用方法WFFreeRouterInitializeUNID(),当前用户：" + CurrentUserID + ",所属应用：" + AppID);

            // With autocommit on, each insert is already durable and nothing is committed here;
            // with it off, this is the single commit for all rows written above.
            if (WfPropertyManager.getInstance().autocommit == false) {
                cn.commit();
            }
        } catch (Exception e) {
            // Rollback happens only on a connection this method opened; with a caller's connection
            // the caller decides whether to roll back.
            if (cn != null && bClose) {
                try {
                    if (WfPropertyManager.getInstance().autocommit == false) {
                        WfLog.log(4, "处理过程异常，开始执行回滚");
                        cn.rollback();
                    }
                } catch (Exception ee) {
                    WfLog.log(4, "回滚失败,错误信息如下：");
                    ee.printStackTrace();
                }
            }
            // obj never received an instance id before the failure point, so the caller sees an
            // EVO without InstanceID.
            InstanceID = "";

            WfLog.runtimeException(this, "WFFreeRouterInitializeUNID", e);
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
        // Only an owned connection is cleared from vo, because it has just been released in the
        // finally block and must not be reused through vo.
        if (bClose) vo.setConnection(null);
        WfLog.log(0, "执行操作：自由流程全局初始化WFFreeRouterInitializeUNID(),用时:" + (System.currentTimeMillis() - startTime) + "毫秒");
        return obj;
    }

    /**
     * Same sequence as WFFreeRouterInitializeUNID but for a form created before any workflow is
     * chosen: WFID and NodeID are "NullWF", IsWFSet is "0" so SetWF can later attach a workflow,
     * and the form id is returned too.
     */
    public EVO WFNullInitializeUNID(EVO vo) {
        //先建表单再选择流程全局初始化流程实例
        long startTime = System.currentTimeMillis();
        String AppID = vo.getAppID();
        String FormID = vo.getFormid();
        String CurrentUserID = vo.getCurrentUserID();

        // FormID is not defaulted here, so with no job name and no form id the title ends in
        // "null" through string concatenation.
        String WFJobName = (vo.getJobName() == null || vo.getJobName().equals("")) ? ("表单流程：" + FormID) : vo.getJobName();

        String orgid = vo.getOrgid();
        EVO obj = new EVO();
        String InstanceID = "";
        String WFID = "NullWF";
        String NodeID = "NullWF";

        WfTrack wt = WfTrack.getInstance();
        DbControl db = DbControl.getInstance();
        Connection cn = null;
        boolean bClose = true;
        try {
            //获得数据库连接
            if (vo.getConnection() != null) {
                cn = vo.getConnection();
                bClose = false;
            } else {
                cn = db.getConnection();
                vo.setConnection(cn);
            }

            if (vo.getInstanceID() != null && vo.getInstanceID().length() > 1) {
                InstanceID = vo.getInstanceID();
            } else {
                UNIDProducer unid = new UNIDProducer();
                InstanceID = unid.getUNID();
                vo.setInstanceID(InstanceID);
            }

            vo.setNodeID(NodeID);

            //应用扩展：初始化前回调
            AppExtFactory appFactory = AppExtFactory.getInstance();
            appFactory.getAppExtClass(null).beforeInit(vo, null);
            wt.wfTrackInitializeUNIDForFreeRouter(vo, cn);
            //流程总记录表中插入记录
            Vector vecFields = new Vector();
            vecFields.addElement(new Field("InstanceID", InstanceID));
            // "0" is the only IsWFSet value SetWF accepts besides null, which is what lets this
            // instance be converted later.
            vecFields.addElement(new Field("IsWFSet", "0")); //0 未设置流程   1 标准流程    2  适应性设定流程    3 自由流程
            vecFields.addElement(new Field("WFStatus", "0")); //0 新建状态   1 正常状态   2  暂停状态   3 已收回
            vecFields.addElement(new Field("BXStatus", "0")); //0 不是报销流程实例   1 正在报销中   2  报销完毕
            vecFields.addElement(new Field("WFID", WFID));
            vecFields.addElement(new Field("WFName", "未设定流程"));
            vecFields.addElement(new Field("WFJobName", WFJobName));
            // The start time is read again here rather than taken once, so it can differ slightly
            // from other timestamps written in the same call.
            vecFields.addElement(new Field("WFStartTime", DatetimeUtils.getNowDateTimeString()));
            vecFields.addElement(new Field("WFAppName", AppID));
            vecFields.addElement(new Field("WFAppID", AppID));
            vecFields.addElement(new Field("WFMainFormID", FormID));
            //流程管理员、流程阅读人员
            vecFields.addElement(new Field("WFAdmin", CurrentUserID));
            vecFields.addElement(new Field("WFReaders", CurrentUserID));
            vecFields.addElement(new Field("WFAgent", "0"));
            vecFields.addElement(new Field("WFChange", "0"));
            vecFields.addElement(new Field("WFAgain", "0"));
            vecFields.addElement(new Field("WFRecall", "0"));
            vecFields.addElement(new Field("WFReturnBack", "0"));
            vecFields.addElement(new Field("WFHangup", "0"));
            vecFields.addElement(new Field("WFWake", "0"));
            vecFields.addElement(new Field("WFJump", "0"));
            vecFields.addElement(new Field("WFUrge", "0"));
            //设置起草标志、起草者
            vecFields.addElement(new Field("bDraft", "1"));
            vecFields.addElement(new Field("author", CurrentUserID));
            //设置当前流程遍历数据的默认值
            vecFields.addElement(new Field("FlowTrace", "WFBEGIN"));
            vecFields.addElement(new Field("orgid", orgid));
            db.doInsert("wf_instance_whole_property", vecFields, cn);


            //初始化下一步的节点记录
            wt.wfTrackNextNodeRecordInitializeForFreeRouter(vo, cn);
            vecFields = new Vector();
            vecFields.addElement(new Field("InstanceID", InstanceID));
            vecFields.addElement(new Field("PreNodeID", "WFBEGIN"));
            vecFields.addElement(new Field("PreNodeName", "开始节点"));
            vecFields.addElement(new Field("NodeID", "NullWF"));
            vecFields.addElement(new Field("NodeName", "未设定流程"));
            vecFields.addElement(new Field("NodeStatus", "0")); //0 尚未启动
            vecFields.addElement(new Field("errtxt", "未设定流程"));
            vecFields.addElement(new Field("NodeNumber", "0"));
            vecFields.addElement(new Field("WFNodeFormID", FormID));
            vecFields.addElement(new Field("NodeActionList", ""));
            vecFields.addElement(new Field("NodeRequest", "0")); //0 串行
            vecFields.addElement(new Field("NodeUserModifyType", "1")); //用户处理人能否变更
            vecFields.addElement(new Field("NodeRecallSet", "0")); //本节点是否能被收回 0 否 1可以
            vecFields.addElement(new Field("NodeChangeSet", "0")); //本节点是否能被转签 0 否 1可以
            vecFields.addElement(new Field("NodeReturnBackSet", "0")); //本节点是否能被退回 0 否 1可以
            vecFields.addElement(new Field("NodeUseSubWF", "0")); //本节点是否允许本流程阅读子流程 0 否 1可以
            vecFields.addElement(new Field("NodeUrgeSet", "0")); //本节点是否能催办
            vecFields.addElement(new Field("NodeAnnounceSet", "0")); //本节点是否能传阅
            vecFields.addElement(new Field("BXFlow", "0")); //报销流程节点标志 0 不是 1 是

            vecFields.addElement(new Field("CurrentNodeUsers", CurrentUserID));
            vecFields.addElement(new Field("CurrentNodeUser", CurrentUserID));
            vecFields.addElement(new Field("CurrentNodeProcessors", ""));
            vecFields.addElement(new Field("originalusers", CurrentUserID));
            vecFields.addElement(new Field("PreProcessorList", ""));
            vecFields.addElement(new Field("AllProcessor", CurrentUserID));
            vecFields.addElement(new Field("AllReadersList", CurrentUserID));
            vecFields.addElement(new Field("NodeTransactType", "1"));
            vecFields.addElement(new Field("IsLastUser", "1"));
            vecFields.addElement(new Field("IsProcessed", "0"));
            db.doInsert("wf_instance_node_property", vecFields, cn);
            appFactory.getAppExtClass(null).afterInit(vo, null);


            obj.setInstanceID(InstanceID);
            obj.setNodeID(NodeID);
            //返回表单ID
            obj.setFormid(FormID);
            WfLog.log(2, "先建表单再选择流程全局初始化,调用方法WFNullInitializeUNID(),当前用户：" + CurrentUserID + ",所属应用：" + AppID);

            if (WfPropertyManager.getInstance().autocommit == false) {
                cn.commit();
            }
        } catch (Exception e) {
            if (cn != null && bClose) {
                try {
                    if (WfPropertyManager.getInstance().autocommit == false) {
                        WfLog.log(4, "处理过程异常，开始执行回滚");
                        cn.rollback();
                    }
                } catch (Exception ee) {
                    WfLog.log(4, "回滚失败,错误信息如下：");
                    ee.printStackTrace();
                }
            }
            InstanceID = "";

            WfLog.runtimeException(this, "WFNullInitializeUNID", e);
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
        if (bClose) vo.setConnection(null);
        WfLog.log(0, "执行操作：先建表单再选择流程全局初始化WFNullInitializeUNID(),用时:" + (System.currentTimeMillis() - startTime) + "毫秒");
        return obj;
    }

    //自由流程标准调用接口
    public EVO webFreeRouterSubmit(EVO vo, Connection cn) throws Exception {
        EVO obj = new EVO();
        String NextNodeID = vo.getNextNodeID();
        String NextNodeUser = vo.getNextNodeUser();
        // The literal text "null" is treated like a missing value, matching how values arriving as
        // strings are checked elsewhere in this class.
        if (NextNodeID == null || NextNodeID.equals("") || NextNodeID.equals("null")) {
            obj.setSign(1);
            obj.setTip("自由流程没有设置下一节点流转方式");
            return obj;
        }

        // A handler is required only when continuing the free route; "WFEND" and any other next
        // node id pass without one.
        if (NextNodeID.equals("wffreerouter") && (NextNodeUser == null || NextNodeUser.equals("") || NextNodeUser.equals("null"))) {
            obj.setSign(1);
            obj.setTip("自由流程没有设置下一节点办理人");
            return obj;
        }

        // Ending is delegated to WfEngine with the caller's connection; every other next node id,
        // not just "wffreerouter", continues the free route.
        if (NextNodeID.equals("WFEND")) {
            WfEngine we = WfEngine.getInstance();
            obj = we.wfEndWFWholeDocSubmit(vo, cn);
        } else {
            obj = initializeNextNodeForFreeRouter(vo, cn);
        }
        return obj;
    }

    /**
     * Closes tracking for the current node and overwrites the instance's node row in place, so a
     * free-route instance never gains extra node rows. Exceptions are logged and turned into sign
     * 1; no commit or rollback happens here because the connection belongs to the caller.
     */
    private EVO initializeNextNodeForFreeRouter(EVO vo, Connection cn) {
        EVO obj = new EVO();

        String InstanceID = vo.getInstanceID();

        DbControl db = DbControl.getInstance();
        try {
            Vector vecData = new Vector();//二维向量
            Vector vecRow = new Vector();//行向量
            String SqlStr = "select NodeID,NodeName,AllProcessor,NodeAcceptTime from wf_instance_node_property where InstanceID='" + escapeSql(InstanceID) + "'";
            vecData = db.performQuery(SqlStr, cn);
            // Only the first returned row is used; an instance with no node row makes elementAt(0)
            // throw, which ends in the sign 1 result.
            vecRow = (Vector) vecData.elementAt(0);
            String PreNodeName = (String) vecRow.elementAt(1);
            String AllProcessor = (vecRow.elementAt(2) == null) ? "" : ((String) vecRow.elementAt(2)).trim();

            //结束当前节点的跟踪记录
            WfTrack wt = WfTrack.getInstance();
            EVO votmp = new EVO();
            votmp.setInstanceID(InstanceID);
            votmp.setNodeID((String) vecRow.elementAt(0));
            votmp.setNodeName(PreNodeName);
            votmp.setCurrentUserID(vo.getCurrentUserID());
            votmp.setNextNodeUser(vo.getNextNodeUser());
            votmp.setTip("完成当前节点办理");
            votmp.setOrgid(vo.getOrgid());
            votmp.setNodeAcceptTime((String) vecRow.elementAt(3));
            // The current node's tracking record is ended before the row is overwritten, while its
            // NodeID, name and accept time are still readable.
            wt.wfTrackNodeRecordEnd(votmp, true, cn);

            Vector vecFields = new Vector();
            vecFields.addElement(new Field("PreNodeID", (String) vecRow.elementAt(0)));
            vecFields.addElement(new Field("PreNodeName", PreNodeName));
            vecFields.addElement(new Field("NodeID", "wffreerouter"));
            vecFields.addElement(new Field("NodeName", "自由流程"));
            vecFields.addElement(new Field("NodeStatus", "0"));
            // The node form id is taken from the application id, not from the instance's stored
            // form id.
            vecFields.addElement(new Field("WFNodeFormID", vo.getAppID()));
            // The form flow column is written only when a real value is given, so an earlier value
            // survives a submit without one.
            if (vo.getFormflow() != null && !vo.getFormflow().equals("") && !vo.getFormflow().equals("null")) {
                vecFields.addElement(new Field("WFNodeFormFlow", vo.getFormflow()));
            }
            vecFields.addElement(new Field("errtxt", "无"));
            vecFields.addElement(new Field("NodeRequest", "0"));
            //获取当前时间
            vecFields.addElement(new Field("NodeStartTime", DatetimeUtils.getNowDateTimeString()));

            // The submitting user is appended to the processors so far; for example AllProcessor
            // "u1", current user "u2" and next users "u3;u4" give "u1;u2" and a readers list of
            // "u1;u2;u3;u4" before delSameElement is applied.
            if (AllProcessor != null && !AllProcessor.equals("")) {
                AllProcessor = AllProcessor + ";" + vo.getCurrentUserID();
            } else {
                AllProcessor = vo.getCurrentUserID();
            }
            String AllReadersList = AllProcessor + ";" + vo.getNextNodeUser();

            vecFields.addElement(new Field("AllProcessor", StringUtils.delSameElement(AllProcessor, ";")));
            vecFields.addElement(new Field("AllReadersList", StringUtils.delSameElement(AllReadersList, ";")));
            vecFields.addElement(new Field("CurrentNodeUsers", vo.getNextNodeUser()));
            vecFields.addElement(new Field("CurrentNodeProcessors", ""));
            vecFields.addElement(new Field("originalusers", ""));
            vecFields.addElement(new Field("PreProcessorList", vo.getCurrentUserID()));
            vecFields.addElement(new Field("IsProcessed", "0"));
            vecFields.addElement(new Field("NodeID", "wffreerouter"));
            vecFields.addElement(new Field("CurrentNodeUser", vo.getNextNodeUser()));
            vecFields.addElement(new Field("IsLastUser", "1"));
            // The update condition matches every node row of the instance, which is the single row
            // written by the initializers.
            db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='" + escapeSql(InstanceID) + "'", cn);

            //发送短信通知
            String SendSMSSign = vo.getSendSMSSign();
            // Messages go out only when the flag is exactly "1"; the next users are split on ";",
            // and StringTokenizer skips empty pieces such as those from "u3;;u4".
            if (SendSMSSign != null && SendSMSSign.equals("1")) {
                StringTokenizer st = new StringTokenizer(vo.getNextNodeUser(), ";");
                while (st.hasMoreElements()) {
                    String tmp = (String) st.nextElement();
                    // A separate MsgFactory is built and started for each recipient, naming the
                    // node just finished in the text.
                    MsgFactory mf = new MsgFactory("3", vo.getCurrentUserID(), tmp, "流程<自由流程>在环节[" + PreNodeName + "]已经办理完毕，请您及时办理下一环节.", vo.getOrgid(), null);
                    mf.start();
                }
            }
            // The reply tells the caller the instance stays on the free-route node with the chosen
            // users as its handlers.
            obj.setSign(0);
            obj.setTip("自由流程节点提交成功！");
            obj.setNextNodeID("wffreerouter");
            obj.setNextNodeName("自由流程继续流转");
            obj.setNextNodeUser(vo.getNextNodeUser());
        } catch (Exception e) {
            WfLog.runtimeException(this, "initializeNextNodeForFreeRouter", e);
            obj.setSign(1);
            obj.setTip("自由流程初始化下一节点时出现异常，请查看控制台出错信息！");
        }
        return obj;
    }

    /**
     * Attaches the cached workflow definition wfid to an instance still marked IsWFSet "0" or
     * null, rewriting the whole-property row from the definition and the node row with the first
     * node id from WfTrack. Returns true only after both updates succeed, and commits when it owns
     * the connection and autocommit is off.
     */
    public boolean SetWF(EVO vo) { //vo中含有WFID和InstanceID
        boolean b = false;
        String wfid = vo.getWFID();
        String InstanceID = vo.getInstanceID();
        WfLog.log(0, "流程设置SetWF(),wfid:" + wfid + ";InstanceID:" + InstanceID);
        // Missing ids are logged as a parameter error and nothing is opened or written.
        if (wfid == null || wfid.equals("") || InstanceID == null || InstanceID.equals("")) {
            WfLog.paramException(this, "SetWF", vo);
            return false;
        }
        // A free-route instance cannot be produced this way; those come only from
        // WFFreeRouterInitializeUNID.
        if (wfid.equals("wffreerouter")) {
            WfLog.log(4, "不允许设置为【自由流程】");
            return false;
        }
        WfTrack wt = WfTrack.getInstance();
        DbControl db = DbControl.getInstance();
        Connection cn = null;

        boolean bClose = true;
        OrgClass orgclass = OrgClass.getInstance();

        try {
            //获得数据库连接
            if (vo.getConnection() != null) {
                cn = vo.getConnection();
                bClose = false;
            } else {
                // Unlike the initializers, the opened connection is not stored on vo.
                cn = db.getConnection();
            }
            String SqlStr = "select IsWFSet from wf_instance_whole_property where InstanceID='" + escapeSql(InstanceID) + "'";

            Vector vecData = db.performQuery(SqlStr, cn);//二维向量

            // An unknown InstanceID yields no rows, so elementAt(0) throws and the method returns
            // false through the catch block.
            Vector vecRow = (Vector) vecData.elementAt(0);
            String IsWFSet = (String) vecRow.elementAt(0);
            // Any value other than "0" or null stops the change: for example "3" from a free-route
            // instance or "2" from an earlier SetWF call.
            if (IsWFSet != null && !IsWFSet.equals("0")) {
                WfLog.log(4, "当前流程状态不允许进行流程设置");
                // Returning inside the try still runs the finally block, so an owned connection is
                // released; nothing was written, so no rollback is needed.
                return false;
            }

            VO_wf_whole_property wwp = WFCache.getInstance().getCacheWFObj(wfid);
            // The definition's orgid, not the instance's, is used below to resolve the admin and
            // reader person lists.
            String orgid = wwp.orgid;
            wt.updateWFTrackWholeRecord(InstanceID, wwp, cn);
            //更新流程总记录表
            Vector vecFields = new Vector();
            // "2" marks the instance as adaptively set, which also makes a second SetWF call on it
            // fail the check above.
            vecFields.addElement(new Field("IsWFSet", "2")); //0 未设置流程   1 标准流程    2  适应性设定流程    3 自由流程
            vecFields.addElement(new Field("WFName", wwp.WFName));
            vecFields.addElement(new Field("WFID", wfid));
            vecFields.addElement(new Field("WFAppName", wwp.WFAppName));
            vecFields.addElement(new Field("WFAppID", wwp.WFAppID));
            vecFields.addElement(new Field("WFMainFormID", wwp.WFMainFormID));
            //流程管理员、流程阅读人员
            vecFields.addElement(new Field("WFAdmin", orgclass.convertPersonsList_str(orgid, wwp.WFAdmin, cn)));
            vecFields.addElement(new Field("WFReaders", orgclass.convertPersonsList_str(orgid, wwp.WFReaders, cn)));
            vecFields.addElement(new Field("WFAgent", wwp.WFAgent));
            vecFields.addElement(new Field("WFChange", wwp.WFChange));
            vecFields.addElement(new Field("WFAgain", wwp.WFAgain));
            vecFields.addElement(new Field("WFRecall", wwp.WFRecall));
            vecFields.addElement(new Field("WFReturnBack", wwp.WFReturnBack));
            vecFields.addElement(new Field("WFHangup", wwp.WFHangup));
            vecFields.addElement(new Field("WFWake", wwp.WFWake));
            vecFields.addElement(new Field("WFJump", wwp.WFJump));
            vecFields.addElement(new Field("WFUrge", wwp.WFUrge));
            db.doUpdate("wf_instance_whole_property", vecFields, "InstanceID='" + escapeSql(InstanceID) + "'", cn);


            //更新第一个节点记录
            String NodeID = wt.updateWFTrackFirstNodeRecord(InstanceID, wwp, cn);
            vecFields = new Vector();
            vecFields.addElement(new Field("NodeName", "已设定流程"));
            vecFields.addElement(new Field("NodeID", NodeID));
            vecFields.addElement(new Field("errtxt", "已设定流程"));

            db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='" + escapeSql(InstanceID) + "'", cn);

            WfLog.log(2, "流程设置,调用方法SetWF(),流程ID：" + wfid + ",流程实例：" + InstanceID);
            b = true;
            // With autocommit off, this one commit covers the tracking updates and both table
            // updates.
            if (WfPropertyManager.getInstance().autocommit == false) {
                cn.commit();
            }
        } catch (Exception e) {
            if (cn != null && bClose) {
                try {
                    if (WfPropertyManager.getInstance().autocommit == false) {
                        WfLog.log(4, "处理过程异常，开始执行回滚");
                        cn.rollback();
                    }
                } catch (Exception ee) {
                    WfLog.log(4, "回滚失败,错误信息如下：");
                    ee.printStackTrace();
                }
            }
            b = false;
            WfLog.runtimeException(this, "SetWF", e);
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
        return b;
    }

    //转义SQL字符串中的单引号，null原样返回
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
