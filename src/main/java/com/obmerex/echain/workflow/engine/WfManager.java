/*
 * Administers workflow definitions and their live or finished instances through a single eagerly
 * created instance. Each delete or clear method takes a DbControl connection, runs or queues its
 * SQL, and reloads WFCache where definitions change. It commits only when the autocommit property
 * is off, rolls back on failure, and frees the connection in finally. The inspection methods read
 * one instance's rows into insertion-ordered maps. createEasyWF builds a linear flow as nested
 * maps and issues it through FlowData, while hangupEasyWF marks issued XML definitions with status
 * U on disk.
 */
package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.definition.FlowData;
import com.obmerex.echain.workflow.exception.WFException;
import com.obmerex.echain.workflow.model.VO_wf_whole_property;
import com.obmerex.echain.workflow.model.WfModelFactory;
import com.obmerex.echain.workflow.model.WfModelIF;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class WfManager {

	/**
	 * Assigned once in the static initializer below and never reassigned, so getInstance needs no
	 * locking and never returns null.
	 */
	private static WfManager _instance = null;

	/**
	 * 构造方法
	 * 
	 */
	private WfManager() {
	}

	static {
		_instance = new WfManager();
	}

	/**
	 * 静态方法，返回该类的对象(预加载)
	 * 
	 * @return WfManager
	 */
	public static WfManager getInstance() {
		return _instance;
	}

	/**
	 * Doubles each single quote so the value can sit inside a single-quoted SQL literal, e.g. a'b
	 * becomes a''b; null passes through unchanged.
	 */
	private static String escapeSql(String s) {
		return s == null ? null : s.replaceAll("'", "''");
	}

	/**
	 * Prefixes each backslash and each double quote with a backslash so the value can be spliced
	 * into a double-quoted string inside generated script text, e.g. a"b becomes a\"b. Backslashes
	 * must be doubled first, otherwise the backslashes added before quotes would be doubled too.
	 */
	private static String escapeScript(String s) {
		return s == null ? null : s.replaceAll("\\\\", "\\\\\\\\").replaceAll(
				"\"", "\\\\\"");
	}

	/**
	 * 清空所有流程
	 * 
	 * @return boolean 是否成功
	 */
	public boolean ClearAllWF() {
		long startTime = System.currentTimeMillis();
		boolean result = false;
		WfLog.log(0, "清空流程ClearAllWF()");
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		try {
			// Instance tables are emptied first through ClearAllWFInstance, which obtains, commits
			// and frees its own connection; its boolean result is ignored here.
			ClearAllWFInstance();
			// 删除模型
			WfModelFactory.getInstance().getIMPClass().clearAllModel(
					WFCache.getInstance());
			cn = db.getConnection();
			Vector vecRow = new Vector();
			vecRow.add("delete from wf_studio");
			vecRow.add("delete from wf_clob");
			// result reflects only this batch deleting the wf_studio and wf_clob rows; the cache
			// reload that follows reads the now empty definitions.
			result = db.performBathSql(vecRow, cn);
			// 重新load流程到缓存
			WFCache.getInstance().reloadData();
			// 提交事务
			if (!WfPropertyManager.getInstance().autocommit) {
				cn.commit();
			}
		} catch (Exception e) {
			if (cn != null) {
				try {
					if (!WfPropertyManager.getInstance().autocommit) {
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}
				} catch (Exception ee) {
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			// result is reset to false before the exception is passed to WfLog.runtimeException,
			// so a failure after the batch does not leave it true.
			result = false;
			WfLog.runtimeException(this, "ClearAllWF", e);
		} finally {
			try {
				// Called on every path, even when cn is still null because getConnection failed.
				db.freeConnection(cn);
			} catch (Exception e) {
				WfLog.log(4, "释放当前数据库连接时出现异常");
				e.printStackTrace();
			}
		}
		WfLog.log(0, "执行操作：清空流程ClearAllWF(),用时:"
				+ (System.currentTimeMillis() - startTime) + "毫秒");
		return result;
	}

	/**
	 * 删除所有挂起的历史版本的流程
	 * 
	 * @return int 删除的流程数
	 */
	public int ClearAllHangUpWF() {
		long startTime = System.currentTimeMillis();
		int n = 0;
		WfLog.log(0, "删除所有挂起的历史版本流程ClearAllHangUpWF()");
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		// The model implementation and cache are fetched once and reused for every wfid in the
		// loop.
		WfModelIF wfmodelif = WfModelFactory.getInstance().getIMPClass();
		WFCache wfcache = WFCache.getInstance();
		try {
			cn = db.getConnection();
			// Rows in state 'O' are the ones this method removes. Their models are deleted first,
			// because the wfid list comes from the very rows deleted afterwards.
			Vector vecData = db.performQuery(
					"select wfid from wf_studio where state='O'", cn);
			for (int i = 0; i < vecData.size(); i++) {
				// n counts the rows the query returned, e.g. three 'O' rows give 3. It does not
				// depend on what the later delete statement reports.
				n++;
				Vector vecRow = (Vector) vecData.elementAt(i);
				String wfid = (String) vecRow.elementAt(0);
				wfmodelif.deleteModel(wfcache, wfid);
			}
			// A single statement removes all 'O' rows once their models are gone.
			db.performSql("delete from wf_studio where state='O'", cn);
			// 重新load流程到缓存
			wfcache.reloadData();
			// 提交事务
			if (!WfPropertyManager.getInstance().autocommit) {
				cn.commit();
			}
		} catch (Exception e) {
			if (cn != null) {
				try {
					if (!WfPropertyManager.getInstance().autocommit) {
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}
				} catch (Exception ee) {
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			WfLog.runtimeException(this, "ClearAllHangUpWF", e);
		} finally {
			try {
				db.freeConnection(cn);
			} catch (Exception e) {
				WfLog.log(4, "释放当前数据库连接时出现异常");
				e.printStackTrace();
			}
		}
		WfLog.log(0, "执行操作：删除所有挂起的历史版本流程ClearAllHangUpWF(),删除流程数： " + n
				+ ";用时:" + (System.currentTimeMillis() - startTime) + "毫秒");
		return n;
	}

	/**
	 * 删除一个流程所有版本
	 * 
	 * @param wfid
	 *            要删除的流程的PK
	 * @return boolean 是否成功
	 */
	public boolean DelWF(String wfid) {
		long startTime = System.currentTimeMillis();
		boolean result = false;
		WfLog.log(0, "删除流程DelWF(),wfid＝" + wfid);
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		try {
			// Instances are removed first, in a separate call with its own commit, and its result
			// is ignored. This happens even if the lookup below finds no definition.
			DelInstance(wfid);
			cn = db.getConnection();
			Vector vecData = db.performQueryPS(
					"select wfname from wf_studio where wfid=?", new Object[] { wfid }, cn);
			// Returning here still runs the finally block, so the connection is freed and false is
			// returned.
			if (vecData == null || vecData.size() == 0)
				return false;
			Vector vecRow = (Vector) vecData.elementAt(0);
			String wfname = (String) vecRow.elementAt(0);
			WfModelIF wfmodelif = WfModelFactory.getInstance().getIMPClass();
			WFCache wfcache = WFCache.getInstance();
			// All versions of a flow share its wfname, so this collects every version's wfid. For
			// example, wfids 7 and 12 both named X both lose their models and wf_studio rows.
			vecData = db.performQuery(
					"select wfid from wf_studio where wfname='" + wfname + "'",
					cn);
			for (int i = 0; i < vecData.size(); i++) {
				vecRow = (Vector) vecData.elementAt(i);
				String wfidtmp = (String) vecRow.elementAt(0);
				wfmodelif.deleteModel(wfcache, wfidtmp);
			}
			// result is the outcome of this delete alone; the model deletions above do not affect
			// it.
			result = db.performSql("delete from wf_studio where wfname='"
					+ wfname + "'", cn);
			// 重新load流程到缓存
			WFCache.getInstance().reloadData();
			// 提交事务
			if (!WfPropertyManager.getInstance().autocommit) {
				cn.commit();
			}
		} catch (Exception e) {
			if (cn != null) {
				try {
					if (!WfPropertyManager.getInstance().autocommit) {
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}
				} catch (Exception ee) {
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			result = false;
			WfLog.runtimeException(this, "DelWF", e);
		} finally {
			try {
				db.freeConnection(cn);
			} catch (Exception e) {
				WfLog.log(4, "释放当前数据库连接时出现异常");
				e.printStackTrace();
			}
		}
		WfLog.log(0, "执行操作：删除流程DelWF(),用时:"
				+ (System.currentTimeMillis() - startTime) + "毫秒");
		return result;
	}

	/**
	 * 清空所有流程实例
	 * 
	 * @return boolean 是否成功
	 */
	public boolean ClearAllWFInstance() {
		long startTime = System.currentTimeMillis();
		boolean result = false;
		WfLog.log(0, "清空流程实例ClearAllWFInstance()");
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		try {
			cn = db.getConnection();
			// Every live, finished, status, property, demo and blob table is emptied in one batch,
			// and the returned flag comes from that batch.
			Vector vecRow = new Vector();
			vecRow.add("delete from wf_node_action_record");
			vecRow.add("delete from wf_node_record");
			vecRow.add("delete from wf_main_record");
			vecRow.add("delete from wf_node_action_recordEND");
			vecRow.add("delete from wf_node_recordEND");
			vecRow.add("delete from wf_main_recordEND");
			vecRow.add("delete from wf_instance_status");
			vecRow.add("delete from wf_instance_node_property");
			vecRow.add("delete from wf_instance_whole_property");
			vecRow.add("delete from wf_instance_end");
			vecRow.add("delete from wf_demo");
			vecRow.add("delete from wf_blob");
			result = db.performBathSql(vecRow, cn);
			// 提交事务
			if (!WfPropertyManager.getInstance().autocommit) {
				cn.commit();
			}
		} catch (Exception e) {
			if (cn != null) {
				try {
					if (!WfPropertyManager.getInstance().autocommit) {
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}
				} catch (Exception ee) {
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			result = false;
			WfLog.runtimeException(this, "ClearAllWFInstance", e);
		} finally {
			try {
				db.freeConnection(cn);
			} catch (Exception e) {
				WfLog.log(4, "释放当前数据库连接时出现异常");
				e.printStackTrace();
			}
		}
		WfLog.log(0, "执行操作：清空流程实例ClearAllWFInstance(),用时:"
				+ (System.currentTimeMillis() - startTime) + "毫秒");
		return result;
	}

	/**
	 * 删除一个流程下的所有实例
	 * 
	 * @param wfid
	 *            要删除的流程的PK
	 * @return boolean 是否成功
	 */
	public boolean DelInstance(String wfid) {
		long startTime = System.currentTimeMillis();
		boolean result = false;
		String SqlStr = "";
		WfLog.log(0, "删除流程实例DelInstance(),wfid=" + wfid);
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		try {
			Vector delVect = new Vector();
			cn = db.getConnection();
			// Instance rows are keyed by flow name, not wfid, so the cached definition for wfid
			// supplies the name. Instances of every version sharing that name are therefore
			// included.
			String wfname = WFCache.getInstance().getCacheWFObj(wfid).WFName;
			// 删除本流程名称相应的已办结
			SqlStr = "select InstanceID from wf_instance_end where WFName='"
					+ wfname + "'";
			// Finished instances get their action records in both the live and END tables, plus
			// their blobs, queued by InstanceID. Statements are only collected here and all run
			// together in one batch below.
			Vector vecData = db.performQuery(SqlStr, cn);
			for (int i = 0; i < vecData.size(); i++) {
				Vector vecRow = (Vector) vecData.elementAt(i);
				String InstanceID = (String) vecRow.elementAt(0);
				delVect.add("delete from wf_node_action_record where InstanceID='"
						+ InstanceID + "'");
				delVect.add("delete from wf_node_action_recordEND where InstanceID='"
						+ InstanceID + "'");
				delVect.add("delete from wf_blob where pkey='" + InstanceID
						+ "'");
			}

			// 删除本流程名称相应的挂起
			SqlStr = "select InstanceID from wf_instance_whole_property where WFName='"
					+ wfname + "'";
			// Instances still in the whole-property table get their action records, status, node
			// properties, whole properties and blobs queued.
			vecData = db.performQuery(SqlStr, cn);
			for (int i = 0; i < vecData.size(); i++) {
				Vector vecRow = (Vector) vecData.elementAt(i);
				String InstanceID = (String) vecRow.elementAt(0);
				delVect.add("delete from wf_node_action_record where InstanceID='"
						+ InstanceID + "'");
				delVect.add("delete from wf_instance_status where InstanceID='"
						+ InstanceID + "'");
				delVect.add("delete from wf_instance_node_property where InstanceID='"
						+ InstanceID + "'");
				delVect.add("delete from wf_instance_whole_property where InstanceID='"
						+ InstanceID + "'");
				delVect.add("delete from wf_blob where pkey='" + InstanceID
						+ "'");
			}

			// Tables carrying WFName are cleared by name, one statement each, covering every
			// instance of the flow. wf_instance_end is deleted after its InstanceIDs were already
			// read above.
			delVect.add("delete from wf_node_record where WFName='" + wfname
					+ "'");
			delVect.add("delete from wf_main_record where WFName='" + wfname
					+ "'");
			delVect.add("delete from wf_node_recordEND where WFName='" + wfname
					+ "'");
			delVect.add("delete from wf_main_recordEND where WFName='" + wfname
					+ "'");
			delVect.add("delete from wf_instance_end where WFName='" + wfname
					+ "'");

			// Example: 2 finished and 1 unfinished instance queue 2×3 + 1×5 + 5 = 16 statements,
			// run as one batch whose boolean becomes the result.
			result = db.performBathSql(delVect, cn);
			// 提交事务
			if (!WfPropertyManager.getInstance().autocommit) {
				cn.commit();
			}
		} catch (Exception e) {
			if (cn != null) {
				try {
					if (!WfPropertyManager.getInstance().autocommit) {
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}
				} catch (Exception ee) {
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			result = false;
			WfLog.runtimeException(this, "DelInstance", e);
		} finally {
			try {
				db.freeConnection(cn);
			} catch (Exception e) {
				WfLog.log(4, "释放当前数据库连接时出现异常");
				e.printStackTrace();
			}
		}
		WfLog.log(0, "执行操作：删除流程实例DelInstance(),用时:"
				+ (System.currentTimeMillis() - startTime) + "毫秒");
		return result;
	}

	/**
	 * 删除一个流程下的所有测试实例
	 * 
	 * @param wfid
	 *            要删除的流程的PK
	 * @return boolean 是否成功
	 */
	public boolean DelInstanceTest(String wfid) {
		long startTime = System.currentTimeMillis();
		boolean result = false;
		String SqlStr = "";
		WfLog.log(0, "删除流程实例DelInstanceTest(),wfid=" + wfid);
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		try {
			Vector delVect = new Vector();
			cn = db.getConnection();
			String wfname = WFCache.getInstance().getCacheWFObj(wfid).WFName;
			// 删除本流程名称相应的已办结
			SqlStr = "select InstanceID from wf_instance_end where WFName='"
					+ wfname + "' and WFJobName='_eChainTest_'";
			Vector vecData = db.performQuery(SqlStr, cn);
			for (int i = 0; i < vecData.size(); i++) {
				Vector vecRow = (Vector) vecData.elementAt(i);
				String InstanceID = (String) vecRow.elementAt(0);
				delVect.add("delete from wf_node_action_record where InstanceID='"
						+ InstanceID + "'");
				delVect.add("delete from wf_node_action_recordEND where InstanceID='"
						+ InstanceID + "'");
				delVect.add("delete from wf_node_record where InstanceID='"
						+ InstanceID + "'");
				delVect.add("delete from wf_main_record where InstanceID='"
						+ InstanceID + "'");
				delVect.add("delete from wf_node_recordEND where InstanceID='"
						+ InstanceID + "'");
				delVect.add("delete from wf_main_recordEND where InstanceID='"
						+ InstanceID + "'");
			}

			// 删除本流程名称相应的挂起
			SqlStr = "select InstanceID from wf_instance_whole_property where WFName='"
					+ wfname + "' and WFJobName='_eChainTest_'";
			// Unfinished test instances get their live record tables plus their status and
			// property rows queued per InstanceID.
			vecData = db.performQuery(SqlStr, cn);
			for (int i = 0; i < vecData.size(); i++) {
				Vector vecRow = (Vector) vecData.elementAt(i);
				String InstanceID = (String) vecRow.elementAt(0);
				delVect.add("delete from wf_node_action_record where InstanceID='"
						+ InstanceID + "'");
				delVect.add("delete from wf_node_record where InstanceID='"
						+ InstanceID + "'");
				delVect.add("delete from wf_main_record where InstanceID='"
						+ InstanceID + "'");
				delVect.add("delete from wf_instance_status where InstanceID='"
						+ InstanceID + "'");
				delVect.add("delete from wf_instance_node_property where InstanceID='"
						+ InstanceID + "'");
				delVect.add("delete from wf_instance_whole_property where InstanceID='"
						+ InstanceID + "'");
			}
			// The test rows of wf_instance_end are removed once, by name and job name, after their
			// IDs were collected. Example: 1 finished and 2 unfinished test instances queue 6 + 12
			// + 1 = 19 statements.
			delVect.add("delete from wf_instance_end where WFName='" + wfname
					+ "' and WFJobName='_eChainTest_'");
			result = db.performBathSql(delVect, cn);
			// 提交事务
			if (!WfPropertyManager.getInstance().autocommit) {
				cn.commit();
			}
		} catch (Exception e) {
			if (cn != null) {
				try {
					if (!WfPropertyManager.getInstance().autocommit) {
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}
				} catch (Exception ee) {
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			result = false;
			WfLog.runtimeException(this, "DelInstanceTest", e);
		} finally {
			try {
				db.freeConnection(cn);
			} catch (Exception e) {
				WfLog.log(4, "释放当前数据库连接时出现异常");
				e.printStackTrace();
			}
		}
		WfLog.log(0, "执行操作：删除流程实例DelInstanceTest(),用时:"
				+ (System.currentTimeMillis() - startTime) + "毫秒");
		return result;
	}

	/**
	 * 展示实例每个表的细节
	 * 
	 * @param instanceid
	 *            实例ID
	 * @return Map 各表查询结果组成的map
	 */
	public Map showInstanceDetails(String instanceid) {
		Map details = new LinkedHashMap();
		// A null or empty id returns an empty map without opening a connection.
		if (instanceid == null || instanceid.length() < 1)
			return details;
		// The id is quote-escaped once here and then reused in every query below.
		instanceid = escapeSql(instanceid);
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		try {
			cn = db.getConnection();
			// n numbers every row across all tables, so each key is unique and the LinkedHashMap
			// keeps query order. For example, one whole-property row and two node-property rows
			// give keys <1>, <2> and <3>.
			int n = 1;
			// 判断实例是否在未办结表中
			String sqlstr = "select InstanceID from wf_instance_whole_property where InstanceID='"
					+ instanceid + "'";
			// Presence in wf_instance_whole_property decides whether the instance is read from the
			// live tables or from the END tables of finished instances.
			Vector vecData = db.performQuery(sqlstr, cn);
			if (vecData != null && vecData.size() > 0) {
				sqlstr = "select * from wf_instance_whole_property where InstanceID='"
						+ instanceid + "'";
				vecData = db.performQueryMap(sqlstr, cn);
				for (int i = 0; i < vecData.size(); i++) {
					details.put("<" + n + "> 工作流全局属性(wf_instance_whole_property)",
							vecData.elementAt(i));
					n++;
				}
				sqlstr = "select * from wf_instance_node_property where InstanceID='"
						+ instanceid + "'";
				vecData = db.performQueryMap(sqlstr, cn);
				for (int i = 0; i < vecData.size(); i++) {
					details.put("<" + n + "> 工作流节点设置属性(wf_instance_node_property)",
							vecData.elementAt(i));
					n++;
				}
				sqlstr = "select * from wf_main_record where InstanceID='"
						+ instanceid + "'";
				vecData = db.performQueryMap(sqlstr, cn);
				for (int i = 0; i < vecData.size(); i++) {
					details.put("<" + n + "> 流程跟踪主文档(wf_main_record)",
							vecData.elementAt(i));
					n++;
				}
				// Node rows are sorted by NodeStartTime and action rows by ActTime, so the map
				// lists them in time order.
				sqlstr = "select * from wf_node_record where InstanceID='"
						+ instanceid + "' order by NodeStartTime";
				vecData = db.performQueryMap(sqlstr, cn);
				for (int i = 0; i < vecData.size(); i++) {
					details.put("<" + n + "> 节点跟踪文档(wf_node_record)",
							vecData.elementAt(i));
					n++;
				}
				sqlstr = "select * from wf_node_action_record where InstanceID='"
						+ instanceid + "' order by ActTime";
				vecData = db.performQueryMap(sqlstr, cn);
				for (int i = 0; i < vecData.size(); i++) {
					details.put("<" + n + "> 节点操作记录(wf_node_action_record)",
							vecData.elementAt(i));
					n++;
				}
			} else {
				sqlstr = "select * from wf_instance_end where InstanceID='"
						+ instanceid + "'";
				vecData = db.performQueryMap(sqlstr, cn);
				for (int i = 0; i < vecData.size(); i++) {
					details.put("<" + n + "> 已办结实例(wf_instance_end)", vecData
							.elementAt(i));
					n++;
				}
				sqlstr = "select * from wf_main_recordEND where InstanceID='"
						+ instanceid + "'";
				vecData = db.performQueryMap(sqlstr, cn);
				for (int i = 0; i < vecData.size(); i++) {
					details.put("<" + n + "> 流程跟踪主文档已办结(wf_main_recordEND)",
							vecData.elementAt(i));
					n++;
				}
				sqlstr = "select * from wf_node_recordEND where InstanceID='"
						+ instanceid + "' order by NodeStartTime";
				vecData = db.performQueryMap(sqlstr, cn);
				for (int i = 0; i < vecData.size(); i++) {
					details.put("<" + n + "> 节点跟踪文档已办结(wf_node_recordEND)",
							vecData.elementAt(i));
					n++;
				}
				sqlstr = "select * from wf_node_action_recordEND where InstanceID='"
						+ instanceid + "' order by ActTime";
				vecData = db.performQueryMap(sqlstr, cn);
				for (int i = 0; i < vecData.size(); i++) {
					details.put("<" + n
							+ "> 节点操作记录已办结(wf_node_action_recordEND)",
							vecData.elementAt(i));
					n++;
				}
			}
		} catch (Exception e) {
			// On failure the map built so far is returned, so it may be partial or empty.
			WfLog.runtimeException(this, "showInstanceDetails", e);
		} finally {
			try {
				db.freeConnection(cn);
			} catch (Exception e) {
				WfLog.log(4, "释放当前数据库连接时出现异常");
				e.printStackTrace();
			}
		}
		return details;
	}

	/**
	 * 展示实例的参数内容
	 * 
	 * @param instanceid
	 *            实例ID
	 * @return Map 实例参数组成的map
	 */
	public Map showWFVariable(String instanceid) {
		Map variables = new LinkedHashMap();
		// Empty input, or no matching row, returns an empty map.
		if (instanceid == null || instanceid.length() < 1)
			return variables;
		instanceid = escapeSql(instanceid);
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		try {
			cn = db.getConnection();
			// 读取实例的表单数据
			String sqlstr = "select formdata from wf_instance_whole_property where InstanceID='"
					+ instanceid + "'";
			Vector vecData = db.performQuery(sqlstr, cn);
			if (vecData != null && vecData.size() > 0) {
				// Only the first row's formdata string is used. Its parsed map replaces the empty
				// default, so the returned type is whatever StringUtils.convertStrToHashMap
				// builds.
				Vector vecRow = (Vector) vecData.elementAt(0);
				sqlstr = (String) vecRow.elementAt(0);
				variables = StringUtils.convertStrToHashMap(sqlstr);
			}
		} catch (Exception e) {
			WfLog.runtimeException(this, "showWFVariable", e);
		} finally {
			try {
				db.freeConnection(cn);
			} catch (Exception e) {
				WfLog.log(4, "释放当前数据库连接时出现异常");
				e.printStackTrace();
			}
		}
		return variables;
	}

	/**
	 * 使用EasyWF的VO创建一个简易流程
	 * 
	 * @param vo
	 *            EasyWF的VO
	 * @return String 流程wfid
	 * @throws WFException
	 * 
	 */
	public synchronized String createEasyWF(EVO vo) throws WFException {
		String orgid = vo.getOrgid();
		String wfadmin = vo.getWFAdmin();
		String wfname = vo.getWFName();
		String userid = vo.getCurrentUserID();
		Vector nodeV = (Vector) vo.getUserObject();
		// Admin, name, user and a non-empty node list are required. If any is missing, the
		// parameters are logged and null is returned without touching the database; orgid is not
		// checked.
		if (wfadmin == null || wfadmin.equals("") || wfname == null
				|| wfname.equals("") || userid == null || userid.equals("")
				|| nodeV == null || nodeV.isEmpty()) {
			WfLog.paramException(this, "createEasyWF", vo);
			return null;
		}
		String appid = vo.getAppID();
		if (appid == null || appid.equals(""))
			appid = "echaindefault";
		String formid = vo.getFormid();
		if (formid == null || formid.equals(""))
			formid = "echaindefault";
		// Only null or the text "null" becomes empty; an empty string is kept as it is.
		String wfsign = vo.getWFSign();
		if (wfsign == null || wfsign.equals("null"))
			wfsign = "";
		String wftype = "0";
		// A multi flag of "1" sets flow type 1; any other value leaves 0.
		if (vo.getMulteitFlag() != null && vo.getMulteitFlag().equals("1"))
			wftype = "1";
		String wfinitiators = "0";
		String wfcondition = "";
		// 按金额区间生成流程启动条件
		String fromM = (String) vo.paramMap.get("startmoney");
		String toM = (String) vo.paramMap.get("endmoney");
		if (fromM != null || toM != null) {
			if (fromM == null || fromM.equals(""))
				fromM = "0";
			if (toM == null || toM.equals(""))
				toM = "0";
			wfinitiators = "2";
			wfcondition = "HashMap hm=obj.paramMap;String sign=(String)hm.get(\"sign\");if(sign==null||sign.equals(\"\"))return false;"
					+ "String wfconditionfrom=\""
					+ escapeScript(fromM)
					+ "\";"
					+ "String wfconditionto=\""
					+ escapeScript(toM)
					+ "\";"
					+ "long s=Long.parseLong(sign);"
					+ "long sf=Long.parseLong(wfconditionfrom);"
					+ "long st=Long.parseLong(wfconditionto);";
			// Examples: start 1000 with an empty end gives s>=1000; an empty start with end 5000
			// gives s<5000; 1000 and 5000 give 1000<=s<5000. Both zero takes the first branch,
			// giving s>=0.
			if (toM.equals("0"))
				wfcondition += "if(s>=sf)return true;";
			else if (fromM.equals("0"))
				wfcondition += "if(s<st)return true;";
			else
				wfcondition += "if(s>=sf&&s<st)return true;";
			wfcondition += "return false;";
		}
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		String wfid = null;
		try {
			cn = db.getConnection();
			// 取得当前流程最大的pk
			String SqlStr = "select max(wfid) from wf_studio";
			// The new wfid is max(wfid)+1, e.g. a max of 41 gives 42. An empty table or a
			// non-numeric max fails the parse and yields 1.
			Vector vecData = db.performQuery(SqlStr, cn);
			if (vecData != null && vecData.size() > 0) {
				try {
					int maxwfpk = Integer.parseInt((String) ((Vector) (vecData
							.elementAt(0))).elementAt(0));
					wfid = "" + (maxwfpk + 1);
				} catch (Exception e) {
					wfid = "1";
				}
			} else
				wfid = "1";
			// 在wf_studio建立流程PK行
			SqlStr = "insert into wf_studio (wfid,wfname,wfver,state,author,orgid) values ("
					+ wfid
					+ ",'"
					+ escapeSql(wfname)
					+ "','V0001','O','"
					+ escapeSql(userid)
					+ "','"
					+ escapeSql(orgid) + "')";
			db.performSql(SqlStr, cn);
			// 生成流程MAP
			HashMap flowMap = new HashMap();
			HashMap nodeTatolMap = new HashMap();
			HashMap routeTatolMap = new HashMap();
			HashMap fieldTatolMap = new HashMap();
			HashMap tm = new HashMap();
			flowMap.put("wfid", wfid);
			flowMap.put("wfname", wfname);
			flowMap.put("wfsign", wfsign);
			flowMap.put("wftype", wftype);
			flowMap.put("wfstatus", "A");
			flowMap.put("wfver", "V0001");
			flowMap.put("wfappid", appid);
			flowMap.put("wfappname", "缺省模块");
			flowMap.put("wfmainformid", formid);
			flowMap.put("wfadmin", wfadmin);
			flowMap.put("wfreaders", wfadmin);
			flowMap.put("wfinitiators", wfinitiators);
			flowMap.put("wfcondition", wfcondition);
			flowMap.put("wftimelimitnotification", "0");
			flowMap.put("wftimelimitrepeattimes", "0");
			flowMap.put("wfarchivesign", "0");
			flowMap.put("wfagent", "0");
			flowMap.put("wfchange", "0");
			flowMap.put("wfagain", "0");
			flowMap.put("wfrecall", "0");
			// 退回
			flowMap.put("wfreturnback", "0");
			flowMap.put("wfhangup", "0");
			flowMap.put("wfwake", "0");
			flowMap.put("wfjump", "0");
			flowMap.put("wfurge", "0");
			flowMap.put("author", userid);
			flowMap.put("orgid", orgid);
			flowMap.put("ver", "WEB V1.0");
			HashMap nodeMap;
			// Node ids follow the pattern wfid_S, wfid_1 … wfid_n, wfid_E; e.g. wfid 42 with two
			// nodes gives 42_S, 42_1, 42_2 and 42_E.
			String nodeid = wfid + "_S";
			// 生成开始节点
			nodeMap = new HashMap();
			nodeMap.put("wfid", wfid);
			nodeMap.put("nodeid", nodeid);
			nodeMap.put("nodetype", "S");
			nodeMap.put("nodename", "开始");
			nodeMap.put("noderoutertype", "0");
			nodeMap.put("nodepowercontrol", "0");
			nodeMap.put("noderunscriptsign", "0");
			nodeMap.put("nodereturnreceiptscope", "0");
			nodeMap.put("nodeusesubwf", "0");
			nodeMap.put("nodefreeflowsign", "0");
			nodeMap.put("nodeannounceset", "0");
			nodeMap.put("nodetransacttype", "1");
			nodeMap.put("nodeeditcontrol", "1");
			nodeMap.put("nodereaderscontrol", "0");
			nodeMap.put("nodeusersassign", "0");
			nodeMap.put("nodeuserslist", "");
			nodeMap.put("nodetodonotice", "0");
			nodeMap.put("nodevicarset", "0");
			nodeMap.put("noderecallset", "0");
			nodeMap.put("nodechangeset", "0");
			nodeMap.put("nodereturnbackset", "0");
			nodeMap.put("nodeurgeset", "0");
			nodeMap.put("nodetimelimitnotification", "0");
			nodeMap.put("nodetimelimitrepeattimes", "0");
			nodeMap.put("nodeafterduration", "0");
			// 唤醒
			nodeMap.put("awoketype", "0");
			nodeTatolMap.put(nodeid, nodeMap);
			// Each node's route map must be registered here before a route is put into it through
			// routeTatolMap.get(nodeid).
			routeTatolMap.put(nodeid, new HashMap());
			fieldTatolMap.put(nodeid, new HashMap());
			// 生成开始之后的路由
			HashMap routeMap;
			routeMap = new HashMap();
			// The start route, e.g. 42_S_1 for wfid 42, always leads to the first user node.
			String routeid = wfid + "_S_1";
			routeMap.put("wfid", wfid);
			routeMap.put("nodeid", nodeid);
			routeMap.put("routeid", routeid);
			routeMap.put("routerunscriptsign", "0");
			routeMap.put("noderouternodeid", wfid + "_1");
			routeMap.put("spstatus", "0");
			((HashMap) routeTatolMap.get(nodeid)).put(routeid, routeMap);
			// 遍历NodeV
			int nk = nodeV.size();
			String NodeTransferCondition = "";
			for (int i = 1; i <= nk; i++) {
				EVO nodeVO = (EVO) nodeV.elementAt(i - 1);
				// A node without a name falls back to 节点 followed by its 1-based position.
				String nodename = "节点" + i;
				if (nodeVO.getNodeName() != null
						&& !nodeVO.getNodeName().equals(""))
					nodename = nodeVO.getNodeName();
				// 生成节点
				nodeMap = new HashMap();
				nodeid = wfid + "_" + i;
				nodeMap.put("wfid", wfid);
				nodeMap.put("nodeid", nodeid);
				nodeMap.put("nodetype", "A");
				nodeMap.put("nodename", nodename);
				nodeMap.put("noderoutertype", "0");
				nodeMap.put("nodepowercontrol", "0");
				nodeMap.put("noderunscriptsign", "0");
				nodeMap.put("nodereturnreceiptscope", "0");
				nodeMap.put("nodeusesubwf", "0");
				nodeMap.put("nodefreeflowsign", "0");
				nodeMap.put("nodeannounceset", "0");
				// 处理节点传递条件，如果多人多转
				String NodeTransactType = "1";
				// Reset for each node so one node's condition script cannot carry over into the
				// next.
				NodeTransferCondition = "";
				// A sign above 1 makes the node wait for several processors, using transact type 4
				// and a generated transfer condition; a sign of 0 or 1 keeps type 1 with no
				// condition. In the headcount variant, processors are counted by splitting the
				// ';'-separated list: with sign 3, "u1;u2;u3" gives k=3 and passes, while "u1;u2"
				// does not.
				if (nodeVO.getSign() > 1) {
					NodeTransactType = "4";
					// 根据角色多转
					if (nodeVO.getTip() != null && !nodeVO.getTip().equals("")
							&& !nodeVO.getTip().equals("null")) {
						// Role variant: the tip is parsed into a role-to-count map. Each role held
						// by each current processor decrements that role's count, and a count of
						// "1" removes the role, so the node passes once the map is empty. Example:
						// roleA needing 2, with two processors both holding roleA, goes 2, then 1,
						// then removed, so it returns true.
						NodeTransferCondition = "String cnp=obj.getCurrentNodeProcessors();"
								+ "HashMap hm=com.obmerex.echain.util.StringUtils.convertStrToHashMap(\""
								+ escapeScript(nodeVO.getTip())
								+ "\");"
								+ "com.obmerex.echain.org.OrgClass orgclass=new com.obmerex.echain.org.OrgClass();"
								+ "java.sql.Connection cn=obj.getConnection();"
								+ "String orgid=obj.getOrgid();"
								+ "String userid,roleid,value;"
								+ "java.util.Vector vect;"
								+ "java.util.StringTokenizer st = new java.util.StringTokenizer(cnp,\";\");"
								+ "while (st.hasMoreElements()) {"
								+ "userid=(String)st.nextElement();"
								+ "vect=orgclass.getRolesByUser(orgid,userid,cn);"
								+ "for(int i=0;i<vect.size();i++){"
								+ "roleid=(String)vect.elementAt(i);"
								+ "value=(String)hm.get(roleid);"
								+ "if(value!=null){"
								+ "if(value.equals(\"1\"))hm.remove(roleid);"
								+ "else{"
								+ "int k=Integer.parseInt(value)-1;"
								+ "hm.put(roleid,String.valueOf(k));"
								+ "}"
								+ "}"
								+ "}"
								+ "}"
								+ "if(hm.isEmpty())return true;"
								+ "else{return false;}";
					} else {
						// 根据人数多转
						NodeTransferCondition = "String cnp=obj.getCurrentNodeProcessors();"
								+ "int k=0;"
								+ "java.util.StringTokenizer st = new java.util.StringTokenizer(cnp,\";\");"
								+ "while (st.hasMoreElements()) {"
								+ "k++;st.nextElement();"
								+ "}"
								+ "if(k>="
								+ nodeVO.getSign()
								+ ")"
								+ "return true;"
								+ "else{return false;}";
					}
				}
				nodeMap.put("nodetransacttype", NodeTransactType);
				nodeMap.put("nodetransfercondition", NodeTransferCondition);
				nodeMap.put("nodeeditcontrol", "1");
				nodeMap.put("nodereaderscontrol", "0");
				nodeMap.put("nodeusersassign", "2");
				nodeMap.put("nodeuserslist", nodeVO.getOriginalUser());
				nodeMap.put("nodetodonotice", "0");
				nodeMap.put("nodevicarset", "0");
				nodeMap.put("noderecallset", "0");
				nodeMap.put("nodechangeset", "0");
				nodeMap.put("nodereturnbackset", "0");
				nodeMap.put("nodeurgeset", "0");
				nodeMap.put("nodetimelimitnotification", "0");
				nodeMap.put("nodetimelimitrepeattimes", "0");
				nodeMap.put("nodeafterduration", "0");
				// 唤醒
				nodeMap.put("awoketype", "0");
				nodeTatolMap.put(nodeid, nodeMap);
				routeTatolMap.put(nodeid, new HashMap());
				fieldTatolMap.put(nodeid, new HashMap());
				// 生成节点后路由
				routeMap = new HashMap();
				routeMap.put("wfid", wfid);
				routeMap.put("nodeid", nodeid);
				routeMap.put("routerunscriptsign", "0");
				// The last user node routes to the end node and every other node to the next
				// position. For example, 42_1 goes via route 42_1_2 to 42_2, and 42_2 goes via
				// 42_2_E to 42_E.
				if (i == nk) {
					routeid = nodeid + "_E";
					routeMap.put("noderouternodeid", wfid + "_E");
				} else {
					routeid = nodeid + "_" + (i + 1);
					routeMap.put("noderouternodeid", wfid + "_" + (i + 1));
				}
				routeMap.put("routeid", routeid);
				routeMap.put("spstatus", "0");
				((HashMap) routeTatolMap.get(nodeid)).put(routeid, routeMap);
			}
			// 最后节点
			nodeMap = new HashMap();
			// The end node gets empty route and field maps, since no route leaves it.
			nodeid = wfid + "_E";
			nodeMap.put("wfid", wfid);
			nodeMap.put("nodeid", nodeid);
			nodeMap.put("nodetype", "E");
			nodeMap.put("nodename", "结束");
			nodeMap.put("noderoutertype", "0");
			nodeMap.put("nodepowercontrol", "0");
			nodeMap.put("noderunscriptsign", "0");
			nodeMap.put("nodereturnreceiptscope", "0");
			nodeMap.put("nodeusesubwf", "0");
			nodeMap.put("nodefreeflowsign", "0");
			nodeMap.put("nodeannounceset", "0");
			nodeMap.put("nodetransacttype", "1");
			nodeMap.put("nodeeditcontrol", "1");
			nodeMap.put("nodereaderscontrol", "0");
			nodeMap.put("nodeusersassign", "0");
			nodeMap.put("nodeuserslist", "");
			nodeMap.put("nodetodonotice", "0");
			nodeMap.put("nodevicarset", "0");
			nodeMap.put("noderecallset", "0");
			nodeMap.put("nodechangeset", "0");
			nodeMap.put("nodereturnbackset", "0");
			nodeMap.put("nodeurgeset", "0");
			nodeMap.put("nodetimelimitnotification", "0");
			nodeMap.put("nodetimelimitrepeattimes", "0");
			nodeMap.put("nodeafterduration", "0");
			// 唤醒
			nodeMap.put("awoketype", "0");
			nodeTatolMap.put(nodeid, nodeMap);
			routeTatolMap.put(nodeid, new HashMap());
			fieldTatolMap.put(nodeid, new HashMap());
			// 生成流程
			tm.put("flowMap", flowMap);
			tm.put("varList", new ArrayList());
			tm.put("flowExtMap", new HashMap());
			tm.put("nodeTatolMap", nodeTatolMap);
			tm.put("routeTatolMap", routeTatolMap);
			tm.put("fieldTatolMap", fieldTatolMap);
			FlowData flowdata = new FlowData();
			flowdata.issueFlow(wfid, tm);
			// 提交事务
			if (!WfPropertyManager.getInstance().autocommit) {
				cn.commit();
			}
		} catch (Exception e) {
			if (cn != null) {
				try {
					if (!WfPropertyManager.getInstance().autocommit) {
						WfLog.log(4, "处理过程异常，开始执行回滚");
						cn.rollback();
					}
				} catch (Exception ee) {
					WfLog.log(4, "回滚失败,错误信息如下：");
					ee.printStackTrace();
				}
			}
			// Unlike the delete methods, failures here are rethrown as WFException, so no wfid is
			// returned for a failed creation.
			throw new WFException(e);
		} finally {
			try {
				db.freeConnection(cn);
			} catch (Exception e) {
				WfLog.log(4, "释放当前数据库连接时出现异常");
				e.printStackTrace();
			}
		}
		return wfid;
	}

	/**
	 * 挂起一个EasyWF流程
	 * 
	 * @param vo
	 *            EasyWF的VO
	 * @return boolean
	 * @throws WFException
	 * 
	 */
	public boolean hangupEasyWF(EVO vo) throws WFException {
		boolean b = false;
		String orgid = vo.getOrgid();
		String appid = vo.getAppID();
		// appid is required; a null orgid matches issued flows of any org.
		if (appid == null || appid.equals("")) {
			WfLog.paramException(this, "hangupEasyWF", vo);
			return false;
		}
		try {
			SAXBuilder builder = new SAXBuilder();
			// Issued definitions are XML files under the studio path. The path is written with
			// backslashes and converted to '/' when the system file separator is '/'.
			String urlpath = WfPropertyManager.getInstance().echainstudiopath
					+ "processes\\issue\\";
			if (System.getProperty("file.separator") != null
					&& System.getProperty("file.separator").equals("/")) {
				urlpath = urlpath.replaceAll("\\\\", "/");
			}
			String orgid2 = null;
			String appid2 = null;
			File dir = new File(urlpath);
			if (dir.exists() && dir.isDirectory()) {
				File[] fl = dir.listFiles();
				// Each file in the directory is parsed. A file that is not valid XML, or that has
				// no wf element, raises an exception that ends the whole scan, and files already
				// rewritten keep status U.
				for (int i = 0; i < fl.length; i++) {
					Document doc = builder.build(fl[i]);
					Element wf = doc.getRootElement().getChild("wf");
					String wfstatus = wf.getAttributeValue("status");
					// Flows with no status, or already at U, are skipped.
					if (wfstatus == null || wfstatus.equals("U"))
						continue;
					// Reset for each file so values read from a previous file cannot produce a
					// match.
					orgid2 = null;
					appid2 = null;
					List list = wf.getChildren("property");
					for (int j = 0; j < list.size(); j++) {
						Element property = (Element) list.get(j);
						if (property.getAttributeValue("name").equals("orgid"))
							orgid2 = property.getAttributeValue("value");
						if (property.getAttributeValue("name").equals(
								"wfappid"))
							appid2 = property.getAttributeValue("value");
					}
					// A flow matches when its wfappid property equals appid and, if orgid was
					// given, its orgid property equals orgid too.
					if ((orgid == null || orgid.equals(orgid2)) && appid.equals(appid2)) {
						wf.setAttribute("status", "U");
						// The pretty format with a three-space indent and expanded empty elements
						// writes empty tags as an open and close pair.
						Format format = Format.getPrettyFormat();
						format.setIndent("   ");
						format.setExpandEmptyElements(true);
						Properties sysProp = new Properties(System
								.getProperties());
						// The encoding declared in the output comes from the file.encoding system
						// property; FileWriter writes with the platform default charset.
						String sysFileEncoding = sysProp
								.getProperty("file.encoding");
						format.setEncoding(sysFileEncoding);
						XMLOutputter outputter = new XMLOutputter(format);
						FileWriter writer = new FileWriter(fl[i]);
						outputter.output(doc, writer);
						writer.close();
					}
				}
			}
			// true is returned even when the directory is missing or nothing matched;
			// WFCache.reloadFlag is then called.
			b = true;
			WFCache.getInstance().reloadFlag();
		} catch (Exception e) {
			throw new WFException(e);
		}
		return b;
	}

	/**
	 * 重新加载流程到内存
	 * 
	 * @param wfid
	 *            流程PK
	 * @return String 说明文字
	 * 
	 */
	public String reloadWFCache(String wfid) {
		// A real wfid (not empty and not the text "null") reloads only that flow and reports its
		// name and id. Otherwise every flow is reloaded and the message from reloadData is
		// returned.
		if (wfid != null && !wfid.equals("") && !wfid.equals("null")) {
			VO_wf_whole_property wwp = WFCache.getInstance().putWFData(wfid);
			return "加载流程【" + wwp.WFName + "|" + wfid + "】成功!";
		} else
			return WFCache.getInstance().reloadData();
	}

}
