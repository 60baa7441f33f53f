/*
 * Query service that hands each lookup to a HibernateGenericDao injected through setDao, so any
 * find call made before setDao throws a NullPointerException. Most methods pass straight through.
 * The map-based findAll builds a Criteria, and findUnique by id converts a String id first.
 */
package com.valvito.rmplatform.service;

import com.valvito.rmplatform.dao.hibernate.HibernateGenericDao;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

/**
 * BaseService Class
 */
public class BaseService implements Service {

	protected final Log logger = LogFactory.getLog(getClass());

	private HibernateGenericDao dao;

	public void setDao(HibernateGenericDao dao) {
		this.dao = dao;
	}

	public List findAll(Class clazz) {
		return dao.getAll(clazz);
	}

	public List findAll(Class clazz, String orderBy, Boolean isAsc) {
		return dao.getAll(clazz, orderBy, isAsc);
	}

	public List find(Class clazz, String propName, Object propValue) {
		return dao.get(clazz, propName, propValue);
	}

	public List findAll(Class clazz, Map<String, Object> params, String orderBy, Boolean isAsc) {
		Criteria c = dao.getCriteria(clazz, orderBy, isAsc);
		// Each entry adds an equality restriction, and Criteria combines them with AND; an empty
		// map adds no restriction at all.
		for (Map.Entry<String, Object> entry : params.entrySet() ) {
			String propertyName = entry.getKey();
			Object propertyValue = entry.getValue();
			c.add( Restrictions.eq(propertyName, propertyValue) );
		}
		return c.list();
	}

	public Object findUnique(Class clazz, String propName, Object propValue) {
		return dao.getUnique(clazz, propName, propValue);
	}

	/**
	 * Converts a String id to the entity's Long or Integer id type before loading.
	 */
	public Object findUnique(Class clazz, Serializable uuid) {
		Class idClass = dao.getIdPropType(clazz);
		Serializable idCast = uuid;
		// isAssignableFrom also matches supertypes such as Number. For a Long id, "42" becomes
		// 42L. A non-numeric string throws NumberFormatException, and a non-String id is passed
		// through unchanged.
		if (idClass.isAssignableFrom(Long.class) && uuid instanceof String) {
			idCast = Long.valueOf(String.valueOf(uuid));
		} else if (idClass.isAssignableFrom(Integer.class) && uuid instanceof String) {
			idCast = Integer.valueOf(String.valueOf(uuid));
		}
		return dao.get(clazz, idCast);
	}
}
