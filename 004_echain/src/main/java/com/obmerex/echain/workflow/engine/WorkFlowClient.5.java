package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.DatetimeUtils;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.model.VO_wf_node_property;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Vector;

public class WorkFlowClient {
	
	/**
	 * 流程协助办理操作
	 *          vo.CurrentUserID= 执行操作的用户
	 *			vo.NodeID=协助办理的节点ID
	 *			vo.NextNodeUser=协助办理操作指定的协助人员
	 *			vo.InstanceID
	 *			vo.Orgid
	 *			vo.commentVo 批注信息，不为空时写入批注
	 * @param vo 引入的VO
	 * @return EVO 流程协助办理操作所返回的执行结果VO
	 */
	public EVO wfAssist(EVO vo) throws Exception
	{
		long dst=System.currentTimeMillis();  
		EVO obj = new EVO();

		String InstanceID = vo.getInstanceID();
		String CurrentUserID = vo.getCurrentUserID();
		String NodeID = vo.getNodeID(); //当前处理节点ID
		String NextNodeUser = vo.getNextNodeUser();
		String orgid = vo.getOrgid();
		WfLog.log(0,"协助办理wfAssist(),InstanceID:"+InstanceID+";NodeID:"+NodeID+";CurrentUserID:"+CurrentUserID+";NextNodeUser:"+NextNodeUser);
		// Orgid is not checked and may be null.
		if (InstanceID == null||CurrentUserID ==null||InstanceID.equals("") || CurrentUserID.equals("")||NodeID == null ||NodeID.equals("") || NextNodeUser==null||NextNodeUser.equals("")){
			WfLog.paramException(this, "wfAssist", vo);
			obj.setSign(1);
			obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");	
	        WfLog.log(0,"执行操作：协助办理wfAssist(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
			return obj;
		}
		// A "U."-prefixed user ID is stored without the prefix, so "U.zhang" becomes "zhang".
		if(NextNodeUser.startsWith("U."))
			NextNodeUser = NextNodeUser.substring(2);

		DbControl db = DbControl.getInstance();
		WfTrack wt = WfTrack.getInstance();
		Connection cn = null;
		Vector vect;
		boolean bClose = true;//当前事务中连接是否需要在此方法中关闭,bClose为true时自己开启连接并自己关闭
		try {
			// When the caller supplies a connection, it owns the transaction: this method then
			// never commits, rolls back or frees it. Only a connection opened here (bClose true)
			// gets those steps.
			if(vo.getConnection()!=null){
				cn = vo.getConnection();
				bClose = false;
			}else{
				cn = db.getConnection();
				// The connection is stored back on vo so Permit and the queries that read
				// vo.getConnection() run on the same connection and transaction as cn.
				vo.setConnection(cn);
			}
			String ifok = Permit.getInstance().ifCanAssist(vo,cn);
			if(!ifok.equals("ok")){
				obj.setSign(1);
				obj.setTip(ifok);	
				WfLog.log(4,"执行协助办理wfAssist异常："+ ifok);
			}else{
				String SqlStr = "select prenodeid, nodeid from  wf_instance_node_property where instanceid='"+InstanceID.replace("'", "''")+"' ";
				vect = db.performQuery(SqlStr,vo.getConnection());
				String preNodeId="";
				if(vect!=null&&vect.size()>0)
				    preNodeId = (String)((Vector)vect.get(0)).get(0);

				if(vo.getCommentVO() != null && vo.getCommentVO().getCommentContent() != null)
					WfEngine.getInstance().setComment(vo.getCommentVO(),cn);
				
				
				VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
				vo.setNodeSign(wnp.NodeSign);  
				
		        WFCache.getInstance().getNodeProperty(preNodeId);
				
				//更新当前节点处理信息
		        EVO votmp = new EVO();
		        votmp.setInstanceID(InstanceID);
		        votmp.setNodeID(NodeID);
		        votmp.setNodeName(wnp.NodeName);
		        votmp.setCurrentUserID(CurrentUserID);
		        votmp.setNextNodeUser(NextNodeUser);
		        votmp.setNextNodeID(NodeID);
		        votmp.setNextNodeName("[协助办理]");
		        votmp.setTip("执行协助办理操作！");
		        votmp.setOrgid(orgid);
				// The current handling is closed in the track before the node row is rewritten.
				// NextNodeID equals NodeID because assist keeps the flow on the same node.
				wt.wfTrackNodeRecordEnd(votmp,true,cn);
				
				String strSql = "select AllProcessor from  wf_worklist where instanceid='"+vo.getInstanceID().replace("'", "''")+"'";
				vect = db.performQuery(strSql,vo.getConnection());
				String AllProcessor="";
				if(vect != null && vect.size() > 0)
					AllProcessor = (String)((Vector)vect.get(0)).get(0);

				Vector vecFields = new Vector();
				vecFields.addElement(new Field("PreNodeID",NodeID));
				vecFields.addElement(new Field("PreNodeName",wnp.NodeName));
				vecFields.addElement(new Field("NodeID",NodeID));
				vecFields.addElement(new Field("NodeName","[协助办理]"));
				//添加节点类型
				vecFields.addElement(new Field("NodeSign",wnp.NodeSign));

				//节点待处理人为协助人员
				vecFields.addElement(new Field("CurrentNodeUsers",NextNodeUser+";"));
				// The node row stores users with a trailing ";", e.g. "zhang;". The track
				// parameters below pass them without it.
				vecFields.addElement(new Field("CurrentNodeUser",NextNodeUser+";"));
				//节点正在处理人
				vecFields.addElement(new Field("CurrentNodeProcessors","-"));
				//节点已处理人
				vecFields.addElement(new Field("PreProcessorList",CurrentUserID));
				//列出流程的所有处理人
				vecFields.addElement(new Field("AllProcessor",AllProcessor+";"+CurrentUserID));
				vecFields.addElement(new Field("IsLastUser","1"));
				//设置当前兼办、协办、会签等节点的处理状态
				vecFields.addElement(new Field("IsProcessed","1"));
				
				//下一步均为当前节点，只是处理人不同
				vecFields.addElement(new Field("NextNodeID",NodeID));
				vecFields.addElement(new Field("NodeStatus","8"));
				//添加协助后节点名相同
				vecFields.addElement(new Field("NextNodeName",wnp.NodeName));
				// The next handler recorded is the requesting user, not the assistant.
				vecFields.addElement(new Field("NextNodeUser",CurrentUserID));
				//更新节点请求状态，值为0表示没有请求、协助等处理，只是普通的审批处理 
				vecFields.addElement(new Field("NodeRequest","0"));
				vecFields.addElement(new Field("errtxt","当前节点提交请求协助办理"));
				vecFields.addElement(new Field("NodeRecallSet","0"));
				vecFields.addElement(new Field("NodeChangeSet","0"));
				vecFields.addElement(new Field("NodeReturnBackSet","0"));
				vecFields.addElement(new Field("NodeUrgeSet","0"));					
				vecFields.addElement(new Field("NodeUseSubWF","0"));
				String nowtime = com.obmerex.echain.util.DatetimeUtils.getNowDateTimeString();
				vecFields.addElement(new Field("NodeStartTime",nowtime));
				//Field值不能为null
				vecFields.addElement(new Field("NodeAcceptTime","-"));

				HashMap hmParam = new HashMap();
				hmParam.put("NodeName",wnp.NodeName);
				hmParam.put("NodeID",NodeID);
				hmParam.put("errtxt","当前节点提交请求协助办理");
				hmParam.put("NodeStatus","8");
				hmParam.put("PreNodeID",NodeID);
				hmParam.put("PreNodeName",wnp.NodeName);
				//节点用户可修改类别
				hmParam.put("NodeUserModifyType",wnp.NodeEditControl);
				hmParam.put("NodePlanEndTime",DatetimeUtils.getNowDateTimeString());
				//节点实际处理人
				hmParam.put("CurrentNodeUsers",NextNodeUser);
				hmParam.put("CurrentNodeUser",NextNodeUser);
				hmParam.put("originalusers",NextNodeUser);
				hmParam.put("PreProcessorList",CurrentUserID);
				hmParam.put("IsLastUser","1");

				hmParam.put("WFID",wnp.WFID);
				hmParam.put("WFName",wnp.WFName);
		        hmParam.put("FlowTrace",NodeID+";"+NodeID);
		            
				// This must run before the doUpdate below, because the NodeNumber it returns is
				// written into the node row.
				HashMap hm = wt.wfTrackNextNodeRecordInitialize(InstanceID,NodeID,hmParam,cn);
				String NodeNumber = (String)hm.get("NodeNumber");
				vecFields.addElement(new Field("NodeNumber",NodeNumber));
				
				db.doUpdate("wf_instance_node_property", vecFields, "InstanceID='"+InstanceID.replace("'", "''")+"' and NodeID='"+NodeID.replace("'", "''")+"'",cn);  
				
				obj.setNextNodeID(NodeID);
				obj.setNextNodeName(wnp.NodeName);
				obj.setNextNodeUser(NextNodeUser);
				obj.setSign(0);
				obj.setTip("执行流程协助办理操作成功");
				WfLog.log(2,"执行协助办理操作,调用方法wfAssist(),当前用户："+CurrentUserID+",实例号："+InstanceID);

			}
			// This is also reached when Permit refused. In that case nothing has been written
			// here, so the commit changes nothing.
			if(!WfPropertyManager.getInstance().autocommit && bClose)
				cn.commit();
		} catch (Exception e) {
			if(cn != null && bClose){
				try{
					if(!WfPropertyManager.getInstance().autocommit){
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}
				}catch(Exception ee){
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			obj.setSign(1);
			obj.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
			WfLog.runtimeException(this, "wfAssist", e);
			// The sign and tip set on obj never reach the caller, because the exception is
			// rethrown instead of obj being returned.
			throw e;
		}finally{
			if(cn != null && bClose){
				try{
					db.freeConnection(cn);
				}catch(Exception e){
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,"执行操作：协助办理wfAssist(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return obj;
	}

}
