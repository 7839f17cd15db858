package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.exception.WFException;
import com.obmerex.echain.workflow.model.CommentVO;
import com.obmerex.echain.workflow.model.VO_wf_node_property;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Client-side entry points that check the request, choose a connection, call the WfEngine
 * singleton with it and log the elapsed time in milliseconds. When the EVO already carries a
 * connection, the caller owns it: nothing here commits, rolls back or frees it. Otherwise a
 * connection is borrowed from DbControl and always freed in the finally block.
 */
public class WfClient {
	
	/**
	 * Returns an empty map, without an exception, when InstanceID is null or empty.
	 */
	public HashMap getNodeControlFormField(EVO vo) throws WFException{
		
		long dst = System.currentTimeMillis();
		
		String InstanceID = vo.getInstanceID();
		
		WfLog.log(0, "获取节点表单可控字段信息getNodeControlFormField()," +
				"InstanceID:"+InstanceID);
		
		HashMap hm = new HashMap();
		
		if(InstanceID == null || InstanceID.equals("")){
			WfLog.paramException(this,"getNodeControlFormField",vo);

			WfLog.log(0, "执行操作：获取节点表单可控字段信息getNodeControlFormField()," +
					"用时:"+(System.currentTimeMillis() - dst)+"毫秒");
			return hm;
		}
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		// bClose stays true only for a connection borrowed here, and only such a connection is
		// freed below.
		boolean bClose = true;
		try {
			if(vo.getConnection()!=null){
				cn = vo.getConnection();
				bClose = false;
			}
			else{
				cn = db.getConnection();
			}
			WfEngine we = WfEngine.getInstance();
			hm = we.getNodeControlFormField(vo,cn);
		} catch (Exception e) {
			// Engine and connection failures reach the caller wrapped in WFException.
			throw new WFException(e);
		}finally{
			if(cn != null && bClose){
				try{
					db.freeConnection(cn);
				}
				catch(Exception e){
					WfLog.log(4,"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：获取节点表单可控字段信息getNodeControlFormField()," +
				"用时:"+(System.currentTimeMillis() - dst)+"毫秒");
		return hm;
	}
	
	/**
	 * A null or empty InstanceID or orgid is reported through sign 1 and a tip on the same vo, not
	 * by an exception.
	 */
	public EVO wfSaveJob(EVO vo) throws WFException{
		long dst = System.currentTimeMillis();
		String InstanceID = vo.getInstanceID();
		String FormFlow = vo.getFormflow();
		String orgid = vo.getOrgid();
		
		WfLog.log(0, "保存当前实例wfSaveJob(),InstanceID:"+InstanceID+"；" +
				"FormFlow:"+FormFlow);
		
		if(InstanceID == null || InstanceID.equals("") 
				|| orgid == null || orgid.equals("")){
			WfLog.paramException(this,"wfSaveJob",vo);
			vo.setSign(1);
			vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0, "执行操作：保存当前实例wfSaveJob()," +
					"用时:"+(System.currentTimeMillis() - dst)+"毫秒");
			return vo;
		}
		
		DbControl db = DbControl.getInstance();
		WfEngine we = WfEngine.getInstance();
		
		Connection cn = null;
		
		boolean bClose = true;
		
		try {
			if(vo.getConnection() != null){
				cn = vo.getConnection();
				bClose = false;
			}else{
				cn = db.getConnection();
				// The borrowed connection is also set on vo before the engine call, so the engine
				// receives it both ways.
				vo.setConnection(cn);
			}
			
			vo = we.wfSaveJob(vo,cn);
			
			// The commit is issued only for a borrowed connection and only when the autocommit
			// property is off; a caller-supplied connection is left for the caller to commit.
			if(bClose && !WfPropertyManager.getInstance().autocommit)
			{
				cn.commit();
			}
			
		} catch (Exception e) {
			if(cn != null && bClose){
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
			WfLog.runtimeException(this,"wfSaveJob",e);
			// sign and tip are set on the incoming vo before the throw, so a caller that still
			// holds that vo can read them.
			vo.setSign(1);
			vo.setTip("保存实例失败");
			throw new WFException(e);
		}
		finally{
			if(cn != null && bClose){
				try{
					db.freeConnection(cn);
				}
				catch(Exception e){
					WfLog.log(4,"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：保存当前实例wfSaveJob()," +
				"用时:"+(System.currentTimeMillis() - dst)+"毫秒");
		return vo;
	}
	
	/**
	 * Saves every EVO in vo.paramMap on one connection, so a borrowed connection commits or rolls
	 * back the whole batch together.
	 */
	public List wfBatchSaveJob(EVO vo) throws WFException{
		long dst = System.currentTimeMillis();
		List al = new ArrayList();	
		
		WfLog.log(0, "批量保存当前实例wfBatchSaveJob()");
		
		DbControl db = DbControl.getInstance();
		WfEngine we = WfEngine.getInstance();
		
		Connection cn = null;
		
		boolean bClose = true;
		
		try {
			if(vo.getConnection() != null){
				cn = vo.getConnection();
				bClose = false;
			}else{
				cn = db.getConnection();
			}
			
			Iterator it = vo.paramMap.keySet().iterator();
			while(it.hasNext()){
				EVO obj = null;
				String InstanceID = (String)it.next();
				obj = (EVO)vo.paramMap.get(InstanceID);
				// Null map entries are skipped and add nothing to the result list.
				if(obj == null){
					continue;
				}
				// The map key is used only for the lookup; the instance ID is taken from the entry
				// itself.
				InstanceID = obj.getInstanceID();
				WfLog.log(0,"处理批量保存任务，实例号："+InstanceID);
				// An entry without an instance ID is still added to the result, marked with sign 1
				// and a tip, and the loop goes on with the next entry.
				if(InstanceID == null || InstanceID.equals("")){
					obj.setSign(1);
					obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
				}
				else{
					obj = we.wfSaveJob(obj,cn);
				}
				al.add(obj);
			}
			
			/*
			 * 执行批量sql
			 */
			if(vo.getUserObject() != null && vo.getUserObject() instanceof Vector){
				// Runs after all saves and on the same connection, so the commit below covers
				// both.
				db.performBathSql((Vector)vo.getUserObject(), cn);
			}
			
			if(bClose && !WfPropertyManager.getInstance().autocommit)
			{
				cn.commit();
			}
			
		} catch (Exception e) {
			// Any failure, including one in the batch SQL, rolls back every save already made in
			// this batch.
			if(cn != null && bClose){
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
			WfLog.runtimeException(this,"wfBatchSaveJob",e);
			throw new WFException(e);
		}
		finally{
			if(cn != null && bClose){
				try{
					db.freeConnection(cn);
				}
				catch(Exception e){
					WfLog.log(4,"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：批量保存当前实例wfBatchSaveJob()," +
				"用时:"+(System.currentTimeMillis() - dst)+"毫秒");
		return al;
	}
	
	public HashMap getNodeControlFormAction(EVO vo) throws WFException{
		long dst = System.currentTimeMillis();
		
		String InstanceID = vo.getInstanceID();
		String UserName = vo.getCurrentUserID();
		String NodeID = vo.getNodeID(); 
		
		// These two defaults are what the caller gets when a parameter is missing; on success the
		// engine's map replaces them.
		HashMap hm = new HashMap();
		hm.put("track","1");
		hm.put("viewcomment","1");
		
		WfLog.log(0, "获取节点表单具有权限操作信息getNodeControlFormAction()," +
				"InstanceID:"+InstanceID+";CurrentUserID:"+UserName+"; NodeID:" + NodeID);
		
		if(InstanceID == null || InstanceID.equals("") 
				|| UserName == null || UserName.equals("")
				|| NodeID == null || NodeID.equals("") ){
			WfLog.paramException(this,"getNodeControlFormAction",vo);

			WfLog.log(0, "执行操作：获取节点表单具有权限操作信息getNodeControlFormAction()," +
					"用时:"+(System.currentTimeMillis() - dst)+"毫秒");
			return hm;
		}
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;
		try {
			if(vo.getConnection()!=null){
				cn = vo.getConnection();
				bClose = false;
			}
			else{
				cn = db.getConnection();
			}
			WfEngine we = WfEngine.getInstance();
			hm = we.getNodeControlFormAction(vo,cn);
		} catch (Exception e) {
			throw new WFException(e);
		}finally{
			if(cn != null && bClose){
				try{
					db.freeConnection(cn);
				}
				catch(Exception e){
					WfLog.log(4,"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：获取节点表单具有权限操作信息getNodeControlFormAction()," +
				"用时:"+(System.currentTimeMillis() - dst)+"毫秒");
		return hm;
	}
	
	/**
	 * 获得节点用户输入的意见
	 * @param evo
	 * @return CommentVO
	 * @throws WFException
	 */
	public CommentVO getUserComment(EVO evo) throws WFException {
		
		// InstanceID and userID are read from the CommentVO, not from the EVO itself.
		CommentVO cvo = evo.getCommentVO();
		
		long dst = System.currentTimeMillis();
		String InstanceID = cvo.getInstanceID();
		String userID = cvo.getUserID();
		
		WfLog.log(0, "获取节点用户输入的意见getUserComment()," +
				"InstanceID:"+InstanceID+";userID:"+userID);
		
		if(InstanceID == null || InstanceID.equals("") 
				|| userID == null || userID.equals("")){
			WfLog.paramException(this,"getUserComment",cvo);

			WfLog.log(0, "执行操作：获取节点用户输入的意见getUserComment()," +
					"用时:"+(System.currentTimeMillis() - dst)+"毫秒");
			// On missing parameters the CommentVO is returned unchanged.
			return cvo;
		}
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;
		try {
			if(evo.getConnection() != null){
				cn = evo.getConnection();
				bClose = false;
			}else{
				cn = db.getConnection();
			}
			WfEngine we = WfEngine.getInstance();
			cvo = we.getUserComment(cvo,cn);
		} catch (Exception e) {
			throw new WFException(e);
		}finally{
			if(cn != null && bClose){
				try{
					db.freeConnection(cn);
				}
				catch(Exception e){
					WfLog.log(4,"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：获取节点用户输入的意见getUserComment()," +
				"用时:"+(System.currentTimeMillis() - dst)+"毫秒");
		return cvo;
	}
	
	/**
	 * 获得流程当前所有的意见列表
	 * @param vo
	 * @return Vector
	 * @throws WFException
	 */
	public Vector getAllComments(EVO vo) throws WFException {
		
		long dst = System.currentTimeMillis();
		
		CommentVO cvo = vo.getCommentVO();
		String InstanceID = cvo.getInstanceID();
		String userID = cvo.getUserID();
		
		WfLog.log(0, "获取当前实例所有的意见列表getAllComments(),InstanceID:"+InstanceID+";userID:"+userID);
		
		Vector vecResult = new Vector();
		
		if(InstanceID == null || InstanceID.equals("") 
				|| userID == null || userID.equals("") ){
			WfLog.paramException(this,"getAllComments",vo);
			WfLog.log(0, "执行操作：获取当前实例所有的意见列表getAllComments()," +
					"用时:"+(System.currentTimeMillis() - dst)+"毫秒");
			return vecResult;
		}
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;
		try {
			if(vo.getConnection()!=null){
				cn = vo.getConnection();
				bClose = false;
			}
			else{
				cn = db.getConnection();
			}
			WfEngine we = WfEngine.getInstance();
			
			vecResult = we.getAllComments(cvo,cn);
		} catch (Exception e) {
			throw new WFException(e);
		}finally{
			if(cn != null && bClose){
				try{
					db.freeConnection(cn);
				}
				catch(Exception e){
					WfLog.log(4,"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：获取当前实例所有的意见列表getAllComments()," +
				"用时:"+(System.currentTimeMillis() - dst)+"毫秒");
		return vecResult;
	}
	
	/**
	 * 填写用户意见并提交
	 * @param vo
	 * @return boolean
	 * @throws WFException
	 */
	public boolean setComment(EVO vo) throws WFException {
		
		long dst = System.currentTimeMillis();
		
		CommentVO cvo = vo.getCommentVO();
		String InstanceID = cvo.getInstanceID();
		String userID = cvo.getUserID();
		
		WfLog.log(0, "填写意见提交setComment(),InstanceID:"+InstanceID+";userID:"+userID);
		
		// Blank comment content is rejected like a missing ID, with false and no exception.
		if(InstanceID == null || InstanceID.equals("") 
				|| userID == null || userID.equals("") 
				|| cvo.getCommentContent() == null || cvo.getCommentContent().equals("")){
			WfLog.paramException(this,"setComment",vo);
			WfLog.log(0, "执行操作：填写意见提交setComment()," +
					"用时:"+(System.currentTimeMillis() - dst)+"毫秒");
			return false;
		}
		boolean result = false;
		
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;
		try {
			if(vo.getConnection() != null){
				cn = vo.getConnection();
				bClose = false;
			}else{
				cn = db.getConnection();
			}
			WfEngine we = WfEngine.getInstance();
			result = we.setComment(cvo,cn);
			
			// Committed only for a borrowed connection with the autocommit property off, like in
			// wfSaveJob.
			if(bClose && !WfPropertyManager.getInstance().autocommit)
			{
				cn.commit();
			}
			
		} catch (Exception e) {
			if(cn != null && bClose){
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
			throw new WFException(e);
		}finally{
			if(cn != null && bClose){
				try{
					db.freeConnection(cn);
				}
				catch(Exception e){
					WfLog.log(4,"释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：填写意见提交setComment()," +
				"用时:"+(System.currentTimeMillis() - dst)+"毫秒");
		return result;
	}
	
	public EVO getNextNodeList(EVO vo) throws WFException {
		long dst = System.currentTimeMillis();

		// On invalid parameters the caller gets this new EVO with sign 1, not the vo it passed in.
		EVO obj = new EVO();
		
		String InstanceID = vo.getInstanceID();
		String CurrentUserID = vo.getCurrentUserID();
		String NodeID = vo.getNodeID();
		
		WfLog.log(0, "获取下一节点列表getNextNodeList()," + "InstanceID:"
				+ InstanceID + ";CurrentUserID:" + CurrentUserID + "; NodeID:"
				+ NodeID);

		if (InstanceID == null || CurrentUserID == null
				|| InstanceID.equals("") || CurrentUserID.equals("")
				|| NodeID == null || NodeID.equals("")) {
			WfLog.paramException(this, "getNextNodeList", vo);
			obj.setSign(1);
			obj.setTip("无效的参数");
			WfLog.log(0, "执行操作：获取下一节点列表getNextNodeList()," + "用时:"
					+ (System.currentTimeMillis() - dst) + "毫秒");
			return obj;
		}

		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;

		try {
			if (vo.getConnection() != null) {
				cn = vo.getConnection();
				bClose = false;
			} else {
				cn = db.getConnection();
			}
			WfEngine we = WfEngine.getInstance();
			
			// The node property comes from WFCache, not from the database connection.
			VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
			
			// Replaces any user object already on vo; the engine call below receives the node
			// property through it.
			vo.setUserObject(wnp);
			
			obj = we.getNextNodeList(vo, cn);

		} catch (Exception e) {
			throw new WFException(e);
		} finally {
			if (cn != null && bClose) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：获取下一节点列表getNextNodeList()," + "用时:"
				+ (System.currentTimeMillis() - dst) + "毫秒");
		return obj;
	}

}
