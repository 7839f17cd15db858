package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.model.CommentVO;
import com.obmerex.echain.workflow.model.VO_wf_node_property;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Client entry point: each method checks its parameters, uses the caller's connection or takes one
 * from DbControl, delegates to WfEngine with it and logs the elapsed milliseconds.
 */
public class WorkFlowClient {

	/**
	 * 获取节点表单可控字段信息
	 * 
	 * @param vo
	 *            EVO instanceid
	 * @return HashMap
	 */
	public HashMap getNodeControlFormField(EVO vo) throws Exception {
		long dst = System.currentTimeMillis();
		String InstanceID = vo.getInstanceID();
		WfLog.log(0, "获取节点表单可控字段信息getNodeControlFormField(),InstanceID:" + InstanceID);
		if (InstanceID == null || InstanceID.equals("")) {
			WfLog.paramException(this, "getNodeControlFormField", vo);
			WfLog.log(0, "执行操作：获取节点表单可控字段信息getNodeControlFormField(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
			return new HashMap();
		}
		WfEngine we = null;
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		// Only a connection taken here is committed, rolled back or freed by this class. A
		// caller-supplied connection is never committed here, so that caller owns the transaction.
		boolean bClose = true;
		HashMap hm= new HashMap();
		try {
			// a connection supplied by the caller is left open for the caller
			if(vo.getConnection()!=null){
				cn = vo.getConnection();
				bClose = false;
			}else{
				cn = db.getConnection();
			}
			we = WfEngine.getInstance();
			hm = we.getNodeControlFormField(vo, cn);
		} catch (Exception e) {
			throw e;
		} finally {
			if (cn != null&&bClose) {
				try{
					// A failure to free is logged and swallowed, so it cannot replace the result
					// or the exception already in flight.
					db.freeConnection(cn);
				}catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：获取节点表单可控字段信息getNodeControlFormField(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");

		return hm;
	}
	/**
	 * 保存当前实例
	 * 
	 * @param vo
	 *            EVO instanceid,formflow,orgid
	 * @throws Exception
	 * @return EVO sign为1表示保存失败
	 */

	public EVO wfSaveJob(EVO vo) throws Exception {
		long dst = System.currentTimeMillis();

		String InstanceID = vo.getInstanceID();
		String FormFlow = vo.getFormflow();
		String orgid = vo.getOrgid();
		WfLog.log(0, "保存当前实例wfSaveJob(),InstanceID:" + InstanceID + "；FormFlow:" + FormFlow);
		// Both the instance ID and orgid are required. On bad input this returns the same vo with
		// sign 1 instead of throwing.
		if (InstanceID == null || InstanceID.equals("") || orgid == null || orgid.equals("")) {
			WfLog.paramException(this, "wfSaveJob", vo);
			vo.setSign(1);
			vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0, "执行操作：保存当前实例wfSaveJob(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
			return vo;
		}
		WfEngine we = null;
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;		
		we = WfEngine.getInstance();
		try {
			if(vo.getConnection()!=null){
				cn = vo.getConnection();
				bClose = false;
			}else{
				cn = db.getConnection();
				// The connection is also stored on vo. bClose stays true, so it is still committed
				// and freed below.
				vo.setConnection(cn);
			}
			
			vo = we.wfSaveJob(vo, cn);

			// Commits only when autocommit is off and the connection was taken here.
			if(!WfPropertyManager.getInstance().autocommit&&bClose){
				cn.commit();
			}
		} catch (Exception e) {
			if (cn != null&&bClose){
				try{
					if (!WfPropertyManager.getInstance().autocommit) {
						WfLog.log(4,"处理过程异常，开始执行回滚");
						cn.rollback();
					}
				}catch (Exception ee) {					
					// A rollback failure is only logged, so the original exception is the one
					// rethrown.
					WfLog.log(4,"回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			WfLog.runtimeException(this, "wfSaveJob", e);
			// If the engine threw, vo is still the input object; sign and tip are set on it before
			// rethrowing.
			vo.setSign(1);
			vo.setTip("保存实例失败");
			throw e;
		} finally {
			if (cn != null&&bClose) {
				try{
					db.freeConnection(cn);
				}catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,
				"执行操作：保存当前实例wfSaveJob(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
		return vo;
	}

	/**
	 * 批量保存实例
	 * 
	 * @param vo
	 *            paramMap中存放待保存的EVO
	 * @return 每个实例的处理结果EVO
	 * @throws Exception
	 */
	public List wfBatchSaveJob(EVO vo) throws Exception {
		long dst = System.currentTimeMillis();
		List al = new ArrayList();
		WfLog.log(0,"批量保存当前实例wfBatchSaveJob()");
		DbControl db = DbControl.getInstance();
		WfEngine we = WfEngine.getInstance();
		Connection cn = null;
		boolean bClose = true;
		try{
			if(vo.getConnection()!=null){
				cn = vo.getConnection();
				bClose = false;
			}else{
				cn = db.getConnection();
			}
			// All entries are saved on one connection with one commit at the end, so an exception
			// in any save rolls back the whole batch when the connection is owned here. Results
			// follow the key set's iteration order.
			Iterator it = vo.paramMap.keySet().iterator();
			EVO obj = null;
			String InstanceID = null;
			while (it.hasNext()) {
				InstanceID = (String) it.next();
				obj = (EVO) vo.paramMap.get(InstanceID);
				// Null entries are skipped and leave no entry in the result list.
				if (obj == null) {
					continue;
				}
				// The save uses the entry's own instance ID, not its map key.
				InstanceID = obj.getInstanceID();
				WfLog.log(0,"处理批量保存任务，实例号：" + InstanceID);
				// A bad entry is marked with sign 1 and still added to the result; it does not
				// stop the rest of the batch.
				if (InstanceID == null || InstanceID.equals("")) {
					obj.setSign(1);
					obj.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
				} else {
					obj = we.wfSaveJob(obj, cn);
				}
				al.add(obj);
			}
			// extra SQL statements passed in the user object run in the same transaction
			if (vo.getUserObject() != null && vo.getUserObject() instanceof Vector) {
				// These statements run after every save, so if they fail the saves are rolled back
				// with them when the connection is owned here.
				db.performBathSql((Vector) vo.getUserObject(), cn);
			}
			if(!WfPropertyManager.getInstance().autocommit&&bClose){
				cn.commit();
			}
		}catch(Exception e){
			if (cn != null&&bClose){
				try{
					if (!WfPropertyManager.getInstance().autocommit){
						WfLog.log(4,"处理过程异常，开始执行回滚");
						cn.rollback();
					}
				}catch (Exception ee) {					
					WfLog.log(4,"回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			WfLog.runtimeException(this, "wfBatchSaveJob", e);
			throw e;
		}finally {
			if (cn != null&&bClose) {
				try{
					db.freeConnection(cn);
				}catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,
				"执行操作：批量保存当前实例wfBatchSaveJob(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
		return al;
	}

	/**
	 * 获取节点表单具有权限操作信息
	 * 
	 * @param vo
	 *            EVO instanceid,currentuserid,nodeid
	 * @return HashMap
	 */
	public HashMap getNodeControlFormAction(EVO vo) throws Exception {
		long dst = System.currentTimeMillis();
		String InstanceID = vo.getInstanceID();
		String UserName = vo.getCurrentUserID();
		String NodeID = vo.getNodeID();
		HashMap hm = new HashMap();
		// These defaults are returned only on bad input. On success the engine's map replaces this
		// one entirely.
		hm.put("track", "1");
		hm.put("viewcomment", "1");
		WfLog.log(0, "获取节点表单具有权限操作信息getNodeControlFormAction()," + "InstanceID:" + InstanceID
				+ ";CurrentUserID:" + UserName + "; NodeID:" + NodeID);
		if (InstanceID == null || InstanceID.equals("") || UserName == null || UserName.equals("")
				|| NodeID == null || NodeID.equals("")) {
			WfLog.paramException(this, "getNodeControlFormAction", vo);
			WfLog.log(0,
					"执行操作：获取节点表单具有权限操作信息getNodeControlFormAction(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
			return hm;
		}
		WfEngine we = null;
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;
		try {
			if(vo.getConnection()!=null){
				cn = vo.getConnection();
				bClose = false;
			}else{
				cn = db.getConnection();
			}
			we = WfEngine.getInstance();
			hm = we.getNodeControlFormAction(vo, cn);
		} catch (Exception e) {
			throw e;
		} finally {
			if (cn != null&&bClose) {
				try{
					db.freeConnection(cn);
				}catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,
				"执行操作：获取节点表单具有权限操作信息getNodeControlFormAction(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
		return hm;
	}

	/**
	 * 获取节点用户输入的意见
	 * 
	 * @param evo
	 *            EVO commentvo
	 * @return CommentVO
	 */
	public CommentVO getUserComment(EVO evo) throws Exception {
		// The comment VO must be set; a null one fails here, before any parameter check.
		CommentVO cvo = evo.getCommentVO();
		long dst = System.currentTimeMillis();
		String InstanceID = cvo.getInstanceID();
		String userID = cvo.getUserID();
		WfLog.log(0, "获取节点用户输入的意见getUserComment()," + "InstanceID:" + InstanceID + ";userID:" + userID);
		if (InstanceID == null || InstanceID.equals("") || userID == null || userID.equals("")) {
			WfLog.paramException(this, "getUserComment", cvo);
			WfLog.log(0,
					"执行操作：获取节点用户输入的意见getUserComment(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
			// On bad input the comment VO is returned unchanged and the database is not touched.
			return cvo;
		}
		WfEngine we = null;
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;
		try {
			if(evo.getConnection()!=null){
				cn = evo.getConnection();
				bClose = false;
			}else{
				cn = db.getConnection();
			}
			we = WfEngine.getInstance();
			cvo = we.getUserComment(cvo, cn);
		} catch (Exception e) {
			throw e;
		} finally {
			if (cn != null&&bClose) {
				try{
					db.freeConnection(cn);
				}catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,
				"执行操作：获取节点用户输入的意见getUserComment(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
		return cvo;
	}

	/**
	 * 获取当前实例所有的意见列表
	 * 
	 * @param vo
	 *            EVO commentvo
	 * @return Vector
	 */
	public Vector getAllComments(EVO vo) throws Exception {
		long dst = System.currentTimeMillis();
		CommentVO cvo = vo.getCommentVO();
		String InstanceID = cvo.getInstanceID();
		String userID = cvo.getUserID();
		WfLog.log(0, "获取当前实例所有的意见列表getAllComments()," + "InstanceID:" + InstanceID + ";userID:" + userID);
		Vector vecResult = new Vector();
		if (InstanceID == null || InstanceID.equals("") || userID == null || userID.equals("")) {
			WfLog.paramException(this, "getAllComments", vo);
			WfLog.log(0,
					"执行操作：获取当前实例所有的意见列表getAllComments(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
			return vecResult;
		}
		WfEngine we = null;
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;
		try {
			if(vo.getConnection()!=null){
				cn = vo.getConnection();
				bClose = false;
			}else{
				cn = db.getConnection();
			}
			we = WfEngine.getInstance();
			vecResult = we.getAllComments(cvo, cn, vo.isExb());
		} catch (Exception e) {
			throw e;
		} finally {
			if (cn != null&&bClose) {
				try{
					db.freeConnection(cn);
				}catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,
				"执行操作：获取当前实例所有的意见列表getAllComments(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
		return vecResult;
	}

	/**
	 * 填写意见提交
	 * 
	 * @param vo
	 *            EVO commentvo
	 * @return boolean
	 */
	public boolean setComment(EVO vo) throws Exception {
		long dst = System.currentTimeMillis();
		CommentVO cvo = vo.getCommentVO();
		String InstanceID = cvo.getInstanceID();
		String userID = cvo.getUserID();
		WfLog.log(0, "填写意见提交setComment()," + "InstanceID:" + InstanceID + ";userID:" + userID);
		// Empty comment content counts as bad input and returns false without opening a
		// connection.
		if (InstanceID == null || InstanceID.equals("") || userID == null || userID.equals("") || cvo.getCommentContent() == null
				|| cvo.getCommentContent().equals("")) {
			WfLog.paramException(this, "setComment", vo);
			WfLog.log(0, "执行操作：填写意见提交setComment(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
			return false;
		}
		boolean result = false;
		WfEngine we = null;
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;
		try {
			if(vo.getConnection()!=null){
				cn = vo.getConnection();
				bClose = false;
			}else{
				cn = db.getConnection();
			}
			we = WfEngine.getInstance();
			result = we.setComment(cvo, cn);
			if(!WfPropertyManager.getInstance().autocommit&&bClose){
				cn.commit();
			}
		} catch (Exception e) {
			if (cn != null&&bClose){
				try{
					if (!WfPropertyManager.getInstance().autocommit) {
						WfLog.log(4,"处理过程异常，开始执行回滚");
						cn.rollback();
					}
				}catch (Exception ee) {					
					WfLog.log(4,"回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			throw e;
		} finally {
			if (cn != null&&bClose) {
				try{
					db.freeConnection(cn);
				}catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0, "执行操作：填写意见提交setComment(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
		return result;
	}

	/**
	 * 从当前节点ID获得下一节点列表
	 * 
	 * @param vo
	 *            EVO instanceid,currentuserid,nodeid
	 * @return EVO
	 * @throws Exception
	 */
	public EVO getNextNodeList(EVO vo) throws Exception {
		long dst = System.currentTimeMillis();
		// On bad input this fresh EVO with sign 1 is returned, not the caller's vo.
		EVO obj = new EVO();
		String InstanceID = vo.getInstanceID();
		String CurrentUserID = vo.getCurrentUserID();
		String NodeID = vo.getNodeID();
		WfLog.log(0,
				"获取下一节点列表getNextNodeList()," + "InstanceID:" + InstanceID + ";CurrentUserID:" + CurrentUserID
						+ "; NodeID:" + NodeID);
		if (InstanceID == null || CurrentUserID == null || InstanceID.equals("") || CurrentUserID.equals("")
				|| NodeID == null || NodeID.equals("")) {
			WfLog.paramException(this, "getNextNodeList", vo);
			obj.setSign(1);
			obj.setTip("无效的参数");
			WfLog.log(0,
					"执行操作：获取下一节点列表getNextNodeList(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
			return obj;
		}
		WfEngine we = null;
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		boolean bClose = true;
		try {
			if(vo.getConnection()!=null){
				cn = vo.getConnection();
				bClose = false;
			}else{
				cn = db.getConnection();
			}
			we = WfEngine.getInstance();
			// the engine reads the current node's property from the user object
			VO_wf_node_property wnp = WFCache.getInstance().getNodeProperty(NodeID);
			// The caller's previous user object on vo is overwritten and not restored.
			vo.setUserObject(wnp);
			obj = we.getNextNodeList(vo, cn);
		} catch (Exception e) {
			throw e;
		} finally {
			if (cn != null&&bClose) {
				try{
					db.freeConnection(cn);
				}catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,
				"执行操作：获取下一节点列表getNextNodeList(),用时:" + (System.currentTimeMillis() - dst) + "毫秒");
		return obj;
	}
	

	
}
