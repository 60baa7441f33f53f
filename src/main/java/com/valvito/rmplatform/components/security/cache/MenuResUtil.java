/*
 * Static helpers that read menu resources from the menuCache bean. They return a resource by path,
 * return it only when it is flagged for logging, or build a map of top-level menu codes to names.
 */
package com.valvito.rmplatform.components.security.cache;

import com.valvito.rmplatform.context.ContextHolder;
import com.valvito.rmplatform.security.entity.Resource;
import com.valvito.rmplatform.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuResUtil{
	
	/**
	 * Fetched once when the class loads, so the context must already hold menuCache before first
	 * use.
	 */
	private static final MenuCache menuCache = (MenuCache) ContextHolder
			.getBean("menuCache");
	public static Resource getResourceLog(String resPath) {
		if (StringUtil.isNullOrEmpty(resPath))
			return null;
		Resource resource = menuCache.getMenuResourcebyId(resPath);
		// A resource counts as loggable only when fields1 is exactly "1". Any other value returns
		// null.
		if (resource != null&&!StringUtil.isNullOrEmpty(resource.getFields1())&&resource.getFields1().equals("1"))
			return resource;
		return null;
	}
	public static Resource getResource(String resPath) {
		if (StringUtil.isNullOrEmpty(resPath))
			return null;
		Resource resource = menuCache.getMenuResourcebyId(resPath);
		if (resource == null)
			return null;
		return resource;
	}
	/**
	 * Only resources without a parent are included. If two share a menu code, the later one in the
	 * list replaces the earlier.
	 */
	public static Map getMenuName(){
		List<Resource> list=menuCache. getMenuResource();
		Map map=new HashMap();
		for (Resource resource : list) {
			if(StringUtil.isNullOrEmpty(resource.getParentResId())){		
				map.put(resource.getMenuCode(), resource.getResName());
			}
		}
		return map;
	}
}
