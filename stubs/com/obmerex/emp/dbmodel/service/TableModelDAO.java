/*
 * Stands in for an outside business framework (the EMP platform the workflow engine calls through
 * EMPIF), which can't be had. Only the members the engine calls, plus what a caller needs to set
 * them up, doing the plain work those calls expect.
 */
package com.obmerex.emp.dbmodel.service;

import com.obmerex.emp.core.EMPException;
import com.obmerex.emp.data.KeyedCollection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Writes table-model data: a KeyedCollection whose id is the table and whose fields are columns.
 * The key column of each table is given when the DAO is made.
 */
public class TableModelDAO {
	private Map<String, String> keyColumns;

	/**
	 * @param keyColumns
	 *            table (model id) to its key column
	 */
	public TableModelDAO(Map<String, String> keyColumns) {
		this.keyColumns = keyColumns;
	}

	/**
	 * Updates the row whose key column equals the collection's key field with the collection's
	 * other fields, on the given connection (not committed or closed here).
	 *
	 * @return the number of rows updated
	 */
	public int update(KeyedCollection kColl, Connection conn) throws Exception {
		String table = kColl.getId();
		String key = keyColumns.get(table);
		if (key == null || !kColl.containsKey(key)) {
			throw new EMPException("No key value for table model [" + table + "]");
		}
		StringBuffer sql = new StringBuffer("update " + table + " set ");
		List<Object> values = new ArrayList<Object>();
		for (String name : kColl.keySet()) {
			Object value = kColl.getDataValue(name);
			if (name.equals(key) || value instanceof KeyedCollection) {
				continue;
			}
			sql.append(values.isEmpty() ? "" : ",").append(name).append("=?");
			values.add(value);
		}
		if (values.isEmpty()) {
			throw new EMPException("No fields to update for table model [" + table + "]");
		}
		sql.append(" where ").append(key).append("=?");
		values.add(kColl.getDataValue(key));
		PreparedStatement ps = conn.prepareStatement(sql.toString());
		try {
			for (int i = 0; i < values.size(); i++) {
				if (values.get(i) == null) {
					ps.setNull(i + 1, java.sql.Types.VARCHAR);
				} else {
					ps.setObject(i + 1, values.get(i));
				}
			}
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
}
