package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.ext.AppExtFactory;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.org.OrgFactory;
import com.obmerex.echain.util.DatetimeUtils;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.model.VO_wf_node_field_property;
import com.obmerex.echain.workflow.model.VO_wf_node_property;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Entry points for take-back (重办) and for listing reassignment users (转办). Each uses the caller's
 * connection when one is set on the EVO; otherwise it opens its own, and only then commits, rolls
 * back or frees it.
 */
public class WorkFlowClient {
    /**
     * 重办 获取EVO对象
     * 传入的是EVO对象，传入的参数：
     * 必须的：InstanceID、CurrentUserID
     * 返回的是EVO对象，返回的参数：
     * NextNodeID、NextNodeName、NextNodeUser、WFSign、Sign、Tip
     */
    public EVO wfTakeBack(EVO vo) throws Exception {
        long dst = System.currentTimeMillis();
        EVO obj = new EVO();
        String InstanceID = vo.getInstanceID();
        String CurrentUserID = vo.getCurrentUserID();
        // The document always comes back to the user who takes it back, so the next user is the
        // current user on both objects.
        obj.setNextNodeUser(CurrentUserID);
        vo.setNextNodeUser(CurrentUserID);
        //记录日志
        WfLog.log(0, "重办wfTakeBack(),InstanceID:" + InstanceID + ";CurrentUserID:" + CurrentUserID);
        //检验参数完整性
        if (InstanceID == null || CurrentUserID == null ||
            InstanceID.equals("") || CurrentUserID.equals("")) {
            WfLog.paramException(this, "wfTakeBack", vo);
            obj.setSign(1);
            obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
        } else {
            DbControl db = DbControl.getInstance();
            WfTrack wt = WfTrack.getInstance();
            Connection cn = null;
            boolean bClose = true;
            try {
                if (vo.getConnection() != null) {
                    cn = vo.getConnection();
                    bClose = false;
                } else {
                    cn = db.getConnection();
                    // Stored on the EVO so later calls that receive vo work on the same
                    // connection. The reference stays on vo after the finally block frees it.
                    vo.setConnection(cn);
                }
	            //权限验证
		        String ifok = Permit.getInstance().ifCanRequestWFAgain(vo, cn);
	            // Any value other than "ok" is the refusal message and becomes the Tip.
	            if (ifok.equals("ok")) {
					//如果界面填入了<批示意见>,则作为一次文档的审批意见保存进数据库
					if(vo.getCommentVO()!=null&&vo.getCommentVO().getCommentContent()!=null){
						WfEngine.getInstance().setComment(vo.getCommentVO(), cn);
					}
					if (vo.getNodeorgid() == null || vo.getNodeorgid().equals("")) {
						vo.setNodeorgid(OrgFactory.getInstance().getOrgClass().getOrgIdByUser(CurrentUserID,cn));
					}
		            Vector vecData = new Vector();
		            // Quotes are doubled to keep the ID a single literal. The elementAt indices
		            // below follow this select list, 0 IsWFSet through 14 NodeAcceptTime, so
		            // reordering columns shifts every read.
		            String SqlStr = "select a.IsWFSet,a.WFID,a.WFName,a.WFSign,a.WFAppID,a.FlowTrace,a.WFMainFormID,a.orgid,a.formdata,b.PreNodeName,b.PreNodeID,b.NodeID,b.NodeName,b.AllProcessor,b.NodeAcceptTime from wf_instance_whole_property a,wf_instance_node_property b where a.InstanceID=b.InstanceID and a.InstanceID='" + InstanceID.replace("'", "''") + "'";
		            vecData = db.performQuery(SqlStr, cn);
	                // With no matching row, elementAt(0) throws, and the catch block rolls back
	                // and rethrows.
	                Vector vecRow = (Vector) vecData.elementAt(0);
	                String IsWFSet = (String) vecRow.elementAt(0);
	                String wfid = (String) vecRow.elementAt(1);
	                vo.setWFID(wfid);
	                vo.setWFName((String) vecRow.elementAt(2));
	                String WFSign = (String) vecRow.elementAt(3);
	                String WFAppID = (String) vecRow.elementAt(4);
	                String FlowTrace = ((String) vecRow.elementAt(5)).trim();
	                String WFMainFormID = (String) vecRow.elementAt(6);
	                String orgid = (String) vecRow.elementAt(7);
	                vo.setOrgid(orgid);
	                String formdata = (String) vecRow.elementAt(8);
					// Stored form data is merged over an existing map and wins on equal keys; an
					// empty or null map is replaced outright.
					if(vo.paramMap!=null&&vo.paramMap.size()!=0){
						vo.paramMap.putAll(StringUtils.convertStrToHashMap(formdata));
					}else{
						vo.paramMap = StringUtils.convertStrToHashMap(formdata);
					}
	                String PreNodeID = (String) vecRow.elementAt(10);
	                // The target of take-back is the previous node, so its cached properties drive
	                // everything that is written below.
	                VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(PreNodeID);
					vo.setNodeSign(wnp.NodeSign);
	                String NodeID = (String) vecRow.elementAt(11);
	                String NodeName = (String) vecRow.elementAt(12);
	                vo.setNodeID(NodeID);
	                vo.setNodeName(NodeName);
	                vo.setNextNodeID(PreNodeID); //上一节点ID
	                // The current user is appended to the processors, e.g. "u1;u2" with "u3" gives
	                // "u1;u2;u3". A null column yields just the current user.
	                String AllProcessor = vecRow.elementAt(13)==null?CurrentUserID:((String)vecRow.elementAt(13)).trim()+";"+CurrentUserID;
                    //轨迹
                    if (IsWFSet.equals("2")) {
                        String strsql = "select roleid from wf_node_record where instanceid='" + InstanceID.replace("'", "''") + "' and nodeid='" + PreNodeID.replace("'", "''") + "'";
                        Vector vecro = db.performQuery(strsql, cn);
                        Vector vectRowRole    = null;
                        // Without a recorded row for the previous node, the closing record carries
                        // no role.
                        if (vecro != null && vecro.size() > 0)
                        {
                            vectRowRole = (Vector) vecro.get(0);
                        }
                        
                        EVO votmp = new EVO();
                        votmp.setInstanceID(InstanceID);
                        votmp.setNodeID(NodeID);
                        votmp.setNodeName(NodeName);
                        votmp.setCurrentUserID(CurrentUserID);
                        votmp.setNextNodeID(PreNodeID);
                        votmp.setNextNodeName(wnp.NodeName);
		                if (vectRowRole != null && vectRowRole.size() > 0) {
                            votmp.setRoleid((String) vectRowRole.get(0));
                        }
                        votmp.setNextNodeUser(CurrentUserID);
                        votmp.setTip("执行重办操作，该文档被拿回重新办理！");
                        votmp.setOrgid(orgid);
                        votmp.setNodeAcceptTime((String) vecRow.elementAt(14));
                        wt.wfTrackNodeRecordEnd(votmp, true, cn);
                    }
                    obj.setNextNodeID(PreNodeID);
                    obj.setNextNodeName(wnp.NodeName);
                    // The previous node is appended to the trace, e.g. "n1;n2" with n1 gives
                    // "n1;n2;n1".
                    FlowTrace = FlowTrace + ";" + PreNodeID;
                    Vector vecFields = new Vector();
	                vecFields.addElement(new Field("FlowTrace", FlowTrace)); //轨迹信息
	                db.doUpdate("wf_instance_whole_property", vecFields, "InstanceID='" + InstanceID.replace("'", "''") + "'", cn);//更新实例主文件表
                    //节点
                    vecFields = new Vector();
	                vecFields.addElement(new Field("NodeID", PreNodeID)); //上一节点ID
	                vecFields.addElement(new Field("NodeName", wnp.NodeName));
	                vecFields.addElement(new Field("NodeSign", wnp.NodeSign));
                    // The list goes through delSameElement and then gets a trailing separator,
                    // e.g. "u1;u2;u3;".
                    AllProcessor = StringUtils.delSameElement(AllProcessor, ";") + ";";
                    String CurrentNodeUser = CurrentUserID + ";";
	                vecFields.addElement(new Field("AllProcessor", AllProcessor)); //参与者
	                vecFields.addElement(new Field("CurrentNodeUsers", CurrentNodeUser)); //当前参与者
	                vecFields.addElement(new Field("CurrentNodeUser", CurrentNodeUser));
	                vecFields.addElement(new Field("IsLastUser", "1")); //最后一个处理人
	                vecFields.addElement(new Field("IsProcessed", "1"));
                    // Collects the codes of fields whose control type is "A". Order follows the
                    // map's iteration, and the list stays empty when none match.
                    String NodeActionList = "";
                    String key = "";
                    Iterator it = wnp.hmNodeFieldProperty.keySet().iterator();
                    while (it.hasNext()) {
                        key = (String) it.next();
                        VO_wf_node_field_property wnfp = (VO_wf_node_field_property) wnp.hmNodeFieldProperty.get(key);
                        if (wnfp.FieldControlType.equals("A")) {
                            NodeActionList = NodeActionList + ";" + wnfp.FieldCode;
                        }
                    }
                    if (NodeActionList.length() > 0) {
                        // Drops the leading separator, e.g. ";save;send" becomes "save;send".
                        NodeActionList = NodeActionList.substring(1, NodeActionList.length());
                    }
                    String NodeUserModifyType = wnp.NodeEditControl;
	                // Status "4" and errtxt mark the node as taken back. The recall, change,
	                // return and urge flags are all reset to "0".
	                vecFields.addElement(new Field("NodeStatus", "4")); //重办状态
	                vecFields.addElement(new Field("NodeActionList", NodeActionList));
	                vecFields.addElement(new Field("NodeRequest", "2"));
	                vecFields.addElement(new Field("NodeUserModifyType", NodeUserModifyType));
	                vecFields.addElement(new Field("errtxt", "当前节点正处于重办状态")); //重办内容
	                vecFields.addElement(new Field("NodeRecallSet","0"));
	                vecFields.addElement(new Field("NodeChangeSet", "0"));
	                vecFields.addElement(new Field("NodeReturnBackSet", "0"));
	                vecFields.addElement(new Field("NodeUrgeSet", "0"));
                    //环节时间
                    String NodePlanEndTime = "";
                    String nowtime = DatetimeUtils.getNowDateTimeString();
                    // The node's duration is used only when time-limit notification is "1" and a
                    // duration is set. Otherwise the plan end is three days after now.
                    if (wnp.NodeTimelimitNotification != null && wnp.NodeTimelimitNotification.equals("1")) {
                        String NodeDurationTime = "";
                        if (wnp.NodeDurationTime != null && !wnp.NodeDurationTime.equals("")) {
                            NodeDurationTime = wnp.NodeDurationTime;
                        } else {
                            NodeDurationTime = "D3"; //三天后
                        }
                        NodePlanEndTime = DatetimeUtils.convertDateTimeString(nowtime, NodeDurationTime, "after");
                    } else {
                        NodePlanEndTime = DatetimeUtils.convertDateTimeString(nowtime, "D3", "after"); //默认三天后
                    }
	                vecFields.addElement(new Field("NodePlanEndTime", NodePlanEndTime)); //计划结束时间
	                vecFields.addElement(new Field("NodeStartTime", nowtime));
	                vecFields.addElement(new Field("NodeAcceptTime", nowtime));
                    String NodeFormID = wnp.NodeFormID;
                    // A node without its own form falls back to the workflow's main form.
                    if (NodeFormID == null || NodeFormID.equals("")) {
                        NodeFormID = WFMainFormID;
                    }
	                vecFields.addElement(new Field("WFNodeFormID", NodeFormID));
                    // A new record for the previous node is started, and its NodeNumber is written
                    // with the node update so the two match. This must run before that update.
                    if (IsWFSet.equals("2")) {
                        HashMap hmParam = new HashMap();
		                hmParam.put("NodeName", wnp.NodeName);
		                hmParam.put("NodeID", PreNodeID); //上一节点ID
			            hmParam.put("errtxt", "当前节点正处于重办状态"); //重办内容
			            hmParam.put("NodeStatus", "4");
		                hmParam.put("PreNodeName", wnp.NodeName);
		                hmParam.put("NodeUserModifyType", NodeUserModifyType);
                        hmParam.put("NodePlanEndTime", DatetimeUtils.getNowDateTimeString());
                        hmParam.put("CurrentNodeUsers", vo.getCurrentUserID());
                        hmParam.put("CurrentNodeUser", vo.getCurrentUserID());
                        hmParam.put("originalusers", vo.getCurrentUserID());
                        hmParam.put("PreProcessorList", vo.getCurrentUserID());
                        hmParam.put("IsLastUser", "1");
                        hmParam.put("WFID", vo.getWFID());
                        hmParam.put("WFName", vo.getWFName());
                        hmParam.put("FlowTrace", FlowTrace);
                        hmParam.put("nodeorgid", vo.getNodeorgid());
                        HashMap hm = wt.wfTrackNextNodeRecordInitialize(InstanceID, PreNodeID, hmParam, cn);
                        String NodeNumber = (String) hm.get("NodeNumber");
                        vecFields.addElement(new Field("NodeNumber", NodeNumber));
                    }
                    // An empty node org leaves the stored nodeorgid unchanged.
                    if (vo.getNodeorgid() != null && vo.getNodeorgid().length() > 0) {
                        vecFields.addElement(new Field("nodeorgid", vo.getNodeorgid()));
                    }
	                db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='" + InstanceID.replace("'", "''") + "'", cn); //更新实例节点文件表
                    //处理当前操作的扩展
                    WfEngine.getInstance().executeFlowAppExt("txtExtrequestback", vo, cn);
                    Map hmExt = new HashMap();
                    hmExt.put("CurrentNodeUser", CurrentNodeUser);
                    hmExt.put("AllProcessor", AllProcessor);
                    AppExtFactory.getInstance().getAppExtClass(wfid).afterTakeBack(vo, hmExt);
                    OrgClass orgclass = OrgClass.getInstance();
	                // The returned NextNodeUser is turned from an ID into a display name.
	                obj.setNextNodeUser(orgclass.getUserNameByUserID(obj.getNextNodeUser(), cn));
                    obj.setSign(0);
                    obj.setTip("重办处理成功，文档已经拿回到上一环节重新办理！");
                    obj.setWFSign(WFSign);
                    WfLog.log(2, "执行重办操作,调用方法wfTakeBack(),当前用户：" + CurrentUserID + ",实例号：" + InstanceID + ",所属应用：" + WFAppID);
                } else {
                    obj.setSign(1);
                    obj.setTip(ifok);
                    WfLog.log(4, "执行重办异常：" + ifok);
                }
                // Commits only an owned connection with autocommit off. A caller's connection is
                // left for the caller to commit.
                if (!WfPropertyManager.getInstance().autocommit && bClose) {
                    cn.commit();
                }
            } catch (Exception e) {
                // Only an owned connection is rolled back. The Sign and Tip set next are lost,
                // because the exception is rethrown.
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
                obj.setSign(1);
                obj.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
                WfLog.runtimeException(this, "wfTakeBack", e);
                throw e;
            } finally {
                // A caller-supplied connection is never freed here.
                if (cn != null && bClose) {
                    try {
                        db.freeConnection(cn);
                    } catch (Exception e) {
                        WfLog.log(4, "释放当前数据库连接时出现异常");
                        e.printStackTrace();
                    }
                }
            }
        }
        WfLog.log(0, "执行操作：重办wfTakeBack(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
        return obj;
    }
    /**
     * 转办获取转办用户列表
     * 传入的是EVO对象，传入的参数：
     * 必须的：InstanceID、CurrentUserID、NodeID、Orgid
     * 返回的是EVO对象，返回的参数：
     * 会设置一个paramMap，其中ID和Name分别是要转办人的ID和姓名
     */
    public EVO getChangeUser(EVO vo) throws Exception {
        long dst = System.currentTimeMillis();
        String InstanceID = vo.getInstanceID();
        String CurrentUserID = vo.getCurrentUserID();
        String NodeID = vo.getNodeID();
        EVO obj = new EVO();
        // Every result, including refusals and errors, carries MulteitFlag "1".
        obj.setMulteitFlag("1");
        //记录日志
        WfLog.log(0, "转办getChangeUser(),InstanceID:" + InstanceID + ";CurrentUserID:" + CurrentUserID);
        //检验参数完整性
        if (InstanceID == null || CurrentUserID == null ||
            InstanceID.equals("") || CurrentUserID.equals("")) {
            WfLog.paramException(this, "getChangeUser", vo);
            obj.setSign(1);
            obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
        } else {
            DbControl db = DbControl.getInstance();
            Connection cn = null;
            boolean bClose = true;
            try {
                if (vo.getConnection() != null) {
                    cn = vo.getConnection();
                    bClose = false;
                } else {
                    // Unlike take-back, the opened connection is not stored on vo.
                    cn = db.getConnection();
                }
	            //权限验证
                String ifok = Permit.getInstance().ifCanChangeWF(vo, cn);
                if (ifok.equals("ok")) {
                    if (NodeID == null || NodeID.equals("") || NodeID.equals("null")) {
                        NodeID = vo.getNodeID();
                    }
                    String orgid = vo.getOrgid();
                    OrgClass orgclass = OrgClass.getInstance();
                    VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
                    String NodeUsersList = wnp.NodeUsersList;
                    String NodeUsersCompute = wnp.NodeUsersCompute;
                    // "${alluser}" returns early with Exb set and an empty paramMap. The finally
                    // block still frees the connection, but the timing log is skipped.
                    if (NodeUsersList != null && NodeUsersList.equals("${alluser}")) {
                        obj.setExb(true);
                        return obj;
                    }
                    String userlist = orgclass.convertPersonsList_str(vo, NodeUsersList, NodeUsersCompute, cn);
					// StringTokenizer skips empty tokens, so "a;;b;" yields a and b. A repeated ID
					// keeps only one entry, keyed by ID with the name as value.
					StringTokenizer st = new StringTokenizer(userlist, ";");
					String strTemp = "";
					while (st.hasMoreElements()) {
					    strTemp = (String) st.nextElement();
					    obj.paramMap.put(strTemp, orgclass.getNameByID(orgid, strTemp, cn));
					}
                } else {
                    obj.setSign(1);
                    obj.setTip(ifok);
                    WfLog.log(4, "执行转办异常：" + ifok);
                }
            } catch (Exception e) {
                // This Tip never reaches the caller, because the exception is rethrown.
                obj.setSign(1);
                obj.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
                WfLog.runtimeException(this, "getChangeUser", e);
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
        }
        WfLog.log(0, "执行操作：转办getChangeUser(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
        return obj;
    }
}
