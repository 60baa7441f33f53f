/*
 * Static lookup of system parameters: the paramConfigCache bean is fetched from ContextHolder
 * once, when the class initializes, and both methods delegate to it.
 */
package com.valvito.rmplatform.security.util;

import com.valvito.rmplatform.components.security.cache.ParamConfigCache;
import com.valvito.rmplatform.context.ContextHolder;

import java.util.List;

public class SysParamUtil {
	
	private static ParamConfigCache<String> paramConfigCache = (ParamConfigCache<String>) ContextHolder.getBean("paramConfigCache"); 
	
	public static String getSysParam(String key){
		return paramConfigCache.getValue(key);
	}
	
	public static List<String> getAll() {
		return paramConfigCache.getAll();
	}
}
