/*
 * Provides one shared gateway for JDBC work. Connections come from a cached DataSource, which is
 * built by a factory or looked up through JNDI, or are opened directly through DriverManager.
 * Plain and parameterized SQL then runs against a Connection the caller supplies, and queries
 * return a Vector of rows, each row either a Vector of string values or a HashMap keyed by column
 * or field name. The Field-based insert, update and delete helpers first run a zero-row select
 * (where 1=2) through performQueryRS to learn each column's JDBC type, then bind each value with a
 * setter picked by that type. Large text and serialized objects live in wf_clob and wf_blob keyed
 * by pkey; an existence probe chooses insert or update, and the configured database type chooses
 * the Oracle or the generic branch. The cached ds and the clients counter are the state shared
 * between calls.
 */
package com.obmerex.echain.db;

import com.obmerex.echain.db.datasource.EChainDataSource;
import com.obmerex.echain.db.datasource.EChainDataSourceFactory;
import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.util.WfPropertyManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import oracle.sql.BLOB;
import oracle.sql.CLOB;

/**
 * Callers normally reach the shared object through getInstance. The constructor is protected, so
 * the class named by the dbclass setting may be this class or a subclass that overrides its
 * methods.
 */
public class DbControl {
	/**
	 * Same value as the sign argument of WriteClob and WriteBlob that means insert.
	 */
	public static final int INSERT = 0;

	/**
	 * Same value as the sign argument of WriteClob and WriteBlob that means update an existing
	 * pkey row.
	 */
	public static final int UPDATE = 1;

	/**
	 * Filled lazily by getInstance under the class lock. It stays null when reflective creation
	 * fails, so the next getInstance call tries again.
	 */
	private static DbControl instance;

	/**
	 * Connections handed out by the getConnection overloads minus those closed through
	 * freeConnection. Writes happen under the lock on this; connections closed any other way are
	 * never subtracted.
	 */
	private int clients;

	/**
	 * 封装ADD,SET, INSERT,UPDATE,DELETE语句，这些语句一般不返回或条数一般不超过1条得记录
	 * 
	 * 
	 * @throws Exception
	 */
	public boolean performSql(String strSql, Connection cn) throws Exception {
		// Holds Statement.execute's result, which is true only when the first result is a
		// ResultSet. An INSERT, UPDATE or DELETE therefore returns false even when it succeeds.
		boolean blnResult = false;
		try {
			Statement stmt = null;
			if (cn != null) {
				try {
					// A fresh Statement is made per call and closed in finally; the connection
					// stays open for the caller. No commit is issued, so whether the change is
					// kept depends on the connection's auto-commit mode, which getConnection may
					// have turned off.
					stmt = cn.createStatement();
					WfLog.log(0, "====performSql:" + strSql);
					blnResult = stmt.execute(strSql);
				} catch (Exception e) {
					// Rewraps the failure as a plain Exception carrying only the original
					// toString, so callers cannot catch SQLException by type here. The outer catch
					// then logs the statement text at level 4 and rethrows.
					throw new Exception(e.toString());
				} finally {
					if (stmt != null) {
						stmt.close();
					}
				}
			} else {
				// A null connection is logged here and, once the outer catch runs, logged a second
				// time with the statement text before the exception reaches the caller.
				WfLog.log(4, "===========\u6ca1\u6709\u5f97\u5230\u6570\u636e\u5e93\u8fde\u63a5\uff01===========");
				throw new Exception("\u6ca1\u6709\u5f97\u5230\u6570\u636e\u5e93\u8fde\u63a5\uff01");
			}
			return blnResult;
		} catch (Exception ex) {
			WfLog.log(4, "\u6267\u884cdb.performSql()\u65b9\u6cd5\u5f02\u5e38\uff0c\u8bed\u53e5\uff1a" + strSql);
			throw ex;
		}
	}

	/**
	 * 查询指定表的指定字段，每条记录放到一个HashMap中，键为字段名
	 * 
	 * @param tableName
	 * @param vecFields
	 * @param strWhere
	 * @param cn
	 * @return
	 * @throws Exception
	 */
	public Vector performQueryHashMap(String tableName, Vector vecFields,
			String strWhere, Connection cn) throws Exception {
		Vector vecData = new Vector();
		String strSql = "";
		try {
			// Builds a comma list from the field names. For example, [ID, NAME] gives "ID,NAME,"
			// and the trim below gives "ID,NAME". An empty vecFields leaves "", and substring(0,
			// -1) then throws StringIndexOutOfBoundsException before any database work.
			for (int i = 0; i < vecFields.size(); i++) {
				strSql = strSql + (String) vecFields.elementAt(i) + ",";
			}
			strSql = strSql.substring(0, strSql.length() - 1);
			// strWhere is appended verbatim after "where", so it must be a non-empty condition.
			// The result reads "select ID,NAME from T where <strWhere>".
			strSql = "select " + strSql + " from " + tableName + " where "
					+ strWhere;
			Statement stmt = null;
			if (cn != null) {
				try {
					stmt = cn.createStatement();
					WfLog.log(0, "====performQueryHashMap:" + strSql);
					ResultSet rs = stmt.executeQuery(strSql);
					ResultSetMetaData rsmdQuery = rs.getMetaData();
					int iColnum = rsmdQuery.getColumnCount();
					while (rs.next()) {
						HashMap hmRow = new HashMap();
						String strFieldValue = "";
						// Column i+1 is stored under vecFields element i, so keys are the caller's
						// field names exactly as given, not the names the driver reports. The
						// result depends on the select list keeping vecFields order. getString
						// turns SQL NULL into a null map value.
						for (int i = 0; i < iColnum; i++) {
							strFieldValue = rs.getString(i + 1);
							hmRow.put((String) vecFields.elementAt(i),
									strFieldValue);
						}
						vecData.addElement(hmRow);
						hmRow = null;
					}
					// Only the success path closes the ResultSet explicitly; on failure the
					// finally block closes the Statement, which under JDBC also closes its open
					// ResultSet.
					rs.close();
				} catch (Exception e) {
					WfLog.log(4, "\u6267\u884cdb.performQueryHashMap()\u65b9\u6cd5\u5f02\u5e38\uff0c\u8bed\u53e5\uff1a"
							+ strSql);
					throw e;
				} finally {
					if (stmt != null) {
						stmt.close();
					}
				}
			} else {
				WfLog.log(4, "===========\u6ca1\u6709\u5f97\u5230\u6570\u636e\u5e93\u8fde\u63a5\uff01===========");
				throw new Exception("\u6ca1\u6709\u5f97\u5230\u6570\u636e\u5e93\u8fde\u63a5\uff01");
			}
			return vecData;
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * Runs any select text verbatim and returns one Vector per row, holding getString of each
	 * column in column order, with null for SQL NULL. A query with no rows yields an empty Vector,
	 * never null.
	 */
	public Vector performQuery(String strSql, Connection cn) throws Exception {
		Vector vecData = new Vector();// 存放返回数据
		try {
			Statement stmt = null;
			ResultSet rs = null;
			if (cn != null) {
				try {

					stmt = cn.createStatement();
					WfLog.log(0, "====performQuery:" + strSql);
					rs = stmt.executeQuery(strSql);
					ResultSetMetaData rsmdQuery = rs.getMetaData();
					int iColnum = rsmdQuery.getColumnCount();
					while (rs.next()) {
						Vector vecRow = new Vector();
						String strFieldValue = "";
						// JDBC columns are 1-based, so the loop runs from 1 to the column count
						// inclusive.
						for (int i = 1; i <= iColnum; i++) {
							strFieldValue = rs.getString(i);
							vecRow.addElement(strFieldValue);
						}
						vecData.addElement(vecRow);
						vecRow = null;
					}
				} catch (Exception e) {
					WfLog.log(4, "\u6267\u884cdb.performQuery()\u65b9\u6cd5\u5f02\u5e38\uff0c\u8bed\u53e5\uff1a"
							+ strSql);
					throw e;
				} finally {
					// The ResultSet is closed before its Statement, on both the success and the
					// failure path.
					if (rs != null) {
						rs.close();
					}
					if (stmt != null) {
						stmt.close();
					}
				}
			} else {
				WfLog.log(4, "===========\u6ca1\u6709\u5f97\u5230\u6570\u636e\u5e93\u8fde\u63a5\uff01===========");
				throw new Exception("\u6ca1\u6709\u5f97\u5230\u6570\u636e\u5e93\u8fde\u63a5\uff01");
			}
		} catch (Exception ex) {
			throw ex;
		}
		return vecData;
	}

	/**
	 * Like performQuery, but each row is a HashMap keyed by the column name the driver reports.
	 * Keys may therefore differ in case from the select text.
	 */
	public Vector performQuery2(String strSql, Connection cn) throws Exception {
		// 存放返回数据
		Map<String, String> rowMap = new HashMap<String, String>();
		Vector vecData = new Vector();
		try {
			Statement stmt = null;
			ResultSet rs = null;
			if (cn != null) {
				try {
					stmt = cn.createStatement();
					WfLog.log(0, "====performQuery2:" + strSql);
					rs = stmt.executeQuery(strSql);
					ResultSetMetaData rsmdQuery = rs.getMetaData();
					int iColnum = rsmdQuery.getColumnCount();
					while (rs.next()) {
						rowMap = new HashMap<String, String>();
						for (int i = 1; i <= iColnum; i++) {
							// When two columns share a name, as joined ID columns can, both land
							// on one key. getString by name returns the first matching column, so
							// the map holds that value once.
							String columnName = rsmdQuery.getColumnName(i);
							String columnValue = rs.getString(columnName);
							rowMap.put(columnName, columnValue);
						}
						vecData.add(rowMap);
					}
				} catch (Exception e) {
					WfLog.log(4, "\u6267\u884cdb.performQuery()\u65b9\u6cd5\u5f02\u5e38\uff0c\u8bed\u53e5\uff1a"
							+ strSql);
					throw e;
				} finally {
					if (rs != null) {
						rs.close();
					}
					if (stmt != null) {
						stmt.close();
					}
				}
			} else {
				WfLog.log(4, "===========\u6ca1\u6709\u5f97\u5230\u6570\u636e\u5e93\u8fde\u63a5\uff01===========");
				throw new Exception("\u6ca1\u6709\u5f97\u5230\u6570\u636e\u5e93\u8fde\u63a5\uff01");
			}
		} catch (Exception ex) {
			throw ex;
		}
		return vecData;
	}

	/**
	 * 查询指定表的指定字段，每条记录放到一个HashMap中，键为字段名（同performQueryHashMap）
	 * 
	 * @param tableName
	 * @param vecFields
	 * @param strWhere
	 * @param cn
	 * @return
	 * @throws Exception
	 */
	public Vector performQueryMap(String tableName, Vector vecFields,
			String strWhere, Connection cn) throws Exception {
		// Behaves exactly like performQueryHashMap, including keys taken from vecFields rather
		// than from the driver.
		return performQueryHashMap(tableName, vecFields, strWhere, cn);
	}

	/**
	 * 同performQueryMap，以PreparedStatement执行，params依次绑定到strWhere中的?
	 * 
	 * @param tableName
	 * @param vecFields
	 * @param strWhere
	 * @param params
	 * @param cn
	 * @return
	 * @throws Exception
	 */
	public Vector performQueryMap(String tableName, Vector vecFields,
			String strWhere, Object[] params, Connection cn) throws Exception {
		String strSql = "";
		// Builds the same select as performQueryHashMap. Provided the field and table names hold
		// no ?, params[0] binds the first ? in strWhere, params[1] the second, and so on.
		for (int i = 0; i < vecFields.size(); i++) {
			strSql = strSql + (String) vecFields.elementAt(i) + ",";
		}
		// An empty vecFields makes substring(0, -1) throw before the query runs.
		strSql = "select " + strSql.substring(0, strSql.length() - 1)
				+ " from " + tableName + " where " + strWhere;
		Vector vecRows = performQueryPS(strSql, params, cn);
		Vector vecData = new Vector();
		for (int r = 0; r < vecRows.size(); r++) {
			Vector vecRow = (Vector) vecRows.elementAt(r);
			HashMap hmRow = new HashMap();
			// Rows come back as string Vectors from performQueryPS and are re-keyed by field name.
			// For example, fields [A, B] with row ["1", null] give {A="1", B=null}.
			for (int i = 0; i < vecRow.size(); i++) {
				hmRow.put((String) vecFields.elementAt(i), vecRow.elementAt(i));
			}
			vecData.addElement(hmRow);
		}
		return vecData;
	}

	/**
	 * 把查询结果集按字段名组合成一个Map，返回结果为Vector中的Map对（同performQuery2）
	 * 
	 * @param strSql
	 * @param cn
	 * @return
	 * @throws Exception
	 */
	public Vector performQueryMap(String strSql, Connection cn) throws Exception {
		return performQuery2(strSql, cn);
	}

	/**
	 * 以PreparedStatement执行查询，params依次绑定到语句中的?，为null时不绑定参数；
	 * 返回结果为Vector中的Vector对，字段值均按字符串读取
	 * 
	 * @param strSql
	 * @param params
	 * @param cn
	 * @return
	 * @throws Exception
	 */
	public Vector performQueryPS(String strSql, Object[] params, Connection cn)
			throws Exception {
		Vector vecData = new Vector();
		PreparedStatement ps = null;
		ResultSet rs = null;
		// The connection is checked before the try, so a null connection neither prepares a
		// statement nor reaches the failure log below.
		if (cn == null) {
			WfLog.log(4, "===========\u6ca1\u6709\u5f97\u5230\u6570\u636e\u5e93\u8fde\u63a5\uff01===========");
			throw new Exception("\u6ca1\u6709\u5f97\u5230\u6570\u636e\u5e93\u8fde\u63a5\uff01");
		}
		try {
			WfLog.log(0, "====performQueryPS:" + strSql);
			ps = cn.prepareStatement(strSql);
			// With params null nothing is bound, which suits SQL text that has no placeholders.
			setParameters(ps, params);
			rs = ps.executeQuery();
			int iColnum = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				Vector vecRow = new Vector();
				for (int i = 1; i <= iColnum; i++) {
					// Every column is read with getString, whatever its SQL type, so numbers and
					// dates come back in the driver's text form.
					vecRow.addElement(rs.getString(i));
				}
				vecData.addElement(vecRow);
			}
		} catch (Exception e) {
			WfLog.log(4, "performQueryPS failed, sql: " + strSql);
			throw e;
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (ps != null) {
				ps.close();
			}
		}
		return vecData;
	}

	/**
	 * 以PreparedStatement执行ADD,SET,INSERT,UPDATE,DELETE语句，params依次绑定到语句中的?
	 * 
	 * @param strSql
	 * @param params
	 * @param cn
	 * @return 同Statement.execute：首个结果为结果集时返回true
	 * @throws Exception
	 */
	public boolean performSqlPS(String strSql, Object[] params, Connection cn)
			throws Exception {
		// Fails fast on a null connection before preparing anything.
		PreparedStatement ps = null;
		if (cn == null) {
			WfLog.log(4, "===========\u6ca1\u6709\u5f97\u5230\u6570\u636e\u5e93\u8fde\u63a5\uff01===========");
			throw new Exception("\u6ca1\u6709\u5f97\u5230\u6570\u636e\u5e93\u8fde\u63a5\uff01");
		}
		try {
			WfLog.log(0, "====performSqlPS:" + strSql);
			ps = cn.prepareStatement(strSql);
			setParameters(ps, params);
			// execute's value is computed before the finally block closes the statement. It is
			// true only when the first result is a ResultSet.
			return ps.execute();
		} catch (Exception e) {
			WfLog.log(4, "performSqlPS failed, sql: " + strSql);
			throw e;
		} finally {
			if (ps != null) {
				ps.close();
			}
		}
	}

	/**
	 * 绑定参数；null值按参数的SQL类型写入NULL（驱动不提供参数类型时按VARCHAR）
	 */
	private void setParameters(PreparedStatement ps, Object[] params)
			throws SQLException {
		// A null array binds nothing; an empty array also binds nothing.
		if (params == null) {
			return;
		}
		for (int i = 0; i < params.length; i++) {
			if (params[i] != null) {
				// Element i binds placeholder i+1, and setObject lets the driver map the Java
				// type. For example, {"a", null, 5} binds 1 as a string, 2 as a typed NULL and 3
				// as a number.
				ps.setObject(i + 1, params[i]);
			} else {
				int t = Types.VARCHAR;
				try {
					// Asks the driver for the declared type of placeholder i+1 so that setNull
					// sends the type the statement expects. The metadata is requested again for
					// every null element.
					t = ps.getParameterMetaData().getParameterType(i + 1);
				} catch (SQLException e) {
					// the driver gives no parameter types: VARCHAR stands for them
				}
				ps.setNull(i + 1, t);
			}
		}
	}

	/**
	 * Returns each result column's java.sql.Types code as a decimal string in select-list order.
	 * For example, a VARCHAR column gives "12" and an INTEGER column gives "4". The do* helpers
	 * call it with "where 1=2" so that only metadata is read.
	 */
	public Vector performQueryRS(String strSql, Connection cn) throws Exception {
		ResultSet rs = null;
		Vector vecFieldTypes = new Vector();
		try {
			Statement stmt = null;
			if (cn != null) {
				try {
					stmt = cn.createStatement();
					rs = stmt.executeQuery(strSql);
					ResultSetMetaData rsmd = rs.getMetaData();
					// The list order matches the select list, which lets the callers use index i
					// for the type of field i.
					for (int i = 1; i <= rsmd.getColumnCount(); i++) {
						vecFieldTypes.addElement(Integer.toString(rsmd
								.getColumnType(i)));
					}
				} catch (Exception e) {
					// Rewraps the failure; the outer catch logs the statement once at level 4 for
					// every kind of failure, including a null connection.
					throw new Exception(e.toString());
				} finally {
					if (rs != null) {
						rs.close();
					}
					if (stmt != null) {
						stmt.close();
					}
				}
			} else {
				WfLog.log(4, "===========\u6ca1\u6709\u5f97\u5230\u6570\u636e\u5e93\u8fde\u63a5\uff01===========");
				throw new Exception("\u6ca1\u6709\u5f97\u5230\u6570\u636e\u5e93\u8fde\u63a5\uff01");
			}
		} catch (Exception ex) {
			WfLog.log(4, "\u6267\u884cdb.performQueryRS()\u65b9\u6cd5\u5f02\u5e38\uff0c\u8bed\u53e5\uff1a"
					+ strSql);
			throw ex;
		}
		return vecFieldTypes;
	}

	public boolean performBathSql(Vector vecSql, Connection cn)
			throws Exception {
		// Becomes true only after every statement has run. An empty vecSql runs nothing and
		// returns true.
		boolean blnResult = false;
		try {
			Statement stmt = null;
			if (cn != null) {
				try {
					// One Statement runs the texts in Vector order and stops at the first failure.
					// Statements that ran before it are not undone here; what survives depends on
					// the connection's commit mode.
					stmt = cn.createStatement();
					for (int i = 0; i < vecSql.size(); i++) {
						String strSql = (String) vecSql.elementAt(i);
						WfLog.log(0, "====performBathSql:" + strSql);
						stmt.execute(strSql);
					}
					blnResult = true;
				} catch (Exception e) {
					throw new Exception(e.toString());
				} finally {
					if (stmt != null) {
						stmt.close();
					}
				}
			} else {
				WfLog.log(4, "===========\u6ca1\u6709\u5f97\u5230\u6570\u636e\u5e93\u8fde\u63a5\uff01===========");
				throw new Exception("\u6ca1\u6709\u5f97\u5230\u6570\u636e\u5e93\u8fde\u63a5\uff01");
			}
		} catch (Exception ex) {
			// Concatenating the Vector logs its toString, which lists every statement, not just
			// the one that failed.
			WfLog.log(4, "\u6267\u884cdb.performBathSql()\u65b9\u6cd5\u5f02\u5e38\uff0c\u8bed\u53e5\uff1a"
					+ vecSql);
			throw ex;
		}
		return blnResult;
	}

	/**
	 * 按条件子句删除数据
	 * 
	 * @param tableName
	 *            表名
	 * @param whereClause
	 *            条件子句，不带where字
	 * @exception Exception
	 */
	public void doDelete(String tableName, String whereClause, Connection cn)
			throws Exception {
		try {
			// whereClause is inserted verbatim and must not start with "where". performSql's
			// boolean result is discarded, since it is false for a DELETE anyway.
			String deleteSql = "delete from " + tableName + " where "
					+ whereClause;
			performSql(deleteSql, cn);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 按字段条件删除数据
	 * 
	 * @param tableName
	 *            表名
	 * @param vecWhere
	 *            条件字段，Field对象
	 * @exception Exception
	 */
	public void doDelete(String tableName, Vector vecWhere, Connection cn)
			throws Exception {
		PreparedStatement ps = null;
		try {
			// The "1=1" lets each condition append " and NAME=?" uniformly. For fields ID and NAME
			// this gives "delete from T where 1=1 and ID=? and NAME=?".
			String psql = "delete from " + tableName + " where 1=1";
			String selectSql = "select ";
			Vector vecFieldTypes = new Vector();
			for (int i = 0; i < vecWhere.size(); i++) {
				Field field = (Field) vecWhere.elementAt(i);
				selectSql += field.getFieldName() + ",";
				psql += " and " + field.getFieldName() + "=?";
			}
			// With an empty vecWhere the trim turns "select " into "select", so the type probe
			// becomes "select from T where 1=2". performQueryRS rejects it and nothing is deleted.
			selectSql = selectSql.substring(0, selectSql.length() - 1);
			selectSql += " from " + tableName + " where 1=2";
			// Runs "select ID,NAME from T where 1=2" to learn the column types without reading
			// rows. It also throws on a null connection before prepareStatement is reached.
			vecFieldTypes = performQueryRS(selectSql, cn);
			WfLog.log(0, "====doDelete:" + psql);
			ps = cn.prepareStatement(psql);

			// The starting value is always overwritten from vecFieldTypes before it is used.
			int t = Types.CHAR;
			for (int i = 0; i < vecWhere.size(); i++) {
				String v = ((Field) vecWhere.elementAt(i)).getFieldValue();
				t = Integer.parseInt((String) vecFieldTypes.elementAt(i));
				// A value that is empty after StringUtils.NullToEmpty is bound as SQL NULL of the
				// column's type. Under "=" a NULL matches no row, so a blank criterion makes the
				// delete affect nothing.
				if (!StringUtils.NullToEmpty(v).equals("")) {
					if ((t == Types.CHAR) || (t == Types.VARCHAR)) {
						ps.setString(i + 1, v);
					} else if ((t == Types.INTEGER) || (t == Types.SMALLINT)
							|| (t == Types.BIGINT)) {
						// Integer-family columns parse the text as a long. For example, "42" binds
						// 42, while "4.2" throws NumberFormatException and nothing is executed.
						ps.setLong(i + 1, Long.parseLong(v));
					} else if (t == Types.NUMERIC) {
						ps.setBigDecimal(i + 1, new BigDecimal(v));
					} else if (t == Types.DECIMAL) {
						ps.setBigDecimal(i + 1, new BigDecimal(v));
					} else if ((t == Types.DOUBLE) || (t == Types.REAL)) {
						ps.setDouble(i + 1, Double.parseDouble(v));
					} else if (t == Types.FLOAT) {
						ps.setFloat(i + 1, Float.parseFloat(v));
					} else {
						// Any other type, such as DATE or TIMESTAMP, passes the raw string to
						// setObject with the target type, leaving the conversion to the driver.
						ps.setObject(i + 1, v, t);
					}
				} else {
					ps.setNull(i + 1, t);
				}
			}
			ps.executeUpdate();
		} catch (Exception e) {
			throw e;
		} finally {
			if (ps != null)
				ps.close();
		}
	}

	/**
	 * 完成通用插入 操作语句
	 * 
	 * @param vecFields
	 *            所有字段，Field对象
	 * @exception Exception
	 */
	public void doInsert(String tableName, Vector vecFields, Connection cn)
			throws Exception {
		PreparedStatement ps = null;
		try {
			String psql = "insert into " + tableName + "(";
			String strHeadTemp = "";
			String selectSql = "select ";
			Vector vecFieldTypes = new Vector();
			for (int i = 0; i < vecFields.size(); i++) {
				Field field = (Field) vecFields.elementAt(i);
				selectSql += field.getFieldName() + ",";
				psql += field.getFieldName() + ",";
				// Adds ",?" per field; substring(1) later drops the leading comma. For example,
				// three fields give ",?,?,?", which becomes "?,?,?".
				strHeadTemp += ",?";
			}
			// Trims the trailing comma from the column list. With no fields this removes the "("
			// instead, and strHeadTemp.substring(1) on "" then throws.
			psql = psql.substring(0, psql.length() - 1);
			psql += ") values (" + strHeadTemp.substring(1) + ")";

			selectSql = selectSql.substring(0, selectSql.length() - 1);
			selectSql += " from " + tableName + " where 1=2";

			// Column types come back in vecFields order, so type i belongs to placeholder i+1.
			vecFieldTypes = performQueryRS(selectSql, cn);
			WfLog.log(0, "====doInsert:" + psql);
			ps = cn.prepareStatement(psql);

			int t = Types.CHAR;
			for (int i = 0; i < vecFields.size(); i++) {
				String v = ((Field) vecFields.elementAt(i)).getFieldValue();
				t = Integer.parseInt((String) vecFieldTypes.elementAt(i));
				// Blank values become typed NULLs. Non-blank values go through the same type
				// switch as doDelete, so a value that does not parse for its column type aborts
				// the insert.
				if (!StringUtils.NullToEmpty(v).equals("")) {
					if ((t == Types.CHAR) || (t == Types.VARCHAR)) {
						ps.setString(i + 1, v);
					} else if ((t == Types.INTEGER) || (t == Types.SMALLINT)
							|| (t == Types.BIGINT)) {
						ps.setLong(i + 1, Long.parseLong(v));
					} else if (t == Types.NUMERIC) {
						ps.setBigDecimal(i + 1, new BigDecimal(v));
					} else if (t == Types.DECIMAL) {
						ps.setBigDecimal(i + 1, new BigDecimal(v));
					} else if ((t == Types.DOUBLE) || (t == Types.REAL)) {
						ps.setDouble(i + 1, Double.parseDouble(v));
					} else if (t == Types.FLOAT) {
						ps.setFloat(i + 1, Float.parseFloat(v));
					} else {
						ps.setObject(i + 1, v, t);
					}
				} else {
					ps.setNull(i + 1, t);
				}
			}
			ps.executeUpdate();
		} catch (Exception e) {
			// Logs at level 4 and prints the stack trace, then rethrows the original exception
			// unchanged.
			WfLog.log(4, "\u6267\u884cdoInsert\u65b9\u6cd5\u5f02\u5e38\uff0c\u9519\u8bef\u4fe1\u606f\u5982\u4e0b\uff1a " + e.toString());
			e.printStackTrace();
			throw e;
		} finally {
			if (ps != null)
				ps.close();
		}
	}

	/**
	 * 完成通用插入 操作语句
	 * 
	 * @param hm
	 *            字段名与字段值
	 * @exception Exception
	 */
	public void doInsertByMap(String tableName, HashMap hm, Connection cn)
			throws Exception {
		PreparedStatement ps = null;
		try {
			String insertHead = "insert into " + tableName + "(";
			String insertTail = "";
			// Columns and values are gathered in the same single pass over the key set. The i-th ?
			// therefore pairs with the i-th column, even though HashMap order itself is
			// unspecified.
			Iterator it = hm.keySet().iterator();
			String key = "";
			String value = "";
			Vector v = new Vector();
			while (it.hasNext()) {
				key = (String) it.next();
				// Every value is cast to String, so a non-String value throws ClassCastException
				// before any SQL is built.
				value = (String) hm.get(key);
				insertHead += key + ",";
				insertTail += "?,";
				v.add(value);
			}
			// With an empty map the trim removes "(" and insertTail.substring(0, -1) throws, so
			// nothing reaches the database.
			insertHead = insertHead.substring(0, insertHead.length() - 1);
			insertTail = insertTail.substring(0, insertTail.length() - 1);

			String insertSql = insertHead + ")" + " values " + "("
					+ insertTail + ")";

			WfLog.log(0, "====doInsertByMap:" + insertSql);
			ps = cn.prepareStatement(insertSql);
			for (int i = 0; i < v.size(); i++) {
				// Every value is bound with setString, so the column type is left to the database
				// to convert. A null map value is passed straight through.
				ps.setString(i + 1, (String) v.elementAt(i));
			}
			ps.executeUpdate();
		} catch (Exception e) {
			WfLog.log(4, "\u6267\u884cdoInsertByMap\u65b9\u6cd5\u5f02\u5e38\uff0c\u9519\u8bef\u4fe1\u606f\u5982\u4e0b\uff1a " + e.toString());
			e.printStackTrace();
			throw e;
		} finally {
			if (ps != null)
				ps.close();
		}
	}

	/**
	 * 完成通用插入 操作语句
	 * 
	 * @param hm
	 *            字段名与字段值
	 * @exception Exception
	 */
	public void doInsertByMap2(String tableName, HashMap hm, Connection cn)
			throws Exception {
		PreparedStatement ps = null;
		try {

			String insertHead = "insert into " + tableName + "(";
			String insertTail = "";
			Iterator it = hm.keySet().iterator();
			String key = "";
			String value = "";
			Vector v = new Vector();
			while (it.hasNext()) {
				key = (String) it.next();
				value = (String) hm.get(key);
				insertHead += key + ",";
				insertTail += "?,";
				// Null, "" and the literal text "null" are all stored as SQL NULL. For example,
				// {A="null", B="x"} inserts NULL into A and 'x' into B.
				if (value != null && !value.equals("null")
						&& !value.equals("")) {
					v.add(value);
				} else {
					v.add(null);
				}
			}
			insertHead = insertHead.substring(0, insertHead.length() - 1);
			insertTail = insertTail.substring(0, insertTail.length() - 1);

			String insertSql = insertHead + ")" + " values " + "("
					+ insertTail + ")";

			// The null-connection check runs only after the SQL text is built, so an empty map
			// still fails earlier in substring.
			if (cn == null) {
				WfLog.log(4, "===========\u6ca1\u6709\u5f97\u5230\u6570\u636e\u5e93\u8fde\u63a5\uff01===========");
				throw new Exception("\u6ca1\u6709\u5f97\u5230\u6570\u636e\u5e93\u8fde\u63a5\uff01");
			}
			WfLog.log(0, "====doInsertByMap2:" + insertSql);
			ps = cn.prepareStatement(insertSql);
			for (int i = 0; i < v.size(); i++) {
				String val = (String) v.elementAt(i);
				if (val != null) {
					ps.setString(i + 1, val);
				} else {
					// Nulls are sent as VARCHAR NULL, without asking the driver for the column
					// type.
					ps.setNull(i + 1, Types.VARCHAR);
				}
			}
			ps.executeUpdate();
		} catch (Exception e) {
			WfLog.log(4, "\u6267\u884cdoInsertByMap\u65b9\u6cd5\u5f02\u5e38\uff0c\u9519\u8bef\u4fe1\u606f\u5982\u4e0b\uff1a " + e.toString());
			e.printStackTrace();
			throw e;
		} finally {
			if (ps != null)
				ps.close();
		}
	}

	/**
	 * 完成通用的更新方法，带条件子句
	 * 
	 * @param vecFields
	 *            所有字段，Field对象
	 * @param whereClause
	 *            条件子句，不带where字
	 * @exception Exception
	 */
	public void doUpdate(String tableName, Vector vecFields,
			String whereClause, Connection cn) throws Exception {
		PreparedStatement ps = null;
		try {
			String psql = "update " + tableName + " set ";
			String selectSql = "select ";
			Vector vecFieldTypes = new Vector();
			for (int i = 0; i < vecFields.size(); i++) {
				Field field = (Field) vecFields.elementAt(i);
				selectSql += field.getFieldName() + ",";
				// For fields A and B this builds "update T set A=?,B=?," and then trims the
				// trailing comma.
				psql += field.getFieldName() + "=?,";
			}

			psql = psql.substring(0, psql.length() - 1);
			// whereClause is appended verbatim and receives no parameters, so it may contain only
			// literal values, not ? placeholders.
			psql += " where " + whereClause;

			selectSql = selectSql.substring(0, selectSql.length() - 1);
			selectSql += " from " + tableName + " where 1=2";
			// The type probe lists only the set fields, which match the placeholders one to one.
			vecFieldTypes = performQueryRS(selectSql, cn);

			WfLog.log(0, "====doUpdate=" + psql);
			ps = cn.prepareStatement(psql);
			int t = Types.CHAR;
			for (int i = 0; i < vecFields.size(); i++) {
				String v = ((Field) vecFields.elementAt(i)).getFieldValue();
				t = Integer.parseInt((String) vecFieldTypes.elementAt(i));
				// Blank values set the column to NULL; other values are bound by the same type
				// switch used in doInsert.
				if (!StringUtils.NullToEmpty(v).equals("")) {
					if ((t == Types.CHAR) || (t == Types.VARCHAR)) {
						ps.setString(i + 1, v);
					} else if ((t == Types.INTEGER) || (t == Types.SMALLINT)
							|| (t == Types.BIGINT)) {
						ps.setLong(i + 1, Long.parseLong(v));
					} else if (t == Types.NUMERIC) {

						ps.setBigDecimal(i + 1, new BigDecimal(v));
					} else if (t == Types.DECIMAL) {
						ps.setBigDecimal(i + 1, new BigDecimal(v));
					} else if ((t == Types.DOUBLE) || (t == Types.REAL)) {
						ps.setDouble(i + 1, Double.parseDouble(v));
					} else if (t == Types.FLOAT) {
						ps.setFloat(i + 1, Float.parseFloat(v));
					} else {
						ps.setObject(i + 1, v, t);
					}
				} else {
					ps.setNull(i + 1, t);
				}
			}
			ps.executeUpdate();
		} catch (Exception e) {
			throw e;
		} finally {
			if (ps != null)
				ps.close();
		}
	}

	/**
	 * 完成通用的更新方法，带条件
	 * 
	 * @param vecFields
	 *            所有更新字段，Field对象
	 * @param vecWhere
	 *            条件字段，Field对象
	 * @exception Exception
	 */
	public void doUpdate(String tableName, Vector vecFields, Vector vecWhere,
			Connection cn) throws Exception {
		PreparedStatement ps = null;
		try {
			String psql = "update " + tableName + " set ";
			String selectSql = "select ";
			Vector vecFieldTypes = new Vector();
			for (int i = 0; i < vecFields.size(); i++) {
				Field field = (Field) vecFields.elementAt(i);
				selectSql += field.getFieldName() + ",";
				psql += field.getFieldName() + "=?,";
			}
			psql = psql.substring(0, psql.length() - 1);
			// The condition list starts with "1=1" so that each where field can append " and
			// NAME=?".
			psql += " where 1=1";

			for (int i = 0; i < vecWhere.size(); i++) {
				Field field = (Field) vecWhere.elementAt(i);
				// Where fields are appended to the same probe select after the set fields. For
				// example, fields [A, B] and where [ID] give "select A,B,ID from T where 1=2", so
				// type index 2 belongs to ID and to placeholder 3.
				selectSql += field.getFieldName() + ",";
				psql += " and " + field.getFieldName() + "=?";
			}

			selectSql = selectSql.substring(0, selectSql.length() - 1);
			selectSql += " from " + tableName + " where 1=2";

			vecFieldTypes = performQueryRS(selectSql, cn);

			WfLog.log(0, "====doUpdate:" + psql);
			ps = cn.prepareStatement(psql);

			int t = Types.CHAR;
			// Indexes below vecFields.size() read set values; higher ones read where values at i -
			// vecFields.size(). With two set fields, i = 2 reads vecWhere[0].
			for (int i = 0; i < (vecFields.size() + vecWhere.size()); i++) {
				String v = "";
				if (i < vecFields.size())
					v = ((Field) vecFields.elementAt(i)).getFieldValue();
				else
					v = ((Field) vecWhere.elementAt(i - vecFields.size()))
							.getFieldValue();
				t = Integer.parseInt((String) vecFieldTypes.elementAt(i));
				if (!StringUtils.NullToEmpty(v).equals("")) {
					if ((t == Types.CHAR) || (t == Types.VARCHAR)) {
						ps.setString(i + 1, v);
					} else if ((t == Types.INTEGER) || (t == Types.SMALLINT)
							|| (t == Types.BIGINT)) {
						ps.setLong(i + 1, Long.parseLong(v));
					} else if (t == Types.NUMERIC) {
						ps.setBigDecimal(i + 1, new BigDecimal(v));
					} else if (t == Types.DECIMAL) {
						ps.setBigDecimal(i + 1, new BigDecimal(v));
					} else if ((t == Types.DOUBLE) || (t == Types.REAL)) {
						ps.setDouble(i + 1, Double.parseDouble(v));
					} else if (t == Types.FLOAT) {
						ps.setFloat(i + 1, Float.parseFloat(v));
					} else {
						ps.setObject(i + 1, v, t);
					}
				} else {
					// A blank value becomes NULL. In a where condition that matches no row, so the
					// update changes nothing.
					ps.setNull(i + 1, t);
				}
			}
			ps.executeUpdate();
		} catch (Exception e) {
			throw e;
		} finally {
			if (ps != null)
				ps.close();
		}
	}

	/**
	 * <p>
	 * Description:将大数据文本写入数据库
	 * </p>
	 * 
	 * @param pkey
	 *            主键字段,文中应传入表单字段Key
	 * @param content
	 *            大数据文本
	 * @return 成功或者失败 boolean
	 */
	public boolean WriteClob(String pkey, String content) throws Exception {

		boolean blnResult = false;
		Connection cn = null;
		try {
			// Takes its own connection from the data source and closes it in finally. A failure to
			// close is only printed, never thrown.
			DataSource ds = this.getDataSource();
			cn = ds.getConnection();
			// Probes for the key with the quotes doubled, so a'b is searched as 'a''b'.
			// String.valueOf turns a null pkey into the text "null".
			Vector vecData = this
					.performQuery(
							"select pkey from wf_clob where pkey='"
									+ String.valueOf(pkey).replace("'", "''")
									+ "'", cn);
			// If any row exists the content is updated (sign 1); otherwise it is inserted (sign
			// 0).
			if (vecData.size() > 0) {
				blnResult = this.WriteClob(pkey, content, 1, cn);
			} else {
				blnResult = this.WriteClob(pkey, content, 0, cn);
			}
		} catch (Exception ex) {
			blnResult = false;
			// Rewraps any failure as a plain Exception that keeps only the original toString.
			throw new Exception(ex.toString());
		} finally {
			try {
				if (cn != null) {
					cn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return blnResult;
	}

	/**
	 * <p>
	 * Description:将大数据文本写入数据库
	 * </p>
	 * 
	 * @param pkey
	 *            主键字段,文中应传入表单字段Key
	 * @param content
	 *            大数据文本
	 * @param cn
	 *            数据库连接
	 * @return 成功或者失败 boolean
	 */
	public boolean WriteClob(String pkey, String content, Connection cn)
			throws Exception {
		boolean blnResult = false;
		try {
			// Same probe as above, but on the caller's connection, which this method leaves open.
			Vector vecData = this.performQuery(
					"select pkey from wf_clob where pkey='"
							+ String.valueOf(pkey).replace("'", "''") + "'", cn);
			if (vecData.size() > 0) {
				blnResult = this.WriteClob(pkey, content, 1, cn);
			} else {
				blnResult = this.WriteClob(pkey, content, 0, cn);
			}
		} catch (Exception ex) {
			blnResult = false;
			throw new Exception(ex.toString());
		}
		return blnResult;
	}

	/**
	 * <p>
	 * Description:写入数据
	 * </p>
	 * 
	 * @param pkey
	 *            主键字段,文中应传入表单字段Key
	 * @param content
	 *            大数据文本
	 * @param sign
	 *            标识 0为插入 1为更新
	 * @return 结果 成功或者失败 boolean
	 */
	public boolean WriteClob(String pkey, String content, int sign)
			throws Exception {
		boolean blnResult = false;
		Connection cn = null;
		try {
			DataSource ds = this.getDataSource();
			// The connection obtained here is passed to the four-argument overload and closed
			// afterwards. The caller picks insert or update through sign without a probe.
			cn = ds.getConnection();
			blnResult = this.WriteClob(pkey, content, sign, cn);
		} catch (Exception ex) {
			blnResult = false;
			throw new Exception(ex.toString());
		} finally {
			try {
				if (cn != null) {
					cn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return blnResult;
	}

	/**
	 * <p>
	 * Description:写入数据
	 * </p>
	 * 
	 * @param pkey
	 *            主键字段,文中应传入表单字段Key
	 * @param content
	 *            大数据文本
	 * @param sign
	 *            标识 0为插入 1为更新
	 * @param cn
	 *            数据库连接
	 * @return 结果 成功或者失败 boolean
	 */
	public boolean WriteClob(String pkey, String content, int sign, Connection cn)
			throws Exception {
		boolean blnResult = false;
		try {
			WfPropertyManager wpm = WfPropertyManager.getInstance();
			// Chooses the writer from the configured database type, ignoring case. "Oracle" uses
			// the locator-based writer; "SQL Server", "MSSQL", "Informix" and "Derby" use plain
			// parameter binding.
			String dbType = wpm.DataBaseVersion;
			if (dbType != null && dbType.equalsIgnoreCase("Oracle")) {
				blnResult = this.WriteClobForOracle(pkey, content, sign, cn);
			} else if (dbType != null
					&& (dbType.equalsIgnoreCase("SQL Server")
							|| dbType.equalsIgnoreCase("MSSQL")
							|| dbType.equalsIgnoreCase("Informix") || dbType
							.equalsIgnoreCase("Derby"))) {
				blnResult = this.WriteClobForSQLServer(pkey, content, sign, cn);
			} else {
				// An unknown or null database type is logged and returns false without throwing,
				// so callers must check the result.
				WfLog.log(4, "\u4e0d\u53ef\u8bc6\u522b\u7684\u6570\u636e\u5e93\u7c7b\u578b:" + dbType);
				blnResult = false;
			}
		} catch (Exception ex) {
			blnResult = false;
			WfLog.log(4, ex.getStackTrace() + ex.toString());
			throw new Exception(ex.toString());
		}
		return blnResult;
	}

	/**
	 * <p>
	 * Description:将二进制数据写入数据库中
	 * </p>
	 * 
	 * @param pkey
	 *            主键字段
	 * @param content
	 *            大数据文本
	 * @return 成功或者失败 boolean
	 */
	public boolean WriteBlob(String pkey, Object content) throws Exception {
		boolean blnResult = false;
		Connection cn = null;
		try {
			DataSource ds = this.getDataSource();
			cn = ds.getConnection();
			// Same probe as WriteClob(pkey, content), but against wf_blob.
			Vector vecData = this
					.performQuery(
							"select pkey from wf_blob where pkey='"
									+ String.valueOf(pkey).replace("'", "''")
									+ "'", cn);
			if (vecData.size() > 0) {
				blnResult = this.WriteBlob(pkey, content, 1, cn);
			} else {
				blnResult = this.WriteBlob(pkey, content, 0, cn);
			}
		} catch (Exception ex) {
			blnResult = false;
			throw new Exception(ex.toString());
		} finally {
			try {
				if (cn != null) {
					cn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return blnResult;
	}

	/**
	 * <p>
	 * Description:将二进制数据写入数据库中
	 * </p>
	 * 
	 * @param pkey
	 *            主键字段
	 * @param content
	 *            大数据文本
	 * @param cn
	 *            数据库连接
	 * @return 成功或者失败 boolean
	 */
	public boolean WriteBlob(String pkey, Object content, Connection cn)
			throws Exception {
		boolean blnResult = false;
		try {
			// Probes wf_blob on the caller's connection; a found row leads to an update, none to
			// an insert.
			Vector vecData = this.performQuery(
					"select pkey from wf_blob where pkey='"
							+ String.valueOf(pkey).replace("'", "''") + "'", cn);
			if (vecData.size() > 0) {
				blnResult = this.WriteBlob(pkey, content, 1, cn);
			} else {
				blnResult = this.WriteBlob(pkey, content, 0, cn);
			}
		} catch (Exception ex) {
			blnResult = false;
			throw new Exception(ex.toString());
		}
		return blnResult;
	}

	/**
	 * <p>
	 * Description:写入数据
	 * </p>
	 * 
	 * @param pkey
	 *            主键字段,文中应传入表单字段Key
	 * @param content
	 *            大数据文本
	 * @param sign
	 *            标识 0为插入 1为更新
	 * @return 结果 成功或者失败 boolean
	 */
	public boolean WriteBlob(String pkey, Object content, int sign)
			throws Exception {
		boolean blnResult = false;
		Connection cn = null;
		try {
			DataSource ds = this.getDataSource();
			// Uses a pooled connection for the chosen sign and closes it in finally; close
			// failures are only printed.
			cn = ds.getConnection();
			blnResult = this.WriteBlob(pkey, content, sign, cn);
		} catch (Exception ex) {
			blnResult = false;
			throw new Exception(ex.toString());
		} finally {
			try {
				if (cn != null) {
					cn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return blnResult;
	}

	/**
	 * <p>
	 * Description:写入数据
	 * </p>
	 * 
	 * @param pkey
	 *            主键字段,文中应传入表单字段Key
	 * @param content
	 *            大数据文本
	 * @param sign
	 *            标识 0为插入 1为更新
	 * @param cn
	 *            数据库连接
	 * @return 结果 成功或者失败 boolean
	 */
	public boolean WriteBlob(String pkey, Object content, int sign,
			Connection cn) throws Exception {
		boolean blnResult = false;
		try {
			WfPropertyManager wpm = WfPropertyManager.getInstance();
			// Dispatches exactly like the CLOB writer, by the same five database type names.
			String dbType = wpm.DataBaseVersion;
			if (dbType != null && dbType.equalsIgnoreCase("Oracle")) {
				blnResult = this.WriteBlobForOracle(pkey, content, sign, cn);
			} else if (dbType != null
					&& (dbType.equalsIgnoreCase("SQL Server")
							|| dbType.equalsIgnoreCase("MSSQL")
							|| dbType.equalsIgnoreCase("Informix") || dbType
							.equalsIgnoreCase("Derby"))) {
				blnResult = this
						.WriteBlobForSQLServer(pkey, content, sign, cn);
			} else {
				// Unknown or null database types return false rather than throwing.
				WfLog.log(4, "\u4e0d\u53ef\u8bc6\u522b\u7684\u6570\u636e\u5e93\u7c7b\u578b:" + dbType);
				blnResult = false;
			}
		} catch (Exception ex) {
			blnResult = false;
			WfLog.log(4, ex.getStackTrace() + ex.toString());
			throw new Exception(ex.toString());
		}
		return blnResult;
	}

	/**
	 * <p>
	 * Description:写入数据
	 * </p>
	 * 
	 * @param pkey
	 *            主键字段,文中应传入表单字段Key
	 * @param content
	 *            大数据文本
	 * @param sign
	 *            标识 0为向Oracle进行插入空值 1为更新数据库
	 * @param cn
	 *            数据库连接
	 * @return 结果 成功或者失败 boolean
	 */
	public boolean WriteClobForOracle(String pkey, String content, int sign,
			Connection cn) throws Exception {
		boolean blnResult = false;
		WfPropertyManager wpm = WfPropertyManager.getInstance();
		// Opens a separate thin-driver connection built from WF_DB_IP, port 1521, WF_DB_Name and
		// the configured user and password. The write runs in that connection's own transaction,
		// apart from the caller's connection.
		Connection con = null;
		try {
			/*
			 * 连接数据库
			 */
			Class.forName("oracle.jdbc.driver.OracleDriver");
			// 设置登录用户名 密码
			con = DriverManager.getConnection("jdbc:oracle:thin:@"
					+ wpm.WF_DB_IP + ":1521:" + wpm.WF_DB_Name,
					wpm.WF_DB_UserName, wpm.WF_DB_PassWord);
			con.setAutoCommit(false); // 关闭自动提交，以便 for update 写入大字段
			/*
			 * 插入空值
			 */
			if (sign == 0) {
				// With sign 0 a row holding an empty CLOB locator is inserted first. Any other
				// sign value skips the insert and writes into an existing row.
				PreparedStatement ps = con
						.prepareStatement("insert into wf_clob(pkey,content) values(?,EMPTY_CLOB())");
				ps.setString(1, pkey);
				ps.executeUpdate();
				ps.close();
			}
			/*
			 * 给刚刚插入的数据进行内容的更新
			 */
			PreparedStatement sql = con
					.prepareStatement("select content from wf_clob where pkey=? for update");
			sql.setString(1, pkey);
			ResultSet rs = sql.executeQuery();
			if (rs.next()) {
				CLOB clob = (CLOB) rs.getClob(1);
				BufferedWriter out = new BufferedWriter(clob
						.getCharacterOutputStream());
				// Writes through the locator's character stream. A null content makes write throw,
				// which the catch blocks turn into a rollback.
				out.write(content);
				out.flush();
				out.close();
			}
			rs.close();
			sql.close();
			/*
			 * 更新完毕，结果返回true
			 */
			blnResult = true;
		} catch (SQLException e) {
			// Each failure branch leaves blnResult false, so the finally block rolls back and
			// closes the connection before the rewrapped exception leaves.
			blnResult = false;
			WfLog.log(4, "\u65e0\u6cd5\u8fde\u63a5\u6570\u636e\u5e93\uff0c\u9519\u8bef\u4fe1\u606f\u5982\u4e0b\uff1a");
			e.printStackTrace();
			throw new Exception(e.toString());
		} catch (IOException ioe) {
			blnResult = false;
			WfLog.log(4, "IO\u8bfb\u5199\u5f02\u5e38\uff0c\u9519\u8bef\u4fe1\u606f\u5982\u4e0b\uff1a");
			ioe.printStackTrace();
			throw new Exception(ioe.toString());
		} catch (Exception ex) {
			blnResult = false;
			ex.printStackTrace();
			throw new Exception(ex.toString());
		} finally {
			if (con != null) {
				try {
					// Commits only after a full success and rolls back otherwise. Errors while
					// committing or closing are logged at level 4 and swallowed.
					if (blnResult) {
						con.commit();
					} else {
						con.rollback();
					}
					con.close();
				} catch (Exception ee) {
					WfLog.log(4, "Error:\u65e0\u6cd5\u6b63\u5e38\u91ca\u653e\u6570\u636e\u5e93\u8fde\u63a5");
				}
			}
		}
		return blnResult;
	}

	/**
	 * <p>
	 * Description:将二进制数据写入Oracle数据库
	 * </p>
	 * 
	 * @param pkey
	 *            String 主键字段,文中应传入表单字段Key
	 * @param content
	 *            Object 大数据文本
	 * @param sign
	 *            int 标识 0为向Oracle进行插入空值 1为更新数据库
	 * @param cn
	 *            Connection 数据库连接
	 * @return 结果 成功或者失败 boolean
	 * @throws Exception
	 */
	public boolean WriteBlobForOracle(String pkey, Object content, int sign,
			Connection cn) throws Exception {
		boolean blnResult = false;
		WfPropertyManager wpm = WfPropertyManager.getInstance();
		Connection con = null;
		try {
			/*
			 * 连接数据库
			 */
			Class.forName("oracle.jdbc.driver.OracleDriver");
			// 设置登录用户名 密码
			con = DriverManager.getConnection("jdbc:oracle:thin:@"
					+ wpm.WF_DB_IP + ":1521:" + wpm.WF_DB_Name,
					wpm.WF_DB_UserName, wpm.WF_DB_PassWord);
			// Like the CLOB writer, this BLOB writer opens its own connection with auto-commit
			// off.
			con.setAutoCommit(false); // 关闭自动提交，以便 for update 写入大字段
			/*
			 * 插入空值
			 */
			if (sign == 0) {
				// Inserts an empty BLOB locator first when sign is 0.
				PreparedStatement ps = con
						.prepareStatement("insert into wf_blob(pkey,content) values(?,EMPTY_BLOB())");
				ps.setString(1, pkey);
				ps.executeUpdate();
				ps.close();
			}
			/*
			 * 给刚刚插入的数据进行内容的更新
			 */
			PreparedStatement sql = con
					.prepareStatement("select content from wf_blob where pkey=? for update");
			sql.setString(1, pkey);
			ResultSet rs = sql.executeQuery();
			if (rs.next()) {
				BLOB blob = (BLOB) rs.getBlob(1);
				// Stores the Java serialization of content, not raw bytes. A content object that
				// is not Serializable throws NotSerializableException, an IOException, which leads
				// to a rollback.
				ObjectOutputStream out = new ObjectOutputStream(blob
						.getBinaryOutputStream());
				out.writeObject(content);
				out.flush();
				out.close();
			}
			rs.close();
			sql.close();
			/*
			 * 更新完毕，结果返回true
			 */
			blnResult = true;
		} catch (SQLException e) {
			blnResult = false;
			WfLog.log(4, "\u65e0\u6cd5\u8fde\u63a5\u6570\u636e\u5e93\uff0c\u9519\u8bef\u4fe1\u606f\u5982\u4e0b\uff1a");
			e.printStackTrace();
			throw new Exception(e.toString());
		} catch (IOException ioe) {
			blnResult = false;
			WfLog.log(4, "IO\u8bfb\u5199\u5f02\u5e38\uff0c\u9519\u8bef\u4fe1\u606f\u5982\u4e0b\uff1a");
			ioe.printStackTrace();
			throw new Exception(ioe.toString());
		} catch (Exception ex) {
			blnResult = false;
			ex.printStackTrace();
			throw new Exception(ex.toString());
		} finally {
			if (con != null) {
				try {
					if (blnResult) {
						con.commit();
					} else {
						con.rollback();
					}
					con.close();
				} catch (Exception ee) {
					WfLog.log(4, "Error:\u65e0\u6cd5\u6b63\u5e38\u91ca\u653e\u6570\u636e\u5e93\u8fde\u63a5");
				}
			}
		}
		return blnResult;
	}

	/**
	 * <p>
	 * Description:将文本数据写入SQLServer或Derby数据库中
	 * </p>
	 * 
	 * @param pkey
	 *            主键字段,文中应传入表单字段Key
	 * @param content
	 *            大数据文本
	 * @param sign
	 *            标识 0为插入 1为更新
	 * @param cn
	 *            数据库连接
	 * @return 结果 成功或者失败 boolean
	 */
	public boolean WriteClobForSQLServer(String pkey, String content, int sign,
			Connection cn) throws Exception {
		boolean blnResult = false;
		try {
			// Runs on the caller's connection and never commits. A sign other than 0 or 1 runs
			// nothing and still returns true.
			if (sign == 0) {
				PreparedStatement ps = cn
						.prepareStatement("insert into wf_clob(pkey,content) values(?,?)");
				ps.setString(1, pkey);
				// The whole text is bound as one string parameter, with no locator.
				ps.setString(2, content);
				ps.executeUpdate();
				ps.close();
			} else if (sign == 1) {
				PreparedStatement ps = cn
						.prepareStatement("update wf_clob set content=? where pkey=?");
				ps.setString(1, content);
				ps.setString(2, pkey);
				ps.executeUpdate();
				ps.close();
			}
		} catch (Exception ex) {
			blnResult = false;
			ex.printStackTrace();
			throw new Exception(ex.toString());
		}
		// Reached only when no exception was thrown, so true means the chosen statement ran. It
		// says nothing about how many rows it changed.
		blnResult = true;
		return blnResult;

	}

	/**
	 * <p>
	 * Description:将二进制数据写入SQLServer或Derby数据库中
	 * </p>
	 * 
	 * @param pkey
	 *            主键字段
	 * @param content
	 *            Object
	 * @param sign
	 *            int
	 * @param cn
	 *            Connection
	 * @return boolean
	 */
	public boolean WriteBlobForSQLServer(String pkey, Object content, int sign,
			Connection cn) throws Exception {
		boolean blnResult = false;
		try {
			if (sign == 0) {
				PreparedStatement ps = cn
						.prepareStatement("insert into wf_blob(pkey,content) values(?,?)");
				ps.setString(1, pkey);
				// Serializes content into an in-memory byte array and binds it with setBytes. The
				// stored format is therefore the same Java serialization stream the Oracle writer
				// produces.
				ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
				ObjectOutputStream oOut = new ObjectOutputStream(byteOut);
				oOut.writeObject(content);
				oOut.flush();
				byte outs[] = byteOut.toByteArray();
				ps.setBytes(2, outs);
				ps.executeUpdate();
				ps.close();
			} else if (sign == 1) {
				PreparedStatement ps = cn
						.prepareStatement("update wf_blob set content=? where pkey=?");
				ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
				ObjectOutputStream oOut = new ObjectOutputStream(byteOut);
				oOut.writeObject(content);
				oOut.flush();
				byte outs[] = byteOut.toByteArray();
				// In the update the bytes bind placeholder 1 and pkey binds placeholder 2,
				// matching the order in the SQL.
				ps.setBytes(1, outs);
				ps.setString(2, pkey);
				ps.executeUpdate();
				ps.close();
			}

		} catch (Exception ex) {
			blnResult = false;
			ex.printStackTrace();
			throw new Exception(ex.toString());
		}
		blnResult = true;
		return blnResult;
	}

	/**
	 * 将向数据库大数据文本读出
	 * 
	 * @param pkey
	 *            主键字段 根据此字段读取数据
	 * @return 将从数据库中读出的大数据文本 String
	 * @exception Exception
	 */
	public String ReadClob(String pkey) throws Exception {
		Connection cn = null;
		String content = "";
		try {
			DataSource ds = this.getDataSource();
			// Borrows a pooled connection for one read and closes it afterwards; close failures
			// are only printed.
			cn = ds.getConnection();
			content = this.ReadClob(pkey, cn);
		} catch (Exception ex) {
			throw new Exception(ex.toString());
		} finally {
			try {
				if (cn != null) {
					cn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return content;
	}

	/**
	 * 将向数据库大数据文本读出
	 * 
	 * @param pkey
	 *            主键字段 根据此字段读取数据
	 * @param cn
	 *            数据库连接
	 * @return 将从数据库中读出的大数据文本 String
	 * @exception Exception
	 */
	public String ReadClob(String pkey, Connection cn) throws Exception {
		String content = "";
		try {
			WfPropertyManager wpm = WfPropertyManager.getInstance();
			String dbType = wpm.DataBaseVersion;
			// Uses the same database type names as WriteClob. An unrecognized type is logged and
			// yields "".
			if (dbType != null && dbType.equalsIgnoreCase("Oracle")) {
				content = this.ReadClobForOracle(pkey, cn);
			} else if (dbType != null
					&& (dbType.equalsIgnoreCase("SQL Server")
							|| dbType.equalsIgnoreCase("MSSQL")
							|| dbType.equalsIgnoreCase("Informix") || dbType
							.equalsIgnoreCase("Derby"))) {
				content = this.ReadClobForSQLServer(pkey, cn);
			} else {
				WfLog.log(4, "\u4e0d\u53ef\u8bc6\u522b\u7684\u6570\u636e\u5e93\u7c7b\u578b:" + dbType);
			}
		} catch (Exception ex) {
			WfLog.log(4, ex.getStackTrace() + ex.toString());
			throw new Exception(ex.toString());
		}
		return content;
	}

	/**
	 * 将向数据库大数据文本读出
	 * 
	 * @param pkey
	 *            String 主键字段 根据此字段读取数据
	 * @return 将从数据库中读出的大数据文本 Object
	 * @exception Exception
	 */
	public Object ReadBlob(String pkey) throws Exception {
		Connection cn = null;
		Object content = null;
		try {
			DataSource ds = this.getDataSource();
			cn = ds.getConnection();
			// Reads on a pooled connection that is closed in finally.
			content = this.ReadBlob(pkey, cn);
		} catch (Exception ex) {
			throw new Exception(ex.toString());
		} finally {
			try {
				if (cn != null) {
					cn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return content;
	}

	/**
	 * <p>
	 * Description:将向数据库大数据文本读出
	 * </p>
	 * 
	 * @param pkey
	 *            String 主键字段 根据此字段读取数据
	 * @param cn
	 *            数据库连接
	 * @return 将从数据库中读出的大数据文本 Object
	 * @exception Exception
	 */
	public Object ReadBlob(String pkey, Connection cn) throws Exception {
		Object content = null;
		try {
			WfPropertyManager wpm = WfPropertyManager.getInstance();
			String dbType = wpm.DataBaseVersion;
			// All five recognized types share one reader, because both BLOB writers store the same
			// serialized byte stream. Unknown types log and return null.
			if (dbType != null && (dbType.equalsIgnoreCase("Oracle")
					|| dbType.equalsIgnoreCase("SQL Server")
					|| dbType.equalsIgnoreCase("MSSQL")
					|| dbType.equalsIgnoreCase("Informix") || dbType
					.equalsIgnoreCase("Derby"))) {
				content = this.ReadBlobForSQLServerAndOracle(pkey, cn);
			} else {
				WfLog.log(4, "\u4e0d\u53ef\u8bc6\u522b\u7684\u6570\u636e\u5e93\u7c7b\u578b:" + dbType);
			}
		} catch (Exception ex) {
			WfLog.log(4, ex.getStackTrace() + ex.toString());
			throw new Exception(ex.toString());
		}
		return content;
	}

	/**
	 * <p>
	 * Description:将向数据库大数据文本读出
	 * </p>
	 * 
	 * @param pkey
	 *            主键字段 根据此字段读取数据
	 * @param cn
	 *            数据库连接
	 * @return 将从数据库中读出的大数据文本 String
	 * @exception Exception
	 */
	public String ReadClobForOracle(String pkey, Connection cn)
			throws Exception {
		String content = "";
		try {
			PreparedStatement ps = cn
					.prepareStatement("select content from wf_clob where pkey=?");
			ps.setString(1, pkey);
			ResultSet rs = ps.executeQuery();
			// With no matching row the result stays "". A row whose content is SQL NULL makes
			// getClob return null, and the read fails.
			if (rs.next()) {
				CLOB clob = (CLOB) rs.getClob(1);
				BufferedReader in = new BufferedReader(clob
						.getCharacterStream());
				StringBuffer sb = new StringBuffer();
				int c;
				// Copies the stream one character at a time into a StringBuffer until read returns
				// -1.
				while ((c = in.read()) != -1) {
					sb.append((char) c);
				}
				in.close();
				content = new String(sb);
			}
			rs.close();
			ps.close();
		} catch (Exception ex) {
			WfLog.log(4, ex.getStackTrace() + ex.toString());
			throw new Exception(ex.toString());
		}
		return content;
	}

	/**
	 * <p>
	 * Description:将向数据库大数据文本读出,适用于SQLServer或Derby
	 * </p>
	 * 
	 * @param pkey
	 *            主键字段 根据此字段读取数据
	 * @param cn
	 *            数据库连接
	 * @return 将从数据库中读出的大数据文本 String
	 * @exception Exception
	 */
	public String ReadClobForSQLServer(String pkey, Connection cn)
			throws Exception {
		String content = "";
		try {
			PreparedStatement ps = cn
					.prepareStatement("select content from wf_clob where pkey=?");
			ps.setString(1, pkey);
			ResultSet rs = ps.executeQuery();
			// getString returns null for an SQL NULL content, so this reader can return null while
			// the Oracle reader cannot.
			if (rs.next()) {
				content = rs.getString(1);
			}
			rs.close();
			ps.close();
		} catch (Exception ex) {
			throw new Exception(ex.toString());
		}
		return content;
	}

	/**
	 * <p>
	 * Description:将向数据库二进制数据读出,适用于SQLServer,Derby和Oracle
	 * </p>
	 * 
	 * @param pkey
	 *            主键字段 根据此字段读取数据
	 * @param cn
	 *            数据库连接
	 * @return 将从数据库中读出的对象 Object
	 * @exception Exception
	 */
	public Object ReadBlobForSQLServerAndOracle(String pkey, Connection cn)
			throws Exception {
		Object content = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {

			ps = cn
					.prepareStatement("select content from wf_blob where pkey=?");
			ps.setString(1, pkey);
			rs = ps.executeQuery();
			if (rs.next()) {
				InputStream is = rs.getBinaryStream(1);
				// Deserializes what the BLOB writers stored. The object's class must be loadable
				// here, or readObject throws ClassNotFoundException, which is rewrapped.
				ObjectInputStream oIn = new ObjectInputStream(is);
				content = oIn.readObject();
				is.close();
				oIn.close();
			}
			rs.close();
			ps.close();
		} catch (Exception ex) {
			throw new Exception(ex.toString());
		} finally {
			// On the success path the ResultSet and statement were already closed above; closing
			// them again here does nothing under JDBC.
			if (rs != null) {
				rs.close();
			}
			if (ps != null) {
				ps.close();
			}
		}
		return content;
	}

	/**
	 * The cached DataSource, filled on first use (normally from the constructor through init).
	 * Once it is set, every later call returns it, so changed connection settings apply only to a
	 * new instance.
	 */
	DataSource ds = null;

	public DataSource getDataSource() throws Exception {
		if (ds != null) {
			return ds;
		}

		WfPropertyManager wpm = WfPropertyManager.getInstance();
		// Only the connecttype "datasource" uses the factory. Any other value, including null,
		// falls back to a JNDI lookup of DataSource_JNDIName.
		if ("datasource".equals(wpm.connecttype)) {
			ds = getJDBCDataSource();
		} else { // get the jndi name to get the datasource,
			String jndi_name = WfPropertyManager.getInstance().DataSource_JNDIName;
			ds = getJNDIDataSource(jndi_name);
		}

		return ds;
	}

	private DataSource getJDBCDataSource() throws Exception {
		EChainDataSource dataSource = EChainDataSourceFactory.instance()
				.getDataSource();
		// init must run on the factory's object before its DataSource is read.
		dataSource.init();
		return dataSource.getDataSource();
	}

	/**
	 * 通过传入的JNDI名称获得一个数据源
	 * 
	 * @param jndi_name
	 * @return
	 */
	private DataSource getJNDIDataSource(String jndi_name) throws Exception {
		String appservertype = "";
		String factory = "";
		String url = "";

		try {
			appservertype = WfPropertyManager.getInstance().appservertype;
			factory = WfPropertyManager.getInstance().Context_INITIAL_CONTEXT_FACTORY;
			url = WfPropertyManager.getInstance().Context_PROVIDER_URL;
			Context ctx = null;
			Hashtable env = new Hashtable();

			// Settings are matched exactly and case-sensitively. A null, empty or unlisted
			// appservertype throws RuntimeException, which the catch below prints with the
			// settings before rethrowing.
			if (appservertype == null || appservertype.equals("")) {
				throw new RuntimeException("\u65e0\u6cd5\u8bc6\u522b\u7684\u670d\u52a1\u5668\u7c7b\u578b\uff1a" + appservertype);
			} else if (appservertype.equals("tomcat")) {
				Context initCtx = new InitialContext();
				// For "tomcat" the name is resolved under java:comp/env, so "jdbc/x" names
				// java:comp/env/jdbc/x. The other server types resolve jndi_name from their root
				// context.
				ctx = (Context) initCtx.lookup("java:comp/env");
			} else if (appservertype.equals("weblogic")) {
				env.put(Context.INITIAL_CONTEXT_FACTORY,
						"weblogic.jndi.WLInitialContextFactory");
				env.put(Context.PROVIDER_URL, url);
				ctx = new InitialContext(env);
			} else if (appservertype.equals("jboss")) {
				env.put(Context.INITIAL_CONTEXT_FACTORY,
						"org.jnp.interfaces.NamingContextFactory");
				env.put(Context.PROVIDER_URL, url);
				ctx = new InitialContext(env);
			} else if (appservertype.equals("websphere")) {
				ctx = new InitialContext();
			} else if (appservertype.equals("common")) {
				// for other common server application
				env.put(Context.INITIAL_CONTEXT_FACTORY, factory);
				env.put(Context.PROVIDER_URL, url);
				ctx = new InitialContext(env);
			} else {
				throw new RuntimeException("\u65e0\u6cd5\u8bc6\u522b\u7684\u670d\u52a1\u5668\u7c7b\u578b\uff1a" + appservertype);
			}

			return (DataSource) ctx.lookup(jndi_name);
		} catch (Exception e) {
			// Prints the server type, factory, URL and JNDI name to standard error before
			// rethrowing the original exception.
			System.err.println("\u3010Error\u3011\u83b7\u53d6\u6570\u636e\u6e90\u5931\u8d25\uff0c\u914d\u7f6e\u4fe1\u606f\u5982\u4e0b\uff1a");
			System.err.println("appservertype=" + appservertype + "; factory="
					+ factory + "; url=" + url + "; jndi_name=" + jndi_name
					+ ";");
			System.err.println("\u9519\u8bef\u4fe1\u606f\u5982\u4e0b\uff1a");
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Returns the database class named by the dbclass setting (DbControl or a subclass of it).
	 */
	static public synchronized DbControl getInstance() {
		// The class named by dbclass needs a no-argument constructor that this class can call. On
		// any failure the error is printed and null is returned, and the next call tries again.
		if (instance == null) {
			String dbclass = WfPropertyManager.getInstance().dbclass;
			try {
				instance = (DbControl) Class.forName(dbclass).newInstance();
			} catch (Exception e) {
				System.err.println("Cannot create the database class " + dbclass
						+ ", it must be com.obmerex.echain.db.DbControl or extend it; check the dbclass setting.");
				e.printStackTrace();
			}
		}
		return instance;
	}

	/**
	 * Construct a DbControl
	 */
	protected DbControl() {
		clients = 0;
		// init may fail to find a data source; it only prints the error, so construction still
		// succeeds and later calls retry through getDataSource.
		init();
	}

	/**
	 * 初始化数据源
	 */
	private void init() {
		// Skips the lookup when a data source is already cached.
		if (ds != null) {
			return;
		}

		try {
			getDataSource();
		} catch (Exception e) {
			System.err.println("\u521d\u59cb\u5316\u6570\u636e\u5e93\u5904\u7406\u7c7bDbControl\u5f02\u5e38,\u9519\u8bef\u4fe1\u606f\u5982\u4e0b\uff1a");
			e.printStackTrace();
		}

	}

	public Connection getConnection() throws Exception {
		try {
			Connection cn = null;

			WfPropertyManager wpm = WfPropertyManager.getInstance();
			// A null or "jndi" connecttype uses the cached data source, as does "datasource".
			// "jdbc" opens a thin connection only when DataBaseVersion is "oracle", case ignored;
			// any other combination leaves cn null, and the check below throws.
			if (wpm.connecttype == null || wpm.connecttype.equals("jndi")) { // jndi when no connecttype is set
				cn = this.getDataSource().getConnection();
			} else if (wpm.connecttype.equals("jdbc")
					&& wpm.DataBaseVersion.equalsIgnoreCase("oracle")) {

				Class.forName("oracle.jdbc.driver.OracleDriver");

				cn = DriverManager.getConnection("jdbc:oracle:thin:@"
						+ wpm.WF_DB_IP + ":1521:" + wpm.WF_DB_Name,
						wpm.WF_DB_UserName, wpm.WF_DB_PassWord);
			} else if (wpm.connecttype.equals("datasource")) {
				cn = this.getDataSource().getConnection();
			}

			if (cn == null) {
				throw new Exception("\u83b7\u53d6\u8fde\u63a5\u5931\u8d25\u3002\u3002\u3002\u3002");
			}
			// disable autocommit unless it is enabled in the configuration
			if (!WfPropertyManager.getInstance().autocommit) {
				// With auto-commit off, the caller must commit or roll back, because none of the
				// execution helpers here do.
				cn.setAutoCommit(false);
			}
			synchronized (this) {
				// The counter rises only after a connection has been obtained and configured.
				clients++;
			}
			return cn;
		} catch (Exception e) {
			System.err.println("\u83b7\u53d6\u8fde\u63a5\u5931\u8d25\u3002\u3002\u3002\u3002");
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Returns a connection by name.
	 */
	public Connection getConnection(String jndi_name) throws Exception {
		try {
			// Performs a fresh JNDI lookup on every call, bypassing the cached ds, and leaves
			// auto-commit at the connection's default.
			Connection cn = getJNDIDataSource(jndi_name).getConnection();
			synchronized (this) {
				clients++;
			}
			return cn;
		} catch (Exception e) {
			System.err.println("\u83b7\u53d6\u8fde\u63a5\u5931\u8d25\u3002\u3002\u3002\u3002");
			e.printStackTrace();
			throw e;
		}

	}

	/**
	 * Create a new connection using the given information.
	 */
	public Connection getConnection(String driverclass, String url,
			String DBUser, String pwd) throws Exception {
		try {
			// Loads the named driver class and connects through DriverManager; auto-commit is not
			// changed.
			Class.forName(driverclass);

			Connection cn = DriverManager.getConnection(url, DBUser, pwd);
			synchronized (this) {
				clients++;
			}
			return cn;
		} catch (Exception e) {
			System.err.println("\u83b7\u53d6\u8fde\u63a5\u5931\u8d25\u3002\u3002\u3002\u3002");
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Closes the given connection.
	 */
	public boolean freeConnection(Connection cn) throws Exception {
		// Decrements the counter only after close succeeds. A failed close is logged and rethrown
		// with the count unchanged; a null connection is logged and returns false.
		if (cn != null) {
			try {
				cn.close();
				synchronized (this) {
					clients--;
				}
				return true;
			} catch (SQLException e) {
				WfLog.log(4, "\u3010\u8b66\u544a\u3011\u65e0\u6cd5\u6b63\u5e38\u91ca\u653e\u8fde\u63a5\uff0c\u9519\u8bef\u4fe1\u606f\u5982\u4e0b\uff1a");
				e.printStackTrace();
				throw e;
			}
		} else {
			WfLog.log(4, "freeConnection\u4f20\u5165\u7684\u8fde\u63a5\u4e3anull");
			return false;
		}
	}

	/**
	 * Read without the lock, so the value may lag behind concurrent changes.
	 */
	public int getClients() {
		return clients;
	}

}
