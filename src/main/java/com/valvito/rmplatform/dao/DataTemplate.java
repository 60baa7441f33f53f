/*
 * Data access facade that takes the entity Class per call instead of being bound to one type. It
 * covers get, save and delete, HQL and DetachedCriteria queries, and paging into Page by HQL, SQL,
 * Criteria or SqlMap statement. It also offers bulk HQL updates, iBatis calls by statement name,
 * reflection helpers for id and property types, and the underlying Hibernate, JDBC and
 * SqlMapClient templates.
 */
package com.valvito.rmplatform.dao;

import com.valvito.rmplatform.dao.support.Page;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.type.Type;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.orm.hibernate3.HibernateTemplate;
import org.springframework.orm.ibatis.SqlMapClientTemplate;

/**
 * 对HibernateTemplate的封装,不强制继承.
 */
public interface DataTemplate {

    //基础方法
    <T> T get(Class<T> paramClass, Serializable paramSerializable);

    <T> List<T> getAll(Class<T> paramClass);

    <T> List<T> getAll(Class<T> paramClass, String paramString,
                       Boolean paramBoolean);

    /**
     * Unlike Dao.save, save and delete here return an int.
     */
    int save(Object paramObject);

    int delete(Object paramObject);

    int deleteById(Class paramClass, Serializable paramSerializable);

    int deleteByIds(Class paramClass, Serializable... paramVarArgs);

    //HQL
    List findByHql(String paramString, Object... paramVarArgs);

    /**
     * Explicit Hibernate Type values bind parameters whose type cannot be inferred from the value,
     * such as null.
     */
    List findByHql(String paramString, Object[] paramArrayOfObject,
                   Type[] paramArrayOfType);

    //QBC
    List findByQBC(DetachedCriteria paramDetachedCriteria);

    //分页
    Page pagedQueryByHql(String paramString, int paramInt1, int paramInt2,
                         Object[] paramArrayOfObject);

    Page pagedQueryBySql(String paramString, int paramInt1, int paramInt2,
                         Object... paramVarArgs);

    Page pagedQueryByQBC(Criteria paramCriteria, int paramInt1, int paramInt2);

    //Ibatis
    Page pagedQueryBySqlMap(String paramString, Object paramObject,
                            int paramInt1, int paramInt2);

    //高级方法
    Criteria getCriteria(Class paramClass);

    int bulkUpdate(String paramString, Object... paramVarArgs);

    int bulkUpdate(String paramString, Object[] paramArrayOfObject,
                   Type[] paramArrayOfType);

    //反射工具类
    String getIdName(Class paramClass);

    Class getIdType(Class paramClass);

    Class getPropertyType(Class paramClass, String paramString);

    //基础Ibatis
    Object get(String paramString, Serializable paramSerializable);

    List getAll(String paramString);

    List find(String paramString, Map paramMap);

    long findTotalBySqlMap(String paramString, Object paramObject);

    int save(String paramString, Object paramObject);

    int deleteById(String paramString, Serializable paramSerializable);

    //其他数据连接,访问器
    void setDataSouce(String paramString);

    /**
     * These accessors expose the underlying Spring templates for work the facade methods do not
     * cover.
     */
    HibernateTemplate getHibernateTemplate();

    JdbcTemplate getJdbcTemplate();

    SqlMapClientTemplate getSqlMapClientTemplate();
}
