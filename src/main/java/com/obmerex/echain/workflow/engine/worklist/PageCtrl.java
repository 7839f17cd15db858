package com.obmerex.echain.workflow.engine.worklist;

import com.obmerex.echain.util.WfPropertyManager;

/**
 * <p>
 * 标题:分页查询语句
 * </p>
 * <p>
 * 描述：按数据库类型（配置项dbtype）生成取一页记录的查询语句
 * </p>
 */
public class PageCtrl {

	private PageCtrl() {
	}

	/**
	 * 生成分页查询语句：按排序取第fromRow至第toRow条记录（含两端）。记录从1起数，
	 * fromRow小于1时从第1条起，例如fromRow=21、toRow=40取第二页的20条。
	 * 
	 * @param table 表名（或视图名）
	 * @param fields 查询的字段，以逗号相隔
	 * @param where 查询条件（不含where），可为空
	 * @param orderby 排序语句（含order by），可为空
	 * @param fromRow 开始记录号
	 * @param toRow 结束记录号
	 * @return String 查询语句
	 */
	public static String getPageCtrlSql(String table, String fields, String where, String orderby, int fromRow, int toRow) {
		String dbtype = WfPropertyManager.getInstance().DataBaseVersion.toLowerCase();
		if (fromRow < 1) {
			fromRow = 1;
		}
		// The condition is bracketed, since callers pass conditions joined by a top-level "or".
		String whereStr = (where == null || where.trim().length() == 0) ? "" : " where (" + where + ")";
		String orderStr = (orderby == null || orderby.trim().length() == 0) ? "" : " " + orderby.trim();
		if (dbtype.equals("oracle")) {
			return "select " + fields + " from (select t_.*,rownum rn_ from (select " + fields + " from " + table + whereStr + orderStr
					+ ") t_ where rownum<=" + toRow + ") where rn_>=" + fromRow;
		} else if (dbtype.equals("mssql") || dbtype.equals("sql server")) {
			String over = orderStr.length() == 0 ? "order by (select 0)" : orderStr.trim();
			return "select " + fields + " from (select " + fields + ",row_number() over(" + over + ") rn_ from " + table + whereStr
					+ ") t_ where rn_ between " + fromRow + " and " + toRow + " order by rn_";
		} else if (dbtype.equals("informix")) {
			return "select skip " + (fromRow - 1) + " first " + (toRow - fromRow + 1) + " " + fields + " from " + table + whereStr + orderStr;
		} else {
			// derby以及其他支持offset/fetch的数据库
			return "select " + fields + " from " + table + whereStr + orderStr + " offset " + (fromRow - 1) + " rows fetch next "
					+ (toRow - fromRow + 1) + " rows only";
		}
	}
}
