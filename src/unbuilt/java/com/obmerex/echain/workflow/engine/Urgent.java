/*
 * Runs the workflow engine's urging and cleanup jobs against the live instance tables. overDueUrge
 * scans node records and main records whose next-notification time has passed, raises their repeat
 * counters, schedules the next reminder, messages current handlers and, once a counter passes the
 * configured limit, applies the configured overdue treatment. webUrgeWF lets a user urge the
 * current handler by hand after ifCanUrgeWF approves, and switches timed notification on for that
 * node. delTrashInstance removes old unprocessed drafts, then moves finished instances to the END
 * tables through moveTrackToEND and moveInstanceToEND. Each public method works on one connection
 * and commits only when autocommit is off.
 */
package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.ext.Action;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.message.MsgFactory;
import com.obmerex.echain.org.OrgFactory;
import com.obmerex.echain.org.model.UserModel;
import com.obmerex.echain.util.DatetimeUtils;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.model.VO_wf_node_field_property;
import com.obmerex.echain.workflow.model.VO_wf_node_property;
import com.obmerex.echain.workflow.model.VO_wf_whole_property;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Keeps no fields. Every method reaches DbControl, WFCache, WfPropertyManager and the org and
 * message factories through getInstance or constructors, and passes a single Connection through
 * all the calls it makes, so helper writes share the caller's transaction.
 */
public class Urgent {

	/**
	 * 检查所有工作流，催办过期未办的工作。通常由定时触发器调用
	 * @return 操作是否成功
	 */
	public boolean overDueUrge(){					 
		// Set to true only after both scans finish. An exception on any row leaves it false and
		// abandons the rest of the run.
		boolean result = false;
		String SqlStr = "";									      // 定义变量
		DbControl db = DbControl.getInstance();								// db访问类
		Connection cn = null;									   // 定义连接对象

		WfLog.log(2,"------搜索流程跟踪中心的过期催办记录--------");
		
		String NodeNextNotificationTime = "", NodeDurationRepeatTimes = "";
		// Taken once, so every row in this run is compared against, and stamped with, the same
		// instant, and the next-notification times computed in the node scan all count from it.
		String nowtime = DatetimeUtils.getNowDateTimeString();
		
		try{
			cn = db.getConnection();
			// Active node records (NodeStatus '0') with timed notification switched on. The column
			// order fixes the indexes read below: 0 InstanceID, 1 WFID, 2 WFName, 3 NodeID, 4
			// NodeName, 5 CurrentNodeUser, 6 NodeDurationRepeatTimes, 7 NodeTimelimitRepeat, 8
			// NodeNextNotificationTime.
			SqlStr = "select InstanceID,WFID,WFName,NodeID,NodeName,CurrentNodeUser,NodeDurationRepeatTimes,NodeTimelimitRepeat,NodeNextNotificationTime from wf_node_record where NodeStatus = '0' and NodeTimelimitNotification = '1'";
			Vector vecNodes = db.performQuery(SqlStr, cn);
			Vector vecData = null;
			String InstanceID = "", CurrentNodeUser="", wfid="", wfname="";
			Vector vecRow = null;
			String orgid = "";
			
			// Fetched once for the whole scan and used for user-name lookups, while the user
			// models that supply contact details are read through OrgFactory below.
			OrgClass orgclass = OrgClass.getInstance();
			if(vecNodes.size() >= 1){			//如果有记录，则进行相关处理
				for (int i=0 ; i < vecNodes.size(); i++){											
					vecRow = (Vector)vecNodes.elementAt(i);					//取出其中的一行				
					InstanceID = (String)vecRow.elementAt(0);
					wfid = (String)vecRow.elementAt(1);
					wfname = (String)vecRow.elementAt(2);
					String NodeID = (String)vecRow.elementAt(3);
					String NodeName = (String)vecRow.elementAt(4);
					// Trimmed because the value is later split on ';' into user IDs and compared
					// with other IDs; surrounding blanks would otherwise end up in the first or
					// last token.
					CurrentNodeUser = ((String)vecRow.elementAt(5)).trim();
					NodeNextNotificationTime = (String)vecRow.elementAt(8);
					
					// Only rows for which isTimeOver(nowtime, stored next time) returns true are
					// handled; other rows get no update at all, so a node is urged at most once
					// per scheduled interval.
					if(DatetimeUtils.isTimeOver(nowtime, NodeNextNotificationTime)){
						WfLog.log(2,"实例号： "+InstanceID + " 所处节点： " + NodeName + " 办理人： "+CurrentNodeUser);
						
						//如果时限到了,则发送催办消息
						Vector vecFields = new Vector();
						// The counter is capped at 99: a stored '99' is first lowered to '98', so
						// the increment gives '99' again, while '5' simply becomes '6'. The column
						// must hold a numeric string; anything else throws and ends the whole run
						// through the outer catch.
						NodeDurationRepeatTimes = (String)vecRow.elementAt(6);
						//重复次数最多记到99
						if (NodeDurationRepeatTimes.equals("99")) NodeDurationRepeatTimes = "98";
						NodeDurationRepeatTimes = String.valueOf(Integer.parseInt(NodeDurationRepeatTimes ) + 1);
						vecFields.addElement(new Field("NodeDurationRepeatTimes",NodeDurationRepeatTimes));
						vecFields.addElement(new Field("NodePrevNotificationTime",nowtime));
						
						String NodeTimelimitRepeat  = "";
						// A null or empty repeat interval falls back to the token 'D1', the same
						// default used in the main-record scan and in webUrgeWF.
						if(vecRow.elementAt(7)== null  || vecRow.elementAt(7).toString().equals("")){
							NodeTimelimitRepeat =  "D1";
						}else{
							NodeTimelimitRepeat = (String)vecRow.elementAt(7);
						}
						
						// The next reminder counts from nowtime, not from the missed time, so a
						// node overdue by several intervals is rescheduled one interval after this
						// run instead of being urged repeatedly to catch up.
						NodeNextNotificationTime =  DatetimeUtils.convertDateTimeString(nowtime, NodeTimelimitRepeat, "after");
						vecFields.addElement(new Field("NodeNextNotificationTime",NodeNextNotificationTime));
						// The counter and the previous and next notification times go to the node
						// record matched by both InstanceID and NodeID.
						db.doUpdate("wf_node_record", vecFields, "InstanceID='" + InstanceID+"' and NodeID='"+NodeID + "'", cn);
						
						vecFields = new Vector();
						vecFields.addElement(new Field("NodeStatus","1"));
						// Marks the instance's node property row with NodeStatus '1'. This is a
						// different table from the wf_node_record filter above, so the node record
						// stays in the scan and is urged again at the next interval.
						db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='" + InstanceID + "' and NodeID='"+NodeID+"'", cn);
						
						// The urge text is the mailurge template from the property manager; only
						// the %WFName% and %NodeName% placeholders are filled in, and every other
						// character is sent as written.
						String content = WfPropertyManager.getInstance().mailurge;
						//替换内容中的占位符
						content = content.replace("%WFName%", wfname);
						content = content.replace("%NodeName%", NodeName);
										
						//取出该实例的机构号
						vecData = db.performQuery("select orgid from wf_instance_whole_property where InstanceID='" + InstanceID+"'", cn);
						// If the instance has no whole-property row, orgid falls back to an empty
						// string and the messages are still sent.
						orgid = (vecData.size() > 0)?(String)((Vector)vecData.elementAt(0)).elementAt(0):"";
						
						// CurrentNodeUser may list several user IDs separated by ';', and each
						// gets its own message. A user with no model is skipped and the loop moves
						// on; a fresh contact map is built for each user, so no address carries
						// over to the next one.
						StringTokenizer stz = new StringTokenizer(CurrentNodeUser,";");
						while(stz.hasMoreElements()){
							Map hm = new HashMap();
							String skey = (String)stz.nextElement();
							UserModel um = OrgFactory.getInstance().getOrgClass().getUserModel(skey, cn);
							if (um == null)
								continue;
							hm.put("addressee",um.getEmail());
							hm.put("mobile",um.getMobile());
							
							// Message type '4' goes out under a fixed system-administrator sender
							// name to the recipient's display name, with the filled-in content,
							// the instance's orgid and the email/mobile map; start() is called on
							// each MsgFactory.
							MsgFactory mf = new MsgFactory("4","系统管理员",orgclass.getUserNameByUserID(skey, cn),content,orgid,hm);
							mf.start();
						}
						
						//如果催办超过时限，则执行逾期处理
						VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
						String rt = wnp.NodeTimelimitRepeatTimes;
						// Overdue treatment runs once the incremented counter exceeds the node's
						// NodeTimelimitRepeatTimes. With a limit of '3', the run that raises the
						// counter from 3 to 4 triggers it. The counter keeps rising up to 99, so
						// every later overdue run triggers it again. Both values must parse as
						// integers.
						if (Integer.parseInt(NodeDurationRepeatTimes) > Integer.parseInt(rt)){
							//执行逾期处理
							String nad  = wnp.NodeAfterDuration;
							WfLog.log(2, "催办过期处理,实例号:"+InstanceID+";当前办理人:"+CurrentNodeUser+";处理方式:"+nad);
							// NodeAfterDuration '1': send the instance back to the node it came
							// from. The current node property row is rebuilt for that earlier node
							// and the move is added to the flow trace.
							if(nad != null && nad.equals("1")){
								//退回上一节点重新办理
								SqlStr = "select IsWFSet,WFID,WFName,FlowTrace,orgid from wf_instance_whole_property where InstanceID='" + InstanceID+"'";
								vecData = db.performQuery(SqlStr, cn);
								// elementAt(0) needs the instance's whole-property row; if it is
								// missing, the call throws and ends the whole run. Columns read:
								// IsWFSet, WFID, WFName, FlowTrace, orgid.
								vecRow = (Vector)vecData.elementAt(0);
								
								String IsWFSet = (String)vecRow.elementAt(0);
								String WFID = (String)vecRow.elementAt(1);
								String WFName = (String)vecRow.elementAt(2);
								String FlowTrace = ((String)vecRow.elementAt(3)).trim();
								orgid = (String)vecRow.elementAt(4);
								
								// Filtered by InstanceID only, so the first node property row of
								// the instance supplies PreNodeID and NodeAcceptTime.
								SqlStr = "select PreNodeName,PreNodeID,NodeID,NodeName,NodeAcceptTime from wf_instance_node_property where InstanceID='" + InstanceID+"'";
								vecData = db.performQuery(SqlStr, cn);
								vecRow = (Vector)vecData.elementAt(0);
								
								String PreNodeID = (String)vecRow.elementAt(1);
								String NodeAcceptTime = (String)vecRow.elementAt(4);

								// From here on, wnp describes the previous node, so the NodeName,
								// NodeSign, field properties and NodeEditControl written below all
								// come from the node being returned to. The trace gains that
								// node's ID: 'N1;N2' with previous node N1 becomes 'N1;N2;N1'.
								wnp = WFCache.getInstance().getNodeProperty(PreNodeID);
								FlowTrace = FlowTrace +";"+PreNodeID;
								
								//如果设置了流程外挂机构，则在此实现流程当前回退
								WfTrack wt = WfTrack.getInstance();
								
								//将流程路径更新至最新
								vecFields = new Vector();
								vecFields.addElement(new Field("FlowTrace", FlowTrace));
								db.doUpdate("wf_instance_whole_property",vecFields, "InstanceID='"+InstanceID+"'", cn);
								
								//最后一个处理人和处理模式
								SqlStr = "select CurrentNodeUsers,CurrentNodeUser,originalusers,NodeMulteit,NodeUserModifyType from wf_node_record where InstanceID='"+InstanceID+"' and NodeID='"+PreNodeID+"' order by NodeStartTime";
								// The previous node's records are ordered by NodeStartTime and
								// lastElement takes the newest, so the handlers of that node's
								// latest visit are restored. The node must have at least one
								// record, or this throws.
								vecData = db.performQuery(SqlStr, cn);
								vecRow = (Vector)vecData.lastElement();	
								
								String NextNodeUser = ((String)vecRow.elementAt(1)).trim();
								// IsWFSet '2' turns on external tracking: WfTrack closes the
								// current node's tracking record, with admin as the actor and the
								// restored handler as the next user.
								if (IsWFSet.equals("2")){
									EVO votmp = new EVO();
									votmp.setInstanceID(InstanceID);
									votmp.setNodeID(NodeID);
									votmp.setNodeName(NodeName);
									votmp.setCurrentUserID("admin");
									votmp.setNextNodeUser(NextNodeUser);
									votmp.setNextNodeID(PreNodeID);
									votmp.setNextNodeName(wnp.NodeName);
									votmp.setTip("系统过期催办自动执行退回操作！");
									votmp.setOrgid(orgid);
									votmp.setNodeAcceptTime(NodeAcceptTime);
									
									wt.wfTrackNodeRecordEnd(votmp, true, cn);										
								}
								
								vecFields = new Vector();
								vecFields.addElement(new Field("NodeID",PreNodeID));
								vecFields.addElement(new Field("NodeName",wnp.NodeName));
								vecFields.addElement(new Field("NodeSign",wnp.NodeSign));
								vecFields.addElement(new Field("CurrentNodeUsers",((String)vecRow.elementAt(0)).trim()));
								vecFields.addElement(new Field("CurrentNodeUser",NextNodeUser));
								vecFields.addElement(new Field("CurrentNodeProcessors","-"));
								vecFields.addElement(new Field("originalusers",StringUtils.NullToEmpty((String)vecRow.elementAt(2)).trim()));
								// NodeMulteit (column 3) sets the last-user flag: '0' gives
								// IsLastUser '1', and any other value gives '0'.
								if (vecRow.elementAt(3).toString().equals("0"))
									vecFields.addElement(new Field("IsLastUser","1"));
								else
								vecFields.addElement(new Field("IsLastUser","0"));
								
								vecFields.addElement(new Field("IsProcessed","1"));						
								String NodeActionList = "";
								// NodeActionList joins the FieldCode of every field property of
								// the previous node with ';'. Codes A and B give ';A;B', and the
								// leading separator is cut to 'A;B'. With no field properties the
								// list stays empty. The order follows the map's key iteration.
								Iterator it = wnp.hmNodeFieldProperty.keySet().iterator();
								while(it.hasNext()){
									VO_wf_node_field_property wnfp = (VO_wf_node_field_property)wnp.hmNodeFieldProperty.get(it.next());
									NodeActionList += ";" + wnfp.FieldCode;
								}
								if (NodeActionList.length() > 1){
									NodeActionList = NodeActionList.substring(1,NodeActionList.length());
								}
								
								// The edit-control setting of the node returned to becomes
								// NodeUserModifyType. The recall, change, return-back and urge
								// switches are reset to '0', so ifCanUrgeWF refuses manual urging
								// on this row until NodeUrgeSet is set again.
								String NodeUserModifyType = wnp.NodeEditControl;
								vecFields.addElement(new Field("NodeActionList",NodeActionList));
								vecFields.addElement(new Field("NodeRequest","0"));
								vecFields.addElement(new Field("NodeUserModifyType",NodeUserModifyType));
								vecFields.addElement(new Field("errtxt","系统过期催办自动执行退回重新办理"));
								vecFields.addElement(new Field("NodeRecallSet","0"));
								vecFields.addElement(new Field("NodeChangeSet","0"));
								vecFields.addElement(new Field("NodeReturnBackSet","0"));
								vecFields.addElement(new Field("NodeUrgeSet","0"));
								
								// With external tracking, wfTrackNextNodeRecordInitialize opens a
								// new tracking record for the earlier node, and the NodeNumber it
								// returns is stored on the node property row.
								if (IsWFSet.equals("2")){
									HashMap hmParam = new HashMap();
									hmParam.put("NodeName",wnp.NodeName);
									hmParam.put("NodeID",PreNodeID);
									hmParam.put("errtxt","系统过期催办自动执行退回重新办理");
									hmParam.put("NodeStatus","0");
									hmParam.put("PreNodeName",NodeName);
									hmParam.put("NodeUserModifyType",NodeUserModifyType);
									hmParam.put("NodePlanEndTime",DatetimeUtils.getNowDateTimeString());
									hmParam.put("CurrentNodeUsers",NextNodeUser);
									hmParam.put("CurrentNodeUser",NextNodeUser);
									hmParam.put("PreProcessorList","admin");

									hmParam.put("IsLastUser","1");
									hmParam.put("WFID",WFID);
									hmParam.put("WFName",WFName);
									hmParam.put("FlowTrace",FlowTrace);
									
									Map hm = wt.wfTrackNextNodeRecordInitialize(InstanceID, PreNodeID, hmParam, cn);
									String NodeNumber = (String)hm.get("NodeNumber");
									vecFields.addElement(new Field("NodeNumber",NodeNumber));
								}							
								// The row is still matched by the old NodeID, and this update is
								// what switches it to PreNodeID, so it has to stay the last write
								// in the branch.
								db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='"+InstanceID+"' and NodeID='"+NodeID+"'", cn);			
							}
							else if(nad != null && nad.equals("2")) {
								//转给该节点另一办理人
								SqlStr = "select IsWFSet,orgid from wf_instance_whole_property where InstanceID='" + InstanceID+"'";
								// NodeAfterDuration '2': hand the node to another eligible
								// handler. IsWFSet and orgid are read again here, replacing the
								// orgid from the message step.
								vecData = db.performQuery(SqlStr, cn);
								vecRow = (Vector)vecData.elementAt(0);
								
								String IsWFSet = (String)vecRow.elementAt(0);
								orgid = (String)vecRow.elementAt(1);
								
								WfEngine we = WfEngine.getInstance();
								EVO vo = new EVO();
								vo.setInstanceID(InstanceID);
								vo.setNodeID(NodeID);
								vo.setCurrentUserID(CurrentNodeUser);
								vo.setOrgid(orgid);
								
								// getNodeUserList fills paramMap with the node's candidate keys.
								// The first key that is not 'U.' plus the current user becomes the
								// source for the replacement.
								vo = we.getNodeUserList(vo, cn);
								
								boolean bFind = false;
								String key = "";
								if(vo.paramMap != null && !vo.paramMap.isEmpty()){
									Iterator it = vo.paramMap.keySet().iterator();
									while(it.hasNext()){
										key = (String)it.next();
										if (!key.equals("U." + CurrentNodeUser)){
											bFind = true;
											break;
										}
									}								
								}
								
								if (bFind){
									bFind = false;
									
									// getPersonsList expands that key. Element 1 of its result is
									// a ';' list of user IDs, and the first ID that differs from
									// the current handler becomes the new handler: with handler u1
									// and list 'u1;u2;u3', u2 is chosen.
									Vector vTmp = orgclass.getPersonsList(orgid, key, InstanceID, CurrentNodeUser, null, cn);
									
									key = (String)vTmp.elementAt(1);
									StringTokenizer st = new StringTokenizer(key,";");
									while(st.hasMoreElements()){
										key = (String)st.nextElement();
										if (!key.equals(CurrentNodeUser)){
											bFind = true;
											break;
										}									
									}
									
									// If neither step finds a distinct candidate, only a log entry
									// is written and the node keeps its handler. The counter still
									// exceeds the limit, so this branch runs again on the next
									// overdue pass.
									if (bFind){
										//将流程当前处理人变更为转办指定人
										//如果设置了流程外挂机构，则在此记录转办跟踪
										if (IsWFSet.equals("2")){
											// With external tracking, the reassignment is recorded
											// as a tracking update whose tip names the new
											// handler.
											WfTrack wt = WfTrack.getInstance();
											EVO votmp = new EVO();
											votmp.setInstanceID(InstanceID);
											votmp.setNodeID(NodeID);
											votmp.setNodeName(NodeName);
											votmp.setCurrentUserID(CurrentNodeUser);
											votmp.setNextNodeUser(key);
											votmp.setTip("催办过期自动执行转办操作，文档转交 "+orgclass.getUserNameByUserID(key, cn)+" 办理");
											votmp.setOrgid(orgid);
											
											wt.wfTrackUpdateNodeReord(votmp, cn);												
										}
										
										SqlStr = "select AllProcessor,AllReadersList from wf_instance_node_property where InstanceID='"+InstanceID+"' and NodeID='"+NodeID+"'";
										vecData = db.performQuery(SqlStr, cn);
										vecRow = (Vector)vecData.elementAt(0);
										
										// The outgoing handler is appended to AllProcessor and the
										// new one to AllReadersList. A null AllProcessor gives
										// ';u1', with a leading separator; a null AllReadersList
										// becomes just the new handler's ID.
										String AllProcessor = (vecRow.elementAt(0) == null)?"":((String)vecRow.elementAt(0)).trim();
										AllProcessor = AllProcessor + ";" + CurrentNodeUser;
										String AllReadersList = (vecRow.elementAt(1) == null)?key:((String)vecRow.elementAt(1)).trim() + ";" +key;
										
										vecFields = new Vector();
										vecFields.addElement(new Field("AllProcessor",AllProcessor));
										vecFields.addElement(new Field("AllReadersList",AllReadersList));
										vecFields.addElement(new Field("CurrentNodeUsers",key));
										vecFields.addElement(new Field("CurrentNodeUser",key));
										vecFields.addElement(new Field("IsProcessed","1"));
										vecFields.addElement(new Field("IsLastUser","1"));
										// CurrentNodeUsers and CurrentNodeUser are both set to the
										// single new handler, who is also marked as the last user.
										db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='"+InstanceID+"' and NodeID='"+NodeID+"'", cn);
									}else{
										WfLog.log(2,"催办过期处理异常（2：转给另一办理人），该节点无其他可替代办理人员");
									}
								}else{
									WfLog.log(2,"催办过期处理异常（2：转给另一办理人），该节点无其他可替代办理人员");
								}
							}else if(nad != null && nad.equals("3")){
								//挂起流程
								//取出该实例的跟踪设置和机构号
								SqlStr = "select IsWFSet,orgid from wf_instance_whole_property where InstanceID='" + InstanceID+"'";
								// NodeAfterDuration '3': suspend the instance by setting WFStatus
								// to '2' on its whole property; node rows are left as they are.
								vecData = db.performQuery(SqlStr, cn);
								vecRow = (Vector)vecData.elementAt(0);
								
								String IsWFSet = (String)vecRow.elementAt(0);
								orgid = (String)vecRow.elementAt(1);
													
								//如果设置了流程外挂机构，则在此记录挂起跟踪
								if (IsWFSet.equals("2")){
									// A suspension closes the node's tracking record with false as
									// the second argument, whereas the finish branches pass true.
									WfTrack wt = WfTrack.getInstance();
									EVO votmp = new EVO();
									votmp.setInstanceID(InstanceID);
									votmp.setNodeID(NodeID);
									votmp.setNodeName(NodeName);
									votmp.setCurrentUserID("admin");
									votmp.setNextNodeUser("-");
									votmp.setTip("催办过期处理自动执行流程挂起操作，当前文档被挂起！");
									votmp.setOrgid(orgid);
									
									wt.wfTrackNodeRecordEnd(votmp, false, cn);									
								}

								vecFields = new Vector();
								vecFields.addElement(new Field("WFStatus","2"));
								db.doUpdate("wf_instance_whole_property", vecFields, "InstanceID='"+InstanceID+"'", cn);
							} 
							else if(nad != null && nad.equals("4")){
								//正常结束
								//取出该实例当前节点的办理人和接收时间
								SqlStr = "select AllProcessor,NodeAcceptTime from wf_instance_node_property where InstanceID='" + InstanceID+"'";
								// NodeAfterDuration '4': finish the instance. The first node
								// property row of the instance supplies AllProcessor, which feeds
								// the reader list chosen below, and the accept time used for
								// tracking.
								vecData = db.performQuery(SqlStr, cn);
								vecRow = (Vector)vecData.elementAt(0);
								
								String AllProcessor = (String)vecRow.elementAt(0);
								String NodeAcceptTime = (String)vecRow.elementAt(1);
								
								// Columns 0 to 16 of this select are copied by position into the
								// wf_instance_end row below, so adding or moving a column shifts
								// all of them. The same select and mapping appear in the
								// main-record scan and in moveInstanceToEND, so all three must
								// change together.
								SqlStr = "select IsWFSet,clientsign,WFID,WFName,WFSign,WFJobName,WFStartTime,WFAppID,WFAppName,WFMainFormID,WFAdmin,WFReaders,author,AppSign,SPStatus,FlowTrace,orgid from wf_instance_whole_property where InstanceID='"+InstanceID+"'";
								vecData = db.performQuery(SqlStr, cn);
								vecRow = (Vector)vecData.elementAt(0);
								
								String IsWFSet = (String)vecRow.elementAt(0);	
								// ';WFEND' is appended to mark the end of the trace, and WFEndTime
								// is this run's nowtime.
								String FlowTrace = (String)vecRow.elementAt(15) + ";WFEND";
								orgid = (String)vecRow.elementAt(16);
								
								vecFields = new Vector();
								vecFields.addElement(new Field("InstanceID",InstanceID));
								vecFields.addElement(new Field("IsWFSet",IsWFSet));
								vecFields.addElement(new Field("clientsign",(String)vecRow.elementAt(1)));
								vecFields.addElement(new Field("WFID",(String)vecRow.elementAt(2)));
								vecFields.addElement(new Field("WFName",(String)vecRow.elementAt(3)));
								vecFields.addElement(new Field("WFSign",(String)vecRow.elementAt(4)));
								vecFields.addElement(new Field("WFJobName",(String)vecRow.elementAt(5)));
								vecFields.addElement(new Field("WFStartTime",(String)vecRow.elementAt(6)));
								vecFields.addElement(new Field("WFEndTime",nowtime));
								vecFields.addElement(new Field("WFAppID",(String)vecRow.elementAt(7)));
								vecFields.addElement(new Field("WFAppName",(String)vecRow.elementAt(8)));
								vecFields.addElement(new Field("FormID",(String)vecRow.elementAt(9)));
								String WFAdmin= (String)vecRow.elementAt(10);
								String WFReaders = (String)vecRow.elementAt(11);					
								vecFields.addElement(new Field("WFAdmin", WFAdmin));				
								vecFields.addElement(new Field("WFReaders", WFReaders));				
								vecFields.addElement(new Field("author",(String)vecRow.elementAt(12)));				
								vecFields.addElement(new Field("lastuser","admin"));				
								vecFields.addElement(new Field("AppSign",(String)vecRow.elementAt(13)));				
								vecFields.addElement(new Field("SPStatus",(String)vecRow.elementAt(14)));				
								vecFields.addElement(new Field("FlowTrace", FlowTrace));				
								vecFields.addElement(new Field("orgid", orgid));				
								
								String ReadersAfterEnd = WFCache.getInstance().getCacheWFObj((String)vecRow.elementAt(2)).ReadersAfterEnd;
								// ReadersAfterEnd from the cached workflow definition decides who
								// may still read the finished instance. Null, empty or '0' gives
								// an empty list; '1' to '8' combine admin, WFAdmin, WFReaders and
								// AllProcessor as coded; any other value adds no AllReadersList
								// field. For '5' with WFAdmin 'x' and WFReaders 'y', the list is
								// 'x;y'.
								if (ReadersAfterEnd == null || ReadersAfterEnd.equals("") || ReadersAfterEnd.equals("0")){
									vecFields.addElement(new Field("AllReadersList",""));
								} else {							
									if (ReadersAfterEnd.equals("1")){
										vecFields.addElement(new Field("AllReadersList","admin"));
									}else if (ReadersAfterEnd.equals("2")){
										vecFields.addElement(new Field("AllReadersList",AllProcessor));						
									}else if (ReadersAfterEnd.equals("3")){
										vecFields.addElement(new Field("AllReadersList",WFAdmin));						
									}else if (ReadersAfterEnd.equals("4")){
										vecFields.addElement(new Field("AllReadersList","admin;"+WFAdmin));						
									}else if (ReadersAfterEnd.equals("5")){
										vecFields.addElement(new Field("AllReadersList",WFAdmin+";"+WFReaders));						
									}else if (ReadersAfterEnd.equals("6")){
										vecFields.addElement(new Field("AllReadersList",WFAdmin+";"+AllProcessor));						
									}else if (ReadersAfterEnd.equals("7")){
										vecFields.addElement(new Field("AllReadersList",WFReaders+";"+AllProcessor));						
									}else if (ReadersAfterEnd.equals("8")){
										vecFields.addElement(new Field("AllReadersList",WFAdmin+";"+WFReaders+";"+AllProcessor));						
									}	
								}
								// The end row is inserted before the two live property rows are
								// deleted. With autocommit off, a failure at either step rolls the
								// whole run back and leaves the instance live.
								db.doInsert("wf_instance_end", vecFields, cn);
								db.doDelete("wf_instance_node_property", "InstanceID='"+InstanceID+"'", cn);
								db.doDelete("wf_instance_whole_property", "InstanceID='"+InstanceID+"'", cn);
								
								//如果设置了流程外挂机构，则在此记录办结跟踪
								if (IsWFSet.equals("2")){
									// Tracking runs after the live rows are gone, so it uses only
									// values captured earlier in this branch.
									WfTrack wt = WfTrack.getInstance();
									EVO votmp = new EVO();
									votmp.setInstanceID(InstanceID);
									votmp.setNodeID(NodeID);
									votmp.setNodeName(NodeName);
									votmp.setCurrentUserID("admin");
									votmp.setNextNodeUser("-");
									votmp.setTip("催办过期处理自动完成当前节点办理!");
									votmp.setOrgid(orgid);
									votmp.setNodeAcceptTime(NodeAcceptTime);								
									
									wt.wfTrackNodeRecordEnd(votmp, true, cn);										
								}
							}
							else if(nad != null && nad.equals("5")){
								//直接删除掉该流程实例
								vecFields = new Vector();
								// NodeAfterDuration '5': remove the instance outright. The five
								// deletes run as one batch, child tables first and the two
								// property tables last.
								String delStr = "delete from wf_node_action_record where InstanceID='"+InstanceID+"'";
								vecFields.addElement(delStr);
								delStr = "delete from wf_node_record where InstanceID='"+InstanceID+"'";
								vecFields.addElement(delStr);
								delStr = "delete from wf_main_record where InstanceID='"+InstanceID+"'";
								vecFields.addElement(delStr);
								delStr = "delete from wf_instance_node_property where InstanceID='"+InstanceID+"'";
								vecFields.addElement(delStr);
								delStr = "delete from wf_instance_whole_property where InstanceID='"+InstanceID+"'";	
								vecFields.addElement(delStr);
								
								db.performBathSql(vecFields, cn);
							}
							else if(nad != null && nad.equals("6")){
								//转交给指定人，若该字段为空则认为什么也不做
								if(wnp.OverDueExt != null && wnp.OverDueExt.length()>0){
									// NodeAfterDuration '6': hand the node to the user named in
									// OverDueExt; a null or empty OverDueExt makes the branch do
									// nothing. wnp still describes the current node here, and
									// orgid is the value read for the messages.
									WfTrack wt = WfTrack.getInstance();
									EVO votmp = new EVO();
									votmp.setInstanceID(InstanceID);
									votmp.setNodeID(NodeID);
									votmp.setNodeName(NodeName);
									votmp.setCurrentUserID(CurrentNodeUser);
									votmp.setNextNodeUser(wnp.OverDueExt);
									votmp.setTip("催办过期自动执行转办操作，文档转交 "+orgclass.getUserNameByUserID(wnp.OverDueExt, cn)+" 办理");
									votmp.setOrgid(orgid);
									// The tracking update is written here whatever the instance's
									// IsWFSet value is.
									wt.wfTrackUpdateNodeReord(votmp, cn);
									
									SqlStr = "select AllProcessor,AllReadersList from wf_instance_node_property where InstanceID='"+InstanceID+"' and NodeID='"+NodeID+"'";
									vecData = db.performQuery(SqlStr, cn);
									vecRow = (Vector)vecData.elementAt(0);
									
									// Same list bookkeeping as branch '2': the outgoing handler
									// joins AllProcessor, and the OverDueExt user joins
									// AllReadersList before becoming the only current handler.
									String AllProcessor = (vecRow.elementAt(0) == null)?"":((String)vecRow.elementAt(0)).trim();
									AllProcessor = AllProcessor + ";" + CurrentNodeUser;
									String AllReadersList = (vecRow.elementAt(1) == null)?wnp.OverDueExt:((String)vecRow.elementAt(1)).trim() + ";" +wnp.OverDueExt;
									
									vecFields = new Vector();
									vecFields.addElement(new Field("AllProcessor",AllProcessor));
									vecFields.addElement(new Field("AllReadersList",AllReadersList));
									vecFields.addElement(new Field("CurrentNodeUsers",wnp.OverDueExt));
									vecFields.addElement(new Field("CurrentNodeUser",wnp.OverDueExt));
									vecFields.addElement(new Field("IsProcessed","1"));
									vecFields.addElement(new Field("IsLastUser","1"));
									db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='"+InstanceID+"' and NodeID='"+NodeID+"'", cn);
								}
							}
							else if(nad!=null && nad.equals("9")){
								//执行扩展类操作
								if(wnp.OverDueExt != null && wnp.OverDueExt.length()>0){
									// NodeAfterDuration '9': OverDueExt names an Action class,
									// which is loaded and created by reflection through its
									// no-argument constructor. The EVO carries the instance and
									// node identity plus this run's connection, so the extension's
									// database work joins the same transaction. A loading, cast or
									// execution failure ends the whole run. Any other treatment
									// code, or null, does nothing.
									EVO evo = new EVO();
									evo.setInstanceID(InstanceID);
									evo.setWFID(wfid);
									evo.setWFName(wfname);
									evo.setNodeID(NodeID);
									evo.setNodeName(NodeName);
									evo.setCurrentNodeUser(CurrentNodeUser);
									evo.setConnection(cn);
									
									Action act = (Action) Class.forName(wnp.OverDueExt).newInstance();
									act.execute(evo);
								}
							}
						}
					}
				}
			}			
			
			//将文档本身的办理时限纳入催办检查
			SqlStr = "select InstanceID,WFID,WFNotificationTime,WFTimelimitRepeat,WFTimelimitRepeatTimes from wf_main_record where WFStatus='0' and WFNotificationTime is not null";
			Vector vecMains = db.performQuery(SqlStr, cn);
			for(int i=0; i<vecMains.size(); i++){											
				vecRow = (Vector)vecMains.elementAt(i);							
				
				NodeNextNotificationTime = (String)vecRow.elementAt(2);
				// Empty times, or times not exactly 19 characters long, are skipped with no
				// update, so they never reach isTimeOver or convertDateTimeString.
				if(NodeNextNotificationTime ==null || NodeNextNotificationTime.equals("") || NodeNextNotificationTime.length() != 19){		//时间格式错误
					continue;
				}
				if(DatetimeUtils.isTimeOver(nowtime, NodeNextNotificationTime)){
					InstanceID = (String)vecRow.elementAt(0);
					wfid = (String)vecRow.elementAt(1);
					
					WfLog.log(2,"流程跟踪主文档过期的记录： " + InstanceID);
					
					// Unlike the node scan, an empty or null counter starts at '1' instead of
					// throwing; the cap at 99 works the same way.
					NodeDurationRepeatTimes = (String)vecRow.elementAt(4);		//已经重复次数
					if (NodeDurationRepeatTimes != null && !NodeDurationRepeatTimes.equals("")){
						if (NodeDurationRepeatTimes.equals("99")) NodeDurationRepeatTimes = "98";
						NodeDurationRepeatTimes = String.valueOf(Integer.parseInt(NodeDurationRepeatTimes) + 1);						
					}else
						NodeDurationRepeatTimes = "1";
					
					//办理时限
					String NodeTimelimitRepeat  = "";
					if(vecRow.elementAt(3)== null  || vecRow.elementAt(3).toString().equals("")){
						NodeTimelimitRepeat =  "D1";
					}else{
						NodeTimelimitRepeat = (String)vecRow.elementAt(3);
					}
					// Here the next time counts from the stored notification time, not from
					// nowtime, so a main record that is several intervals behind moves forward
					// only one interval per run.
					NodeNextNotificationTime =  DatetimeUtils.convertDateTimeString(NodeNextNotificationTime, NodeTimelimitRepeat, "after");
					//设置更新主记录中的相关信息
					Vector vecFields = new Vector();
					vecFields.addElement(new Field("WFNotificationTime",NodeNextNotificationTime));
					vecFields.addElement(new Field("WFTimelimitRepeatTimes",NodeDurationRepeatTimes));
					db.doUpdate("wf_main_record", vecFields, "InstanceID='"+InstanceID+"'", cn);
					
					vecFields = new Vector();
					vecFields.addElement(new Field("WFStatus","5"));
					// WFStatus '5' is written to the instance's whole property on every overdue
					// pass; this scan sends no messages.
					db.doUpdate("wf_instance_whole_property", vecFields, "InstanceID='"+InstanceID+"'", cn);
					
					//如果催办超过时限，则执行逾期处理
					VO_wf_whole_property wwp = WFCache.getInstance().getCacheWFObj(wfid);
					// The limit and treatment come from the cached workflow definition for this
					// WFID, and as in the node scan the counter must exceed
					// WFTimelimitRepeatTimes.
					String rt = wwp.WFTimelimitRepeatTimes;
					if (Integer.parseInt(NodeDurationRepeatTimes) > Integer.parseInt(rt)){
						//执行逾期处理
						String nad  = wwp.overduetreat;
						WfLog.log(2, "流程催办过期处理,实例号:"+InstanceID+";处理方式:"+nad);
						// Overall treatment '1': make the workflow administrator the handler of
						// every node property row of the instance.
						if(nad != null && nad.equals("1")){
							//转交给管理员处理
							String WFAdmin = wwp.WFAdmin;
							
							vecFields = new Vector();
							vecFields.addElement(new Field("CurrentNodeUsers",WFAdmin));
							vecFields.addElement(new Field("CurrentNodeUser",WFAdmin));
							vecFields.addElement(new Field("IsProcessed","1"));
							vecFields.addElement(new Field("IsLastUser","1"));
							db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='"+InstanceID+"'", cn);
						}
						else if(nad != null && nad.equals("2")) {
							//挂起流程
							vecFields = new Vector();
							// Treatment '2' suspends the instance by setting WFStatus '2',
							// overwriting the '5' written just above in the same transaction.
							vecFields.addElement(new Field("WFStatus","2"));
							db.doUpdate("wf_instance_whole_property", vecFields, "InstanceID='"+InstanceID+"'", cn);
						}else if(nad != null && nad.equals("3")){
							//结束流程并转入办结表
							SqlStr = "select NodeID,NodeName,AllProcessor,NodeAcceptTime from wf_instance_node_property where InstanceID='" + InstanceID+"'";
							// Treatment '3' finishes the instance like node treatment '4', except
							// that NodeID and NodeName for tracking come from the first node
							// property row instead of a scanned node record.
							vecData = db.performQuery(SqlStr, cn);
							vecRow = (Vector)vecData.elementAt(0);
							
							String NodeID = (String)vecRow.elementAt(0);
							String NodeName = (String)vecRow.elementAt(1);
							String AllProcessor = (String)vecRow.elementAt(2);
							String NodeAcceptTime = (String)vecRow.elementAt(3);
							
							SqlStr = "select IsWFSet,clientsign,WFID,WFName,WFSign,WFJobName,WFStartTime,WFAppID,WFAppName,WFMainFormID,WFAdmin,WFReaders,author,AppSign,SPStatus,FlowTrace,orgid from wf_instance_whole_property where InstanceID='" + InstanceID+"'";
							vecData = db.performQuery(SqlStr, cn);
							vecRow = (Vector)vecData.elementAt(0);
							
							String IsWFSet = (String)vecRow.elementAt(0);	
							String FlowTrace = (String)vecRow.elementAt(15) + ";WFEND";
							orgid = (String)vecRow.elementAt(16);
							
							vecFields = new Vector();
							vecFields.addElement(new Field("InstanceID",InstanceID));
							vecFields.addElement(new Field("IsWFSet",IsWFSet));
							vecFields.addElement(new Field("clientsign",(String)vecRow.elementAt(1)));
							vecFields.addElement(new Field("WFID",(String)vecRow.elementAt(2)));
							vecFields.addElement(new Field("WFName",(String)vecRow.elementAt(3)));
							vecFields.addElement(new Field("WFSign",(String)vecRow.elementAt(4)));
							vecFields.addElement(new Field("WFJobName",(String)vecRow.elementAt(5)));
							vecFields.addElement(new Field("WFStartTime",(String)vecRow.elementAt(6)));
							vecFields.addElement(new Field("WFEndTime",nowtime));
							vecFields.addElement(new Field("WFAppID",(String)vecRow.elementAt(7)));
							vecFields.addElement(new Field("WFAppName",(String)vecRow.elementAt(8)));
							vecFields.addElement(new Field("FormID",(String)vecRow.elementAt(9)));
							String WFAdmin= (String)vecRow.elementAt(10);
							String WFReaders = (String)vecRow.elementAt(11);					
							vecFields.addElement(new Field("WFAdmin", WFAdmin));				
							vecFields.addElement(new Field("WFReaders", WFReaders));				
							vecFields.addElement(new Field("author",(String)vecRow.elementAt(12)));				
							vecFields.addElement(new Field("lastuser","admin"));				
							vecFields.addElement(new Field("AppSign",(String)vecRow.elementAt(13)));				
							vecFields.addElement(new Field("SPStatus",(String)vecRow.elementAt(14)));				
							vecFields.addElement(new Field("FlowTrace", FlowTrace));				
							vecFields.addElement(new Field("orgid", orgid));				
							
							String ReadersAfterEnd = WFCache.getInstance().getCacheWFObj((String)vecRow.elementAt(2)).ReadersAfterEnd;
							if (ReadersAfterEnd == null || ReadersAfterEnd.equals("") || ReadersAfterEnd.equals("0")){
								vecFields.addElement(new Field("AllReadersList",""));
							} else {							
								if (ReadersAfterEnd.equals("1")){
									vecFields.addElement(new Field("AllReadersList","admin"));
								}else if (ReadersAfterEnd.equals("2")){
									vecFields.addElement(new Field("AllReadersList",AllProcessor));						
								}else if (ReadersAfterEnd.equals("3")){
									vecFields.addElement(new Field("AllReadersList",WFAdmin));						
								}else if (ReadersAfterEnd.equals("4")){
									vecFields.addElement(new Field("AllReadersList","admin;"+WFAdmin));						
								}else if (ReadersAfterEnd.equals("5")){
									vecFields.addElement(new Field("AllReadersList",WFAdmin+";"+WFReaders));						
								}else if (ReadersAfterEnd.equals("6")){
									vecFields.addElement(new Field("AllReadersList",WFAdmin+";"+AllProcessor));						
								}else if (ReadersAfterEnd.equals("7")){
									vecFields.addElement(new Field("AllReadersList",WFReaders+";"+AllProcessor));						
								}else if (ReadersAfterEnd.equals("8")){
									vecFields.addElement(new Field("AllReadersList",WFAdmin+";"+WFReaders+";"+AllProcessor));						
								}	
							}
							db.doInsert("wf_instance_end", vecFields, cn);
							db.doDelete("wf_instance_node_property", "InstanceID='"+InstanceID+"'", cn);
							db.doDelete("wf_instance_whole_property", "InstanceID='"+InstanceID+"'", cn);
							
							//如果设置了流程外挂机构，则在此记录办结跟踪
							if (IsWFSet.equals("2")){
								WfTrack wt = WfTrack.getInstance();
								EVO votmp = new EVO();
								votmp.setInstanceID(InstanceID);
								votmp.setNodeID(NodeID);
								votmp.setNodeName(NodeName);
								votmp.setCurrentUserID("admin");
								votmp.setNextNodeUser("-");
								votmp.setTip("催办过期处理自动完成当前流程办理!");
								votmp.setOrgid(orgid);
								votmp.setNodeAcceptTime(NodeAcceptTime);								
								
								wt.wfTrackNodeRecordEnd(votmp, true, cn);										
							}
						}
						else if(nad != null && nad.equals("5")){
							//直接删除掉该流程实例
							vecFields = new Vector();
							// Treatment '5' deletes the instance with the same batch of five
							// statements as node treatment '5'. Codes '4' and '6' have no branch
							// in this scan.
							String delStr = "delete from wf_node_action_record where InstanceID='"+InstanceID+"'";
							vecFields.addElement(delStr);
							delStr = "delete from wf_node_record where InstanceID='"+InstanceID+"'";
							vecFields.addElement(delStr);
							delStr = "delete from wf_main_record where InstanceID='"+InstanceID+"'";
							vecFields.addElement(delStr);
							delStr = "delete from wf_instance_node_property where InstanceID='"+InstanceID+"'";
							vecFields.addElement(delStr);
							delStr = "delete from wf_instance_whole_property where InstanceID='"+InstanceID+"'";	
							vecFields.addElement(delStr);
							
							db.performBathSql(vecFields, cn);
						}
						else if(nad!=null && nad.equals("9")){
							//执行扩展类操作
							if(wwp.overdueext != null && wwp.overdueext.length()>0){
								EVO evo = new EVO();
								evo.setInstanceID(InstanceID);
								evo.setWFID(wfid);
								evo.setWFName(wwp.WFName);
								evo.setWFSign(wwp.WFSign);
								evo.setConnection(cn);
								
								// Treatment '9' loads overdueext by reflection and runs it with
								// the workflow identity and the shared connection; no node fields
								// are set on this EVO.
								Action act = (Action) Class.forName(wwp.overdueext).newInstance();
								act.execute(evo);
							}
						}
					}
				}
			}
			
			// Reached only when both scans finish. The commit then covers every row's updates, so
			// with autocommit off the run succeeds or fails as a whole.
			result = true;						  
			//如果不是设置自提交，则需要主动提交事务
			if (!WfPropertyManager.getInstance().autocommit)
				cn.commit();			
		}catch(Exception e){									//捕获数据库操作异常
			// On failure the whole run is rolled back when autocommit is off. A failed rollback is
			// only logged, and the method still returns false.
			if (cn != null){
				try{														//撤消事务					
					//如果不设置自提交事务，则主动回滚
					if (!WfPropertyManager.getInstance().autocommit){
						WfLog.log(4,"处理过程异常，开始执行回滚");
						cn.rollback();
					}
				}catch(Exception ee){
					WfLog.log(4,"回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			WfLog.log(4,"【Error】执行定时催办发生异常");
			e.printStackTrace();									//计入日志
		}finally{													//保证最后一定释放掉数据库连接对象
			try{
				// The connection is freed whether or not the commit or rollback took place.
				db.freeConnection(cn);
			}catch(Exception e){
				WfLog.log(4,"无法提交当前事务，错误信息如下：");							//计入日志
				e.printStackTrace();
			}
			
			WfLog.log(2,"------定时催办执行完毕--------");
		}

		return result;							//返回结果
	}
	
	/**
	 * 通过系统主界面手工进行流程催办操作
	 * @param vo 包含流程催办相关属性值，主要包括流程实例号、办理人等
	 * @return EVO 操作成功标志
	 */
	public EVO webUrgeWF(EVO vo){					//手工催办
		// dst holds the start time for the duration logged on each return path.
		long dst = System.currentTimeMillis();
		EVO obj = new EVO(); 				//操作结果

		String InstanceID = vo.getInstanceID();				//获取实例号
		String UserName = vo.getCurrentUserID();				//获取当前办理人
		
		WfLog.log(0,"手工催办webUrgeWF(),InstanceID:"+InstanceID+";CurrentUserID:"+UserName);
		
		// Both the instance ID and the acting user are required; if either is missing, the method
		// returns sign 1 without touching the database.
		if(InstanceID == null || UserName == null || InstanceID.equals("") || UserName.equals("")){
			WfLog.paramException(this, "webUrgeWF", vo);
			obj.setSign(1);
			obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			
			WfLog.log(0,"执行操作：手工催办webUrgeWF(),用时:"+(System.currentTimeMillis()-dst) +"毫秒");
			return obj;
		}
		
		DbControl db = DbControl.getInstance();
		Connection cn = null;								//定义连接对象
		boolean bClose = true;								//是否需要关闭连接
		
		try{												//捕获数据库操作异常
			// A connection passed in the EVO is reused and bClose becomes false. This method then
			// neither rolls it back nor frees it, though the commit below still runs on it when
			// autocommit is off.
			if (vo.getConnection() != null) {					//判断是否传入连接
				cn = vo.getConnection();
					bClose = false;
			}
			else
				cn = db.getConnection();				
			//检查是否允许催办
			String ifok = ifCanUrgeWF(InstanceID, UserName, cn);
			
			//取得当前节点办理人的相关信息，以供通知时用
			if (ifok.equals("ok")){
				// ifCanUrgeWF returns 'ok' or a refusal text that becomes the tip. On approval,
				// the node property row is marked NodeStatus '1' through a bound-parameter update.
				executeWithParams("update wf_instance_node_property set NodeStatus=? where InstanceID=?", new String[]{"1", InstanceID}, cn);
				
				Vector vecData = new Vector();
				// Joins the whole and node properties of the instance and uses only the first row,
				// so the instance must have a node property row. That row supplies the workflow
				// ID, job name, application ID, orgid, stored form data, and the current node and
				// handler, which are returned in obj as the next-node fields.
				String SqlStr = "select a.WFID,a.WFJobName,a.WFAppID,a.orgid,a.formdata,b.NodeID,b.NodeName,b.CurrentNodeUser from wf_instance_whole_property a,wf_instance_node_property b where a.InstanceID=b.InstanceID and a.InstanceID=?";
				vecData = queryWithParams(SqlStr, new String[]{InstanceID}, cn);										//取得该实例的主表记录
				Vector vecRow = (Vector)vecData.elementAt(0);					//取出其中的一行
				
				vo.setWFID((String)vecRow.elementAt(0));	
				String WFJobName = (String)vecRow.elementAt(1);	
				String WFAppID = (String)vecRow.elementAt(2);		
				String orgid = (String)vecRow.elementAt(3);
				String formdata = (String)vecRow.elementAt(4);
				
				obj.setNextNodeID((String)vecRow.elementAt(5));
				obj.setNextNodeName((String)vecRow.elementAt(6));
				obj.setNextNodeUser(((String)vecRow.elementAt(7)).trim());
				// Form data parsed by convertStrToHashMap are merged into the caller's paramMap,
				// overriding equal keys; a null or empty map is replaced outright. The extension
				// call at the end sees this map.
				if(vo.paramMap != null && vo.paramMap.size() != 0){
					vo.paramMap.putAll(StringUtils.convertStrToHashMap(formdata));
				}else{
					vo.paramMap = StringUtils.convertStrToHashMap(formdata);
				}
				
				//设置在线办理时限属性
				SqlStr = "select NodeDurationRepeatTimes,NodeTimelimitRepeat from wf_node_record where InstanceID=? and NodeID=?";
				// If the node has a record, manual urging also switches timed notification on. The
				// counter rises by one (null or empty gives '1', with no cap here), the previous
				// time is now and the next time is one repeat interval later, so overDueUrge will
				// pick the node up.
				vecData = queryWithParams(SqlStr, new String[]{InstanceID, obj.getNextNodeID()}, cn);
				if(vecData.size() >= 1){
					vecRow = (Vector)vecData.elementAt(0);

					String NodeDurationRepeatTimes = "";
					if(vecRow.elementAt(0)== null || vecRow.elementAt(0).toString().equals("")){
						NodeDurationRepeatTimes = "1";						
					}else{
						NodeDurationRepeatTimes = (String)vecRow.elementAt(0);
						NodeDurationRepeatTimes = String.valueOf(Integer.parseInt(NodeDurationRepeatTimes) + 1);
					}				
					
					String NodeTimelimitRepeat  = "";
					if(vecRow.elementAt(1)== null  || vecRow.elementAt(1).toString().equals("")){
						NodeTimelimitRepeat =  "D1";
					}else{
						NodeTimelimitRepeat = (String)vecRow.elementAt(1);
					}
					String NodePrevNotificationTime = DatetimeUtils.getNowDateTimeString();
					String NodeNextNotificationTime =  DatetimeUtils.convertDateTimeString(NodePrevNotificationTime, NodeTimelimitRepeat, "after");
					
					executeWithParams("update wf_node_record set NodeTimelimitNotification=?,NodeDurationRepeatTimes=?,NodePrevNotificationTime=?,NodeNextNotificationTime=? where InstanceID=? and NodeID=?",
							new String[]{"1", NodeDurationRepeatTimes, NodePrevNotificationTime, NodeNextNotificationTime, InstanceID, obj.getNextNodeID()}, cn);
				}
				
				// A comment is saved only when the EVO carries a comment whose content is not
				// null.
				if(vo.getCommentVO() != null && vo.getCommentVO().getCommentContent()!=null){
					WfEngine we = WfEngine.getInstance();
					we.setComment(vo.getCommentVO(), cn);
				}
			
				String content = "流程<" + WFJobName + ">在环节[" + obj.getNextNodeName() + "]的办理即将过期，请您及时办理.";
				// Each ';'-separated handler ID gets a message from the acting user. User lookups
				// here pass the instance's orgid, while the timed scan uses the overload without
				// it.
				StringTokenizer stz = new StringTokenizer(obj.getNextNodeUser(),";");
				
				// One map is shared by all recipients, and each pass overwrites both entries
				// before its message is built.
				Map hm = new HashMap();
				while(stz.hasMoreElements()){
					String skey = (String)stz.nextElement();
					UserModel um = OrgFactory.getInstance().getOrgClass().getUserModel(orgid, skey, cn);
					// A user without a model is skipped, and the users after it in the list are
					// still notified.
					if (um == null)
						continue;
					
					hm.put("addressee",um.getEmail());
					hm.put("mobile",um.getMobile());
					
					MsgFactory mf = new MsgFactory("4",UserName,skey,content,orgid,hm);
					mf.start();
				}
				
				// Sign 0 with a success tip; a refusal keeps sign 1 with ifCanUrgeWF's text.
				obj.setSign(0);
				obj.setTip("手工催办成功，已通知当前办理人尽快办理！");
				
				WfLog.log(2,"执行手工催办操作,调用方法webUrgeWF(),当前用户："+UserName+",实例号："+InstanceID+",所属应用："+WFAppID);
			}else{
				obj.setSign(1);
				obj.setTip(ifok);
			}
			
			//执行扩展操作
			WfEngine we = WfEngine.getInstance();			
			// The txtExturge extension runs on both outcomes, approved or refused, before the
			// commit.
			we.executeFlowAppExt("txtExturge", vo, cn);
			
			//如果不是设置自提交，则需要主动提交事务
			if (!WfPropertyManager.getInstance().autocommit)
				cn.commit();	
			
		}catch(Exception e){				//捕获数据库操作异常
			// Rollback happens only on a connection this method opened; a caller's connection is
			// left to the caller. Any exception, including the one ifCanUrgeWF rethrows, returns
			// sign 1 with a generic tip.
			if (cn != null && bClose){
				try{														//撤消事务					
					//如果不设置自提交事务，则主动回滚
					if (!WfPropertyManager.getInstance().autocommit){
						WfLog.log(4,"处理过程异常，开始执行回滚");
						cn.rollback();
					}
				}catch(Exception ee){
					WfLog.log(4,"回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			
			obj.setSign(1);
			obj.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
			WfLog.runtimeException(this, "webUrgeWF", e);
		}finally{					
			if (cn != null && bClose){
				try{
					db.freeConnection(cn);
				}catch(Exception e){
					WfLog.log(4,"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}

		WfLog.log(0,"执行操作：手工催办webUrgeWF(),用时:"+(System.currentTimeMillis()-dst) +"毫秒");
		return obj;							//返回结果
	}
	
	/**
	 * 定时执行此函数，清理过期的垃圾实例，并将已办结的数据转移至办结表
	 * @return boolean 操作是否成功
	 */
	public boolean delTrashInstance(){							//删除垃圾实例
		// True only after the drafts are deleted, the ID file is written, both moves have run and
		// the commit has succeeded.
		boolean result = false;										//定义返回结果变量
		String SqlStr = "";									        //定义变量
		String InstanceID = "";
		DbControl db = DbControl.getInstance();					          //db访问类
		Connection cn = null;
		Vector vecData = null;
		Vector vecRow = null;
		try{
			WfLog.log(2,"+++++++++++定时触发器开始执行删除垃圾实例(只删除7天以前的垃圾数据)+++++++++++");
			cn = db.getConnection();
		
			// Drafts (bDraft '1') never processed (IsProcessed '0') whose start time is earlier
			// than the value returned by getDateString(-7).
			SqlStr = "select InstanceID,WFID from wf_worklist where bDraft='1' and IsProcessed='0' and WFStartTime<'" + DatetimeUtils.getDateString(-7) + "'";
			vecData = db.performQuery(SqlStr, cn);
			String delInstance = "";
			if(vecData.size() >= 1){													//如果有记录，则进行相关的记录
				for(int k=0;k<vecData.size();k++){
					vecRow = (Vector)vecData.elementAt(k);					//取出其中的一行
					InstanceID = (String)vecRow.elementAt(0);
					String wfid = (String)vecRow.elementAt(1);
					
					EVO vo = new EVO();
					vo.setInstanceID(InstanceID);
					vo.setWFID(wfid);
					vo.setConnection(cn);
					vo.setCurrentUserID("wf_admin");
		
					// Each draft is deleted through the engine as the wf_admin user on the shared
					// connection, and delInstance collects the IDs as ';'-prefixed entries.
					WfEngine.getInstance().wfDelSpecialDoc(vo, cn);
					
					delInstance += ";" + InstanceID;
					
					WfLog.log(2, "InstanceID: " + InstanceID + "    deleted");
				}
			}	
			
			// The leading ';' is cut and the IDs are appended to the delInstance key of
			// delInstance.properties in the working directory. With 'I1;I2' stored and I3 deleted
			// now, the file holds 'I1;I2;I3'; an empty stored value is simply replaced by the new
			// list.
			if(!delInstance.equals("")){
				delInstance = delInstance.substring(1,delInstance.length());
				
				Properties props = new Properties();  
				try{ 
					FileInputStream is = new FileInputStream("delInstance.properties"); 
					props.load(is);                                                     	
					is.close();  
					String sDel = props.getProperty("delInstance");          			
					if(sDel.equals("")) sDel = delInstance;
					else sDel = sDel + ";" + delInstance;
					
					FileOutputStream output = new FileOutputStream("delInstance.properties");   
					props.setProperty("delInstance", sDel); 
					props.store(output, "delInstance properties"); 
		            output.flush();
		            output.close();
				}catch(Exception e){
					// If the file cannot be read or has no delInstance key, the key is written
					// with only this run's IDs, and any other properties already loaded are kept.
					// A failure here propagates to the outer catch.
					FileOutputStream output = new FileOutputStream("delInstance.properties");
					props.setProperty("delInstance", delInstance); 
					props.store(output, "delInstance properties"); 
		            output.flush();
		            output.close();
				}				
			}
			
			//执行流程办结后转移至办结表中的操作
			moveTrackToEND(cn);
			// Runs after the draft deletion and before the commit, so with autocommit off both
			// moves share this method's transaction. Both catch their own exceptions and never
			// stop the commit.
			moveInstanceToEND(cn);
			
			result = true;				//设置返回结果为true
			
			//如果不是设置自提交，则需要主动提交事务
			if (!WfPropertyManager.getInstance().autocommit)
				cn.commit();				
			WfLog.log(2,"++++++++++++++++删除垃圾实例执行完毕++++++++++++++++");
		}catch(Exception e){											//捕获数据库操作异常
			// Failures are only logged; no rollback is issued here, and the connection is still
			// freed in finally.
			WfLog.runtimeException(this, "delTrashInstance", e);
		}finally{														//保证最后一定释放掉数据库连接对象
			try{
				db.freeConnection(cn);
			}catch(Exception e){
				WfLog.log(4,"无法提交当前事务，错误信息如下：");							//计入日志
				e.printStackTrace();
			}
		}

		return result;												//返回结果
	}

	/**
	 * 将办结的流程从跟踪相关的表中转移至办结的历史表中，以提高跟踪记录和当前处理表的效率
	 * @param cn 当前正在使用的数据库连接对象
	 */
	private void moveTrackToEND(Connection cn){
		// Holds the savepoint of the instance being moved, so the catch can undo just that
		// instance's partial copy.
		Savepoint sp = null;
		try{
			WfLog.log(2,"执行moveTrackToEND()，把已办结的跟踪记录转移到相应的办结表中");

			Vector vecData = null;
			DbControl db = DbControl.getInstance();
			Vector vecFields = null;
			String strSql = "";

			// Columns selected from wf_main_record. performQueryHashMap returns one HashMap per
			// row, and the Field list below reads its values by column name.
			vecFields = new Vector();
			vecFields.addElement("InstanceID");
			vecFields.addElement("bizseqno");
			vecFields.addElement("CustID");
			vecFields.addElement("CustName");
			vecFields.addElement("MainInstanceID");
			vecFields.addElement("MainNodeID");
			vecFields.addElement("WFStartTime");
			vecFields.addElement("WFEndTime");
			vecFields.addElement("WFStatus");
			vecFields.addElement("WFType");
			vecFields.addElement("WFID");
			vecFields.addElement("WFName");
			vecFields.addElement("WFSign");
			vecFields.addElement("AppID");
			vecFields.addElement("AppName");
			vecFields.addElement("WFAdmin");
			vecFields.addElement("WFReaders");
			vecFields.addElement("WFAgent");
			vecFields.addElement("WFChange");
			vecFields.addElement("WFAgain");
			vecFields.addElement("WFRecall");
			vecFields.addElement("WFReturnBack");
			vecFields.addElement("WFHangup");
			vecFields.addElement("WFWake");
			vecFields.addElement("WFJump");
			vecFields.addElement("orgid");
			vecFields.addElement("depid");
			vecFields.addElement("CostTimes");
			vecFields.addElement("sysid");		
			//主记录表
			vecData = db.performQueryHashMap("wf_main_record", vecFields, "WFStatus='1' or WFStatus='3'", cn);
			// Each instance is copied into the END tables first and deleted from the live tables
			// afterwards, child tables before wf_main_record. An exception anywhere ends the whole
			// loop through the outer catch. Instances already moved stay moved; with autocommit
			// off the current one is rolled back to its savepoint.
			for (int i=0; i< vecData.size(); i++){
				HashMap hm = (HashMap)vecData.elementAt(i);
				String InstanceID = (String)hm.get("InstanceID");
				if (!WfPropertyManager.getInstance().autocommit)
					sp = cn.setSavepoint();
				WfLog.log(2,"InstanceID====>>>" + InstanceID);
				vecFields = new Vector();
				vecFields.addElement(new Field("InstanceID",InstanceID));
				vecFields.addElement(new Field("bizseqno",(String)hm.get("bizseqno")));
				vecFields.addElement(new Field("custID",(String)hm.get("custID")));		
				vecFields.addElement(new Field("custName",(String)hm.get("custName")));		
				vecFields.addElement(new Field("MainInstanceID",(String)hm.get("MainInstanceID")));		
				vecFields.addElement(new Field("MainNodeID",(String)hm.get("MainNodeID")));		
				vecFields.addElement(new Field("WFStartTime",(String)hm.get("WFStartTime")));		
				vecFields.addElement(new Field("WFEndTime",(String)hm.get("WFEndTime")));		
				vecFields.addElement(new Field("WFStatus",(String)hm.get("WFStatus")));		
				vecFields.addElement(new Field("WFType",(String)hm.get("WFType")));		
				vecFields.addElement(new Field("WFID",(String)hm.get("WFID")));	
				vecFields.addElement(new Field("WFName",(String)hm.get("WFName")));		
				vecFields.addElement(new Field("WFSign",(String)hm.get("WFSign")));		
				vecFields.addElement(new Field("AppID",(String)hm.get("AppID")));		
				vecFields.addElement(new Field("AppName",(String)hm.get("AppName")));		
				vecFields.addElement(new Field("WFAdmin",(String)hm.get("WFAdmin")));		
				vecFields.addElement(new Field("WFReaders",(String)hm.get("WFReaders")));		
				vecFields.addElement(new Field("WFAgent",(String)hm.get("WFAgent")));		
				vecFields.addElement(new Field("WFChange",(String)hm.get("WFChange")));		
				vecFields.addElement(new Field("WFAgain",(String)hm.get("WFAgain")));		
				vecFields.addElement(new Field("WFRecall",(String)hm.get("WFRecall")));		
				vecFields.addElement(new Field("WFReturnBack",(String)hm.get("WFReturnBack")));		
				vecFields.addElement(new Field("WFHangup",(String)hm.get("WFHangup")));		
				vecFields.addElement(new Field("WFWake",(String)hm.get("WFWake")));		
				vecFields.addElement(new Field("WFJump",(String)hm.get("WFJump")));		
				vecFields.addElement(new Field("orgid",(String)hm.get("orgid")));		
				vecFields.addElement(new Field("depid",(String)hm.get("depid")));		
				vecFields.addElement(new Field("CostTimes",(String)hm.get("CostTimes")));		
				vecFields.addElement(new Field("sysid",(String)hm.get("sysid")));		
				
				// The main record is copied first. The node, action and comment rows follow
				// through INSERT ... SELECT on the same InstanceID, and the live rows are deleted
				// only after every copy has run.
				db.doInsert("wf_main_recordEND", vecFields, cn);

				//节点记录表
				strSql = "insert into wf_node_recordEND(InstanceID," +
				"WFID," +
				"WFName," +
				"NodeID," +
				"NodeName," +
				"NodeNumber," +
				"NodeStartTime," +
				"NodeEndTime," +
				"NodeAcceptTime," +
				"NodeStatus," +
				"NodePlanEndTime," +
				"CostTimes," +
				"CurrentNodeUsers," +
				"CurrentNodeUser," +
				"CurrentNodeProcessors," +
				"originalusers," +
				"NodeMulteit," +
				"NodeUserModifyType," +
				"NodeWeigh," +
				"orgid" +
				") select InstanceID," +
				"WFID," +
				"WFName," +
				"NodeID," +
				"NodeName," +
				"NodeNumber," +
				"NodeStartTime," +
				"NodeEndTime," +
				"NodeAcceptTime," +
				"NodeStatus," +
				"NodePlanEndTime," +
				"CostTimes," +
				"CurrentNodeUsers," +
				"CurrentNodeUser," +
				"CurrentNodeProcessors," +
				"originalusers," +
				"NodeMulteit," +
				"NodeUserModifyType," +
				"NodeWeigh," +
				"orgid" +
				" from wf_node_record where InstanceID='" + InstanceID + "'";

				// Copies all node records of the instance in one statement; the column lists on
				// both sides must stay in the same order.
				db.performSql(strSql, cn);	

				//节点操作记录表
				strSql = "insert into wf_node_action_recordEND(NodeActionID," +
				"InstanceID," +
				"NodeID," +
				"NodeName," +
				"TransActor," +
				"ActTime," +
				"ActionName," +
				"SendTo," +
				"RouteID," +
				"RouteName," +
				"NextNodeID," +
				"NextNodeName," +
				"orgid" +
				") select NodeActionID," +
				"InstanceID," +
				"NodeID," +
				"NodeName," +
				"TransActor," +
				"ActTime," +
				"ActionName," +
				"SendTo," +
				"RouteID," +
				"RouteName," +
				"NextNodeID," +
				"NextNodeName," +
				"orgid" +
				" from wf_node_action_record where InstanceID='" + InstanceID + "'";

				// Action records are copied the same way and keep their NodeActionID values.
				db.performSql(strSql, cn);	

				//复文批注表
				strSql = "insert into wf_commentEND(commentID," +
				"InstanceID," +
				"NodeID," +
				"NodeName," +
				"userID," +
				"userName," +
				"appendRole," +
				"commentTime," +
				"commentType," +
				"commentLevel," +
				"commentSign," +
				"commentContent," +
				"orgid" +
				") select commentID," +
				"InstanceID," +
				"NodeID," +
				"NodeName," +
				"userID," +
				"userName," +
				"appendRole," +
				"commentTime," +
				"commentType," +
				"commentLevel," +
				"commentSign," +
				"commentContent," +
				"orgid" +
				" from wf_comment where InstanceID='" + InstanceID + "'";

				// Comments are copied last. The deletes that follow take the child tables first
				// and wf_main_record last, so the main record goes only after its dependents.
				db.performSql(strSql, cn);	

				//删除wf_comment
				db.doDelete("wf_comment", "InstanceID='"+InstanceID + "'", cn);	
				//删除wf_node_action_record
				db.doDelete("wf_node_action_record", "InstanceID='"+InstanceID + "'", cn);	
				//删除wf_node_record
				db.doDelete("wf_node_record", "InstanceID='"+InstanceID + "'", cn);	
				//删除wf_main_record
				db.doDelete("wf_main_record", "InstanceID='"+InstanceID + "'", cn);	
				
			}
		
		}catch(Exception e){
			WfLog.log(4,"执行moveTrackToEND()方法异常");
			e.printStackTrace();
			if (sp != null){
				try{
					cn.rollback(sp);
				}catch(Exception ee){
					ee.printStackTrace();
				}
			}
		}
	}

	/**
	 * 将办结的流程从执行相关的表中转移至办结的历史表中，以提高执行记录和当前处理表的效率
	 * @param cn 当前正在使用的数据库连接对象
	 */
	private void moveInstanceToEND(Connection cn){
		try{
			WfLog.log(2,"执行moveInstanceToEND()，把已办结的实例数据到相应的办结表中");
			
			String SqlStr = "";
			String nowtime = DatetimeUtils.getNowDateTimeString();
			Vector vecData = null;
			Vector vecRow = null;
			DbControl db = DbControl.getInstance();
			
			// Finished instances (WFStatus '1' or '3') still present in
			// wf_instance_whole_property. An error outside the per-instance block reaches the
			// outer catch, which does nothing.
			SqlStr = "select InstanceID,orgid from wf_instance_whole_property where WFStatus='1' or WFStatus='3'";
			Vector vecInstances = db.performQuery(SqlStr, cn);		 
			
			for (int i=0; i< vecInstances.size(); i++){
				vecRow = (Vector)vecInstances.elementAt(i);
				String InstanceID = (String)vecRow.elementAt(0);
				String orgid = (String)vecRow.elementAt(1);

				WfLog.log(2,"InstanceID====>>>" + InstanceID);
				
				// A failure here skips only this instance, and the loop goes on. With autocommit
				// off, rows it already wrote are rolled back to its savepoint.
				Savepoint sp = null;
				try{
					if (!WfPropertyManager.getInstance().autocommit)
						sp = cn.setSavepoint();
					SqlStr = "select NodeID,NodeName,AllProcessor from wf_instance_node_property where InstanceID='" + InstanceID+"'";
					vecData = db.performQuery(SqlStr, cn);
					// The first node property row supplies the node and AllProcessor. An instance
					// without one throws, and the inner catch skips it.
					vecRow = (Vector)vecData.elementAt(0);
					
					String NodeID = (String)vecRow.elementAt(0);
					String NodeName = (String)vecRow.elementAt(1);
					String AllProcessor = (String)vecRow.elementAt(2);
					
					SqlStr = "select IsWFSet,clientsign,WFID,WFName,WFSign,WFJobName,WFStartTime,WFAppID,WFAppName,WFMainFormID,WFAdmin,WFReaders,author,AppSign,SPStatus,FlowTrace,orgid from wf_instance_whole_property where InstanceID='"+InstanceID+"'";
					vecData = db.performQuery(SqlStr, cn);
					vecRow = (Vector)vecData.elementAt(0);
					
					String IsWFSet = (String)vecRow.elementAt(0);	
					// Builds the same end row as the finish branches of overDueUrge: ';WFEND' is
					// appended to the trace and WFEndTime is the time of this move.
					String FlowTrace = (String)vecRow.elementAt(15) + ";WFEND";
					orgid = (String)vecRow.elementAt(16);
					
					Vector vecFields = new Vector();
					vecFields.addElement(new Field("InstanceID",InstanceID));
					vecFields.addElement(new Field("IsWFSet",IsWFSet));
					vecFields.addElement(new Field("clientsign",(String)vecRow.elementAt(1)));
					vecFields.addElement(new Field("WFID",(String)vecRow.elementAt(2)));
					vecFields.addElement(new Field("WFName",(String)vecRow.elementAt(3)));
					vecFields.addElement(new Field("WFSign",(String)vecRow.elementAt(4)));
					vecFields.addElement(new Field("WFJobName",(String)vecRow.elementAt(5)));
					vecFields.addElement(new Field("WFStartTime",(String)vecRow.elementAt(6)));
					vecFields.addElement(new Field("WFEndTime",nowtime));
					vecFields.addElement(new Field("WFAppID",(String)vecRow.elementAt(7)));
					vecFields.addElement(new Field("WFAppName",(String)vecRow.elementAt(8)));
					vecFields.addElement(new Field("FormID",(String)vecRow.elementAt(9)));
					String WFAdmin= (String)vecRow.elementAt(10);
					String WFReaders = (String)vecRow.elementAt(11);					
					vecFields.addElement(new Field("WFAdmin", WFAdmin));				
					vecFields.addElement(new Field("WFReaders", WFReaders));				
					vecFields.addElement(new Field("author",(String)vecRow.elementAt(12)));				
					vecFields.addElement(new Field("lastuser","admin"));				
					vecFields.addElement(new Field("AppSign",(String)vecRow.elementAt(13)));				
					vecFields.addElement(new Field("SPStatus",(String)vecRow.elementAt(14)));				
					vecFields.addElement(new Field("FlowTrace", FlowTrace));				
					vecFields.addElement(new Field("orgid", orgid));				
					
					String ReadersAfterEnd = WFCache.getInstance().getCacheWFObj((String)vecRow.elementAt(2)).ReadersAfterEnd;
					if (ReadersAfterEnd == null || ReadersAfterEnd.equals("") || ReadersAfterEnd.equals("0")){
						vecFields.addElement(new Field("AllReadersList",""));
					} else {							
						if (ReadersAfterEnd.equals("1")){
							vecFields.addElement(new Field("AllReadersList","admin"));
						}else if (ReadersAfterEnd.equals("2")){
							vecFields.addElement(new Field("AllReadersList",AllProcessor));						
						}else if (ReadersAfterEnd.equals("3")){
							vecFields.addElement(new Field("AllReadersList",WFAdmin));						
						}else if (ReadersAfterEnd.equals("4")){
							vecFields.addElement(new Field("AllReadersList","admin;"+WFAdmin));						
						}else if (ReadersAfterEnd.equals("5")){
							vecFields.addElement(new Field("AllReadersList",WFAdmin+";"+WFReaders));						
						}else if (ReadersAfterEnd.equals("6")){
							vecFields.addElement(new Field("AllReadersList",WFAdmin+";"+AllProcessor));						
						}else if (ReadersAfterEnd.equals("7")){
							vecFields.addElement(new Field("AllReadersList",WFReaders+";"+AllProcessor));						
						}else if (ReadersAfterEnd.equals("8")){
							vecFields.addElement(new Field("AllReadersList",WFAdmin+";"+WFReaders+";"+AllProcessor));						
						}	
					}

					// The insert comes first and then both live property tables are cleared, all
					// inside this instance's savepoint.
					db.doInsert("wf_instance_end", vecFields, cn);
					db.doDelete("wf_instance_node_property", "InstanceID='"+InstanceID+"'", cn);
					db.doDelete("wf_instance_whole_property", "InstanceID='"+InstanceID+"'", cn);	
					
				}catch(Exception e){
					WfLog.log(4,"InstanceID====>>>" + InstanceID +"出现异常");
					e.printStackTrace();
					if (sp != null){
						try{
							cn.rollback(sp);
						}catch(Exception ee){
							ee.printStackTrace();
						}
					}
				}		
			}
		}catch(Exception e){
		}
	}
	
	/**
	 * 检查文档是否能够手工催办
	 * @param InstanceID 流程实例号
	 * @param UserName 当前登录用户名称
	 * @param cn 数据库连接对象
	 * @return String 判断结果为"ok"则代表可以手工催办，否则为异常信息描述语句
	 */
	private String ifCanUrgeWF(String InstanceID, String UserName, Connection cn)throws Exception{
		DbControl db = DbControl.getInstance();
		// Returns 'ok' when urging is allowed, otherwise the refusal text shown to the user.
		// Checks run in order and the first that fails wins: urging switched off at workflow
		// (WFUrge) or node (NodeUrgeSet) level; instance not running (WFStatus other than '0') or
		// still a draft (bDraft '1'); user not passing the isPartOf check against
		// PreProcessorList, nor 'U.' plus the user against WFAdmin.
		String resultStr = "未知的错误"; 				//检查结果
		
		try{
			Vector vecData = new Vector();
			// Uses bound parameters and reads only the first row, so a missing row throws; the
			// exception is logged and rethrown.
			String SqlStr = "select NodeUrgeSet,PreProcessorList from wf_instance_node_property where InstanceID=?";
			vecData = queryWithParams(SqlStr, new String[]{InstanceID}, cn);	
			Vector vecRow = (Vector)vecData.elementAt(0);
			String NodeUrgeSet = (String)vecRow.elementAt(0);										//当前节点是否允许催办
			String PreProcessorList = (String)vecRow.elementAt(1);										//上一环节办理人列表
	                                                                                           
			//该流程是否能够被催办
			SqlStr = "select WFUrge,WFStatus,bDraft,WFAdmin,Author from wf_instance_whole_property where InstanceID=?";
			vecData = queryWithParams(SqlStr, new String[]{InstanceID}, cn);					//取得该实例的主表记录
			vecRow = (Vector)vecData.elementAt(0);						//取出其中的一行
			
			String WFAdmin = (String)vecRow.elementAt(3);
			// A null WFUrge, WFStatus or bDraft throws at toString and follows the same
			// log-and-rethrow path.
			if (vecRow.elementAt(0).toString().equals("0") || NodeUrgeSet.equals("0")){
				resultStr = "当前流程设置不允许催办操作！";
			}else if (!vecRow.elementAt(1).toString().equals("0") || vecRow.elementAt(2).toString().equals("1")){
				resultStr = "当前流程状态（拟稿或者非正常流转状态）不允许进行催办操作！";
			}else if (!StringUtils.isPartOf(PreProcessorList, UserName, ";") && !StringUtils.isPartOf(WFAdmin, "U."+UserName, ";")){
				resultStr = "您不是上一环节办理人，无权进行催办！";
			}else{
				resultStr = "ok";			
			}
			
			return resultStr;
		}catch(Exception e){				//捕获数据库操作异常
			// The exception is rethrown, so callers see a failure rather than a refusal text;
			// webUrgeWF turns it into sign 1 and rolls back its own connection.
			resultStr = "执行催办失败，请与管理员取得联系！";
			WfLog.runtimeException(this, "ifCanUrgeWF", e);
			throw e;
		}
	}
	
	/**
	 * 以绑定参数方式执行查询，返回由行向量组成的结果集
	 */
	private Vector queryWithParams(String sql, String[] params, Connection cn) throws SQLException{
		// Builds each row as a Vector of getString values in column order, so callers read them
		// with the same elementAt casts used on performQuery results. No rows gives an empty
		// Vector.
		Vector vecData = new Vector();
		PreparedStatement ps = cn.prepareStatement(sql);
		try{
			// Parameters are bound as strings to positions 1 to n in array order, so the array
			// length must match the number of placeholders.
			for (int i = 0; i < params.length; i++){
				ps.setString(i + 1, params[i]);
			}
			ResultSet rs = ps.executeQuery();
			// The nested finally blocks close the ResultSet and then the PreparedStatement, even
			// when reading fails.
			try{
				int cols = rs.getMetaData().getColumnCount();
				while (rs.next()){
					Vector vecRow = new Vector();
					for (int j = 1; j <= cols; j++){
						vecRow.addElement(rs.getString(j));
					}
					vecData.addElement(vecRow);
				}
			}finally{
				rs.close();
			}
		}finally{
			ps.close();
		}
		return vecData;
	}
	
	/**
	 * 以绑定参数方式执行更新语句
	 */
	private int executeWithParams(String sql, String[] params, Connection cn) throws SQLException{
		// Binds every parameter as a string, as queryWithParams does, and returns the number of
		// rows updated, which webUrgeWF does not use.
		PreparedStatement ps = cn.prepareStatement(sql);
		try{
			for (int i = 0; i < params.length; i++){
				ps.setString(i + 1, params[i]);
			}
			return ps.executeUpdate();
		}finally{
			ps.close();
		}
	}
}
