/*
 * Persists, deletes and looks up DataAcess rules through BaseDao's generic helpers and through HQL
 * queries keyed on the rule id or on className.
 */
package com.valvito.rmplatform.security.dao.impl;

import com.valvito.rmplatform.dao.hibernate.BaseDao;
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.security.dao.DataAcessDao;
import com.valvito.rmplatform.security.entity.DataAcess;

import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.Query;

/**
 * 数据权限信息DAO
 * 
 */

public class DataAcessDaoImpl extends BaseDao<DataAcess> implements DataAcessDao {
	
	/**
	 * 删除数据权限
	 * 
	 * @param ids
	 */
	public void deleteDataAcessByIds(String[] ids){
		// Hands one positional-parameter HQL delete and the whole id array to BaseDao.bulkDelete.
		super.bulkDelete("delete from DataAcess da where da.dataAcessId=?", ids);
	}
	
	/**
	 * 保存或修改权限信息
	 */
	public DataAcess insertOrUpdateDataAcess(DataAcess dataAcess){
		super.insertOrUpdate(dataAcess);
		return dataAcess;
	}
	
	/**
	 * 分页查询数据权限
	 * @param params
	 * @param pageNo
	 * @param pageSize
	 * @param orderBy
	 * @param isAsc
	 */
	public Page seleceDataAcessByPage(Map<String, Object> params, int pageNo,
			int pageSize, String orderBy, Boolean isAsc) {
		Criteria criteria=getCriteria(DataAcess.class);
		// The criteria has no restrictions or ordering, so pages run over every DataAcess row.
		return super.pagedQuery(criteria, pageNo, pageSize);
	}
	
	/**
	 * 根据id查询数据权限
	 * @param id
	 */
	public DataAcess selectDataAcessById(String id) {
		String hql= "select da from DataAcess da where da.dataAcessId=?";
		Query query=this.createQuery(hql,id);
		// uniqueResult returns null when nothing matches and throws if more than one row shares
		// the id.
		return (DataAcess)query.uniqueResult();
	}
	
	/**
	 * 根据实体名查询对应的数据权限
	 * @param className
	 * @return DataAcess
	 */
	public DataAcess selectDataAcessByClassName(String className){
		String hql= "select da from DataAcess da where da.className=?";
		Query query=this.createQuery(hql,className);
		List<DataAcess> dataAcess=query.list();
		// Several rules may share a className. With no ordering, which one comes first depends on
		// the database.
		if(dataAcess.size() !=0 ){
			return dataAcess.get(0);	
		}else{
			return null;
		}
	}
}
