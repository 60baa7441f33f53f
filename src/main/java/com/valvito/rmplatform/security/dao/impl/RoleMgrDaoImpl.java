/*
 * Hibernate data access for RoleRelation rows, each pairing a roleId with a managedRoleId, built
 * on BaseDao's save, query and bulk-delete helpers.
 */
package com.valvito.rmplatform.security.dao.impl;

import com.valvito.rmplatform.dao.hibernate.BaseDao;
import com.valvito.rmplatform.security.dao.RoleMgrDao;
import com.valvito.rmplatform.security.entity.RoleRelation;

import java.util.List;

import org.hibernate.Query;

public class RoleMgrDaoImpl extends BaseDao<RoleRelation> implements
		RoleMgrDao {

	@Override
	public RoleRelation insertOrUpdateRoleRelation(RoleRelation roleRelation) {
		super.insertOrUpdate(roleRelation);
		return roleRelation;
	}



	@Override
	public void deleteRoleRelationByRoleId(String roleId) {
		// The role's links are cleared on both sides: first the rows where it is the roleId, then
		// the rows where it is the managedRoleId.
		super.bulkDelete("delete from RoleRelation t where t.roleId = ?",new String[]{roleId});
		super.bulkDelete("delete from RoleRelation t where t.managedRoleId = ?",new String[]{roleId});
	}

	
	
	@Override
	public void deleteLeftRoleRelationByRoleId(String roleId) {
		// Only rows naming the role as roleId are removed; rows naming it as managedRoleId stay,
		// unlike deleteRoleRelationByRoleId.
		super.bulkDelete("delete from RoleRelation t where t.roleId = ?",new String[]{roleId});
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<RoleRelation> selectRoleRelationByRoleId(String roleId) {
		Query query = super.createQuery("from RoleRelation rm where rm.roleId = ?", new Object[]{roleId});
		
		List<RoleRelation> list = query.list();
		
		return list;
	}
}
