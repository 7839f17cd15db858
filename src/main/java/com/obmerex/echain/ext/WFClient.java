/*
 * Reads and maintains rows of the wf_client table, each describing a client by key, sign, name,
 * ip, invocation type, status and remark. Callers reach one shared instance, and each method
 * borrows a connection from DbControl and frees it in finally. Writes build a Vector of Field
 * name/value pairs for DbControl's insert and update helpers and commit only when the
 * WfPropertyManager autocommit flag is off. Failures are printed, not thrown, so reads can return
 * null or partial data.
 */
package com.obmerex.echain.ext;

import com.obmerex.echain.db.DbControl;
import com.obmerex.echain.util.Field;
import com.obmerex.echain.util.UNIDProducer;
import com.obmerex.echain.util.WfPropertyManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

public class WFClient {
	private WFClient() {
	}

	/**
	 * Created when the class loads, so getInstance returns this one object.
	 */
	private static WFClient _instance = new WFClient();

	public static WFClient getInstance() {
		if (_instance != null)
			return _instance;
		else
			return new WFClient();
	}

	/**
	 * 查询客户端列表
	 * 
	 * @return 客户端列表
	 */
	public Vector query() {
		Vector vecData = null;
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		try {
			cn = db.getConnection();
			// Lists every client, without the remark column.
			String sqlStr = "select pkey,clientsign,clientname,ip,invoketype,status from wf_client";
			vecData = db.performQuery(sqlStr, cn);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cn != null) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return vecData;
	}

	/**
	 * 按字段条件查询客户端详细信息
	 * 
	 * @param field
	 *            数据字段对象
	 * @return 客户端信息
	 */
	public Vector query(Field field) {
		Vector vectData = null;
		String key = field.getFieldName();
		String value = field.getFieldValue();
		// The column name is concatenated into the SQL, so only names on the known list are
		// accepted; the value is bound as a parameter. An unknown or null name returns null.
		if (!isClientColumn(key))
			return vectData;
		// Trimmed because isClientColumn compared the trimmed name, e.g. " ip " becomes ip.
		key = key.trim();

		String sqlStr = "select pkey,clientsign,clientname,ip,invoketype,status,remark from wf_client where " + key
				+ "=?";
		Connection cn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		DbControl db = DbControl.getInstance();
		try {
			cn = db.getConnection();
			ps = cn.prepareStatement(sqlStr);
			ps.setString(1, value);
			rs = ps.executeQuery();
			// Each row becomes a Vector of column strings in select order, the same row-of-Vectors
			// shape the other reads return.
			int columnCount = rs.getMetaData().getColumnCount();
			vectData = new Vector();
			while (rs.next()) {
				Vector vecRow = new Vector();
				for (int i = 1; i <= columnCount; i++) {
					vecRow.add(rs.getString(i));
				}
				vectData.add(vecRow);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the result set, then the statement, then frees the connection, each in its
			// own try so one failing close does not skip the rest.
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (ps != null) {
				try {
					ps.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (cn != null) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return vectData;
	}

	/**
	 * Matches case-insensitively after trimming, e.g. CLIENTNAME passes and name fails.
	 */
	private static boolean isClientColumn(String name) {
		if (name == null)
			return false;
		String[] columns = { "pkey", "clientsign", "clientname", "ip", "invoketype", "status", "remark" };
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].equalsIgnoreCase(name.trim()))
				return true;
		}
		return false;
	}

	/**
	 * Doubles single quotes for a SQL literal; String.replace works on plain text, not a regex.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 新增客户端
	 * 
	 * @param wfClient
	 *            客户端信息
	 */
	public void add(com.obmerex.echain.workflow.model.WFClient wfClient) {
		// A fresh key comes from UNIDProducer, so any pkey already on the model is not used.
		String pkey = new UNIDProducer().getUNID();
		Vector vecFields = new Vector();
		vecFields.add(new Field("pkey", pkey));
		vecFields.add(new Field("clientSign", wfClient.getClientSign()));
		vecFields.add(new Field("clientName", wfClient.getClientName()));
		vecFields.add(new Field("ip", wfClient.getIP()));
		vecFields.add(new Field("invokeType", wfClient.getInvokeType()));
		vecFields.add(new Field("status", wfClient.getStatus()));
		vecFields.add(new Field("remark", wfClient.getRemark()));

		DbControl db = DbControl.getInstance();
		Connection cn = null;
		try {
			cn = db.getConnection();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			db.doInsert("wf_client", vecFields, cn);
			// Commits only when the autocommit property is off.
			if (!WfPropertyManager.getInstance().autocommit) {
				cn.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cn != null) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 通过主键删除客户端信息
	 * 
	 * @param pkey
	 *            客户端主键
	 */
	public void del(String pkey) {
		String tableName = "wf_client";
		// The escaped key goes into a condition string that doDelete applies to wf_client.
		String condtionStr = " pkey = '" + escapeLiteral(pkey) + "'";
		Connection cn = null;
		DbControl db = DbControl.getInstance();
		try {
			cn = db.getConnection();
			db.doDelete(tableName, condtionStr, cn);
			if (!WfPropertyManager.getInstance().autocommit) {
				cn.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cn != null) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 通过主键修改客户端信息
	 * 
	 * @param wfClient
	 *            客户端信息
	 */
	public void update(com.obmerex.echain.workflow.model.WFClient wfClient) {
		String pkey = wfClient.getPkey();
		String tableName = "wf_client";
		// Every row with this pkey is updated; the field list also writes pkey itself, with the
		// same value.
		String conditionStr = " pkey='" + escapeLiteral(pkey) + "' ";
		Vector vecFields = new Vector();
		vecFields.add(new Field("pkey", wfClient.getPkey()));
		vecFields.add(new Field("clientSign", wfClient.getClientSign()));
		vecFields.add(new Field("clientName", wfClient.getClientName()));
		vecFields.add(new Field("ip", wfClient.getIP()));
		vecFields.add(new Field("invokeType", wfClient.getInvokeType()));
		vecFields.add(new Field("status", wfClient.getStatus()));
		vecFields.add(new Field("remark", wfClient.getRemark()));
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		try {
			cn = db.getConnection();
			db.doUpdate(tableName, vecFields, conditionStr, cn);
			if (!WfPropertyManager.getInstance().autocommit) {
				cn.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cn != null) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 通过主键获取客户端详细信息
	 * 
	 * @param pkey
	 *            客户端主键
	 * @return 客户端信息
	 */
	public Vector view(String pkey) {
		// Selects the same columns as query(Field) on pkey, but through performQuery with an
		// escaped literal instead of a bound parameter.
		String sqlStr = "select pkey,clientsign,clientname,ip,invoketype,status,remark from wf_client where pkey='"
				+ escapeLiteral(pkey) + "'";
		Vector vectData = null;
		DbControl db = DbControl.getInstance();
		Connection cn = null;
		try {
			cn = db.getConnection();
			vectData = db.performQuery(sqlStr, cn);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cn != null) {
				try {
					db.freeConnection(cn);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return vectData;
	}
}
