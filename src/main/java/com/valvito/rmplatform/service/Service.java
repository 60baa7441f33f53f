/*
 * Lookup contract that BaseService implements: setDao is called first, then entities of a class
 * are listed or fetched by property values, sort order or id.
 */
package com.valvito.rmplatform.service;

import com.valvito.rmplatform.dao.hibernate.HibernateGenericDao;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Service Interface
 */
public interface Service {

	void setDao(HibernateGenericDao dao);

	List findAll(Class clazz);

	List findAll(Class clazz, String orderBy, Boolean isAsc);

	List find(Class clazz, String propName, Object propValue);

	List findAll(Class clazz, Map<String, Object> params, String orderBy, Boolean isAsc);

	Object findUnique(Class clazz, String propName, Object propValue);

	Object findUnique(Class clazz, Serializable uuid);
}
