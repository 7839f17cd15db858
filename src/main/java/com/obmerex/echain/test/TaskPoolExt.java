/*
 * Completes a pool task in four steps: it checks that the pool is registered in wf_taskpool, reads
 * the claimer and the workflow position from the pool's table, runs wfCompleteJob as that claimer,
 * and then deletes the row. Every statement uses the caller's connection. The four sign-in and
 * sign-off hooks return null and do nothing else.
 */
package com.obmerex.echain.test;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.ext.taskpool.ITpPolicy;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.workflow.engine.EVO;
import com.obmerex.echain.workflow.engine.WfClient;
import com.obmerex.echain.workflow.exception.WFException;

import java.sql.Connection;
import java.util.Map;
import java.util.Vector;

/**
 * 项目池缺省策略：项目池未设置tppolicy时，TaskPool使用本类。
 * 认领与撤销认领由TaskPool自己更新任务表，前后处理不再做其他事；
 * 任务办理时以认领人提交任务所在的流程节点，提交成功后从项目池任务表中删除该任务。
 * TaskPool按自己的参数顺序调用本类，各方法的参数名即按TaskPool的实参命名。
 */
public class TaskPoolExt implements ITpPolicy {

	/**
	 * @Desc 项目池任务办理
	 * @param tpid：项目池ID（即任务表名）
	 * @param taskseq：任务序号
	 * @param taskid：任务ID
	 * @param orgid：组织机构ID
	 * @param instanceid：流程实例ID（取任务表中的值）
	 * @param nodeid：流程节点ID（取任务表中的值）
	 * @param map：提交给流程引擎的参数（表单值），可为null
	 * @param con：TaskPool的连接，事务由TaskPool提交或回滚
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void taskComplete(String tpid, String taskseq, String taskid,
			String orgid, String instanceid, String nodeid, Map map,
			Connection con) throws WFException {
		DbControl db = DbControl.getInstance();
		try {
			// tpid is spliced into SQL as a table name: only a pool that TaskPool.add created (its
			// name checked there) is accepted.
			Vector vecPool = db.performQueryPS("select tpid from wf_taskpool where tpid=?", new Object[]{tpid}, con);
			// A pool id that is not registered in wf_taskpool is refused here, before it is
			// spliced into the next query.
			if (vecPool == null || vecPool.isEmpty())
				throw new WFException("无效的项目池ID：" + tpid);
			Vector vecData = db.performQueryPS("select claimer,instanceid,nodeid from " + tpid + " where taskid=?", new Object[]{taskid}, con);
			if (vecData == null || vecData.isEmpty())
				throw new WFException("项目池" + tpid + "中不存在任务：" + taskid);
			// If taskid matches more than one row, only the first row returned is used.
			Vector vecRow = (Vector) vecData.elementAt(0);
			String claimer = (String) vecRow.elementAt(0);
			if (claimer == null || claimer.length() == 0)
				throw new WFException("任务尚未认领，不能办理：" + taskid);

			EVO vo = new EVO();
			vo.setOrgid(orgid);
			// The job is completed as the claimer read from the table, not as a user passed in by
			// the caller.
			vo.setCurrentUserID(claimer);
			vo.setInstanceID((String) vecRow.elementAt(1));
			vo.setNodeID((String) vecRow.elementAt(2));
			if (map != null)
				vo.paramMap.putAll(map);
			vo.setConnection(con);
			vo = WfClient.getInstance().wfCompleteJob(vo);
			// Both plain success and success that ends the instance count as success; any other
			// sign aborts with the engine's tip before the row is deleted.
			if (vo.getSign() != EVO.SIGN_SUCCESS && vo.getSign() != EVO.SIGN_SUCCESS_END)
				throw new WFException(vo.getTip());

			// The delete runs only after the workflow step has succeeded, so a task that fails to
			// complete stays in the pool.
			db.performSqlPS("delete from " + tpid + " where taskid=?", new Object[]{taskid}, con);
			WfLog.log(2, "【任务池模块】任务办理完成,tpid=" + tpid + ",taskid=" + taskid + ",办理人=" + claimer + "," + vo.getTip());
		} catch (WFException e) {
			// A WFException passes through unchanged, while any other failure, such as a SQL
			// error, is wrapped in a WFException.
			throw e;
		} catch (Exception e) {
			throw new WFException(e);
		}
	}

	public Object beforeTaskSignIn(String tpid, String taskseq, String taskid, String tasksign, String userid, Connection con) throws Exception {
		return null;
	}

	public Object afterTaskSignIn(String tpid, String taskseq, String taskid, String userid, Connection con) throws Exception {
		return null;
	}

	public Object beforeTaskSignOff(String tpid, String taskid, String userid, Connection con) throws Exception {
		return null;
	}

	public Object afterTaskSignOff(String tpid, String taskid, String userid, Connection con) throws Exception {
		return null;
	}
}
