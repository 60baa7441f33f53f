/*
 * Adds a case-insensitive LIKE condition to a Hibernate Criteria query by lowering both sides
 * itself rather than relying on a database ilike. toSqlString writes the SQL with an escape
 * clause, and getTypedValues supplies the bound pattern, with the user's text escaped to match
 * literally before the match mode adds its own wildcards.
 */
package com.valvito.rmplatform.security.util;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.CriteriaQuery;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.MatchMode;
import org.hibernate.engine.TypedValue;

/**
 * 不区分大小写的like条件: lower(列) like ?, 对任何数据库都可用.
 * 输入值中的 %、_ 和 \ 按普通字符匹配(以 \ 转义).
 */
public class IlikeExpressionEx implements Criterion {

	private static final long serialVersionUID = 1L;

	private final String propertyName;

	private final String value;

	private final MatchMode matchMode;

	public IlikeExpressionEx(String propertyName, String value, MatchMode matchMode) {
		this.propertyName = propertyName;
		this.value = value;
		this.matchMode = matchMode;
	}

	public String toSqlString(Criteria criteria, CriteriaQuery criteriaQuery) throws HibernateException {
		String[] columns = criteriaQuery.getColumnsUsingProjection(criteria, propertyName);
		// The SQL has one placeholder for one column; a property mapped to several columns is
		// refused with an exception.
		if (columns.length != 1) {
			throw new HibernateException("ilike may only be used with single-column properties");
		}
		return "lower(" + columns[0] + ") like ? escape '\\'";
	}

	public TypedValue[] getTypedValues(Criteria criteria, CriteriaQuery criteriaQuery) throws HibernateException {
		// Backslash is escaped first, because escaping it afterwards would double the backslashes
		// just added before % and _. Example: "50%_A" becomes 50\%\_a, and MatchMode.ANYWHERE
		// binds %50\%\_a%. value must be non-null, since toLowerCase is called on it.
		String escaped = value.toLowerCase().replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
		return new TypedValue[] { criteriaQuery.getTypedValue(criteria, propertyName, matchMode.toMatchString(escaped)) };
	}

	public String toString() {
		// Shows the raw, unescaped value, so this text differs from the bound pattern when the
		// value contains %, _ or a backslash.
		return propertyName + " ilike " + matchMode.toMatchString(value);
	}
}
