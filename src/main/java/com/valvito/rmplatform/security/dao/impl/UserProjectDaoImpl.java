/*
 * Manages the links between users and projects (UserProject rows): a paged Criteria search, batch
 * and single inserts, HQL bulk deletes by project, user or both, and an active-flag update. The
 * remove and update methods return the int given back by BaseDao's bulkUpdate or deleteByIds.
 */
package com.valvito.rmplatform.security.dao.impl;

import com.valvito.rmplatform.dao.hibernate.BaseDao;
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.security.dao.UserProjectDao;
import com.valvito.rmplatform.security.entity.User;
import com.valvito.rmplatform.security.entity.UserProject;

import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class UserProjectDaoImpl extends BaseDao<UserProject> implements
		UserProjectDao {

	@SuppressWarnings("unchecked")
	@Override
	public Page<UserProject> selectUserProjectByPage(Map<String, Object> params,
			int pageNo, int pageSize, String orderBy, Boolean isAsc) {
		// Each entry of params is matched as property = value; orderBy and isAsc set the sort.
		Criteria c = super.getCriteria(UserProject.class);
		// A null params map adds no filter; each key must name a UserProject property.
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				c.add(Restrictions.eq(entry.getKey(), entry.getValue()));
			}
		}
		if (orderBy != null && orderBy.length() > 0) {
			// Only Boolean.FALSE sorts descending; a null isAsc sorts ascending.
			c.addOrder(Boolean.FALSE.equals(isAsc) ? Order.desc(orderBy) : Order.asc(orderBy));
		}
	    return super.pagedQuery(c, pageNo, pageSize);
	}

	@Override
	public void insertUserProjects(List<UserProject> userProjects) {
		// Each element is saved on its own through insertOrUpdate; an empty list does nothing.
		for(UserProject userProject : userProjects) {
			super.insertOrUpdate(userProject);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<User> selectUserByProjectId(Integer projectId) {
		// Selects the linked User entities without distinct, so a user linked twice to the project
		// appears twice.
		String hql = "select up.user from UserProject up where up.project.projectId = ?";
		return super.createQuery(hql, projectId).list();
	}

	@Override
	public int removeUserProjectByProjectId(Integer projectId) {
		// A bulk HQL delete runs directly against the database, bypassing any UserProject objects
		// already loaded in the session.
		String hql = "delete from UserProject up where up.project.projectId = ?";
		return super.bulkUpdate(hql, projectId);
	}

	@Override
	public int removeUserProjectByUserProjectIds(Integer[] ids) {
		return super.deleteByIds(UserProject.class, ids);
	}

	@Override
	public int removeUserProjectByProjectIdAndUserId(Integer projectId, String userId) {
		String hql = "delete from UserProject up where up.project.projectId =? and up.user.userId = ?";
		return super.bulkUpdate(hql, projectId, userId);
	}

	@Override
	public int removeUserProjectByUserId(String userId) {
		String hql = "delete from UserProject up where up.user.userId = ?";
		return super.bulkUpdate(hql, userId);
	}

	@Override
	public int updateUserProjectActiveFlag(String userId, int projectId,
			Integer flag) {
		// Sets activeFlag on one user's link to one project; parameters bind in the order flag,
		// userId, projectId.
		String hql = "update UserProject up set up.activeFlag = ? where user.userId = ? and project.projectId = ?";
		return super.bulkUpdate(hql, flag,userId,projectId);
	}

	@Override
	public void insertUserProject(UserProject userProject) {
		super.insertOrUpdate(userProject);
	}

}
