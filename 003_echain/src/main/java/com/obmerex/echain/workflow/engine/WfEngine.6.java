package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.ext.AppExtFactory;
import com.obmerex.echain.jci.JCIEval;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.DatetimeUtils;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.exception.RunRouteScriptException;
import com.obmerex.echain.workflow.model.VO_wf_node_property;
import com.obmerex.echain.workflow.model.VO_wf_whole_property;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class WfEngine {
    /**
     * 结束流程：把流程信息存入历史表并删除运行中的流程数据；结束子流程时恢复父流程的运行状态
     *
     * @param vo 流程参数
     * @param cn 数据库连接
     * @return EVO
     */
    public EVO wfEndWFWholeDocSubmit(EVO vo, Connection cn) throws Exception {
        // The result sign is 5 when the process ended, 0 when a sub-process ended and returned to
        // its parent, and 1 when it could not end.
        EVO obj = new EVO();
        String InstanceID = vo.getInstanceID();
        String CurrentUserID = vo.getCurrentUserID();
        String NodeID = vo.getNodeID();
        DbControl db = DbControl.getInstance();
        WfTrack wt = WfTrack.getInstance();
        try {

            // A connection already set on vo is kept. Only a missing one is filled from cn.
            if (vo.getConnection() == null) {
                vo.setConnection(cn);
            }
            OrgClass.getInstance();
            String nowtime = DatetimeUtils.getNowDateTimeString();
            String SqlStr = "select a.bizseqno,a.custID,a.custName,a.IsWFSet,a.clientsign,a.WFID,a.WFName,"
                    + "a.WFSign,a.WFJobName,a.WFStartTime,a.WFPlanEndTime,a.WFAppID,a.WFAppName,"
                    + "a.WFMainFormID,a.WFAdmin,a.WFReaders,a.author,a.AppSign,a.SPStatus,a.FlowTrace,a.orgid,a.exv10,a.exv19,a.exv32,a.exv50,a.exv100,a.sysid,"
                    + "b.NodeName,b.AllProcessor,b.NodeAcceptTime "
                    + "from wf_instance_whole_property a,wf_instance_node_property b where a.InstanceID=b.InstanceID and a.InstanceID='" + escapeSqlValue(InstanceID) + "'";
            Vector vecData = db.performQuery(SqlStr,cn);
            // At least one joined row is required; none makes elementAt(0) throw. Only the first
            // row is used if the instance has several node rows.
            Vector vecRow = (Vector) vecData.elementAt(0);
            String IsWFSet = (String) vecRow.elementAt(3);
            String WFID = (String) vecRow.elementAt(5);
            String WFName = (String) vecRow.elementAt(6);
            String WFMainFormID = (String) vecRow.elementAt(13);

            vo.setBizseqno((String) vecRow.elementAt(0));
            vo.setWFID(WFID);

            vo.setWFName(WFName);
            obj.setFormid(WFMainFormID);

            // The history trace is the stored trace with ";WFEND" appended.
            String FlowTrace = (String) vecRow.elementAt(19) + ";WFEND";
            String NodeName = (String) vecRow.elementAt(27);
            // The current user is appended so the ender counts as a processor in the reader lists
            // below.
            String AllProcessor = (String) vecRow.elementAt(28) + ";" + CurrentUserID;

            //把流程信息存入历史表
            Vector vecFields = new Vector();
            vecFields.addElement(new Field("InstanceID", InstanceID));
            vecFields.addElement(new Field("bizseqno", (String) vecRow.elementAt(0)));
            vecFields.addElement(new Field("custID", (String) vecRow.elementAt(1)));
            vecFields.addElement(new Field("custName", (String) vecRow.elementAt(2)));
            vecFields.addElement(new Field("IsWFSet", IsWFSet));
            vecFields.addElement(new Field("clientsign", (String) vecRow.elementAt(4)));
            vecFields.addElement(new Field("WFID", WFID));
            vecFields.addElement(new Field("WFName", WFName));
            vecFields.addElement(new Field("WFSign", (String) vecRow.elementAt(7)));
            vecFields.addElement(new Field("WFJobName", (String) vecRow.elementAt(8)));

            String WFStartTime = (String) vecRow.elementAt(9);
            vecFields.addElement(new Field("WFStartTime", WFStartTime));
            vecFields.addElement(new Field("WFEndTime", nowtime));
            vecFields.addElement(new Field("WFPlanEndTime", (String) vecRow.elementAt(10)));
            vecFields.addElement(new Field("WFAppID", (String) vecRow.elementAt(11)));
            vecFields.addElement(new Field("WFAppName", (String) vecRow.elementAt(12)));
            vecFields.addElement(new Field("FormID", WFMainFormID));
            vecFields.addElement(new Field("FormFlow", vo.getFormflow()));
            String WFAdmin = (String) vecRow.elementAt(14);
            String WFReaders = (String) vecRow.elementAt(15);
            vecFields.addElement(new Field("WFAdmin", WFAdmin));
            vecFields.addElement(new Field("WFReaders", WFReaders));
            vecFields.addElement(new Field("author", (String) vecRow.elementAt(16)));
            vecFields.addElement(new Field("lastuser", CurrentUserID));
            vecFields.addElement(new Field("AppSign", (String) vecRow.elementAt(17)));
            // A non-empty SPStatus in vo overrides the stored one.
            vecFields.addElement(new Field("SPStatus", (vo.getSPStatus() != null && !vo.getSPStatus().equals("")) ? vo.getSPStatus() : (String) vecRow.elementAt(18)));
            vecFields.addElement(new Field("FlowTrace", FlowTrace));
            vecFields.addElement(new Field("orgid", (String) vecRow.elementAt(20)));
            vecFields.addElement(new Field("formdata", vo.getFormdata()));// 存储表单记录
            vecFields.addElement(new Field("exv10", (String) vecRow.elementAt(21)));
            vecFields.addElement(new Field("exv19", (String) vecRow.elementAt(22)));
            vecFields.addElement(new Field("exv32", (String) vecRow.elementAt(23)));
            vecFields.addElement(new Field("exv50", (String) vecRow.elementAt(24)));
            vecFields.addElement(new Field("exv100", (String) vecRow.elementAt(25)));
            vecFields.addElement(new Field("sysid", (String) vecRow.elementAt(26)));
            // 计算流程耗时
            int CostTimes = 0;
            // Only a 19-character start time is measured. Otherwise CostTimes stays 0.
            if (WFStartTime != null && WFStartTime.length() == 19) {
                CostTimes = DatetimeUtils.countTimeByInt(WFStartTime, nowtime);
            }
            vecFields.addElement(new Field("CostTimes", String.valueOf(CostTimes)));

            //正常结束当前业务流程
            if (IsWFSet.equals("3")) //自由流程
            {
                // A free workflow always grants the ended record to every processor, the admin and
                // the readers.
                AllProcessor = AllProcessor + ";" + WFAdmin + ";" + WFReaders + ";";
                vecFields.addElement(new Field("AllReadersList", AllProcessor));
                db.doInsert("wf_instance_end", vecFields,cn);
                EVO votmp = new EVO();
                votmp.setInstanceID(InstanceID);
                votmp.setNodeID(NodeID);
                votmp.setNodeName("自由流程节点");
                votmp.setCurrentUserID(CurrentUserID);
                votmp.setNextNodeUser("-");
                votmp.setFieldID(vo.getFieldID());
                votmp.setFieldName(vo.getFieldName());
                if (vo.getTip() != null && vo.getTip().trim().length() > 0)
                    votmp.setTip(vo.getTip());
                else
                    votmp.setTip("完成当前节点办理");
                votmp.setOrgid(vo.getOrgid());
                // Element 29 is NodeAcceptTime from the node table, the last selected column.
                votmp.setNodeAcceptTime((String) vecRow.elementAt(29));
                wt.wfTrackNodeRecordEnd(votmp, true,cn);
                wt.wfTrackWholeRecordEnd(vo,cn);
                // Run rows are deleted only after the history row and both track records are
                // written. Node rows go before the whole-process row.
                db.doDelete("wf_instance_node_property", "InstanceID='" + escapeSqlValue(InstanceID) + "'",cn);
                db.doDelete("wf_instance_whole_property", "InstanceID='" + escapeSqlValue(InstanceID) + "'",cn);
                obj.setSign(5);
                obj.setTip("当前流程已经正常结束");
                // The extension hook runs after the run rows are gone, so it sees only the ended
                // state.
                AppExtFactory.getInstance().getAppExtClass(WFID).afterEnd(vo, null);
                return obj;
            } else if (IsWFSet.equals("2")) //正常结束流程
            {

                VO_wf_whole_property wwp = WFCache.getInstance().getCacheWFObj(WFID);
                if (wwp.WFOUT != null && wwp.WFOUT.trim().length() > 0) {
                    // Form data is copied into paramMap before the WFOUT script runs, so the
                    // script can read the form values through obj.
                    HashMap hmtmp = StringUtils.convertStrToHashMap(vo.getFormdata());
                    Iterator it = hmtmp.keySet().iterator();
                    String key = "";
                    String value = "";
                    while (it.hasNext()) {
                        key = (String) it.next();
                        value = (String) hmtmp.get(key);
                        vo.paramMap.put(key, value);
                    }

                    // The configured WFOUT text becomes the body of an invoke method that receives
                    // vo as obj.
                    String NodeRunscriptBody = "public void invoke(com.obmerex.echain.workflow.engine.EVO obj) throws Exception{" + wwp.WFOUT + "}";
                    try {

                        JCIEval.getInstance().invoke(NodeRunscriptBody, vo);
                    } catch (Exception e) {
                        // The message carries the full script text so the failing script can be
                        // found in the log. The exception leaves the method through the outer
                        // catch.
                        String msg = "【Error】动态执行脚本出现异常\r\n" + NodeRunscriptBody + "\r\n" + e.getMessage();
                        throw new RunRouteScriptException(msg, e);
                    }

                }

                // With DelAfterEnd "1" the method returns here, so there is no history insert, no
                // track records, no delete of the run rows, and afterEnd is not called.
                if (wwp.DelAfterEnd != null && wwp.DelAfterEnd.equals("1")) {
                    wfDelSpecialDoc(vo, cn);//流程结束后删除流程文档数据
                    obj.setSign(5);
                    obj.setTip("当前流程已经正常结束");
                    return obj;
                }

                String ReadersAfterEnd = wwp.ReadersAfterEnd;
                // Empty or "0" stores an empty reader list. Codes "1" to "8" pick which users may
                // read the ended instance. Any other value adds no AllReadersList field at all.
                // Code "5" is the only one without a trailing ";".
                if (ReadersAfterEnd != null && !ReadersAfterEnd.equals("") && !ReadersAfterEnd.equals("0")) {
                    if (ReadersAfterEnd.equals("1"))
                        vecFields.addElement(new Field("AllReadersList", CurrentUserID + ";"));
                    else if (ReadersAfterEnd.equals("2"))
                        vecFields.addElement(new Field("AllReadersList", AllProcessor + ";"));
                    else if (ReadersAfterEnd.equals("3"))
                        vecFields.addElement(new Field("AllReadersList", WFAdmin + ";"));
                    else if (ReadersAfterEnd.equals("4"))
                        vecFields.addElement(new Field("AllReadersList", CurrentUserID + ";" + WFAdmin + ";"));
                    else if (ReadersAfterEnd.equals("5"))
                        vecFields.addElement(new Field("AllReadersList", WFAdmin + ";" + WFReaders));
                    else if (ReadersAfterEnd.equals("6"))
                        vecFields.addElement(new Field("AllReadersList", WFAdmin + ";" + AllProcessor + ";"));
                    else if (ReadersAfterEnd.equals("7"))
                        vecFields.addElement(new Field("AllReadersList", WFReaders + ";" + AllProcessor + ";"));
                    else if (ReadersAfterEnd.equals("8"))
                        vecFields.addElement(new Field("AllReadersList", WFAdmin + ";" + WFReaders + ";" + AllProcessor + ";"));

                } else {
                    vecFields.addElement(new Field("AllReadersList", ""));
                }
                db.doInsert("wf_instance_end", vecFields,cn);
                EVO votmp = new EVO();
                votmp.setInstanceID(InstanceID);
                votmp.setNodeID(NodeID);
                votmp.setNodeName(NodeName);
                votmp.setCurrentUserID(CurrentUserID);
                votmp.setNextNodeUser("-");
                votmp.setFieldID(vo.getFieldID());
                votmp.setFieldName(vo.getFieldName());
                if (vo.getTip() != null && vo.getTip().trim().length() > 0)
                    votmp.setTip(vo.getTip());
                else
                    votmp.setTip("完成当前节点办理");
                votmp.setOrgid(vo.getOrgid());
                votmp.setNodeAcceptTime((String) vecRow.elementAt(29));
                wt.wfTrackNodeRecordEnd(votmp, true,cn);
                wt.wfTrackWholeRecordEnd(vo,cn);
                db.doDelete("wf_instance_node_property", "InstanceID='" + escapeSqlValue(InstanceID) + "'",cn);
                db.doDelete("wf_instance_whole_property", "InstanceID='" + escapeSqlValue(InstanceID) + "'",cn);
                obj.setSign(5);
                obj.setTip("当前流程已经正常结束");
                AppExtFactory.getInstance().getAppExtClass(WFID).afterEnd(vo, null);
                return obj;
            } // 结束子流程，处理父流程相关
            else if (IsWFSet.equals("5")) {
                //取出父流程的嵌套层数
                SqlStr = "select SubLevel from wf_instance_status where InstanceID='" + escapeSqlValue(InstanceID) + "'";
                vecData = db.performQuery(SqlStr,cn);
                // The SubLevel column is not read; the row count is used as the level. With two
                // saved parent states this gives "2", the innermost nesting, which is restored and
                // deleted first.
                String SubLevel = String.valueOf(vecData.size());

                //查询字段
                vecRow = new Vector();
                vecRow.addElement("SubLevel");
                vecRow.addElement("PreNodeName");//记录上一级自定义节点名称
                vecRow.addElement("PreNodeID");
                vecRow.addElement("NodeName");
                vecRow.addElement("NodeID");
                vecRow.addElement("NodeSign");
                vecRow.addElement("NodeActionList");
                vecRow.addElement("NodeRequest");
                vecRow.addElement("NodeUserModifyType");
                vecRow.addElement("NodeNumber");
                vecRow.addElement("WFNodeFormID");
                vecRow.addElement("WFNodeFormFlow");
                vecRow.addElement("NodeRecallSet");
                vecRow.addElement("NodeChangeSet");
                vecRow.addElement("NodeReturnBackSet");
                vecRow.addElement("NodeUrgeSet");
                vecRow.addElement("NodeStartTime");
                vecRow.addElement("NodePlanEndTime");
                vecRow.addElement("NodeAcceptTime");
                vecRow.addElement("CurrentNodeUsers");
                vecRow.addElement("CurrentNodeUser");
                vecRow.addElement("CurrentNodeProcessors");
                vecRow.addElement("PreProcessorList");
                vecRow.addElement("IsLastUser");
                vecRow.addElement("NodeAnnounceSet");

                //保存的父流程节点状态
                vecData = db.performQueryMap("wf_instance_status",
                        vecRow, "InstanceID='" + escapeSqlValue(InstanceID) + "' and SubLevel='" + SubLevel + "'",cn);
                // A saved state for the computed level is required; none makes elementAt(0) throw.
                HashMap hm = (HashMap) vecData.elementAt(0);

                vecFields = new Vector();
                vecFields.addElement(new Field("PreNodeName", (String) hm.get("PreNodeName")));
                vecFields.addElement(new Field("PreNodeID", (String) hm.get("PreNodeID")));
                vecFields.addElement(new Field("NodeName", (String) hm.get("NodeName")));
                String parentnodeid = (String) hm.get("NodeID");
                vecFields.addElement(new Field("NodeID", parentnodeid));
                vecFields.addElement(new Field("NodeSign", (String) hm.get("NodeSign")));
                // The restored node row is reset to status "0" and marked processed.
                vecFields.addElement(new Field("NodeStatus", "0"));
                vecFields.addElement(new Field("NodeActionList", (String) hm.get("NodeActionList")));
                vecFields.addElement(new Field("NodeRequest", (String) hm.get("NodeRequest")));
                vecFields.addElement(new Field("NodeUserModifyType", (String) hm.get("NodeUserModifyType")));
                vecFields.addElement(new Field("NodeNumber", (String) hm.get("NodeNumber")));
                vecFields.addElement(new Field("WFNodeFormID", (String) hm.get("WFNodeFormID")));
                vecFields.addElement(new Field("WFNodeFormFlow", (String) hm.get("WFNodeFormFlow")));
                vecFields.addElement(new Field("NodeRecallSet", (String) hm.get("NodeRecallSet")));
                vecFields.addElement(new Field("NodeChangeSet", (String) hm.get("NodeChangeSet")));
                vecFields.addElement(new Field("NodeReturnBackSet", (String) hm.get("NodeReturnBackSet")));
                vecFields.addElement(new Field("NodeUrgeSet", (String) hm.get("NodeUrgeSet")));
                vecFields.addElement(new Field("NodeAnnounceSet", (String) hm.get("NodeAnnounceSet")));
                vecFields.addElement(new Field("NodeStartTime", (String) hm.get("NodeStartTime")));
                vecFields.addElement(new Field("NodePlanEndTime", (String) hm.get("NodePlanEndTime")));
                vecFields.addElement(new Field("NodeAcceptTime", (String) hm.get("NodeAcceptTime")));
                vecFields.addElement(new Field("CurrentNodeUsers", (String) hm.get("CurrentNodeUsers")));
                vecFields.addElement(new Field("CurrentNodeUser", (String) hm.get("CurrentNodeUser")));
                vecFields.addElement(new Field("CurrentNodeProcessors", (String) hm.get("CurrentNodeProcessors")));
                vecFields.addElement(new Field("PreProcessorList", (String) hm.get("PreProcessorList")));
                vecFields.addElement(new Field("IsLastUser", (String) hm.get("IsLastUser")));
                vecFields.addElement(new Field("IsProcessed", "1"));
                // The parent node's saved state overwrites the node row the sub-process ended on.
                db.doUpdate("wf_instance_node_property", vecFields,
                        "InstanceID='" + escapeSqlValue(InstanceID) + "' and NodeID='" + escapeSqlValue(NodeID) + "'",cn);
                //恢复父流程正常循环状态
                String parentwfid = parentnodeid.substring(0, parentnodeid.indexOf("_"));
                VO_wf_whole_property parentwwp = WFCache.getInstance().getCacheWFObj(parentwfid);
                vecFields = new Vector();
                vecFields.addElement(new Field("WFSign", parentwwp.WFSign));
                // Only when the last saved level ("1") is restored does the instance go back to
                // IsWFSet "2". Deeper levels keep it at "5", so the next sub-process end restores
                // the next level.
                if (SubLevel != null && SubLevel.equals("1"))
                    vecFields.addElement(new Field("IsWFSet", "2"));
                db.doUpdate("wf_instance_whole_property", vecFields, "InstanceID='" + escapeSqlValue(InstanceID) + "'",cn);
                // The saved state is removed only after it has been copied back, so the level
                // count drops by one.
                db.doDelete("wf_instance_status", "InstanceID='" + escapeSqlValue(InstanceID) + "' and SubLevel='" + SubLevel + "'",cn);

                //处理父流程NODEID：唯一路由指向结束节点时继续结束父流程
                VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(parentnodeid);
                // If the parent node has exactly one route and its target ID contains "e", the
                // parent is ended too by recursing with the parent node ID. The instance now
                // carries IsWFSet "2" or "5", which picks the branch.
                if (wnp.hmNodeRouteProperty.size() == 1 && wnp.getDefaultRouteProperty().NodeRouterNodeID.indexOf("e") != -1) {
                    vo.setInstanceID(InstanceID);
                    vo.setNodeID(parentnodeid);
                    vo.setCurrentUserID(CurrentUserID);
                    return wfEndWFWholeDocSubmit(vo,cn);
                } else {
                    obj.setSign(0);
                    obj.setTip("当前子流程已经正常结束，文档将返回上级流程继续流转！");
                    return obj;
                }

            } else {
                obj.setSign(1);
                obj.setTip("无法正常结束流程，请通知系统管理员检查流程设置是否合法！");
                return obj;
            }

        } catch (Exception e) {
            // The error is logged and rethrown, so the caller gets the exception rather than obj.
            WfLog.runtimeException(this, "wfEndWFWholeDocSubmit", e);
            obj.setSign(1);
            obj.setTip("结束流程时出现异常，请查看控制台出错信息！");
            throw e;
        }

    }

    /**
     * Single quotes are doubled for use inside a quoted SQL literal, so "a'b" becomes "a''b". Null
     * stays null and is then concatenated as the text "null".
     */
    private static String escapeSqlValue(String value) {
        return value == null ? null : value.replace("'", "''");
    }



}
