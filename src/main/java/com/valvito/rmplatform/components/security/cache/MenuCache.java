package com.valvito.rmplatform.components.security.cache;

import com.valvito.rmplatform.security.entity.Resource;

import java.util.List;

/**
 * Cache of menu resources: add one, list all, look one up by id, and remove one by id.
 */
public interface MenuCache
{
	void putMenuResource(Resource resource);
	
	
	List<Resource> getMenuResource();
	
	Resource getMenuResourcebyId(String resId);
	
	
	void removeMenuResource(String resId);
	
	
}
