package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.ext.AppExtFactory;
import com.obmerex.echain.jci.JCIEval;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.DatetimeUtils;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.workflow.cache.WFCache;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class WfEngine{
	//删除实例的特定操作：特别慎重，不经过轨迹处理直接删除全部实例记录
	public EVO wfDelSpecialDoc(EVO vo,Connection cn) throws Exception{
		if(vo.getConnection()==null) vo.setConnection(cn);
		String InstanceID = vo.getInstanceID();
		DbControl db=DbControl.getInstance();
		Vector vecFields = new Vector();
		String delStr = "";
		String wfid=vo.getWFID();
		if(wfid==null || wfid.length()==0 ){
			Vector vecData = queryWithParams(cn,"select WFID from wf_instance_whole_property where InstanceID=?",new String[]{InstanceID});
			wfid = ((Vector)vecData.elementAt(0)).elementAt(0).toString();
			// The WFID is stored on vo before the deletes, because wf_instance_whole_property is
			// removed below and executeFlowAppExt would otherwise look it up there. Throws if the
			// instance has no row.
			vo.setWFID(wfid);
		}
		delStr="delete from wf_node_action_record where InstanceID=?";
		vecFields.addElement(delStr);
		delStr="delete from wf_node_record where InstanceID=?";
		vecFields.addElement(delStr);
		delStr="delete from wf_main_record where InstanceID=?";
		vecFields.addElement(delStr);
		delStr="delete from wf_instance_node_property where InstanceID=?";
		vecFields.addElement(delStr);
		delStr="delete from wf_instance_whole_property where InstanceID=?";
		vecFields.addElement(delStr);
		delStr="delete from wf_node_action_recordEND where InstanceID=?";
		vecFields.addElement(delStr);
		delStr="delete from wf_node_recordEND where InstanceID=?";
		vecFields.addElement(delStr);
		delStr="delete from wf_main_recordEND where InstanceID=?";
		vecFields.addElement(delStr);

		delStr="delete from wf_instance_end where InstanceID=?";
		vecFields.addElement(delStr);
		for(int i=0;i<vecFields.size();i++){
			updateWithParams(cn,(String)vecFields.elementAt(i),new String[]{InstanceID});
		}
		if(vo.getUserObject()!=null && vo.getUserObject() instanceof Vector){
			// Any Vector of SQL passed as the user object runs on the same connection after the
			// instance rows are gone.
			db.performBathSql((Vector)vo.getUserObject(),cn);
		}
		//调用应用的扩展操作：删除实例
		executeFlowAppExt("txtExtdelete", vo,cn);
		//调用应用类的扩展操作：删除实例后处理
		AppExtFactory.getInstance().getAppExtClass(wfid).afterDelete(vo,null);

		WfLog.log(2,"执行删除实例操作,调用方法wfDelSpecialDoc(),实例号："+ InstanceID);
		vo.setSign(0);
		vo.setTip("删除实例成功");
		return vo;
	}

	//业务实例签收处理：设置实例的当前办理人、节点开始接收时间
	public EVO instanceSignIn(EVO vo,Connection cn) throws Exception{
		String InstanceID = vo.getInstanceID();
		String CurrentUserID = vo.getCurrentUserID();
		DbControl db=DbControl.getInstance();
		try{
			if(vo.getConnection()==null) vo.setConnection(cn);
			//InstanceID为空时取用户签收工作列表中的第一条
			if(InstanceID==null || InstanceID.equals("")){				{
					Vector vecData = WfList.getInstance().getUserSignInWorkList(vo);
					// Throws when the user has no sign-in work. The catch below marks vo failed
					// and rethrows.
					EVO votmp =(EVO)vecData.firstElement();
					InstanceID = votmp.getInstanceID();
					vo.setInstanceID(InstanceID);
				}
			}
			String SqlStr = "select WFID,orgid,NodeID,NodeName,NodeStatus,NodeAcceptTime,CurrentNodeUsers from wf_worklist where InstanceID=?";
			Vector vecData = queryWithParams(cn,SqlStr,new String[]{InstanceID});
			// Throws if the instance has no worklist row, and that is reported through the catch.
			Vector vecRow = (Vector)vecData.elementAt(0);
			String wfid=(String)vecRow.elementAt(0);
			String orgid=(String)vecRow.elementAt(1);
			String NodeID=(String)vecRow.elementAt(2);
			String NodeName=(String)vecRow.elementAt(3);
			String NodeAcceptTime=(String)vecRow.elementAt(5);
			if(NodeAcceptTime!=null) NodeAcceptTime=NodeAcceptTime.trim();
			//节点状态为签收状态才能进行签收处理
			if(vecRow.elementAt(4)==null || !((String)vecRow.elementAt(4)).equals("3")){
				vo.setSign(1);
				vo.setTip("当前节点状态不允许签收！");
				return vo;
			}
			//当前用户是否有权进行签收
			String cnus=(String)vecRow.elementAt(6);
			// CurrentNodeUsers holds user IDs separated by ";".
			if(!StringUtils.isPartOf(cnus,CurrentUserID,";")){
				vo.setSign(1);
				vo.setTip("当前用户无权进行签收！");
				return vo;
			}
			//节点接收时间 没有的情况下取当前时间
			if(NodeAcceptTime==null || NodeAcceptTime.equals("-")){				{
					NodeAcceptTime=DatetimeUtils.getNowDateTimeString();
				}
			}
			// CurrentNodeUser is stored with a trailing ";". instanceSignOff compares against
			// CurrentUserID+";", so both must keep this format.
			updateWithParams(cn,"update wf_instance_node_property set NodeStatus='0',NodeAcceptTime=?,CurrentNodeUser=?,IsLastUser='1' where InstanceID=?",new String[]{NodeAcceptTime,CurrentUserID+";",InstanceID});
			EVO votmp = new EVO();
			votmp.setInstanceID(InstanceID);
			votmp.setNodeID(NodeID);
			votmp.setNodeName(NodeName);
			votmp.setCurrentUserID(CurrentUserID);
			votmp.setNextNodeUser(CurrentUserID);
			votmp.setTip("执行签收操作");
			votmp.setOrgid(orgid);
			votmp.setRoleid(vo.getRoleid());
			WfTrack.getInstance().wfTrackUpdateNodeReord(votmp,cn);
			vo.setSign(0);
			vo.setTip("实例签收处理成功!");
			//执行以应用包方式扩展的实例签收后处理操作
			AppExtFactory.getInstance().getAppExtClass(wfid).afterSignIn(vo,null);
			return vo;
		}catch(Exception e){
			vo.setSign(1);
			vo.setTip("实例签收处理失败!"+e.toString());
			WfLog.runtimeException(this,"instanceSignIn",e);
			throw e;
		}
	}

	//业务实例撤销签收处理：节点状态恢复为待签收，当前办理人置空
	public EVO instanceSignOff(EVO vo,Connection cn) throws Exception{
		String InstanceID = vo.getInstanceID();
		String CurrentUserID = vo.getCurrentUserID();
		DbControl db=DbControl.getInstance();
		try{
			if(vo.getConnection()==null) vo.setConnection(cn);
			String SqlStr = "select a.WFID,a.orgid,b.NodeID,b.NodeName,b.NodeStatus,b.CurrentNodeUser,b.IsLastUser from wf_instance_whole_property a,wf_instance_node_property b where a.InstanceID=b.InstanceID and a.InstanceID=?";
			Vector vecData = queryWithParams(cn,SqlStr,new String[]{InstanceID});
			Vector vecRow = (Vector)vecData.elementAt(0);
			String wfid=(String)vecRow.elementAt(0);
			String orgid=(String)vecRow.elementAt(1);
			String NodeID=(String)vecRow.elementAt(2);
			String NodeName=(String)vecRow.elementAt(3);
			if(vecRow.elementAt(4)==null || !((String)vecRow.elementAt(4)).equals("0")){
				vo.setSign(1);
				vo.setTip("当前节点状态不允许撤销签收操作！");
				return vo;
			}
			// IsLastUser must be "1", which instanceSignIn sets. Any other value is refused like a
			// wrong status.
			if(vecRow.elementAt(6)==null || !((String)vecRow.elementAt(6)).equals("1")){
				vo.setSign(1);
				vo.setTip("当前节点状态不允许撤销签收操作！");
				return vo;
			}
			//当前用户是否有权进行撤销签收
			if(vecRow.elementAt(5)==null || !((String)vecRow.elementAt(5)).equals(CurrentUserID+";")){
				vo.setSign(1);
				vo.setTip("当前用户无权进行撤销签收操作！");
				return vo;
			}
			// Status goes back to "3" and the handler is cleared, so instanceSignIn will accept
			// the node again.
			updateWithParams(cn,"update wf_instance_node_property set NodeStatus='3',CurrentNodeUser='' where InstanceID=?",new String[]{InstanceID});
			EVO votmp = new EVO();
			votmp.setInstanceID(InstanceID);
			votmp.setNodeID(NodeID);
			votmp.setNodeName(NodeName);
			votmp.setCurrentUserID(CurrentUserID);
			votmp.setTip("执行撤销签收操作");
			votmp.setOrgid(orgid);
			votmp.setRoleid(vo.getRoleid());
			WfTrack.getInstance().wfTrackUpdateNodeReord(votmp,cn);
			vo.setSign(0);
			vo.setTip("实例撤销签收处理成功!");
			//执行以应用包方式扩展的实例撤销签收处理
			AppExtFactory.getInstance().getAppExtClass(wfid).afterSignOff(vo,null);
			return vo;
		}catch(Exception e){
			vo.setSign(1);
			vo.setTip("实例撤销签收处理失败!"+e.toString());
			WfLog.runtimeException(this,"instanceSignOff",e);
			throw e;
		}
	}

	//任务认领签收处理：设置实例的节点当前办理人为认领用户
	public EVO taskSignIn(EVO vo,Connection cn) throws Exception{
		String InstanceID = vo.getInstanceID();
		String CurrentUserID = vo.getCurrentUserID();
		DbControl db=DbControl.getInstance();
		try{
			String SqlStr = "select NodeID,CurrentNodeUsers,CurrentNodeUser from wf_worklist where InstanceID=?";
			Vector vecData = queryWithParams(cn,SqlStr,new String[]{InstanceID});
			Vector vecRow = (Vector)vecData.elementAt(0);
			String NodeID=(String)vecRow.elementAt(0);
			String cnus=(String)vecRow.elementAt(1);
			String cnu=(String)vecRow.elementAt(2);
			// A task is claimable only while CurrentNodeUser still equals the pool value in
			// CurrentNodeUsers and starts with "T.", meaning nobody has claimed it yet.
			if(cnus==null || cnu==null || !cnus.equals(cnu) || !cnu.startsWith("T.") ){
				vo.setSign(1);
				vo.setTip("当前任务状态不允许认领！");
				return vo;
			}
			updateWithParams(cn,"update wf_instance_node_property set CurrentNodeUser=?,IsLastUser='1' where InstanceID=?",new String[]{CurrentUserID+";",InstanceID});
			EVO votmp = new EVO();
			votmp.setInstanceID(InstanceID);
			votmp.setNodeID(NodeID);
			votmp.setCurrentUserID(CurrentUserID);
			votmp.setNextNodeUser(CurrentUserID);
			votmp.setTip("执行任务认领操作");
			votmp.setRoleid(vo.getRoleid());
			WfTrack.getInstance().wfTrackUpdateNodeReord(votmp,cn);
			vo.setSign(0);
			vo.setTip("任务认领处理成功!");
			return vo;
		}catch(Exception e){
			vo.setSign(1);
			vo.setTip("任务认领处理失败!"+e.toString());
			WfLog.runtimeException(this,"taskSignIn",e);
			throw e;
		}
	}

	//任务认领撤销签收：设置实例的节点当前办理人为当前的可认领人副本
	public EVO taskSignOff(EVO vo,Connection cn) throws Exception{
		String InstanceID = vo.getInstanceID();
		String CurrentUserID = vo.getCurrentUserID();
		DbControl db=DbControl.getInstance();
		try{
			String SqlStr = "select NodeID,CurrentNodeUsers,CurrentNodeUser from wf_worklist where InstanceID=?";
			Vector vecData = queryWithParams(cn,SqlStr,new String[]{InstanceID});
			Vector vecRow = (Vector)vecData.elementAt(0);
			String NodeID=(String)vecRow.elementAt(0);
			String cnus=(String)vecRow.elementAt(1);
			String cnu=(String)vecRow.elementAt(2);
			// Only the user who claimed the task, stored as "userid;", may release it. The pool
			// value must still start with "T.".
			if(cnus==null || cnu==null || !cnus.startsWith("T.") || !cnu.equals(CurrentUserID+";") ){
				vo.setSign(1);
				vo.setTip("非当前用户不允许撤销任务认领操作！");
				return vo;
			}
			// Restoring the pool value puts the task back up for claiming, and taskSignIn will
			// accept it again.
			updateWithParams(cn,"update wf_instance_node_property set CurrentNodeUser=? where InstanceID=?",new String[]{cnus,InstanceID});
			EVO votmp = new EVO();
			votmp.setInstanceID(InstanceID);
			votmp.setNodeID(NodeID);
			votmp.setCurrentUserID(CurrentUserID);
			votmp.setTip("执行撤销任务认领操作");
			votmp.setRoleid(vo.getRoleid());
			WfTrack.getInstance().wfTrackUpdateNodeReord(votmp,cn);
			vo.setSign(0);
			vo.setTip("撤销任务认领处理成功,，该任务被重新放入任务池中！");
			return vo;
		}catch(Exception e){
			vo.setSign(1);
			vo.setTip("撤销任务认领处理失败!"+e.toString());
			WfLog.runtimeException(this,"taskSignOff",e);
			throw e;
		}
	}

	//删除该节点的所有并行节点实例
	public void delParallelNodeInstance(String InstanceID,String NodeID,Connection cn) throws Exception{
		try{
			String SqlStr = "select BXFlow from wf_instance_node_property where InstanceId=? and NodeID=?";
			DbControl db=DbControl.getInstance();
			Vector vecData = queryWithParams(cn,SqlStr,new String[]{InstanceID,NodeID});
			Vector vecRow = (Vector)vecData.elementAt(0);
			String BXFlow=(String)vecRow.elementAt(0);
			//非并行节点返回本方法
			if(BXFlow==null || BXFlow.equals("") || BXFlow.equals("0")) return;
			// With no "-" the node is on a single-level split, so every other node of the instance
			// is removed, whatever its BXFlow.
			if(BXFlow.lastIndexOf("-")==-1){
				//仅一层结构并行节点删除处理：直接按并行节点来区分即可
				SqlStr = "select NodeID from wf_instance_node_property where InstanceID=? and NodeID<>?";
				vecData = queryWithParams(cn,SqlStr,new String[]{InstanceID,NodeID});
				// The wf_node_record rows are deleted node by node before the property rows,
				// because the node IDs to delete come from wf_instance_node_property. Reversing
				// the order would leave nothing to look up.
				for(int i=0;i<vecData.size();i++){
					vecRow = (Vector)vecData.elementAt(i);
					updateWithParams(cn,"delete from wf_node_record where InstanceID=? and NodeID=?",new String[]{InstanceID,(String)vecRow.elementAt(0)});
				}
				SqlStr = "delete from wf_instance_node_property where InstanceId=? and NodeID<>?";
				updateWithParams(cn,SqlStr,new String[]{InstanceID,NodeID});
			}else{
				//多层结构并行：以BXFlow去掉最后一位后的前缀作为约束条件，防止误删其他分支的节点
				String bxPattern = BXFlow.substring(0,BXFlow.length()-1)+"%";
				SqlStr = "select NodeID from wf_instance_node_property where InstanceID=? and NodeID<>? and BXFlow LIKE ?";
				vecData = queryWithParams(cn,SqlStr,new String[]{InstanceID,NodeID,bxPattern});
				for(int i=0;i<vecData.size();i++){
					vecRow = (Vector)vecData.elementAt(i);
					updateWithParams(cn,"delete from wf_node_record where InstanceID=? and NodeID=?",new String[]{InstanceID,(String)vecRow.elementAt(0)});
				}
				SqlStr = "delete from wf_instance_node_property where InstanceId=? and NodeID<>? and BXFlow LIKE ?";
				updateWithParams(cn,SqlStr,new String[]{InstanceID,NodeID,bxPattern});
			}
		}catch(Exception e){
			WfLog.log(4,"【Error】删除该节点的所有并行节点实例异常，异常信息如下：");
			e.printStackTrace();
			throw e;
		}
	}

	//获取实例当前各节点的节点号、节点名称键值对
	Map getCurrentNode(String InstanceID,Connection cn) throws Exception{
		DbControl db=DbControl.getInstance();
		// Keyed by NodeID, so a repeated NodeID keeps the last name read.
		Map hm = new HashMap();
		Vector vecData = queryWithParams(cn,"select NodeID,NodeName from wf_instance_node_property where InstanceID=?",new String[]{InstanceID});
		for(int i=0;i<vecData.size();i++){
			Vector vecRow = (Vector)vecData.elementAt(i);
			//NodeID，NodeName
			hm.put((String)vecRow.elementAt(0),(String)vecRow.elementAt(1));
		}
		return hm;
	}

	//执行流程定义中配置的Java扩展脚本：流程ID为空时按实例号查询流程ID
	void executeFlowAppExt(String method,EVO vo,Connection cn) throws Exception{
		if(method==null || method.length()==0) return;
		String wfid=vo.getWFID();
		DbControl db=DbControl.getInstance();
		if(wfid==null || wfid.length()==0 ){
			// With neither WFID nor InstanceID there is nothing to resolve, so no script runs.
			if(vo.getInstanceID()==null || vo.getInstanceID().length()==0) return;
			Vector vecData = queryWithParams(cn,"select WFID from wf_instance_whole_property where InstanceID=?",new String[]{vo.getInstanceID()});
			wfid = ((Vector)vecData.elementAt(0)).elementAt(0).toString();
		}
		//取流程定义中指定扩展点的Java代码执行
		HashMap hmFlowAppExt = WFCache.getInstance().getCacheWFObj(wfid).hmFlowAppExt;
		// A missing or empty script for this extension point is a no-op.
		if(hmFlowAppExt.get(method)==null || hmFlowAppExt.get(method).toString().length()==0) return;
		// The script is wrapped as the body of invoke(EVO obj), so scripts must refer to the
		// instance object as obj.
		String RunscriptBody = "public void invoke(com.obmerex.echain.workflow.engine.EVO obj) throws Exception{" + (String)hmFlowAppExt.get(method) + "}";
		JCIEval.getInstance().invoke(RunscriptBody,vo);
		//若这个方法里面有改变流程变量的情况处理：以表单流程变量方式进行保存
		if(((String)hmFlowAppExt.get(method)).indexOf("obj.paramMap.put")!=-1){
			//取表单数据进行变量名/变量值替换
			Vector vecData = queryWithParams(cn,"select formdata from wf_instance_whole_property where InstanceID=?",new String[]{vo.getInstanceID()});
			if(vecData.size()>0){
				Vector vecRow = (Vector)vecData.elementAt(0);
				String formdata=(String)vecRow.elementAt(0);
				HashMap paramMap = StringUtils.convertStrToHashMap(formdata);
				//取用户数据进行变量名/变量值替换
				Iterator it = vo.paramMap.keySet().iterator();
				while (it.hasNext()) {
					String key=(String)it.next();
					if(key.equals("_emp_context")) continue;	//跳过EMP上下文
					String value=(String)vo.paramMap.get(key);
					paramMap.put(key,value);
				}
				//进行数据库更新
				formdata = StringUtils.convertHashMapToStr(paramMap);
				updateWithParams(cn,"update wf_instance_whole_property set formdata=? where InstanceID=?",new String[]{formdata,vo.getInstanceID()});
			}
		}
		return;
	}

	/**
	 * Binds every parameter as a string and reads every column with getString. Returns one Vector
	 * per row, or an empty Vector when nothing matches. The result set and statement are closed
	 * even on error.
	 */
	private static Vector queryWithParams(Connection cn,String sql,String[] params) throws SQLException{
		PreparedStatement ps = cn.prepareStatement(sql);
		try{
			for(int i=0;i<params.length;i++) ps.setString(i+1,params[i]);
			ResultSet rs = ps.executeQuery();
			try{
				Vector vecData = new Vector();
				int cols = rs.getMetaData().getColumnCount();
				while(rs.next()){
					Vector vecRow = new Vector();
					for(int i=1;i<=cols;i++) vecRow.addElement(rs.getString(i));
					vecData.addElement(vecRow);
				}
				return vecData;
			}finally{
				rs.close();
			}
		}finally{
			ps.close();
		}
	}

	/**
	 * Binds every parameter as a string and returns the affected row count. Zero rows is not an
	 * error.
	 */
	private static int updateWithParams(Connection cn,String sql,String[] params) throws SQLException{
		PreparedStatement ps = cn.prepareStatement(sql);
		try{
			for(int i=0;i<params.length;i++) ps.setString(i+1,params[i]);
			return ps.executeUpdate();
		}finally{
			ps.close();
		}
	}

}
