package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.DatetimeUtils;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.cache.WFCache;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Client entry points for resetting urgent-treatment deadlines, instance and task sign-in and
 * sign-off, easy workflow creation and hang-up, and lookups of workflow and node extended properties.
 */
public class WorkFlowClient{

	/**
	 * 重置流程过期处理
	 */
	public EVO resetUrgentTreat(EVO vo) throws Exception {
		long dst=System.currentTimeMillis();
		String InstanceID = vo.getInstanceID();
		String WFPlanEndTime=vo.getWFPlanEndTime();
		// Values longer than 19 characters are rejected. Values shorter than 5 characters are
		// treated as an offset further down, so the length alone decides how the value is read.
		if (InstanceID == null || InstanceID.equals("") ||
		    WFPlanEndTime==null || WFPlanEndTime.equals("")||WFPlanEndTime.length()>19) {			
			vo.setSign(1);
			vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0,"执行操作：重置流程过期处理resetUrgentTreat(),"+
			"用时:"+(System.currentTimeMillis()-dst)+"毫秒");			
			return vo;
		}
		DbControl db = DbControl.getInstance();
		//obtain connection
		Connection cn = null;
		// bClose is true only when this method opened the connection itself. A connection supplied
		// on the vo belongs to the caller, who commits, rolls back and frees it, so none of those
		// steps run for it here.
		boolean bClose=true;
		try {
			if(vo.getConnection()!=null){
				cn=vo.getConnection();
				bClose=false;
			}else 
				cn = db.getConnection();
			if(WFPlanEndTime.length()<5){
				//a short value is an offset counted from now
				String nowtime=DatetimeUtils.getNowDateTimeString();
				WFPlanEndTime=DatetimeUtils.convertDateTimeString(nowtime,WFPlanEndTime,"after");								
			}
			Vector vecFields = new Vector(); //设置修改值
			// The plan end time is written into WFNotificationTime. Single quotes in InstanceID
			// are doubled so they cannot end the SQL string literal, e.g. a'b becomes a''b.
			vecFields.addElement(new Field("WFNotificationTime", WFPlanEndTime));
			//执行更新主记录表的值
			db.doUpdate("wf_main_record", vecFields, "InstanceID='"
					+ InstanceID.replace("'", "''") + "'",cn);
			
			vo.setSign(0);
			vo.setTip("重置流程过期处理成功!");
			//process the transaction
			if (!WfPropertyManager.getInstance().autocommit&&bClose){
				cn.commit();
			}
		} catch (Exception e) {
			// Rollback is limited to connections opened here. A rollback failure is logged and the
			// original exception is still rethrown.
			if (cn != null&&bClose) {
				try {
					if (!WfPropertyManager.getInstance().autocommit){
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}
				} catch (Exception ee) {
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			// Sign and tip are set before rethrowing, so a caller that kept a reference to vo can
			// still read the failure.
			vo.setSign(1);
			vo.setTip("重置流程过期处理失败!"+e.toString());
			WfLog.runtimeException(this, "resetUrgentTreat", e);
			throw e;
		} finally {
			// Freeing runs on success and failure alike. A failure while freeing is logged and
			// does not replace the result or the exception.
			if (cn != null&&bClose) {
				try {
					db.freeConnection(cn); //释放连接
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,"执行操作：重置流程过期处理resetUrgentTreat(),"+
		"用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return vo;
	}

	/**
	 * 实例签收
	 */
	public EVO instanceSignIn(EVO vo) throws Exception {
		long dst=System.currentTimeMillis();
		String CurrentUserID = vo.getCurrentUserID();
		WfLog.log(0,"实例签收instanceSignIn(),InstanceID:"+vo.getInstanceID()+";CurrentUserID:"+CurrentUserID);
		// Only CurrentUserID is checked here. InstanceID is passed to the engine unchecked, unlike
		// in instanceSignOff.
		if (CurrentUserID == null || CurrentUserID.equals("")) {
			vo.setSign(1);
			vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0,"执行操作：实例签收instanceSignIn(),"+
			"用时:"+(System.currentTimeMillis()-dst)+"毫秒");			
			return vo;
		}
		DbControl db = DbControl.getInstance();
		WfEngine we = WfEngine.getInstance();
		//obtain connection
		Connection cn = null;
		boolean bClose=true;
		try {
			if(vo.getConnection()!=null){
				cn=vo.getConnection();
				bClose=false;
			}else {
				cn = db.getConnection();
				// The new connection is stored on vo before the engine call and is freed in
				// finally when this method returns.
				vo.setConnection(cn);
			}
			vo = we.instanceSignIn(vo,cn);
			//process the transaction
			if (!WfPropertyManager.getInstance().autocommit&&bClose){
				cn.commit();
			}
		} catch (Exception e) {
			if (cn != null&&bClose) {
				try {
					if (!WfPropertyManager.getInstance().autocommit){
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}
				} catch (Exception ee) {
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			WfLog.runtimeException(this, "instanceSignIn", e);
			throw e;
		} finally {
			if (cn != null&&bClose) {
				try {
					db.freeConnection(cn); //释放连接
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,"执行操作：实例签收instanceSignIn(),InstanceID:"+vo.getInstanceID()+";"+
		"用时:"+(System.currentTimeMillis()-dst)+"毫秒");			
		return vo;
	}

	/**
	 * 批量实例签收
	 */
	public List batchInstanceSignIn(List list) throws Exception {
		long dst=System.currentTimeMillis();
		EVO vo = null;
		List al = new ArrayList();
		WfLog.log(0,"批量实例签收batchInstanceSignIn()");
		DbControl db = DbControl.getInstance();
		WfEngine we = WfEngine.getInstance();
		//obtain connection
		Connection cn = null;
		try {
			cn = db.getConnection();
			// All items share one connection and are committed once after the loop. Any exception
			// rolls back every item in the batch and returns no list. A null list fails at size().
			// Null entries are skipped and left out of the result.
			for (int i = 0; i < list.size(); i++) {
				vo = (EVO) list.get(i);
				if (vo != null) {
					String InstanceID = vo.getInstanceID();
					String CurrentUserID = vo.getCurrentUserID();
					WfLog.log(0,"处理批量实例签收，当前用户："+CurrentUserID+";实例号："+InstanceID);
					// An entry with a missing InstanceID or CurrentUserID does not stop the batch.
					// It is marked with sign 1 and still added to the result.
					if (InstanceID == null || CurrentUserID == null || InstanceID.equals("")
							|| CurrentUserID.equals("")) {
						vo.setSign(1);
						vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
					} else
					    vo = we.instanceSignIn(vo,cn);
					al.add(vo);
				}
			}

			//process the transaction
			if (!WfPropertyManager.getInstance().autocommit)
				cn.commit();

		} catch (Exception e) {
			if (cn != null) {
				try {
					if (!WfPropertyManager.getInstance().autocommit){
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}
				} catch (Exception ee) {
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			WfLog.runtimeException(this, "batchInstanceSignIn", e);
			throw e;
		} finally {
			if (cn != null) {
				try {
					db.freeConnection(cn); //释放连接
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,"执行操作：批量实例签收batchInstanceSignIn(),"+
		"用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return al;
	}

	/**
	 * 实例撤销签收
	 */
	public EVO instanceSignOff(EVO vo) throws Exception {
		long dst=System.currentTimeMillis();
		String InstanceID = vo.getInstanceID();
		String CurrentUserID = vo.getCurrentUserID();
		WfLog.log(0,"实例撤销签收instanceSignOff(),InstanceID:"+InstanceID+";CurrentUserID:"+CurrentUserID);
		if (InstanceID == null || InstanceID.equals("") || CurrentUserID == null
				|| CurrentUserID.equals("")) {
			vo.setSign(1);
			vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0,"执行操作：实例撤销签收instanceSignOff(),"+
			"用时:"+(System.currentTimeMillis()-dst)+"毫秒");			
			return vo;
		}
		DbControl db = DbControl.getInstance();
		WfEngine we = WfEngine.getInstance();
		//obtain connection
		Connection cn = null;
		boolean bClose=true;
		try {
			if(vo.getConnection()!=null){
				cn=vo.getConnection();
				bClose=false;
			}else {
				cn = db.getConnection();
				vo.setConnection(cn);
			}
			vo = we.instanceSignOff(vo,cn);
			//process the transaction
			if (!WfPropertyManager.getInstance().autocommit&&bClose){
				cn.commit();
			}
		} catch (Exception e) {
			if (cn != null&&bClose) {
				try {
					if (!WfPropertyManager.getInstance().autocommit){
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}
				} catch (Exception ee) {
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			WfLog.runtimeException(this, "instanceSignOff", e);
			throw e;
		} finally {
			if (cn != null&&bClose) {
				try {
					db.freeConnection(cn); //释放连接
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,"执行操作：实例撤销签收instanceSignOff(),"+
		"用时:"+(System.currentTimeMillis()-dst)+"毫秒");
		return vo;
	}

	/**
	 * 任务认领
	 */
	public EVO taskSignIn(EVO vo) throws Exception {
		long dst=System.currentTimeMillis();
		String CurrentUserID = vo.getCurrentUserID();
		WfLog.log(0,"任务认领taskSignIn(),InstanceID:"+vo.getInstanceID()+";CurrentUserID:"+CurrentUserID);
		if (CurrentUserID == null || CurrentUserID.equals("")) {
			vo.setSign(1);
			vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0,"执行操作：任务认领taskSignIn()失败,"+
			"用时:"+(System.currentTimeMillis()-dst)+"毫秒");			
			return vo;
		}
		DbControl db = DbControl.getInstance();
		WfEngine we = WfEngine.getInstance();
		//obtain connection
		Connection cn = null;
		boolean bClose=true;
		try {
			if(vo.getConnection()!=null){
				cn=vo.getConnection();
				bClose=false;
			}else {
				// Unlike the instance methods, the opened connection is not stored on vo.
				cn = db.getConnection();
			}
			vo = we.taskSignIn(vo,cn);
			//process the transaction
			if (!WfPropertyManager.getInstance().autocommit&&bClose){
				cn.commit();
			}
		} catch (Exception e) {
			if (cn != null&&bClose) {
				try {
					if (!WfPropertyManager.getInstance().autocommit){
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}
				} catch (Exception ee) {
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			WfLog.runtimeException(this, "taskSignIn", e);
			throw e;
		} finally {
			if (cn != null&&bClose) {
				try {
					db.freeConnection(cn); //释放连接
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,"执行操作：任务认领taskSignIn(),InstanceID:"+
				vo.getInstanceID()+";"+"用时:"+
				(System.currentTimeMillis()-dst)+"毫秒");			
		return vo;
	}

	/**
	 * 撤销任务认领
	 */
	public EVO taskSignOff(EVO vo) throws Exception {
		long dst=System.currentTimeMillis();
		String InstanceID = vo.getInstanceID();
		String CurrentUserID = vo.getCurrentUserID();
		WfLog.log(0,"撤销任务认领taskSignOff(),InstanceID:"+InstanceID+";CurrentUserID:"+CurrentUserID);
		if (InstanceID == null || InstanceID.equals("") || CurrentUserID == null
				|| CurrentUserID.equals("")) {
			vo.setSign(1);
			vo.setTip("执行当前操作时出现异常，原因是：您传入的参数不合法！");
			WfLog.log(0,"执行操作：撤销任务认领taskSignOff()失败,"+
			"用时:"+(System.currentTimeMillis()-dst)+"毫秒");			
			return vo;
		}
		DbControl db = DbControl.getInstance();
		WfEngine we = WfEngine.getInstance();
		//obtain connection
		Connection cn = null;
		boolean bClose=true;
		try {
			if(vo.getConnection()!=null){
				cn=vo.getConnection();
				bClose=false;
			}else {
				cn = db.getConnection();
			}
			vo = we.taskSignOff(vo,cn);
			//process the transaction
			if (!WfPropertyManager.getInstance().autocommit&&bClose){
				cn.commit();
			}
		} catch (Exception e) {
			if (cn != null&&bClose) {
				try {
					if (!WfPropertyManager.getInstance().autocommit){
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}
				} catch (Exception ee) {
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			WfLog.runtimeException(this, "taskSignOff", e);
			throw e;
		} finally {
			if (cn != null&&bClose) {
				try {
					db.freeConnection(cn); //释放连接
				} catch (Exception e) {
					WfLog.log(4, "释放当前数据库连接时出现异常");
					e.printStackTrace();
				}
			}
		}
		WfLog.log(0,"执行操作：撤销任务认领taskSignOff(),"+
		"用时:"+(System.currentTimeMillis()-dst)+"毫秒");			
		return vo;
	}


	/**
	 * Delegates straight to WfManager, with no argument checks, connection handling or timing log
	 * here.
	 */
	public String createEasyWF(EVO vo) throws Exception{
		return WfManager.getInstance().createEasyWF(vo);
	}

	public boolean hangupEasyWF(EVO vo) throws Exception{
		return WfManager.getInstance().hangupEasyWF(vo);
	}
	/**
	 * obtain the extended properties defined by user
	 * @param wfid
	 * @return Map
	 */
	public Map getWFExtProperties(String wfid) throws Exception{
		// A null or empty id yields a new empty map instead of a cache lookup.
		if(wfid==null||wfid.equals(""))
			return new HashMap();
		// The map is taken from the cached workflow object, not built for this call.
		return WFCache.getInstance().getCacheWFObj(wfid).hmAppExtProperty;
	}
	/**
	 * obtain the extended properties defined by user
	 * @param nodeid
	 * @return Map
	 */
	public Map getWFNodeExtProperties(String nodeid) throws Exception{
		// "-" is treated like a missing node id and yields an empty map.
		if(nodeid==null||nodeid.equals("")||nodeid.equals("-"))
			return new HashMap();
		return WFCache.getInstance().getNodeProperty(nodeid).hmAppExtProperty;
	}
}
