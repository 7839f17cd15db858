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
import com.obmerex.echain.workflow.exception.WFException;
import com.obmerex.echain.workflow.model.VO_wf_node_field_property;
import com.obmerex.echain.workflow.model.VO_wf_node_property;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class WfClient {

    /**
     * Return back: sends the current instance back to the previous node (or, for a draft, to the first node) for rework. <BR>
     * When the current user is the last processor of the node, the instance moves to the previous node;
     * otherwise only the current user is removed from the current node's processors.
     * @param vo Contains the workflow instance number InstanceID, the current processor CurrentUserID, the comment, connection, and submit data.
     * @return EVO Returns the return-back result and tip.
     * @exception WFException Encapsulates and outputs upward when an exception occurs while executing the operation.
     */
    public EVO wfReturnBack(EVO vo) throws WFException {
    	long dst=System.currentTimeMillis();//执行操作开始时间
    	EVO obj = new EVO();
        String InstanceID = vo.getInstanceID();
        String CurrentUserID = vo.getCurrentUserID();
        
        WfLog.log(0,"退回web"+"ReturnBack(),"+"InstanceID:"+InstanceID+";"+"CurrentUserID:"+CurrentUserID);
        
        if ((InstanceID == null) || (CurrentUserID == null) || (InstanceID.equals("")) || (CurrentUserID.equals(""))) {
            WfLog.paramException(this, "webReturnBack", vo);            
            obj.setSign(1);
            obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");                        
            WfLog.log(0,"执行操作：" + "退回web" + "ReturnBack()" + ",用时:" + (System.currentTimeMillis()-dst) + "毫秒");
            return obj;
        }

        DbControl db = DbControl.getInstance();
		WfTrack wt = WfTrack.getInstance();
		Connection cn = null;
		boolean bClose = true;
		try{
			if (vo.getConnection() != null) {
				cn = vo.getConnection();
				bClose = false;
			} else {
				cn = db.getConnection();
				vo.setConnection(cn);
			}
			String ifok = Permit.getInstance().ifCanReturnBack(vo, cn); //校验退回前的条件			
			if (!ifok.equals("ok")) {
				obj.setSign(1);
				obj.setTip(ifok);
                WfLog.log(4,"执行退回异常："+ifok);
			} else {
                //保存意见
                if (vo.getCommentVO() != null && vo.getCommentVO().getCommentContent() != null){
                    WfEngine.getInstance().setComment(vo.getCommentVO(), cn);
                }
				//SQL中使用的实例号，单引号转义
				String SqlInstanceID = InstanceID.replace("'", "''");
				Vector vecData = new Vector();
				String SqlStr = "select a.IsWFSet,a.WFID,a.WFSign,a.WFName,a.WFAppID,a.FlowTrace,a.WFMainFormID,a.orgid,a.formdata,"
						+ "b.PreNodeName,b.PreNodeID,b.NodeID,b.NodeName,b.AllProcessor,b.IsLastUser,b.CurrentNodeUsers,"
						+ "b.CurrentNodeUser,b.CurrentNodeProcessors,b.NodeAcceptTime"
						+ " from wf_instance_whole_property a,wf_instance_node_property b where a.InstanceID=b.InstanceID and a.InstanceID='" + SqlInstanceID + "'";
				vecData = db.performQuery(SqlStr, cn);

				Vector vecRow = (Vector) vecData.elementAt(0);
				String IsWFSet =(String) vecRow.elementAt(0);
				String wfid = (String) vecRow.elementAt(1);
				vo.setWFID(wfid);
				String WFSign = (String) vecRow.elementAt(2);
				vo.setWFName((String) vecRow.elementAt(3));
				String WFAppID = (String) vecRow.elementAt(4);
				String FlowTrace = ((String) vecRow.elementAt(5)).trim();
				String WFMainFormID =   (String) vecRow.elementAt(6);
				String orgid = (String) vecRow.elementAt(7);
				vo.setOrgid(orgid);
				
				//合并该实例保存的表单数据
				String formdata =(String) vecRow.elementAt(8);
				if (vo.paramMap != null && vo.paramMap.size() != 0)
					vo.paramMap.putAll(StringUtils.convertStrToHashMap(formdata));
				else
					vo.paramMap = StringUtils.convertStrToHashMap(formdata);

				String PreNodeID = null;
				if (vo.getIsDraft() != null && vo.getIsDraft().equals("1")) {
					//草稿退回到流程首节点
					PreNodeID = WfEngine.getFirstDocUNID(wfid);	
				} else {
					PreNodeID =(String) vecRow.elementAt(10);
				} 
				VO_wf_node_property wnp2 = WFCache.getInstance().getNodeProperty(PreNodeID);
				
				vo.setNextNodeID(PreNodeID);
				String NodeID = (String) vecRow.elementAt(11);
				vo.setNodeID(NodeID);
				
				VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
				vo.setNodeSign(wnp.NodeSign);
				String NodeName = (String) vecRow.elementAt(12);
				vo.setNodeName(NodeName);
				FlowTrace = FlowTrace + ";" + PreNodeID;
				obj.setNextNodeID(PreNodeID);
				obj.setNextNodeName(wnp2.NodeName);
				String AllProcessor = vecRow.elementAt(13) == null ? CurrentUserID : ((String) vecRow.elementAt(13)).trim() + ";" + CurrentUserID;
				String CurrentNodeUsers = vecRow.elementAt(15) == null ? "" : ((String) vecRow.elementAt(15)).trim();
				String CurrentNodeUser = vecRow.elementAt(16) == null ? "" : ((String) vecRow.elementAt(16)).trim();
				String CurrentNodeProcessors = vecRow.elementAt(17)==null?"":((String)vecRow.elementAt(17)).trim();
				String NodeAcceptTime = (String) vecRow.elementAt(18);

				if (vecRow.elementAt(14).toString().equals("1")){ //最后一个处理人
					Vector vecFields = new Vector();
					vecFields.addElement(new Field("FlowTrace", FlowTrace));
					db.doUpdate("wf_instance_whole_property", vecFields, "InstanceID='" + SqlInstanceID + "'", cn);

					//以下从recordset中提取PreNodeID中的最后一个处理人
					SqlStr = "select NodeStartTime,CurrentNodeUsers,CurrentNodeUser,originalusers,NodeMulteit,NodeUserModifyType from wf_node_record where InstanceID='"+ SqlInstanceID + "' and NodeID='"+PreNodeID+"' order by NodeStartTime";
					vecData = db.performQuery(SqlStr,cn);
					vecRow = (Vector) vecData.lastElement();
					CurrentNodeUser = (String) vecRow.elementAt(1);
					if (CurrentNodeUser != null && CurrentNodeUser.endsWith(";")) {
						CurrentNodeUser = CurrentNodeUser.substring(0, CurrentNodeUser.length() - 1);
					}
					obj.setNextNodeUser(CurrentNodeUser == null ? "" : CurrentNodeUser.trim());
					vo.setNextNodeUser((CurrentNodeUser==null?"":CurrentNodeUser.trim()));
					if(vo.getNodeorgid()==null||vo.getNodeorgid().equals("")){
						vo.setNodeorgid(OrgFactory.getInstance().getOrgClass().getOrgIdByUser(CurrentNodeUser.trim(),cn));
					}

					if (IsWFSet.equals("2")||IsWFSet.equals("5")) {
						EVO votmp = new EVO();
						votmp.setInstanceID(InstanceID);
						votmp.setNodeID(NodeID);
						votmp.setNodeName(NodeName);
						votmp.setCurrentUserID(CurrentUserID);
						votmp.setNextNodeUser(vecRow.elementAt(3) == null ? "" : ((String) vecRow.elementAt(3)).trim());
						votmp.setNextNodeID(PreNodeID);
						votmp.setNextNodeName(wnp2.NodeName);
						votmp.setTip("执行退回操作！");
						votmp.setOrgid(orgid);
						votmp.setNodeAcceptTime(NodeAcceptTime);
						wt.wfTrackNodeRecordEnd(votmp, true, cn);
					}
					
					vecFields = new Vector();
					vecFields.addElement(new Field("NodeID", PreNodeID));
					vecFields.addElement(new Field("NodeName",  wnp2.NodeName));
					vecFields.addElement(new Field("NodeSign",  wnp2.NodeSign));
					vecFields.addElement(new Field("PreNodeID", NodeID));
					vecFields.addElement(new Field("PreNodeName", NodeName ));
					vecFields.addElement(new Field("AllProcessor", StringUtils.delSameElement(AllProcessor, ";") + ";"));
					vecFields.addElement(new Field("CurrentNodeUsers", vecRow.elementAt(1)==null?"":((String) vecRow.elementAt(1)).trim() + ";"));
					vecFields.addElement(new Field("CurrentNodeUser", CurrentNodeUser==null?"":CurrentNodeUser.trim() + ";"));
					vecFields.addElement(new Field("CurrentNodeProcessors", "-"));
					vecFields.addElement(new Field("originalusers", StringUtils.NullToEmpty((String) vecRow.elementAt(3))));
					vecFields.addElement(new Field("PreProcessorList", CurrentUserID));
					if (vecRow.elementAt(4).toString().equals("0")){                      
						vecFields.addElement(new Field("IsLastUser", "1"));
					} else {
						vecFields.addElement(new Field("IsLastUser", "0"));
					}
					
					vecFields.addElement(new Field("IsProcessed", "1"));
					//NodeActionList
					String NodeActionList = "";
					Iterator it = wnp2.hmNodeFieldProperty.keySet().iterator();
					String key = "";
                    VO_wf_node_field_property wnfp=null;
					while(it.hasNext()){
						key = (String)it.next();
						wnfp = (VO_wf_node_field_property)wnp2.hmNodeFieldProperty.get(key);
						if(wnfp.FieldControlType.equals("A")){
							NodeActionList += ";" + wnfp.FieldCode;
						}
					}
					if(NodeActionList.length()>0)
						NodeActionList = NodeActionList.substring(1, NodeActionList.length());
					String NodeUserModifyType = wnp2.NodeEditControl;					
					vecFields.addElement(new Field("NodeStatus", "5"));
					vecFields.addElement(new Field("NodeActionList", NodeActionList));//单独的动作列表
					vecFields.addElement(new Field("NodeRequest", "0"));
					vecFields.addElement(new Field("NodeUserModifyType", NodeUserModifyType));
					vecFields.addElement(new Field("errtxt", "当前节点被退回重新办理"));
					vecFields.addElement(new Field("NodeRecallSet", "0"));
					vecFields.addElement(new Field("NodeChangeSet", "0"));
					vecFields.addElement(new Field("NodeReturnBackSet", "0"));
					vecFields.addElement(new Field("NodeUrgeSet", "0"));
					String NodePlanEndTime = "";
					String nowtime = DatetimeUtils.getNowDateTimeString();
					if (wnp2.NodeTimelimitNotification!=null && wnp2.NodeTimelimitNotification.equals("1")){
						String NodeDurationTime = "";
						if (wnp2.NodeDurationTime!=null && !wnp2.NodeDurationTime.equals("")){
							NodeDurationTime = wnp2.NodeDurationTime;
						} else {
							NodeDurationTime = "D3";
						}
						NodePlanEndTime = DatetimeUtils.convertDateTimeString(nowtime,NodeDurationTime ,"after");
					} else {
						NodePlanEndTime = DatetimeUtils.convertDateTimeString(nowtime,"D3" ,"after");
					}
					vecFields.addElement(new Field("NodePlanEndTime", NodePlanEndTime));
					vecFields.addElement(new Field("NodeStartTime", nowtime));
					vecFields.addElement(new Field("NodeAcceptTime", "-"));

					String NodeFormID = wnp2.NodeFormID;
					
					if (NodeFormID == null || NodeFormID.equals("")) {
						NodeFormID = WFMainFormID;						
					}
					
					vecFields.addElement(new Field("WFNodeFormID", NodeFormID));//节点对应的表单编号
					if (IsWFSet.equals("2")||IsWFSet.equals("5")) {
						HashMap hmParam = new HashMap();
						hmParam.put("NodeName", wnp2.NodeName);
						hmParam.put("NodeID", PreNodeID);
						hmParam.put("errtxt", "当前节点被退回重新办理");
						hmParam.put("NodeStatus", "5");
						hmParam.put("PreNodeName",wnp2.NodeName);
						hmParam.put("NodeUserModifyType", NodeUserModifyType);
						hmParam.put("NodePlanEndTime",DatetimeUtils.getNowDateTimeString());
						hmParam.put("CurrentNodeUsers",obj.getNextNodeUser());
						hmParam.put("CurrentNodeUser", obj.getNextNodeUser());
						hmParam.put("originalusers", obj.getOriginalUser());
						hmParam.put("PreProcessorList", vo.getCurrentUserID());
						hmParam.put("IsLastUser", "1");
						hmParam.put("WFID",vo.getWFID());
						hmParam.put("WFName",vo.getWFName());
						hmParam.put("FlowTrace", FlowTrace);
						hmParam.put("nodeorgid",vo.getNodeorgid());
						
						HashMap hm = wt.wfTrackNextNodeRecordInitialize(InstanceID,PreNodeID, hmParam, cn);
						String NodeNumber = (String) hm.get("NodeNumber");
						vecFields.addElement(new Field("NodeNumber", NodeNumber));
					}
					
					if(vo.getNodeorgid()!=null&&vo.getNodeorgid().length()>0)
						vecFields.addElement(new Field("nodeorgid",vo.getNodeorgid()));						
					
					db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='" + SqlInstanceID + "'", cn);

				} else {
                    if (CurrentNodeProcessors!=null&&!CurrentNodeProcessors.equals("")) {
                        CurrentNodeProcessors += ";" + CurrentUserID;
                    } else {
                        CurrentNodeProcessors = CurrentUserID;
                    }
					CurrentNodeUsers = StringUtils.delSubStr(CurrentNodeUsers, CurrentUserID, ";");
					Vector vecFields = new Vector();
					if (wnp.NodeTransactType.equals("2")||wnp.NodeTransactType.equals("5")) {
						CurrentNodeUser = StringUtils.getFirstElement(CurrentNodeUsers, ";");
					} else {
						CurrentNodeUser = StringUtils.delSubStr(CurrentNodeUser, CurrentUserID, ";");
					}
					obj.setNextNodeUser(CurrentNodeUser);
                    vo.setNextNodeUser(CurrentNodeUser);
					AllProcessor =StringUtils.delSameElement(AllProcessor, ";") + ";"; 
					vecFields.addElement(new Field("AllProcessor", AllProcessor));
					vecFields.addElement(new Field("CurrentNodeUsers", CurrentNodeUsers));
					vecFields.addElement(new Field("CurrentNodeUser", CurrentNodeUser + ";"));
					vecFields.addElement(new Field("CurrentNodeProcessors", CurrentNodeProcessors));
					//更新节点办理状态
					vecFields.addElement(new Field("IsProcessed", "1"));
					
					if (StringUtils.getElementsNUM(CurrentNodeUsers, ";") > 1) {
						vecFields.addElement(new Field("IsLastUser", "0"));
					} else {
						vecFields.addElement(new Field("IsLastUser", "1"));
					}
					
					db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='" + SqlInstanceID + "'", cn);
					if (IsWFSet.equals("2")||IsWFSet.equals("5")) {
						EVO votmp = new EVO();
						votmp.setInstanceID(InstanceID);
						votmp.setNodeID(NodeID);
						votmp.setNodeName(NodeName);
						votmp.setCurrentUserID(CurrentUserID);
						votmp.setNextNodeUser(CurrentNodeUser);
						votmp.setTip("执行退回操作！");
						votmp.setOrgid(orgid);
						wt.wfTrackUpdateNodeReord(votmp, cn); 
					}
				}
                OrgClass orgclass = OrgClass.getInstance();
                obj.setNextNodeUser(orgclass.getUserNameByUserID(obj.getNextNodeUser(),cn));

                WfEngine.getInstance().executeFlowAppExt("txtExtreturnback", vo, cn);
                
                //把下一步处理人信息返回给应用系统
                Map hmExt = new HashMap();
                hmExt.put("CurrentNodeUser", CurrentNodeUser+";");
                hmExt.put("AllProcessor", AllProcessor);
                AppExtFactory.getInstance().getAppExtClass(wfid).afterReturnBack(vo, hmExt);
                
				obj.setSign(0);
				obj.setTip("退回处理成功，文档已经退回到上一环节重新办理！");
				//返回签收标志给应用系统
				obj.setWFSign(WFSign);
                WfLog.log(2,"执行退回操作"+","+"调用方法web"+"ReturnBack()"+","+"当前用户："+CurrentUserID+","+"实例号："+InstanceID
                        +","+"所属应用："+WFAppID);
			}
			if(bClose && !WfPropertyManager.getInstance().autocommit)
				cn.commit();
		}catch(Exception e){	
			if (cn != null && bClose) {
				try {
					if (!WfPropertyManager.getInstance().autocommit) {
					WfLog.log(4,"处理过程异常，开始执行回滚");
					cn.rollback();
				}
				}
				catch (Exception ee) {
					WfLog.log(4,"回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}	
			obj.setSign(1);
			obj.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
			WfLog.runtimeException(this, "webReturnBack", e);	
			throw new WFException(e);
		}finally{			
			if (cn != null && bClose) {
				try {
					db.freeConnection(cn);
				}
				catch (Exception e) {
					WfLog.log(4,"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
        WfLog.log(0,"执行操作："+"退回web"+"ReturnBack()"+",用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return obj;
	}

}
