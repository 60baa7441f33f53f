/*
 * Stand-in for the Oracle server: a JDBC driver that hands every call to an H2 database in Oracle mode.
 * The platform picks its readers by jdbc.driverClassName (a name containing "oracle"), so this driver carries such a
 * name. URLs of the form jdbc:oracle:h2:<rest> are opened as jdbc:h2:<rest>. The first connection per URL in the JVM
 * runs classpath:oracle-dictionary.sql, the views with the Oracle data-dictionary names the platform queries.
 * As on Oracle, a user works in the schema of its own name (made for the main user at its first connection; the
 * project users' schemas are made by the provisioning scripts of stubs/project).
 */
package com.valvito.stubs.oracle;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

public class OracleOnH2Driver implements Driver {

	public static final String PREFIX = "jdbc:oracle:h2:";

	private final Driver h2 = new org.h2.Driver();

	/** URLs whose database already has the dictionary views in this JVM. */
	private static final Set<String> DICTIONARY_DONE = new HashSet<String>();

	static {
		try {
			DriverManager.registerDriver(new OracleOnH2Driver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		Connection con = h2.connect("jdbc:h2:" + url.substring(PREFIX.length()), info);
		Statement own = con.createStatement();
		try {
			ResultSet rs = own.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = USER()");
			rs.next();
			String user = "\"" + con.getMetaData().getUserName() + "\"";
			if (rs.getInt(1) == 0) {
				own.execute("CREATE SCHEMA " + user);
			}
			own.execute("SET SCHEMA " + user);
		} finally {
			own.close();
		}
		synchronized (DICTIONARY_DONE) {
			if (!DICTIONARY_DONE.contains(url)) {
				try {
					Statement st = con.createStatement();
					try {
						st.execute("RUNSCRIPT FROM 'classpath:oracle-dictionary.sql'");
					} finally {
						st.close();
					}
				} catch (SQLException e) {
					con.close();
					throw e;
				}
				DICTIONARY_DONE.add(url);
			}
		}
		return con;
	}

	/**
	 * Only jdbc:oracle:h2: URLs are taken; jdbc:oracle:thin: and other Oracle URLs get null from
	 * connect.
	 */
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		return h2.getPropertyInfo(url, info);
	}

	public int getMajorVersion() {
		return h2.getMajorVersion();
	}

	public int getMinorVersion() {
		return h2.getMinorVersion();
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
