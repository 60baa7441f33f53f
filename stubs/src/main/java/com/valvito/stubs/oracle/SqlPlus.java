/*
 * Stand-in for the Oracle SQL client (sqlplus) that the provisioning scripts of stubs/project call: runs each argument
 * after the first as one SQL statement on the H2 database file named by the first (the program's database, opened a
 * second time through H2's AUTO_SERVER), as the program's database user of sysconfig.properties (jdbc.username,
 * jdbc.password decrypted with the platform's DESUtils) in that user's schema. Prints the rows of a query, columns
 * separated by tabs; on an error prints "@RET_MSG:<message>" (as security.util.CmdUtil reads it) and exits with 1.
 */
package com.valvito.stubs.oracle;

import com.valvito.rmplatform.util.DESUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

public class SqlPlus {

	public static void main(String[] args) throws Exception {
		Properties config = new Properties();
		config.load(SqlPlus.class.getResourceAsStream("/sysconfig.properties"));
		String url = config.getProperty("jdbc.url");
		url = OracleOnH2Driver.PREFIX + args[0] + url.substring(url.indexOf(';'));
		Properties info = new Properties();
		info.setProperty("user", config.getProperty("jdbc.username"));
		info.setProperty("password", DESUtils.getDecryptString(config.getProperty("jdbc.password")));
		try {
			Connection con = new OracleOnH2Driver().connect(url, info);
			try {
				Statement st = con.createStatement();
				for (int i = 1; i < args.length; i++) {
					if (st.execute(args[i])) {
						ResultSet rs = st.getResultSet();
						int columns = rs.getMetaData().getColumnCount();
						while (rs.next()) {
							StringBuilder row = new StringBuilder();
							for (int c = 1; c <= columns; c++) {
								row.append(c > 1 ? "\t" : "").append(rs.getString(c));
							}
							System.out.println(row);
						}
					}
				}
			} finally {
				con.close();
			}
		} catch (SQLException e) {
			System.out.println("@RET_MSG:" + e.getMessage().replace('\n', ' '));
			// Unlike sqlplus, which by default continues and exits 0, the first error ends the run
			// here.
			System.exit(1);
		}
	}
}
