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

public class WfEngine
{
 /**
  * Initializes the next workflow node: its fields, notifications and any sub-workflow start.
  */
 private void initializeNextNode(EVO vo, Connection cn) throws Exception
  {
	String InstanceID = vo.getInstanceID();
	String NextNodeID = vo.getNextNodeID();
	String NodeID = vo.getNodeID();
	String RoleID = vo.getRoleid();
	String CurrentUserID = vo.getCurrentUserID();

	DbControl db = DbControl.getInstance();
	try
	{
		  OrgClass orgclass = OrgClass.getInstance();

		  Vector vecData = new Vector();
		  String SqlStr = "select a.bizseqno,a.custID,a.custName,a.IsWFSet,a.WFID,a.WFName," +
	  					  "a.WFSign,a.WFJobName,a.WFMainFormID,b.nodeorgid," +
	  					  "b.NodeName,b.AllProcessor,b.NodeAcceptTime,b.AnnounceUser" +
	  					  " from wf_instance_whole_property a,wf_instance_node_property b" +
	  					  " where a.InstanceID=b.InstanceID and a.InstanceID='"+InstanceID+"' and b.NodeID='"+vo.getNodeID()+"'";

		  vecData = db.performQuery(SqlStr,cn);
		  Vector vecRow = (Vector) vecData.elementAt(0);

		  String bizseqno = (String) vecRow.elementAt(0);
		  String custID = (String) vecRow.elementAt(1);
		  String custName = (String) vecRow.elementAt(2);

		  String IsWFSet = (String) vecRow.elementAt(3);
		  String wfid = (String) vecRow.elementAt(4);

		  String WFName = (String) vecRow.elementAt(5);
		  vo.setWFName(WFName);

		  String wfsign = (String) vecRow.elementAt(6);
		  vo.setWFSign(wfsign);
		  String WFJobName = (String) vecRow.elementAt(7);
		  String WFMainFormID = (String) vecRow.elementAt(8);

		  String orgid = (String) vecRow.elementAt(9);
		  vo.setOrgid(orgid);
		  String PreNodeName = (String) vecRow.elementAt(10);
		  String AllProcessor = (vecRow.elementAt(11)==null)?"":((String) vecRow.elementAt(11)).trim();
		  String au = (vecRow.elementAt(13)==null)?"":((String) vecRow.elementAt(13)).trim();

		  VO_wf_node_property wnp2 = WFCache.getInstance().getNodeProperty(NextNodeID);

		  // 执行节点任务策略
	      if(vo.getConnection()==null){
	    	  vo.setConnection(cn);
	      }
	      TaskStrategyFactory.getInstance().getTaskStrategyClass(wnp2.taskstrategy).invoke(vo);

		  Vector vecFields = new Vector();
		  vecFields.addElement(new Field("PreNodeID", vo.getNodeID()));
		  vecFields.addElement(new Field("PreNodeName", PreNodeName));

		  String NodeName = wnp2.NodeName; // 下一节点的名称
		  String NodeFormID = wnp2.NodeFormID;
		  // 登记当前节点的流程轨迹
		  WfTrack wt = WfTrack.getInstance();
		  if (IsWFSet.equals("2")||IsWFSet.equals("5"))
		  {
			  EVO votmp = new EVO();
			  votmp.setInstanceID(InstanceID);
			  votmp.setNodeID(vo.getNodeID());
			  votmp.setNodeName(PreNodeName);
			  votmp.setCurrentUserID(vo.getCurrentUserID());
			  votmp.setNextNodeUser(vo.getNextNodeUser());

			  votmp.setFieldID(vo.getFieldID());
			  votmp.setFieldName(vo.getFieldName());

			  // 只记录在原来的信息上加上下一节点信息
			  votmp.setNextNodeID(NextNodeID);
			  votmp.setNextNodeName((vo.getNextNodeName()!=null && !vo.getNextNodeName().equals(""))?vo.getNextNodeName():NodeName);

			  votmp.setTip("完成当前节点办理");
			  votmp.setOrgid(vo.getOrgid());
			  votmp.setOriginalUser(vo.getOriginalUser());
			  votmp.setNodeAcceptTime((String) vecRow.elementAt(12));

			  votmp.setRoleid(vo.getRoleid());

			  wt.wfTrackNodeRecordEnd(votmp,true,cn);
		  }

		  vo.setNextNodeName(NodeName);

		  if (NodeFormID == null || NodeFormID.equals("")) {
			  NodeFormID = WFMainFormID;
		  }

		  vo.setFormid(NodeFormID);

		  vecFields.addElement(new Field("IsNextNodeModi", (vo.getIsNextNodeModi()==null?"":vo.getIsNextNodeModi())));
		  vecFields.addElement(new Field("NodeID", NextNodeID));
		  vecFields.addElement(new Field("NodeName", StringUtils.gb2iso(NodeName)));
		  vecFields.addElement(new Field("NodeSign", wnp2.NodeSign));
		  if(NodeFormID != null && !NodeFormID.equals("") && !NodeFormID.equals("null")) {
			  vecFields.addElement(new Field("WFNodeFormID", NodeFormID));
		  }
		  if(vo.getFormflow() != null && !vo.getFormflow().equals("") && !vo.getFormflow().equals("null")) {
			  vecFields.addElement(new Field("WFNodeFormFlow", vo.getFormflow()));
		  }
		  vecFields.addElement(new Field("errtxt", "无"));

		  String NodeActionList = "";
		  if (wnp2.hmNodeActionProperty != null && !wnp2.hmNodeActionProperty.isEmpty())
		  {
			  Iterator it = wnp2.hmNodeActionProperty.keySet().iterator();
			  String key = "";
			  while (it.hasNext())
			  {
				  key = (String) it.next();
				  NodeActionList += ";"+key;
			  }
		  }
		  else
		  {
			  // 取表单动作设置
			  if(wfsign!=null && wfsign.length()>0){
				  String nodeidtmp = NextNodeID.substring(NextNodeID.indexOf("_")+1);
				  Map hmFormActionSets = (Map)WFCache.getInstance().getHmFormActionSets().get(wfsign+"__"+WFMainFormID+"__"+nodeidtmp);
				  if (hmFormActionSets==null){
					  hmFormActionSets = (Map)WFCache.getInstance().getHmFormActionSets().get(wfsign+"__"+WFMainFormID+"__${DEFAULT}");
				  }

				  if (hmFormActionSets != null && !hmFormActionSets.isEmpty())
				  {
					  Iterator it = hmFormActionSets.keySet().iterator();
					  String key = "";
					  VO_wf_node_field_property wnfp;
					  while (it.hasNext())
					  {
						  key = (String) it.next();
						  wnfp = (VO_wf_node_field_property) hmFormActionSets.get(key);
						  NodeActionList += ";"+wnfp.FieldCode;
					  }
				  }

			  }
		  }
		  if (NodeActionList.length() > 0)
		  {
			  NodeActionList = NodeActionList.substring(1,NodeActionList.length()); // 去掉第一个分号
		  }

		  String NodeTransactType = wnp2.NodeTransactType; // 下一节点的汇签类型

		  int k = StringUtils.getElementsNUM(vo.getNextNodeUser(),";"); // 下一节点实际的处理人数
		  boolean isSignIn = false;
		  // 如果有多个用户则需判断汇签规则是否为会签
		  if (k > 1 && NodeTransactType != null && NodeTransactType.equals("0")) // 0为会签
		  {
			  vecFields.addElement(new Field("NodeStatus", "3"));
			  isSignIn = true;
		  }
		  else if (vo.getNodeStatus() != null && vo.getNodeStatus().length() == 1 )
		  {
			  vecFields.addElement(new Field("NodeStatus", vo.getNodeStatus()));
		  }
		  else
		  {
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
		  String NodeReadersList = (wnp2.NodeReadersList==null)?"":wnp2.NodeReadersList;
		  String NodePlanEndTime = "";
		  String nowtime = DatetimeUtils.getNowDateTimeString();

		  if (wnp2.NodeUseSubWF!=null&&(wnp2.NodeUseSubWF.equals("1")||wnp2.NodeUseSubWF.equals("2")))
		  {
			  vecFields.addElement(new Field("NodeUseSubWF", "1"));
		  }
		  else
		  {
			  vecFields.addElement(new Field("NodeUseSubWF", "0"));
		  }
		  vecFields.addElement(new Field("NodeAnnounceSet", wnp2.NodeAnnounceSet));

		  // 判断节点的传阅
		  String NodeAnnounceUser = "";
		  if (wnp2.NodeAnnounceSet==null || !wnp2.NodeAnnounceSet.equals("4"))
		  {
			  if (vo.getAnnounceUser()!=null && vo.getAnnounceUser().length()>0){
				  NodeAnnounceUser = vo.getAnnounceUser();
			  }
			  else if (wnp2.NodeAnnounceSet==null ||  wnp2.NodeAnnounceSet.equals("0") ||
					wnp2.NodeAnnounceSet.equals("1") || wnp2.NodeAnnounceSet.equals("2")) {
		  			NodeAnnounceUser = "";
			  }
			  else if (wnp2.NodeAnnounceSet.equals("3"))
			  {
				  if (wnp2.NodeAnnounceUser != null && !wnp2.NodeAnnounceUser.equals("") ) {
						NodeAnnounceUser = wnp2.NodeAnnounceUser;
				  }
			  }
			  if (!NodeAnnounceUser.equals(""))
			  {
				  NodeAnnounceUser = orgclass.convertPersonsList_str_ids(vo,NodeAnnounceUser,vo.paramMap,cn);
				  vecFields.addElement(new Field("AnnounceUser", StringUtils.delSameElement((au.equals("") ? "" : au + ";") + NodeAnnounceUser, ";") + ";"));
				  // 发送传阅消息
				  MsgFactory mf = new MsgFactory("1",vo.getCurrentUserID(),NodeAnnounceUser,"流程<"+WFName+">现正在办理["+NodeName+"]环节，用户："+vo.getCurrentUserID()+"抄送给您查看。",orgid,null);
				  mf.start();
			  }
		  }

		  if (vo.getNodePlanEndTime() != null && vo.getNodePlanEndTime().length() > 1)
		  {
				if(vo.getNodePlanEndTime().length()==19){
					NodePlanEndTime = vo.getNodePlanEndTime();
				}else{
					NodePlanEndTime = DatetimeUtils.convertDateTimeString(nowtime,vo.getNodePlanEndTime(),"after");
				}
		  }
		  else
		  {
			  if (wnp2.NodeTimelimitNotification != null && wnp2.NodeTimelimitNotification.equals("1") ) {
					  String NodeDurationTime = "";
					  if (wnp2.NodeDurationTime != null && !wnp2.NodeDurationTime.equals("") ) {
							  NodeDurationTime = wnp2.NodeDurationTime;
					  }
					  else
					  {
						  NodeDurationTime = "D3"; // 默认期限
					  }
					  NodePlanEndTime = DatetimeUtils.convertDateTimeString(nowtime,NodeDurationTime,"after");
			  }else{
				  NodePlanEndTime = DatetimeUtils.convertDateTimeString(nowtime,"D3","after");
			  }
		  }
		  vecFields.addElement(new Field("NodePlanEndTime", NodePlanEndTime));
		  vecFields.addElement(new Field("NodeStartTime", nowtime));

		  vecFields.addElement(new Field("NodeAcceptTime", "-"));

		  // 初始化下一节点的流程轨迹并取得其序号
		  if (IsWFSet.equals("2")||IsWFSet.equals("5"))
		  {
			HashMap hmParam=new HashMap();
			hmParam.put("NodeName", NodeName);
			hmParam.put("NodeID", NextNodeID);
			hmParam.put("errtxt","无");
			hmParam.put("NodeStatus", "0");
			hmParam.put("PreNodeName", PreNodeName);
			hmParam.put("NodeUserModifyType", NodeUserModifyType);
			hmParam.put("NodePlanEndTime", NodePlanEndTime);
			hmParam.put("NextNodePlanEndTime", vo.getNodePlanEndTime());
			hmParam.put("CurrentNodeUsers",vo.getNextNodeUser());
			hmParam.put("CurrentNodeUser",vo.getNextNodeUser());
			hmParam.put("originalusers", vo.getOriginalUser());
			hmParam.put("PreProcessorList", vo.getCurrentUserID());
			hmParam.put("IsLastUser",(StringUtils.getElementsNUM(vo.getNextNodeUser(),";")==1)?"1":((!NodeTransactType.equals("0") && !NodeTransactType.equals("1"))?"0":"1"));
			hmParam.put("WFID", vo.getWFID());
			hmParam.put("WFName", vo.getWFName());
			hmParam.put("FlowTrace", vo.getFieldContent());
			hmParam.put("nodeorgid", vo.getNodeorgid());
			hmParam.put("roleid", vo.getRoleid());

			HashMap hm=wt.wfTrackNextNodeRecordInitialize(InstanceID,vo.getNextNodeID(),hmParam,cn);
	      	String NodeNumber=(String)hm.get("NodeNumber");

	      	vecFields.addElement(new Field("NodeNumber", NodeNumber));
		  }

		  String AllReadersList = ""; // 允许阅读人员的ID列表
		  if (AllProcessor != null && !AllProcessor.equals(""))
		  {
			  AllProcessor = AllProcessor + ";" + vo.getCurrentUserID();
		  }
		  else
		  {
			  AllProcessor = vo.getCurrentUserID();
		  }
		  if (NodeReadersControl.equals("0"))
		  {
			  // 环节办理人权限
              AllReadersList = AllProcessor + ";" + vo.getNextNodeUser() + ";" + vo.getOriginalUser();
              if (NodeAnnounceUser.length() > 0) {
            	  AllReadersList = AllReadersList + ";" + NodeAnnounceUser;
              }
		  }
		  else if (NodeReadersControl.equals("1"))
		  {
         	 // 下一节点办理人员环节权限
        	 AllReadersList = vo.getNextNodeUser() + ";" + vo.getOriginalUser();
        	 if (NodeAnnounceUser.length() > 0) {
        		 AllReadersList = AllReadersList + ";" + NodeAnnounceUser;
        	 }
		  }
		  else if (NodeReadersControl.equals("2"))
		  {
			  // 设定的用户环节权限
			  String depid = vo.getDepid();
			  NodeReadersList = orgclass.convertPersonsList_str_ids(vo,NodeReadersList,vo.paramMap,cn);
			  if ( depid!=null && !depid.equals("") && !depid.equals("null") )
			  {
				  // 与部门人员取交集
				  String userlist = orgclass.convertPersonsList_str_ids(vo,"D."+depid,vo.paramMap,cn);
				  NodeReadersList = StringUtils.getSameElement(NodeReadersList,userlist,";");
			  }
        	 AllReadersList = NodeReadersList + ";" + vo.getNextNodeUser() + ";" + vo.getOriginalUser();
        	 if (NodeAnnounceUser.length() > 0) {
        		 AllReadersList = AllReadersList + ";" + NodeAnnounceUser;
        	 }
		  }
		  else
		  {
			  AllReadersList = "";
		  }

		  AllProcessor = StringUtils.delSameElement(AllProcessor,";")+";";
		  String CurrentNodeUser = "";
		  vecFields.addElement(new Field("AllProcessor", AllProcessor));

		  vecFields.addElement(new Field("AllReadersList", StringUtils.delSameElement(AllReadersList,";") + ";"));
		  vecFields.addElement(new Field("CurrentNodeUsers", vo.getNextNodeUser() + ";"));
		  vecFields.addElement(new Field("CurrentNodeProcessors", ""));
		  vecFields.addElement(new Field("originalusers", vo.getOriginalUser()));

		  vecFields.addElement(new Field("PreProcessorList", vo.getCurrentUserID()));

		  vecFields.addElement(new Field("IsProcessed", "0"));
		  vecFields.addElement(new Field("NodeTransactType", NodeTransactType));

		  // 记录汇签类型和当前办理人员
		  if (k == 1) // 只有一个用户
		  {
			  CurrentNodeUser = vo.getNextNodeUser() + ";";
			  vecFields.addElement(new Field("CurrentNodeUser", CurrentNodeUser));
			  vecFields.addElement(new Field("IsLastUser", "1"));
		  }
		  else if (k > 1)
		  {
			  if (isSignIn)
			  {
				  vecFields.addElement(new Field("IsLastUser", "1"));
				  vecFields.addElement(new Field("CurrentNodeUser", ""));
				  CurrentNodeUser = "";
			  }
			  else if (NodeTransactType.equals("1"))
			  {
				  CurrentNodeUser = vo.getNextNodeUser() + ";"; // 记录全部办理人
				  vecFields.addElement(new Field("IsLastUser", "1"));
				  vecFields.addElement(new Field("CurrentNodeUser", CurrentNodeUser));

			  }
			  else
			  {
				  vecFields.addElement(new Field("IsLastUser", "0"));
				  if (NodeTransactType.equals("2")) // 只记录第一个办理人
				  {
					  CurrentNodeUser = StringUtils.getFirstElement(vo.getNextNodeUser(),";") + ";";
					  vecFields.addElement(new Field("CurrentNodeUser", CurrentNodeUser));
				  }
				  else if (NodeTransactType.equals("3"))
				  {
					  CurrentNodeUser = vo.getNextNodeUser() + ";";
					  vecFields.addElement(new Field("CurrentNodeUser", CurrentNodeUser));
				  }
				  else if (NodeTransactType.equals("4"))
				  {
					  CurrentNodeUser = vo.getNextNodeUser() + ";";
					  vecFields.addElement(new Field("CurrentNodeUser", CurrentNodeUser));
				  }
				  else
				  {
					  CurrentNodeUser = vo.getNextNodeUser() + ";";
					  vecFields.addElement(new Field("CurrentNodeUser", CurrentNodeUser));
				  }
			  }
		  }

		  if (vo.getNextNextNodeID() != null && vo.getNextNextNodeID().length() > 0) {
			  vecFields.addElement(new Field("NextNodeID", vo.getNextNextNodeID()));
			  vecFields.addElement(new Field("NextNodeName", vo.getNextNextNodeName()));
			  vecFields.addElement(new Field("NextNodeUser", vo.getNextNextNodeUser()));
		  }
		  else{
			  vecFields.addElement(new Field("NextNodeID", ""));
			  vecFields.addElement(new Field("NextNodeName", ""));
			  vecFields.addElement(new Field("NextNodeUser", ""));
		  }
		  // 如果有独立定义nodeorgid则覆盖,否则为流程定义 nodeorgid
		  if(vo.getNodeorgid()!=null && vo.getNodeorgid().length()>0){
		  	vecFields.addElement(new Field("nodeorgid", vo.getNodeorgid()));
		  }

		  // 保存授权方式
		  vecFields.addElement(new Field("EntrustModel", ((vo.getEntrustModel()!=null && vo.getEntrustModel().length()>0)?vo.getEntrustModel():"")));

		  // 更新流程实例环节属性表
		  db.doUpdate("wf_instance_node_property",vecFields,"InstanceID='"+InstanceID+"' and NodeID='"+vo.getNodeID()+"'",cn);

		  // 向环节办理人发送待办通知
		  vo.setSendSMSSign(NodeToDoNotice); //传递短信通知标识NodeToDoNotice
		  if (NodeToDoNotice!=null && !NodeToDoNotice.equals("0"))
		  {
				// 取预设的待办消息模板
				String content = WfPropertyManager.getInstance().mailtodo;
				content = content.replaceAll("%WFName%",WFName);
				content = content.replaceAll("%PreNodeName%",PreNodeName);
				content = content.replaceAll("%NodeName%",NodeName);
				content = content.replaceAll("%WFJobName%",WFJobName);
				StringTokenizer st = new StringTokenizer(vo.getNextNodeUser(),";");
				while(st.hasMoreElements())
				{
					Map hm = new HashMap();
					String skey = (String)st.nextElement();
					// 获取接收用户的邮件地址和手机号
					UserModel um = OrgFactory.getInstance().getOrgClass().getUserModel(orgid,skey,cn);
		    		hm.put("addressee",um.getEmail());
		    		hm.put("mobile",um.getMobile());

					MsgFactory mf = new MsgFactory(NodeToDoNotice,orgclass.getUserNameByUserID(vo.getCurrentUserID(),cn),orgclass.getUserNameByUserID(skey,cn),content,orgid,hm);
					mf.start();
				}
			}

		  // 执行流程扩展接口
		  Map hmExt = new HashMap();
		  hmExt.put("CurrentNodeUser",CurrentNodeUser);
		  hmExt.put("AllProcessor",AllProcessor);

		  AppExtFactory.getInstance().getAppExtClass(wfid).afterSubmit(vo,hmExt);

		  // 处理子流程
		  String NodeUseSubWF = wnp2.NodeUseSubWF;
		  String SubWFID = wnp2.SubWFID; // 可引用id也可引用标识
		  if(SubWFID!=null && !SubWFID.equals("")){
			  if(NodeUseSubWF!=null && (NodeUseSubWF.equals("3")||NodeUseSubWF.equals("4"))){
				  // 判断SubWFID是ID还是SUBSIGN
				  if(!WFCache.getInstance().getWFCacheMap().containsKey(SubWFID)){
					  wfsign = SubWFID;
					  // 取流程定义列表 根据 WFSign 找到最新的 ID
					  Map hm = WFCache.getInstance().getWFList();
					  if(hm==null || hm.isEmpty()){
							WfLog.log(4,"WFCache流程缓存中不存在激活的流程");
							return;
					  }
					  Iterator it = hm.keySet().iterator();
					  String key = "";
					  Map hmtmp;
					  boolean isFind = false;
					  while (it.hasNext())
					  {
						  key = (String) it.next();
						  hmtmp = (Map)hm.get(key);
						  if(hmtmp.get("wfsign").toString().equals(wfsign)){
							  SubWFID = (String)hmtmp.get("wfid");
							  isFind = true;
							  WfLog.log(2,"由子流程标识WFSign为:"+wfsign+"找到相应的最新子流程ID为:"+SubWFID);
							  break;
						  }
					  }
					  if(!isFind){
						  WfLog.log(4,"无效的子流程ID或标识");
						  return;
					  }
				  }
				  // 子流程作为新流程处理
				  if(NodeUseSubWF.equals("4")){
					// 插入子流程相关属性
					  EVO votmp = new EVO();
					  votmp.setWFID(SubWFID);
					  votmp.setCurrentUserID(vo.getCurrentUserID());
					  votmp.setOrgid(orgid);
					  votmp.setBizseqno(bizseqno);
					  votmp.setCustID(custID);
					  votmp.setCustName(custName);

					  votmp.setMainInstanceID(InstanceID);
					  votmp.setMainNodeID(NodeID);

					  votmp.setClientSign(vo.getClientSign());
					  votmp.setSysid(vo.getSysid());

					  votmp = initializeWFWholeDocUNID(votmp);

					  // 重置开始和计划结束时间
					  vecFields=new Vector();
					  vecFields.addElement(new Field("NodeStartTime", nowtime));
					  vecFields.addElement(new Field("NodePlanEndTime", NodePlanEndTime));
					  vecFields.addElement(new Field("NodeAcceptTime", "-"));

					  // 置为已处理
					  vecFields.addElement(new Field("IsProcessed", "1"));
					  db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='"+votmp.getInstanceID()+"'",cn);
					  return;
				  }
				  else if(NodeUseSubWF.equals("3")){
						// 取得 SubLevel 子流程运行层次
						SqlStr = "select SubLevel from wf_instance_status where InstanceID='"+InstanceID+"'";
						vecData = db.performQuery(SqlStr,cn);
						String SubLevel;
						if (vecData.size() > 0) {
							SubLevel = (String) ((Vector) vecData.elementAt(0)).elementAt(0);
							int kk = Integer.parseInt(SubLevel);
							kk++;
							SubLevel = String.valueOf(kk);
						} else {
							SubLevel = "1";
						}

						vecFields=new Vector();
						vecFields.addElement(new Field("InstanceID", InstanceID));
						vecFields.addElement(new Field("SubLevel", SubLevel));

						Vector vi=new Vector();
						vi.addElement("PreNodeName");
						vi.addElement("PreNodeID");
						vi.addElement("NodeName");
						vi.addElement("NodeID");
						vi.addElement("NodeSign");
						vi.addElement("NodeActionList");
						vi.addElement("NodeRequest");
						vi.addElement("NodeUserModifyType");
						vi.addElement("NodeNumber");
						vi.addElement("WFNodeFormID");
						vi.addElement("WFNodeFormFlow");
						vi.addElement("NodeRecallSet");
						vi.addElement("NodeChangeSet");
						vi.addElement("NodeReturnBackSet");
						vi.addElement("NodeUrgeSet");
						vi.addElement("NodeAnnounceSet");
						vi.addElement("NodeStartTime");
						vi.addElement("NodePlanEndTime");
						vi.addElement("NodeAcceptTime");
						vi.addElement("CurrentNodeUsers");
						vi.addElement("CurrentNodeUser");
						vi.addElement("CurrentNodeProcessors");
						vi.addElement("PreProcessorList");
						vi.addElement("IsLastUser");

						vecData=db.performQueryHashMap("wf_instance_node_property",vi,"InstanceID='"+InstanceID+"' and NodeID='"+NextNodeID+"'",cn);

						HashMap hm =(HashMap)vecData.elementAt(0);
						vecFields.addElement(new Field("PreNodeName", (String)hm.get("PreNodeName")));
						vecFields.addElement(new Field("PreNodeID", (String)hm.get("PreNodeID")));
						vecFields.addElement(new Field("NodeName", (String)hm.get("NodeName")));
						vecFields.addElement(new Field("NodeID", (String)hm.get("NodeID")));
						vecFields.addElement(new Field("NodeSign", (String)hm.get("NodeSign")));
						vecFields.addElement(new Field("NodeActionList", (String)hm.get("NodeActionList")));
						vecFields.addElement(new Field("NodeRequest", (String)hm.get("NodeRequest")));
						vecFields.addElement(new Field("NodeUserModifyType", (String)hm.get("NodeUserModifyType")));
						vecFields.addElement(new Field("NodeNumber", (String)hm.get("NodeNumber")));
						vecFields.addElement(new Field("WFNodeFormID", (String)hm.get("WFNodeFormID")));
						vecFields.addElement(new Field("WFNodeFormFlow", (String)hm.get("WFNodeFormFlow")));
						vecFields.addElement(new Field("NodeRecallSet", (String)hm.get("NodeRecallSet")));
						vecFields.addElement(new Field("NodeChangeSet", (String)hm.get("NodeChangeSet")));
						vecFields.addElement(new Field("NodeReturnBackSet", (String)hm.get("NodeReturnBackSet")));
						vecFields.addElement(new Field("NodeUrgeSet", (String)hm.get("NodeUrgeSet")));
						vecFields.addElement(new Field("NodeAnnounceSet", (String)hm.get("NodeAnnounceSet")));
						vecFields.addElement(new Field("NodeStartTime", (String)hm.get("NodeStartTime")));
						vecFields.addElement(new Field("NodePlanEndTime", (String)hm.get("NodePlanEndTime")));
						vecFields.addElement(new Field("NodeAcceptTime", (String)hm.get("NodeAcceptTime")));
						vecFields.addElement(new Field("CurrentNodeUsers", (String)hm.get("CurrentNodeUsers")));
						vecFields.addElement(new Field("CurrentNodeUser", (String)hm.get("CurrentNodeUser")));
						vecFields.addElement(new Field("CurrentNodeProcessors", (String)hm.get("CurrentNodeProcessors")));
						vecFields.addElement(new Field("PreProcessorList", (String)hm.get("PreProcessorList")));
						vecFields.addElement(new Field("IsLastUser", (String)hm.get("IsLastUser")));

						db.doInsert("wf_instance_status", vecFields, cn); // 保存子流程运行信息

						// 以子流程首节点重置当前环节
						VO_wf_whole_property wwp = WFCache.getInstance().getCacheWFObj(SubWFID);
						String FirstDocUNID = wwp.WFFirstNodeDocID;
						VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(FirstDocUNID);

						vecFields = new Vector();
						vecFields.addElement(new Field("PreNodeName", "WFBEGIN")); // 为起始状态
						vecFields.addElement(new Field("PreNodeID", "WFBEGIN"));
						vecFields.addElement(new Field("NodeName", wnp.NodeName));
						vecFields.addElement(new Field("NodeID", FirstDocUNID));
						vecFields.addElement(new Field("NodeSign", wnp.NodeSign));
						vecFields.addElement(new Field("NodeStatus", "0"));
						vecFields.addElement(new Field("NodeActionList", ""));
						vecFields.addElement(new Field("NodeRequest", "0"));
						vecFields.addElement(new Field("NodeNumber", "1"));
						vecFields.addElement(new Field("NodeRecallSet", "0"));
						vecFields.addElement(new Field("NodeChangeSet", "0"));
						vecFields.addElement(new Field("NodeReturnBackSet", "0"));
						vecFields.addElement(new Field("NodeUseSubWF", "0"));
						vecFields.addElement(new Field("NodeUrgeSet", "0"));
						vecFields.addElement(new Field("NodeAcceptTime", "-"));

						// 环节完成标识
						vecFields.addElement(new Field("IsLastUser", "1"));
						vecFields.addElement(new Field("IsProcessed", "1"));

						db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='"+InstanceID+"' and NodeID='"+NextNodeID+"'",cn);

						vecFields = new Vector(); // 更新流程实例属性
						vecFields.addElement(new Field("IsWFSet", "5"));
						vecFields.addElement(new Field("WFSign", wwp.WFSign));
						vecFields.addElement(new Field("FlowTrace", vo.getFieldContent()+";"+FirstDocUNID));
						db.doUpdate("wf_instance_whole_property", vecFields, "InstanceID='"+InstanceID+"'",cn);

						if (IsWFSet.equals("2")||IsWFSet.equals("5"))
						{
						  HashMap hmParam=new HashMap();
						  hmParam.put("NodeName", wnp.NodeName);
						  hmParam.put("NodeID", FirstDocUNID);
						  hmParam.put("errtxt","无");
						  hmParam.put("NodeStatus", "0");
						  hmParam.put("PreNodeName", "WFBEGIN");
						  hmParam.put("NodeUserModifyType", NodeUserModifyType);
						  hmParam.put("NodePlanEndTime", NodePlanEndTime);
						  hmParam.put("NextNodePlanEndTime", vo.getNodePlanEndTime());

						  hmParam.put("CurrentNodeUsers",vo.getNextNodeUser());
						  hmParam.put("CurrentNodeUser",vo.getNextNodeUser());
						  hmParam.put("originalusers", vo.getOriginalUser());
						  hmParam.put("PreProcessorList", vo.getCurrentUserID());

						  hmParam.put("IsLastUser", "1");

						  hmParam.put("WFID", SubWFID);
						  hmParam.put("WFName", wwp.WFName);
						  hmParam.put("FlowTrace", vo.getFieldContent()+";"+FirstDocUNID);

						  hmParam.put("roleid", vo.getRoleid());

						  wt.wfTrackNextNodeRecordInitialize(InstanceID,FirstDocUNID,hmParam,cn);
						}

						// 更新原节点的流程轨迹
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
		  return;
	}
	catch (Exception e)
	{
		WfLog.runtimeException(this,"initializeNextNode",e);
		throw e;
	}
  }
}
