/*
 * Answers permission questions for workflow-instance operations (redo, cancel, hang up, wake, end,
 * cancel virtual end, return, call back, assist, transfer and jump) by reading the instance's rows
 * from wf_instance_whole_property and wf_instance_node_property through DbControl. Every check
 * follows the same path: it escapes the IDs with sqlEscape, runs one query on the caller's
 * connection, looks only at the first row, compares columns by position against flag and status
 * codes, and returns "ok" or a message for the user. The shared singleton holds only the
 * checkUserPermit switch, which gates every user-list and author test. Any exception is logged
 * through WfLog and rethrown, so callers get either a string or the original exception.
 */
package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.model.VO_wf_node_property;

import java.sql.Connection;
import java.util.Vector;

public class Permit{
    /**
     * Created eagerly when the class loads, so getInstance needs no locking and every caller
     * shares the same checkUserPermit setting.
     */
    private static Permit _instance = new Permit(); // 单实例模式
    /**
     * When false, each method skips its membership test against the handler, administrator or
     * author columns and decides only on the instance's flags and status.
     */
    private boolean checkUserPermit = true;         // 是否检查用户的办理权限，默认检查


    /**
     * Private so that instances come only from getInstance.
     */
    private Permit(){

    }

    /**
     * 单实例模式，取得唯一一个Permit对象
     * @return Permit
     */
    public static Permit getInstance(){
        return _instance;
    }

    /**
     * 转义SQL字符串常量中的单引号
     */
    private static String sqlEscape(String value){
        // Doubles each single quote so a value stays inside the quoted SQL literal it is
        // concatenated into; for example a'b becomes a''b. A null argument comes back as null, and
        // string concatenation then writes the text null into the query.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     *  描述：检查流程实例是否允许再次办理操作。
     *  必须满足以下条件才能进行重办操作
     *      1、当前不是并行节点
     *      2、节点设置中设置为允许重办操作
     *      3、上一环节办理人列表中包含当前用户
     *      4、当前节点状态必须为未开始办理
     * @param vo 流程参数（实例ID、当前用户）
     * @param con 数据库连接
     * @return 可以重办时传回"ok",其它情况传回用于显示给用户的错误提示
     * @exception Exception
     */
    public String ifCanRequestWFAgain(EVO vo, Connection con) throws Exception{
        String InstanceID = vo.getInstanceID();
        String UserName = vo.getCurrentUserID();

        DbControl db = DbControl.getInstance();
        String resultStr = "未知的错误";
        try{
            Vector vecRow;
            Vector vecData = new Vector();
			// Joins whole and node properties on InstanceID. Columns are read by position below as
			// 0 BXStatus, 1 NodeRecallSet, 2 PreProcessorList and 3 IsProcessed, so the select
			// list and the indexes must change together.
			String SqlStr = "select a.BXStatus,b.NodeRecallSet,b.PreProcessorList,b.IsProcessed from wf_instance_whole_property a,wf_instance_node_property b where a.InstanceID=b.InstanceID and a.InstanceID='"
                         + sqlEscape(InstanceID) + "'";

            // The caller owns the connection; nothing here opens, commits or closes it.
            vecData = db.performQuery(SqlStr, con);
            if (vecData == null || vecData.isEmpty())
                resultStr = "无法获取流程实例数据，可能当前实例已经办结";
            else{
                // Only the first row is inspected; if the join yields several node rows, the rest
                // are ignored.
                vecRow = (Vector)vecData.elementAt(0);
                // Checks run in the order parallel, node setting, user, processed, so the first
                // failing rule decides the message. A null column makes toString throw, which ends
                // in the catch block.
                if (vecRow.elementAt(0).toString().equals("1"))
                    resultStr = "并行节点不允许重办";
                else if(vecRow.elementAt(1).toString().equals("0"))
                    resultStr = "当前节点设置不允许重办";
                else if(checkUserPermit && !StringUtils.isPartOf((String)vecRow.elementAt(2),UserName,";"))
                    resultStr = "您不是上一环节办理人，无权进行重办！";
                else if(vecRow.elementAt(3).toString().equals("1"))
                    resultStr = "当前节点已经开始办理，不能进行重办！";
                else
                    resultStr = "ok";
            }
        }catch(Exception e){
            // The exception is rethrown right after logging, so this message is never returned to
            // the caller.
            resultStr = "执行重办失败，请与管理员取得联系！";
            WfLog.runtimeException(this,"ifCanRequestWFAgain",e);
            throw e;
        }

        return resultStr;
    }

    /**
     *  描述：检查流程实例是否允许撤办操作。
     *  流程属性必须满足以下条件才能进行撤办操作
     *      1、整体属性允许撤办
     *      2、当前用户为流程管理员或流程拟稿人
     *      3、流程尚未撤办
     * @param InstanceID 流程实例ID
     * @param con 数据库连接
     * @return 可以撤办时返回"ok",其它情况返回用于直接显示给用户的错误提示
     * @exception Exception
     */
    public String ifCanCancelWF(String InstanceID, String UserName, Connection con) throws Exception{
        DbControl db = DbControl.getInstance();
        String resultStr = "未知的错误";
        try{
            Vector vecRow;
            Vector vecData = new Vector();
            // Columns by position are 0 WFRecall, 1 WFStatus, 2 bDraft, 3 WFAdmin and 4 Author;
            // bDraft is selected but not read in this method.
            String SqlStr = "select WFRecall,WFStatus,bDraft,WFAdmin,Author from wf_instance_whole_property where InstanceID='" + sqlEscape(InstanceID) + "'";
            vecData = db.performQuery(SqlStr, con);
            if (vecData == null || vecData.isEmpty())
                resultStr = "无法获取流程实例数据，可能当前实例已经办结";
            else{
                vecRow = (Vector)vecData.elementAt(0);
                String wfStatus = (String) vecRow.get(1);
                if (vecRow.elementAt(0).toString().equals("0"))     //撤办属性
                    resultStr = "当前流程设置不允许撤办！";
                else if((checkUserPermit && !StringUtils.isPartOf((String)vecRow.elementAt(3),UserName,";"))
                    && !vecRow.elementAt(4).toString().equals(UserName))   //判断是否是流程管理员或流程拟稿人
                    resultStr = "您没有进行撤办的权限，请与流程管理员（" + (String)vecRow.elementAt(3) + "）取得联系！";
                else if(wfStatus != null && wfStatus.equals("3"))  //判断流程是否是已经撤办过的流程，不允许再次执行撤办操作
                    resultStr = "本流程已经撤办，不能再次执行撤办操作";
                else                   //正常状态下的撤办
                    resultStr = "ok";
            }
        }catch(Exception e){
            resultStr = "执行撤办失败，请与管理员取得联系！";
            WfLog.runtimeException(this,"ifCanCancelWF",e);
            throw e;
        }
        return resultStr;
    }
    /**
     *  描述：检查流程实例是否允许挂起操作。
     *  <br>流程属性必须满足以下条件才能进行挂起操作
     *      1、整体属性允许挂起<br>
     *      2、流程不是拟稿态，且处于正常流转状态<br>
     * @param InstanceID 流程实例ID
     * @param con 数据库连接
     * @return 可以挂起时返回"ok",其它情况返回用于给用户显示的错误提示
     * @exception Exception
     */
    public String ifCanHangWF(String InstanceID,String UserName, Connection con) throws Exception{
        DbControl db = DbControl.getInstance();
        String resultStr = "未知的错误";
        try{
            Vector vecRow;
            Vector vecData = new Vector();
            // Same column layout as the cancel check, with WFHangup in place of WFRecall at index
            // 0.
            String SqlStr = "select WFHangup,WFStatus,bDraft,WFAdmin,Author from wf_instance_whole_property where InstanceID='" + sqlEscape(InstanceID) + "'";
            vecData = db.performQuery(SqlStr, con);
            if (vecData == null || vecData.isEmpty()){
                resultStr = "无法获取流程实例数据，可能当前实例已经办结";
            }
            else{
                vecRow = (Vector)vecData.elementAt(0);
                if (vecRow.elementAt(0).toString().equals("0"))//流程是否有挂起的属性
                    resultStr = "当前流程设置不允许挂起！";
                else if(vecRow.elementAt(1).toString().equals("0") && !vecRow.elementAt(2).toString().equals("1")){//正常流转的流程来判断流程中是否拥有权限
                        if(checkUserPermit && !StringUtils.isPartOf((String)vecRow.elementAt(3),UserName,";") && !vecRow.elementAt(4).toString().equals(UserName)){
                            resultStr = "您没有进行流程挂起的权限，请与流程管理员（" + (String)vecRow.elementAt(3) + "）取得联系！";
                        }else{
                            resultStr = "ok";
                        }
                }
                else
                    resultStr = "当前流程状态（拟稿或者非正常流转中）不允许进行挂起操作！";
            }
        } catch(Exception e) {
            resultStr = "执行流程挂起失败，请与管理员取得联系！";
            WfLog.runtimeException(this,"ifCanHangWF",e);
            throw e;
        }
        return resultStr;
    }
    /**
     *  描述：检查流程实例是否允许唤醒操作。
     *  <br>
     *  流程属性必须满足以下条件才能进行唤醒操作
     *      1、整体属性允许唤醒
     *      2、流程不是拟稿态，且处于挂起状态
     * @param InstanceID 流程实例ID
     * @param con 数据库连接
     * @return 可以唤醒时返回"ok",其它情况返回用于给用户显示的错误提示
     * @exception Exception
     */
    public String ifCanWakeWF(String InstanceID, String UserName, Connection con) throws Exception{
        DbControl db = DbControl.getInstance();
        String resultStr = "未知的错误";
        try{
            Vector vecRow;
            Vector vecData = new Vector();
            String SqlStr = "select WFWake,WFStatus,bDraft,WFAdmin,Author from wf_instance_whole_property where InstanceID='" + sqlEscape(InstanceID) + "'";
            vecData = db.performQuery(SqlStr, con);
            if (vecData == null || vecData.isEmpty()) //可能当前实例已经办结，也有可能流程被删除了
                resultStr = "无法获取流程实例数据，可能当前实例已经办结";
            else{
                vecRow = (Vector)vecData.elementAt(0);
                if (vecRow.elementAt(0).toString().equals("0"))
                    resultStr = "当前流程设置不允许唤醒！";
                else if ( vecRow.elementAt(1).toString().equals("2") && !vecRow.elementAt(2).toString().equals("1")){
                    if(checkUserPermit && !StringUtils.isPartOf((String)vecRow.elementAt(3),UserName,";") && !vecRow.elementAt(4).toString().equals(UserName)){
                        resultStr = "您没有进行流程唤醒的权限，请与流程管理员（" + (String)vecRow.elementAt(3) + "）取得联系！";
                    }else{
                        resultStr = "ok";
                    }
                }
                else
                    resultStr = "当前流程状态（拟稿或者非挂起状态）不允许进行唤醒操作！";
            }
        } catch(Exception e) {
            resultStr = "执行流程唤醒失败，请与管理员取得联系！";
            WfLog.runtimeException(this,"ifCanWakeWF",e);
            throw e;
        }
        return resultStr;
    }
    /**
     * 描述：检查流程实例是否允许结束操作。
     * 流程拟稿人或当前节点办理人可以结束流程
     * @param InstanceID 流程实例ID
     * @param con 数据库连接
     * @return 可以结束时返回"ok",其它情况返回用于直接提交给用户显示的错误提示
     * @exception Exception
     */
    public String ifCanEndWF(String InstanceID, String UserName, Connection con) throws Exception{
        DbControl db = DbControl.getInstance();
        String resultStr = "未知的错误";
        try{
            Vector vecRow;
            Vector vecData = new Vector();
            // No flag or status is read here: ending depends only on whether the user is in
            // CurrentNodeUser (index 1) or equals Author (index 0).
            String SqlStr = "select a.Author,b.CurrentNodeUser from wf_instance_whole_property a,wf_instance_node_property b where a.InstanceID=b.InstanceID and a.InstanceID='" + sqlEscape(InstanceID) + "'";

            vecData = db.performQuery(SqlStr, con);
            if (vecData == null || vecData.isEmpty()) //可能当前实例已经办结，也有可能流程被删除了
                resultStr = "无法获取流程实例数据，可能当前实例已经办结";
            else{
                vecRow = (Vector)vecData.elementAt(0);
                // With CurrentNodeUser "u1;u2" and Author "u9", users u2 and u9 both get "ok",
                // while u3 is refused.
                if(checkUserPermit && !StringUtils.isPartOf((String)vecRow.elementAt(1),UserName,";") && !vecRow.elementAt(0).toString().equals(UserName)){
                    resultStr = "您没有进行流程结束的权限，只有当前环节办理人或者流程启动者才可以结束流程。";
                }else{
                    resultStr = "ok";
                }
            }
        } catch(Exception e) {
            resultStr = "执行流程结束失败，请与管理员取得联系！";
            WfLog.runtimeException(this,"ifCanEndWF",e);
            throw e;
        }
        return resultStr;
    }

    /**
     *  描述：检查流程实例是否允许取消虚办结操作。
     *
     * @param vo 流程参数（实例ID、当前用户）
     * @param con 数据库连接
     * @return 可以取消办结时返回"ok",其它情况返回用于直接提交给用户显示的错误提示
     * @exception Exception
     */
    public String ifCanCancelVirEnd(EVO vo, Connection con) throws Exception{
        String InstanceID = vo.getInstanceID();
        vo.getCurrentUserID();

        DbControl db = DbControl.getInstance();
        String resultStr = "未知的错误";
        try{
            Vector vecRow;
            Vector vecData = new Vector();
			// Selects the same six columns as the return check, but only WFStatus at index 0 is
			// used.
			String SqlStr = "select a.WFStatus,a.BXStatus,a.WFReturnBack,a.bDraft,b.NodeReturnBackSet,b.CurrentNodeUser from wf_instance_whole_property a,wf_instance_node_property b where a.InstanceID=b.InstanceID and a.InstanceID='"
                         + sqlEscape(InstanceID) + "'";

            vecData = db.performQuery(SqlStr, con);
            if (vecData == null || vecData.isEmpty())
                resultStr = "无法获取流程实例数据，不能进行取消办结操作";
            else{
                vecRow = (Vector)vecData.elementAt(0);
                String wfStatus = (String)vecRow.elementAt(0);
                // Only WFStatus "4", the virtual-end state, allows cancelling; a null or any other
                // value gives the refusal message.
                if (wfStatus != null && wfStatus.equals("4"))
                    resultStr = "ok";
                else
                    resultStr = "流程不处于虚似办结状态，不能执行取消办结操作";
            }
        }catch(Exception e){
            resultStr = "执行退回失败，请与管理员取得联系！";
            WfLog.runtimeException(this,"ifCanReturnBack",e);
            throw e;
        }

        return resultStr;
    }

    /**
     *  描述：检查流程实例是否允许退回操作。
     * 利用  WFStatus,bDraft 来决定退回
     * @param vo 流程参数（实例ID、当前用户）
     * @param con 数据库连接
     * @return 可以退回时传回"ok",其它情况返回用于直接提交给用户显示的错误提示
     * @exception Exception
     */
    public String ifCanReturnBack(EVO vo, Connection con) throws Exception{
        String InstanceID = vo.getInstanceID();
        String UserName = vo.getCurrentUserID();

        DbControl db = DbControl.getInstance();
        String resultStr = "未知的错误";
        try{
            Vector vecRow;
            Vector vecData = new Vector();
			String SqlStr = "select a.WFStatus,a.BXStatus,a.WFReturnBack,a.bDraft,b.NodeReturnBackSet,b.CurrentNodeUser from wf_instance_whole_property a,wf_instance_node_property b where a.InstanceID=b.InstanceID and a.InstanceID='"
                         + sqlEscape(InstanceID) + "'";

            vecData = db.performQuery(SqlStr, con);
            if (vecData == null || vecData.isEmpty())
                resultStr = "无法获取流程实例数据，可能当前实例已经办结";
            else{
                vecRow = (Vector)vecData.elementAt(0);
                // BXStatus "1" (parallel node) is refused before any other column is read.
                if (vecRow.elementAt(1).toString().equals("1"))
                    resultStr = "并行节点不允许退回";
                else{
                    String WFStatus,WFReturnBack,bDraft,NodeReturnBackSet;
                    WFStatus = (String)vecRow.elementAt(0);
                    WFReturnBack = (String)vecRow.elementAt(2);
                    bDraft = (String)vecRow.elementAt(3);
                    NodeReturnBackSet = (String)vecRow.elementAt(4);
                    // Either the instance-level WFReturnBack or the node-level NodeReturnBackSet
                    // set to "0" blocks returning. These strings are dereferenced directly, so a
                    // null in either column throws into the catch block.
                    if(WFReturnBack.equals("0") || NodeReturnBackSet.equals("0"))//判断流程或节点是否有权限
                        resultStr = "当前流程设置不允许退回操作！";
                    else if(WFStatus.equals("0") && !bDraft.equals("1"))//正常流转的流程来判断流程中是否拥有权限
                        {
                            // Only the current node's handler list (index 5) is consulted here;
                            // administrators and the author get no exception as they do in the
                            // cancel, hang-up and jump checks.
                            if(checkUserPermit && !StringUtils.isPartOf((String)vecRow.elementAt(5),UserName,";")){
                                resultStr = "您不是当前节点办理人，不能进行退回操作！";
                            }else{
                                resultStr = "ok";
                            }
                        }
                        else
                            resultStr = "当前流程状态（拟稿或者非正常流转状态）不允许进行退回操作！";
                }
            }
        }catch(Exception e){
            resultStr = "执行退回失败，请与管理员取得联系！";
            WfLog.runtimeException(this,"ifCanReturnBack",e);
            throw e;
        }

        return resultStr;
    }

    /**
     *  描述：检查流程实例是否允许打回操作。
     * 利用当前节点办理人、是否最后办理人及节点打回设置来决定打回
     * @param vo 流程参数（实例ID、当前用户、节点ID）
     * @param con 数据库连接
     * @return 可以打回时传回"ok",其它情况返回用于直接提交给用户显示的错误提示
     * @exception Exception
     */
    public String ifCanCallBack(EVO vo, Connection con) throws Exception{
        String InstanceID = vo.getInstanceID();
        String UserName = vo.getCurrentUserID();
        String NodeID = vo.getNodeID();

        DbControl db = DbControl.getInstance();
        String resultStr = "未知的错误";
        try{
            Vector vecRow;
            Vector vecData = new Vector();
            // Unlike the other checks, this query is narrowed by the NodeID taken from vo, so vo
            // must carry the node before the call.
            String SqlStr = "select CurrentNodeUser,IsLastUser,NextNodeID from wf_instance_node_property where InstanceID='" + sqlEscape(InstanceID) + "' and NodeID='" + sqlEscape(NodeID) + "'";

            vecData = db.performQuery(SqlStr, con);
            if (vecData == null || vecData.isEmpty())
                resultStr = "无法获取流程实例数据，可能当前实例已经办结";
            else{
                vecRow = (Vector)vecData.elementAt(0);

                if(checkUserPermit && !StringUtils.isPartOf((String)vecRow.elementAt(0),UserName,";"))
                    resultStr = "您不是当前节点办理人，不能进行打回操作！";
                else if (vecRow.elementAt(1) != null && vecRow.elementAt(1).toString().equals("0"))
                    resultStr = "您不是当前节点的最后办理人，不允许打回";
                else{
                    // The call-back setting comes from WFCache rather than the query, so it
                    // reflects cached node configuration keyed by NodeID alone. A null result from
                    // the cache would throw into the catch block.
                    VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
                    if(wnp.NodeCallBackSet.equals("0"))
                        resultStr = "流程节点设置不允许打回";
                    else{
                        resultStr = "ok";
                    }
                }
            }
        }catch(Exception e){
            resultStr = "执行打回失败，请与管理员取得联系！";
            WfLog.runtimeException(this,"ifCanCallBack",e);
            throw e;
        }
        return resultStr;
    }

    /**
     *  描述：检查流程实例是否允许协办操作。
     * 利用  WFStatus,bDraft 来决定协办
     * @param vo 流程参数（实例ID、当前用户），会写入当前节点ID
     * @param con 数据库连接
     * @return 可以协办时传回"ok",其它情况返回用于直接提交给用户显示的错误提示
     * @exception Exception
     */
    public String ifCanAssist(EVO vo, Connection con) throws Exception{
        DbControl db = DbControl.getInstance();
        String resultStr = "未知的错误";
        try{
            Vector vecRow;
            Vector vecData = new Vector();
            // Columns by position are 0 WFStatus, 1 bDraft, 2 NodeID, 3 NodeStatus and 4
            // CurrentNodeUser.
            String SqlStr = "select a.WFStatus,a.bDraft,b.NodeID,b.NodeStatus,b.CurrentNodeUser from wf_instance_whole_property a,wf_instance_node_property b where a.InstanceID=b.InstanceID and a.InstanceID='" + sqlEscape(vo.getInstanceID()) + "'";

            vecData = db.performQuery(SqlStr, con);
            if (vecData == null || vecData.isEmpty())
                resultStr = "无法获取流程实例数据，可能当前实例已经办结";
            else{
                vecRow = (Vector)vecData.elementAt(0);
                // The NodeID is written into vo before any rule is checked, so the caller receives
                // it even when the answer is a refusal.
                vo.setNodeID((String)vecRow.elementAt(2));      //获取当前流程的NodeID

                String NodeStatus,CurrentNodeUser;
                NodeStatus = (String)vecRow.elementAt(3);   //节点状态
                CurrentNodeUser = (String)vecRow.elementAt(4);      //当前节点办理人

                // NodeStatus is trimmed before comparison, so a padded value such as "8 " is still
                // refused. This test comes before the flow-state test.
                if(NodeStatus.trim().equals("8")) // 节点状态为8时不允许协办
                    resultStr = "当前节点设置不允许协助办理操作！";
                else if(vecRow.elementAt(0).toString().equals("0") && !vecRow.elementAt(1).toString().equals("1")){//正常流转且非拟稿态
                    if(checkUserPermit && !StringUtils.isPartOf(CurrentNodeUser, vo.getCurrentUserID(), ";"))
                        resultStr = "您不是当前节点办理人，不能进行协助办理操作！";
                    else{
                        resultStr = "ok";
                    }
                }
                else
                    resultStr = "当前流程状态（拟稿或者非正常流转状态）不允许进行协助办理操作！";
            }
        }catch(Exception e){
            resultStr = "执行协助办理失败，请与管理员取得联系！";
            WfLog.runtimeException(this,"ifCanAssist",e);
            throw e;
        }

        return resultStr;
    }


    /**
     *  描述：检查流程实例是否允许转办操作 。
     * 利用  WFStatus,bDraft 来决定转办
     * @param vo 流程参数（实例ID、当前用户），会写入当前节点ID
     * @param con 数据库连接
     * @return 可以转办时传回"ok",其它情况返回用于直接提交给用户显示的错误提示
     * @exception Exception
     */
    public String ifCanChangeWF(EVO vo, Connection con) throws Exception{
        DbControl db = DbControl.getInstance();
        String resultStr = "未知的错误";
        try{
            Vector vecRow;
            Vector vecData = new Vector();
            // Columns by position are 0 WFChange, 1 WFStatus, 2 bDraft, 3 WFAdmin, 4 Author, 5
            // NodeID, 6 NodeChangeSet and 7 CurrentNodeUser. WFAdmin and Author are selected, but
            // permission uses only the current handler list.
            String SqlStr = "select a.WFChange,a.WFStatus,a.bDraft,a.WFAdmin,a.Author,b.NodeID,b.NodeChangeSet,b.CurrentNodeUser from wf_instance_whole_property a,wf_instance_node_property b where a.InstanceID=b.InstanceID and a.InstanceID='" + sqlEscape(vo.getInstanceID()) + "'";

            vecData = db.performQuery(SqlStr, con);
            if (vecData == null || vecData.isEmpty())
                resultStr = "无法获取流程实例数据，可能当前实例已经办结";
            else{
                vecRow = (Vector)vecData.elementAt(0);
                // As in the assist check, vo receives the current NodeID whatever the outcome.
                vo.setNodeID((String)vecRow.elementAt(5));

                String NodeChangeSet,CurrentNodeUser;

                NodeChangeSet = (String)vecRow.elementAt(6);
                CurrentNodeUser = (String)vecRow.elementAt(7);
                // Either the instance WFChange flag or the node NodeChangeSet set to "0" blocks
                // transfer, before the status and user tests run.
                if (vecRow.elementAt(0).toString().equals("0") || NodeChangeSet.equals("0")){
                    resultStr = "当前流程设置不允许转办操作！";
                }
                else if(vecRow.elementAt(1).toString().equals("0") && !vecRow.elementAt(2).toString().equals("1")){//正常流转的流程来判断流程中是否拥有权限
                    if(checkUserPermit && !StringUtils.isPartOf(CurrentNodeUser, vo.getCurrentUserID(), ";")){
                        resultStr = "您不是当前节点办理人，不能进行转办操作！";
                    }else{
                        resultStr = "ok";
                    }
                }
                else
                    resultStr = "当前流程状态（拟稿或者非正常流转状态）不允许进行转办操作！";
            }
        }catch(Exception e){
            resultStr = "执行转办失败，请与管理员取得联系！";
            WfLog.runtimeException(this,"ifCanChangeWF",e);
            throw e;
        }

        return resultStr;
    }
    /**
     *  描述：检查流程实例是否允许跳转操作 。
     *
     * @param InstanceID 流程实例ID
     * @param con 数据库连接
     * @return 可以跳转时传回"ok",其它情况返回用于直接显示给用户的错误提示
     * @exception Exception
     */
    public String ifCanJumpWF(String InstanceID, String UserName, Connection con)
      throws Exception {
        DbControl db = DbControl.getInstance();
        String resultStr = "未知的错误";
        try {
            Vector vecRow;
            Vector vecData = new Vector();
            // The column order differs from the other instance-only queries: WFStatus is at index
            // 0 and WFJump at index 1.
            String SqlStr =
                "select WFStatus,WFJump,bDraft,WFAdmin,author from wf_instance_whole_property "+
                "where InstanceID='"+sqlEscape(InstanceID) +"'";
            vecData = db.performQuery(SqlStr, con);
            if (vecData == null || vecData.isEmpty())
                resultStr = "无法获取流程实例数据，可能当前实例已经办结";
            else {
                vecRow = (Vector)vecData.elementAt(0);

                // After the WFJump flag, jumping requires normal flow and non-draft, then the
                // administrator-or-author rule. For example, WFJump "1", WFStatus "0" and bDraft
                // "1" return the state message without checking the user.
                if (vecRow.elementAt(1).toString().equals("0")) //流程是否有跳转的属性
                    resultStr = "当前流程设置不允许跳转！";
                else if(vecRow.elementAt(0).toString().equals("0") && !vecRow.elementAt(2).toString().equals("1")){
                        if(checkUserPermit && !StringUtils.isPartOf((String)vecRow.elementAt(3),UserName,";") && !vecRow.elementAt(4).toString().equals(UserName)){
                            resultStr = "您没有进行流程跳转的权限，请与流程管理员（" + (String)vecRow.elementAt(3) + "）取得联系！";
                        }else{
                            resultStr = "ok";
                        }
                }
                else
                    resultStr = "当前流程状态（拟稿或者非正常流转中）不允许进行跳转操作！";
            }
        }
        catch (Exception e) {
            resultStr = "执行跳转失败，请与管理员取得联系！";
            WfLog.runtimeException(this, "ifCanChangeWF", e);
            throw e;
        }
        return resultStr;
    }
}
