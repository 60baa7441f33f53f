/*
 * Hibernate data access for RoleMenu rows, which link a role id to a menu id. It saves one link,
 * lists the menu ids of a role, and bulk-deletes every link of a role or of a menu, all through
 * the inherited BaseDao helpers.
 */
package com.valvito.rmplatform.security.dao.impl;

import com.valvito.rmplatform.dao.hibernate.BaseDao;
import com.valvito.rmplatform.security.dao.RoleMenuDao;
import com.valvito.rmplatform.security.entity.RoleMenu;

import java.util.List;

import org.hibernate.Query;

public class RoleMenuDaoImpl extends BaseDao<RoleMenu> implements
		RoleMenuDao {

	@Override
	public RoleMenu insertOrUpdateRoleMenu(RoleMenu roleMenu) {
		// A null argument is skipped and handed back as null without any write.
		if (roleMenu != null) {
			super.insertOrUpdate(roleMenu);
		}
		return roleMenu;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<String> selectMenuIdByRoleId(String roleId) {
		Query query = super.createQuery("select rm.menuId from RoleMenu rm where rm.roleId = ?", new Object[]{roleId});
		
		List<String> list = query.list();
		
		return list;
	}
	@Override
	public void deleteByRoleId(String roleId)
	{
		// Removes all menu links of the role in one statement, without loading the rows first.
		super.bulkDelete("delete RoleMenu rm where rm.roleId = ?", new String[]{roleId});
	}

	@Override
	public void deleteByMenuId(String menuId) {
		super.bulkDelete("delete RoleMenu rm where rm.menuId = ?", new String[]{menuId});
	}
	
	
	
}
