/*
 * Administers workflow definitions and their instances. It deletes them from the database tables,
 * dumps definitions to a GB2312 XML file and loads them back, builds and publishes a linear
 * approval flow from a list of node settings, marks published flow files with status U, and
 * reloads the flow cache. Methods that write to the database take a connection from DbControl and
 * commit only when the autocommit property is off. On failure they roll back under the same
 * condition, and they free the connection in finally. Several methods call each other: ClearAllWF
 * runs ClearAllWFInstance first, DelWF runs DelInstance first, and restoreWF runs ClearAllWF after
 * parsing. Each of those inner calls commits on its own before the caller goes on.
 */
package com.obmerex.echain.workflow.engine;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.cache.WFCache;
import com.obmerex.echain.workflow.definition.FlowData;
import com.obmerex.echain.workflow.model.VO_wf_whole_property;
import com.obmerex.echain.workflow.model.WfModelFactory;
import com.obmerex.echain.workflow.model.WfModelIF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * 流程后台管理接口
 */
public class WfManager {
	/**
	 * The single shared instance is created when the class loads. The private constructor below
	 * means getInstance is the only way to reach it, and the class keeps no other state.
	 */
	private static WfManager _instance = new WfManager();

	private WfManager() {
	}

	/**
	 * Every caller gets the same object. It holds no fields beyond itself, so calls made through
	 * it share nothing but the database and the cache singletons.
	 */
	public static WfManager getInstance() {
		return _instance;
	}

	// 转义SQL字符串常量中的单引号
	private static String escapeSql(String value) {
		// A null argument comes back as null. String concatenation then writes it as the four
		// letters null inside the quotes.
		if (value == null)
			return null;
		// Doubling each single quote keeps the value inside its SQL literal. For example, a'b
		// becomes a''b, which the database reads as a'b.
		return value.replace("'", "''");
	}

	// 转义XML文本中的标记字符
	private static String escapeXml(String value) {
		if (value == null)
			return null;
		// The ampersand must be replaced first. Otherwise the ampersands added by the later
		// replacements would be escaped a second time. For example, <a&b> becomes &lt;a&amp;b&gt;.
		// Quotes are left alone because the result is only ever written as element text.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// 转义脚本字符串常量中的反斜杠和双引号
	private static String escapeScript(String value) {
		if (value == null)
			return null;
		// Backslashes must be doubled before quotes are escaped, or the backslash added in front
		// of each quote would be doubled too. For example, a"b\ becomes a\"b\\. createEasyWF uses
		// this to embed values in the string literals of the scripts it generates.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	// 清空所有流程
	public boolean ClearAllWF() {
		// The start time is kept only for the elapsed-milliseconds log line at the end.
		long dst = System.currentTimeMillis();
		// The result stays false unless the batch delete reports success. It is forced back to
		// false if any later step throws.
		boolean b = false;
		WfLog.log(0, "清空流程ClearAllWF()");
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		// ClearAllWFInstance catches its own errors and its result is ignored. Its deletes are
		// committed inside that call, before this method takes its connection, so a rollback here
		// covers only the wf_studio and wf_clob deletes. The in-memory models are cleared before
		// any definition row is removed.
		try {
			// 先清除所有实例
			ClearAllWFInstance();

			// 清除缓存
			WfModelFactory.getInstance().getIMPClass().clearAllModel(WFCache
					.getInstance());
			cn = db.getConnection();
			Vector vecRow = new Vector();
			// Both the definition rows and the stored definition text are removed, in one batch on
			// the same connection.
			vecRow.add("delete from wf_studio");
			vecRow.add("delete from wf_clob");
			b = db.performBathSql(vecRow, cn);

			// 重载流程缓存
			WFCache.getInstance().reloadData();
			// When autocommit is on, each statement has already been persisted as it ran, so there
			// is nothing to commit.
			if (!WfPropertyManager.getInstance().autocommit)
				cn.commit();
		} catch (Exception e) {
			// A null connection means the failure came before or inside getConnection, so there is
			// nothing to roll back.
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
			// The result is reset even if the batch had already reported success before a later
			// step threw.
			b = false;
			WfLog.runtimeException(this, "ClearAllWF", e);
		} finally {
			try {
				// The connection is freed on every path, even when it is null. A failure while
				// releasing it is only logged and does not change the returned value.
				db.freeConnection(cn);
			} catch (Exception e) {
				WfLog.log(4, "释放当前数据库连接时出现异常");
				e.printStackTrace();
			}
		}
		WfLog.log(0, "执行操作：清空流程ClearAllWF(),用时:"
				+ (System.currentTimeMillis() - dst) + "毫秒");
		return b;
	}

	// 清理掉所有挂起的历史版本流程
	public int ClearAllHangUpWF() {
		// This method counts and removes every wf_studio row whose state is 'O'. It first drops
		// each row's model from the cache, then deletes the rows with one statement, then reloads
		// the cache. The return value is the number of rows found, not a success flag.
		long dst = System.currentTimeMillis();
		int n = 0;
		WfLog.log(0, "删除所有挂起的历史版本流程ClearAllHangUpWF()");
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		WfModelIF wfmodelif = WfModelFactory.getInstance().getIMPClass();
		WFCache wfcache = WFCache.getInstance();
		try {
			cn = db.getConnection();

			// 首先查询出所有挂起的历史版本流程
			String sqlstr = "select wfid from wf_studio where state='O'";
			// performQuery returns a Vector of rows, and each row is a Vector of column values in
			// select order. Here each row holds just the wfid.
			Vector vecData = db.performQuery(sqlstr, cn);
			int i = 0;
			for (i = 0; i < vecData.size(); i++) {
				n++;

				// 处理当前的一条记录
				Vector vecRow = (Vector) vecData.elementAt(i);
				String wfid = (String) vecRow.elementAt(0);
				// Each model is removed from the cache by its wfid while the row still exists. The
				// table delete afterwards matches the same state filter.
				wfmodelif.deleteModel(wfcache, wfid);
			}
			// 清除所有挂起的历史版本流程
			sqlstr = "delete from wf_studio where state='O'";
			// One delete covers all the rows found above. Its result is ignored, because the count
			// returned is the number of rows selected.
			db.performSql(sqlstr, cn);

			// 重载缓存
			wfcache.reloadData();
			if (!WfPropertyManager.getInstance().autocommit)
				cn.commit();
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
			// Unlike the boolean methods, the counter is not reset on failure, so the caller gets
			// the number of rows reached before the error.
			WfLog.runtimeException(this, "ClearAllHangUpWF", e);
		} finally {
			try {
				db.freeConnection(cn);
			} catch (Exception e) {
				WfLog.log(4, "释放当前数据库连接时出现异常");
				e.printStackTrace();
			}
		}
		WfLog.log(0, "执行操作：删除所有挂起的历史版本流程ClearAllHangUpWF(),删除流程数： "
				+ n + ";用时:" + (System.currentTimeMillis() - dst) + "毫秒");
		// With no rows in state 'O', the loop never runs and 0 is returned.
		return n;
	}

	// 删除当前指定的流程
	public boolean DelWF(String wfid) {
		long dst = System.currentTimeMillis();
		boolean b = false;
		WfLog.log(0, "删除流程DelWF(),wfid＝" + wfid);
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		// Instances go first. DelInstance resolves this wfid's name through the cache and removes
		// the instances of every version that shares that name. It commits within its own call.
		try {
			// 首先，清除wfid为指定的流程的所有实例
			DelInstance(wfid);
			cn = db.getConnection();

			// 查询当期的流程名称
			String SqlStr = "select wfname from wf_studio where wfid='"
					+ escapeSql(wfid) + "'";
			// The name is read from the table rather than the cache, because all versions are
			// found and deleted by name.
			Vector vecData = db.performQuery(SqlStr, cn);
			// An unknown wfid returns false here. The finally block still frees the connection,
			// but the elapsed-time log line is skipped.
			if (vecData == null || vecData.size() == 0)
				return false;
			Vector vecRow = (Vector) vecData.elementAt(0);
			// The name is escaped once and reused in both the select and the delete below.
			String wfname = escapeSql((String) vecRow.elementAt(0));
			WfModelIF wfmodelif = WfModelFactory.getInstance().getIMPClass();
			WFCache wfcache = WFCache.getInstance();
			// Every version of the flow has the same wfname, so this collects all their wfids,
			// including the one passed in. Each of them loses its cached model in the loop.
			SqlStr = "select wfid from wf_studio where wfname='" + wfname + "'";
			vecData = db.performQuery(SqlStr, cn);
			int i;
			for (i = 0; i < vecData.size(); i++) {
				// 处理当前的一条记录
				vecRow = (Vector) vecData.elementAt(i);
				String wfidtmp = (String) vecRow.elementAt(0);
				wfmodelif.deleteModel(wfcache, wfidtmp);
			}

			// 然后根据流程名称进行删除，这样会把所有版本都删除了
			SqlStr = "delete from wf_studio where wfname='" + wfname + "'";
			// The name-based delete removes all versions at once, and its outcome becomes the
			// return value.
			b = db.performSql(SqlStr, cn);

			// 重载流程缓存
			WFCache.getInstance().reloadData();
			if (!WfPropertyManager.getInstance().autocommit)
				cn.commit();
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
			b = false;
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
				+ (System.currentTimeMillis() - dst) + "毫秒");
		return b;
	}

	/**
	 * Empties every instance table in one batch: action, node and main records in both their live
	 * and END copies, status, node and whole properties, finished instances and wf_blob.
	 * Definitions in wf_studio and wf_clob are left untouched.
	 */
	public boolean ClearAllWFInstance() {
		long dst = System.currentTimeMillis();
		boolean b = false;
		WfLog.log(0, "清空流程实例ClearAllWFInstance()");
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		try {
			cn = db.getConnection();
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
			vecRow.add("delete from wf_blob");
			// The boolean from the batch is returned unless an exception follows.
			b = db.performBathSql(vecRow, cn);
			if (!WfPropertyManager.getInstance().autocommit)
				cn.commit();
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
			b = false;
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
				+ (System.currentTimeMillis() - dst) + "毫秒");
		return b;
	}

	// 删除当前指定的流程实例
	public boolean DelInstance(String wfid) {
		long dst = System.currentTimeMillis();
		boolean b = false;
		String SqlStr = "";
		WfLog.log(0, "删除流程实例DelInstance(),wfid=" + wfid);
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		try {
			Vector delVect = new Vector();
			cn = db.getConnection();

			// 查询当期的流程定义模型对象
			VO_wf_whole_property wwp = WFCache.getInstance().getCacheWFObj(wfid);
			String wfname = escapeSql(wwp.WFName);
			String InstanceID;

			// 查询当期已经结束实例中要删除的实例
			SqlStr = "select InstanceID from wf_instance_end where WFName='"
					+ wfname + "'";
			// For finished instances, only the action records and blobs are keyed by InstanceID.
			// Their node and main records are removed by name at the end.
			Vector vecData = db.performQuery(SqlStr, cn);
			int i, j;
			Vector vecRow;
			for (i = 0; i < vecData.size(); i++) {
				vecRow = (Vector) vecData.elementAt(i);
				InstanceID = (String) vecRow.elementAt(0);
				delVect.add("delete from wf_node_action_record where InstanceID='"
						+ InstanceID + "'");
				delVect.add("delete from wf_node_action_recordEND where InstanceID='"
						+ InstanceID + "'");
				delVect.add("delete from wf_blob where pkey='" + InstanceID + "'");
			}

			// 查询当期运行中的、挂起、唤醒、终止中的实例
			SqlStr = "select InstanceID from wf_instance_whole_property where WFName='"
					+ wfname + "'";
			// For live instances, whether running, suspended, woken or terminating, five
			// per-instance deletes are queued, covering status and both property tables.
			vecData = db.performQuery(SqlStr, cn);
			for (j = 0; j < vecData.size(); j++) {
				vecRow = (Vector) vecData.elementAt(j);
				InstanceID = (String) vecRow.elementAt(0);
				delVect.add("delete from wf_node_action_record where InstanceID='"
						+ InstanceID + "'");
				delVect.add("delete from wf_instance_status where InstanceID='"
						+ InstanceID + "'");
				delVect.add("delete from wf_instance_node_property where InstanceID='"
						+ InstanceID + "'");
				delVect.add("delete from wf_instance_whole_property where InstanceID='"
						+ InstanceID + "'");
				delVect.add("delete from wf_blob where pkey='" + InstanceID + "'");
			}

			// 删除当期运行中的或已经结束当前流程名称的流程实例
			delVect.add("delete from wf_node_record where WFName='" + wfname + "'");
			delVect.add("delete from wf_main_record where WFName='" + wfname + "'");
			delVect.add("delete from wf_node_recordEND where WFName='" + wfname + "'");
			delVect.add("delete from wf_main_recordEND where WFName='" + wfname + "'");
			delVect.add("delete from wf_instance_end where WFName='" + wfname + "'");
			// The whole list runs as one batch on this connection and is committed together below.
			b = db.performBathSql(delVect, cn);
			if (!WfPropertyManager.getInstance().autocommit)
				cn.commit();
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
			b = false;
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
				+ (System.currentTimeMillis() - dst) + "毫秒");
		return b;
	}

	// 删除当前指定的测试实例
	public boolean DelInstanceTest(String wfid) {
		// Works like DelInstance but only touches instances whose WFJobName is _eChainTest_. Their
		// node and main records are deleted per InstanceID rather than by name, because a name
		// filter would also hit ordinary instances of the same flow.
		long dst = System.currentTimeMillis();
		boolean b = false;
		String SqlStr = "";
		WfLog.log(0, "删除流程实例DelInstanceTest(),wfid=" + wfid);
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		try {
			Vector delVect = new Vector();
			cn = db.getConnection();

			// 查询当期的流程定义模型对象
			VO_wf_whole_property wwp = WFCache.getInstance().getCacheWFObj(wfid);
			String wfname = escapeSql(wwp.WFName);
			String InstanceID;

			// 查询当期已经结束实例中要删除的实例
			SqlStr = "select InstanceID from wf_instance_end where WFName='"
					+ wfname + "' and WFJobName='_eChainTest_'";
			Vector vecData = db.performQuery(SqlStr, cn);
			int i, j;
			Vector vecRow;
			// For each finished test instance, six deletes are queued: the action, node and main
			// records in both their live and END copies. No wf_blob rows are deleted in this
			// method.
			for (i = 0; i < vecData.size(); i++) {
				vecRow = (Vector) vecData.elementAt(i);
				InstanceID = (String) vecRow.elementAt(0);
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

			// 查询当期运行中的实例
			SqlStr = "select InstanceID from wf_instance_whole_property where WFName='"
					+ wfname + "' and WFJobName='_eChainTest_'";
			vecData = db.performQuery(SqlStr, cn);
			// For each live test instance, six deletes are queued, including its status and both
			// property rows. For example, one finished and one live test instance give 6 + 6 + 1 =
			// 13 statements.
			for (j = 0; j < vecData.size(); j++) {
				vecRow = (Vector) vecData.elementAt(j);
				InstanceID = (String) vecRow.elementAt(0);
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
			// 删除当期运行中的或已经结束当前流程名称的测试流程实例
			delVect.add("delete from wf_instance_end where WFName='" + wfname
					+ "' and WFJobName='_eChainTest_'");
			// The last statement clears the finished-instance rows for this flow's test runs, and
			// the batch result is returned.
			b = db.performBathSql(delVect, cn);
			if (!WfPropertyManager.getInstance().autocommit)
				cn.commit();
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
			b = false;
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
				+ (System.currentTimeMillis() - dst) + "毫秒");
		return b;
	}

	// 显示指定流程实例的详细信息
	public Map showInstanceDetails(String instanceid) {
		// A LinkedHashMap keeps the numbered sections in the order the queries add them. A null or
		// empty id returns this empty map without touching the database.
		Map hm = new LinkedHashMap();
		if (instanceid == null || instanceid.length() < 1)
			return hm;
		// The id is escaped once here and reused in every query below.
		instanceid = escapeSql(instanceid);
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		ResultSet rs = null;
		Statement stmt = null;
		try {
			cn = db.getConnection();
			stmt = cn.createStatement();
			// One counter runs across all sections, so keys stay unique and ordered. For example,
			// one property row and two node-property rows give keys starting <1>, <2> and <3>.
			int n = 1;
			String sqlstr = "select InstanceID from wf_instance_whole_property where InstanceID='"
					+ instanceid + "'";
			// Whether a row exists in wf_instance_whole_property decides which tables are read.
			// Live instances use the plain tables, and anything else falls back to the finished
			// (END) tables.
			Vector vecData = db.performQuery(sqlstr, cn);
			if (vecData != null && vecData.size() > 0) {
				// 查询工作流全局属性
				sqlstr = "select * from wf_instance_whole_property where InstanceID='"
						+ instanceid + "'";
				// The same Statement is reused for every query. Under JDBC, running a new query on
				// it closes the previous ResultSet, so only the last one needs closing in finally.
				rs = stmt.executeQuery(sqlstr);
				ResultSetMetaData rsmdQuery = rs.getMetaData();
				int iColnum = rsmdQuery.getColumnCount(), i;
				while (rs.next()) {
					Map fMap = new LinkedHashMap();
					for (i = 1; i <= iColnum; i++) {
						// Each row becomes a map from column name to string value, in column
						// order. getString returns the driver's text form for numbers and dates.
						fMap.put(rsmdQuery.getColumnName(i), rs.getString(i));
					}
					hm.put("<" + n + "> " + "工作流全局属性(wf_instance_whole_property)", fMap);
					n++;
				}
				
				// 查询节点特殊属性
				sqlstr = "select * from wf_instance_node_property where InstanceID='"
					+ instanceid + "'";
				rs = stmt.executeQuery(sqlstr);
				rsmdQuery = rs.getMetaData();
				iColnum = rsmdQuery.getColumnCount();
				while (rs.next()) {
					Map fMap = new LinkedHashMap();
					for (i = 1; i <= iColnum; i++) {
						fMap.put(rsmdQuery.getColumnName(i), rs.getString(i));
					}
					hm.put("<" + n + "> " + "工作流节点设置属性(wf_instance_node_property)", fMap);
					n++;
				}
				
				// 查询流程跟踪主文档
				sqlstr = "select * from wf_main_record where InstanceID='"
					+ instanceid + "'";
				rs = stmt.executeQuery(sqlstr);
				rsmdQuery = rs.getMetaData();
				iColnum = rsmdQuery.getColumnCount();
				while (rs.next()) {
					Map fMap = new LinkedHashMap();
					for (i = 1; i <= iColnum; i++) {
						fMap.put(rsmdQuery.getColumnName(i), rs.getString(i));
					}
					hm.put("<" + n + "> " + "流程跟踪主文档(wf_main_record)", fMap);
					n++;
				}

				// 查询节点跟踪文档
				sqlstr = "select * from wf_node_record where InstanceID='"
						+ instanceid + "' order by NodeStartTime";
				rs = stmt.executeQuery(sqlstr);
				rsmdQuery = rs.getMetaData();
				iColnum = rsmdQuery.getColumnCount();
				while (rs.next()) {
					Map fMap = new LinkedHashMap();
					for (i = 1; i <= iColnum; i++) {
						fMap.put(rsmdQuery.getColumnName(i), rs.getString(i));
					}
					hm.put("<" + n + "> " + "节点跟踪文档(wf_node_record)", fMap);
					n++;
				}

				// 查询节点操作记录文档
				sqlstr = "select * from wf_node_action_record where InstanceID='"
						+ instanceid + "' order by ActTime";
				rs = stmt.executeQuery(sqlstr);
				rsmdQuery = rs.getMetaData();
				iColnum = rsmdQuery.getColumnCount();
				while (rs.next()) {
					Map fMap = new LinkedHashMap();
					for (i = 1; i <= iColnum; i++) {
						fMap.put(rsmdQuery.getColumnName(i), rs.getString(i));
					}
					hm.put("<" + n + "> " + "节点操作记录(wf_node_action_record)", fMap);
					n++;
				}
			} else {
				// 查询已结束的作业的全局属性
				sqlstr = "select * from wf_instance_end where InstanceID='"
						+ instanceid + "'";
				rs = stmt.executeQuery(sqlstr);
				ResultSetMetaData rsmdQuery = rs.getMetaData();
				int iColnum = rsmdQuery.getColumnCount(), i;
				while (rs.next()) {
					Map fMap = new LinkedHashMap();
					for (i = 1; i <= iColnum; i++) {
						fMap.put(rsmdQuery.getColumnName(i), rs.getString(i));
					}
					hm.put("<" + n + "> " + "已办结实例(wf_instance_end)", fMap);
					n++;
				}

				// 查询流程跟踪主文档
				sqlstr = "select * from wf_main_recordEND where InstanceID='"
						+ instanceid + "'";
				rs = stmt.executeQuery(sqlstr);
				rsmdQuery = rs.getMetaData();
				iColnum = rsmdQuery.getColumnCount();
				while (rs.next()) {
					Map fMap = new LinkedHashMap();
					for (i = 1; i <= iColnum; i++) {
						fMap.put(rsmdQuery.getColumnName(i), rs.getString(i));
					}
					hm.put("<" + n + "> " + "流程跟踪主文档已办结(wf_main_recordEND)", fMap);
					n++;
				}

				// 查询节点跟踪文档
				sqlstr = "select * from wf_node_recordEND where InstanceID='"
						+ instanceid + "' order by NodeStartTime";
				rs = stmt.executeQuery(sqlstr);
				rsmdQuery = rs.getMetaData();
				iColnum = rsmdQuery.getColumnCount();
				while (rs.next()) {
					Map fMap = new LinkedHashMap();
					for (i = 1; i <= iColnum; i++) {
						fMap.put(rsmdQuery.getColumnName(i), rs.getString(i));
					}
					hm.put("<" + n + "> " + "节点跟踪文档已办结(wf_node_recordEND)", fMap);
					n++;
				}

				// 查询节点操作记录文档
				sqlstr = "select * from wf_node_action_recordEND where InstanceID='"
						+ instanceid + "' order by ActTime";
				rs = stmt.executeQuery(sqlstr);
				rsmdQuery = rs.getMetaData();
				iColnum = rsmdQuery.getColumnCount();
				while (rs.next()) {
					Map fMap = new LinkedHashMap();
					for (i = 1; i <= iColnum; i++) {
						fMap.put(rsmdQuery.getColumnName(i), rs.getString(i));
					}
					hm.put("<" + n + "> " + "节点操作记录已办结(wf_node_action_recordEND)", fMap);
					n++;
				}
			}
		} catch (Exception e) {
			// On an error, the sections already collected are still returned.
			WfLog.runtimeException(this, "showInstanceDetails", e);
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				// The result set, the statement and then the connection are released in that
				// order.
				db.freeConnection(cn);
			} catch (Exception e) {
				WfLog.log(4, "释放当前数据库连接时出现异常");
				e.printStackTrace();
			}
		}
		return hm;
	}

	// 读取指定流程实例的运行变量
	public Map showWFVariable(String instanceid) {
		// Only the formdata column of the live whole-property row is read. Finished instances, and
		// unknown ids, give an empty map.
		Map hm = new LinkedHashMap();
		if (instanceid == null || instanceid.length() < 1)
			return hm;
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		try {
			cn = db.getConnection();
			// 查询运行变量
			String sqlstr = "select formdata from wf_instance_whole_property where InstanceID='"
					+ escapeSql(instanceid) + "'";
			Vector vecData = db.performQuery(sqlstr, cn);
			if (vecData != null && vecData.size() > 0) {
				Vector vecRow = (Vector) vecData.elementAt(0);
				sqlstr = (String) vecRow.elementAt(0);
				// The stored text is turned into a map by StringUtils.convertStrToHashMap. Only
				// the first matching row is used.
				hm = StringUtils.convertStrToHashMap(sqlstr);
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
		return hm;
	}

	/**
	 * Writes every wf_studio row, together with its definition text read by WFID, as a studio_data
	 * element under an eflow root, and overwrites the file at docpath. The orgid, depid and userid
	 * arguments are only logged here.
	 */
	public boolean backupWF(String orgid, String depid, String userid,
			String docpath) {
		long dst = System.currentTimeMillis();
		boolean b = false;
		String SqlStr = "";
		String WFClob = "";
		WfLog.log(0, "备份流程backupWF(),orgid=" + orgid + ";userid="
				+ userid + ";docpath=" + docpath);
		StringBuffer sb = new StringBuffer("");
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		try {
			// The encoding named in this declaration must match the charset passed to getBytes
			// below, or the parser in restoreWF would read the bytes incorrectly.
			sb.append("<?xml version='1.0' encoding='GB2312'?>\n");
			sb.append("<eflow>\n");
			cn = db.getConnection();

			// 查询流程数据
			SqlStr = "select WFID,WFName,WFVer,State,author,depid,orgid from wf_studio";
			Vector vecData = db.performQuery(SqlStr, cn);
			int i;
			Vector vecRow;
			for (i = 0; i < vecData.size(); i++) {
				sb.append("<studio_data>\n");

				vecRow = (Vector) vecData.elementAt(i);
				// The definition text is read through DbControl by WFID, without the connection
				// held here.
				WFClob = db.ReadClob((String) vecRow.elementAt(0));
				sb.append("<WFID>" + escapeXml((String) vecRow.elementAt(0)) + "</WFID>\n");
				sb.append("<WFName>" + escapeXml((String) vecRow.elementAt(1)) + "</WFName>\n");
				sb.append("<WFVer>" + escapeXml((String) vecRow.elementAt(2)) + "</WFVer>\n");
				// The definition text is escaped as element text, and the parser undoes the
				// escaping on restore, so restoreWF receives the original string. A null value is
				// written as the text null.
				sb.append("<WFClob>" + escapeXml(WFClob) + "</WFClob>\n");
				sb.append("<State>" + escapeXml((String) vecRow.elementAt(3)) + "</State>\n");
				sb.append("<author>" + escapeXml((String) vecRow.elementAt(4)) + "</author>\n");
				sb.append("<depid>" + escapeXml((String) vecRow.elementAt(5)) + "</depid>\n");
				sb.append("<orgid>" + escapeXml((String) vecRow.elementAt(6)) + "</orgid>\n");
				sb.append("</studio_data>\n");
			}
			sb.append("</eflow>");
			// The whole document is built in memory and written to the file in one call.
			byte[] bt = sb.toString().getBytes("GB2312");
			File myFilePath = new File(docpath);
			OutputStream out = new FileOutputStream(myFilePath);
			out.write(bt);
			out.flush();
			out.close();
			// Success is reported only after the file has been written and closed.
			b = true;
		} catch (Exception e) {
			b = false;
			WfLog.runtimeException(this, "backupWF", e);
		} finally {
			try {
				db.freeConnection(cn);
			} catch (Exception e) {
				WfLog.log(4, "释放当前数据库连接时出现异常");
				e.printStackTrace();
			}
		}
		WfLog.log(0, "执行操作：备份流程backupWF(),用时:"
				+ (System.currentTimeMillis() - dst) + "毫秒");
		return b;
	}

	/**
	 * Replaces all flow definitions with those in the file at docpath. Each child of the root
	 * becomes one wf_studio row plus its definition text. author, depid and orgid are taken from
	 * the arguments, not the file.
	 */
	public boolean restoreWF(String orgid, String depid, String userid,
			String docpath) {
		long dst = System.currentTimeMillis();
		boolean b = false;
		WfLog.log(0, "还原流程restoreWF(),orgid=" + orgid + ";userid="
				+ userid + ";docpath=" + docpath);
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		try {
			cn = db.getConnection();

			// 开始解析XML
			SAXBuilder builder = new SAXBuilder();
			// 不解析外部实体
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// Turning off external entities stops the parser from loading anything the file refers
			// to outside itself.
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// The file is parsed before anything is cleared, so an unreadable or malformed file
			// throws here and the existing flows are left intact.
			Document doc = builder.build(new File(docpath));

			// 解析成功后清空所有流程
			ClearAllWF();
			Element element = doc.getRootElement();
			// Every child of the root is handled as one record, whatever its tag. A child without
			// one of the five expected elements makes getChild return null, and the exception
			// sends the method to rollback.
			List list = element.getChildren();
			int i = 0;
			for (i = 0; i < list.size(); i++) {
				// 开始组织插入流程表的数据
				element = (Element) list.get(i);
				Element childelement = element.getChild("WFID");
				String WFID = childelement.getText();
				childelement = element.getChild("WFName");
				String WFName = childelement.getText();
				childelement = element.getChild("WFVer");
				String WFVer = childelement.getText();
				childelement = element.getChild("WFClob");
				String WFClob = childelement.getText();
				childelement = element.getChild("State");
				String State = childelement.getText();
				Vector vecFields = new Vector();
				vecFields.addElement(new Field("WFID", WFID));
				vecFields.addElement(new Field("WFName", WFName));
				vecFields.addElement(new Field("WFVer", WFVer));
				vecFields.addElement(new Field("State", State));
				vecFields.addElement(new Field("author", userid));
				vecFields.addElement(new Field("depid", depid));
				vecFields.addElement(new Field("orgid", orgid));
				// The row is inserted first and its definition text is written under the same
				// WFID. This is the key backupWF uses to read it back.
				db.doInsert("wf_studio", vecFields, cn);
				db.WriteClob(WFID, WFClob, 0, cn);

				// Committing inside the loop means the rows restored before a failure are kept.
				if (!WfPropertyManager.getInstance().autocommit)
					cn.commit();
			}
			b = true;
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
			b = false;
			WfLog.runtimeException(this, "restoreWF", e);
		} finally {
			try {
				db.freeConnection(cn);
			} catch (Exception e) {
				WfLog.log(4, "释放当前数据库连接时出现异常");
				e.printStackTrace();
			}
		}
		WfLog.log(0, "执行操作：还原流程restoreWF(),用时:"
				+ (System.currentTimeMillis() - dst) + "毫秒");
		return b;
	}

	// 创建简单流程
	public synchronized String createEasyWF(EVO vo) throws Exception {
		// The method is synchronized on the shared instance, so two calls in this process cannot
		// both read the same max(wfid) and pick the same new id.
		String orgid = vo.getOrgid();
		String wfadmin = vo.getWFAdmin();
		String wfname = vo.getWFName();
		String userid = vo.getCurrentUserID();
		Vector nodeV = (Vector) vo.getUserObject();
		// An admin, a name, a user and at least one node are required. Otherwise the parameters
		// are logged and null is returned before any database work.
		if (wfadmin == null || wfadmin.equals("") || wfname == null
				|| wfname.equals("") || userid == null || userid.equals("")
				|| nodeV == null || nodeV.isEmpty()) {
			WfLog.paramException(this, "createEasyWF", vo);
			return null;
		}
		String appid = vo.getAppID();
		// A missing application or form id falls back to echaindefault.
		if (appid == null || appid.equals(""))
			appid = "echaindefault";
		String formid = vo.getFormid();
		if (formid == null || formid.equals(""))
			formid = "echaindefault";
		String wfsign = vo.getWFSign();
		// The literal text null is treated as no sign, while an empty sign stays empty.
		if (wfsign == null || wfsign.equals("null"))
			wfsign = "";
		String wftype = "0";
		// The flow type becomes 1 only when the flag is exactly 1.
		if (vo.getMulteitFlag() != null && vo.getMulteitFlag().equals("1"))
			wftype = "1";
		String wfinitiators = "0";
		String wfcondition = "";
		String fromM = (String) vo.paramMap.get("startmoney");
		String toM = (String) vo.paramMap.get("endmoney");
		// Either money bound being present switches initiators to mode 2 and builds a condition
		// script. The script reads sign from the object's paramMap and returns false when it is
		// missing. A missing or empty bound becomes 0. If sign or a bound is not integer text,
		// parseLong throws when the script runs.
		if (fromM != null || toM != null) {
			// 根据金额区间生成创建者条件脚本
			if (fromM == null || fromM.equals(""))
				fromM = "0";
			if (toM == null || toM.equals(""))
				toM = "0";
			wfinitiators = "2";
			wfcondition = "HashMap hm=obj.paramMap;";
			wfcondition += "String sign=(String)hm.get(\"sign\");";
			wfcondition += "if(sign==null||sign.equals(\"\"))return false;";
			wfcondition += "String wfconditionfrom=\"" + escapeScript(fromM) + "\";";
			wfcondition += "String wfconditionto=\"" + escapeScript(toM) + "\";";
			wfcondition += "long s=Long.parseLong(sign);";
			wfcondition += "long sf=Long.parseLong(wfconditionfrom);";
			wfcondition += "long st=Long.parseLong(wfconditionto);";

			// A bound of 0 means open on that side. The lower bound is inclusive and the upper
			// bound exclusive. For example, 100 to 500 passes 100 ≤ s < 500, 100 with no upper
			// bound passes s ≥ 100, and two empty bounds take the first branch, s ≥ 0.
			if (toM.equals("0")) {
				wfcondition += "if(s>=sf)return true;";
			} else if (fromM.equals("0")) {
				wfcondition += "if(s<st)return true;";
			} else {
				wfcondition += "if(s>=sf&&s<st)return true;";
			}
			wfcondition += "return false;";
		}

		DbControl db = DbControl.getInstance();
		Connection cn = null;
		Statement smt = null;
		String wfid = null;
		try {
			cn = db.getConnection();
			// The new id is the numeric maximum plus one, so a maximum of 41 gives 42. When the
			// maximum is null, as on an empty table, or not a number, parseInt throws and the id
			// becomes 1.
			String SqlStr = "select max(wfid) from wf_studio";
			smt = cn.createStatement();
			ResultSet rs = smt.executeQuery(SqlStr);
			if (rs.next()) {
				try {
					int maxwfpk = Integer.parseInt(rs.getString(1));
					wfid = String.valueOf(maxwfpk + 1);
				} catch (Exception e) {
					wfid = "1";
				}
			}
			// The result set is closed before the same Statement runs the insert.
			rs.close();
			// The new wf_studio row starts at version V0001 with state 'O'.
			SqlStr = "insert into wf_studio (wfid,wfname,wfver,state,author,orgid) values "
					+ "('"
					+ wfid
					+ "','"
					+ escapeSql(wfname)
					+ "','V0001','O','"
					+ escapeSql(userid)
					+ "','" + escapeSql(orgid) + "')";
			smt.executeUpdate(SqlStr);

			// 开始根据节点设置，创建节点记录和路由记录
			HashMap flowMap = new HashMap();
			HashMap nodeTatolMap = new HashMap();
			HashMap routeTatolMap = new HashMap();
			HashMap fieldTatolMap = new HashMap();
			HashMap tm = new HashMap();
			// 流程定义基本属性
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
			flowMap.put("wfreturnback", "0");
			flowMap.put("wfhangup", "0");
			flowMap.put("wfwake", "0");
			flowMap.put("wfjump", "0");
			flowMap.put("wfurge", "0");
			flowMap.put("author", userid);
			flowMap.put("orgid", orgid);
			flowMap.put("ver", "WEB V1.0");
			// 流程开始节点基本属性
			HashMap nodeMap = new HashMap();
			// Node ids are built from the wfid. For wfid 42 with three nodes, the chain is 42_S →
			// 42_1 → 42_2 → 42_3 → 42_E, through routes 42_S_1, 42_1_2, 42_2_3 and 42_3_E.
			String nodeid = wfid + "_S";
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
			nodeMap.put("awoketype", "0");
			nodeTatolMap.put(nodeid, nodeMap);
			// Every node, including the end node, gets an empty route map and field map so the
			// published definition has an entry for each.
			routeTatolMap.put(nodeid, new HashMap());
			fieldTatolMap.put(nodeid, new HashMap());
			// 建立开始节点向唯一下一个节点的路由
			HashMap routeMap = new HashMap();
			String routeid = wfid + "_S_1";
			routeMap.put("wfid", wfid);
			routeMap.put("nodeid", nodeid);
			routeMap.put("routeid", routeid);
			routeMap.put("routerunscriptsign", "0");
			routeMap.put("noderouternodeid", wfid + "_1");
			routeMap.put("spstatus", "0");
			((HashMap) routeTatolMap.get(nodeid)).put(routeid, routeMap);
			// 开始建立逐步节点设置和未端节点设置
			int nk = nodeV.size(), i;
			// 建立逐步节点
			String NodeTransferCondition = "";
			// The loop is 1-based to match the node ids, so element i-1 of the list becomes node
			// wfid_i.
			for (i = 1; i <= nk; i++) {
				EVO nodeVO = (EVO) nodeV.elementAt(i - 1);
				// A node without a name is given a default name built from 节点 and its number.
				String nodename = "节点" + i;
				if (nodeVO.getNodeName() != null
						&& !nodeVO.getNodeName().equals(""))
					nodename = nodeVO.getNodeName();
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
				String NodeTransactType = "1";
				// The condition is reset for each node, so a plain node that follows a voting node
				// gets an empty condition.
				NodeTransferCondition = ""; 
				// A sign above 1 turns the node into voting mode, transact type 4. A sign of 0 or
				// 1 leaves type 1 with no transfer condition.
				if (nodeVO.getSign() > 1) {
					// 表示为会签,这里节点处理类型为投票处理模式
					NodeTransactType = "4";
					// 如果Tip有值，表示是按照角色加权投票模式；否则就是明确投票模式
					if (nodeVO.getTip() != null
							&& !nodeVO.getTip().equals("")
							&& !nodeVO.getTip().equals("null")) {
						// 这里表示角色加权投票模式
						// 首先把这个String映射回hashmap
						NodeTransferCondition += "String cnp=obj.getCurrentNodeProcessors();";
						NodeTransferCondition += "HashMap hm=com.obmerex.echain.util.StringUtils.convertStrToHashMap(\""
								+ escapeScript(nodeVO.getTip()) + "\");";
						NodeTransferCondition += "com.obmerex.echain.org.OrgClass orgclass=new com.obmerex.echain.org.OrgClass();";
						NodeTransferCondition += "java.sql.Connection cn=obj.getConnection();";
						NodeTransferCondition += "String orgid=obj.getOrgid();";
						NodeTransferCondition += "String userid,roleid,value;";
						NodeTransferCondition += "java.util.Vector vect;";
						NodeTransferCondition += "java.util.StringTokenizer st = new java.util.StringTokenizer(cnp,\";\");";
						NodeTransferCondition += "while (st.hasMoreElements()) {";
						NodeTransferCondition += "userid=(String)st.nextElement();";
						NodeTransferCondition += "vect=orgclass.getRolesByUser(orgid,userid,cn);";
						NodeTransferCondition += "for(int i=0;i<vect.size();i++){";
						NodeTransferCondition += "roleid=(String)vect.elementAt(i);";
						NodeTransferCondition += "value=(String)hm.get(roleid);";
						NodeTransferCondition += "if(value!=null){";
						NodeTransferCondition += "if(value.equals(\"1\"))hm.remove(roleid);";
						NodeTransferCondition += "else{";
						NodeTransferCondition += "int k=Integer.parseInt(value)-1;";
						NodeTransferCondition += "hm.put(roleid,String.valueOf(k));";
						NodeTransferCondition += "}";
						NodeTransferCondition += "}";
						NodeTransferCondition += "}";
						NodeTransferCondition += "}";
						NodeTransferCondition += "if(hm.isEmpty())return true;";
						NodeTransferCondition += "else{return false;}";
					} else {
						// 这里表示明确的会签模式,自动计算节点的迁移条件
						NodeTransferCondition += "String cnp=obj.getCurrentNodeProcessors();int k=0;java.util.StringTokenizer st = new java.util.StringTokenizer(cnp,\";\");while (st.hasMoreElements()) {k++;st.nextElement();}";
						NodeTransferCondition += "if(k>=" + nodeVO.getSign()
								+ ")";
						NodeTransferCondition += "return true;";
						NodeTransferCondition += "else{return false;}";
					}
				}
				nodeMap.put("nodetransacttype", NodeTransactType);
				nodeMap.put("nodetransfercondition", NodeTransferCondition);
				nodeMap.put("nodeeditcontrol", "1");
				nodeMap.put("nodereaderscontrol", "0");
				// 这里节点的待处理列表写入到nodeuserslist属性里面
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
				nodeMap.put("awoketype", "0");
				nodeTatolMap.put(nodeid, nodeMap);
				routeTatolMap.put(nodeid, new HashMap());

				fieldTatolMap.put(nodeid, new HashMap());
				// 建立每个节点的默认路由
				routeMap = new HashMap();
				routeMap.put("wfid", wfid);
				routeMap.put("nodeid", nodeid);
				routeMap.put("routerunscriptsign", "0");
				// The last node routes to the end node, and every other node routes to the next
				// number.
				if (i == nk) {
					// 到达结束节点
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
			// 创建结束节点
			nodeMap = new HashMap();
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
			nodeMap.put("awoketype", "0");
			nodeTatolMap.put(nodeid, nodeMap);
			routeTatolMap.put(nodeid, new HashMap());
			fieldTatolMap.put(nodeid, new HashMap());

			// 发布流程定义
			tm.put("flowMap", flowMap);
			tm.put("nodeTatolMap", nodeTatolMap);
			tm.put("routeTatolMap", routeTatolMap);
			tm.put("fieldTatolMap", fieldTatolMap);
			FlowData fd = new FlowData();
			// issueFlow publishes the assembled maps under the new wfid. The commit that follows
			// covers the wf_studio insert made on this connection.
			fd.issueFlow(wfid, tm);
			if (!WfPropertyManager.getInstance().autocommit)
				cn.commit();
			// Returning from inside the try still runs finally, which closes the statement and
			// frees the connection.
			return wfid;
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
			// Unlike the other write methods, this one rethrows after rollback, so callers see the
			// failure instead of a null or false result.
			throw e;
		} finally {
			try {
				if (smt != null)
					smt.close();
				db.freeConnection(cn);
			} catch (Exception e) {
				WfLog.log(4, "释放当前数据库连接时出现异常");
				e.printStackTrace();
			}
		}
	}

	// 挂起指定应用下面的所有流程
	public boolean hangupEasyWF(EVO vo) throws Exception {
		// Rewrites the published flow files rather than database rows. Each file whose wf status
		// is neither missing nor U, and whose orgid and wfappid properties match, gets status U
		// and is saved in place.
		boolean b = false;
		String orgid = vo.getOrgid();
		String appid = vo.getAppID();
		// An application id is required. Without it, the parameters are logged and false is
		// returned.
		if (appid == null || appid.equals("")) {
			WfLog.paramException(this, "hangupEasyWF", vo);
			return false;
		}
		try {
			String wfstatus;
			Element wf;
			List list;
			Element property;
			SAXBuilder builder = new SAXBuilder();
			// 不解析外部实体
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// The path is built with backslashes and switched to forward slashes when the file
			// separator is /. The regex matches one backslash, so processes\issue\ becomes
			// processes/issue/, including separators in the configured studio path.
			String urlpath = WfPropertyManager.getInstance().echainstudiopath
					+ "processes\\issue\\";
			if (System.getProperty("file.separator") != null
					&& System.getProperty("file.separator").equals("/")) {
				urlpath = urlpath.replaceAll("\\\\", "/");
			}
			String orgid2 = null;
			String appid2 = null;
			File d = new File(urlpath), files[];
			if (d.exists() && d.isDirectory()) {
				// Every entry in the directory is parsed as XML. An entry that does not parse
				// makes build throw, which stops the loop, and files already rewritten stay
				// changed.
				files = d.listFiles();
				for (int i = 0; i < files.length; i++) {
					Document doc = builder.build(files[i]);
					Element rootEl = doc.getRootElement();
					wf = rootEl.getChild("wf");
					wfstatus = wf.getAttributeValue("status");
					// Files with no status, or already at U, are skipped without being rewritten.
					if (wfstatus == null || wfstatus.equals("U"))
						continue;
					// Both values are reset for each file, so properties from the previous file
					// cannot cause a match.
					orgid2 = null;
					appid2 = null;
					list = wf.getChildren("property");
					// When a property name repeats, the last value read wins.
					for (int j = 0; j < list.size(); j++) {
						property = (Element) list.get(j);
						if (property.getAttributeValue("name").equals("orgid"))
							orgid2 = property.getAttributeValue("value");
						if (property.getAttributeValue("name").equals("wfappid"))
							appid2 = property.getAttributeValue("value");
					}
					// A null orgid matches every organisation. The application id must match
					// exactly.
					if ((orgid == null || orgid.equals(orgid2)) && appid.equals(appid2)) {
						wf.setAttribute("status", "U");
						// 保存XML流程文件
						Format format = Format.getPrettyFormat();
						format.setIndent("   ");
						format.setExpandEmptyElements(true);
						format
								.setEncoding(WfPropertyManager.getInstance().xmlencoding);
						XMLOutputter outputter = new XMLOutputter(format);
						OutputStream writer = new FileOutputStream(files[i]);
						outputter.output(doc, writer);
						writer.close();
					}
				}
			}
			// Success is reported even when the directory is missing or no file matched. After the
			// files are written, reloadFlag is called on the cache.
			b = true;

			// 重载流程缓存
			WFCache.getInstance().reloadFlag();
		} catch (Exception e) {
			// Any failure is passed to the caller unchanged. This method returns false only when
			// the application id is missing.
			throw e;
		}
		return b;
	}

	// 重载流程缓存,如果带入的wfid为空就会全部刷新，否则就刷新指定的流程
	public String reloadWFCache(String wfid) {
		// A null or empty wfid, or the literal text null, reloads the whole cache and returns its
		// message.
		if (wfid == null || wfid.equals("") || wfid.equals("null"))
			return WFCache.getInstance().reloadData();
		// Otherwise only this flow is loaded into the cache, and the message uses the name from
		// the returned definition.
		VO_wf_whole_property wwp = WFCache.getInstance().putWFData(wfid);
		return "加载流程【" + wwp.WFName + "|" + wfid + "】成功!";
	}
}
