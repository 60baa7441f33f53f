/*
 * Maps a JDBC type code, together with column size and scale, to the fully qualified name of the
 * Java class a generated property should use; it never returns a primitive, and unknown codes fall
 * back to java.lang.Object.
 */
package com.valvito.rmplatform.components.codegen;

import java.sql.Types;

/**
 * JDBC类型到Java属性类型的映射（返回完整类名，不返回基本类型）
 */
public class Sql2Java {

	/**
	 * @param sqlType java.sql.Types 类型
	 * @param size 字段长度（精度）
	 * @param decimalDigits 小数位数
	 * @return Java类型的完整类名
	 */
	public static String getPreferredJavaType(int sqlType, int size, int decimalDigits) {
		switch (sqlType) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.CLOB:
		case Types.NCLOB:
			return "java.lang.String";
		case Types.NUMERIC:
		case Types.DECIMAL:
			// Oracle NUMBER without precision reports size 0, so it stays BigDecimal
			if (decimalDigits == 0 && size > 0) {
				// Whole numbers under 10 digits fit an Integer and those under 19 digits fit a
				// Long; e.g. NUMBER(12,0) has size 12 and becomes Long, while NUMBER(20,0) falls
				// through to BigDecimal.
				if (size < 10) {
					return "java.lang.Integer";
				} else if (size < 19) {
					return "java.lang.Long";
				}
			}
			return "java.math.BigDecimal";
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			return "java.lang.Integer";
		case Types.BIGINT:
			return "java.lang.Long";
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
			return "java.lang.Double";
		case Types.BIT:
		case Types.BOOLEAN:
			return "java.lang.Boolean";
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			return "java.util.Date";
		case Types.BLOB:
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
			// Every binary column type maps to java.sql.Blob, not to byte[].
			return "java.sql.Blob";
		default:
			return "java.lang.Object";
		}
	}
}
