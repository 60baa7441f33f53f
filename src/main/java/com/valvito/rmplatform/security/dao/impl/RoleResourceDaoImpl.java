/*
 * Hibernate data access for RoleResource rows, which link a role id to a resource id stored as
 * resId. It saves a link, lists the resource ids of a role, and bulk-deletes links by role or by
 * resource, all through BaseDao helpers.
 */
package com.valvito.rmplatform.security.dao.impl;

import com.valvito.rmplatform.dao.hibernate.BaseDao;
import com.valvito.rmplatform.security.dao.RoleResourceDao;
import com.valvito.rmplatform.security.entity.RoleResource;

import java.util.List;

import org.hibernate.Query;

public class RoleResourceDaoImpl extends BaseDao<RoleResource> implements
		RoleResourceDao {

	@Override
	public RoleResource insertOrUpdateRoleResource(RoleResource roleResource) {
		super.insertOrUpdate(roleResource);
		return roleResource;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<String> selectResourceIdByRoleId(String roleId) {
		Query query = super.createQuery("select rr.resId from RoleResource rr where rr.roleId = ?", new Object[]{roleId});
		
		List<String> list = query.list();
		
		return list;
	}

	@Override
	public void deleteByRoleId(String roleId) {
		super.bulkDelete("delete RoleResource r where r.roleId = ?", new String[]{roleId});
		
	}

	@Override
	public void deleteByResourceId(String resourceId) {
		// The entity property is resId, so the resourceId argument is matched against it.
		super.bulkDelete("delete RoleResource r where r.resId = ?", new String[]{resourceId});
		
	}

}
