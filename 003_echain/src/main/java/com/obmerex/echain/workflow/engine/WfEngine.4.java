package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.ext.AppExtFactory;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.message.MsgFactory;
import com.obmerex.echain.org.OrgFactory;
import com.obmerex.echain.org.model.UserModel;
import com.obmerex.echain.util.DatetimeUtils;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.util.TaskStrategyFactory;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.model.VO_wf_node_field_property;
import com.obmerex.echain.workflow.model.VO_wf_node_property;
import com.obmerex.echain.workflow.model.VO_wf_whole_property;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * 流转引擎类。
 * 		该类中所定义的函数用于驱动工作流的流程流转。在实现流程流转的过程中，需要将相关信息
 * 根据业务需要进行记录，以便于根据需要对这些信息加以利用。
 */
public class WfEngine 
{
	/**
	 * 下一节点初始化函数。
	 * <p>
	 * 该函数用于驱动流程实例向下一节点流转所作的操作，包括<br>
	 * 1、获取流程实例对应的流程数据类型信息
	 * 2、开始记录流程实例的流转信息等
	 * </p>
	 * @param vo EVO prepresent database objects，由流程启动点所打包传递的流转数据
	 * @param cn 数据库连接
	 * @throws Exception
	 * @see EVO
	 */
	private void initializeNextNode(EVO vo,Connection cn) throws Exception {		
		String InstanceID = vo.getInstanceID();
		String NextNodeID = vo.getNextNodeID();

		String RoleID=vo.getRoleid();
		String CurrentUserID=vo.getCurrentUserID();
		DbControl db = DbControl.getInstance();
		try {					
			
			OrgClass orgclass = OrgClass.getInstance();
						
			Vector vecData = new Vector();
			//获取流程实例整体属性及当前节点属性
			String SqlStr = "select a.bizseqno,a.custID,a.custName,a.IsWFSet,a.WFID,a.WFName,a.WFSign," +
							"a.WFJobName,a.WFMainFormID,a.orgid,b.NodeName,b.AllProcessor,b.NodeAcceptTime,b.AnnounceUser " +
							"from wf_instance_whole_property a,wf_instance_node_property b where a.InstanceID=b.InstanceID " +
							"and a.InstanceID='" + InstanceID + "' and b.NodeID='"+vo.getNodeID()+"'" ;
			vecData = db.performQuery(SqlStr,cn);
			Vector vecRow = (Vector)vecData.elementAt(0);

			String bizseqno = (String)vecRow.elementAt(0);
			String custID = (String)vecRow.elementAt(1);
			String custName = (String)vecRow.elementAt(2);
			String IsWFSet = (String)vecRow.elementAt(3);
			String wfid = (String)vecRow.elementAt(4);
			String WFName = (String)vecRow.elementAt(5);
			vo.setWFName(WFName);
			String wfsign = (String)vecRow.elementAt(6);
			vo.setWFSign(wfsign);
			String WFJobName = (String)vecRow.elementAt(7);
			String WFMainFormID = (String)vecRow.elementAt(8);
			String orgid=(String)vecRow.elementAt(9);
			vo.setOrgid(orgid);
			String PreNodeName = (String)vecRow.elementAt(10);
			String AllProcessor=vecRow.elementAt(11)==null?"":((String)vecRow.elementAt(11)).trim();//已办列表
			String au=vecRow.elementAt(13)==null?"":((String)vecRow.elementAt(13)).trim();//抄送列表
			VO_wf_node_property wnp2 = WFCache.getInstance().getNodeProperty(NextNodeID);
			//将数据连接传递下去
			if(vo.getConnection()==null){
				vo.setConnection(cn);
			}
			//执行任务分配策略 
			TaskStrategyFactory.getInstance().getTaskStrategyClass(wnp2.taskstrategy).invoke(vo);
			//初始化进入下一环节字段
			Vector vecFields = new Vector();
			//进入节点与当前节点不同时记录上一节点
			if(vo.getNodeID()!=null && !vo.getNodeID().equals(NextNodeID)){
				vecFields.addElement(new Field("PreNodeID", vo.getNodeID()));
				vecFields.addElement(new Field("PreNodeName", PreNodeName));
			}

			String NodeName = wnp2.NodeName;
			String NodeFormID = wnp2.NodeFormID;
			
			WfTrack wt = WfTrack.getInstance();
			//记录当前环节正常完成状态
			//IsWFSet 2:启用主流程管理 5:子流程结束
			if(IsWFSet.equals("2") || IsWFSet.equals("5") )
			{
				EVO votmp = new EVO();
				votmp.setInstanceID(InstanceID);
				votmp.setNodeID(vo.getNodeID());
				votmp.setNodeName(PreNodeName);
				votmp.setCurrentUserID(vo.getCurrentUserID());
				votmp.setNextNodeUser(vo.getNextNodeUser());
				votmp.setFieldID(vo.getFieldID());
				votmp.setFieldName(vo.getFieldName());
				votmp.setNextNodeID(NextNodeID);							
				votmp.setNextNodeName((vo.getNextNodeName()==null || vo.getNextNodeName().equals("")) ? NodeName:vo.getNextNodeName());
				if(vo.getTip()!=null && vo.getTip().trim().length()>0)					
					votmp.setTip(vo.getTip());
				else
					votmp.setTip("完成当前节点办理");
				votmp.setOrgid(vo.getOrgid());
				votmp.setOriginalUser(vo.getOriginalUser());
				votmp.setNodeAcceptTime((String)vecRow.elementAt(12));
				votmp.setRoleid(vo.getRoleid());
				wt.wfTrackNodeRecordEnd(votmp,true,cn);
			}
			vo.setNextNodeName(NodeName);

			//获取节点表单ID
			if(NodeFormID == null || NodeFormID.equals("")) 
				NodeFormID = WFMainFormID;//节点未配置表单时使用主表单
			vo.setFormid(NodeFormID);

			vecFields.addElement(new Field("IsNextNodeModi",vo.getIsNextNodeModi()==null?"":vo.getIsNextNodeModi()));

			vecFields.addElement(new Field("NodeID", NextNodeID));
			vecFields.addElement(new Field("NodeName", StringUtils.gb2iso(NodeName)));
			vecFields.addElement(new Field("NodeSign", wnp2.NodeSign));
			//存储当前节点也所使用的表单FormID;
			if(NodeFormID != null && !NodeFormID.equals("") && !NodeFormID.equals("null")) //当FormID不为空时记录
			{
				vecFields.addElement(new Field("WFNodeFormID", NodeFormID));
			}
			//存储表单流转信息
			if(vo.getFormflow() != null && !vo.getFormflow().equals("") && !vo.getFormflow().equals("null"))
			{
				vecFields.addElement(new Field("WFNodeFormFlow",vo.getFormflow()));
			}
			vecFields.addElement(new Field("errtxt","无"));

			//存储当前将要进入节点的可操作按钮列表
			String NodeActionList = "";
			if(wnp2.hmNodeActionProperty != null && wnp2.hmNodeActionProperty.isEmpty()==false)
			{	
				Iterator it = wnp2.hmNodeActionProperty.keySet().iterator();
				String key = "";			
				while(it.hasNext())
				{			
					key = (String)it.next();						
					NodeActionList = NodeActionList + ";" + key;
				}
			}
			else
			{
				if(wfsign!=null && wfsign.length()>0)
				{
					//从表单动作集缓存中获取有权限的动作
					String nodeidtmp = NextNodeID.substring(NextNodeID.indexOf("_")+1);
					Map hmFormActionSets = (Map)WFCache.getInstance().hmFormActionSets.get(wfsign + "__" + WFMainFormID + "__" + nodeidtmp);
					if(hmFormActionSets==null)
						hmFormActionSets = (Map)WFCache.getInstance().hmFormActionSets.get(wfsign + "__" + WFMainFormID + "__${DEFAULT}");
					if(hmFormActionSets!=null && hmFormActionSets.isEmpty()==false)
					{
						Iterator it = hmFormActionSets.keySet().iterator();
						String key = "";
						while(it.hasNext())
						{
							key = (String)it.next();
							VO_wf_node_field_property wnfp = (VO_wf_node_field_property)hmFormActionSets.get(key);
							NodeActionList = NodeActionList + ";" +wnfp.FieldCode;
						}
					}
				}				
			}
			if(NodeActionList.length() > 0)
				NodeActionList = NodeActionList.substring(1,NodeActionList.length());

			String NodeTransactType = wnp2.NodeTransactType;
			int k = StringUtils.getElementsNUM(vo.getNextNodeUser(),";");
			boolean isSignIn = false;//会签标记
			if(k > 1 && NodeTransactType!= null && NodeTransactType.equals("0")){//会签(签收)方式
				vecFields.addElement(new Field("NodeStatus", "3"));
				isSignIn = true;
			}else if(vo.getNodeStatus()!=null && vo.getNodeStatus().length()==1){//使用传入的节点状态
				vecFields.addElement(new Field("NodeStatus", vo.getNodeStatus()));
			}else{
				vecFields.addElement(new Field("NodeStatus", "0"));
			}

			String NodeToDoNotice = wnp2.NodeToDoNotice;
			String NodeUserModifyType = wnp2.NodeEditControl;
			
			vecFields.addElement(new Field("NodeActionList", NodeActionList));
			vecFields.addElement(new Field("NodeRequest", "0"));
			vecFields.addElement(new Field("NodeUserModifyType", NodeUserModifyType));

			vecFields.addElement(new Field("NodeRecallSet", wnp2.NodeRecallSet));
			vecFields.addElement(new Field("NodeChangeSet", wnp2.NodeChangeSet));
			vecFields.addElement(new Field("NodeReturnBackSet", wnp2.NodeReturnBackSet));
			vecFields.addElement(new Field("NodeUrgeSet", wnp2.NodeUrgeSet));
			
			String NodeReadersControl = wnp2.NodeReadersControl;
			String NodeReadersList = (wnp2.NodeReadersList == null ? "" : wnp2.NodeReadersList);
			
			//计算计划结束时间和当前环节开始和通知结束时间，直接赋值
			String NodePlanEndTime = "";
			String nowtime = DatetimeUtils.getNowDateTimeString();//获取系统当前时间
			
			if(wnp2.NodeUseSubWF!=null && (wnp2.NodeUseSubWF.equals("1") || wnp2.NodeUseSubWF.equals("2")) )//如果是独立子流程或者流程，NodeUseSubWF为1
				vecFields.addElement(new Field("NodeUseSubWF", "1"));
			else
				vecFields.addElement(new Field("NodeUseSubWF", "0"));
			
			vecFields.addElement(new Field("NodeAnnounceSet",wnp2.NodeAnnounceSet));
			String NodeAnnounceUser ="";//抄送人列表
			if(wnp2.NodeAnnounceSet!=null && wnp2.NodeAnnounceSet.equals("4"))
			{
				
			}else{
				if(vo.getAnnounceUser()!=null && vo.getAnnounceUser().length()>0 )//如果有自定义抄送人
				{
					NodeAnnounceUser = vo.getAnnounceUser();					
				}else if((wnp2.NodeAnnounceSet==null || wnp2.NodeAnnounceSet.equals("0") || wnp2.NodeAnnounceSet.equals("1") || wnp2.NodeAnnounceSet.equals("2"))){
					NodeAnnounceUser = "";//不通知
				}else if(wnp2.NodeAnnounceSet.equals("3") && wnp2.NodeAnnounceUser != null && !wnp2.NodeAnnounceUser.equals("")){
					NodeAnnounceUser = wnp2.NodeAnnounceUser;
				}
				
				//记录抄送人并通知
				if(!NodeAnnounceUser.equals("")){						
					NodeAnnounceUser = orgclass.convertPersonsList_str_ids(vo,NodeAnnounceUser,vo.paramMap,cn);
					vecFields.addElement(new Field("AnnounceUser",StringUtils.delSameElement((au.equals("")?"":au+";")+NodeAnnounceUser,";")+";"));
					//发送信息
					MsgFactory mf = new MsgFactory("1", vo.getCurrentUserID(), NodeAnnounceUser, "流程<"+WFName+">现正在办理["+NodeName+"]环节，用户："+vo.getCurrentUserID()+"抄送给您查看。",orgid,null);
					mf.start();
				}
			}
						
			
			if(vo.getNodePlanEndTime()!=null && vo.getNodePlanEndTime().length()>1)
			{
				if(vo.getNodePlanEndTime().length()==19)
					NodePlanEndTime = vo.getNodePlanEndTime();
				else
					NodePlanEndTime = DatetimeUtils.convertDateTimeString(nowtime,vo.getNodePlanEndTime(),"after");
			}else if(wnp2.NodeTimelimitNotification != null && wnp2.NodeTimelimitNotification.equals("1")) {
				String NodeDurationTime = "";
				if(wnp2.NodeDurationTime != null && !wnp2.NodeDurationTime.equals("")) {
					NodeDurationTime = wnp2.NodeDurationTime;
				}else {
					NodeDurationTime = "D3";
				}
								
				NodePlanEndTime = DatetimeUtils.convertDateTimeString(nowtime,NodeDurationTime,"after");
			}else{
				NodePlanEndTime = DatetimeUtils.convertDateTimeString(nowtime,"D3","after");
			}
			vecFields.addElement(new Field("NodePlanEndTime", NodePlanEndTime));
			vecFields.addElement(new Field("NodeStartTime", nowtime));
			vecFields.addElement(new Field("NodeAcceptTime", "-"));			

			if(IsWFSet.equals("2") || IsWFSet.equals("5") )//启用主流程管理或子流程结束时记录下一节点轨迹
			{				
				HashMap hmParam = new HashMap();
				hmParam.put("NodeName", NodeName);
				hmParam.put("NodeID", NextNodeID);
				hmParam.put("errtxt", "无");	
				hmParam.put("NodeStatus", "0");
				hmParam.put("PreNodeName", PreNodeName);
				hmParam.put("NodeUserModifyType", NodeUserModifyType);
				hmParam.put("NodePlanEndTime", NodePlanEndTime);
				hmParam.put("NextNodePlanEndTime", vo.getNodePlanEndTime());
				hmParam.put("CurrentNodeUsers", vo.getNextNodeUser());
				hmParam.put("CurrentNodeUser",vo.getNextNodeUser());
				hmParam.put("originalusers", vo.getOriginalUser());
				hmParam.put("PreProcessorList", vo.getCurrentUserID());//当前用户
				hmParam.put("IsLastUser", StringUtils.getElementsNUM(vo.getNextNodeUser(),";")==1?"1":(NodeTransactType.equals("0") || NodeTransactType.equals("1"))?"1":"0");
				hmParam.put("WFID",vo.getWFID());
				hmParam.put("WFName", vo.getWFName());
				hmParam.put("FlowTrace", vo.getFieldContent());

				hmParam.put("nodeorgid", vo.getNodeorgid());
				hmParam.put("roleid",vo.getRoleid());
				
				HashMap hm = wt.wfTrackNextNodeRecordInitialize(InstanceID,vo.getNextNodeID(),hmParam,cn);
			
				String NodeNumber = (String)hm.get("NodeNumber");
				vecFields.addElement(new Field("NodeNumber", NodeNumber));				
			}

			if(AllProcessor != null && !AllProcessor.equals(""))
				AllProcessor = AllProcessor + ";" + vo.getCurrentUserID();
			else
				AllProcessor = vo.getCurrentUserID();
			
			String AllReadersList = "";
			//AllReadersList拼接所有权限的人员列表（包括已办当前当前操作人原始上一环节操作人等）
			if(NodeReadersControl.equals("0"))
			{
				AllReadersList = AllProcessor + ";" + vo.getNextNodeUser()+";"+vo.getOriginalUser();
				if(NodeAnnounceUser.length()>0)
					AllReadersList =AllReadersList + ";" +NodeAnnounceUser;
			}else if(NodeReadersControl.equals("1"))
			{		
				AllReadersList = vo.getNextNodeUser()+";"+vo.getOriginalUser();
				if(NodeAnnounceUser.length()>0)
					AllReadersList =AllReadersList + ";" +NodeAnnounceUser;
			}else if(NodeReadersControl.equals("2"))
			{
				String depid = vo.getDepid();
				NodeReadersList = orgclass.convertPersonsList_str_ids(vo,NodeReadersList,vo.paramMap,cn);
				//有部门时只保留该部门下的读者
				if(depid!=null && !depid.equals("") && !depid.equals("null")){
					String userlist = orgclass.convertPersonsList_str_ids(vo,"D."+depid,vo.paramMap,cn);
					NodeReadersList =StringUtils.getSameElement(NodeReadersList,userlist,";");
				}
				AllReadersList = NodeReadersList+";"+vo.getNextNodeUser()+";"+vo.getOriginalUser();
				if(NodeAnnounceUser.length()>0)
					AllReadersList =AllReadersList + ";" +NodeAnnounceUser;
			}else//其他情况不设读者
			{
				AllReadersList="";
			}
			
			//排除重复控制人员 
			AllProcessor = StringUtils.delSameElement(AllProcessor,";")+";";//已办人员列表
			String CurrentNodeUser = "";//当前操作人员列表

			
			vecFields.addElement(new Field("AllProcessor", AllProcessor));			
			vecFields.addElement(new Field("AllReadersList", StringUtils.delSameElement(AllReadersList,";")+";"));			
			vecFields.addElement(new Field("CurrentNodeUsers",vo.getNextNodeUser()+";"));//存记录			
			vecFields.addElement(new Field("CurrentNodeProcessors",""));//执行当前操作的用户			
			vecFields.addElement(new Field("originalusers",vo.getOriginalUser()));//原始输入人员			
			vecFields.addElement(new Field("PreProcessorList",vo.getCurrentUserID()));//当前用户		
			vecFields.addElement(new Field("IsProcessed","0"));
			
			//对不同的处理方式的进行不同的处理
			vecFields.addElement(new Field("NodeTransactType", NodeTransactType));
			//CurrentNodeUser为下一节点的当前办理人员。NodeTransactType 0  签收会签; 1.主送；2.主送会签；3.传阅
			if(k==1)
			{
				CurrentNodeUser = vo.getNextNodeUser() + ";";
				vecFields.addElement(new Field("CurrentNodeUser", CurrentNodeUser));	
				vecFields.addElement(new Field("IsLastUser", "1"));
			}else if(k>1){//下一环节有多个用户，签收会签时无当前操作人员
				if(isSignIn){//签收会签
					vecFields.addElement(new Field("IsLastUser", "1"));
					vecFields.addElement(new Field("CurrentNodeUser", ""));
					CurrentNodeUser="";
				}else {//非签收会签
					//算作最后一人，即处理后即流转
					if(NodeTransactType.equals("1")){//主送					
						CurrentNodeUser = vo.getNextNodeUser() + ";";
						vecFields.addElement(new Field("IsLastUser", "1"));
						vecFields.addElement(new Field("CurrentNodeUser", CurrentNodeUser));					
					}else{
						vecFields.addElement(new Field("IsLastUser", "0"));
						if(NodeTransactType.equals("2")) {//主送会签
							CurrentNodeUser = StringUtils.getFirstElement(vo.getNextNodeUser(),";") + ";";
							vecFields.addElement(new Field("CurrentNodeUser", CurrentNodeUser));
						}else if(NodeTransactType.equals("3")) {//传阅
							CurrentNodeUser = vo.getNextNodeUser() + ";";
							vecFields.addElement(new Field("CurrentNodeUser", CurrentNodeUser));
						}else if(NodeTransactType.equals("4")) {
							CurrentNodeUser = vo.getNextNodeUser() + ";";
							vecFields.addElement(new Field("CurrentNodeUser", CurrentNodeUser));
						}else {//默认传阅
							CurrentNodeUser = vo.getNextNodeUser() + ";";
							vecFields.addElement(new Field("CurrentNodeUser", CurrentNodeUser));
						}
					}
				}
			}
			
			//对下一下一节点进行设置，以便于后期对页面进行控制
			if(vo.getNextNextNodeID()!=null && vo.getNextNextNodeID().length()>0){
				vecFields.addElement(new Field("NextNodeID", vo.getNextNextNodeID()));
				vecFields.addElement(new Field("NextNodeName", vo.getNextNextNodeName()));
				vecFields.addElement(new Field("NextNodeUser", vo.getNextNextNodeUser()));
			}else{
				vecFields.addElement(new Field("NextNodeID", ""));
				vecFields.addElement(new Field("NextNodeName", ""));
				vecFields.addElement(new Field("NextNodeUser", ""));
			}
			
			if(vo.getNodeorgid()!=null && vo.getNodeorgid().length()>0)
				vecFields.addElement(new Field("nodeorgid", vo.getNodeorgid()));
			
			vecFields.addElement(new Field("EntrustModel", (vo.getEntrustModel()!=null && vo.getEntrustModel().length()>0)?vo.getEntrustModel():""));
			db.doUpdate("wf_instance_node_property",vecFields, "InstanceID='" + InstanceID + "' and NodeID='"+vo.getNodeID()+"'",cn);
				
			//发邮件、手机通知、发短信和消息通知
			vo.setSendSMSSign(NodeToDoNotice);
			if(NodeToDoNotice!=null && !NodeToDoNotice.equals("0")){
				
				String content = WfPropertyManager.getInstance().mailtodo;
				content = content.replaceAll("%WFName%",WFName);
				content = content.replaceAll("%PreNodeName%", PreNodeName);
				content = content.replaceAll("%NodeName%", NodeName);
				content = content.replaceAll("%WFJobName%", WFJobName);
				//根据当前节点办理通知方式发送相关信息				
				StringTokenizer st = new StringTokenizer(vo.getNextNodeUser(),";") ;
				while(st.hasMoreElements()){
					Map hm = new HashMap();
					String skey = (String)st.nextElement();
	
					UserModel um = OrgFactory.getInstance().getOrgClass().getUserModel(orgid,skey,cn);
					hm.put("addressee",um.getEmail());
					hm.put("mobile", um.getMobile());
					MsgFactory mf = new MsgFactory(NodeToDoNotice, orgclass.getUserNameByUserID(vo.getCurrentUserID(),cn),orgclass.getUserNameByUserID(skey,cn), content, orgid,  hm );
					mf.start();
				}
			}

			HashMap hmExt = new HashMap();
			hmExt.put("CurrentNodeUser", CurrentNodeUser);
			hmExt.put("AllProcessor", AllProcessor);
			AppExtFactory.getInstance().getAppExtClass(wfid).afterSubmit(vo,hmExt);//自定义扩展接口
			
			//独立子流程处理
			String NodeUseSubWF = wnp2.NodeUseSubWF;
			String SubWFID = wnp2.SubWFID;
	
			if(SubWFID!=null && !SubWFID.equals("")){//启动子流程
				if(NodeUseSubWF!=null && (NodeUseSubWF.equals("3") || NodeUseSubWF.equals("4")) ){
					//根据标识获得最新子流程ID //NodeUseSubWF: 0默认,不启用子流程;3:subwaiting类型;4:sublater类型
					if(!WFCache.getInstance().getWFCacheMap().containsKey(SubWFID)){
						wfsign = SubWFID;
						//根据orgid获取最新流程ID
						Map hm = WFCache.getInstance().getWFList();
						if(hm==null || hm.isEmpty()){
							WfLog.log(4,"WFCache流程缓存中不存在激活的流程");
							return;
						}
						Iterator it = hm.keySet().iterator();
						String key = "";
						boolean isFind = false;
						while(it.hasNext()){
							key = (String)it.next();
							Map hmtmp = (Map)hm.get(key);
							if(hmtmp.get("wfsign").toString().equals(wfsign) && hmtmp.get("orgid").toString().equals(orgid)){
								SubWFID = (String)hmtmp.get("wfid");
								isFind = true;
								WfLog.log(2,"由子流程标识WFSign为:" + wfsign + "找到相应的最新子流程ID为:" + SubWFID);
								break;
							}
						}
						if(!isFind){
							WfLog.log(4,"无效的子流程ID或标识");
							return;
						}
					}
					
					if(NodeUseSubWF.equals("4")){//直接启动子流程
						EVO votmp = new EVO();
						votmp.setWFID(SubWFID);
						votmp.setCurrentUserID(vo.getCurrentUserID());
						votmp.setOrgid(orgid);
						votmp.setBizseqno(bizseqno);
						votmp.setCustID(custID);
						votmp.setCustName(custName);
						votmp.setClientSign(InstanceID);
						votmp.setSysid(vo.getSysid());
						votmp = initializeWFWholeDocUNID(votmp);
						
						//更新子流程实例节点的时间和处理状态
						vecFields = new Vector();
						vecFields.addElement(new Field("NodeStartTime", nowtime));
						vecFields.addElement(new Field("NodePlanEndTime", NodePlanEndTime));
						vecFields.addElement(new Field("NodeAcceptTime", "-"));
						vecFields.addElement(new Field("IsProcessed", "1"));
						
						db.doUpdate("wf_instance_node_property",vecFields, "InstanceID='"+votmp.getInstanceID()+"'",cn);
						return;
					}else if(NodeUseSubWF.equals("3")){
						//记录初始节点属性为当前子流程实例状态下激活废止等状态之用						
						SqlStr = "select SubLevel from wf_instance_status where InstanceID='"+InstanceID+"'";
						vecData = db.performQuery(SqlStr,cn);
						String SubLevel;
						if(vecData.size()>0){
							SubLevel = (String)((Vector)vecData.elementAt(0)).elementAt(0);
							int kk = Integer.parseInt(SubLevel) + 1;							
							SubLevel = String.valueOf(kk);
						}else{							
							SubLevel = "1";
						}						
						
						vecFields = new Vector();	
						vecFields.addElement(new Field("InstanceID",InstanceID));
						vecFields.addElement(new Field("SubLevel", SubLevel));
						
						vecRow = new Vector();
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
						vecRow.addElement("NodeAnnounceSet");
						vecRow.addElement("NodeStartTime");
						vecRow.addElement("NodePlanEndTime");
						vecRow.addElement("NodeAcceptTime");
						vecRow.addElement("CurrentNodeUsers");
						vecRow.addElement("CurrentNodeUser");
						vecRow.addElement("CurrentNodeProcessors");
						vecRow.addElement("PreProcessorList");
						vecRow.addElement("IsLastUser");
						
						vecData = db.performQueryMap("wf_instance_node_property",vecRow,"InstanceID='"+InstanceID+"' and NodeID='"+NextNodeID+"'",cn);
						HashMap hm = (HashMap)vecData.elementAt(0);
						
						vecFields.addElement(new Field("PreNodeName",(String)hm.get("PreNodeName")));
						vecFields.addElement(new Field("PreNodeID",(String)hm.get("PreNodeID")));
						vecFields.addElement(new Field("NodeName",(String)hm.get("NodeName")));
						vecFields.addElement(new Field("NodeID",(String)hm.get("NodeID")));
						vecFields.addElement(new Field("NodeSign",(String)hm.get("NodeSign")));
						vecFields.addElement(new Field("NodeActionList",(String)hm.get("NodeActionList")));
						vecFields.addElement(new Field("NodeRequest",(String)hm.get("NodeRequest")));
						vecFields.addElement(new Field("NodeUserModifyType",(String)hm.get("NodeUserModifyType")));
						vecFields.addElement(new Field("NodeNumber",(String)hm.get("NodeNumber")));
						vecFields.addElement(new Field("WFNodeFormID",(String)hm.get("WFNodeFormID")));
						vecFields.addElement(new Field("WFNodeFormFlow",(String)hm.get("WFNodeFormFlow")));
						vecFields.addElement(new Field("NodeRecallSet",(String)hm.get("NodeRecallSet")));
						vecFields.addElement(new Field("NodeChangeSet",(String)hm.get("NodeChangeSet")));
						vecFields.addElement(new Field("NodeReturnBackSet",(String)hm.get("NodeReturnBackSet")));
						vecFields.addElement(new Field("NodeUrgeSet",(String)hm.get("NodeUrgeSet")));
						vecFields.addElement(new Field("NodeAnnounceSet",(String)hm.get("NodeAnnounceSet")));
						vecFields.addElement(new Field("NodeStartTime",(String)hm.get("NodeStartTime")));
						vecFields.addElement(new Field("NodePlanEndTime",(String)hm.get("NodePlanEndTime")));
						vecFields.addElement(new Field("NodeAcceptTime",(String)hm.get("NodeAcceptTime")));
						vecFields.addElement(new Field("CurrentNodeUsers",(String)hm.get("CurrentNodeUsers")));
						vecFields.addElement(new Field("CurrentNodeUser",(String)hm.get("CurrentNodeUser")));
						vecFields.addElement(new Field("CurrentNodeProcessors",(String)hm.get("CurrentNodeProcessors")));
						vecFields.addElement(new Field("PreProcessorList",(String)hm.get("PreProcessorList")));
						vecFields.addElement(new Field("IsLastUser",(String)hm.get("IsLastUser")));

						db.doInsert("wf_instance_status", vecFields, cn);

						VO_wf_whole_property wwp = WFCache.getInstance().getCacheWFObj(SubWFID);
						String FirstDocUNID = wwp.WFFirstNodeDocID;
						
						VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(FirstDocUNID);

						//对开始节点存记录，当业务主流程自动完成后，可使得子流程为激活状态，即后期可继续启动业务流程						
						vecFields = new Vector();
						vecFields.addElement(new Field("PreNodeName","WFBEGIN"));
						vecFields.addElement(new Field("PreNodeID","WFBEGIN"));
						vecFields.addElement(new Field("NodeName",wnp.NodeName));
						vecFields.addElement(new Field("NodeID",FirstDocUNID));
						vecFields.addElement(new Field("NodeSign", wnp.NodeSign));
				
						vecFields.addElement(new Field("NodeStatus","0"));
						vecFields.addElement(new Field("NodeActionList",""));
						vecFields.addElement(new Field("NodeRequest", "0"));
						vecFields.addElement(new Field("NodeNumber", "1"));
						vecFields.addElement(new Field("NodeRecallSet", "0"));
						vecFields.addElement(new Field("NodeChangeSet", "0"));
						vecFields.addElement(new Field("NodeReturnBackSet", "0"));
						vecFields.addElement(new Field("NodeUseSubWF", "0"));
						vecFields.addElement(new Field("NodeUrgeSet", "0"));	
						vecFields.addElement(new Field("NodeAcceptTime", "-"));	
						
						vecFields.addElement(new Field("IsLastUser", "1"));
						vecFields.addElement(new Field("IsProcessed", "1"));
											
						//更新当前节点属性
						db.doUpdate("wf_instance_node_property",vecFields, "InstanceID='"+InstanceID+"' and NodeID='"+NextNodeID+"'",cn);						
																
						//更新流程实例整体属性
						vecFields = new Vector();
						vecFields.addElement(new Field("IsWFSet","5"));
						vecFields.addElement(new Field("WFSign", wwp.WFSign));						
						vecFields.addElement(new Field("FlowTrace",vo.getFieldContent()+";"+FirstDocUNID));

						db.doUpdate("wf_instance_whole_property",vecFields, "InstanceID='"+InstanceID+"'",cn);
						
						if(IsWFSet.equals("2") || IsWFSet.equals("5") )//启用主流程管理或子流程结束时记录子流程开始节点轨迹
						{				
							HashMap hmParam = new HashMap();
							hmParam.put("NodeName", wnp.NodeName);
							hmParam.put("NodeID", FirstDocUNID);
							hmParam.put("errtxt", "无");	
							hmParam.put("NodeStatus", "0");
							hmParam.put("PreNodeName", "WFBEGIN");
							hmParam.put("NodeUserModifyType", NodeUserModifyType);
							hmParam.put("NodePlanEndTime", NodePlanEndTime);
							hmParam.put("NextNodePlanEndTime", vo.getNodePlanEndTime());
							hmParam.put("CurrentNodeUsers", vo.getNextNodeUser());
							hmParam.put("CurrentNodeUser",vo.getNextNodeUser());
							hmParam.put("originalusers", vo.getOriginalUser());
							hmParam.put("PreProcessorList", vo.getCurrentUserID());//当前用户
							hmParam.put("IsLastUser", "1");

							hmParam.put("WFID", SubWFID);
							hmParam.put("WFName", wwp.WFName);
							hmParam.put("FlowTrace", vo.getFieldContent()+";"+FirstDocUNID);
							hmParam.put("roleid",vo.getRoleid());
							
							wt.wfTrackNextNodeRecordInitialize(InstanceID,FirstDocUNID,hmParam,cn);									
						}
						
						//更新并记录子流程开始环节所在的主流程挂起
						vo = new EVO();
						vo.setInstanceID(InstanceID);
						vo.setNodeID(NextNodeID);
						vo.setNodeName(NodeName);
						vo.setCurrentUserID(CurrentUserID);
						vo.setNextNodeUser("-");
						vo.setTip("开始调用子流程处理，主流程被挂起.");
						vo.setOrgid(orgid);
						vo.setRoleid(RoleID==null?"":RoleID);
						wt.wfTrackUpdateNodeReord(vo,cn);
						
						return;
					}
				}
			}
		} catch(Exception e) {
			WfLog.runtimeException(this,"initializeNextNode", e);
			throw e;
		}				
	}
	
}
