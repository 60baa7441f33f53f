/*
 * Generic key-value cache over an injected Ehcache Cache. Entries arrive as Cacheable objects,
 * which supply their own key and value and decide whether they may be stored at all. Values are
 * read back by key or as a list of all values. Values are cast to T on the way out, so readers
 * must use the same type that was stored.
 */
package com.valvito.rmplatform.components.security.cache.impl;

import com.valvito.rmplatform.components.security.cache.Cacheable;
import com.valvito.rmplatform.components.security.cache.ParamConfigCache;
import com.valvito.rmplatform.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;

public class ParamConfigCacheImpl<T> implements ParamConfigCache<T>{

	private Cache cache;


	@SuppressWarnings("unchecked")
	public T getValue(Serializable key) {		
		// Keys rejected by StringUtil.isNullOrEmpty return null without any cache lookup.
		if(StringUtil.isNullOrEmpty(key)){
			return null;
		}
		Element element = cache.get(key);
		if(element == null){
			return null;
		}
		return (T)element.getValue();
	}

	public void put(Cacheable cacheable) {
		// Nulls and objects whose cacheable() is false are dropped silently; nothing is written
		// for them.
		if(cacheable == null || !cacheable.cacheable()){
			return;
		}
		cache.put(new Element(cacheable.getKey(),cacheable.getValue()));		
	}

	@SuppressWarnings("unchecked")
	public List<T> getAll() {
		List<T> listValues = new ArrayList<T>();
		List<Object> keys = (List<Object>)cache.getKeys();
		for(Object object:keys){
			// An entry may have expired or been evicted since getKeys, so a null element is
			// skipped.
			Element element = cache.get(object);
			if(element == null) continue;
			listValues.add((T)element.getValue());
		}
		return listValues;
	}

	public void remove(Serializable key) {
		if(StringUtil.isNullOrEmpty(key)){
			return;
		}
		cache.remove(key);
	}
	
	public Cache getCache() {
		return cache;
	}

	public void setCache(Cache cache) {
		this.cache = cache;
	}

}
