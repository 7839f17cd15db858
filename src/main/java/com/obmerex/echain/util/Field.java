/*
 * Immutable pair of strings: name and value are set once in the constructor and read back through
 * the getters.
 */
package com.obmerex.echain.util;

/**
 * 字段名与字段值：DbControl 的 doInsert、doUpdate 等方法据此拼出 SQL 的列和参数。
 */
public class Field {
	private String fieldName;
	private String fieldValue;

	public Field(String fieldName, String fieldValue) {
		this.fieldName = fieldName;
		this.fieldValue = fieldValue;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getFieldValue() {
		return fieldValue;
	}
}
