/*
 * Gives Jci scripts two database helpers that run on the wrapped EVO's connection; each logs and
 * returns false on an exception, and closes only its own statement.
 */
package com.obmerex.echain.jci;

import com.obmerex.echain.log.WfLog;
import com.obmerex.echain.workflow.engine.EVO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;

public class ScriptHelp {
	//执行自定义操作的实例化对象，可在以下方法中使用EVO相关的函数
	//如：evo.getInstanceID()
	private EVO evo = null;
	
	public ScriptHelp(EVO _evo) {
		evo = _evo;
	}
	
	/**
	 * 此方法供在Jci脚本中使用，更新当前实例对应记录的字段值
	 */
	public boolean updateField(String tablename, String fieldname,
			String fieldvalue) {
		boolean blnResult = false;
		Connection con = evo.getConnection();
		if (con == null) return blnResult;
		PreparedStatement stmt = null;
		try {
			// Table and column names go into the SQL text, while the value and the EVO's instance
			// ID are bound, so only rows of this instance change.
			String jpdl_sql = "update " + tablename + " set " + fieldname
					+ "=? where instanceID=?";
			stmt = con.prepareStatement(jpdl_sql);
			stmt.setString(1, fieldvalue);
			stmt.setString(2, evo.getInstanceID());
			// Any non-negative count means success, so updating zero rows still returns true.
			blnResult = stmt.executeUpdate() >= 0;
		} catch (Exception e) {
			WfLog.log(4, "===========执行updateField()方法异常！===========");
			e.printStackTrace();
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e1) {
					;
				}
			}
		}
		return blnResult;
	}
	
	/**
	 * 此方法供在Jci脚本中使用，执行传入的SQL语句
	 */
	public boolean performSql(String strSql) {
		boolean blnResult = false;
		Connection con = evo.getConnection();
		if (con == null)
			return blnResult;
		if (strSql == null || strSql.trim().equals(""))
			return blnResult;
		Statement stmt = null;
		try {
			stmt = con.createStatement();
			// A query yields true from execute; an update, even of zero rows, yields a
			// non-negative update count, so both return true.
			blnResult = stmt.execute(strSql) || stmt.getUpdateCount() >= 0;
		} catch (Exception e) {
			WfLog.log(4, "===========执行performSql()方法异常！===========");
			e.printStackTrace();
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception e) {
					;
				}
			}
		}
		return blnResult;
	}
	
}
