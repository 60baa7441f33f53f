/*
 * Generic data access contract for entity type T. It combines Hibernate-style operations (fetch by
 * id or property, Criteria, ordering, uniqueness checks) with SqlMap statements named by a
 * queryId, and paged results come back as Page.
 */
package com.valvito.rmplatform.dao;

import com.valvito.rmplatform.dao.support.Page;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.criterion.Criterion;

/**
 *
 * @param <T>
 */
public interface Dao<T> {

    /**
     * 获取对象
     *
     * @param id
     * @return
     */
    T get(Serializable id);

    /**
     * 获取所有数据
     *
     * @return
     */
    List<T> getAll();

    /**
     * 保存实体对象
     *
     * @param fundAccount
     */
    void save(T fundAccount);

    /**
     * 删除实体对象
     *
     * @param entity
     */
    void remove(T entity);

    /**
     * 通过id删除实体对象
     *
     * @param id
     */
    void removeById(Serializable id);

    /**
     * 获取所有数据并排序
     */
    List<T> getAll(String orderBy, Boolean isAsc);

    /**
     * 创建实体的Criteria对象
     */
    Criteria getCriteria(Criterion... criterions);

    /**
     * 按属性值查询
     */
    List<T> get(String propertyName, Object value);

    /**
     * 按属性值查询并排序
     */
    List<T> get(String propertyName, Object value, String orderBy, Boolean isAsc);

    /**
     * 按属性值查询唯一对象
     */
    T getUnique(String propertyName, Object value);

    /**
     * 判断对象的属性值(逗号分隔的属性名)在数据库中是否唯一
     */
    boolean isUnique(Object entity, String uniquePropertyNames);

    // SqlMap (iBatis) 方法

    Page pagedQueryBySqlMap(String queryId, Object parameterObject, int pageNo, int pageSize);

    /**
     * These methods name a mapped statement by queryId and return Object or raw lists rather than
     * T, so their results are not tied to the entity type.
     */
    Object getBySqlMap(String queryId, Serializable id);

    List getAllBySqlMap(String queryId);

    List findBySqlMap(String queryId, Map map);

    long findTotalBySqlMap(String queryId, Object parameterObject);

    /**
     * This save takes a statement id and returns an int, unlike save(T), which returns nothing.
     */
    int save(String queryId, Object obj);

    int deleteById(String queryId, Serializable id);

}
