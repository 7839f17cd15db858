package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.ext.AppExtFactory;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.exception.WFException;
import com.obmerex.echain.workflow.model.VO_wf_node_property;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class WfClient {
	
	// Binds instanceID to the single placeholder and returns one Vector per row, holding each
	// column as a string in select order. An unmatched ID yields an empty Vector. The result set
	// and statement are closed even when reading fails.
	private Vector queryByInstanceID(String sql, String instanceID, Connection cn) throws SQLException {
		Vector rows = new Vector();
		PreparedStatement ps = cn.prepareStatement(sql);
		try {
			ps.setString(1, instanceID);
			ResultSet rs = ps.executeQuery();
			try {
				int cols = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					Vector row = new Vector();
					for (int i = 1; i <= cols; i++) {
						row.addElement(rs.getString(i));
					}
					rows.addElement(row);
				}
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
		return rows;
	}
	
	// Binds params in array order to placeholders 1..n, so the array must match the placeholder
	// count and order. Returns the updated row count.
	private int executeParamUpdate(String sql, String[] params, Connection cn) throws SQLException {
		PreparedStatement ps = cn.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setString(i + 1, params[i]);
			}
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
	
	/**
	 * 流程挂起
	 * @param vo 相关userID:当前用户，InstanceID:业务号
	 * @return EVO
	 * @throws WFException 系统异常
	 */
	public EVO wfHang(EVO vo) throws WFException {
		long dst = System.currentTimeMillis();
		EVO obj = new EVO();		
		String InstanceID = vo.getInstanceID();
		String CurrentUserID = vo.getCurrentUserID();
		
		WfLog.log(0,"流程挂起webHangWF(),InstanceID:"+InstanceID+";CurrentUserID:"+CurrentUserID);

		//判断参数合法性
		if(InstanceID==null||CurrentUserID==null||InstanceID.equals("")||CurrentUserID.equals("")){
			WfLog.paramException(this,"webHangWF",vo);
			obj.setSign(1);
			obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");			
			WfLog.log(0,"执行操作：流程挂起webHangWF(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
			return obj;
		}
		
		DbControl db = DbControl.getInstance();
		WfTrack wt = WfTrack.getInstance();
		Connection cn = null;
		
		boolean bClose = true;
		try {
			// A connection supplied by the caller stays owned by the caller: bClose turns false,
			// so this method never commits, rolls back or frees it.
			if(vo.getConnection()!=null){
				cn = vo.getConnection();
				bClose = false;
			}else{
				cn = db.getConnection();
				// Stored on vo so the extension calls below run on the same transaction.
				vo.setConnection(cn);
			}
			
			//判断当前用户是否可以挂起当前文档
			String ifok = Permit.getInstance().ifCanHangWF(InstanceID,CurrentUserID,cn);
			// Permit returns "ok" or a message that is passed on unchanged as the tip.
			if(!ifok.equals("ok")){
				obj.setSign(1);
				obj.setTip(ifok);
				WfLog.log(4,"执行挂起异常："+ifok);
				WfLog.log(0,"执行操作：流程挂起webHangWF(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
				return obj;
			}
			
			//如果存在常用语数据，则保存常用语
			if(vo.getCommentVO()!=null&&vo.getCommentVO().getCommentContent()!=null){
				WfEngine.getInstance().setComment(vo.getCommentVO(),cn);
			}			
			
			//获取流程实例参数条件属性
			Vector vecData = new Vector();
		
			String SqlStr = "select a.WFID,a.WFAppID,a.orgid,a.formdata,b.NodeID,b.NodeName from wf_instance_whole_property a,wf_instance_node_property b where a.InstanceID=b.InstanceID and a.InstanceID=?";
			vecData = queryByInstanceID(SqlStr,InstanceID,cn);

			// Only the first row is used. If the instance has no rows, this throws, which is
			// caught below and rethrown as WFException after rollback.
			Vector vecRow = (Vector) vecData.elementAt(0);
			
			String wfid = (String) vecRow.elementAt(0);
			vo.setWFID(wfid);
			
			String WFAppID = (String) vecRow.elementAt(1);
			
			String orgid = (String) vecRow.elementAt(2);
			vo.setOrgid(orgid);
			
			String formdata = (String) vecRow.elementAt(3);
			// Existing caller entries are kept, but keys also present in formdata are overwritten
			// by the stored values.
			if(vo.paramMap!=null&&vo.paramMap.size()!=0){
				vo.paramMap.putAll(StringUtils.convertStrToHashMap(formdata));
			}else{
				vo.paramMap = StringUtils.convertStrToHashMap(formdata);
			}
			
			//获取当前流程实例运行节点数据
			String NodeID = (String) vecRow.elementAt(4);
			
			VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
			// Looked up in the cache by node ID, so a node missing from the cache fails here
			// before any track or status write.
			vo.setNodeSign(wnp.NodeSign);//设置当前节点的标识
			
			//保存流程轨迹
			EVO votmp = new EVO();
			votmp.setInstanceID(InstanceID);
			votmp.setNodeID(NodeID);
			votmp.setNodeName((String) vecRow.elementAt(5));
			votmp.setCurrentUserID(CurrentUserID);
			votmp.setNextNodeUser("-");
			votmp.setTip("执行流程挂起操作，当前文档被挂起！");
			votmp.setOrgid(orgid);
			wt.wfTrackNodeRecordEnd(votmp,false,cn);
			
			//更新实例状态
			executeParamUpdate("update wf_instance_whole_property set WFStatus=? where InstanceID=?",
					new String[] { "2", InstanceID }, cn);		
			
			//执行流程挂起应用扩展
			WfEngine.getInstance().executeFlowAppExt("txtExthang",vo,cn);
			AppExtFactory.getInstance().getAppExtClass(wfid).afterHang(vo, null);
			
			obj.setSign(0);
			obj.setTip("流程挂起成功，当前文档已经被暂停处理！");
			WfLog.log(2,"执行流程挂起操作,调用方法webHangWF(),当前用户："+CurrentUserID+",实例号："+InstanceID+",所属应用："+WFAppID);
			
			// Commits only a connection opened here, and only when autocommit is off.
			if(bClose && !WfPropertyManager.getInstance().autocommit){
				cn.commit();
			}
			
		}catch (Exception e) {
			if(cn!=null&&bClose){
				try {
					if(!WfPropertyManager.getInstance().autocommit){
						cn.rollback();
					}
				} catch (Exception ee) {}
			}
			obj.setSign(1);
			obj.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
			WfLog.runtimeException(this,"webHangWF",e);
			throw new WFException(e);
		} finally {
			// A failure to free the connection is logged and swallowed, so it never masks the
			// result or the original exception.
			if(cn!=null&&bClose){
				try{
					db.freeConnection(cn);
				}catch(Exception e){
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		
		// Skipped when an exception is thrown, so timing is logged only on normal return.
		WfLog.log(0,"执行操作：流程挂起webHangWF(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return obj;
	}
	
	/**
	 * 流程唤醒
	 * @param vo 相关userID:当前用户，InstanceID:业务号
	 * @return EVO
	 * @throws WFException 系统异常
	 */
	public EVO wfWake(EVO vo) throws WFException {
		
		long dst = System.currentTimeMillis();
		EVO obj = new EVO();		
		String InstanceID = vo.getInstanceID();
		String UserName = vo.getCurrentUserID();	
		
		WfLog.log(0,"流程唤醒webWakeWF(),InstanceID:"+InstanceID+";CurrentUserID:"+UserName);

		//判断参数合法性
		if(InstanceID==null||UserName==null||InstanceID.equals("")||UserName.equals("")){
			WfLog.paramException(this,"webWakeWF",vo);
			obj.setSign(1);
			obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0,"执行操作：流程唤醒webWakeWF(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
			return obj;
		}
		DbControl db = DbControl.getInstance();
		WfTrack wt = WfTrack.getInstance();
		Connection cn = null;
		boolean bClose = true;
		try{			
			if(vo.getConnection()!=null){
				cn = vo.getConnection();
				bClose = false;
			}else{
				cn = db.getConnection();
				vo.setConnection(cn);
			}
			//判断当前用户是否可以唤醒当前文档
			String ifok = Permit.getInstance().ifCanWakeWF(InstanceID,UserName,cn);
			// A refusal does not return early: it falls through to the commit and the timing log
			// without any write.
			if(!ifok.equals("ok")){
				obj.setSign(1);
				obj.setTip(ifok);
				WfLog.log(4,"执行唤醒异常："+ifok);	
			}else{
				//如果存在常用语数据，则保存常用语
				if(vo.getCommentVO()!=null&&vo.getCommentVO().getCommentContent()!=null){
					WfEngine.getInstance().setComment(vo.getCommentVO(),cn);
				}	
				//获取流程实例参数条件属性			
				Vector vecData = new Vector();
				
				String SqlStr = "select a.WFID,a.WFAppID,a.orgid,a.formdata,b.NodeID,b.NodeName,b.CurrentNodeUser from wf_instance_whole_property a,wf_instance_node_property b where a.InstanceID=b.InstanceID and a.InstanceID=?";
				vecData = queryByInstanceID(SqlStr,InstanceID,cn);
				Vector vecRow = (Vector) vecData.elementAt(0);
				
				String wfid = (String) vecRow.elementAt(0);
				vo.setWFID(wfid);
				
				String WFAppID = (String) vecRow.elementAt(1);
				
				String orgid = (String) vecRow.elementAt(2);
				vo.setOrgid(orgid);
				
				String formdata = (String) vecRow.elementAt(3);
				if(vo.paramMap!=null&&vo.paramMap.size()!=0){
					vo.paramMap.putAll(StringUtils.convertStrToHashMap(formdata));
				}else{
					vo.paramMap = StringUtils.convertStrToHashMap(formdata);
				}
				
				//获取当前流程实例运行节点数据
				String NodeID = (String) vecRow.elementAt(4);
				VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
				vo.setNodeSign(wnp.NodeSign);
				String NodeName = (String) vecRow.elementAt(5);
				
				// The node the instance stands on is returned as the next node, so the caller can
				// resume there. A null CurrentNodeUser becomes "".
				obj.setNextNodeID(NodeID);
				obj.setNextNodeName(NodeName);
				obj.setNextNodeUser(vecRow.elementAt(6)==null?"":((String)vecRow.elementAt(6)).trim());
				
				//保存流程轨迹
				EVO votmp = new EVO();
				votmp.setInstanceID(InstanceID);
				votmp.setNodeID(NodeID);
				votmp.setNodeName(NodeName);
				votmp.setCurrentUserID(UserName);
				votmp.setNextNodeUser("-");
				votmp.setTip("执行流程唤醒操作，当前文档被唤醒重新进行办理！");
				votmp.setOrgid(orgid);
				wt.wfTrackUpdateNodeReord(votmp,cn);
				
				//更新当前流程实例节点状态
				executeParamUpdate("update wf_node_record set NodeStatus=? where InstanceID=? and NodeID=?",
						new String[] { "0", InstanceID, NodeID }, cn);	
				//更新实例状态
				executeParamUpdate("update wf_instance_whole_property set WFStatus=? where InstanceID=?",
						new String[] { "0", InstanceID }, cn);	
				
				//执行流程唤醒应用扩展
				WfEngine.getInstance().executeFlowAppExt("txtExtwake",vo,cn);
				AppExtFactory.getInstance().getAppExtClass(wfid).afterWake(vo, null);
				
				obj.setSign(0);
				obj.setTip("流程唤醒成功，当前文档已经被唤醒重新办理！");
				WfLog.log(2,"执行流程唤醒操作,调用方法webWakeWF(),当前用户："+UserName+",实例号："+InstanceID+",所属应用："+WFAppID);
			}
			
			if(bClose && !WfPropertyManager.getInstance().autocommit){
				cn.commit();
			}
		}catch (Exception e) {
			if(cn!=null&&bClose){
				try {
					if(!WfPropertyManager.getInstance().autocommit){
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}
				} catch (Exception ee) {
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			obj.setSign(1);
			obj.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
			WfLog.runtimeException(this,"webWakeWF",e);
			throw new WFException(e);
		} finally {
			if(cn!=null&&bClose){
				try{
					db.freeConnection(cn);
				}catch(Exception e){
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		
		WfLog.log(0,"执行操作：流程唤醒webWakeWF(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return obj;
	}
	
	/**
	 * 流程正常结束
	 * @param vo 相关参数
	 * @return EVO
	 * @throws WFException 系统异常
	 */
	public EVO wfEnd(EVO vo) throws WFException {
		
		long dst = System.currentTimeMillis();
		EVO obj = new EVO();		
		String InstanceID = vo.getInstanceID();
		String CurrentUserID = vo.getCurrentUserID();
		String NodeID = vo.getNodeID();
		
		WfLog.log(0,"流程结束webEndWF(),InstanceID:"+InstanceID+";CurrentUserID:"+CurrentUserID+";NodeID:"+NodeID);

		//判断参数合法性
		if(InstanceID==null||CurrentUserID==null||NodeID==null||InstanceID.equals("")||CurrentUserID.equals("")||NodeID.equals("")){
			WfLog.paramException(this,"webEndWF",vo);
			obj.setSign(1);
			obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0,"执行操作：流程结束webEndWF(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
			return obj;
		}
		
		DbControl db = DbControl.getInstance();
		WfEngine we = WfEngine.getInstance();
		Connection cn = null;
		boolean bClose =  true;
		try {
			if(vo.getConnection()!=null){
				cn = vo.getConnection();
				bClose = false;
			}else{
				// Unlike hang and wake, the connection is not stored on vo. It is passed to the
				// submit call explicitly instead.
				cn = db.getConnection();
			}
			String ifok = Permit.getInstance().ifCanEndWF(InstanceID,CurrentUserID,cn);
			if(!ifok.equals("ok")){
				obj.setSign(1);
				obj.setTip(ifok);

				WfLog.log(4,"执行流程结束异常："+ifok);
				WfLog.log(0,"执行操作：流程结束webEndWF(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
				return obj;
			}
			
			// A missing or blank next node defaults to "WFEND".
			if(vo.getNextNodeID()==null||vo.getNextNodeID().trim().length()==0){
				vo.setNextNodeID("WFEND");
			}
			// vo is replaced by the returned object.
			vo = we.wfEndWFWholeDocSubmit(vo,cn);
			// Commit happens before the success sign is set, so a commit failure takes the
			// exception path.
			if(bClose && !WfPropertyManager.getInstance().autocommit){
				cn.commit();
			}
			obj.setSign(0);
			obj.setTip("执行操作：流程结束成功");
			
		} catch (Exception e) {
			if(cn!=null&&bClose){
				try {
					if(!WfPropertyManager.getInstance().autocommit){
						cn.rollback();
					}
				} catch (Exception ee) {}
			}
			obj.setSign(1);
			obj.setTip("执行当前操作失败，请查看控制台异常信息并与流程管理员取得联系！");
			WfLog.runtimeException(this,"webEndWF",e);
			throw new WFException(e);
		} finally {
			if(cn!=null&&bClose){
				try{
					db.freeConnection(cn);
				}catch(Exception e){
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		
		WfLog.log(0,"执行操作：流程结束webEndWF(),用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return obj;
	}

}
