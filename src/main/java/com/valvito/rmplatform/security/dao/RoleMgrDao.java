/*
 * Saves RoleRelation rows, reads them by role id, and deletes them either by role id or by left
 * role id.
 */
package com.valvito.rmplatform.security.dao;

import com.valvito.rmplatform.security.entity.RoleRelation;

import java.util.List;

public interface RoleMgrDao {
    
	public RoleRelation insertOrUpdateRoleRelation(RoleRelation roleRelation);

	public void deleteRoleRelationByRoleId(String roleId);

	public void deleteLeftRoleRelationByRoleId(String leftRoleId);

	
	public List<RoleRelation> selectRoleRelationByRoleId(String roleId);
    
}
