/*
 * Runs timed and manual urging of workflow instances, and a scheduled cleanup that archives or
 * removes instance data. overDueUrge works in two passes. The first pass covers node records, the
 * second workflow main records. Each pass pushes an overdue notification time forward, raises a
 * repeat counter and notifies users. Once the counter passes a configured limit, it applies the
 * action selected by node or workflow settings from WFCache. webUrgeWF first checks ifCanUrgeWF,
 * then updates the node rows through the parameterised helpers queryRows and executeUpdate and
 * messages the current handlers; delTrashInstance deletes old drafts, logs their IDs to a
 * properties file, then calls moveTrackToEND and moveInstanceToEND. Each run shares one Connection
 * across all its steps and commits only when WfPropertyManager reports autocommit as off.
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
 * Has no fields. Every public method gets DbControl and opens its own connection, except
 * webUrgeWF, which can use a connection passed in on its EVO.
 */
public class Urgent {

	public Urgent()
	{
		
	}
	
	/**
	 * 搜索过期催办记录并发送通知，超过催办次数后按流程配置自动处理.
	 * 
	 * @return boolean
	 */	
	public boolean overDueUrge(){
		// Stays false unless both passes finish without an exception; it is set to true just
		// before the commit.
		boolean result = false;
		String SqlStr = "";

		DbControl db = DbControl.getInstance();		
		Connection cn = null;

		WfLog.log(2, "------搜索流程跟踪中心的过期催办记录--------");

		// Reused as scratch variables by both the node pass and the workflow pass, so each row
		// must assign them before reading them.
		String NodeNextNotificationTime = "",NodeDurationRepeatTimes="";
		// Captured once, so every row in this run is compared against, and stamped with, the same
		// instant.
		String nowtime = DatetimeUtils.getNowDateTimeString();
		try {
			// One connection serves the whole run. When autocommit is off, every row's changes are
			// committed or rolled back together at the end.
			cn = db.getConnection();
			//--------------------------------过期催办---对超时节点进行催办----------------------------------------
			SqlStr = "select InstanceID,WFID,WFName,NodeID,NodeName,CurrentNodeUser,NodeDurationRepeatTimes,"+
					"NodeTimelimitRepeat,NodeNextNotificationTime,orgid " +
					"from wf_node_record " +
					"where NodeStatus = '0' and NodeTimelimitNotification = '1'";
			
			// Each element is a Vector of column values in select order, so indexes 0 to 9 below
			// follow the column list of the query.
			Vector vecData = db.performQuery(SqlStr, cn);
			String orgid="";
			// Used to turn user IDs into display names for message recipients and transfer tips.
			OrgClass orgclass=OrgClass.getInstance();
			
			if (vecData.size() >= 1) {
				for (int i=0; i<vecData.size(); i++) {
					Vector vecRow = (Vector)vecData.elementAt(i);	
					
					String InstanceID = (String)vecRow.elementAt(0);
					String wfid=(String)vecRow.elementAt(1);
					String wfname=(String)vecRow.elementAt(2);
					String NodeID = (String)vecRow.elementAt(3);
					String NodeName = (String)vecRow.elementAt(4);//当前节点名称
					// May hold several user IDs joined by ";"; it is split later to message each
					// one, and branches 2, 6 and 7 also use it.
					String CurrentNodeUser = vecRow.elementAt(5)==null?"":((String)vecRow.elementAt(5)).trim(); 
					
					NodeNextNotificationTime = (String)vecRow.elementAt(8);
					orgid=(String)vecRow.elementAt(9);
					
					//判断催办时间是否过了
					if(!DatetimeUtils.isTimeOver(nowtime, NodeNextNotificationTime))
						continue;
					
					WfLog.log(2, "实例号： " + InstanceID + " 所处节点： " + NodeName+ " 办理人： " + CurrentNodeUser);	
					Vector vecFields = new Vector();
					
					// A null count fails on the following equals check and a non-numeric one fails
					// parseInt; either exception aborts the remaining rows and rolls back the run.
					NodeDurationRepeatTimes = (String)vecRow.elementAt(6);
					if(NodeDurationRepeatTimes.equals("99"))
						NodeDurationRepeatTimes="98";
					
					// Caps the counter: stored "99" becomes "98" and then 99, so it never exceeds
					// 99; stored "3" becomes 4.
					NodeDurationRepeatTimes=String.valueOf(Integer.parseInt(NodeDurationRepeatTimes)+1);
					
					// The previous-notification time is set to this run's time, alongside the
					// increased count.
					vecFields.addElement(new Field("NodeDurationRepeatTimes", NodeDurationRepeatTimes));					
					vecFields.addElement(new Field("NodePrevNotificationTime", nowtime));
					
					String NodeTimelimitRepeat = "";
					// An empty or null repeat interval falls back to "D1".
					if(vecRow.elementAt(7)==null||vecRow.elementAt(7).toString().equals(""))
						NodeTimelimitRepeat="D1";
					else							
						NodeTimelimitRepeat = (String)vecRow.elementAt(7);
					
					// The next notification time is computed from the current time, not from the
					// stored one. The workflow pass below works from the stored one instead.
					NodeNextNotificationTime = DatetimeUtils.convertDateTimeString(nowtime,NodeTimelimitRepeat,"after");
					
					vecFields.addElement(new Field("NodeNextNotificationTime", NodeNextNotificationTime));					
					// The node record is keyed by InstanceID and NodeID; the new count, previous
					// time and next time are written together.
					db.doUpdate("wf_node_record", vecFields, "InstanceID='" + InstanceID + "' and NodeID='" + NodeID + "'", cn);
					
					vecFields= new Vector();
					// Sets NodeStatus to "1" on the live node property row, the same flag that
					// webUrgeWF sets for a manual urge.
					vecFields.addElement(new Field("NodeStatus", "1"));					
					db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='" + InstanceID +
							"' and NodeID='" + NodeID + "'", cn);					
					
					//发邮件、短信
					String content=WfPropertyManager.getInstance().mailurge;
					// The names are substituted literally, so any character in them is kept as is.
					content = content.replace("%WFName%", wfname);
					content = content.replace("%NodeName%", NodeName);
					
					// StringTokenizer skips empty tokens, so "u1;;u2" yields u1 and u2, and an
					// empty handler string sends no messages.
					StringTokenizer stz = new StringTokenizer(CurrentNodeUser,";");
					while(stz.hasMoreElements()) 
					{ 										
						// A fresh map per recipient, so each message carries only that user's
						// email and mobile.
						Map hm = new HashMap();
						String skey=(String) stz.nextElement();					
						// Users the org class cannot resolve get no message; the loop moves on.
						UserModel um=OrgFactory.getInstance().getOrgClass().getUserModel(skey,cn);
						if(um!=null)
						{
							hm.put("addressee", um.getEmail());
							hm.put("mobile",um.getMobile());
							
							// Sender text is fixed and the recipient is given by display name;
							// start() is called once per recipient.
							MsgFactory mf = new MsgFactory("4","系统管理员",orgclass.getUserNameByUserID(skey, cn),content,orgid,hm);
							mf.start();
						}						
					}
					////////////////////////////过期催办自动处理///////////////////////////////
					VO_wf_node_property wnp=WFCache.getInstance().getNodeProperty(NodeID);
					
					String rt=wnp.NodeTimelimitRepeatTimes;
					// The comparison is strictly greater. With NodeTimelimitRepeatTimes "3",
					// counts 1 to 3 only notify and count 4 triggers the branch below. A
					// non-numeric limit throws and rolls back the run.
					if(Integer.parseInt(NodeDurationRepeatTimes)>Integer.parseInt(rt))
					{
						// NodeAfterDuration picks the branch. Values other than 1 to 7 and 9, or
						// null, leave the node with notification only.
						String nad=wnp.NodeAfterDuration;					
						WfLog.log(2, "催办过期处理,实例号:"+InstanceID+";当前办理人:"+CurrentNodeUser+";处理方式:"+nad);	
						
						// Branch "1" sends the instance back to the previous node. It appends that
						// node to FlowTrace, restores the previous node's most recent handlers and
						// rewrites the live node property row to point at it.
						if(nad!=null&&nad.equals("1"))
						{						
							SqlStr = "select IsWFSet,WFID,WFName,FlowTrace,orgid " +
							"from wf_instance_whole_property where InstanceID='" + InstanceID + "'";
							vecData = db.performQuery(SqlStr, cn);
							// Takes the first row. If the instance has no whole-property row,
							// elementAt throws and the whole run rolls back.
							vecRow = (Vector)vecData.elementAt(0);	
							
							String IsWFSet=(String)vecRow.elementAt(0);
							String WFID=(String)vecRow.elementAt(1);
							String WFName=(String)vecRow.elementAt(2);
							// FlowTrace is trimmed before the previous node is appended.
							String FlowTrace = ((String)vecRow.elementAt(3)).trim();//流程跟踪
							orgid=(String)vecRow.elementAt(4);
							
							SqlStr = "select PreNodeName,PreNodeID,NodeID,NodeName,NodeAcceptTime " +
									"from wf_instance_node_property where InstanceID='" + InstanceID + "'";					
							vecData = db.performQuery(SqlStr, cn);
							// The node property table is read by InstanceID alone, and only its
							// first row is used for PreNodeID and NodeAcceptTime.
							vecRow = (Vector)vecData.elementAt(0);
							
							String PreNodeID=(String)vecRow.elementAt(1);
							String NodeAcceptTime=(String)vecRow.elementAt(4);
							
							// From here on, wnp holds the previous node's settings, so NodeName,
							// NodeSign, NodeEditControl and the field list below describe the node
							// being returned to.
							wnp=WFCache.getInstance().getNodeProperty(PreNodeID);
							
							// Example: FlowTrace "N1;N2" with PreNodeID "N1" becomes "N1;N2;N1".
							FlowTrace = FlowTrace + ";" + PreNodeID;
							
							WfTrack wt=WfTrack.getInstance();
							
							vecFields= new Vector();
							vecFields.addElement(new Field("FlowTrace", FlowTrace));							
							db.doUpdate("wf_instance_whole_property", vecFields, "InstanceID='" + InstanceID + "'", cn);
							
							SqlStr = "select CurrentNodeUsers,CurrentNodeUser,originalusers,NodeMulteit,NodeUserModifyType " +
							"from wf_node_record where InstanceID='" + InstanceID + "' and NodeID='" + PreNodeID + "' " +
							"order by NodeStartTime";
							// Ordered by NodeStartTime, so lastElement is the most recent visit to
							// the previous node when it was visited more than once.
							vecData = db.performQuery(SqlStr, cn);
							
							vecRow = (Vector)vecData.lastElement();		
							
							// That visit's CurrentNodeUser becomes the user the instance is
							// returned to.
							String NextNodeUser=((String)vecRow.elementAt(1)).trim();
							
							// Track records are written only when IsWFSet is "2". The same test
							// guards every WfTrack call in this method.
							if(IsWFSet.equals("2"))
							{
								EVO votmp=new EVO();
								votmp.setInstanceID(InstanceID);
								votmp.setNodeID(NodeID);
								votmp.setNodeName(NodeName);
								// Recorded as done by "admin", with the fixed tip below.
								votmp.setCurrentUserID("admin");	
								votmp.setNextNodeUser(NextNodeUser);
								votmp.setNextNodeID(PreNodeID);
								votmp.setNextNodeName(wnp.NodeName);
								votmp.setTip("系统过期催办自动执行退回操作！");
								votmp.setOrgid(orgid);
								votmp.setNodeAcceptTime(NodeAcceptTime);
								
								//自动完成当前节点办理
								wt.wfTrackNodeRecordEnd(votmp,true,cn);
							}
							
							// These fields overwrite the live row, which is still keyed by the
							// current NodeID, so it now describes the previous node.
							vecFields= new Vector();
							vecFields.addElement(new Field("NodeID", PreNodeID));
							vecFields.addElement(new Field("NodeName", wnp.NodeName));	
							vecFields.addElement(new Field("NodeSign", wnp.NodeSign));	
							
							vecFields.addElement(new Field("CurrentNodeUsers", ((String)vecRow.elementAt(0)).trim()));
							vecFields.addElement(new Field("CurrentNodeUser", NextNodeUser));
							vecFields.addElement(new Field("CurrentNodeProcessors", "-"));
							vecFields.addElement(new Field("originalusers", StringUtils.NullToEmpty((String)vecRow.elementAt(2)).trim()));
							
							// NodeMulteit "0" on the previous node's record yields IsLastUser "1";
							// any other value yields "0".
							if(vecRow.elementAt(3).toString().equals("0"))
								vecFields.addElement(new Field("IsLastUser", "1"));
							else
								vecFields.addElement(new Field("IsLastUser", "0"));		
							
							vecFields.addElement(new Field("IsProcessed", "1"));
							
							String NodeActionList="";
							
							// Collects the previous node's field codes. hmNodeFieldProperty is
							// iterated in HashMap order, so the order in the list is not fixed.
							Iterator it = wnp.hmNodeFieldProperty.keySet().iterator();			
							while(it.hasNext())
							{
								VO_wf_node_field_property wnfp= (VO_wf_node_field_property)wnp.hmNodeFieldProperty.get(it.next());
								NodeActionList+=";"+wnfp.FieldCode;				
							}
							
							// Drops the leading separator: ";A;B" becomes "A;B", and an empty list
							// stays "".
							if(NodeActionList.length()>1)
								NodeActionList=NodeActionList.substring(1,NodeActionList.length());
							
							String NodeUserModifyType=wnp.NodeEditControl;				
							
							vecFields.addElement(new Field("NodeActionList", NodeActionList));
							vecFields.addElement(new Field("NodeRequest", "0"));
							vecFields.addElement(new Field("NodeUserModifyType", NodeUserModifyType));
							
							vecFields.addElement(new Field("errtxt", "系统过期催办自动执行退回重新办理"));
							// Recall, change, return and urge are all set to "0". Because
							// NodeUrgeSet becomes "0", ifCanUrgeWF will refuse a manual urge on
							// the returned node.
							vecFields.addElement(new Field("NodeRecallSet", "0"));
							vecFields.addElement(new Field("NodeChangeSet", "0"));
							vecFields.addElement(new Field("NodeReturnBackSet", "0"));
							vecFields.addElement(new Field("NodeUrgeSet", "0"));	
							
							if(IsWFSet.equals("2"))
							{
								HashMap hmParam = new HashMap();
								hmParam.put("NodeName", wnp.NodeName);
								hmParam.put("NodeID", PreNodeID);
								hmParam.put("errtxt", "系统过期催办自动执行退回重新办理");
								hmParam.put("NodeStatus", "0");
								hmParam.put("PreNodeName", NodeName);
								hmParam.put("NodeUserModifyType", NodeUserModifyType);
								hmParam.put("NodePlanEndTime", DatetimeUtils.getNowDateTimeString());
								hmParam.put("CurrentNodeUsers", NextNodeUser);
								hmParam.put("CurrentNodeUser", NextNodeUser);
								hmParam.put("PreProcessorList", "admin");
								hmParam.put("IsLastUser", "1");
								
								hmParam.put("WFID", WFID);
								hmParam.put("WFName", WFName);
								hmParam.put("FlowTrace", FlowTrace);
								
								// Opens a track record for the previous node and returns a map
								// whose NodeNumber is stored on the live row.
								Map hm=wt.wfTrackNextNodeRecordInitialize(InstanceID,PreNodeID,hmParam,cn);
								
								String NodeNumber=(String)hm.get("NodeNumber");
								
								vecFields.addElement(new Field("NodeNumber", NodeNumber));
							}
							
							// Runs last because its where clause still uses the current NodeID;
							// this update is what moves the row's NodeID to PreNodeID.
							db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='" 
									+ InstanceID + "' and NodeID='" + NodeID + "'", cn);
						}
						else if(nad!=null&&nad.equals("2"))
						{
							// Branch "2" hands the node to another candidate handler found through
							// WfEngine.getNodeUserList.
							SqlStr = "select IsWFSet,orgid from wf_instance_whole_property where InstanceID='" + InstanceID + "'";
							vecData = db.performQuery(SqlStr, cn);
							vecRow = (Vector)vecData.elementAt(0);	
							
							String IsWFSet=(String)vecRow.elementAt(0);
							orgid=(String)vecRow.elementAt(1);
							
							WfEngine we=WfEngine.getInstance();
							
							EVO vo=new EVO();
							vo.setInstanceID(InstanceID);
							vo.setNodeID(NodeID);
							vo.setCurrentUserID(CurrentNodeUser);
							vo.setOrgid(orgid);
							
							// Returns the EVO with paramMap filled with candidate keys for this
							// node.
							vo=we.getNodeUserList(vo,cn);
							
							boolean bFind=false;
							String key="";
								
							if(vo.paramMap!=null&&!vo.paramMap.isEmpty())
							{	
								// Stops at the first key that is not "U." plus the current user.
								// Example: keys "U.u1" and "U.u2" with current user "u1" give
								// "U.u2", depending on paramMap iteration order.
								for (Iterator<String> it = vo.paramMap.keySet().iterator(); it.hasNext();)
								{
									key=it.next();

									if(key.equals("U."+CurrentNodeUser))		
										continue;
									
									bFind=true;									
									break;											
								}
								
								if(bFind)
								{
									bFind=false;								
									//将交换用户名转换为真实名称,并判断是否有可交换用户									
									Vector vTmp=orgclass.getPersonsList(vo,key,null,cn);
																	
									key=(String)vTmp.elementAt(1);
									
									// Picks the first user that differs from CurrentNodeUser:
									// "u1;u2;u3" with current "u1" gives "u2". A multi-user
									// CurrentNodeUser such as "u1;u2" equals no single token, so
									// the first token is taken.
									StringTokenizer st=new StringTokenizer(key,";");
									while(st.hasMoreElements())
									{
										key=(String) st.nextElement();
										
										if(key.equals(CurrentNodeUser))
											continue;
										else
										{
											bFind=true;
											break;
										}	
									}									
									
									if(bFind)
									{
										if(IsWFSet.equals("2"))
										{
											WfTrack wt=WfTrack.getInstance();
											EVO votmp=new EVO();
											votmp.setInstanceID(InstanceID);
											votmp.setNodeID(NodeID);
											votmp.setNodeName(NodeName);
											votmp.setCurrentUserID(CurrentNodeUser);
											votmp.setNextNodeUser(key);
											// The tip names the new handler by display name.
											votmp.setTip("催办过期自动执行转办操作，文档转交 "+orgclass.getUserNameByUserID(key,cn)+" 办理");
											votmp.setOrgid(orgid);
											//更新跟踪记录
											wt.wfTrackUpdateNodeReord(votmp,cn);
										}
										
										SqlStr = "select AllProcessor,AllReadersList from wf_instance_node_property " +
												"where InstanceID='" + InstanceID + "' and NodeID='" + NodeID + "'";
										vecData = db.performQuery(SqlStr, cn);
										vecRow = (Vector)vecData.elementAt(0);	
										
										String AllProcessor=(vecRow.elementAt(0)==null?"":((String)vecRow.elementAt(0)).trim());
										// Appends the outgoing handler: a null AllProcessor
										// becomes ";u1" and "u0" becomes "u0;u1".
										AllProcessor=AllProcessor+";"+CurrentNodeUser;
										
										// The new handler becomes a reader; a null list becomes
										// just that user.
										String AllReadersList=(vecRow.elementAt(1)==null?key:(((String)vecRow.elementAt(1)).trim()+";"+key));
										
										vecFields= new Vector();
										vecFields.addElement(new Field("AllProcessor", AllProcessor));
										vecFields.addElement(new Field("AllReadersList", AllReadersList));	
										vecFields.addElement(new Field("CurrentNodeUsers", key));
										// The single chosen user becomes both CurrentNodeUsers and
										// CurrentNodeUser.
										vecFields.addElement(new Field("CurrentNodeUser", key));										
										
										vecFields.addElement(new Field("IsProcessed", "1"));
										vecFields.addElement(new Field("IsLastUser", "1"));
										
										db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='" + InstanceID + "' and NodeID='" + NodeID + "'", cn);
									}
									else
									{
										// Reached when getPersonsList offers no one other than the
										// current handler; nothing is changed beyond the
										// notification.
										WfLog.log(2, "催办过期处理异常（2：转给另一办理人），该节点无其他可替代办理人员");	
									}	
								}
								else
								{
									// Reached when every paramMap key is the current user's own
									// "U." key.
									WfLog.log(2, "催办过期处理异常（2：转给另一办理人），该节点无其他可替代办理人员");	
								}	
							}
							else
							{
								// Reached when getNodeUserList returns no candidates at all.
								WfLog.log(2, "催办过期处理异常（2：转给另一办理人），该节点无其他可替代办理人员");	
							}
						}
						else if(nad!=null&&nad.equals("3"))
						{
							// Branch "3" suspends the instance: it ends the track record without
							// finishing it and sets WFStatus to "2".
							SqlStr = "select IsWFSet,orgid from wf_instance_whole_property where InstanceID='" + InstanceID + "'";
							vecData = db.performQuery(SqlStr, cn);
							vecRow = (Vector)vecData.elementAt(0);	
							
							String IsWFSet=(String)vecRow.elementAt(0);
							orgid=(String)vecRow.elementAt(1);			
								
							if(IsWFSet.equals("2"))
							{
								WfTrack wt=WfTrack.getInstance();
								
								EVO votmp=new EVO();
								votmp.setInstanceID(InstanceID);
								votmp.setNodeID(NodeID);
								votmp.setNodeName(NodeName);
								votmp.setCurrentUserID("admin");
								// "-" is passed as the next user because no one takes over the
								// node.
								votmp.setNextNodeUser("-");
								votmp.setTip("催办过期处理自动执行流程挂起操作，当前文档被挂起！");
								votmp.setOrgid(orgid);
								
								//更新跟踪记录
								wt.wfTrackNodeRecordEnd(votmp,false,cn);	
							}
							
							vecFields = new Vector();
							// Written to the whole-property row; the workflow pass's branch "2"
							// writes the same value.
							vecFields.addElement(new Field("WFStatus", "2"));					
							db.doUpdate("wf_instance_whole_property", vecFields, "InstanceID='" + InstanceID + "'", cn);
						}			
						else if(nad!=null&&nad.equals("4"))
						{				
							//得到当前办理人
							SqlStr = "select AllProcessor,NodeAcceptTime from wf_instance_node_property where InstanceID='" + InstanceID + "'";
							// Branch "4" archives the instance: it copies the whole-property row
							// into wf_instance_end, deletes the live rows, then closes the track
							// record.
							vecData = db.performQuery(SqlStr, cn);
							vecRow = (Vector)vecData.elementAt(0);	
							
							String AllProcessor = (String)vecRow.elementAt(0);
							String NodeAcceptTime=(String)vecRow.elementAt(1);						
							
							//将数据搬移到办结表中
							SqlStr = "select IsWFSet,clientsign,WFID,WFName,WFSign,WFJobName,WFStartTime,WFAppID,WFAppName,WFMainFormID,WFAdmin,WFReaders,author,AppSign,SPStatus,FlowTrace,orgid from wf_instance_whole_property where InstanceID='" + InstanceID + "'";
							vecData = db.performQuery(SqlStr, cn);
							vecRow = (Vector)vecData.elementAt(0);
							
							String IsWFSet=(String)vecRow.elementAt(0);
							// ";WFEND" is appended to the stored trace, so "N1;N2" becomes
							// "N1;N2;WFEND".
							String FlowTrace = (String)vecRow.elementAt(15) + ";WFEND";
							orgid=(String)vecRow.elementAt(16);		
							
							vecFields = new Vector();
							vecFields.addElement(new Field("InstanceID", InstanceID));
							vecFields.addElement(new Field("IsWFSet", IsWFSet));
							vecFields.addElement(new Field("clientsign", (String)vecRow.elementAt(1)));
							vecFields.addElement(new Field("WFID", (String)vecRow.elementAt(2)));
							vecFields.addElement(new Field("WFName", (String)vecRow.elementAt(3)));
							vecFields.addElement(new Field("WFSign", (String)vecRow.elementAt(4)));
							vecFields.addElement(new Field("WFJobName", (String)vecRow.elementAt(5)));
							vecFields.addElement(new Field("WFStartTime", (String)vecRow.elementAt(6)));
							vecFields.addElement(new Field("WFEndTime", nowtime));
							vecFields.addElement(new Field("WFAppID", (String)vecRow.elementAt(7)));
							vecFields.addElement(new Field("WFAppName", (String)vecRow.elementAt(8)));
							// The WFMainFormID column is stored under FormID in the archive.
							vecFields.addElement(new Field("FormID", (String)vecRow.elementAt(9)));
							
							String WFAdmin=(String)vecRow.elementAt(10);
							String WFReaders=(String)vecRow.elementAt(11);
							
							vecFields.addElement(new Field("WFAdmin", WFAdmin));	
							vecFields.addElement(new Field("WFReaders", WFReaders));	
							vecFields.addElement(new Field("author", (String)vecRow.elementAt(12)));
							vecFields.addElement(new Field("lastuser", "admin"));
							vecFields.addElement(new Field("AppSign", (String)vecRow.elementAt(13)));
							vecFields.addElement(new Field("SPStatus", (String)vecRow.elementAt(14)));
							vecFields.addElement(new Field("FlowTrace", FlowTrace));
							vecFields.addElement(new Field("orgid", orgid));							
							
							// The archive reader list depends on the workflow's ReadersAfterEnd;
							// the same mapping appears in the workflow pass and in
							// moveInstanceToEND.
							VO_wf_whole_property wwp=WFCache.getInstance().getCacheWFObj((String)vecRow.elementAt(2));
							String ReadersAfterEnd=wwp.ReadersAfterEnd;
							
							// Example: "6" with WFAdmin "U.a" and AllProcessor "u1;u2" gives
							// "U.a;u1;u2". A null, "" or "0" gives an empty list, and any value
							// outside 1 to 8 adds no AllReadersList field.
							if(ReadersAfterEnd!=null&&!ReadersAfterEnd.equals("")&&!ReadersAfterEnd.equals("0"))
							{
								if(ReadersAfterEnd.equals("1"))
									vecFields.addElement(new Field("AllReadersList", "admin"));
								else if(ReadersAfterEnd.equals("2"))
									vecFields.addElement(new Field("AllReadersList", AllProcessor));
								else if(ReadersAfterEnd.equals("3"))
									vecFields.addElement(new Field("AllReadersList", WFAdmin));
								else if(ReadersAfterEnd.equals("4"))
									vecFields.addElement(new Field("AllReadersList", "admin;"+WFAdmin));
								else if(ReadersAfterEnd.equals("5"))
									vecFields.addElement(new Field("AllReadersList", WFAdmin+";"+WFReaders));
								else if(ReadersAfterEnd.equals("6"))
									vecFields.addElement(new Field("AllReadersList", WFAdmin+";"+AllProcessor));
								else if(ReadersAfterEnd.equals("7"))
									vecFields.addElement(new Field("AllReadersList", WFReaders+";"+AllProcessor));
								else if(ReadersAfterEnd.equals("8"))
									vecFields.addElement(new Field("AllReadersList", WFAdmin+";"+WFReaders+";"+AllProcessor));
							}
							else
							{
								vecFields.addElement(new Field("AllReadersList", ""));
							}
							
							// The insert runs before the two deletes, so the row is copied before
							// its source is removed.
							db.doInsert("wf_instance_end", vecFields, cn);
							db.doDelete("wf_instance_node_property", "InstanceID='" + InstanceID + "'", cn);
							db.doDelete("wf_instance_whole_property", "InstanceID='" + InstanceID + "'", cn);		
							
							// The track call comes after the live rows are deleted. It uses
							// NodeAcceptTime, which was read before the deletion.
							if(IsWFSet.equals("2"))
							{
								WfTrack wt=WfTrack.getInstance();
								
								EVO votmp=new EVO();
								votmp.setInstanceID(InstanceID);
								votmp.setNodeID(NodeID);
								votmp.setNodeName(NodeName);
								votmp.setCurrentUserID("admin");
								votmp.setNextNodeUser("-");
								votmp.setTip("催办过期处理自动完成当前节点办理!");
								votmp.setOrgid(orgid);
								votmp.setNodeAcceptTime(NodeAcceptTime);
								
								//自动完成当前节点办理
								wt.wfTrackNodeRecordEnd(votmp,true,cn);
							}
						}
						else if(nad!=null&&nad.equals("5"))
						{
							// Branch "5" removes every row of the instance from five tables. The
							// Vector here holds raw SQL strings rather than Field objects, and
							// performBathSql runs them.
							vecFields = new Vector();
							String delStr = "delete from wf_node_action_record where InstanceID='" + InstanceID + "'";
							vecFields.addElement(delStr);
							delStr = "delete from wf_node_record where InstanceID='" + InstanceID + "'";
							vecFields.addElement(delStr);
							delStr = "delete from wf_main_record where InstanceID='" + InstanceID + "'";
							vecFields.addElement(delStr);
							delStr = "delete from wf_instance_node_property where InstanceID='" + InstanceID + "'";
							vecFields.addElement(delStr);
							delStr = "delete from wf_instance_whole_property where InstanceID='" + InstanceID + "'";
							vecFields.addElement(delStr);
							
							db.performBathSql(vecFields, cn);
						}		
						else if (nad != null && nad.equals("6")) {
						   // Branch "6" gives the node to the fixed user stored in OverDueExt. It
						   // is branch "2" without the candidate lookup, and an empty OverDueExt
						   // does nothing.
						   if (wnp.OverDueExt != null && wnp.OverDueExt.length() > 0)
					       {
						      	//更新跟踪记录
							  WfTrack wt = WfTrack.getInstance();
							  EVO votmp = new EVO();
							  votmp.setInstanceID(InstanceID);
							  votmp.setNodeID(NodeID);
							  votmp.setNodeName(NodeName);
							  votmp.setCurrentUserID(CurrentNodeUser);
							  votmp.setNextNodeUser(wnp.OverDueExt);
							  votmp.setTip("催办过期自动执行转办操作，文档转交 "+orgclass.getUserNameByUserID(wnp.OverDueExt,cn)+" 办理");
							  votmp.setOrgid(orgid);
							  wt.wfTrackUpdateNodeReord(votmp, cn);
							  
							  SqlStr = "select AllProcessor,AllReadersList from wf_instance_node_property " +
								 			"where InstanceID='" + InstanceID + "' and NodeID='" + NodeID + "'";
							  vecData = db.performQuery(SqlStr, cn);
							  vecRow = (Vector)vecData.elementAt(0);	
								
							  String AllProcessor=(vecRow.elementAt(0)==null?"":((String)vecRow.elementAt(0)).trim());
							  AllProcessor=AllProcessor+";"+CurrentNodeUser;
								
							  // The fixed user is appended to the readers, or becomes the only
							  // reader when the list is null.
							  String AllReadersList=vecRow.elementAt(1)==null?wnp.OverDueExt:(((String)vecRow.elementAt(1)).trim()+";"+wnp.OverDueExt);
								
							  vecFields = new Vector();
							  vecFields.addElement(new Field("AllProcessor", AllProcessor));
							  vecFields.addElement(new Field("AllReadersList", AllReadersList));	
							  vecFields.addElement(new Field("CurrentNodeUsers", wnp.OverDueExt));
							  vecFields.addElement(new Field("CurrentNodeUser", wnp.OverDueExt));										
								
							  vecFields.addElement(new Field("IsProcessed", "1"));
							  vecFields.addElement(new Field("IsLastUser", "1"));
								
							  db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='" + InstanceID + "' and NodeID='" + NodeID + "'", cn);
					       }
				        } 
						else if (nad != null && nad.equals("7")) {
							   // Branch "7" completes the job through WfEngine.wfCompleteJob on
							   // behalf of the first listed handler.
							   EVO vo = new EVO();
							   vo.setInstanceID(InstanceID);
							   vo.setNodeID(NodeID);						   
							   
							   // Only the part before the first ";" is used: "u1;u2" gives "u1",
							   // while "u1" stays as it is.
							   if(CurrentNodeUser.indexOf(";")!=-1)
								   vo.setCurrentUserID(CurrentNodeUser.substring(0,CurrentNodeUser.indexOf(";")));
							   else
								   vo.setCurrentUserID(CurrentNodeUser);
							   vo.setOrgid(orgid);
							   vo.setTip("节点办理过期系统自动提交下一节点");
							   WfEngine.getInstance().wfCompleteJob(vo, cn);
							}
						else if (nad != null && nad.equals("9")) {
							// Branch "9" treats OverDueExt as a class name. It loads that class,
							// creates it and runs it as an Action, passing the shared connection,
							// so the class's database work is part of this run's transaction.
							if(wnp.OverDueExt!=null&&wnp.OverDueExt.length()>0)
							{
								EVO evo=new EVO();
								
								evo.setInstanceID(InstanceID);
								evo.setWFID(wfid);
								evo.setWFName(wfname);
								evo.setNodeID(NodeID);
								evo.setNodeName(NodeName);
								evo.setCurrentNodeUser(CurrentNodeUser);
								evo.setConnection(cn);
								 
								// Class.newInstance needs an accessible no-argument constructor,
								// and the class must implement Action. Any failure throws and
								// rolls back the run.
								Action act=(Action)Class.forName(wnp.OverDueExt).newInstance();
								act.execute(evo);
							}	
						}
					}			
				}
			}		
			//--------------------------------过期催办---对超时流程进行催办----------------------------------------
			SqlStr="select InstanceID,WFID,WFNotificationTime,WFTimelimitRepeat,WFTimelimitRepeatTimes from " +
					"wf_main_record where WFStatus='0' and WFNotificationTime is not null";
			// The second pass works on whole instances: main records with WFStatus '0' and a
			// non-null notification time.
			vecData = db.performQuery(SqlStr, cn);
			for (int i=0; i<vecData.size(); i++) {
				Vector vecRow = (Vector)vecData.elementAt(i);	
				
				NodeNextNotificationTime = (String)vecRow.elementAt(2);
				// Skips a time that is null, empty or not exactly 19 characters long before
				// isTimeOver is asked.
				if(NodeNextNotificationTime==null||NodeNextNotificationTime.equals("")||
						NodeNextNotificationTime.length()!=19)
					continue;
				
				if(!DatetimeUtils.isTimeOver(nowtime, NodeNextNotificationTime))
					continue;
				
				String InstanceID = (String)vecRow.elementAt(0);
				String wfid = (String)vecRow.elementAt(1);
				
				WfLog.log(2, "流程跟踪主文档过期的记录： " + InstanceID);					
				
				// The workflow count lives in WFTimelimitRepeatTimes. It becomes "1" when empty
				// and otherwise rises with the same 99 cap as in the node pass.
				NodeDurationRepeatTimes = (String)vecRow.elementAt(4);
				
				if(NodeDurationRepeatTimes==null||NodeDurationRepeatTimes.equals(""))
					NodeDurationRepeatTimes="1";
				else
				{
					if(NodeDurationRepeatTimes.equals("99"))
						NodeDurationRepeatTimes="98";
					
					NodeDurationRepeatTimes=String.valueOf(Integer.parseInt(NodeDurationRepeatTimes)+1);
				}					
				
				String NodeTimelimitRepeat = "";
				if(vecRow.elementAt(3)==null||vecRow.elementAt(3).toString().equals(""))
					NodeTimelimitRepeat="D1";
				else							
					NodeTimelimitRepeat = (String)vecRow.elementAt(3);
				
				// Advances from the stored notification time, not from the current time, so a time
				// left far behind moves forward one interval per run.
				NodeNextNotificationTime = DatetimeUtils.convertDateTimeString(NodeNextNotificationTime,NodeTimelimitRepeat,"after");
				
				Vector vecFields = new Vector();
				vecFields.addElement(new Field("WFNotificationTime", NodeNextNotificationTime));					
				vecFields.addElement(new Field("WFTimelimitRepeatTimes", NodeDurationRepeatTimes));					
				db.doUpdate("wf_main_record", vecFields, "InstanceID='" + InstanceID + "'", cn);
				
				vecFields= new Vector();
				vecFields.addElement(new Field("WFStatus", "5"));					
				// Every notified instance has WFStatus set to "5" on its whole-property row, even
				// when no action follows.
				db.doUpdate("wf_instance_whole_property", vecFields, "InstanceID='" + InstanceID + "'", cn);			
				
				//过期催办自动处理
				VO_wf_whole_property wwp=WFCache.getInstance().getCacheWFObj(wfid);
				
				// A missing workflow limit defaults to "3", so the action starts on the fourth
				// notification.
				String rt=wwp.WFTimelimitRepeatTimes==null?"3":wwp.WFTimelimitRepeatTimes;
				if(Integer.parseInt(NodeDurationRepeatTimes)>Integer.parseInt(rt))
				{
					// overduetreat picks the action. Only 1, 2, 3, 5 and 9 are handled, and any
					// other value means notification only.
					String nad=wwp.overduetreat;					
					WfLog.log(2, "流程催办过期处理,实例号:"+InstanceID+";处理方式:"+nad);	
					
					// Branch "1" hands every live node row of the instance to the workflow's
					// WFAdmin list from the cache.
					if(nad!=null&&nad.equals("1"))
					{					
						
						String WFAdmin=wwp.WFAdmin;

						vecFields = new Vector();
						vecFields.addElement(new Field("CurrentNodeUsers", WFAdmin));
						vecFields.addElement(new Field("CurrentNodeUser", WFAdmin));
						vecFields.addElement(new Field("IsProcessed", "1"));
						vecFields.addElement(new Field("IsLastUser", "1"));
						
						db.doUpdate("wf_instance_node_property", vecFields,
								"InstanceID='" + InstanceID + "'", cn);
					}
					else if(nad!=null&&nad.equals("2"))
					{
						// Branch "2" replaces the "5" just written with "2".
						vecFields= new Vector();
						vecFields.addElement(new Field("WFStatus", "2"));					
						db.doUpdate("wf_instance_whole_property", vecFields, "InstanceID='" + InstanceID + "'", cn);
					}
					else if(nad!=null&&nad.equals("3"))
					{
						//得到当前办理人
						SqlStr = "select NodeID,NodeName,AllProcessor,NodeAcceptTime from wf_instance_node_property where InstanceID='" + InstanceID + "'";
						// Branch "3" archives the instance as the node pass's branch "4" does, but
						// it takes NodeID and NodeName from the live node row, since a main record
						// carries none.
						vecData = db.performQuery(SqlStr, cn);
						vecRow = (Vector)vecData.elementAt(0);	
						
						String NodeID = (String)vecRow.elementAt(0);
						String NodeName = (String)vecRow.elementAt(1);
						String AllProcessor = (String)vecRow.elementAt(2);
						String NodeAcceptTime=(String)vecRow.elementAt(3);						
						
						//将数据搬移到办结表中
						SqlStr = "select IsWFSet,clientsign,WFID,WFName,WFSign,WFJobName,WFStartTime,WFAppID,WFAppName,WFMainFormID,WFAdmin,WFReaders,author,AppSign,SPStatus,FlowTrace,orgid from wf_instance_whole_property where InstanceID='" + InstanceID + "'";
						vecData = db.performQuery(SqlStr, cn);
						vecRow = (Vector)vecData.elementAt(0);
						
						String IsWFSet=(String)vecRow.elementAt(0);
						String FlowTrace = (String)vecRow.elementAt(15) + ";WFEND";
						orgid=(String)vecRow.elementAt(16);		
						
						vecFields = new Vector();
						vecFields.addElement(new Field("InstanceID", InstanceID));
						vecFields.addElement(new Field("IsWFSet", IsWFSet));
						vecFields.addElement(new Field("clientsign", (String)vecRow.elementAt(1)));
						vecFields.addElement(new Field("WFID", (String)vecRow.elementAt(2)));
						vecFields.addElement(new Field("WFName", (String)vecRow.elementAt(3)));
						vecFields.addElement(new Field("WFSign", (String)vecRow.elementAt(4)));
						vecFields.addElement(new Field("WFJobName", (String)vecRow.elementAt(5)));
						vecFields.addElement(new Field("WFStartTime", (String)vecRow.elementAt(6)));
						vecFields.addElement(new Field("WFEndTime", nowtime));
						vecFields.addElement(new Field("WFAppID", (String)vecRow.elementAt(7)));
						vecFields.addElement(new Field("WFAppName", (String)vecRow.elementAt(8)));
						vecFields.addElement(new Field("FormID", (String)vecRow.elementAt(9)));
						
						String WFAdmin=(String)vecRow.elementAt(10);
						String WFReaders=(String)vecRow.elementAt(11);
						
						vecFields.addElement(new Field("WFAdmin", WFAdmin));	
						vecFields.addElement(new Field("WFReaders", WFReaders));	
						vecFields.addElement(new Field("author", (String)vecRow.elementAt(12)));
						vecFields.addElement(new Field("lastuser", "admin"));
						vecFields.addElement(new Field("AppSign", (String)vecRow.elementAt(13)));
						vecFields.addElement(new Field("SPStatus", (String)vecRow.elementAt(14)));
						vecFields.addElement(new Field("FlowTrace", FlowTrace));	
						vecFields.addElement(new Field("orgid", orgid));	
						
						// Looked up again by the WFID stored on the instance row, independently of
						// wwp, which came from the main record's WFID.
						VO_wf_whole_property wwp1=WFCache.getInstance().getCacheWFObj((String)vecRow.elementAt(2));
						String ReadersAfterEnd=wwp1.ReadersAfterEnd;
						
						if(ReadersAfterEnd!=null&&!ReadersAfterEnd.equals("")&&!ReadersAfterEnd.equals("0"))
						{
							if(ReadersAfterEnd.equals("1"))
								vecFields.addElement(new Field("AllReadersList", "admin"));
							else if(ReadersAfterEnd.equals("2"))
								vecFields.addElement(new Field("AllReadersList", AllProcessor));
							else if(ReadersAfterEnd.equals("3"))
								vecFields.addElement(new Field("AllReadersList", WFAdmin));
							else if(ReadersAfterEnd.equals("4"))
								vecFields.addElement(new Field("AllReadersList", "admin;"+WFAdmin));
							else if(ReadersAfterEnd.equals("5"))
								vecFields.addElement(new Field("AllReadersList", WFAdmin+";"+WFReaders));
							else if(ReadersAfterEnd.equals("6"))
								vecFields.addElement(new Field("AllReadersList", WFAdmin+";"+AllProcessor));
							else if(ReadersAfterEnd.equals("7"))
								vecFields.addElement(new Field("AllReadersList", WFReaders+";"+AllProcessor));
							else if(ReadersAfterEnd.equals("8"))
								vecFields.addElement(new Field("AllReadersList", WFAdmin+";"+WFReaders+";"+AllProcessor));
						}
						else
						{
							vecFields.addElement(new Field("AllReadersList", ""));
						}									
						
						// As in the node pass, the row is copied into wf_instance_end before the
						// live rows are deleted.
						db.doInsert("wf_instance_end", vecFields, cn);
						db.doDelete("wf_instance_node_property", "InstanceID='" + InstanceID + "'", cn);
						db.doDelete("wf_instance_whole_property", "InstanceID='" + InstanceID + "'", cn);		
						
						if(IsWFSet.equals("2"))
						{
							WfTrack wt=WfTrack.getInstance();
							
							EVO votmp=new EVO();
							votmp.setInstanceID(InstanceID);
							votmp.setNodeID(NodeID);
							votmp.setNodeName(NodeName);
							votmp.setCurrentUserID("admin");
							votmp.setNextNodeUser("-");
							votmp.setTip("催办过期处理自动完成当前流程办理!");
							votmp.setOrgid(orgid);
							votmp.setNodeAcceptTime(NodeAcceptTime);
							
							//自动完成当前节点办理
							wt.wfTrackNodeRecordEnd(votmp,true,cn);
						}
					}
					else if(nad!=null&&nad.equals("5"))
					{
						// Branch "5" deletes the instance from the same five tables as the node
						// pass's branch "5".
						vecFields = new Vector();
						String delStr = "delete from wf_node_action_record where InstanceID='" + InstanceID + "'";
						vecFields.addElement(delStr);
						delStr = "delete from wf_node_record where InstanceID='" + InstanceID + "'";
						vecFields.addElement(delStr);
						delStr = "delete from wf_main_record where InstanceID='" + InstanceID + "'";
						vecFields.addElement(delStr);
						delStr = "delete from wf_instance_node_property where InstanceID='" + InstanceID + "'";
						vecFields.addElement(delStr);
						delStr = "delete from wf_instance_whole_property where InstanceID='" + InstanceID + "'";
						vecFields.addElement(delStr);
						
						db.performBathSql(vecFields, cn);
					}					
					else if (nad != null && nad.equals("9")) {
						// Branch "9" runs the class named in overdueext. Its EVO carries workflow
						// fields and the connection, but no node fields.
						if(wwp.overdueext!=null&&wwp.overdueext.length()>0)
						{
							EVO evo=new EVO();							
							evo.setInstanceID(InstanceID);
							evo.setWFID(wfid);
							evo.setWFName(wwp.WFName);
							evo.setWFSign(wwp.WFSign);
							evo.setConnection(cn);
						
							Action act=(Action)Class.forName(wwp.overdueext).newInstance();
							act.execute(evo);
						}
					}
				}				
			}			
	
			// Only reached when both passes ran without an exception.
			result = true;
			// With autocommit on, each statement has already been committed by the driver and
			// nothing is left to commit here.
			if(!WfPropertyManager.getInstance().autocommit)
				cn.commit();					
		} catch (Exception e) {
			// An exception from any row stops the loop. With autocommit off, every change made
			// since the connection was obtained is rolled back, including rows handled before the
			// failing one.
			if (cn != null) {
				try {
					if(!WfPropertyManager.getInstance().autocommit)
					{
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}
				} catch (Exception ee) {
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			WfLog.log(4, "【Error】执行定时催办发生异常");
			e.printStackTrace();
		} finally {
			try {
				// Runs on success and failure alike, returning the connection to DbControl.
				db.freeConnection(cn);
			} catch (Exception e) {
				WfLog.log(4, "无法提交当前事务，错误信息如下：");
				e.printStackTrace();
			}
			WfLog.log(2, "------定时催办执行完毕--------");
		}
		return result;
	} 
	
	/**
	 * 产品化手工催办方法
	 * 
	 * @param vo(参数)
	 * @return EVO (结果)
	 */	
	public EVO webUrgeWF(EVO vo){
		// Start time for the duration log written on each exit path.
		long dst=System.currentTimeMillis();
		// Result object returned to the caller. The input vo is also changed here: its WFID and
		// paramMap are set for the extension call.
		EVO obj=new EVO();
		
		String InstanceID=vo.getInstanceID();
		String UserName=vo.getCurrentUserID();
		WfLog.log(0, "手工催办webUrgeWF(),InstanceID:"+InstanceID+";CurrentUserID:"+UserName);
		
		// Blank or null arguments fail at once, before any connection is obtained.
		if(InstanceID==null||UserName==null||InstanceID.equals("")||UserName.equals(""))
		{
			WfLog.paramException(this, "webUrgeWF", vo);
			obj.setSign(EVO.SIGN_FAIL);
			obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0, "执行操作：手工催办webUrgeWF(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
			return obj;
		}
			
		DbControl db = DbControl.getInstance();		
		Connection cn = null;
		boolean bClose=true;
		
		try {
			// A connection supplied on vo is borrowed. bClose becomes false, so this method
			// neither frees it nor rolls it back, although it still commits it when autocommit is
			// off.
			if(vo.getConnection()!=null)
			{
				cn=vo.getConnection();
				bClose=false;
			}
			else
				cn = db.getConnection();
			
			//判断是否满足催办条件
			String ifok=ifCanUrgeWF(InstanceID,UserName,cn);
			
			if(!ifok.equals("ok"))
			{
				obj.setSign(EVO.SIGN_FAIL);
				obj.setTip(ifok);
			}
			else
			{
				//------1.更新节点催办标志
				executeUpdate("update wf_instance_node_property set NodeStatus=? where InstanceID=?", cn, "1", InstanceID);
				
				//------2.发送待办通知
				Vector vecData=new Vector();
				// Joins the instance's whole-property and node rows; only the first row is used.
				String SqlStr = "select a.WFID,a.WFJobName,a.WFAppID,a.orgid,a.formdata,b.NodeID,b.NodeName,b.CurrentNodeUser " +
						"from wf_instance_whole_property a,wf_instance_node_property b where a.InstanceID=b.InstanceID and a.InstanceID=?";
				vecData = queryRows(SqlStr, cn, InstanceID);
				Vector vecRow = (Vector)vecData.elementAt(0);
				
				vo.setWFID((String)vecRow.elementAt(0));
				String WFJobName = (String)vecRow.elementAt(1);
				String WFAppID = (String)vecRow.elementAt(2);
				String orgid = (String)vecRow.elementAt(3);
				String formdata = (String)vecRow.elementAt(4);				
				
				obj.setNextNodeID((String)vecRow.elementAt(5));
				obj.setNextNodeName((String)vecRow.elementAt(6));
				// NextNodeUser here holds the handlers currently on the node, the people who
				// receive the reminder.
				obj.setNextNodeUser(((String)vecRow.elementAt(7)).trim());
				
				// Form data is merged into an existing paramMap, replacing values under the same
				// keys, or used as the map when there is none.
				if(vo.paramMap!=null&&vo.paramMap.size()!=0)
					vo.paramMap.putAll( StringUtils.convertStrToHashMap(formdata));
				else
					vo.paramMap=StringUtils.convertStrToHashMap(formdata);
				
				String NodeDurationRepeatTimes = "";
				
				SqlStr = "select NodeDurationRepeatTimes,NodeTimelimitRepeat " +
						"from wf_node_record where InstanceID=? and NodeID=?";
				// Without a node record for this node, counters and times are left unchanged, but
				// messages are still sent.
				vecData = queryRows(SqlStr, cn, InstanceID, obj.getNextNodeID());
				if (vecData.size() >= 1) {							
											
					vecRow = (Vector)vecData.elementAt(0);						
					
					// Unlike the overdue pass, there is no cap of 99: an empty count becomes "1",
					// and "2" becomes "3".
					if(vecRow.elementAt(0)==null||vecRow.elementAt(0).toString().equals(""))
						NodeDurationRepeatTimes="1";
					else
					{
						NodeDurationRepeatTimes = (String)vecRow.elementAt(0);
						NodeDurationRepeatTimes=String.valueOf(Integer.parseInt(NodeDurationRepeatTimes)+1);
					}
					
					String NodeTimelimitRepeat = "";
					if(vecRow.elementAt(1)==null||vecRow.elementAt(1).toString().equals(""))
						NodeTimelimitRepeat="D1";
					else							
						NodeTimelimitRepeat = (String)vecRow.elementAt(1);
					
					String NodePrevNotificationTime = DatetimeUtils.getNowDateTimeString();
					
					// The next reminder is the current time plus the node's repeat interval, or
					// "D1" when none is set.
					String NodeNextNotificationTime = DatetimeUtils.convertDateTimeString(NodePrevNotificationTime,NodeTimelimitRepeat,"after");
					
					// Setting NodeTimelimitNotification to "1" puts the record among those that
					// overDueUrge selects on later runs.
					executeUpdate("update wf_node_record set NodeTimelimitNotification=?,NodeDurationRepeatTimes=?," +
							"NodePrevNotificationTime=?,NodeNextNotificationTime=? where InstanceID=? and NodeID=?", cn,
							"1", NodeDurationRepeatTimes, NodePrevNotificationTime, NodeNextNotificationTime,
							InstanceID, obj.getNextNodeID());
				}										
				
				//保存评论信息
				if(vo.getCommentVO()!=null&&vo.getCommentVO().getCommentContent()!=null)
					WfEngine.getInstance().setComment(vo.getCommentVO(), cn);
				
				//执行短信和邮件通知
				String content="流程<"+WFJobName+">在环节["+obj.getNextNodeName()+"]的办理即将过期，请您及时办理.";
				
				// Recipients are split on ";", so a handler string such as "u1;u2" gives two
				// messages.
				StringTokenizer stz = new StringTokenizer(obj.getNextNodeUser(),";");
				
				// Unlike overDueUrge, one map is reused, and its two entries are overwritten for
				// each recipient.
				Map hm = new HashMap();
				
				while(stz.hasMoreElements()) 
				{ 
					String skey=(String) stz.nextElement();					
					// The user is looked up within the instance's orgid; the overdue pass looks
					// users up without one.
					UserModel um=OrgFactory.getInstance().getOrgClass().getUserModel(orgid,skey,cn);
					if(um==null)
						continue;
					
					hm.put("addressee", um.getEmail());
					hm.put("mobile",um.getMobile());
					
					// The urging user is the sender, and the raw user ID is the recipient.
					MsgFactory mf = new MsgFactory("4",UserName,skey,content,orgid,hm);
					mf.start();		
				}
				
				//返回信息
				obj.setSign(EVO.SIGN_SUCCESS);
				// Success only means the urge was recorded and messages were started for every
				// resolved handler.
				obj.setTip("手工催办成功，已通知当前办理人尽快办理！");
				
				WfLog.log(2, "执行手工催办操作,调用方法webUrgeWF(),当前用户："+UserName+",实例号："+InstanceID+",所属应用："+WFAppID);
			}
			
			//执行催办自定义扩展事件
			WfEngine.getInstance().executeFlowAppExt("txtExturge", vo, cn);	
			
			// Reached both when urging was refused and when it succeeded, after the txtExturge
			// extension has run on vo.
			if(!WfPropertyManager.getInstance().autocommit)
				cn.commit();
			
		} catch (Exception e) {
			// Rollback happens only on a connection this method opened; a borrowed one is left for
			// its owner to handle.
			if (cn != null && bClose) {
				try {
					if(!WfPropertyManager.getInstance().autocommit)
					{
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}
				} catch (Exception ee) {
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			
			// Any exception, including one rethrown by ifCanUrgeWF, ends in this generic failure
			// tip.
			obj.setSign(EVO.SIGN_FAIL);
			obj.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");			
			
			WfLog.runtimeException(this, "webUrgeWF", e);
		} finally {
			try {
				// A borrowed connection is never freed here.
				if (cn != null && bClose)
					db.freeConnection(cn);
			} catch (Exception e) {
				WfLog.log(4, "释放当前数据库连接时出现异常");
				e.printStackTrace();
			}
		}
		
		WfLog.log(0, "执行操作：手工催办webUrgeWF(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		
		return obj;
	}	
	
	/**
	 * 定时删除垃圾实例数据
	 * 
	 * @return boolean 执行结果
	 */	
	public boolean delTrashInstance()
	{
		// Becomes true once deletion, the file update and both moves have returned; the two moves
		// catch their own errors.
		boolean result=false;
			
		String SqlStr = "";
		
		String InstanceID="";	
		
		DbControl db = DbControl.getInstance();		
		Connection cn = null;				
		
		try {
			WfLog.log(2, "+++++++++++定时触发器开始执行删除垃圾实例(只删除7天以前的垃圾数据)+++++++++++");
			// All deletions and moves share this connection and a single commit at the end.
			cn = db.getConnection();
	
			//得到所有垃圾流程
			SqlStr="select InstanceID,WFID from " +
					"wf_worklist where bDraft='1' and IsProcessed='0' and WFStartTime<'"+DatetimeUtils.getDateString(-7)+"'";			
			
			// Selects unprocessed drafts whose WFStartTime sorts before
			// DatetimeUtils.getDateString(-7) in the database's string comparison.
			Vector vecData=db.performQuery(SqlStr, cn);
			String delInstance="";
			
			if(vecData.size()>=1)
			{
				for(int k=0;k<vecData.size();k++)
				{					
					Vector vecRow = (Vector)vecData.elementAt(k);	
					
					InstanceID=(String)vecRow.elementAt(0);
					
					String wfid=(String)vecRow.elementAt(1);
				
					// Each deletion goes through WfEngine with the shared connection and the fixed
					// "wf_admin" user.
					EVO vo=new EVO();
					vo.setInstanceID(InstanceID);
					vo.setWFID(wfid);
					vo.setConnection(cn);
					vo.setCurrentUserID("wf_admin");
					
					WfEngine.getInstance().wfDelSpecialDoc(vo, cn);
					
					// Builds ";id1;id2"; the leading separator is removed before the IDs are
					// written.
					delInstance+=";"+InstanceID;

					WfLog.log(2, "InstanceID: "+InstanceID+"    deleted");
				}				
			}
			
			//将被清除的实例号副本保存物理文件中
			if(!delInstance.equals(""))
			{
				// Example: ";A;B" becomes "A;B".
				delInstance=delInstance.substring(1,delInstance.length());
				
				//--------将已删除的节点信息写入物理文件中
				FileInputStream is;
				FileOutputStream output;
				Properties props = new Properties();					
				
				// Reads delInstance.properties from the working directory and appends this run's
				// IDs to the stored delInstance value.
				try
				{
					is = new FileInputStream ("delInstance.properties");  			            	
			    	props.load(is);
				    is.close();
				
				    String sDel= props.getProperty("delInstance");
				    // A file that lacks the delInstance key gives null here, so equals throws, and
				    // the catch writes the file afresh.
				    if(sDel.equals(""))
				    	sDel=delInstance;
				    else
				    	sDel=sDel+";"+delInstance;
				    
				    output = new FileOutputStream ("delInstance.properties");  
					props.setProperty("delInstance", sDel);
				    
				    props.store (output ,"delInstance properties");
				    output.flush();
				    output.close();
				}
				catch(Exception e)
				{					
					// If the file cannot be read or has no delInstance key, it is rewritten to
					// hold only this run's IDs. An exception here reaches the outer catch and
					// leaves result false.
					output = new FileOutputStream ("delInstance.properties");  
					props.setProperty("delInstance", delInstance);
				    
			        props.store (output ,"delInstance properties");
			        output.flush();
			        output.close();
				}				
			}			
			
			// Finished track records are moved first, then finished instance rows; each method
			// handles its own exceptions.
			moveTrackToEND(cn);
			
			moveInstanceToEND(cn);
			
			result=true;
			// Commits the deletions and both moves together when autocommit is off.
			if(!WfPropertyManager.getInstance().autocommit)
				cn.commit();
			WfLog.log(2, "++++++++++++++++删除垃圾实例执行完毕++++++++++++++++");		
		} catch (Exception e) {
			// Logs the failure and leaves result false.
			WfLog.runtimeException(this, "delTrashInstance", e);
		} finally {
			try {
				db.freeConnection(cn);
			} catch (Exception e) {
				WfLog.log(4, "无法提交当前事务，错误信息如下：");
				e.printStackTrace();
			}
		}
		return result;
	}
	
	//根据条件将办结的跟踪记录转移到办结表中
	private void moveTrackToEND(Connection cn)
	{
		// Declared outside the loop and reassigned for each instance, so a failure rolls back only
		// to the savepoint of the instance that failed.
		Savepoint sp = null;
		// The try encloses the whole loop, so the first failing instance also stops the instances
		// after it; earlier ones keep their copies and deletes.
		try
		{
			WfLog.log(2, "执行moveTrackToEND()，把已办结的跟踪记录转移到相应的办结表中");
			
			DbControl db = DbControl.getInstance();	
					
			// Column names for performQueryMap, which returns one HashMap per row keyed by these
			// names.
			Vector vecFields = new Vector();
			vecFields.addElement("InstanceID");
			vecFields.addElement("bizseqno");
			vecFields.addElement("custID");
			vecFields.addElement("custName");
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
			
			// Takes main records whose WFStatus is '1' or '3'.
			Vector vecData=db.performQueryMap("wf_main_record",vecFields,"WFStatus='1' or WFStatus='3'", cn);
			
			for(int i=0;i<vecData.size();i++)
			{
				HashMap hm=(HashMap)vecData.elementAt(i);
				String InstanceID=(String)hm.get("InstanceID");
				// Savepoints are made only when autocommit is off; with autocommit on, sp stays
				// null and no rollback is tried.
				if(!WfPropertyManager.getInstance().autocommit)
					sp = cn.setSavepoint();
				
				WfLog.log(2, "InstanceID====>>>"+InstanceID);
				
				//--查询并更新主表
				vecFields= new Vector();
				
				vecFields.addElement(new Field("InstanceID",InstanceID));
				vecFields.addElement(new Field("bizseqno",(String)hm.get("bizseqno")));
				vecFields.addElement(new Field("custID",(String)hm.get("custID")));
				vecFields.addElement(new Field("custName",(String)hm.get("custName")));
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
				
				// Copies the main record, column by column, into wf_main_recordEND.
				db.doInsert("wf_main_recordEND", vecFields, cn);
							
				//--查询并更新节点记录表		
				String strSql="insert into wf_node_recordEND(InstanceID,WFID,WFName,NodeID,NodeName,NodeNumber," +
						"NodeStartTime,NodeEndTime,NodeAcceptTime," +
						"NodeStatus,NodePlanEndTime,CostTimes," +
						"CurrentNodeUsers,CurrentNodeUser," +
						"CurrentNodeProcessors,originalusers,NodeMulteit,NodeUserModifyType,NodeWeigh,orgid) " +
						"select InstanceID,WFID,WFName,NodeID,NodeName,NodeNumber," +
						"NodeStartTime,NodeEndTime,NodeAcceptTime," +
						"NodeStatus,NodePlanEndTime,CostTimes," +
						"CurrentNodeUsers,CurrentNodeUser," +
						"CurrentNodeProcessors,originalusers,NodeMulteit,NodeUserModifyType,NodeWeigh,orgid " +
						"from wf_node_record where InstanceID='"+InstanceID+"'";				
				
				// INSERT ... SELECT copies every node record of the instance in one statement.
				db.performSql(strSql, cn);				
				
				//--查询并更新节点动作表		
				strSql="insert into wf_node_action_recordEND(NodeActionID,InstanceID,NodeID," +
						"NodeName,TransActor,ActTime," +
						"ActionName,SendTo," +
						"RouteID,RouteName,NextNodeID,NextNodeName,orgid) " +
						"select NodeActionID,InstanceID,NodeID," +
						"NodeName,TransActor,ActTime," +
						"ActionName,SendTo," +
						"RouteID,RouteName,NextNodeID,NextNodeName,orgid " +
						"from wf_node_action_record where InstanceID='"+InstanceID+"'";				
			
				// Action records of the instance are copied the same way.
				db.performSql(strSql, cn);
				
				//--查询并更新评论表	
				strSql="insert into wf_commentEND(commentID,InstanceID,NodeID," +
						"NodeName,userID,userName," +
						"appendRole,commentTime,commentType," +
						"commentLevel,commentSign,commentContent,orgid) " +
						"select commentID,InstanceID,NodeID," +
						"NodeName,userID,userName," +
						"appendRole,commentTime,commentType," +
						"commentLevel,commentSign,commentContent,orgid " +
						"from wf_comment where InstanceID='"+InstanceID+"'";	
			
				// Comments go last among the copies; every delete follows them.
				db.performSql(strSql, cn);
				
				//执行跟踪表的删除工作
				db.doDelete("wf_comment", "InstanceID='"+InstanceID+"'", cn);
				// Deletes run only after all four copies succeeded for this instance. The main
				// record goes last, so a failed delete leaves it in place to be picked up by the
				// next run.
				db.doDelete("wf_node_action_record", "InstanceID='"+InstanceID+"'", cn);
				db.doDelete("wf_node_record", "InstanceID='"+InstanceID+"'", cn);
				db.doDelete("wf_main_record", "InstanceID='"+InstanceID+"'", cn);
			}		
		}
		catch(Exception e)
		{
			WfLog.log(4, "执行moveTrackToEND()方法异常");
			e.printStackTrace();
			// Without a savepoint there is nothing to roll back to, and statements already run
			// stay in effect.
			if(sp!=null)
			{
				try {
					cn.rollback(sp);
				} catch(Exception ee) {
					ee.printStackTrace();
				}
			}
		}
	}
	
	//根据条件将办结的流程实例移动到办结表中
	private void moveInstanceToEND(Connection cn)
	{
		try
		{
			WfLog.log(2, "执行moveInstanceToEND()，把已办结的实例数据到相应的办结表中");
			
			// Every instance archived in this call gets the same WFEndTime.
			String nowtime=DatetimeUtils.getNowDateTimeString();
			
			DbControl db = DbControl.getInstance();	
					
			// Takes instances whose whole-property WFStatus is '1' or '3'.
			Vector vecData= db.performQuery("select InstanceID,orgid from wf_instance_whole_property where WFStatus='1' or WFStatus='3'", cn);
			Vector vecRow ;
			Vector vecDetail;
			
			String InstanceID,orgid;
			
			for(int i=0;i<vecData.size();i++)
			{
				 vecRow = (Vector)vecData.elementAt(i);
				 InstanceID=(String) vecRow.elementAt(0);					 
				 orgid=(String) vecRow.elementAt(1);					 
				 
				 WfLog.log(2, "InstanceID====>>>"+InstanceID);
				 
				// Unlike moveTrackToEND, the savepoint and try are inside the loop, so a failing
				// instance is rolled back alone and the next one is still processed.
				Savepoint sp = null;
				try
				{	
					//-------1.先将记录搬移到办结表中					
					if(!WfPropertyManager.getInstance().autocommit)
						sp = cn.setSavepoint();
					String SqlStr = "select NodeID,NodeName,AllProcessor " +
							 "from wf_instance_node_property where InstanceID='" + InstanceID + "'";
					
					vecDetail = db.performQuery(SqlStr, cn);
					// Only the first live node row supplies NodeID, NodeName and AllProcessor; a
					// missing row throws and this instance is skipped.
					vecRow = (Vector)vecDetail.elementAt(0);
					String NodeID = (String)vecRow.elementAt(0);
					String NodeName = (String)vecRow.elementAt(1);
					String AllProcessor = (String)vecRow.elementAt(2);
					
					SqlStr = "select IsWFSet,clientsign,WFID,WFName,WFSign,WFJobName,WFStartTime,WFAppID," +
							"WFAppName,WFMainFormID,WFAdmin,WFReaders,author,AppSign,SPStatus,FlowTrace,orgid " +
							"from wf_instance_whole_property where InstanceID='" + InstanceID + "'";
					vecDetail = db.performQuery(SqlStr, cn);
					vecRow = (Vector)vecDetail.elementAt(0);
					
					String IsWFSet=(String)vecRow.elementAt(0);
					// ";WFEND" is appended to the trace, matching the other archive paths.
					String FlowTrace = (String)vecRow.elementAt(15) + ";WFEND";
					orgid=(String)vecRow.elementAt(16);				
					
					Vector vecFields = new Vector();
					vecFields.addElement(new Field("InstanceID", InstanceID));
					vecFields.addElement(new Field("IsWFSet", IsWFSet));
					vecFields.addElement(new Field("clientsign", (String)vecRow.elementAt(1)));
					vecFields.addElement(new Field("WFID", (String)vecRow.elementAt(2)));
					vecFields.addElement(new Field("WFName", (String)vecRow.elementAt(3)));
					vecFields.addElement(new Field("WFSign", (String)vecRow.elementAt(4)));
					vecFields.addElement(new Field("WFJobName", (String)vecRow.elementAt(5)));
					vecFields.addElement(new Field("WFStartTime", (String)vecRow.elementAt(6)));
					vecFields.addElement(new Field("WFEndTime", nowtime));
					vecFields.addElement(new Field("WFAppID", (String)vecRow.elementAt(7)));
					vecFields.addElement(new Field("WFAppName", (String)vecRow.elementAt(8)));
					vecFields.addElement(new Field("FormID", (String)vecRow.elementAt(9)));
					
					String WFAdmin=(String)vecRow.elementAt(10);
					String WFReaders=(String)vecRow.elementAt(11);
					
					vecFields.addElement(new Field("WFAdmin", WFAdmin));	
					vecFields.addElement(new Field("WFReaders", WFReaders));	
					vecFields.addElement(new Field("author", (String)vecRow.elementAt(12)));
					vecFields.addElement(new Field("lastuser", "admin"));
					vecFields.addElement(new Field("AppSign", (String)vecRow.elementAt(13)));
					vecFields.addElement(new Field("SPStatus", (String)vecRow.elementAt(14)));
					vecFields.addElement(new Field("FlowTrace", FlowTrace));
					vecFields.addElement(new Field("orgid", orgid));							
					
					// The reader list is chosen by the cached workflow's ReadersAfterEnd, with the
					// same mapping as in the overdue paths.
					VO_wf_whole_property wwp=WFCache.getInstance().getCacheWFObj((String)vecRow.elementAt(2));
					String ReadersAfterEnd=wwp.ReadersAfterEnd;					
					
					if(ReadersAfterEnd!=null&&!ReadersAfterEnd.equals("")&&!ReadersAfterEnd.equals("0"))
					{
						if(ReadersAfterEnd.equals("1"))
							vecFields.addElement(new Field("AllReadersList", "admin"));
						else if(ReadersAfterEnd.equals("2"))
							vecFields.addElement(new Field("AllReadersList", AllProcessor));
						else if(ReadersAfterEnd.equals("3"))
							vecFields.addElement(new Field("AllReadersList", WFAdmin));
						else if(ReadersAfterEnd.equals("4"))
							vecFields.addElement(new Field("AllReadersList", "admin;"+WFAdmin));
						else if(ReadersAfterEnd.equals("5"))
							vecFields.addElement(new Field("AllReadersList", WFAdmin+";"+WFReaders));
						else if(ReadersAfterEnd.equals("6"))
							vecFields.addElement(new Field("AllReadersList", WFAdmin+";"+AllProcessor));
						else if(ReadersAfterEnd.equals("7"))
							vecFields.addElement(new Field("AllReadersList", WFReaders+";"+AllProcessor));
						else if(ReadersAfterEnd.equals("8"))
							vecFields.addElement(new Field("AllReadersList", WFAdmin+";"+WFReaders+";"+AllProcessor));
					}
					else
					{
						vecFields.addElement(new Field("AllReadersList", ""));
					}				
					
					// The insert comes before the deletes, so a failed insert leaves the live rows
					// untouched.
					db.doInsert("wf_instance_end", vecFields, cn);
					db.doDelete("wf_instance_node_property", "InstanceID='" + InstanceID + "'", cn);
					db.doDelete("wf_instance_whole_property", "InstanceID='" + InstanceID + "'", cn);					
				}
				catch(Exception e)
				{
					WfLog.log(4, "InstanceID====>>>"+InstanceID+"出现异常");
					e.printStackTrace();
					if(sp!=null)
					{
						try {
							cn.rollback(sp);
						} catch(Exception ee) {
							ee.printStackTrace();
						}
					}
				}
				
			}		
		}
		catch(Exception e)
		{}	
	}	
	
	//判断是否满足催办
	private String ifCanUrgeWF(String InstanceID,String UserName,Connection cn) throws Exception
	{
		DbControl db = DbControl.getInstance();	
		// Fallback text; each outcome of the checks below replaces it.
		String resultStr="未知的错误";
		
		try
		{
			Vector vecData=new Vector();
			
			String SqlStr="select NodeUrgeSet,PreProcessorList from wf_instance_node_property where InstanceID=?";
			
			// A missing node property row makes elementAt throw, which ends in the catch below.
			vecData=queryRows(SqlStr, cn, InstanceID);
			Vector vecRow = (Vector)vecData.elementAt(0);	
			String NodeUrgeSet=(String)vecRow.elementAt(0);
			String PreProcessorList=(String)vecRow.elementAt(1);
			
			SqlStr="select WFUrge,WFStatus,bDraft,WFAdmin,Author from wf_instance_whole_property where InstanceID=?";
			vecData=queryRows(SqlStr, cn, InstanceID);
			vecRow = (Vector)vecData.elementAt(0);	
			
			String WFAdmin=(String)vecRow.elementAt(3);
			
			// Checks run in order, and the first match decides. The first test asks whether WFUrge
			// or NodeUrgeSet is "0".
			if(vecRow.elementAt(0).toString().equals("0")||NodeUrgeSet.equals("0"))
			{
				//返回信息
				resultStr = "当前流程设置不允许催办操作！";			
			}
			else if(!vecRow.elementAt(1).toString().equals("0")||vecRow.elementAt(2).toString().equals("1"))
			{
				//返回信息
				resultStr = "当前流程状态（拟稿或者非正常流转状态）不允许进行催办操作！";			
			}
			else if(!(StringUtils.isPartOf(PreProcessorList,UserName,";"))&&!(StringUtils.isPartOf(WFAdmin,"U."+UserName,";")))
			{
				//返回信息
				resultStr = "您不是上一环节办理人，无权进行催办！";
			}
			else
			{
				resultStr="ok";
			}
		}
		catch(Exception e)
		{
			// The message is set but the exception is rethrown, so the caller never receives this
			// text and reports its own generic failure instead.
			resultStr = "执行催办失败，请与管理员取得联系！";

			WfLog.runtimeException(this, "ifCanUrgeWF", e);
			throw e;
		}
		return resultStr;
	}
	
	/**
	 * Binds each argument as a string, in order, to the 1-based placeholders. It returns rows as
	 * Vectors of column strings, or null for SQL NULL, in the same shape that callers expect from
	 * DbControl.performQuery.
	 */
	private Vector queryRows(String sql, Connection cn, String... params) throws SQLException
	{
		PreparedStatement ps = cn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++)
				ps.setString(i + 1, params[i]);
			ResultSet rs = ps.executeQuery();
			Vector rows = new Vector();
			// The column count is read once and drives the inner loop for every row.
			int cols = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				Vector row = new Vector();
				for (int c = 1; c <= cols; c++)
					row.addElement(rs.getString(c));
				rows.addElement(row);
			}
			rs.close();
			return rows;
		} finally {
			// Closing the statement in finally also closes its ResultSet when an exception skips
			// rs.close, as JDBC requires.
			ps.close();
		}
	}
	
	/**
	 * Same binding as queryRows. It returns the affected row count, which callers here ignore, and
	 * closes the statement even on failure.
	 */
	private int executeUpdate(String sql, Connection cn, String... params) throws SQLException
	{
		PreparedStatement ps = cn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++)
				ps.setString(i + 1, params[i]);
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

}
