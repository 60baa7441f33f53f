/*
 * Manages Project rows, a tree linked through parentProject and keyed by an Integer projectId,
 * using BaseDao's get, HQL, Criteria and paging helpers. The reads cover all projects, direct
 * children, projects of type 0, lookup by dbUserName, and a project's asOfDate. Two finders reach
 * projects through the UserProject link rows of a user. The paged search builds a Criteria from
 * optional string filters in a map. The user-based paged variant appends an order by clause to HQL
 * only after checking the property name against a pattern.
 */
package com.valvito.rmplatform.security.dao.impl;

import com.valvito.rmplatform.dao.hibernate.BaseDao;
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.security.dao.ProjectDao;
import com.valvito.rmplatform.security.entity.Project;
import com.valvito.rmplatform.security.util.RestrictionsUtils;
import com.valvito.rmplatform.util.StringUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

/**
 * 项目dao实现。
 */
public class ProjectDaoImpl extends BaseDao<Project> implements ProjectDao {
    @Override
    public Project insertOrUpdateProject(Project project) {
        // Returns whatever BaseDao.insertOrUpdate returns, cast to Project.
        return (Project) super.insertOrUpdate(project);
    }

    @Override
    public List<Project> selectProjectAll() {
        Criteria c = getCriteria(Project.class);
        return c.list();
    }

    @Override
    public Project selectProjectById(Integer projectId) {
        return (Project) super.get(projectId);
    }

    @Override
    public List<Project> selectProjectByParentId(Integer parentId) {
        // Returns direct children only.
        String hql = "select p from Project p where p.parentProject.projectId = ?";
        Query query = super.createQuery(hql, parentId);
        return query.list();
    }

    @Override
    public Page<Project> selectProjectByPage(Map<String, Object> params, int pageNo, int pageSize, String orderBy,
            Boolean isAsc) {
        Criteria c = getCriteria(Project.class);
        if (params != null && params.size() > 0) {
            String projectName = (String) params.get("projectName");
            String parentProjectStr = (String) params.get("parentProject");
            String projectType = (String) params.get("projectType");
            if (StringUtil.isNotNullOrEmpty(projectType)) {
                c.add(Restrictions.eq("projectType", projectType));
            }
            if (StringUtil.isNotNullOrEmpty(projectName)) {
                c.add(RestrictionsUtils.ilike("projectName", projectName, MatchMode.ANYWHERE));
            }
            if (StringUtil.isNotNullOrEmpty(parentProjectStr)) {
                // The parent id arrives as a string and is parsed. A non-numeric value throws
                // NumberFormatException.
                c.add(Restrictions.eq("parentProject.projectId", Integer.parseInt(parentProjectStr)));
            }
        }

        // Ordering is added only when both orderBy and isAsc are present.
        if (orderBy != null && isAsc != null) {
            if (isAsc) {
                c.addOrder(Order.asc(orderBy));
            } else {
                c.addOrder(Order.desc(orderBy));
            }
        }

        return pagedQuery(c, pageNo, pageSize);
    }

    @Override
    public int deleteProjectByIds(Integer[] projectIds) {
        // Passes through the count returned by BaseDao.deleteByIds.
        return super.deleteByIds(Project.class, projectIds);
    }

    @Override
    public List<Project> selectProjectsByParentProjectId(Integer projectId) {
        // Same query as selectProjectByParentId.
        String hql = "select p from Project p where p.parentProject.projectId = ?";
        return super.createQuery(hql, projectId).list();
    }

    @Override
    public List<Project> findProjectByUserId(String orderBy, Boolean isAsc, String userId) {
        // Each result is the project referenced by a UserProject row that belongs to the given
        // user id.
        String hql = "select up.project from UserProject up where up.user.userId = ?";
        Query query = super.createQuery(hql, userId);
        return query.list();
    }

    @Override
    public Page findProjectByUserId(Map params, int pageNo, int pageSize, String orderBy, Boolean isAsc,
            String userId) {
        String hql = "select up.project from UserProject up where up.user.userId = ?";
        // 排序字段直接拼入HQL, 仅接受属性名
        if (orderBy != null && orderBy.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
            hql += " order by up.project." + orderBy + " " + (isAsc ? "asc" : "desc");
        }
        return super.pagedQuery(hql, pageNo, pageSize, userId);
    }

    @Override
    public int deleteProjectById(Integer id) {
        // The method returns 1 once deleteById returns normally.
        super.deleteById(Project.class, id);
        return 1;
    }

    /* (non-Javadoc)
     * @see com.valvito.rmplatform.security.dao.ProjectDao#selectMasterProject()
     */
    @Override
    public List<Project> selectMasterProject() {
        // Type 0 selects the projects stored with projectType 0.
        String hql = "select p from Project p where p.projectType = 0";
        Query query = super.createQuery(hql);
        return query.list();
    }

    /*
     * (non-Javadoc)
     * @see com.valvito.rmplatform.security.dao.ProjectDao#selectProjectByDbUserName(java.lang.String)
     */
    @Override
    public Project selectProjectByDbUserName(String dbUserName) {
        String hql = "select p from Project p where p.dbUserName = ?";
        Query query = super.createQuery(hql, new Object[] {dbUserName});
        // uniqueResult gives null when no project has this dbUserName.
        return (Project) query.uniqueResult();
    }

    /*
     * (non-Javadoc)
     * @see com.valvito.rmplatform.security.dao.ProjectDao#selectProjectAsOfDate(java.lang.String)
     */
    @Override
    public Date selectProjectAsOfDate(String projectId) {
        String hql = "select p.asOfDate from Project p where p.projectId = ?";
        // projectId arrives as a string and is converted to Integer. A non-numeric value throws
        // NumberFormatException, and a missing project yields null.
        Query query = super.createQuery(hql, new Object[] {Integer.valueOf(projectId)});
        return (Date) query.uniqueResult();
    }
}
