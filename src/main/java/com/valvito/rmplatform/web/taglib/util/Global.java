/*
 * Looks up string settings from a properties file on the classpath, loading it through the
 * application context on the first lookup. The loaded Properties and the hasLoad flag are static
 * and shared by every caller. A failed load raises an unchecked exception and leaves hasLoad
 * false, so the next getString tries to load again.
 */
package com.valvito.rmplatform.web.taglib.util;

import com.valvito.rmplatform.context.ContextHolder;
import com.valvito.rmplatform.exception.RMPRuntimeException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Global{
	private final static Log logger = LogFactory.getLog(Global.class);
	private static final String LOCATION = "global.properties";
	private static Properties properties;
	private static boolean hasLoad = false;
	public static String getString(String key) {
		if (!hasLoad) {
			loadProperties(LOCATION);
		}
		return properties.getProperty(key);
	}
	private static void loadProperties(String location) {
		InputStream is = null;
		try {
			properties = new Properties();
			// A leading slash is dropped so that "/global.properties" and "global.properties" name
			// the same classpath resource.
			if (location.startsWith("/")) location = location.substring(1); 
			is=ContextHolder.getApplicationContext().getResource("classpath:"+location).getInputStream();  
			if (is == null) {
				throw new FileNotFoundException(location);		
			}
			properties.load(is);
			// The flag is set only after load succeeds, so a failed load is retried on a later
			// call.
			hasLoad = true;
		} catch (IOException e) {
			throw new RMPRuntimeException("加载properties文件错误："+location, e);
		} finally {
			// A failure to close is only logged, so it cannot replace the loaded result or the
			// exception already thrown.
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					logger.info(e.getMessage());
				}
		}
	}
}
