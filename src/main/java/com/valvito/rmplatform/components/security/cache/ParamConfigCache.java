package com.valvito.rmplatform.components.security.cache;

import java.io.Serializable;
import java.util.List;

/**
 * Key-value cache of parameter configuration entries, filled from Cacheable objects and readable
 * by key.
 */
public interface ParamConfigCache<T>
{
	void put(Cacheable cacheable);

	T getValue(Serializable key);
	
	List<T> getAll();
	
	void remove(Serializable key);
}
