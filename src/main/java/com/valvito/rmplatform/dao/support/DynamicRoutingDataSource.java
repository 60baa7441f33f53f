package com.valvito.rmplatform.dao.support;

import com.valvito.rmplatform.context.ContextHolder;

import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

/**
 * 动态路由数据源(bean "dataSource")：按 DynamicDataSourceContext.getSp() 取得当前线程的数据源名称，
 * 名称为空时使用默认数据源(defaultTargetDataSource，即 defaultDataSource)，
 * 否则使用容器中同名的数据源bean(如运行时由 DynamicDataUtils 注册的 "DS-项目编号")。
 */
public class DynamicRoutingDataSource extends AbstractRoutingDataSource {

	@Override
	protected Object determineCurrentLookupKey() {
		// The key is the custom part, or the whole value when it has no comma.
		return DynamicDataSourceContext.getSp();
	}

	/**
	 * DS-* beans are registered after this bean has started, so a named data source is looked up
	 * in the context on every call instead of in the fixed targetDataSources map.
	 */
	@Override
	protected DataSource determineTargetDataSource() {
		String key = (String) determineCurrentLookupKey();
		if (key == null || "".equals(key)) {
			// A null or empty key falls back to AbstractRoutingDataSource's own lookup, which ends
			// at the default target.
			return super.determineTargetDataSource();
		}
		// The bean with this name must be a DataSource. Any other type fails the cast.
		return (DataSource) ContextHolder.getBean(key);
	}

	/**
	 * Required by JDBC 4.1 (Java 7+), which Spring 2.5's AbstractDataSource predates.
	 */
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		// Always throws.
		throw new SQLFeatureNotSupportedException("getParentLogger");
	}
}
