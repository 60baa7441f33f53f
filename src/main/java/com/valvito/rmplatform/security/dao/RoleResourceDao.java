/*
 * Stores role-resource links one at a time, lists resource ids granted to a role, and removes
 * links by role id or by resource id.
 */
package com.valvito.rmplatform.security.dao;

import com.valvito.rmplatform.security.entity.RoleResource;

import java.util.List;

public interface RoleResourceDao{
	
	public RoleResource insertOrUpdateRoleResource(RoleResource roleResource);
	
	public List<String> selectResourceIdByRoleId(String roleId);

	public void deleteByRoleId(String roleId);
    
	public void deleteByResourceId(String resourceId);
}
