package com.valvito.rmplatform.dao;

import java.io.Serializable;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.StatelessSession;
import org.hibernate.criterion.Criterion;
import org.hibernate.type.Type;

/**
 * sql增删改查接口
 */
public interface DaoSupport {

	/**
	 * 执行HQL查询, 获取int类型的值
	 *
	 * @param hql
	 * @param values
	 * @return
	 */
	int executeUpdate(String hql, Object... values);

	/**
	 * 执行HQL查询, 获取int类型的值
	 * @param hql
	 * @param values
	 * @param types
	 * @return
	 */
	int executeUpdate(String hql, Object[] values, Type[] types);

	/**
	 * Takes only String parameter values, unlike executeUpdate.
	 */
	int executeDelete(String hql, String... values);

	/**
	 * 获取对象
	 * @param clazz
	 * @param id
	 * @param <T>
	 * @return
	 */
	<T> T get(Class<T> clazz, Serializable id);

	/**
	 * 获取对象集合
	 * @param clazz
	 * @param propertyName
	 * @param value
	 * @param <T>
	 * @return
	 */
	<T> List<T> get(final Class<T> clazz, String propertyName, Object value);

	/**
	 * 获取对象集合
	 * @param clazz
	 * @param propertyName
	 * @param value
	 * @param orderBy
	 * @param isAsc
	 * @param <T>
	 * @return
	 */
	<T> List<T> get(final Class<T> clazz, String propertyName, Object value, String orderBy, Boolean isAsc);

	/**
	 * 获取对象集合
	 * @param clazz
	 * @param <T>
	 * @return
	 */
	<T> List<T> getAll(Class<T> clazz);

	/**
	 * 获取对象集合
	 * @param clazz
	 * @param orderBy
	 * @param isAsc
	 * @param <T>
	 * @return
	 */
	<T> List<T> getAll(Class<T> clazz, String orderBy, Boolean isAsc);

	/**
	 * 刷新会话
	 */
	void flush();

	/**
	 * 删除对象
	 * @param o
	 */
	void delete(Object o);

	/**
	 * 删除对象
	 * @param clazz
	 * @param id
	 * @param <T>
	 */
	<T> void deleteById(Class<T> clazz, Serializable id);

	/**
	 * 通过id删除对象1
	 * @param clazz1
	 * @param ids
	 * @return
	 */
	int deleteByIds(Class clazz1, Serializable[] ids);

	/**
	 * 创建一个Criteria对象
	 * @param clazz
	 * @param criterions
	 * @param <T>
	 * @return
	 */
	<T> Criteria getCriteria(Class<T> clazz, Criterion... criterions);

	/**
	 * 执行一条热切数据加载的 Query 查询，即使映射文件里配置的是延迟加载
	 *
	 * @param hibernateSession
	 * @param hql
	 * @param values
	 * @return
	 */
	Query createQuery(StatelessSession hibernateSession, String hql, Object[] values);

	/**
	 * 执行一条热切数据加载的 Query 查询，即使映射文件里配置的是延迟加载
	 *
	 * @param hibernateSession
	 * @param hql
	 * @param values
	 * @param types
	 * @return
	 */
	Query createQuery(StatelessSession hibernateSession, String hql,  Object[] values, Type[] types);

	/**
	 * 利用Query 查询语句（相比Criteria查询更适合复杂查询，但是要注意，因为hql是以 java 类名和属性名来定义的，所以只能适用于单数据源）
	 *
	 * @param hql
	 * @param values
	 * @return
	 */
	Query createQuery(final String hql, Object... values);

	/**
	 * 利用Query 查询语句（相比Criteria查询更适合复杂查询，但是要注意，因为hql是以 java 类名和属性名来定义的，所以只能适用于单数据源）
	 *
	 * @param hql
	 * @param values
	 * @param types
	 * @return
	 */
	Query createQuery(String hql, Object[] values, Type[] types);

	/**
	 * 获得查询的总数，在 UI分页的时候使用
	 *
	 * @param hql
	 * @param values
	 * @return
	 */
	long countTotal(final String hql, final Object... values);

	/**
	 * 获得查询的分页数，在UI分页的时候使用
	 *
	 * @param hql
	 * @param pageSize
	 * @param values
	 * @return
	 */
	long countPage(final String hql, final int pageSize, final Object... values);

	/**
	 * 清空在 SessionCache 中的所有实体对象
	 */
	void clear();

	/**
	 * 从 SessionCache中将传递的实体对象去掉
	 *
	 * @param entity 要被去掉的实体对象
	 */
	void evict(Object entity);

}
