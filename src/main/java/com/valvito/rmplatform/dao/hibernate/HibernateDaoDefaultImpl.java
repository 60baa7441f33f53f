/*
 * DAO whose extra methods take the entity class as an argument, reaching the parent's class-taking
 * overloads instead of the class bound at construction.
 */
package com.valvito.rmplatform.dao.hibernate;

import com.valvito.rmplatform.dao.Dao;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

/**
 * 用途：获得entity的dao层实例，支持泛型
 * @param <T>
 */
public class HibernateDaoDefaultImpl<T>
extends BaseDao<T>
implements Dao<T> {

	/**
	 * 获得指定Id的唯一实例
	 * @param clazz
	 * @param id
	 * @return
	 */
	public Object getUnique(Class clazz, Serializable id){
		// 注意：此时使用的是父类中的get方法
		return super.get(clazz, id);
	}
	
	/**
	 * 根据实体类查询实体
	 * @param clazz
	 * @return
	 */
	public List getAllByClazz(Class clazz){
		// 注意：此时使用的是父类中的getAll方法
		return super.getAll(clazz);
	}
	
	/**
	 * 指定实体类和参数
	 * @param clazz
	 * @param params
	 * @return
	 */
	public List getAllByParam(Class clazz, Map<String, Object> params){
		List result = null;
		Criteria c = super.getCriteria(clazz);
		// Each map entry becomes one equality restriction; Criteria combines them all with AND.
		if (params != null && !params.isEmpty()){
			// 遍历参数map
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				String propertyName = entry.getKey();
				Object propertyValue = entry.getValue();
				// 等值查询，依次将各项参数加入到criteria中
				c.add(Restrictions.eq(propertyName, propertyValue));
			}
			result = c.list();
		}else{
			// A null or empty map returns null rather than an unfiltered list, so callers must
			// check for null.
			return null;
		}

		return result;
	}
}
