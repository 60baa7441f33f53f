/*
 * Database-specific strategy for rewriting SQL into paged queries.
 */
package com.valvito.rmplatform.dao.ibatis.orm;

public interface Dialect {

	boolean supportsPaged();
	
	String getPagedString(String sql, boolean hasOffset);

	String getPagedString(String querySqlString, int offset, int limit);
}
