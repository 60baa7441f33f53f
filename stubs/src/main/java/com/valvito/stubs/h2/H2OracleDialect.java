/*
 * Stand-in for the Oracle server: the Hibernate dialect for an H2 database in Oracle mode (MODE=Oracle), which the
 * platform uses in place of Oracle. It registers the Oracle functions the HQL uses (nvl, to_char, to_date, trunc,
 * sysdate), turns off identity columns, so "native" ids come from sequences as on Oracle (the stock H2Dialect
 * inserts null into identity columns, which H2 2.x rejects), and pages with OFFSET/FETCH, since H2 in Oracle mode
 * rejects the stock dialect's LIMIT.
 */
package com.valvito.stubs.h2;

import org.hibernate.Hibernate;
import org.hibernate.dialect.H2Dialect;
import org.hibernate.dialect.function.NoArgSQLFunction;
import org.hibernate.dialect.function.NvlFunction;
import org.hibernate.dialect.function.StandardSQLFunction;

public class H2OracleDialect extends H2Dialect {

	public H2OracleDialect() {
		super();
		registerFunction("nvl", new NvlFunction());
		registerFunction("to_char", new StandardSQLFunction("to_char", Hibernate.STRING));
		registerFunction("to_date", new StandardSQLFunction("to_date", Hibernate.TIMESTAMP));
		registerFunction("trunc", new StandardSQLFunction("trunc"));
		registerFunction("sysdate", new NoArgSQLFunction("sysdate", Hibernate.TIMESTAMP, false));
	}

	public boolean supportsIdentityColumns() {
		return false;
	}

	public String getLimitString(String sql, boolean hasOffset) {
		return sql + (hasOffset ? " offset ? rows fetch next ? rows only" : " fetch first ? rows only");
	}

	/**
	 * H2Dialect's LIMIT precedes OFFSET and binds in reverse; here the offset comes first.
	 */
	public boolean bindLimitParametersInReverseOrder() {
		return false;
	}
}
