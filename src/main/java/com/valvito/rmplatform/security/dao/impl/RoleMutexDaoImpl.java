/*
 * Hibernate data access for RoleMutex rows, each pairing a roleCode with a roleMutexCode. Saves go
 * through BaseDao, deletes through bulk HQL, and lookups through Criteria queries built by
 * getCriteria.
 */
package com.valvito.rmplatform.security.dao.impl;

import com.valvito.rmplatform.dao.hibernate.BaseDao;
import com.valvito.rmplatform.security.dao.RoleMutexDao;
import com.valvito.rmplatform.security.entity.RoleMutex;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

public class RoleMutexDaoImpl extends BaseDao<RoleMutex> implements
		RoleMutexDao {

	@Override
	public void insertOrUpdateRoleMutex(RoleMutex rm) {
		super.insertOrUpdate(rm);
	}

	@Override
	public void deleteRoleMutexByRoleCode(String roleCode) {
		// Removes only rows where the code is on the roleCode side; rows naming it as
		// roleMutexCode are deleted by the next method.
		super.bulkDelete("delete from RoleMutex t where t.roleCode = ?",new String[]{roleCode});
	}
	
	@Override
	public void deleteRoleMutexByRoleMutexCode(String roleMutexCode) {
		super.bulkDelete("delete from RoleMutex t where t.roleMutexCode = ?",new String[]{roleMutexCode});
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<RoleMutex> findRoleMutexByRoleCode(String roleCode) {
		Criteria criteria = super.getCriteria(RoleMutex.class);
		criteria.add(Restrictions.eq("roleCode", roleCode));
		List<RoleMutex> rmList = criteria.list();
		// An empty result becomes null rather than an empty list, so callers must check for null.
		if(rmList != null && rmList.size() > 0) {
			return rmList;
		}
	
		return null;
	}

	
	@Override
	public RoleMutex findRoleMutex(String roleCode,
			String roleMutexCode) {
		Criteria criteria = super.getCriteria(RoleMutex.class);
		criteria.add(Restrictions.eq("roleCode", roleCode));
		criteria.add(Restrictions.eq("roleMutexCode", roleMutexCode));
		
		// uniqueResult expects at most one row for the pair; Hibernate throws if more than one
		// matches.
		Object obj = criteria.uniqueResult();
		return null != obj ? (RoleMutex)obj : null; 
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<RoleMutex> findRoleMutexAll() {
		Criteria criteria = super.getCriteria(RoleMutex.class);
		// Unlike findRoleMutexByRoleCode, an empty table gives back the list as Criteria returns
		// it, not null.
		return criteria.list();
	}
}
