/*
 * Opens plain JDBC connections through DriverManager and closes ResultSet, Statement and
 * Connection quietly. A failure while closing is logged as a warning instead of thrown. The caller
 * owns each connection from getConnection and must release it, for example in a finally block with
 * the three-argument close.
 */
package com.valvito.rmplatform.util;

import com.valvito.rmplatform.exception.RMPRuntimeException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JDBC连接与关闭工具类
 */
public class JdbcUtil {

	private static Log logger = LogFactory.getLog(JdbcUtil.class);

	/**
	 * 加载驱动并打开一个新连接，由调用方关闭；失败抛RMPRuntimeException
	 */
	public static Connection getConnection(String driverClassName, String url, String user, String password) {
		try {
			// Loading the driver class lets drivers that register themselves on class load be
			// found by DriverManager for the URL.
			Class.forName(driverClassName);
			return DriverManager.getConnection(url, user, password);
		} catch (ClassNotFoundException e) {
			throw new RMPRuntimeException("找不到数据库驱动" + driverClassName, e);
		} catch (SQLException e) {
			throw new RMPRuntimeException("无法连接数据库" + url, e);
		}
	}

	public static void close(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
				logger.warn("关闭ResultSet出错", e);
			}
		}
	}

	public static void close(Statement st) {
		if (st != null) {
			try {
				st.close();
			} catch (SQLException e) {
				logger.warn("关闭Statement出错", e);
			}
		}
	}

	public static void close(Connection conn) {
		if (conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {
				logger.warn("关闭Connection出错", e);
			}
		}
	}

	/**
	 * 依次关闭，参数可为null
	 */
	public static void close(ResultSet rs, Statement st, Connection conn) {
		// Closes from the innermost resource to the outermost. Each close swallows its own
		// SQLException, so a failure on rs still lets st and conn be closed.
		close(rs);
		close(st);
		close(conn);
	}
}
