package com.valvito.rmplatform.components.security.cache;

import java.io.Serializable;

/**
 * Contract for an object that can be placed in a cache: whether it may be cached, its key, and its
 * value.
 */
public interface Cacheable
{
	
	boolean cacheable();

	Serializable getKey();
	
	<T>T getValue();
}
