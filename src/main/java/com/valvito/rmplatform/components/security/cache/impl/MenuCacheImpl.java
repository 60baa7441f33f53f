/*
 * Stores menu Resource objects in an injected Ehcache Cache keyed by each resource's path, and
 * reads them back one at a time by path or all together by walking the cache keys. setCache must
 * be called before any put, lookup or removal, since each of them goes through the cache.
 */
package com.valvito.rmplatform.components.security.cache.impl;

import com.valvito.rmplatform.components.security.cache.MenuCache;
import com.valvito.rmplatform.security.entity.Resource;
import com.valvito.rmplatform.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;

public class MenuCacheImpl implements MenuCache{

	private Cache cache;
	
	public void putMenuResource(Resource resource) {
		if(resource == null) return;
		// A second put with the same path replaces the earlier entry, so at most one resource is
		// kept per path.
		cache.put(new Element(resource.getResPath(),resource));
	}

	/**
	 * Null or empty paths return null without a cache lookup; otherwise returns the resource
	 * stored under exactly that path, or null when none is cached.
	 */
	public Resource getMenuResourcebyId(String respath) {
		if(StringUtil.isNullOrEmpty(respath)){
			return null;
		}
		Element element = cache.get(respath);
		if(element == null){
			return null;
		}
		return (Resource)element.getObjectValue();
	}

	@Override
	public List<Resource> getMenuResource() {
		List<Resource> resources = new ArrayList<Resource>();
		@SuppressWarnings("unchecked")
		List<Object> keys = (List<Object>)cache.getKeys();
		for(Object object:keys){
			// An entry can expire or be evicted between getKeys and get, so a null element is
			// skipped rather than cast.
			Element element = cache.get(object);
			if(element == null) continue;
			resources.add((Resource)element.getObjectValue());
		}
		return resources;
	}

	@Override
	public void removeMenuResource(String respath) {
		if(StringUtil.isNullOrEmpty(respath)){
			return;
		}
		cache.remove(respath);
	}
	
	public Cache getCache() {
		return cache;
	}

	public void setCache(Cache cache) {
		this.cache = cache;
	}



}
