/*
 * Generic DAO that binds the Hibernate-style Dao operations to one entity class and forwards the
 * SqlMap-style queries to a separately injected DataTemplate. The constructor resolves the entity
 * class through GenericsUtils from the runtime class. Each entity method then passes that class
 * into the matching HibernateGenericDao overload. The SqlMap methods use dataTemplate only, so
 * setDataTemplate must be called before any of them.
 */
package com.valvito.rmplatform.dao.hibernate;

import com.valvito.rmplatform.dao.Dao;
import com.valvito.rmplatform.dao.DataTemplate;
import com.valvito.rmplatform.dao.support.GenericsUtils;
import com.valvito.rmplatform.dao.support.Page;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.criterion.Criterion;

public class BaseDao<T> extends HibernateGenericDao implements Dao<T>{

	protected DataTemplate dataTemplate;
	protected Class<T> entityClass;
	
    protected Class<T> getEntityClass() {
        return entityClass;
    }

    
	public BaseDao() {
		super();
		// getClass() is the runtime subclass, so the resolved type depends on how that subclass
		// declares its generic parameter; every entity method below relies on this value.
		entityClass = GenericsUtils.getSuperClassGenricType(getClass());
	}

	public void setDataTemplate(DataTemplate dataTemplate) {
		this.dataTemplate = dataTemplate;
	}
	
	@Override
	public void save(T obj) {
		// Routed to insertOrUpdate rather than a plain insert, so the same call covers new and
		// already persisted objects.
		super.insertOrUpdate(obj);	
	}

	@Override
	public T get(Serializable id) {
		return get(getEntityClass(), id);
	}

	@Override
	public List<T> getAll() {
		return getAll(getEntityClass());
	}

	@Override
	public List<T> getAll(String orderBy, Boolean isAsc){
		return getAll(getEntityClass(),orderBy,isAsc);
	}

	@Override
	public void remove(T o) {
		delete(o);
	}
	
	@Override
	public void removeById(Serializable id) {
		deleteById(getEntityClass(),id);
	}

	@Override
	public Criteria getCriteria(Criterion... criterions) {
		return getCriteria(getEntityClass(), criterions);
	}

	@Override
	public List<T> get(String propertyName, Object value) {
		return get(getEntityClass(), propertyName, value);
	}

	@Override
	public List<T> get(String propertyName, Object value, String orderBy,
			Boolean isAsc) {
		return get(getEntityClass(), propertyName, value, orderBy, isAsc);
	}

	@Override
	public T getUnique(String propertyName, Object value) {
		return getUnique(getEntityClass(), propertyName, value);
	}

	@Override
	public boolean isUnique(Object entity, String uniquePropertyNames) {
		return isUnique(getEntityClass(), entity, uniquePropertyNames);
	}

	@Override
	public Page pagedQueryBySqlMap(String queryId,Object parameterObject,int pageNo,int pageSize) {
		// Paging is left entirely to dataTemplate; pageNo and pageSize are passed through
		// unchecked.
		return dataTemplate.pagedQueryBySqlMap(queryId, parameterObject, pageNo, pageSize);		
	}

	@Override
	public Object getBySqlMap(String queryId,Serializable id){
		return dataTemplate.get(queryId, id);
	}
	
	@Override
	public List getAllBySqlMap(String queryId){
		return dataTemplate.getAll(queryId);
	}
	
	@Override
	public List findBySqlMap(String queryId,Map map){
		return dataTemplate.find(queryId,map);
	}
	
	@Override
	public long findTotalBySqlMap(String queryId, Object parameterObject) {
		return dataTemplate.findTotalBySqlMap(queryId, parameterObject);
	}
	
	@Override
	public int save(String queryId,Object obj){
		return dataTemplate.save(queryId, obj);
	}
	
	@Override
	public int deleteById(String queryId,Serializable id){
		return dataTemplate.save(queryId, id);
	}

}
