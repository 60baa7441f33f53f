/*
 * Loads a properties file from the system class path and reads its JDBC driver and URL entries
 * into one local variable.
 */
package com.valvito.rmplatform.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Test {
	public static void main(String[] args){
		InputStream in;
		// The system class loader returns null here when no resource matches the given path.
		try {
			in = ClassLoader
					.getSystemResourceAsStream("config\\rmpConfig.properties");
			Properties p = new Properties();
			p.load(in);
			// getProperty returns null for an absent key, and each read overwrites value.
			String value = p.getProperty("jdbc.driverClassName");
			value = p.getProperty("jdbc.url");
			value = p.getProperty("jdbc.driverClassName");
		
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}

}
