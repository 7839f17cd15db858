/*
 * Runs SQL through JDBC for the workflow layer, stores long text and serialized objects in the
 * wf_clob and wf_blob tables under a pkey, and hands out connections. The query methods return
 * each row as a Vector or map of column strings. The insert, update and delete helpers build
 * parameterized SQL and first run a "where 1=2" select through performQueryRS to learn each
 * column's java.sql.Types code, so every value, given as text, is bound with a matching setter.
 * The CLOB and BLOB methods branch on the configured DataBaseVersion, and the Oracle writers use
 * their own DriverManager connection and transaction. Connections come from a JNDI DataSource
 * cached in ds, or from DriverManager, and clients counts those handed out by getConnection minus
 * those released by freeConnection.
 */
package com.obmerex.echain.db;

import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.StringUtils;
import com.obmerex.echain.util.WfPropertyManager;
import com.obmerex.echain.workflow.exception.WFException;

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
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class DbIPMDefault extends DbControl {

	/**
	 * Number of connections returned by any getConnection overload minus those closed through
	 * freeConnection; it changes only inside synchronized(this) blocks.
	 */
	private int clients;
	/**
	 * DataSource cached by the no-argument getDataSource after its first successful lookup; the
	 * lookup by an explicit JNDI name never stores into it.
	 */
	DataSource ds = null;

	/**
	 * Returns what Statement.execute reports: true when the first result is a ResultSet, false for
	 * an update count or no result. The Statement is closed in finally, but the connection stays
	 * open and belongs to the caller. Any failure is logged with the SQL text and rethrown as
	 * WFException.
	 */
	public boolean performSql(String strSql, Connection cn) throws WFException // 执行数据库语句
	{
		boolean blnResult = false;
		try {
			Statement stmt = null;
			if (cn == null) {
				WfLog.log(4, "===========没有得到数据库连接！===========");
				throw new Exception("没有得到数据库连接！");
			}
			try {
				stmt = cn.createStatement();
				blnResult = stmt.execute(strSql);
			} catch (Exception e) {
				// Re-raising a plain Exception with only the message lets the outer catch log the
				// statement once and wrap the failure in a single place.
				throw new Exception(e.toString());
			} finally {
				if (stmt != null)
					stmt.close();
			}
			return blnResult;
		} catch (Exception ex) {
			WfLog.log(4, "执行db.performSql()方法异常，语句：" + strSql);
			throw new WFException(ex);
		}
	}

	/**
	 * Builds the select list by joining the caller's field names with commas. For fields
	 * ["ID","NAME"], table T and where "ID>0", this gives "select ID,NAME from T where ID>0". An
	 * empty field vector makes substring(0, -1) throw, and that error comes back as WFException.
	 */
	public Vector performQueryMap(String tableName, Vector vecFields, String strWhere, Connection cn)
			throws WFException // 查询表记录，返回结果为Vector中的HashMap对
	{
		Vector vecData = new Vector();
		String strSql = "";
		try {
			for (int i = 0; i < vecFields.size(); i++)
				strSql = strSql + (String) vecFields.elementAt(i) + ",";
			// Removes the trailing comma that the loop leaves after the last name.
			strSql = strSql.substring(0, strSql.length() - 1);
			// The where text is appended exactly as given, so the caller supplies a complete
			// condition.
			strSql = "select " + strSql + " from " + tableName + " where " + strWhere;
			Statement stmt = null;
			if (cn == null) {
				WfLog.log(4, "===========没有得到数据库连接！===========");
				throw new Exception("没有得到数据库连接！");
			}
			try {
				stmt = cn.createStatement();
				ResultSet rs = stmt.executeQuery(strSql);
				ResultSetMetaData rsmdQuery = rs.getMetaData();
				int iColnum;
				iColnum = rsmdQuery.getColumnCount();
				while (rs.next()) {
					HashMap hmRow = new HashMap();
					// Keys come from vecFields at the same position, not from the database's
					// column labels. Because the select list is built from that same vector,
					// column i+1 always lines up with name i.
					for (int i = 0; i < iColnum; i++) {
						// getString returns every value as text, and SQL NULL as Java null.
						String strFieldValue = rs.getString(i + 1);
						hmRow.put((String) vecFields.elementAt(i), strFieldValue);
					}
					vecData.addElement(hmRow);
					hmRow = null;
				}
				rs.close();
			} catch (Exception e) {
				WfLog.log(4, "执行db.performQueryHashMap()方法异常，语句：" + strSql);
				throw new WFException(e);
			} finally {
				if (stmt != null) {
					stmt.close();
				}
			}
			return vecData;
		} catch (Exception ex) {
			throw new WFException(ex);
		}
	}

	/**
	 * Each row becomes a Vector of column strings, read by 1-based JDBC index in select order. A
	 * query that matches no rows returns an empty Vector. The ResultSet and Statement are closed
	 * in finally, and the caller's connection is left open.
	 */
	public Vector performQuery(String strSql, Connection cn) throws WFException // 查询表记录，返回结果为Vector中的Vector对
	{
		Vector vecData = new Vector();
		try {
			Statement stmt = null;
			ResultSet rs = null;
			if (cn == null) {
				WfLog.log(4, "===========没有得到数据库连接！===========");
				throw new Exception("没有得到数据库连接！");
			}
			try {
				stmt = cn.createStatement();
				rs = stmt.executeQuery(strSql);
				ResultSetMetaData rsmdQuery = rs.getMetaData();
				int iColnum;
				iColnum = rsmdQuery.getColumnCount();
				while (rs.next()) {
					Vector vecRow = new Vector();
					for (int i = 1; i <= iColnum; i++) {
						String strFieldValue = rs.getString(i);
						vecRow.addElement(strFieldValue);
					}
					vecData.addElement(vecRow);
					vecRow = null;
				}
			} catch (Exception e) {
				WfLog.log(4, "执行db.performQuery()方法异常，语句：" + strSql);
				throw new WFException(e);
			} finally {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			}
			return vecData;
		} catch (Exception ex) {
			throw new WFException(ex);
		}
	}

	/**
	 * 把查询结果集按字段名组合成一个Map，返回结果为Vector中的Map对
	 * 
	 * @param strSql
	 * @param cn
	 * @return 返回结果为Vector中的Map对
	 * @throws WFException
	 */
	public Vector performQueryMap(String strSql, Connection cn) throws WFException {
		// Unlike the overload that takes a field vector, the keys here are the names reported by
		// ResultSetMetaData, so the caller passes complete SQL.
		Vector vecData = new Vector();
		try {
			Statement stmt = null;
			ResultSet rs = null;
			if (cn == null) {
				WfLog.log(4, "===========没有得到数据库连接！===========");
				throw new Exception("没有得到数据库连接！");
			}
			try {
				stmt = cn.createStatement();
				rs = stmt.executeQuery(strSql);
				ResultSetMetaData rsmdQuery = rs.getMetaData();
				int iColnum;
				iColnum = rsmdQuery.getColumnCount();
				while (rs.next()) {
					// LinkedHashMap keeps the columns in select order when the map is iterated.
					// Two columns reported with the same name end up under one key.
					Map<String,String> rowMap = new LinkedHashMap<String,String>();
					for (int i = 1; i <= iColnum; i++) {
						String columnName = rsmdQuery.getColumnName(i);
						// Reading by column name rather than index means that, with duplicate
						// names, JDBC returns the first matching column.
						String columnValue = rs.getString(columnName);
						rowMap.put(columnName, columnValue);
					}
					vecData.add(rowMap);
				}
			} catch (Exception e) {
				WfLog.log(4, "执行db.performQueryMap()方法异常，语句：" + strSql);
				throw new WFException(e);
			} finally {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			}
			return vecData;
		} catch (Exception ex) {
			throw new WFException(ex);
		}
	}

	/**
	 * Runs the query only for its metadata and returns one java.sql.Types code per column, written
	 * as a decimal string. For a VARCHAR column the entry is "12". The DML helpers call it with
	 * "where 1=2" selects, so no rows are fetched but the types are still known.
	 */
	public Vector performQueryRS(String strSql, Connection cn) throws WFException // 查询表记录，获取字段类型
	{
		ResultSet rs = null;
		Vector vecFieldTypes = new Vector();
		try {
			Statement stmt = null;
			if (cn == null) {
				WfLog.log(4, "===========没有得到数据库连接！===========");
				throw new Exception("没有得到数据库连接！");
			}
			try {
				stmt = cn.createStatement();
				rs = stmt.executeQuery(strSql);
				ResultSetMetaData rsmd = rs.getMetaData();
				// The list has exactly one entry per selected column, in select order, which the
				// callers depend on when they pair types with parameters.
				for (int i = 1; i <= rsmd.getColumnCount(); i++) {
					vecFieldTypes.addElement(Integer.toString(rsmd.getColumnType(i))); // 返回字段的java.sql.Types类型码
				}
			} catch (Exception e) {
				throw new Exception(e.toString());
			} finally {
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			}
			return vecFieldTypes;
		} catch (Exception ex) {
			WfLog.log(4, "执行db.performQueryRS()方法异常，语句：" + strSql);
			throw new WFException(ex);
		}
	}

	/**
	 * Runs each string in turn on one Statement and returns true only after all of them have run.
	 * The first failure stops the loop. Statements that already ran are not undone here; whether
	 * they persist depends on the connection's auto-commit setting.
	 */
	public boolean performBathSql(Vector vecSql, Connection cn) throws WFException // 批处理执行数据库操做
	{
		boolean blnResult = false;
		try {
			Statement stmt = null;
			if (cn == null) {
				WfLog.log(4, "===========没有得到数据库连接！===========");
				throw new Exception("没有得到数据库连接！");
			}
			try {
				stmt = cn.createStatement();
				for (int i = 0; i < vecSql.size(); i++) {
					String strSql = (String) vecSql.elementAt(i);
					stmt.execute(strSql);
				}
				blnResult = true;
			} catch (Exception e) {
				throw new Exception(e.toString());
			} finally {
				if (stmt != null)
					stmt.close();
			}
			return blnResult;
		} catch (Exception ex) {
			// The log prints the whole vector, so every statement in the batch shows up, not only
			// the one that failed.
			WfLog.log(4, "执行db.performBathSql()方法异常，语句：" + vecSql);
			throw new WFException(ex);
		}
	}

	/**
	 * The where clause is placed after "where" exactly as given, and the delete runs through
	 * performSql on the caller's connection.
	 */
	public void doDelete(String tableName, String whereClause, Connection cn) throws WFException {
		try {
			String deleteSql = "delete from " + tableName + " where " + whereClause;
			performSql(deleteSql, cn);
		} catch (Exception e) {
			throw new WFException(e);
		}
	}

	/**
	 * Deletes the rows whose columns equal each Field's value. With fields A and B the SQL becomes
	 * "delete from T where 1=1 and A=? and B=?". The leading "1=1" lets every condition be
	 * appended with the same " and " prefix.
	 */
	public void doDelete(String tableName, Vector vecWhere, Connection cn) throws WFException {
		PreparedStatement ps = null;
		try {
			String psql = "delete from " + tableName + " where 1=1";
			String selectSql = "select ";
			int i;
			Vector vecFieldTypes = new Vector();

			// 循环展开动态的where子句
			for (i = 0; i < vecWhere.size(); i++) // 处理where字段
			{
				Field f = (Field) vecWhere.elementAt(i);
				selectSql += f.getFieldName() + ",";
				psql += " and " + f.getFieldName() + "=?";
			}
			selectSql = selectSql.substring(0, selectSql.length() - 1);
			// The "1=2" condition matches no rows, so the select only yields column metadata for
			// performQueryRS.
			selectSql += " from " + tableName + " where 1=2";
			vecFieldTypes = performQueryRS(selectSql, cn);

			// 组装prepareStatement
			ps = cn.prepareStatement(psql);
			// 再次使用循环展开参数
			int t = Types.CHAR;
			// Parameter i+1 pairs with type entry i because the select list and the placeholders
			// were both built from vecWhere in the same order.
			for (i = 0; i < vecWhere.size(); i++) { // 处理where字段中的数值
				String v = ((Field) vecWhere.elementAt(i)).getFieldValue();
				t = Integer.parseInt((String) vecFieldTypes.elementAt(i));
				// A value that equals the empty string after StringUtils.NullToEmpty is bound as
				// SQL NULL of the column's own type. Otherwise the type code picks the setter: for
				// an INTEGER column, "42" becomes setLong(1, 42L). Text that does not parse for a
				// numeric column throws, and the error surfaces as WFException.
				if (!StringUtils.NullToEmpty(v).equals("")) {
					if (t == Types.CHAR || t == Types.VARCHAR) {
						ps.setString(i + 1, v);
					} else if (t == Types.INTEGER || t == Types.SMALLINT || t == Types.BIGINT) {
						ps.setLong(i + 1, Long.parseLong(v));
					} else if (t == Types.NUMERIC) {
						// NUMERIC and DECIMAL both go through BigDecimal, so a value like "12.50"
						// keeps its exact digits and scale.
						ps.setBigDecimal(i + 1, new BigDecimal(v));
					} else if (t == Types.DECIMAL) {
						ps.setBigDecimal(i + 1, new BigDecimal(v));
					} else if (t == Types.DOUBLE || t == Types.REAL) {
						ps.setDouble(i + 1, Double.parseDouble(v));
					} else if (t == Types.FLOAT) {
						ps.setFloat(i + 1, Float.parseFloat(v));
					} else {
						// Any other type code is passed as a string to setObject with that target
						// type, and the driver converts it.
						ps.setObject(i + 1, v, t);
					}
				} else {
					ps.setNull(i + 1, t);
				}
			}
			// 执行
			ps.executeUpdate();
		} catch (Exception e) {
			throw new WFException(e);
		} finally {
			// Errors from closing the statement are ignored, so they cannot replace an exception
			// already being thrown.
			if (ps != null) {
				try {
					ps.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Inserts one row whose columns and values come from the Field vector, on the caller's
	 * connection, with each value bound by the column type that performQueryRS reports.
	 */
	public void doInsert(String tableName, Vector vecFields, Connection cn) // 执行数据库的插入操作
			throws WFException {
		PreparedStatement ps = null;
		try {
			String psql = "insert into " + tableName + "(";
			String strHeadTemp = "";
			String selectSql = "select ";
			int i;
			Vector vecFieldTypes = new Vector();

			// 循环展开动态的条件语句，获得select语句
			for (i = 0; i < vecFields.size(); i++) {
				Field f = (Field) vecFields.elementAt(i);
				selectSql += f.getFieldName() + ",";
				psql += f.getFieldName() + ",";
				strHeadTemp += ",?";
			}
			psql = psql.substring(0, psql.length() - 1);
			// strHeadTemp collects ",?" once per field, and substring(1) drops the leading comma.
			// With fields A and B the SQL becomes "insert into T(A,B) values (?,?)".
			psql += ") values (" + strHeadTemp.substring(1) + ")";
			selectSql = selectSql.substring(0, selectSql.length() - 1);
			selectSql += " from " + tableName + " where 1=2";
			vecFieldTypes = performQueryRS(selectSql, cn);
			// 组装prepareStatement
			ps = cn.prepareStatement(psql);

			// 再次使用循环展开参数
			int t = Types.CHAR;
			for (i = 0; i < vecFields.size(); i++) { // 处理字段中的数值
				String v = ((Field) vecFields.elementAt(i)).getFieldValue();
				t = Integer.parseInt((String) vecFieldTypes.elementAt(i));
				// The binding rules match those in doDelete: empty or null text becomes SQL NULL
				// of the column's type, and any other value goes to the setter chosen by its type
				// code.
				if (!StringUtils.NullToEmpty(v).equals("")) {
					if (t == Types.CHAR || t == Types.VARCHAR) {
						ps.setString(i + 1, v);
					} else if (t == Types.INTEGER || t == Types.SMALLINT || t == Types.BIGINT) {
						ps.setLong(i + 1, Long.parseLong(v));
					} else if (t == Types.NUMERIC) {
						ps.setBigDecimal(i + 1, new BigDecimal(v));
					} else if (t == Types.DECIMAL) {
						ps.setBigDecimal(i + 1, new BigDecimal(v));
					} else if (t == Types.DOUBLE || t == Types.REAL) {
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
			// 执行
			ps.executeUpdate();
		} catch (Exception e) {
			WfLog.log(4, "执行doInsert方法异常，错误信息如下： " + e.toString());
			e.printStackTrace();
			throw new WFException(e);
		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 以Map格式插入一条记录，所有值均按字符串绑定
	 * 
	 * @param tableName
	 * @param hm
	 * @param cn        void
	 * @throws WFException
	 */
	public void doInsertByMap(String tableName, HashMap hm, Connection cn) throws WFException {
		// Every value in the map is cast to String and bound with setString, without checking the
		// column's type. An empty map makes the trailing-comma trim on insertTail throw, and that
		// error comes back as WFException.
		PreparedStatement ps = null;
		try {
			String insertHead = "insert into " + tableName + "(";
			String insertTail = "";
			Iterator it = hm.keySet().iterator();
			String key = "";
			String value = "";

			Vector v = new Vector();
			// Column names and their values are collected in one pass over the keys, so the
			// placeholder order always matches the value order, whatever order the HashMap
			// iterates in.
			while (it.hasNext()) {
				key = (String) it.next();
				value = (String) hm.get(key);
				insertHead += key + ",";
				insertTail += "?,";
				v.add(value);
			}

			insertHead = insertHead.substring(0, insertHead.length() - 1);
			insertTail = insertTail.substring(0, insertTail.length() - 1);
			String insertSql = insertHead + ") values (" + insertTail + ")";

			ps = cn.prepareStatement(insertSql);
			for (int i = 0; i < v.size(); i++) {
				ps.setString(i + 1, (String) v.elementAt(i));
			}

			ps.executeUpdate();
		} catch (Exception e) {
			WfLog.log(4, "执行doInsertByMap方法异常，错误信息如下： " + e.toString());
			e.printStackTrace();
			throw new WFException(e);
		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 以Map格式插入一条记录，空串及"null"按NULL写入。
	 * 
	 * @param tableName
	 * @param hm
	 * @param cn
	 * @throws WFException
	 */
	public void doInsertByMap2(String tableName, HashMap hm, Connection cn) throws WFException {
		// Same as doInsertByMap, except that null, the empty string and the literal text "null"
		// are all written as SQL NULL. For {"A":"null","B":"x"}, A is stored as NULL and B as "x".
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
				// Such values are stored as Java null in v, and the binding loop checks for that
				// marker.
				if( value==null || value.equals("null") || value.equals("") ){
					v.add(null);
				}else{
					v.add(value);
				}
			}

			insertHead = insertHead.substring(0, insertHead.length() - 1);
			insertTail = insertTail.substring(0, insertTail.length() - 1);
			String insertSql = insertHead + ") values (" + insertTail + ")";

			// The connection is checked only after the SQL is built, so a null connection is
			// reported with its own log line instead of failing inside prepareStatement.
			if (cn == null) {
				WfLog.log(4, "===========没有得到数据库连接！===========");
				throw new Exception("没有得到数据库连接！");
			}
			ps = cn.prepareStatement(insertSql);
			for (int i = 0; i < v.size(); i++) {
				String s = (String) v.elementAt(i);
				if (s == null) {
					// Nulls are bound as VARCHAR for every column, whatever the column's actual
					// type.
					ps.setNull(i + 1, Types.VARCHAR);
				} else {
					ps.setString(i + 1, s);
				}
			}
			ps.execute();
		} catch (Exception e) {
			WfLog.log(4, "执行doInsertByMap方法异常，错误信息如下： " + e.toString());
			e.printStackTrace();
			throw new WFException(e);
		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * Produces "update T set A=?,B=? where <clause>". Parameters are bound only for the set
	 * fields, so the where clause must contain no "?" placeholders or the parameter count will not
	 * match.
	 */
	public void doUpdate(String tableName, Vector vecFields, String whereClause, Connection cn) // 执行数据库的修改操作
			throws WFException {
		PreparedStatement ps = null;
		try {
			String psql = "update " + tableName + " set ";
			String selectSql = "select ";
			int i;
			Vector vecFieldTypes = new Vector();

			// 循环展开动态的条件语句，获得select语句
			for (i = 0; i < vecFields.size(); i++) {
				Field f = (Field) vecFields.elementAt(i);
				selectSql += f.getFieldName() + ",";
				psql += f.getFieldName() + "=?,";
			}
			// Removing the last character drops the comma after the final "=?" before the where
			// clause is appended.
			psql = psql.substring(0, psql.length() - 1) + " where " + whereClause;
			selectSql = selectSql.substring(0, selectSql.length() - 1);
			selectSql += " from " + tableName + " where 1=2";
			vecFieldTypes = performQueryRS(selectSql, cn);
			// 组装prepareStatement
			ps = cn.prepareStatement(psql);
			// 再次使用循环展开参数
			int t = Types.CHAR;
			for (i = 0; i < vecFields.size(); i++) { // 处理字段中的数值
				String v = ((Field) vecFields.elementAt(i)).getFieldValue();
				t = Integer.parseInt((String) vecFieldTypes.elementAt(i));
				if (!StringUtils.NullToEmpty(v).equals("")) {
					if (t == Types.CHAR || t == Types.VARCHAR) {
						ps.setString(i + 1, v);
					} else if (t == Types.INTEGER || t == Types.SMALLINT || t == Types.BIGINT) {
						ps.setLong(i + 1, Long.parseLong(v));
					} else if (t == Types.NUMERIC) {
						ps.setBigDecimal(i + 1, new BigDecimal(v));
					} else if (t == Types.DECIMAL) {
						ps.setBigDecimal(i + 1, new BigDecimal(v));
					} else if (t == Types.DOUBLE || t == Types.REAL) {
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
			// 执行
			ps.executeUpdate();
		} catch (Exception e) {
			throw new WFException(e);
		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Updates the columns in vecFields for the rows where every column in vecWhere equals its
	 * value. The metadata select lists the set columns first and the where columns after them, so
	 * one type vector covers every placeholder in order.
	 */
	public void doUpdate(String tableName, Vector vecFields, Vector vecWhere, Connection cn) // 执行数据库的修改操作
			throws WFException {
		PreparedStatement ps = null;
		try {
			String psql = "update " + tableName + " set ";
			String selectSql = "select ";
			int i;
			Vector vecFieldTypes = new Vector();

			// 循环展开动态的条件语句，获得select语句
			for (i = 0; i < vecFields.size(); i++) {
				Field f = (Field) vecFields.elementAt(i);
				selectSql += f.getFieldName() + ",";
				psql += f.getFieldName() + "=?,";
			}
			psql = psql.substring(0, psql.length() - 1) + " where 1=1";
			for (i = 0; i < vecWhere.size(); i++) // 处理where字段
			{
				Field f = (Field) vecWhere.elementAt(i);
				selectSql += f.getFieldName() + ",";
				psql += " and " + f.getFieldName() + "=?";
			}
			selectSql = selectSql.substring(0, selectSql.length() - 1);
			selectSql += " from " + tableName + " where 1=2";
			vecFieldTypes = performQueryRS(selectSql, cn);
            
			// 组装prepareStatement
			ps = cn.prepareStatement(psql);
			// 再次使用循环展开参数
			int t = Types.CHAR;
			// The loop covers the set values and then the where values as one sequence. With 2
			// fields and 1 condition, i runs 0..2; at i=2 it reads vecWhere[0] and binds parameter
			// 3 using type entry 2.
			for (i = 0; i < vecFields.size() + vecWhere.size(); i++) { // 处理字段中的数值
				String v;
				if (i < vecFields.size())
					v = ((Field) vecFields.elementAt(i)).getFieldValue();
				else
					v = ((Field) vecWhere.elementAt(i - vecFields.size())).getFieldValue();
				t = Integer.parseInt((String) vecFieldTypes.elementAt(i));
				if (!StringUtils.NullToEmpty(v).equals("")) {
					if (t == Types.CHAR || t == Types.VARCHAR) {
						ps.setString(i + 1, v);
					} else if (t == Types.INTEGER || t == Types.SMALLINT || t == Types.BIGINT) {
						ps.setLong(i + 1, Long.parseLong(v));
					} else if (t == Types.NUMERIC) {
						ps.setBigDecimal(i + 1, new BigDecimal(v));
					} else if (t == Types.DECIMAL) {
						ps.setBigDecimal(i + 1, new BigDecimal(v));
					} else if (t == Types.DOUBLE || t == Types.REAL) {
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
            
			// 执行
			ps.executeUpdate();
		} catch (Exception e) {
			throw new WFException(e);
		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/// <summary>
	/// 将content写入Clob中并返回写入结果
	/// </summary>
	/// <param name="pkey">Clob中的pkey唯一值</param>
	/// <param name="content">要写入的长文本值</param>
	/// <returns></returns>
	public boolean WriteClob(String pkey, String content) throws WFException {
		// Opens its own connection from the DataSource and checks whether pkey already exists. A
		// found row selects sign 1 (update), otherwise sign 0 (insert). The connection is closed
		// in finally. Single quotes in pkey are doubled in the literal, so "a'b" is queried as
		// 'a''b', and a null pkey becomes the text "null".
		boolean blnResult = false;
		Connection cn = null;
		try {
			DataSource ds = getDataSource();
			cn = ds.getConnection();
			Vector vecData = performQuery("select pkey from wf_clob where pkey='" + String.valueOf(pkey).replace("'", "''") + "'", cn);
			if (vecData.size() > 0)
				blnResult = WriteClob(pkey, content, 1, cn);
			else
				blnResult = WriteClob(pkey, content, 0, cn);
		} catch (Exception ex) {
			blnResult = false;
			// Only the failure's message text is carried into the WFException.
			throw new WFException(ex.toString());
		} finally {
			try {
				if (cn != null)
					cn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return blnResult;
	}

	/**
	 * Same existence check and choice of sign as the overload above, but on the caller's
	 * connection, which this method does not close.
	 */
	public boolean WriteClob(String pkey, String content, Connection cn) throws WFException {
		boolean blnResult = false;
		try {
			Vector vecData = performQuery("select pkey from wf_clob where pkey='" + String.valueOf(pkey).replace("'", "''") + "'", cn);
			if (vecData.size() > 0)
				blnResult = WriteClob(pkey, content, 1, cn);
			else
				blnResult = WriteClob(pkey, content, 0, cn);
		} catch (Exception ex) {
			blnResult = false;
			throw new WFException(ex.toString());
		}

		return blnResult;
	}

	/**
	 * The caller chooses the mode: 0 inserts a new row and 1 updates an existing one. A connection
	 * is taken from the DataSource just for this call and closed afterwards.
	 */
	public boolean WriteClob(String pkey, String content, int sign) throws WFException {
		boolean blnResult = false;
		Connection cn = null;
		try {
			DataSource ds = getDataSource();
			cn = ds.getConnection();
			blnResult = WriteClob(pkey, content, sign, cn);
		} catch (Exception ex) {
			blnResult = false;
			throw new WFException(ex.toString());
		} finally {
			try {
				if (cn != null)
					cn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return blnResult;
	}
	
	
	/**
	 * Picks the writer from DataBaseVersion, ignoring case. "Oracle" goes to the Oracle writer;
	 * "SQL Server", "MSSQL", "Informix" and "Derby" go to the generic writer. Any other value,
	 * including null, is logged and returns false without writing anything.
	 */
	public boolean WriteClob(String pkey, String content, int sign, Connection cn) throws WFException {
		boolean blnResult = false;
		try {
			WfPropertyManager wpm = WfPropertyManager.getInstance();
			String dbType = wpm.DataBaseVersion;
			// 区分ORACLE与其他数据库的处理
			if (dbType != null && dbType.equalsIgnoreCase("Oracle")) {
				blnResult = WriteClobForOracle(pkey, content, sign, cn);
			} else if (dbType != null && (dbType.equalsIgnoreCase("SQL Server") || dbType.equalsIgnoreCase("MSSQL")
					|| dbType.equalsIgnoreCase("Informix") || dbType.equalsIgnoreCase("Derby"))) {
				blnResult = WriteClobForSQLServer(pkey, content, sign, cn);
			} else {
				WfLog.log(4, "不可识别的数据库类型:" + dbType);
				blnResult = false;
			}
		} catch (Exception ex) {
			blnResult = false;
			WfLog.log(4, ex.getStackTrace() + ex.toString());
			throw new WFException(ex.toString());
		}

		return blnResult;
	}

	/**
	 * BLOB version of the two-argument WriteClob: it checks wf_blob for pkey, updates when the row
	 * exists and inserts otherwise, using a connection it opens and closes.
	 */
	public boolean WriteBlob(String pkey, Object content) throws WFException {
		boolean blnResult = false;
		Connection cn = null;
		try {
			DataSource ds = getDataSource();
			cn = ds.getConnection();
			Vector vecData = performQuery("select pkey from wf_blob where pkey='" + String.valueOf(pkey).replace("'", "''") + "'", cn);
			if (vecData.size() > 0)
				blnResult = WriteBlob(pkey, content, 1, cn);
			else
				blnResult = WriteBlob(pkey, content, 0, cn);
		} catch (Exception ex) {
			blnResult = false;
			throw new WFException(ex.toString());
		} finally {
			try {
				if (cn != null)
					cn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return blnResult;
	}

	/**
	 * Checks wf_blob for pkey on the caller's connection and chooses update or insert; the
	 * connection stays open.
	 */
	public boolean WriteBlob(String pkey, Object content, Connection cn) throws WFException {
		boolean blnResult = false;
		try {
			Vector vecData = performQuery("select pkey from wf_blob where pkey='" + String.valueOf(pkey).replace("'", "''") + "'", cn);
			if (vecData.size() > 0)
				blnResult = WriteBlob(pkey, content, 1, cn);
			else
				blnResult = WriteBlob(pkey, content, 0, cn);
		} catch (Exception ex) {
			blnResult = false;
			throw new WFException(ex.toString());
		}
		return blnResult;
	}

	/// <summary>
	/// 将content写入Blob中并返回写入结果
	/// </summary>
	public boolean WriteBlob(String pkey, Object content, int sign) throws WFException {
		// Runs the BLOB write with the given sign on a connection taken from the DataSource and
		// closed in finally.
		boolean blnResult = false;
		Connection cn = null;
		try {
			DataSource ds = getDataSource();
			cn = ds.getConnection();
			blnResult = WriteBlob(pkey, content, sign, cn);
		} catch (Exception ex) {
			blnResult = false;
			throw new WFException(ex.toString());
		} finally {
			try {
				if (cn != null)
					cn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return blnResult;
	}

	/// <summary>
	/// 将content写入Blob中并返回写入结果
	/// </summary>
	public boolean WriteBlob(String pkey, Object content, int sign, Connection cn) throws WFException {
		// Dispatches on the same DataBaseVersion values as the CLOB writer, and returns false for
		// an unrecognized type.
		boolean blnResult = false;
		try {
			WfPropertyManager wpm = WfPropertyManager.getInstance();
			String dbType = wpm.DataBaseVersion;
			// 区分ORACLE与其他数据库的处理
			if (dbType != null && dbType.equalsIgnoreCase("Oracle")) {
				blnResult = WriteBlobForOracle(pkey, content, sign, cn);
			} else if (dbType != null && (dbType.equalsIgnoreCase("SQL Server") || dbType.equalsIgnoreCase("MSSQL")
					|| dbType.equalsIgnoreCase("Informix") || dbType.equalsIgnoreCase("Derby"))) {
				blnResult = WriteBlobForSQLServer(pkey, content, sign, cn);
			} else {
				WfLog.log(4, "不可识别的数据库类型:" + dbType);
				blnResult = false;
			}
		} catch (Exception ex) {
			blnResult = false;
			WfLog.log(4, ex.getStackTrace() + ex.toString());
			throw new WFException(ex.toString());
		}
		return blnResult;
	}

	/**
	 * ORACLE数据库专用写入CLOB
	 * 
	 * @param pkey
	 * @param content
	 * @param sign
	 * @return
	 * @throws WFException
	 */
	public boolean WriteClobForOracle(String pkey, String content, int sign, Connection cn) throws WFException {
		boolean blnResult = false;

		// 不使用传入的cn，另起一个临时连接用于写入，完毕后在finally处释放
		WfPropertyManager wpm = WfPropertyManager.getInstance();
		Connection con = null;
		try {
			// Loads the Oracle driver by class name and connects with a thin URL built from the
			// configured host, the fixed port 1521 and the database name. Host "dbhost" with name
			// "ORCL" gives "jdbc:oracle:thin:@dbhost:1521:ORCL".
			Class.forName("oracle.jdbc.driver.OracleDriver");
			con = DriverManager.getConnection(
					"jdbc:oracle:thin:@" + wpm.WF_DB_IP + ":1521:" + wpm.WF_DB_Name, wpm.WF_DB_UserName,
					wpm.WF_DB_PassWord);

			// With auto-commit off, the insert, the row lock and the stream write form one
			// transaction, which the finally block commits or rolls back.
			con.setAutoCommit(false);
			// For a new key the row is first inserted with EMPTY_CLOB(), so that a LOB locator
			// exists for the stream below to write into.
			if (sign == 0) {
				PreparedStatement ps = con.prepareStatement("insert into wf_clob(pkey,content) values(?,EMPTY_CLOB())");
				ps.setString(1, pkey);
				ps.executeUpdate();
				ps.close();
			}
			// "for update" locks the row until the commit in finally, so no other session can
			// write the same CLOB in between.
			PreparedStatement sql = con.prepareStatement("select content from wf_clob where pkey=? for update");
			sql.setString(1, pkey);
			ResultSet rs = sql.executeQuery();
			// When no row matches, for example sign 1 with an unknown pkey, nothing is written,
			// yet the method still returns true and commits.
			if (rs.next()) {
				oracle.sql.CLOB clob = (oracle.sql.CLOB) rs.getClob(1);
				BufferedWriter out = new BufferedWriter(clob.getCharacterOutputStream());
				out.write(content);
				out.flush();
				out.close();
			}
			rs.close();
			sql.close();

			blnResult = true;
		} catch (SQLException e) {
			blnResult = false;
			WfLog.log(4, "无法连接数据库，错误信息如下：");
			e.printStackTrace();
			throw new WFException(e.toString());
		} catch (IOException ioe) {
			blnResult = false;
			WfLog.log(4, "IO读写异常，错误信息如下：");
			ioe.printStackTrace();
			throw new WFException(ioe.toString());
		} catch (Exception ex) {
			blnResult = false;
			ex.printStackTrace();
			throw new WFException(ex.toString());
		} finally {
			// The commit happens only when blnResult is true; every catch leaves it false, so any
			// failure rolls back. Errors during commit, rollback or close are logged and not
			// rethrown.
			if (con != null) {
				try {
					if (blnResult)
						con.commit();
					else
						con.rollback();
					con.close();
				} catch (Exception ee) {
					WfLog.log(4, "Error:无法正常释放数据库连接");
				}

			}

		}
		return blnResult;
	}

	/// <summary>
	/// Oracle数据库专用写Blob
	/// </summary>
	public boolean WriteBlobForOracle(String pkey, Object content, int sign, Connection cn) throws WFException {
		boolean blnResult = false;

		// 不使用传入的cn，另起一个临时连接用于写入，完毕后在finally处释放
		WfPropertyManager wpm = WfPropertyManager.getInstance();
		Connection con = null;

		try {
			Class.forName("oracle.jdbc.driver.OracleDriver");
			con = DriverManager.getConnection(
					"jdbc:oracle:thin:@" + wpm.WF_DB_IP + ":1521:" + wpm.WF_DB_Name, wpm.WF_DB_UserName,
					wpm.WF_DB_PassWord);

			// Auto-commit is off here for the same reason as in the CLOB writer: insert, lock and
			// write are committed together.
			con.setAutoCommit(false);
			if (sign == 0) {
				PreparedStatement ps = con.prepareStatement("insert into wf_blob(pkey,content) values(?,EMPTY_BLOB())");
				ps.setString(1, pkey);
				ps.executeUpdate();
				ps.close();
			}

			PreparedStatement sql = con.prepareStatement("select content from wf_blob where pkey=? for update");
			sql.setString(1, pkey);
			ResultSet rs = sql.executeQuery();
			if (rs.next()) {
				oracle.sql.BLOB blob = (oracle.sql.BLOB) rs.getBlob(1);
				// The object is written through Java serialization, so content must be
				// Serializable. Otherwise an IOException is raised and the transaction rolls back.
				ObjectOutputStream out = new ObjectOutputStream(blob.getBinaryOutputStream());
				out.writeObject(content);
				out.flush();
				out.close();
			}
			rs.close();
			sql.close();

			blnResult = true;
		} catch (SQLException e) {
			blnResult = false;
			WfLog.log(4, "无法连接数据库，错误信息如下：");
			e.printStackTrace();
			throw new WFException(e.toString());
		} catch (IOException ioe) {
			blnResult = false;
			WfLog.log(4, "IO读写异常，错误信息如下：");
			ioe.printStackTrace();
			throw new WFException(ioe.toString());
		} catch (Exception ex) {
			blnResult = false;
			ex.printStackTrace();
			throw new WFException(ex.toString());
		} finally {
			if (con != null) {
				try {
					if (blnResult)
						con.commit();
					else
						con.rollback();
					con.close();
				} catch (Exception ee) {
					WfLog.log(4, "Error:无法正常释放数据库连接");
				}

			}
		}
		return blnResult;
	}

	/// <summary>
	/// SQL Server等非ORACLE数据库写Clob
	/// </summary>
	public boolean WriteClobForSQLServer(String pkey, String content, int sign, Connection cn) throws WFException {
		// Works on the caller's connection and never commits, so transaction control stays with
		// the caller. Sign 0 inserts, 1 updates, and any other sign executes nothing. Whenever no
		// exception occurs the method returns true, whatever the sign or the number of rows
		// affected.
		boolean blnResult = false;
		PreparedStatement ps = null;
		try {
			if (sign == 0) {
				ps = cn.prepareStatement("insert into wf_clob(pkey,content) values(?,?)");
				ps.setString(1, pkey);
				ps.setString(2, content);
				ps.executeUpdate();
				ps.close();
			} else if (sign == 1) {
				ps = cn.prepareStatement("update wf_clob set content=? where pkey=?");
				ps.setString(1, content);
				ps.setString(2, pkey);
				ps.executeUpdate();
				ps.close();
			}
		} catch (Exception ex) {
			blnResult = false;
			ex.printStackTrace();
			throw new WFException(ex.toString());
		} finally {
			// The statement may already be closed inside the try; under JDBC, closing a closed
			// statement has no effect.
			if (ps != null) {
				try {
					ps.close();
				} catch (Exception e) {
				}
			}
		}
		blnResult = true;
		return blnResult;
	}

	/// <summary>
	/// SQL Server等非ORACLE数据库写Blob
	/// </summary>
	public boolean WriteBlobForSQLServer(String pkey, Object content, int sign, Connection cn) throws WFException {
		// Serializes the object into an in-memory byte array and binds it with setBytes, using the
		// caller's connection and the same sign rules and true result as the CLOB writer.
		boolean blnResult = false;
		try {
			if (sign == 0) {
				PreparedStatement ps = cn.prepareStatement("insert into wf_blob(pkey,content) values(?,?)");
				ps.setString(1, pkey);

				// The stream is flushed before toByteArray so that every serialized byte is in the
				// array.
				ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
				ObjectOutputStream oOut = new ObjectOutputStream(byteOut);
				oOut.writeObject(content);
				oOut.flush();
				byte[] outs = byteOut.toByteArray();

				ps.setBytes(2, outs);

				ps.executeUpdate();
				ps.close();
			} else if (sign == 1) {
				PreparedStatement ps = cn.prepareStatement("update wf_blob set content=? where pkey=?");

				ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
				ObjectOutputStream oOut = new ObjectOutputStream(byteOut);
				oOut.writeObject(content);
				oOut.flush();
				byte[] outs = byteOut.toByteArray();

				ps.setBytes(1, outs);
				ps.setString(2, pkey);
				ps.executeUpdate();
				ps.close();
			}
		} catch (Exception ex) {
			blnResult = false;
			ex.printStackTrace();
			throw new WFException(ex.toString());
		}
		blnResult = true;
		return blnResult;
	}

	/**
	 * 根据pkey读取CLOB内容
	 * 
	 * @param pkey
	 * @return
	 * @throws WFException
	 */
	public String ReadClob(String pkey) throws WFException {
		// Opens a connection from the DataSource, delegates to ReadClob(pkey, cn), and closes the
		// connection in finally.
		Connection cn = null;
		String content = "";
		try {
			DataSource ds = getDataSource();
			cn = ds.getConnection();
			content = ReadClob(pkey, cn);
		} catch (Exception ex) {
			throw new WFException(ex.toString());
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
	 * 重载
	 * 
	 * @param pkey
	 * @param cn
	 * @return
	 * @throws WFException
	 */
	public String ReadClob(String pkey, Connection cn) throws WFException {
		// Uses the same DataBaseVersion dispatch as WriteClob. An unrecognized type is logged and
		// returns "", the same as a missing pkey.
		String content = "";
		try {
			// 区分ORACLE与其他数据库的处理
			WfPropertyManager wpm = WfPropertyManager.getInstance();
			String dbType = wpm.DataBaseVersion;
			if (dbType != null && dbType.equalsIgnoreCase("Oracle")) {
				content = ReadClobForOracle(pkey, cn);
			} else if (dbType != null && (dbType.equalsIgnoreCase("SQL Server") || dbType.equalsIgnoreCase("MSSQL")
					|| dbType.equalsIgnoreCase("Informix") || dbType.equalsIgnoreCase("Derby"))) {
				content = ReadClobForSQLServer(pkey, cn);
			} else {
				WfLog.log(4, "不可识别的数据库类型:" + dbType);
			}
		} catch (Exception ex) {
			WfLog.log(4, Arrays.toString(ex.getStackTrace()) + ex.toString());
			throw new WFException(ex.toString());
		}

		return content;
	}

	/**
	 * 根据pkey读取BLOB中的对象
	 * 
	 * @param pkey
	 * @return
	 * @throws WFException
	 */
	public Object ReadBlob(String pkey) throws WFException {
		// Opens a connection from the DataSource, delegates to ReadBlob(pkey, cn), and closes the
		// connection in finally.
		Connection cn = null;
		Object content = null;
		try {
			DataSource ds = getDataSource();
			cn = ds.getConnection();
			content = ReadBlob(pkey, cn);
		} catch (Exception ex) {
			throw new WFException(ex.toString());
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
	 * 读BLOB重载
	 * 
	 * @param pkey
	 * @param cn
	 * @return
	 * @throws WFException
	 */
	public Object ReadBlob(String pkey, Connection cn) throws WFException {
		// All five recognized database types share one reader, because both the Oracle and the
		// generic writers store the bytes of a Java serialized object. It returns null for an
		// unrecognized type or a missing row.
		Object content = null;
		try {
			WfPropertyManager wpm = WfPropertyManager.getInstance();
			String dbType = wpm.DataBaseVersion;
			if (dbType != null && (dbType.equalsIgnoreCase("Oracle") || dbType.equalsIgnoreCase("SQL Server")
					|| dbType.equalsIgnoreCase("MSSQL") || dbType.equalsIgnoreCase("Informix")
					|| dbType.equalsIgnoreCase("Derby"))) {
				content = ReadBlobForSQLServerAndOracle(pkey, cn);
			} else {
				WfLog.log(4, "不可识别的数据库类型:" + dbType);
			}
		} catch (Exception ex) {
			WfLog.log(4, ex.getStackTrace() + ex.toString());
			throw new WFException(ex.toString());
		}

		return content;
	}

	/**
	 * ORACLE数据库专用读取CLOB
	 * 
	 * @param pkey
	 * @param cn
	 * @return
	 * @throws WFException
	 */
	public String ReadClobForOracle(String pkey, Connection cn) throws WFException {
		// Reads the CLOB one character at a time into a StringBuffer and returns "" when no row
		// matches. A row whose content is SQL NULL makes getClob return null, and the resulting
		// error surfaces as WFException.
		String content = "";
		PreparedStatement ps = null;
		ResultSet rs = null;
		BufferedReader in = null;
		try {
			ps = cn.prepareStatement("select content from wf_clob where pkey=?");
			ps.setString(1, pkey);
			rs = ps.executeQuery();
			if (rs.next()) {
				oracle.sql.CLOB clob = (oracle.sql.CLOB) rs.getClob(1);
				in = new BufferedReader(clob.getCharacterStream());
				StringBuffer sb = new StringBuffer();
				int c;
				while ((c = in.read()) != -1) {
					sb.append((char) c);
				}
				in.close();
				content = new String(sb);
			}
			rs.close();
			ps.close();
		} catch (Exception ex) {
			WfLog.log(4, Arrays.toString(ex.getStackTrace()) + ex.toString());
			throw new WFException(ex.toString());
		} finally {
			// Each resource is closed in its own try, so a failure while closing one does not stop
			// the others from being closed.
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e) {
			}
			try {
				if (ps != null)
					ps.close();
			} catch (Exception e) {
			}
		}
		return content;
	}

	/// <summary>
	/// SQL Server等非ORACLE数据库读Clob
	/// </summary>
	public String ReadClobForSQLServer(String pkey, Connection cn) throws WFException {
		// Reads the column with getString. It returns "" when no row matches, and null when the
		// row exists but its content is SQL NULL.
		String content = "";
		try {
			PreparedStatement ps = cn.prepareStatement("select content from wf_clob where pkey=?");
			ps.setString(1, pkey);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				content = rs.getString(1);
			}
			rs.close();
			ps.close();
		} catch (Exception ex) {
			throw new WFException(ex.toString());
		}
		return content;
	}

	// 读ORACLE与其他数据库通用方法
	public Object ReadBlobForSQLServerAndOracle(String pkey, Connection cn) throws WFException {
		// Deserializes the stored bytes back into an object. The class of the stored object must
		// be loadable here, otherwise ClassNotFoundException surfaces as WFException.
		Object content = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = cn.prepareStatement("select content from wf_blob where pkey=?");
			ps.setString(1, pkey);
			rs = ps.executeQuery();
			if (rs.next()) {
				InputStream is = rs.getBinaryStream(1);
				ObjectInputStream oIn = new ObjectInputStream(is);
				content = oIn.readObject();
				is.close();
				oIn.close();
			}
			rs.close();
			ps.close();
		} catch (Exception ex) {
			throw new WFException(ex.toString());
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e) {
			}
			try {
				if (ps != null)
					ps.close();
			} catch (Exception e) {
			}
		}
		return content;
	}

	/**
	 * Looks up the configured JNDI name only on the first call, then returns the cached ds. The
	 * method is not synchronized, so concurrent first calls may each do the lookup, and the last
	 * assignment is the one kept.
	 */
	public DataSource getDataSource() throws WFException {
		if (ds != null) {
			return ds;
		}
		String jndi_name = WfPropertyManager.getInstance().DataSource_JNDIName;
		ds = getDataSource(jndi_name);
		return ds;
	}

	/**
	 * Builds the naming context according to appservertype, compared with case. "tomcat" uses the
	 * java:comp/env subcontext, so the name is relative, such as "jdbc/x". "weblogic" and "jboss"
	 * use a fixed factory class plus PROVIDER_URL, "websphere" uses the default context, and
	 * "common" takes both factory and URL from configuration. Any other value, or an empty one,
	 * fails.
	 */
	private DataSource getDataSource(String jndi_name) throws WFException {
		String appservertype = "";
		String factory = "";
		String url = "";
		try {
			appservertype = WfPropertyManager.getInstance().appservertype;
			factory = WfPropertyManager.getInstance().Context_INITIAL_CONTEXT_FACTORY;
			url = WfPropertyManager.getInstance().Context_PROVIDER_URL;
			Context ctx = null;
			Hashtable env = new Hashtable();
			if (appservertype == null || appservertype.equals("")) {
				throw new RuntimeException("无法识别的服务器类型：" + appservertype);
			} else if (appservertype.equals("tomcat")) {
				Context initCtx = new InitialContext();
				ctx = (Context) initCtx.lookup("java:comp/env");
			} else if (appservertype.equals("weblogic")) {
				env.put(Context.INITIAL_CONTEXT_FACTORY, "weblogic.jndi.WLInitialContextFactory");
				env.put(Context.PROVIDER_URL, url);
				ctx = new InitialContext(env);
			} else if (appservertype.equals("jboss")) {
				env.put(Context.INITIAL_CONTEXT_FACTORY, "org.jnp.interfaces.NamingContextFactory");
				env.put(Context.PROVIDER_URL, url);
				ctx = new InitialContext(env);
			} else if (appservertype.equals("websphere")) {
				ctx = new InitialContext();
			} else if (appservertype.equals("common")) {
				env.put(Context.INITIAL_CONTEXT_FACTORY, factory);
				env.put(Context.PROVIDER_URL, url);
				ctx = new InitialContext(env);
			} else {
				throw new RuntimeException("无法识别的服务器类型：" + appservertype);
			}
			return (DataSource) ctx.lookup(jndi_name);
		} catch (Exception e) {
			// On failure the configuration values in use are printed to stderr before the error is
			// wrapped.
			System.err.println("【Error】获取数据源失败，配置信息如下：");
			System.err.println("appservertype=" + appservertype + "; factory=" + factory + "; url=" + url
					+ "; jndi_name=" + jndi_name + ";");
			System.err.println("错误信息如下：");
			e.printStackTrace();
			throw new WFException(e);
		}
	}

	/**
	 * Only resets the counter; the DataSource is not looked up until something first calls
	 * getDataSource.
	 */
	public 	DbIPMDefault(){
    	super();
    	clients=0;
    }
    
    /**
     * Does nothing once ds is set. A lookup failure is printed and swallowed, leaving ds null, so
     * the next getDataSource call tries again.
     */
    private void init(){
        if (ds!=null){
            return;
        }
        
        try{
            getDataSource();
            
        } catch(Exception e){
            System.err.println("初始化数据库处理类DbControl异常,错误信息如下：");
            e.printStackTrace();
        }
    }
    
    /**
     * A null connecttype or "jndi" uses the cached DataSource; "jdbc" together with an Oracle
     * DataBaseVersion uses DriverManager. Any other combination leaves cn null and fails. When
     * autocommit is configured false the caller must commit. clients rises only after a connection
     * has been obtained.
     */
    public Connection getConnection() throws WFException{
    	try {
			Connection cn=null;
			WfPropertyManager wpm = WfPropertyManager.getInstance();
			if(wpm.connecttype==null || wpm.connecttype.equals("jndi")){
				 //连接池方式
				DataSource dataSource = this.getDataSource();
				cn = dataSource.getConnection();
			} else if( wpm.connecttype.equals("jdbc") && wpm.DataBaseVersion.equalsIgnoreCase("oracle") ){
				//ORACLE JDBC方式
				Class.forName("oracle.jdbc.driver.OracleDriver");
				cn = DriverManager.getConnection("jdbc:oracle:thin:@" + wpm.WF_DB_IP
	                     + ":1521:" + wpm.WF_DB_Name, wpm.WF_DB_UserName, wpm.WF_DB_PassWord);
			}
			
			if(cn==null){
				throw new Exception("获取连接失败。。。。");
			}
			
			if( !wpm.autocommit ){
				cn.setAutoCommit(false);
	        }
			
			// The counter is changed under the object's lock so that concurrent callers do not
			// lose increments.
			synchronized (this) {
				clients++;
			}
			return cn;
		} catch (Exception e) {
			System.err.println("获取连接失败。。。。");
			e.printStackTrace();
			throw new WFException(e);
		}
	}
	
	/**
	 * Looks the name up on every call instead of using ds, and leaves auto-commit as the
	 * DataSource provides it.
	 */
	public Connection getConnection(String jndi_name) throws WFException{
		try {
			DataSource dataSource = this.getDataSource(jndi_name);
			Connection cn = dataSource.getConnection();
			synchronized (this) {
				clients++;
			}
			return cn;
		} catch (Exception e) {
			System.err.println("获取连接失败。。。。");
			e.printStackTrace();
			throw new WFException(e);
		}
	}
	
	/**
	 * Loads the named driver class and connects through DriverManager to any URL; the result
	 * counts toward clients like the other overloads.
	 */
	public Connection getConnection(String driverclass,String url,String DBUser,String pwd) throws WFException{
		try {
			// 按指定驱动类以JDBC方式连接
			Class.forName(driverclass);
			Connection cn = DriverManager.getConnection(url, DBUser, pwd);
			synchronized (this) {
				clients++;
			}
			return cn;
		} catch (Exception e) {
			System.err.println("获取连接失败。。。。");
			e.printStackTrace();
			throw new WFException(e);
		}
	}
	
	/**
	 * Closes the connection and decrements clients, then returns true. A null argument is logged,
	 * returns false and leaves the counter alone. If close fails, the counter is not decremented
	 * and the error is rethrown as WFException.
	 */
	public boolean freeConnection( Connection cn ) throws WFException {
		if(cn!=null){
			try {
				cn.close();
				synchronized (this) {
					clients--;
				}
				return true;
			} catch (SQLException e) {
				WfLog.log(4, "【警告】无法正常释放连接，错误信息如下：");
				e.printStackTrace();
				throw new WFException(e);
			}
		} else {
			WfLog.log(4, "freeConnection传入的连接为null");
		}
		return false;
	}
	
	/**
	 * Reads the counter without taking the lock used for updates, so another thread may see a
	 * slightly stale value.
	 */
	public int getClients(){
		return clients;
	}
	
}
