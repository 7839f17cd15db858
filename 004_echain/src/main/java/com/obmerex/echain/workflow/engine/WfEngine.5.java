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

public class WfEngine {
/**
     * 多人同时处理的后续节点启动方法
     * @param BXFlow 表象流程标识
     * @param obj 流程数据对象
     * @param cn 数据库连接
     */
    private boolean initializeNextNodeMulti(String BXFlow, EVO obj, Connection cn) throws Exception {
    	
        String InstanceID = obj.getInstanceID();
        String NodeID = obj.getNodeID();
        
        DbControl db = DbControl.getInstance();  // 专用的执行数据库操作的类
        
        
    	boolean bResult = false;
    	
        WfTrack wt =  WfTrack.getInstance(); 
        
        try {
        	
	        OrgClass orgclass=OrgClass.getInstance();  // 组织机构管理操作类
	        
	        //从流程已启动表中根据流程实例ID获取流程名称,流程ID，主表单URL
	        Vector vecData = new Vector();
	        
	        String SqlStr = new StringBuilder("select a.IsWFSet,a.WFID,a.WFName,a.WFJobName,a.WFMainFormID,b.nodeorgid,b.NodeName,b.AllProcessor,b.AnnounceUser ")
		    .append("from wf_instance_whole_property a,wf_instance_node_property b where a.InstanceID=b.InstanceID and a.InstanceID='").append(quoteLiteral(InstanceID))
		    .append("' and b.NodeID='").append(quoteLiteral(NodeID)).append("'").toString();
	        
	        vecData = db.performQuery(SqlStr,cn);

	         // This expects at least one row joining the instance with the current node. If there
	         // is none, elementAt(0) throws and the catch block rethrows.
	         Vector vecRow = (Vector)vecData.elementAt(0); // 临时行记录向量集合

	         String IsWFSet = (String)vecRow.elementAt(0); // 流程轨迹记录设置
	         
	         String wfid = (String)vecRow.elementAt(1);

	         String WFName = (String)vecRow.elementAt(2); // 流程名称
	         obj.setWFName(WFName);
	         
	         String WFJobName = (String)vecRow.elementAt(3); // 流程JOB名称

	         String WFMainFormID = (String)vecRow.elementAt(4); // 流程主表单URL

	         String orgid = (String)vecRow.elementAt(5); // 获取当前用户所属组织机构ID
	         obj.setOrgid(orgid);
	         
	         String PreNodeName = (String)vecRow.elementAt(6); // 上一节点名称
	         
	         // Null columns are normalized to "" so that the emptiness checks and concatenations
	         // below never see null.
	         String AllProcessor = vecRow.elementAt(7)==null ? "" : ((String)vecRow.elementAt(7)).trim(); // 流程所有处理人
	         
	         String au = vecRow.elementAt(8)==null ? "" : ((String)vecRow.elementAt(8)).trim();  // 已有抄送人的列表


	          Vector vecFields = new Vector(); // 保存响应数据的Vector集合


	          // 先添加下一节点数据信息到"wf_instance_node_property"表中
	          vecFields.addElement(new Field("InstanceID",InstanceID)); // 流程实例ID(唯一)

	          vecFields.addElement(new Field("PreNodeID",NodeID)); // 上一节点ID

	          vecFields.addElement(new Field("PreNodeName",PreNodeName)); // 上一节点名称

	         // 从cache中得到下一节点的属性
	              VO_wf_node_property wnp2 = WFCache.getInstance().getNodeProperty(obj.getNextNodeID());
	              
	              String NodeName = wnp2.NodeName;	// 得到Action姓名
	              
	              String NodeFormID =wnp2.NodeFormID;	//表单url
	              // A node without its own form falls back to the workflow's main form.
	              if (NodeFormID==null||NodeFormID.equals("")){
	            		NodeFormID =WFMainFormID;  
	            	} 


	              vecFields.addElement(new Field("NodeID",obj.getNextNodeID())); // 当前节点ID

	              vecFields.addElement(new Field("NodeName",NodeName)); // 当前节点名称

	              vecFields.addElement(new Field("NodeSign",wnp2.NodeSign)); // 当前节点标识

	              
	              vecFields.addElement(new Field("NodeRequest","0")); // 是否需要审批状态(0:不需要;1:需要)
	              vecFields.addElement(new Field("NodeRecallSet","0")); // 是否允许取回(0:不允许;1:需要)

	              vecFields.addElement(new Field("NodeReturnBackSet","0")); // 是否允许打回(0:不允许;1:需要)
	              
	              
//	             2. 设置流程主表单ID(流程的引擎内自动取)
	             vecFields.addElement(new Field("WFNodeFormID",NodeFormID));
	             
//	             BO流程
	              if(obj.getFormflow()!= null && !obj.getFormflow().equals(""))
	            	  vecFields.addElement(new Field("WFNodeFormFlow", obj.getFormflow()));
	              vecFields.addElement(new Field("errtxt","无")); // 错误信息

//	             	          4. 设置流程操作信息
	              // 取得有编辑权限的字段列表
	              
	              String NodeActionList="";

	              Iterator it = wnp2.hmNodeFieldProperty.keySet().iterator();
	              String key="";
	              
	              while (it.hasNext())
	              {
	            	key=(String) it.next();
	          		VO_wf_node_field_property wnfp=(VO_wf_node_field_property) wnp2.hmNodeFieldProperty.get(key);	            	  
              	  		if(wnfp.FieldControlType.equals("A")) //有编辑权限
              	  				NodeActionList=NodeActionList+";"+wnfp.FieldCode;
	              }
	              
	              // Drops the leading ";" left by the loop, so ";f1;f2" becomes "f1;f2". The field
	              // order follows HashMap iteration and is not fixed.
	              if(NodeActionList.length()>0)
	            	  NodeActionList=NodeActionList.substring(1,NodeActionList.length());
	              
	              
	              vecFields.addElement(new Field("NodeActionList",NodeActionList)); // 可操作的动作列表

// 8. 设置待发状态
	             
	              String NodeTransactType = wnp2.NodeTransactType;
              	  // This is the number of ";"-separated users in the next-node user list. It
              	  // drives both the node status and the CurrentNodeUser/IsLastUser choice below.
              	  int k=StringUtils.getElementsNUM(obj.getNextNodeUser(),";");
              	  boolean isSignIn =false;
	    	  
	          	  // With more than one next user and transact type "0", the node is written in
	          	  // auto sign-in state "3". In that case CurrentNodeUser is left empty further
	          	  // down.
	          	  if(k>1 && NodeTransactType != null && NodeTransactType.equals("0"))
	              {
	          		vecFields.addElement(new Field("NodeStatus","3")); // 设置节点状态为自动签收状态
	          		isSignIn=true;
	              }
            	  else
            	  {
	              	vecFields.addElement(new Field("NodeStatus","0")); // 设置节点状态为待办状态	            		  
            	  }
	              
	              String NodeToDoNotice = wnp2.NodeToDoNotice;
	              
// 9. 设置用户的编辑控制信息
	             
	              String NodeUserModifyType = wnp2.NodeEditControl;	//用户的编辑控制信息

	              vecFields.addElement(new Field("NodeUserModifyType",NodeUserModifyType));

// 10. 是否需要修改流程信息状态(0:不需要;1:需要)
	              vecFields.addElement(new Field("NodeChangeSet",wnp2.NodeChangeSet));
//11. 设置流程节点是否能被允许操作催办属性
	              vecFields.addElement(new Field("NodeUrgeSet",wnp2.NodeUrgeSet)); 

	              String NodeReadersControl=wnp2.NodeReadersControl;
	              
	              String NodeReadersList=wnp2.NodeReadersList == null ? "" :wnp2.NodeReadersList;

	              String NodePlanEndTime = "";

// 14. 设置流程当前节点的到期时间,即处理期限
	              String nowtime=DatetimeUtils.getNowDateTimeString();

	              // A value of one character or less counts as unset. A 19-character value is
	              // stored unchanged. Any other length is passed to convertDateTimeString as an
	              // offset from now.
	              if(obj.getNodePlanEndTime()!= null && obj.getNodePlanEndTime().length() > 1)
	            {  
	            	  //当流程中指定了此处的到期时间,则使用指定的到期时间
	            	  if(obj.getNodePlanEndTime().length()==19)
	            		  NodePlanEndTime = obj.getNodePlanEndTime();
	            	  else
	            		  NodePlanEndTime = DatetimeUtils.convertDateTimeString(nowtime, obj.getNodePlanEndTime(), "after"); 
	            }  
	            else
	            {
	            	//当流程中没有设置,而外部启动时没给定期时间的情况下
	            	if(wnp2.NodeTimelimitNotification != null && wnp2.NodeTimelimitNotification.equals("1"))
	            	{
	            		//用户自己设置了到期时间
	            		String NodeDurationTime = "";
	            		if(wnp2.NodeDurationTime != null && ! wnp2.NodeDurationTime.equals(""))
	            			NodeDurationTime = wnp2.NodeDurationTime;
	            		else
	            			NodeDurationTime = "D3";
	            		//默认三天后到期
	            		NodePlanEndTime = DatetimeUtils.convertDateTimeString(nowtime,NodeDurationTime, "after"); 
	            	}
	            	else
	            		//一般的节点工作流,默认三天后到期
	            		NodePlanEndTime = DatetimeUtils.convertDateTimeString(nowtime,"D3", "after"); 
	            }
	              


	              // A null value is stored as "" rather than being left out of the row.
	              vecFields.addElement(new Field("IsNextNodeModi",obj.getIsNextNodeModi()==null ? "" : obj.getIsNextNodeModi()));


// 15. 设置流程当前节点的计划截至时间
	              vecFields.addElement(new Field("NodePlanEndTime",NodePlanEndTime)); // 当前节点计划截止时间

// 16. 设置流程当前节点的开始时间
	              vecFields.addElement(new Field("NodeStartTime",DatetimeUtils.getNowDateTimeString())); // 当前节点当前时间

// 17. 设置流程当前节点签收时间,若无此时间==自动初始化
	              vecFields.addElement(new Field("NodeAcceptTime","-")); // 节点签收时间

// 18. 设置表象流程信息

	              vecFields.addElement(new Field("BXFlow",BXFlow)); // 设置表象流程标识状态

	  
	              vecFields.addElement(new Field("BXBrotherStatus","0")); // 设置表象流程兄弟流程是否完成标识状态

//	             19. 设置流程抄送人的列表
	              vecFields.addElement(new Field("NodeAnnounceSet",wnp2.NodeAnnounceSet)); // 流程节点是否需要抄送
	              
	              // Only set "3" with a non-empty NodeAnnounceUser adds AnnounceUser and sends
	              // copy messages. For "4", null, "0", "1" and "2" the column is omitted from the
	              // insert.
	              if(wnp2.NodeAnnounceSet != null && wnp2.NodeAnnounceSet.equals("4"))
			    {
	            	  
			    }
	              else if(wnp2.NodeAnnounceSet ==null || wnp2.NodeAnnounceSet.equals("0") || wnp2.NodeAnnounceSet.equals("1")
	            		  || wnp2.NodeAnnounceSet.equals("2"))
			    {
			    //流程节点不需要抄送,初始抄送者列表就等于已有的
			    }
			    else if(wnp2.NodeAnnounceSet.equals("3") && wnp2.NodeAnnounceUser!=null && !wnp2.NodeAnnounceUser.equals("") )
			    {
			        //流程节点需要抄送,初始抄送者列表要 以前的抄送人列表与当前抄送人列表之和
			        String NodeAnnounceUser = orgclass.convertPersonsList_str_ids(obj,wnp2.NodeAnnounceUser,obj.paramMap,cn);
			        // Existing copy recipients are merged with the new ones before delSameElement
			        // runs, and a trailing ";" is added. For example, "u1;u2" and "u3" give
			        // "u1;u2;u3" before de-duplication.
			        vecFields.addElement(new Field("AnnounceUser",(StringUtils.delSameElement(((au.equals("")?"":(au+";"))+NodeAnnounceUser),";")+";"))); // 要抄送的人
			        
			        // 发送抄送消息给抄送人
			       MsgFactory mf = new MsgFactory("1",obj.getCurrentUserID(),NodeAnnounceUser,
			       		"流程<"+WFName+">现正在办理["+NodeName+"]环节，用户："+obj.getCurrentUserID()+"抄送给您查看。",orgid,null);
			       mf.start();
			    }


	           // 20. 设置流程当前节点的NodeNumber项数据信息(用于标识多人处理的任务数)
			    
			    if(IsWFSet.equals("2") || IsWFSet.equals("5")) // 判断是否使用track
			    {
			      HashMap hmParam = new HashMap();
			      
			      hmParam.put("NodeName",NodeName);
			      hmParam.put("NodeID",obj.getNextNodeID());
			      hmParam.put("errtxt","无");
			      hmParam.put("NodeStatus","0"); // 设置节点状态

			      hmParam.put("PreNodeName",PreNodeName);
			      
			      hmParam.put("NodeUserModifyType",NodeUserModifyType); // 用户的编辑控制信息

			      hmParam.put("NodePlanEndTime",NodePlanEndTime); // 当前节点计划截止时间
			      hmParam.put("CurrentNodeUsers",obj.getNextNodeUser()); // 当前节点所有处理人

			      hmParam.put("CurrentNodeUser",obj.getNextNodeUser()); // 当前节点处理人

			      hmParam.put("originalusers",obj.getOriginalUser()); // 原始事物处理者，在会签中使用

			      hmParam.put("PreProcessorList",obj.getCurrentUserID()); // 上一处理人列表

			      hmParam.put("IsLastUser","1"); // 是否是当前节点的最后一个用户(0表示不是;1表示是)

			      hmParam.put("WFID",obj.getWFID()); // 设置流程ID

			      hmParam.put("WFName",obj.getWFName()); // 设置流程名称

			      hmParam.put("FlowTrace",obj.getFieldContent()); // 设置流程轨迹信息

			      hmParam.put("nodeorgid",obj.getNodeorgid()); // 设置节点机构

			      hmParam.put("roleid",obj.getRoleid()); // 设置角色ID

			      // The track record is always initialized with NodeStatus "0" and IsLastUser "1",
			      // even when the node row itself gets status "3" or IsLastUser "0".
			      HashMap hm = wt.wfTrackNextNodeRecordInitialize(InstanceID,obj.getNextNodeID(),hmParam, cn); // 保存流程下一节点初始化信息并获取track信息

			      // NodeNumber comes from the track layer and is only written when tracking is on.
			      // With tracking off, the column is left out of the insert.
			      String NodeNumber = (String)hm.get("NodeNumber"); // 获取流程处理人数


			      vecFields.addElement(new Field("NodeNumber",NodeNumber)); // 设置流程track信息
			    }

			    
			    // 21. 设置流程的所有处理人(当前处理人+后面所有的处理人)
			             
			             if(AllProcessor != null && !AllProcessor.equals(""))
			             {
			            	 // The submitting user is added to the processors carried over from
			            	 // the previous node. The list is de-duplicated and given a trailing
			            	 // ";" only after the readers list has been built from it.
			            	 AllProcessor = AllProcessor + ";"+obj.getCurrentUserID();
			             }
			             else
			            	 AllProcessor = obj.getCurrentUserID();
			             

			             String AllReadersList="";
			             
			             // Control "0" allows every past processor plus the next users. "1" allows
			             // only the next users. "2" allows the configured readers plus the next
			             // users. Any other value allows no readers.
			             if(NodeReadersControl.equals("0"))
			             {
			            	 //当点控制是所有已参与用户+后面所有的处理人
			            	 AllReadersList=AllProcessor+";"+obj.getNextNodeUser();
			             }
			             else if(NodeReadersControl.equals("1"))
			            	   //当点控制是下一列表用户
			            	 AllReadersList=obj.getNextNodeUser();
			             else if(NodeReadersControl.equals("2"))
			            	   //后面所有人员与指定阅读人员
			            	 AllReadersList=NodeReadersList+";"+obj.getNextNodeUser();
			             else 
			            	 	AllReadersList="";


			             AllProcessor=StringUtils.delSameElement(AllProcessor,";")+";";
			             String CurrentNodeUser = "";

			             vecFields.addElement(new Field("AllProcessor",AllProcessor)); // 设置流程已处理人的列表

			             // 设置流程后面所有的所有用户列表
			             
			             vecFields.addElement(new Field("AllReadersList",StringUtils.delSameElement(AllReadersList,";")+";"));

			             // The full next-user list is always stored with a trailing ";", whatever
			             // the transact type.
			             vecFields.addElement(new Field("CurrentNodeUsers",obj.getNextNodeUser()+";")); // 设置流程当前处理人的列表

			             vecFields.addElement(new Field("CurrentNodeProcessors","")); // 后续处理人列表

			             vecFields.addElement(new Field("originalusers",obj.getOriginalUser())); // 原始事物处理者，在会签中使用

			             vecFields.addElement(new Field("PreProcessorList",obj.getCurrentUserID())); // 上一处理人列表

			             vecFields.addElement(new Field("IsProcessed","0")); // 设置任务是否被处理过(0:没有;1:有)
			             
			             vecFields.addElement(new Field("NodeTransactType",NodeTransactType));	              

//			             22. 设置当前节点的处理人信息以及是否是最后一个处理人
			              if(k==1)
			           
			              {
			                	CurrentNodeUser = obj.getNextNodeUser() + ";"; // 设置当前用户列表
			                	vecFields.addElement(new Field("CurrentNodeUser",CurrentNodeUser)); // 当前处理用户
			                	vecFields.addElement(new Field("IsLastUser","1")); // 是否是最后一个用户：是         		  
			              }
			              else if(k>=2)
			              {
			            	  if(isSignIn)
			            	  {
			            		  vecFields.addElement(new Field("IsLastUser","1")); // 是否是最后一个用户：是         		  
			            		  vecFields.addElement(new Field("CurrentNodeUser","")); // 自动签收时无当前处理用户
			            		  CurrentNodeUser = "";
			            	  }
			            	  else
			            	  {
			            		  // Methods "1" or transact type "1" hands the node to all users
			            		  // at once and marks this as the last user. Otherwise IsLastUser
			            		  // is "0".
			            		  if(obj.getMethods().equals("1") || NodeTransactType.equals("1"))
			            		  { 
			            			  CurrentNodeUser = obj.getNextNodeUser() + ";"; // 设置当前用户列表

			            			  vecFields.addElement(new Field("IsLastUser","1")); // 是否是最后一个用户：是

			            			  vecFields.addElement(new Field("CurrentNodeUser",CurrentNodeUser)); // 设置列表的所有用户
			            		  }
					              else
					              {
					            	  vecFields.addElement(new Field("IsLastUser","0")); // 是否是最后一个用户：否	             
					            	  // Type "2" gives only the first listed user the current
					            	  // task. For example, "u1;u2;u3" becomes "u1;". Types "3",
					            	  // "4" and any other type get the whole list.
					            	  if(NodeTransactType.equals("2"))
					            	  {
						            	  CurrentNodeUser =  StringUtils.getFirstElement(obj.getNextNodeUser(),";")+";";
						            	  vecFields.addElement(new Field("CurrentNodeUser",CurrentNodeUser)); // 设置列表的第一个用户	            		  
					            	  }
					            	  else if(NodeTransactType.equals("3")||NodeTransactType.equals("4"))
					            	  {
						            	  CurrentNodeUser = obj.getNextNodeUser() +";";
						            	  vecFields.addElement(new Field("CurrentNodeUser",CurrentNodeUser)); // 设置列表的所有用户
					            	  }
					            	  else
					            	  {
					            		  CurrentNodeUser = obj.getNextNodeUser() +";";
						            	  vecFields.addElement(new Field("CurrentNodeUser",CurrentNodeUser)); // 设置列表的所有用户
					            	  }
					              }	
			            	  }
			              }


//			             23. 设置流程主机构
			              if(obj.getNodeorgid() != null && obj.getNodeorgid().length()>0)
			            	  vecFields.addElement(new Field("nodeorgid",obj.getNodeorgid()));

			            // 委托模式
			            	     
			             	vecFields.addElement(new Field("EntrustModel", obj.getEntrustModel() != null && obj.getEntrustModel().length() > 0 ? obj.getEntrustModel() : ""));
//  将新数据添加到流程节点属性表当中
			             	

			              db.doInsert("wf_instance_node_property",vecFields,cn);
			              
			              // 发送待办通知
			              if(NodeToDoNotice != null && !NodeToDoNotice.equals("0") )
			              {
			            	  // replaceAll treats its replacement text as a regex replacement, so
			            	  // "$" or "\" in a workflow, node or job name is not copied
			            	  // literally.
			            	  String content=WfPropertyManager.getInstance().mailtodo;
			            	  content=content.replaceAll("%WFName%", WFName);
			            	  content=content.replaceAll("%PreNodeName%",PreNodeName);
			            	  content=content.replaceAll("%NodeName%", NodeName);
			            	  content=content.replaceAll("%WFJobName%", WFJobName);
			            	  // One message is sent per next user. A single map is refilled with
			            	  // each recipient's email and mobile number before that recipient's
			            	  // MsgFactory is started.
			            	  StringTokenizer st = new StringTokenizer(obj.getNextNodeUser(),";");
			            	  Map hm = new HashMap();
			            	  while(st.hasMoreElements())
			            	  {
			            		  String skey=(String)st.nextElement();
			            		  UserModel um=OrgFactory.getInstance().getOrgClass().getUserModel(orgid,skey,cn);
			            		  hm.put("addressee",um.getEmail());
			            		  hm.put("mobile",um.getMobile());
			            		  MsgFactory mf = new MsgFactory(NodeToDoNotice,orgclass.getUserNameByUserID(obj.getCurrentUserID(),cn),
			            				  orgclass.getUserNameByUserID(skey,cn),content,orgid,hm);
			            		  mf.start();
			            	  }
			              }

			              // The extension callback receives the final CurrentNodeUser and the
			              // de-duplicated AllProcessor, including its trailing ";".
			              Map hm = new HashMap();
			              hm.put("CurrentNodeUser", CurrentNodeUser);
			              hm.put("AllProcessor", AllProcessor);
			              
			              // 自定义系列事件回调开始
			              AppExtFactory.getInstance().getAppExtClass(wfid).afterSubmit(obj, hm);
			              
			              bResult = true;
			              
		          //判断新节点是否要启动调用子流程的处理
			              String NodeUseSubWF = wnp2.NodeUseSubWF;
			              String SubWFID = wnp2.SubWFID;
			              // A sub-workflow starts only when SubWFID is non-empty and NodeUseSubWF
			              // is "3" or "4". SubWFID may be a cached workflow ID or a workflow sign
			              // to be resolved within this org.
			              if(SubWFID != null && !SubWFID.equals("") && NodeUseSubWF != null && (NodeUseSubWF.equals("3") || NodeUseSubWF.equals("4")))
			              {
			            	  
			            	  //该节点是要调用子流程的
			            	  if(!WFCache.getInstance().getWFCacheMap().containsKey(SubWFID))
			            	  {
			            		  //该子流程编号不是有效编号,那么必须是子流程的标识
			            		  String wfsign = SubWFID;
			            		  // hm is reused here to hold the workflow list. Each value needs
			            		  // "wfsign", "orgid" and "wfid" entries. The first entry whose
			            		  // sign and org both match wins, and HashMap order decides which
			            		  // entry comes first.
			            		  hm = WFCache.getInstance().getWFList();
			            		  if(hm == null || hm.isEmpty())
			            		  {
			            			  WfLog.log(4,"WFCache流程缓存中不存在激活的流程");
			            			  return false;
			            		  }
			            		  Iterator it2 = hm.keySet().iterator();
			            		  String key2="";
			            		  boolean isFind = false;
			            		  while (it2.hasNext())
			            		  {
			            			  key2=(String) it2.next();
			            			  Map hmtmp = (Map)hm.get(key2);
			            			  if(hmtmp.get("wfsign").toString().equals(wfsign) && hmtmp.get("orgid").toString().equals(orgid))
			            			  {
			            				  SubWFID = (String)hmtmp.get("wfid");
			            				  isFind = true;
			            				  WfLog.log(2,new StringBuilder("由子流程标识WFSign为:").append(wfsign).append("找到相应的最新子流程ID为:").append(SubWFID).toString());			            				  
			            				  break;
			            			  }
			            		  }

		            			  if(!isFind)
		            			  {
		            				  WfLog.log(4,"无效的子流程ID或标识");
		            				  return false;
		            			  }	
			            	  }
			            	  
			            	  if(NodeUseSubWF.equals("4"))
			            	  {
				            		  //作同级启动处理
			            		  EVO votmp = new EVO();
				            		  votmp.setWFID(SubWFID);
				            		  votmp.setCurrentUserID(obj.getCurrentUserID());
				            		  votmp.setOrgid(orgid);
				            		  votmp.setBizseqno(obj.getBizseqno());
				            		  votmp.setCustID(obj.getCustID());
				            		  votmp.setCustName(obj.getCustName());	
				            		  votmp.setMainInstanceID(obj.getInstanceID());
				            		  votmp.setMainNodeID(obj.getMainNodeID());
				            		  votmp.setClientSign(obj.getClientSign());
				            		  
				            		  votmp = initializeWFWholeDocUNID(votmp);
				            		  
				            		  vecFields = new Vector();
				                     			
				            		  vecFields.addElement(new Field("NodeStartTime",nowtime)); // 当前节点当前时间

				    		          vecFields.addElement(new Field("NodePlanEndTime",NodePlanEndTime)); // 当前节点计划截止时间

				    		          vecFields.addElement(new Field("NodeAcceptTime","-")); // 节点签收时间
				                    			
				    		          vecFields.addElement(new Field("IsProcessed","1")); // 设置任务是否被处理过(0:没有;1:有)

				            		  // The WHERE clause uses the instance ID returned by
				            		  // initializeWFWholeDocUNID, so this marks that sibling
				            		  // instance's node rows as processed, not this instance's
				            		  // rows. The method then returns true and skips the mode "3"
				            		  // branch.
				            		  db.doUpdate("wf_instance_node_property",vecFields,
				            						new StringBuilder("InstanceID='").append(quoteLiteral(votmp.getInstanceID())).append("'").toString(),cn);   
				            		  
			              				       return bResult;	  
					         }
			            	
			            	  if(NodeUseSubWF.equals("3"))
			                  {
			                        //作子流程启动
			            		  
			            		  SqlStr = new StringBuilder("select SubLevel from wf_instance_status where InstanceID='").append(quoteLiteral(InstanceID)).append("'").toString();
			            		  
			                      vecData = db.performQuery(SqlStr,cn);
			                      String SubLevel ;
			                      if(vecData.size()>0)
			                      {
			                      	SubLevel=(String) ((Vector)vecData.elementAt(0)).elementAt(0);
			                      	int kk = Integer.parseInt(SubLevel) + 1;
			                      	SubLevel = String.valueOf(kk);
			                      }
			                      else
			                      	SubLevel = "1";		                      
			                      

			            		  //1.保存记录历程表
			                       vecFields = new Vector();
			            		  vecFields.addElement(new Field("InstanceID", InstanceID));
			            		  vecFields.addElement(new Field("SubLevel",SubLevel));
			            		  
			            		  vecRow= new Vector();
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
			                      
			                      // This reads back the row inserted just above for this instance
			                      // and next node. elementAt(0) below relies on that insert having
			                      // produced exactly that row.
			                      vecData = db.performQueryHashMap("wf_instance_node_property",vecRow,"InstanceID='"+quoteLiteral(InstanceID)+"' and NodeID='"+quoteLiteral(obj.getNextNodeID())+"'",cn);
			                      
			                      //2.生成子<表记录历程表>(wf_instance_status)：取主流程当前节点信息；注意SubLevel+1
			                      
			                      hm = (HashMap)vecData.elementAt(0);
			                      
			                      vecFields.addElement(new Field("PreNodeName",(String)hm.get("PreNodeName"))); // 上一节点名称

			        	          vecFields.addElement(new Field("PreNodeID",(String)hm.get("PreNodeID"))); // 上一节点ID


			                     
			                      // 当前节点名称(Action)
			                      vecFields.addElement(new Field("NodeName",(String)hm.get("NodeName")));
			                      // 当前节点ID(Node的ID)
			                      vecFields.addElement(new Field("NodeID",(String)hm.get("NodeID")));
			                      // 当前节点标识
			                      vecFields.addElement(new Field("NodeSign",(String)hm.get("NodeSign")));
			         			
			                      // 可操作的动作列表
			                      vecFields.addElement(new Field("NodeActionList",(String)hm.get("NodeActionList")));
			                      // 是否需要审批状态(0:不需要;1:需要)
			                      vecFields.addElement(new Field("NodeRequest",(String)hm.get("NodeRequest")));
			                      // 用户的编辑控制信息
			                      vecFields.addElement(new Field("NodeUserModifyType",(String)hm.get("NodeUserModifyType")));                      
			                      // 当前节点处理人数
			                      vecFields.addElement(new Field("NodeNumber",(String)hm.get("NodeNumber")));		       
			                      // 表单url
			                      vecFields.addElement(new Field("WFNodeFormID",(String)hm.get("WFNodeFormID")));
			                      
			    //               BO流程
			                      vecFields.addElement(new Field("WFNodeFormFlow",(String)hm.get("WFNodeFormFlow"))); 
			                
			                      // 是否允许取回(0:不允许;1:需要)
			                      vecFields.addElement(new Field("NodeRecallSet",(String)hm.get("NodeRecallSet")));
			                      // 是否需要修改流程信息状态(0:不需要;1:需要)
			                      vecFields.addElement(new Field("NodeChangeSet",(String)hm.get("NodeChangeSet")));
			                      // 是否允许退回
			                      vecFields.addElement(new Field("NodeReturnBackSet",(String)hm.get("NodeReturnBackSet")));
			                      // 是否能被操作催办
			                      vecFields.addElement(new Field("NodeUrgeSet",(String)hm.get("NodeUrgeSet")));
			                      // 是否需要抄送
			                      vecFields.addElement(new Field("NodeAnnounceSet",(String)hm.get("NodeAnnounceSet")));
			                      // 当前节点当前时间
			                      vecFields.addElement(new Field("NodeStartTime",(String)hm.get("NodeStartTime")));
			                      // 当前节点计划截止时间
			                      vecFields.addElement(new Field("NodePlanEndTime",(String)hm.get("NodePlanEndTime")));
			                      // 节点签收时间(默认："-")
			                      vecFields.addElement(new Field("NodeAcceptTime",(String)hm.get("NodeAcceptTime")));
			                      // 当前节点所有处理人
			                      vecFields.addElement(new Field("CurrentNodeUsers",(String)hm.get("CurrentNodeUsers")));
			                      // 实际当前处理人(核签与会签区别)
			                      vecFields.addElement(new Field("CurrentNodeUser",(String)hm.get("CurrentNodeUser")));

			                      // 已经处理人列表,用;号分隔开		              
			                      vecFields.addElement(new Field("CurrentNodeProcessors",(String)hm.get("CurrentNodeProcessors")));
			                      // 上一处理人列表
			                      vecFields.addElement(new Field("PreProcessorList",(String)hm.get("PreProcessorList")));
			                      
			                      // 是否是最后一个用户，1是0否
			                      vecFields.addElement(new Field("IsLastUser",(String)hm.get("IsLastUser")));
			                      
			                      db.doInsert("wf_instance_status",vecFields,cn);		                      
			                      
			                      //3. 生成子流程track信息：取缓存中子流程第一个节点信息
			                      VO_wf_whole_property wwp = WFCache.getInstance().getCacheWFObj(SubWFID);
			                      String FirstDocUNID = wwp.WFFirstNodeDocID;
			        			 
			                      VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(FirstDocUNID);		
			                                         		
			                      vecFields = new Vector();

			            		  vecFields.addElement(new Field("PreNodeName", "WFBEGIN"));		             
			        	          vecFields.addElement(new Field("PreNodeID","WFBEGIN")); // 上一节点ID		
			        	          
			                      vecFields.addElement(new Field("NodeName",wnp.NodeName)); // 当前节点名称
			                      
			                      vecFields.addElement(new Field("NodeID",FirstDocUNID)); // 当前节点ID

			                      vecFields.addElement(new Field("NodeSign",wnp.NodeSign)); // 当前节点标识

			                      
			                      vecFields.addElement(new Field("NodeStatus","0")); // 设置节点状态		             
			                     
			                      // 可操作的动作列表
			                      vecFields.addElement(new Field("NodeActionList",""));
			                      // 是否需要审批状态(0:不需要;1:需要)
			                      vecFields.addElement(new Field("NodeRequest","0")); 
			                      // 当前节点处理人数,主要用于多人处理时的数量跟踪
			                      vecFields.addElement(new Field("NodeNumber","1")); 
			                      // 是否允许取回(0:不允许;1:需要)
			                      vecFields.addElement(new Field("NodeRecallSet","0"));
			                      // 是否需要修改流程信息状态(0:不需要;1:需要)
			                      vecFields.addElement(new Field("NodeChangeSet","0"));
			                      // 是否允许退回
			                      vecFields.addElement(new Field("NodeReturnBackSet","0"));
			                      // 是否启用子流程
			                      vecFields.addElement(new Field("NodeUseSubWF","0"));
			                      // 是否能被操作催办
			                     vecFields.addElement(new Field("NodeUrgeSet","0"));
			                      // 节点签收时间(默认："-")
			                      vecFields.addElement(new Field("NodeAcceptTime","-"));

			                      vecFields.addElement(new Field("IsLastUser","1")); // 是否是最后一个用户，1是0否		    
			                    		  
			                      vecFields.addElement(new Field("IsProcessed","1")); // 设置任务是否被处理过(0:没有;1:有)
			               		                    		  
			                      // This overwrites the row inserted earlier for this step so that
			                      // it describes the sub-workflow's first node, with WFBEGIN as
			                      // its predecessor. The WHERE clause still matches on the old
			                      // next-node ID, while NodeID is changed to FirstDocUNID.
			                      db.doUpdate("wf_instance_node_property",vecFields,
			            						new StringBuilder("InstanceID='").append(quoteLiteral(InstanceID)).append("'").append(" and NodeID='").append(quoteLiteral(obj.getNextNodeID())).append("'").toString(),cn);               		  

			                      //更新主流程状态为已挂起状态
			                      vecFields = new Vector();
			                      // "5" marks the parent instance as suspended. The parent's trace
			                      // gets the sub-workflow's first node appended.
			                      vecFields.addElement(new Field("IsWFSet","5")); //流程已挂起
			                      vecFields.addElement(new Field("WFSign",wwp.WFSign));
			            	          vecFields.addElement(new Field("FlowTrace",obj.getFieldContent()+";"+FirstDocUNID));


			            	          db.doUpdate("wf_instance_whole_property",vecFields,
					            						new StringBuilder("InstanceID='").append(quoteLiteral(InstanceID)).append("'").toString(),cn);		                                        
			            	          //根据wfset判断是否使用wf_instance_node_record表持久数据信息存储
			            	          if(IsWFSet.equals("2") || IsWFSet.equals("5")) // 判断是否需要记录流程流转数据轨迹
			            	          {
			            	            // 保存流程下一节点初始化信息

			            	            HashMap hmParam = new HashMap();

					        	         hmParam.put("NodeName",wnp.NodeName);
					                      hmParam.put("NodeID",FirstDocUNID);
					        	         hmParam.put("errtxt","无");
					        	         hmParam.put("NodeStatus","0"); // 设置节点状态		

			        	                hmParam.put("PreNodeName","WFBEGIN"); // 上一节点	

			        	                hmParam.put("NodeUserModifyType",NodeUserModifyType); // 用户的编辑控制信息

			        	                hmParam.put("NodePlanEndTime",NodePlanEndTime); // 当前节点计划截止时间

			        	                hmParam.put("NextNodePlanEndTime",obj.getNodePlanEndTime()); // 下一节点设置的计划截止时间

			        	                hmParam.put("CurrentNodeUsers",obj.getNextNodeUser()); // 当前节点所有处理

					        	         hmParam.put("CurrentNodeUser",obj.getNextNodeUser()); // 当前节点处理人

			        	                hmParam.put("originalusers",obj.getOriginalUser()); // 原始事物处理者，在会签中使用

			        	                hmParam.put("PreProcessorList",obj.getCurrentUserID()); // 上一处理人列表

			        	                hmParam.put("IsLastUser","1"); // 是否是当前节点的最后一个用户(0表示不是;1表示是)

			        	                hmParam.put("WFID",SubWFID); // 设置流程ID
			        	                
					   	                hmParam.put("WFName",wwp.WFName); // 设置流程名称

			        	                hmParam.put("FlowTrace",obj.getFieldContent()+";"+FirstDocUNID); // 设置流程轨迹信息
			        	                
			        	                hmParam.put("roleid",obj.getRoleid()); // 设置角色ID
			        	                

			            	            wt.wfTrackNextNodeRecordInitialize(InstanceID,FirstDocUNID,hmParam,cn); // 保存流程下一节点初始化信息并获取track信息
			            	            
			            	          }
			            	          
			            	          //4. 记录主流程被挂起的轨迹信息
			            	          
			            	          EVO vo = new EVO();

		            		          // The parent's track entry records the hand-off with "-" as
		            		          // the next user, because the parent waits for the
		            		          // sub-workflow.
		            		          vo.setInstanceID(InstanceID);vo.setNodeID(obj.getNextNodeID());
		            		          vo.setNodeName(NodeName);vo.setCurrentUserID(obj.getCurrentUserID());vo.setNextNodeUser("-");vo.setTip("开始调用子流程处理，主流程被挂起.");vo.setOrgid(orgid);
		            		          wt.wfTrackUpdateNodeReord(vo,cn);	              
			            		  		              
			                  }
				}
                
	      }catch(Exception e){
	    	  WfLog.runtimeException(this,"initializeNextNodeMulti",e);
	    	  bResult = false;
	    	  throw e;
	      }

	      return bResult;
	     }

    /**
     * 将值转换为SQL字符串常量内容(单引号加倍)
     */
    private static String quoteLiteral(String value) {
        // This doubles single quotes so that the value stays inside the surrounding SQL literal:
        // O'Neil becomes O''Neil. A null value returns null, which StringBuilder appends as the
        // text "null".
        return value == null ? null : value.replace("'", "''");
    }

}
