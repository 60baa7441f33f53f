/*
 * Maintains UserRole link rows: saving one link, bulk deleting by user, by role, or by both,
 * loading every row, and finding users who hold two given roles.
 */
package com.valvito.rmplatform.security.dao.impl;

import com.valvito.rmplatform.dao.hibernate.BaseDao;
import com.valvito.rmplatform.security.dao.UserRoleDao;
import com.valvito.rmplatform.security.entity.UserRole;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Query;

public class UserRoleDaoImpl extends BaseDao<UserRole> implements UserRoleDao {

    @Override
    public UserRole insertOrUpdateUserRole(UserRole userRole) {
        super.insertOrUpdate(userRole);
        return userRole;
    }

    @Override
    public void deleteUserRoleByUserId(String userId) {
        super.bulkDelete("delete from UserRole t where t.userId = ?", userId);
    }

    @Override
    public void deleteUserRoleByRoleIds(String[] roleIds) {
        // The cast passes the roleIds array as bulkDelete's varargs parameters instead of as a
        // single argument.
        super.bulkDelete("delete from UserRole ur where ur.roleId = ?", (Object[])roleIds);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public List<String> findUserRoleByRoleId(String roleId1, String roleId2) {
        // A user is returned only when two of their rows match, so they hold both roles. If both
        // ids are equal, a single link gives a count of one and the user is not returned.
        String hql = "select t.userId from UserRole t where t.roleId = ? or t.roleId = ? group by t.userId having count(t.userId) = 2";
        Query query = super.createQuery(hql, roleId1, roleId2);
        return query.list();
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<UserRole> findUserRoleAll() {
        // No restriction is added, so every UserRole row is loaded.
        Criteria c = super.getCriteria(UserRole.class);
        return c.list();
    }

    @Override
    public void deleteUserRoleByUserIdAndRoleId(String userId, String roleId) {
        String hql = "delete from UserRole ur where ur.userId =? and ur.roleId = ?";
        super.bulkUpdate(hql,userId,roleId);
    }

}
