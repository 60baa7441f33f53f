/*
 * A Spring placeholder configurer that, before placeholders are resolved, replaces the
 * jdbc.password property with the result of passing its stored value to DESUtils.getDecryptString.
 */
package com.valvito.rmplatform.util;

import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

public class EncryptPropertyPlaceholderConfigurer extends PropertyPlaceholderConfigurer{
	
	private static String PASSWORD = "jdbc.password";
	
	Log logger = LogFactory.getLog(getClass());
	
	@Override
	protected void convertProperties(Properties properties) {
		// Only this key is rewritten. All other properties keep their values.
		String value = (String)properties.get(PASSWORD);
		String decryptValue = DESUtils.getDecryptString(value);
		properties.put(PASSWORD, decryptValue);
		logger.info("decode the " + PASSWORD);
	}
}
