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
import java.util.Vector;

/**
 * Performs a call-back, which sends an instance from its current node back to a chosen earlier
 * node.
 */
public class WorkFlowClient {

	/**
	 * 打回，主要是打给上一个处理节点。主要功能包括：
	 * 1.判断权限，是不是有权限进行打回操作
	 * 2.将当前节点填充一条tracknode（wfCallBack为主要入口，参数EVO提供给wfTrackNodeRecordEnd方法，接口）
	 * 3.打回后后续节点的一些处理，包括1.往流程轨迹（flowtrace）里添加当前节点名称；2.初始化节点3.修改上一个节点的状态
	 * 4.调用APPExt中的afterCallBack方法
	 * 5.保存评论信息
	 * @param evo EVO
	 * @return EVO
	 * @throws Exception
	 */
	public EVO wfCallBack(EVO evo)throws Exception{
		
		//得到开始执行任务前的当前系统时间
		long dst = System.currentTimeMillis();
		EVO obj = new EVO();//返回值
		
		//获取前端传入的数据
		String InstanceID = evo.getInstanceID();//实例标识
		String CurrentUserID = evo.getCurrentUserID();//当前用户标识
		String NodeID = evo.getNodeID();//当前节点标识
		String NextNodeID = evo.getNextNodeID();//目标节点标识
		String NextNodeUser = evo.getNextNodeUser();//目标节点用户，有哪些人
		String orgid = evo.getOrgid();//所属机构
		
		WfLog.log(0, 
				new StringBuilder("打回wfCallBack(),InstanceID:")
				.append(InstanceID)
				.append(";NodeID:")
				.append(NodeID)
				.append(";CurrentUserID:")
				.append(CurrentUserID)
				.append(";NextNodeID:")
				.append(NextNodeID)
				.append(";NextNodeUser:")
				.append(NextNodeUser)
				.toString());
		
		//传入的数据为空校验
		if(InstanceID==null||
				CurrentUserID==null||
				InstanceID.equals("")||
				CurrentUserID.equals("")||
				NodeID==null||
				NodeID.equals("")||
				NextNodeID==null||
				NextNodeID.equals("")||
				NextNodeUser==null||
				NextNodeUser.equals("")){
			//传入的参数不全
			WfLog.paramException(this,"wfCallBack",evo);
			obj.setSign(1);
			obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0, 
					new StringBuilder("执行操作：打回wfCallBack(),用时:")
					.append(System.currentTimeMillis()-dst)
					.append("毫秒")
					.toString());
			// Returns before any connection is opened, so nothing needs releasing.
			return obj;
		}
		// Only one leading "U." is removed. In a list such as "U.a;U.b", the later entries keep
		// their prefix.
		if(NextNodeUser.startsWith("U.")){
			NextNodeUser=NextNodeUser.substring(2);//解析用户名
		}
		
		//获取数据库操作对象
		DbControl db = DbControl.getInstance();
		//初始化流程中跟踪对象
		WfTrack wt = WfTrack.getInstance();
		
		Connection cn = null;//数据库连接
		// False when the caller supplied the connection. The caller then owns the transaction, so
		// this method never commits, rolls back or frees it.
		boolean bClose = true;//判断是事务提交还是独立事务
		
		try{
			//获取当前链接的一些信息
			if(evo.getConnection()!=null){
				//事务连接
				cn = evo.getConnection();
				bClose = false;
			}else{
				//独立连接
				cn = db.getConnection();
				// A connection opened here is stored on evo so that the permission check, comment
				// saving and extension hooks all run in this one transaction.
				evo.setConnection(cn);
			}
			
			//判断权限
			String ifok = Permit.getInstance().ifCanCallBack(evo,cn);
			
			// Any result other than "ok" is the refusal text. It is returned as the tip with sign
			// 1, and nothing is written.
			if(ifok.equals("ok")){
				WfLog.log(0,"打回模式："+evo.getCallBackModel());
							
				//保存评论信息
				if(evo.getCommentVO()!=null&&evo.getCommentVO().getCommentContent()!=null){
					WfEngine.getInstance().setComment(evo.getCommentVO(),cn);
				}
				
				/***************流程的实例信息获取*******************/
				//获取当前流程的基本实例信息
				String SqlStr = new StringBuilder(
						"select a.WFID,a.FlowTrace,a.WFMainFormID,a.orgid,a.formdata,b.AllProcessor,b.NodeAcceptTime from wf_instance_whole_property a")
						.append(",wf_instance_node_property b where a.InstanceID=b.InstanceID")
						.append(" and a.InstanceID='").append(InstanceID.replace("'", "''")).append("'")
						.toString();
				Vector vecData = db.performQuery(SqlStr,cn);
				// Only the first row is used. An empty result throws here, which is caught below,
				// rolled back and rethrown.
				Vector vecRow = (Vector)vecData.elementAt(0);
				
				//获取当前流程标识
				String wfid = (String)vecRow.elementAt(0);
				//获取流程轨迹信息
				String FlowTrace = ((String)vecRow.elementAt(1)).trim();
				//获取当前流程表单信息
				String WFMainFormID = (String)vecRow.elementAt(2);
				//获取所属机构
				orgid = (String)vecRow.elementAt(3);
				//将信息保存到EVO中去
				evo.setOrgid(orgid);
				//获取表单数据信息
				String formdata = (String)vecRow.elementAt(4);
				//将数据信息保存到evo中
				if(evo.paramMap!=null&&evo.paramMap.size()!=0){
					// Form data from the instance is merged over the caller's map, so a key
					// present in both takes the stored value.
					evo.paramMap.putAll(StringUtils.convertStrToHashMap(formdata));
				}else{
					evo.paramMap = StringUtils.convertStrToHashMap(formdata);
				}
				//在流程轨迹中添加打回后的目标节点
				FlowTrace = new StringBuilder(FlowTrace).append(";").append(NextNodeID).toString();

				VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);//当前流程节点信息
				VO_wf_node_property wnp2 = WFCache.getInstance().getNodeProperty(NextNodeID);//目标节点信息
				
				evo.setNodeSign(wnp.NodeSign);//当前节点类别
				evo.setNextNodeName(wnp2.NodeName);//目标节点名称
				
				/**************获取节点的机构标识***********************/
				if(evo.getNodeorgid()==null || evo.getNodeorgid().equals("")){
					// For a list of users, the node's organisation comes from the last one. For
					// example, "u1;u2" uses u2.
					if(NextNodeUser!= null&&NextNodeUser.split(";").length>1){
						String[] tmpUsers=NextNodeUser.split(";");
						evo.setNodeorgid(OrgFactory.getInstance().getOrgClass().getOrgIdByUser(tmpUsers[tmpUsers.length-1].trim(), cn));
					}else{
						evo.setNodeorgid(OrgFactory.getInstance().getOrgClass().getOrgIdByUser(NextNodeUser.trim(), cn));
					}
					
				}
				
				//结束当前节点的跟踪记录
				EVO votmp = new EVO();
				votmp.setInstanceID(InstanceID);
				votmp.setNodeID(NodeID);
				votmp.setNodeName(wnp.NodeName);
				votmp.setCurrentUserID(CurrentUserID);
				votmp.setNextNodeUser(NextNodeUser);
				votmp.setNextNodeID(NextNodeID);
				votmp.setNextNodeName(wnp2.NodeName);
				votmp.setTip("执行退回任一级操作！");
				votmp.setOrgid(orgid);
				votmp.setNodeAcceptTime((String)vecRow.elementAt(6));
				String roleList = "";
				String roleNameList = "";	
				// Role ids and names are each joined with a trailing ";". For example, two roles
				// give "r1;r2;".
				Map roleMap = getRoleByUserNode( InstanceID, NextNodeID,NextNodeUser,cn);
				Iterator iterator = roleMap.keySet().iterator();
				while(iterator.hasNext()){
					String roleID = (String)iterator.next();
					String roleName = (String)roleMap.get(roleID);
					roleList = roleList + roleID + ";";
					roleNameList = roleNameList + roleName + ";";			
				}
				votmp.setRoleid(roleList);
				votmp.setRoleName(roleNameList);
				// The current node's track record is closed before the node row is switched, using
				// the accept time read above.
				wt.wfTrackNodeRecordEnd(votmp,true,cn);
				
				//生成AllProcessor数据
				String AllProcessor = vecRow.elementAt(5)==null?
						CurrentUserID:new StringBuilder(((String)vecRow.elementAt(5)).trim()).append(";").append(CurrentUserID).toString();
				
				//生成`wf_instance_node_property`表的更新数据
				Vector vecFields = new Vector();
				vecFields.addElement(new Field("PreNodeID",NodeID));//前置节点Id,即当前节点
				vecFields.addElement(new Field("PreNodeName",wnp.NodeName));//前置节点名，即当前节点
				vecFields.addElement(new Field("NodeID",NextNodeID));//当前节点Id,为目标节点
				vecFields.addElement(new Field("NodeName",wnp2.NodeName));//当前节点名，为目标节点
				vecFields.addElement(new Field("NodeSign",wnp2.NodeSign));//当前节点类型
				// The result is passed through StringUtils.delSameElement and always ends with
				// ";", matching the format of CurrentNodeUser.
				AllProcessor = new StringBuilder(String.valueOf(StringUtils.delSameElement(AllProcessor,";"))).append(";").toString();
				vecFields.addElement(new Field("AllProcessor",AllProcessor));//所有执行用户
				vecFields.addElement(new Field("CurrentNodeUsers",new StringBuilder(NextNodeUser).append(";").toString()));//当前节点执行用户列表，包含所有参与用户
				vecFields.addElement(new Field("CurrentNodeUser",new StringBuilder(NextNodeUser).append(";").toString()));//当前节点执行用户列表
				vecFields.addElement(new Field("CurrentNodeProcessors","-"));//当前执行用户列表
				vecFields.addElement(new Field("PreProcessorList",CurrentUserID));//前一个用户列表
				vecFields.addElement(new Field("IsLastUser","1"));//是否为上个节点的最后一个处理用户
				vecFields.addElement(new Field("IsProcessed","1"));//当前节点是否被处理
					
				//打回模式为0时，下一节点设为当前节点
				String callBackModel = evo.getCallBackModel();
				// In mode "0" the target node's next step points back to the current node and
				// user, so the target routes straight back to whoever called back. Line 244 also
				// zeroes the recall and return-back settings in that mode only.
				if(callBackModel !=null && callBackModel.equals("0")){
					vecFields.addElement(new Field("NextNodeID",NodeID));//下一节点为当前节点
					vecFields.addElement(new Field("NextNodeName",wnp.NodeName));//下一节点为当前节点
					vecFields.addElement(new Field("NextNodeUser",CurrentUserID));//下一节点处理用户
				}
				
				//收集目标节点中控制类型为A的字段
				String NodeActionList = "";
				//循环取得节点的一些属性
				Iterator it = wnp2.hmNodeFieldProperty.keySet().iterator();
				String key = "";
				while(it.hasNext()){
					key = (String)it.next();
					VO_wf_node_field_property wnfp = 
						(VO_wf_node_field_property)wnp2.hmNodeFieldProperty.get(key);
					// A field whose FieldControlType is null would throw here.
					if(wnfp.FieldControlType.equals("A")){
						NodeActionList = new StringBuilder(NodeActionList).append(";")
							.append(wnfp.FieldCode).toString();
					}
				}
				// Removes the leading separator, so ";f1;f2" becomes "f1;f2". It stays empty when
				// no field has type "A".
				if(NodeActionList.length()>0){
					NodeActionList = NodeActionList.substring(1,NodeActionList.length());
				}
				
				String NodeUserModifyType = wnp2.NodeEditControl;//当前用户对于下一节点编辑控制
				vecFields.addElement(new Field("NodeStatus","7"));//当前节点状态
				vecFields.addElement(new Field("NodeActionList",NodeActionList));//当前节点Action
				vecFields.addElement(new Field("NodeRequest","0"));//当前节点请求次数
				vecFields.addElement(new Field("NodeUserModifyType",NodeUserModifyType));//当前节点--用户修改控制
				vecFields.addElement(new Field("errtxt","当前节点被退回任一级重新办理"));//当前节点--备注信息
				if (callBackModel != null && callBackModel.equals("0")){//打回模式为0时
					vecFields.addElement(new Field("NodeRecallSet","0"));
					vecFields.addElement(new Field("NodeReturnBackSet","0"));
				}
				vecFields.addElement(new Field("NodeChangeSet", "0"));//当前节点--是否允许改变处理人参数
				vecFields.addElement(new Field("NodeUrgeSet","0"));//当前节点--催办次数
			
				//计算当前节点期限
				String NodePlanEndTime = "";
				String nowtime = DatetimeUtils.getNowDateTimeString();
				// The node's own duration is used only when notification is "1" and a duration is
				// set. Every other case falls back to "D3".
				if (wnp2.NodeTimelimitNotification != null && wnp2.NodeTimelimitNotification.equals("1")){//若节点设置了完成最大时限
					String NodeDurationTime = "";
					if (wnp2.NodeDurationTime != null && !wnp2.NodeDurationTime.equals("")){//若节点设置了完成接收时间
						NodeDurationTime = wnp2.NodeDurationTime;
					}else{
						NodeDurationTime = "D3";
					}
					NodePlanEndTime = DatetimeUtils.convertDateTimeString(nowtime, NodeDurationTime, "after");	
				}else{
					NodePlanEndTime = DatetimeUtils.convertDateTimeString(nowtime, "D3", "after");
				}
				//计算当前节点期限结束
				
				vecFields.addElement(new Field("NodePlanEndTime",NodePlanEndTime));//节点安排完成时间
				vecFields.addElement(new Field("NodeStartTime",nowtime));//节点开始时间
				vecFields.addElement(new Field("NodeAcceptTime","-"));//节点接收时间
				
				//获取在流程中所使用的主表单或该节点所使用的表单
				String NodeFormID = wnp2.NodeFormID;
				// A node without its own form uses the workflow's main form.
				if(NodeFormID == null || NodeFormID.equals("")){
					NodeFormID = WFMainFormID;
				}	
				vecFields.addElement(new Field("WFNodeFormID",NodeFormID));//当前流程节点填充表单信息为 目标节点信息
				
				/********************对下一个节点的数据库进行初始化************************/
		
				HashMap hmParam = new HashMap();
				hmParam.put("NodeName", wnp2.NodeName);
				hmParam.put("NodeID",NextNodeID);
				hmParam.put("errtxt","当前节点被退回任一级重新办理");
				hmParam.put("NodeStatus","7");
				hmParam.put("PreNodeID",NodeID);
				hmParam.put("PreNodeName",wnp.NodeName);
				hmParam.put("NodeUserModifyType",NodeUserModifyType);
				hmParam.put("NodePlanEndTime",DatetimeUtils.getNowDateTimeString());
				hmParam.put("CurrentNodeUsers",NextNodeUser);
				hmParam.put("CurrentNodeUser",NextNodeUser);
				hmParam.put("originalusers",NextNodeUser);
				hmParam.put("PreProcessorList",CurrentUserID);
				hmParam.put("IsLastUser","1");
				hmParam.put("WFID",wnp.WFID);
				hmParam.put("WFName",wnp.WFName);
				hmParam.put("FlowTrace",FlowTrace);
				hmParam.put("nodeorgid",evo.getNodeorgid());
				//初始化下一节点记录
				HashMap hm = wt.wfTrackNextNodeRecordInitialize(InstanceID,NextNodeID,hmParam,cn);
				
				String NodeNumber = (String)hm.get("NodeNumber");
				vecFields.addElement(new Field("NodeNumber",NodeNumber));//节点组号
				if(evo.getNodeorgid()!=null && evo.getNodeorgid().length()>0){
					vecFields.addElement(new Field("nodeorgid",evo.getNodeorgid()));//节点所属机构
				}

				// The row is matched by the current NodeID, and NodeID itself is overwritten with
				// NextNodeID. The row therefore moves to the target node rather than a new row
				// being added.
				db.doUpdate("wf_instance_node_property",vecFields
					,"InstanceID='"+InstanceID.replace("'", "''")+"' and NodeID='"+NodeID.replace("'", "''")+"'",cn);

				//设置返回的对象的属性值
				obj.setNextNodeID(NextNodeID);
				obj.setNextNodeName(wnp2.NodeName);
				obj.setNextNodeUser(NextNodeUser);
				
				
				//执行流程配置的打回扩展类
				WfEngine.getInstance().executeFlowAppExt("txtExtcallback",evo,cn);
				
				// afterCallBack runs after the row update, on the same connection. If it throws,
				// the whole callback is rolled back when this method owns the connection.
				Map hmExt = new HashMap();
				hmExt.put("CurrentNodeUser", new StringBuilder(NextNodeUser).append(";").toString());
				hmExt.put("AllProcessor", AllProcessor);
				
				//调用流程扩展类的打回后处理
				AppExtFactory.getInstance().getAppExtClass(wfid).afterCallBack(evo,hmExt);
				
				
				obj.setSign(0);
				obj.setTip("执行流程打回操作成功!");
				WfLog.log(2,
					new StringBuilder("执行打回操作,调用方法wfCallBack(),当前用户：")
					.append(CurrentUserID)
					.append(",实例号：")
					.append(InstanceID)
					.toString());			
			}else{
				obj.setSign(1);
				obj.setTip(ifok);
				WfLog.log(4,"执行打回异常："+ifok);
			}
			
			// The refusal path reaches this commit too. With autocommit on, nothing is committed
			// or rolled back here.
			if(!WfPropertyManager.getInstance().autocommit){//如果不自动提交,则需要手动提交
				if(bClose){
					cn.commit();
				}
			}
		}catch(Exception e){
			if(cn!=null && bClose){
				try{
					if(!WfPropertyManager.getInstance().autocommit){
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
			WfLog.runtimeException(this,"wfCallBack",e);
			// obj is filled but never reaches the caller on this path; the caller only gets the
			// exception.
			throw e;	
		}finally{
			if(cn!=null && bClose){
				try{
					db.freeConnection(cn);
				}catch(Exception e){
					WfLog.log(4,"释放当前数据库连接时出现异常");
	
					e.printStackTrace();
				}
			}			
		}
		
		WfLog.log(0, 
				new StringBuilder("执行操作：打回wfCallBack(),用时:")
				.append(System.currentTimeMillis()-dst)
				.append("毫秒")
				.toString());
			
		return obj;		
		
	}

	
}
