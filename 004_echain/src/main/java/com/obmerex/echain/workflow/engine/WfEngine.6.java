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

/**
 * Ends a workflow instance. The stored IsWFSet value picks the path: "3" (free flow) and "2" (auto
 * node) archive and remove the instance, "5" returns a synchronous sub-flow to its parent node,
 * and any other value ends nothing. The returned sign is 5 when the flow ended, 0 when control
 * went back to the parent flow, and 1 when the flow could not be ended.
 */
public class WfEngine {
    /**
       * <p>
       * <li>[中文名]：结束流程<li>
       * <li>[描述]：处理整个工作流程的结束处理<li>
       * <li>[技术参数]：EVO(String InstanceID 流程实例编号 String CurrentUserID当前用户编号)<li>
       * <li>[返回参数]：EVO<li>
       */
	  @SuppressWarnings({ "rawtypes", "unchecked" })
      public EVO wfEndWFWholeDocSubmit(EVO vo,Connection cn) throws Exception {
        EVO obj = new EVO();
        String InstanceID = vo.getInstanceID();
        String CurrentUserID = vo.getCurrentUserID();
        String NodeID = vo.getNodeID();
        // Quotes are doubled because these values are placed inside '...' literals in the SQL
        // strings below.
        String sqlInstanceID = quoteSqlValue(InstanceID);
        String sqlNodeID = quoteSqlValue(NodeID);
        DbControl db = DbControl.getInstance();
        WfTrack wt = WfTrack.getInstance();

        try {
            // A connection already set on vo is kept, so the extension class and the route script
            // see the same connection that the rest of this method uses.
            if (vo.getConnection()==null) vo.setConnection(cn);

            OrgClass.getInstance();
            String nowtime = DatetimeUtils.getNowDateTimeString();

            //based on the InstanceID get wf_Instance_whole_property
            String SqlStr = "select a.bizseqno,a.custID,a.custName,a.IsWFSet,a.clientsign,a.WFID,a.WFName,a.WFSign,a.WFJobName,a.WFStartTime,a.WFPlanEndTime,a.WFAppID,a.WFAppName,a.WFMainFormID,a.WFAdmin,a.WFReaders,a.author,a.AppSign,a.SPStatus,a.FlowTrace,a.orgid,a.exv10,a.exv19,a.exv32,a.exv50,a.exv100,a.sysid,b.NodeName,b.AllProcessor,b.NodeAcceptTime,MainInstanceID,MainNodeID from wf_instance_whole_property a,wf_instance_node_property b where a.InstanceID=b.InstanceID and a.InstanceID='" + sqlInstanceID + "'";
            Vector vecData = db.performQuery(SqlStr,cn);
            // Only the first joined row is read. If the instance has no rows, elementAt throws,
            // and the catch block logs the error and rethrows it.
            Vector vecRow = (Vector) vecData.elementAt(0);
            String IsWFSet = (String) vecRow.elementAt(3);
            String WFID = (String) vecRow.elementAt(5);
            String WFName = (String) vecRow.elementAt(6);
            String WFMainFormID = (String) vecRow.elementAt(13);
            vo.setWFID(WFID);
            vo.setWFName(WFName);
            obj.setFormid(WFMainFormID);

            // Appending ";WFEND" to the stored trace marks the archived trace as finished.
            String FlowTrace = (String) vecRow.elementAt(19) + ";WFEND";
            String NodeName = (String) vecRow.elementAt(27);
            // The current user is added to the processor list before any readers list is built
            // from it.
            String AllProcessor = (String) vecRow.elementAt(28) + ";" + CurrentUserID;

            Vector vecFields = new Vector();
            vecFields.addElement(new Field("InstanceID", InstanceID));
            vecFields.addElement(new Field("bizseqno", (String) vecRow.elementAt(0)));
            vecFields.addElement(new Field("custID", (String) vecRow.elementAt(1)));
            vecFields.addElement(new Field("custName", (String) vecRow.elementAt(2)));

            vecFields.addElement(new Field("MainInstanceID", (String) vecRow.elementAt(30)));
            vecFields.addElement(new Field("MainNodeID", (String) vecRow.elementAt(31)));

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
            // A non-empty SPStatus on vo overrides the stored status. A null or empty value keeps
            // the stored one.
            vecFields.addElement(new Field("SPStatus", (vo.getSPStatus() == null || vo.getSPStatus().equals("")) ? (String) vecRow.elementAt(18) : vo.getSPStatus()));
            vecFields.addElement(new Field("FlowTrace", FlowTrace));
            vecFields.addElement(new Field("orgid", (String) vecRow.elementAt(20)));
            vecFields.addElement(new Field("formdata", vo.getFormdata()));
            vecFields.addElement(new Field("exv10", (String) vecRow.elementAt(21)));
            vecFields.addElement(new Field("exv19", (String) vecRow.elementAt(22)));
            vecFields.addElement(new Field("exv32", (String) vecRow.elementAt(23)));
            vecFields.addElement(new Field("exv50", (String) vecRow.elementAt(24)));
            vecFields.addElement(new Field("exv100", (String) vecRow.elementAt(25)));
            vecFields.addElement(new Field("sysid", (String) vecRow.elementAt(26)));

            //calculate the costtime
            int CostTimes = 0;
            // Only a start time of exactly 19 characters is passed to countTimeByInt. Any other
            // value stores a CostTimes of 0.
            if (WFStartTime != null && WFStartTime.length() == 19) {
                CostTimes = DatetimeUtils.countTimeByInt(WFStartTime,nowtime);
            }
            vecFields.addElement(new Field("CostTimes", String.valueOf(CostTimes)));

            //free workflow
            if (IsWFSet.equals("3")){
                // A free flow makes everyone involved a reader. The list is processors, then
                // admin, then readers, and each part is separated by ';'.
                AllProcessor = AllProcessor + ";" + WFAdmin + ";" + WFReaders + ";";
                vecFields.addElement(new Field("AllReadersList", AllProcessor));

                //save wf_instance_end
                db.doInsert("wf_instance_end", vecFields,cn);

                //record the end of the current node in the track
                EVO votmp = new EVO();
                votmp.setInstanceID(InstanceID);
                votmp.setNodeID(NodeID);
                votmp.setNodeName("自由流程节点");
                votmp.setCurrentUserID(CurrentUserID);
                votmp.setNextNodeUser("-");
                votmp.setFieldID(vo.getFieldID());
                votmp.setFieldName(vo.getFieldName());
                votmp.setTip("完成当前节点办理");
                votmp.setOrgid(vo.getOrgid());
                votmp.setNodeAcceptTime((String) vecRow.elementAt(29));
                // This order matters. The end record is inserted and the track is closed before
                // the live rows are deleted, and afterEnd runs last, after the instance rows are
                // gone.
                wt.wfTrackNodeRecordEnd(votmp, true, cn);

                //update the whole instance track data
                wt.wfTrackWholeRecordEnd(vo,cn);

                //delete the data
                db.doDelete("wf_instance_node_property", "InstanceID='" + sqlInstanceID + "'",cn);
                db.doDelete("wf_instance_whole_property", "InstanceID='" + sqlInstanceID + "'",cn);

                obj.setSign(5);
                obj.setTip("当前流程已经正常结束");
                //run extend class methods
                AppExtFactory.getInstance().getAppExtClass(WFID).afterEnd(vo, null);

                return obj;
            }

            //if auto node
            if (IsWFSet.equals("2")){
                //run the workflow out script
                VO_wf_whole_property wwp = WFCache.getInstance().getCacheWFObj(WFID);
                // Before the end script runs, every form field is copied into vo.paramMap so the
                // script can read it. The script text becomes the body of invoke(EVO obj) and
                // receives vo as obj.
                if (wwp.WFOUT!=null && wwp.WFOUT.trim().length()>0){
                    HashMap hmtmp = StringUtils.convertStrToHashMap(vo.getFormdata());
                    Iterator it = hmtmp.keySet().iterator();
                    String key = "", value = "";
                    while (it.hasNext()) {
                        key = (String) it.next();
                        value = (String) hmtmp.get(key);
                        vo.paramMap.put(key, value);
                    }
                    String NodeRunscriptBody = "public void invoke(com.obmerex.echain.workflow.engine.EVO obj) throws Exception{" + wwp.WFOUT + "}";
                    try {
                        JCIEval.getInstance().invoke(NodeRunscriptBody, vo);
                    }
                    catch (Exception e) {
                    	// The message includes the full script body, which makes the failing
                    	// script visible in the log.
                    	String msg = "【Error】动态执行脚本出现异常\r\n" + NodeRunscriptBody + "\r\n" + e.getMessage();
                    	throw new RunRouteScriptException(msg,e);
                    }
                }
                //delete the special document
                if (wwp.DelAfterEnd != null && wwp.DelAfterEnd.equals("1")) {
                  this.wfDelSpecialDoc(vo,cn);
                  obj.setSign(5);
                  obj.setTip("当前流程已经正常结束");
                  return obj;
                }
                //update the allreaderlist add with readers adminor allprocessor
                String ReadersAfterEnd = wwp.ReadersAfterEnd;
                // ReadersAfterEnd chooses who can still read the ended document. Empty or "0"
                // means no one. Codes "1" to "8" combine the current user, the processors, the
                // admin and the readers. Any other code adds no AllReadersList field at all.
                if (ReadersAfterEnd == null || ReadersAfterEnd.equals("") || ReadersAfterEnd.equals("0")) {
                   vecFields.addElement(new Field("AllReadersList", ""));
                }
                else {
                   if (ReadersAfterEnd.equals("1")) vecFields.addElement(new Field("AllReadersList", CurrentUserID + ";"));
                   else if (ReadersAfterEnd.equals("2")) vecFields.addElement(new Field("AllReadersList", AllProcessor + ";"));
                   else if (ReadersAfterEnd.equals("3")) vecFields.addElement(new Field("AllReadersList", WFAdmin + ";"));
                   else if (ReadersAfterEnd.equals("4")) vecFields.addElement(new Field("AllReadersList", CurrentUserID + ";" + WFAdmin + ";"));
                   else if (ReadersAfterEnd.equals("5")) vecFields.addElement(new Field("AllReadersList", WFAdmin + ";" + WFReaders));
                   else if (ReadersAfterEnd.equals("6")) vecFields.addElement(new Field("AllReadersList", WFAdmin + ";" + AllProcessor + ";"));
                   else if (ReadersAfterEnd.equals("7")) vecFields.addElement(new Field("AllReadersList", WFReaders + ";" + AllProcessor + ";"));
                   else if (ReadersAfterEnd.equals("8")) vecFields.addElement(new Field("AllReadersList", WFAdmin + ";" + WFReaders + ";" + AllProcessor + ";"));
                }
                //save wf_instance_end
                db.doInsert("wf_instance_end", vecFields,cn);

                //record the end of the current node in the track
                EVO votmp = new EVO();
                votmp.setInstanceID(InstanceID);
                votmp.setNodeID(NodeID);
                votmp.setNodeName(NodeName);
                votmp.setCurrentUserID(CurrentUserID);
                votmp.setNextNodeUser("-");
                votmp.setFieldID(vo.getFieldID());
                votmp.setFieldName(vo.getFieldName());
                votmp.setTip("完成当前节点办理");
                votmp.setOrgid(vo.getOrgid());
                votmp.setNodeAcceptTime((String) vecRow.elementAt(29));
                wt.wfTrackNodeRecordEnd(votmp, true, cn);

                //update the whole instance track data
                wt.wfTrackWholeRecordEnd(vo,cn);

                //delete the data
                db.doDelete("wf_instance_node_property", "InstanceID='" + sqlInstanceID + "'",cn);
                db.doDelete("wf_instance_whole_property", "InstanceID='" + sqlInstanceID + "'",cn);

                obj.setSign(5);
                obj.setTip("当前流程已经正常结束");
                //run extend class methods
                AppExtFactory.getInstance().getAppExtClass(WFID).afterEnd(vo, null);

                return obj;
            }

            //synchronous sub-flow: return to the parent flow
            if (IsWFSet.equals("5")){
               //get wf_instance_status
               SqlStr = "select SubLevel from wf_instance_status where InstanceID='" + sqlInstanceID + "'";
               vecData = db.performQuery(SqlStr,cn);
               // SubLevel is the number of status rows for this instance, used as the deepest
               // level. For example, 2 rows select the row with SubLevel='2'. This only works if
               // the levels run 1..n with no gaps. Each call pops the top level, and that row is
               // deleted further down.
               String SubLevel = String.valueOf(vecData.size());  //total number
               vecRow = new Vector();
               vecRow.addElement("SubLevel");
               vecRow.addElement("PreNodeName");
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
               vecData = db.performQueryHashMap("wf_instance_status", vecRow, "InstanceID='" + sqlInstanceID + "' and SubLevel='" + SubLevel + "'",cn);
               // The saved parent-node state must exist. An empty result makes elementAt throw.
               HashMap hm = (HashMap) vecData.elementAt(0);

               vecFields = new Vector();
               vecFields.addElement(new Field("PreNodeName", (String) hm.get("PreNodeName")));
               vecFields.addElement(new Field("PreNodeID", (String) hm.get("PreNodeID")));
               vecFields.addElement(new Field("NodeName", (String) hm.get("NodeName")));
               String parentnodeid = (String) hm.get("NodeID");
               vecFields.addElement(new Field("NodeID", parentnodeid));

               vecFields.addElement(new Field("NodeSign", (String) hm.get("NodeSign")));
               // NodeStatus "0" and IsProcessed "1" are written on top of the restored parent node
               // values.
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

               //get the allprocessor from wf_instance_node_property
               Vector vecProcessor = new Vector();
               vecProcessor = db.performQuery("select AllProcessor from wf_instance_node_property where instanceid='" + sqlInstanceID + "'",cn);
               String allProcessor = (String) ((Vector) vecProcessor.get(0)).get(0);
               // CurrentUserID is appended without a separator in front, so the stored list is
               // expected to end in ';' already.
               vecFields.addElement(new Field("AllProcessor", allProcessor + CurrentUserID + ";"));

               // The node row is matched by the sub-flow's NodeID, and its values are replaced
               // with the parent node's saved state.
               db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='" + sqlInstanceID + "' and NodeID='" + sqlNodeID + "'",cn);  //更新父流程的节点属性表

               //update the parent workflow
               String parentwfid = parentnodeid.substring(0,parentnodeid.indexOf("_"));
               VO_wf_whole_property parentwwp = WFCache.getInstance().getCacheWFObj(parentwfid);
               vecFields = new Vector();
               vecFields.addElement(new Field("WFSign", parentwwp.WFSign));
               // Only the return to level 1 puts the instance back to auto-node mode. Deeper
               // returns leave IsWFSet at "5".
               if (SubLevel!=null && SubLevel.equals("1")) vecFields.addElement(new Field("IsWFSet", "2"));  //最低层级恢复为自动节点
               db.doUpdate("wf_instance_whole_property", vecFields, "InstanceID='" + sqlInstanceID + "'",cn);  //更新父流程的整体属性表

               //record the return to the parent node in the track
               EVO votmp = new EVO();
               votmp.setInstanceID(InstanceID);
               votmp.setNodeID(NodeID);
               votmp.setNodeName(NodeName);
               votmp.setCurrentUserID(CurrentUserID);
               votmp.setNextNodeUser((String) hm.get("CurrentNodeUser"));
               votmp.setNextNodeID(parentnodeid);
               votmp.setNextNodeName((String) hm.get("NodeName"));
               votmp.setFieldID(vo.getFieldID());
               votmp.setFieldName(vo.getFieldName());
               votmp.setTip("同步子流程结束，回到主流程继续流转");
               votmp.setOrgid(vo.getOrgid());
               wt.wfTrackUpdateNodeReord(votmp,cn);

               //delete the wf_instance_status
               db.doDelete("wf_instance_status", "InstanceID='" + sqlInstanceID + "' and SubLevel='" + SubLevel + "'",cn);

               //如果父流程节点的自动路由只有一条而且是流向e点的路由，那么执行此方法自动执行路由
               VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(parentnodeid);
               // When the parent node's only route leads to a node whose id contains "e", the
               // parent is ended at once by a recursive call. That call re-reads the instance. At
               // level 1 it now finds IsWFSet "2" and archives the flow. At deeper levels it finds
               // "5" and pops the next level.
               if (wnp.hmNodeRouteProperty.size()==1 && wnp.getDefaultRouteProperty().NodeRouterNodeID.indexOf("e")!=-1){
            	   // The recursive call reads these fields from vo, so NodeID must now be the
            	   // parent node.
            	   vo.setInstanceID(InstanceID);
                   vo.setNodeID(parentnodeid);
                   vo.setCurrentUserID(CurrentUserID);
                   return this.wfEndWFWholeDocSubmit(vo,cn);
               }else{
	               obj.setSign(0);
	               obj.setTip("当前子流程已经正常结束，文档将返回上级流程继续流转！");
	               return obj;
               }
            }

            //类型不符合
            obj.setSign(1);
            obj.setTip("无法正常结束流程，请通知系统管理员检查流程设置是否合法！");
            return obj;

        }
        catch (Exception e) {
            // Because the exception is rethrown, callers receive it and not obj.
            WfLog.runtimeException(this,"wfEndWFWholeDocSubmit",e);
            obj.setSign(1);
            obj.setTip("结束流程时出现异常，请查看控制台出错信息！");
            throw e;
        }
    }

    /**
     * Doubles each single quote, so a'b becomes a''b. Null is returned unchanged.
     */
    private static String quoteSqlValue(String value) {
        return value == null ? null : value.replace("'", "''");
    }

}
