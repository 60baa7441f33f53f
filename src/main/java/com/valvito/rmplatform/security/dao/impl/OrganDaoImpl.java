/*
 * Reads and writes Organ rows, each optionally linked to a parentOrgan, through BaseDao's get, HQL
 * and Criteria helpers. The hierarchy is reached in two ways: through the parentOrgan link for
 * direct children, and through orgSeq prefix matching for a whole subtree. The paged search builds
 * one Criteria from optional string filters in a map. It left-joins the parent so that top-level
 * organs stay in the result, then adds optional ordering before BaseDao.pagedQuery runs it.
 * selectMaxOrganByParentId reports the highest orgSeq under a parent, or "0" when that parent has
 * no children.
 */
package com.valvito.rmplatform.security.dao.impl;

import com.valvito.rmplatform.dao.hibernate.BaseDao;
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.security.dao.OrganDao;
import com.valvito.rmplatform.security.entity.Organ;
import com.valvito.rmplatform.security.entity.OrganDTO;
import com.valvito.rmplatform.util.StringUtil;

import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.Query;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.transform.AliasToBeanResultTransformer;

/**
 * 组织dao实现。
 */
public class OrganDaoImpl extends BaseDao<Organ> implements OrganDao {

    @Override
    public Organ selectOrganById(String uuid) {
        // Primary-key lookup through BaseDao.get for this DAO's entity type.
        return (Organ) super.get(uuid);
    }

    @Override
    public Organ selectOrganWithParentById(String orgId) {
        // The fetch join loads the parent in the same query. uniqueResult gives null when no organ
        // matches.
        String hql = "select t from Organ t left join fetch t.parentOrgan where t.orgId=?";
        Query query = super.createQuery(hql, orgId);
        return (Organ) query.uniqueResult();
    }

    @Override
    public List<Organ> selectOrganAll() {
        String hql = "from Organ";
        return super.createQuery(hql).list();
    }

    @Override
    public Organ insertOrUpdateOrgan(Organ organ) {
        super.insertOrUpdate(organ);
        return organ;
    }

    @Override
    public int selectOrgCountByOrgCode(String orgCode) {
        Integer resultCount = null;

        // Counts the organs with exactly this orgCode. The rowCount projection comes back as a
        // single value, which is cast to Integer.
        Criteria c = super.getCriteria(Organ.class);
        c.add(Restrictions.eq("orgCode", orgCode));
        c.setProjection(Projections.rowCount());
        resultCount = (Integer) c.uniqueResult();
        // A null count is treated as 0, so callers always get a number.
        if (resultCount == null) {
            resultCount = 0;
        }
        return resultCount;
    }

    @Override
    public Page selectOrganByPage(Map<String, Object> params, int pageNo, int pageSize, String orderBy, Boolean isAsc) {
        Criteria c = getCriteria(Organ.class);
        // The parent alias "po" lets the filter below test po.orgId. LEFT_JOIN keeps organs that
        // have no parent.
        c.createAlias("parentOrgan", "po", Criteria.LEFT_JOIN).setFetchMode("po", FetchMode.JOIN);

        if (params != null && params.size() > 0) {
            String orgId = (String) params.get("orgId");
            String orgName = (String) params.get("orgName");
            String orgCode = (String) params.get("orgCode");
            String status = (String) params.get("status");
            String orgLevel = (String) params.get("orgLevel");
            String parentOrganId = (String) params.get("parentOrganId");
            String orgSeq = (String) params.get("orgSeq");
            // Prefix match on orgSeq: a value of "001" selects every organ whose orgSeq starts
            // with "001", including "001" itself.
            if (StringUtil.isNotNullOrEmpty(orgSeq)) {
                c.add(Restrictions.like("orgSeq", orgSeq, MatchMode.START));
            }
            if (StringUtil.isNotNullOrEmpty(orgId)) {
                c.add(Restrictions.ilike("orgId", orgId, MatchMode.ANYWHERE));
            }
            if (StringUtil.isNotNullOrEmpty(orgCode)) {
                c.add(Restrictions.ilike("orgCode", orgCode, MatchMode.ANYWHERE));
            }
            if (StringUtil.isNotNullOrEmpty(status)) {
                c.add(Restrictions.eq("status", status));
            }
            if (StringUtil.isNotNullOrEmpty(orgLevel)) {
                // orgLevel arrives as a string and is parsed. A non-numeric value throws
                // NumberFormatException.
                c.add(Restrictions.eq("orgLevel", Integer.valueOf(orgLevel)));
            }
            if (StringUtil.isNotNullOrEmpty(orgName)) {
                c.add(Restrictions.ilike("orgName", orgName, MatchMode.ANYWHERE));
            }
            // Matches either organs whose parent has this id or the organ with this id itself, so
            // the page holds the given organ plus its direct children.
            if (StringUtil.isNotNullOrEmpty(parentOrganId)) {
                c.add(
                        Restrictions.or(
                                Restrictions.eq("po.orgId", parentOrganId),
                                Restrictions.eq("orgId", parentOrganId)));
            }
        }

        // Ordering is added only when both orderBy (an Organ property name) and isAsc are given.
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
    public List<Organ> selectOrganByOrgLevel(Integer orgLevel) {
        Criteria criteria = getCriteria(Organ.class);
        // A null orgLevel adds no level filter. The status "1" restriction is applied in every
        // case.
        if (StringUtil.isNotNullOrEmpty(orgLevel)) {
            criteria.add(Restrictions.eq("orgLevel", orgLevel));
        }
        criteria.add(Restrictions.eq("status", "1"));
        List<Organ> list = criteria.list();
        return list;
    }

    @Override
    public List<Organ> selectOrganByParentId(String parentOrgId) {
        // Returns direct children only, not deeper descendants.
        String hql = "select o from Organ o where o.parentOrgan.orgId = ?";
        Query query = super.createQuery(hql, new Object[] {parentOrgId});
        return query.list();
    }

    @Override
    public String selectMaxOrganByParentId(String parentOrganId) {
        // The query for the given parent is built first and replaced below when there is no parent
        // id. Descending orgSeq order puts the largest value first.
        String hql = "select o from Organ o where o.parentOrgan.orgId = ?  and o.orgSeq <> null order by o.orgSeq desc";
        Query query = super.createQuery(hql, new Object[] {parentOrganId});
        //无上级机构时查询顶级机构
        if (StringUtil.isNullOrEmpty(parentOrganId)) {
            hql = "select o from Organ o where o.parentOrgan.orgId is null order by o.orgSeq desc";
            query = super.createQuery(hql);
        }
        List<Organ> list = query.list();

        // The first row carries the largest orgSeq. "0" is returned when the parent has no
        // children.
        if (list.size() > 0) {
            return list.get(0).getOrgSeq();
        } else {
            return "0";
        }
    }

    @Override
    public List<OrganDTO> selectOrganChildByOrgSeq(String parentOrgSeq) {
        Criteria c = super.getCriteria(Organ.class);
        // The query cache is turned off for this read.
        c.setCacheable(false);
        c.createAlias("this.parentOrgan", "po", Criteria.LEFT_JOIN);
        // The prefix match returns the organ whose orgSeq equals parentOrgSeq along with all
        // organs below it.
        c.add(Restrictions.like("this.orgSeq", parentOrgSeq, MatchMode.START));

        c.setProjection(Projections.projectionList()
                .add(Projections.alias(Projections.property("orgId"), "orgId"))
                .add(Projections.alias(Projections.property("orgCode"), "orgCode"))
                .add(Projections.alias(Projections.property("orgName"), "orgName"))
                .add(Projections.alias(Projections.property("this.orgSeq"), "orgSeq"))
                .add(Projections.alias(Projections.property("po.orgId"), "parentId"))
        );
        c.setResultTransformer(new AliasToBeanResultTransformer(OrganDTO.class));
        return c.list();
    }
}
