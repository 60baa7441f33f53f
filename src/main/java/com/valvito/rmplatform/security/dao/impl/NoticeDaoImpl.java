/*
 * Stores, deletes and queries Notice entities through BaseDao, HQL and Criteria. The paged query
 * starts from Notice itself and left-joins the posting user. It projects columns into NoticeDTO
 * objects, with optional status, title and publish-date filters. selectNotice instead starts from
 * NoticeOrgan, which links a notice to an organization. This lets it restrict results to one orgId
 * while still keeping only status "1" notices in force at the current time.
 */
package com.valvito.rmplatform.security.dao.impl;

import com.valvito.rmplatform.dao.hibernate.BaseDao;
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.security.dao.NoticeDao;
import com.valvito.rmplatform.security.entity.Notice;
import com.valvito.rmplatform.security.entity.NoticeDTO;
import com.valvito.rmplatform.security.entity.NoticeOrgan;
import com.valvito.rmplatform.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.transform.AliasToBeanResultTransformer;

/**
 * 公告信息DAO
 *
 */

public class NoticeDaoImpl extends BaseDao<Notice> implements NoticeDao {

    @Override
    public void deleteNotice(String... noticeIds) {
        // Null or empty ids return without calling BaseDao.
        if (StringUtil.isNullOrEmpty(noticeIds)) {
            return;
        }
        super.deleteByIds(Notice.class, noticeIds);
    }

    @Override
    public Notice insertOrUpdateNotice(Notice message) {
        if (message != null) {
            super.insertOrUpdate(message);
        }
        return message;
    }

    @Override
    public Notice selectNoticeById(String noticeId) {
        if (StringUtil.isNullOrEmpty(noticeId)) {
            return null;
        }
        return super.get(Notice.class, noticeId);
    }

    public void updateNoticeStatus(String[] noticeId, String status) {
        // Requires both ids and status. All ids bind to one named list, so one statement updates
        // them all, and Notice objects already loaded in the session keep their old status.
        if (!StringUtil.isNullOrEmpty(noticeId) && !StringUtil.isNullOrEmpty(status)) {
            String hql = "update " + Notice.class.getName() + " as m set m.status=:status where m.noticeId in (:identifiers)";
            Query query = super.createQuery(hql);
            query.setParameter("status", status);
            query.setParameterList("identifiers", noticeId);
            query.executeUpdate();
        }
    }

    public Page<NoticeDTO> selectNoticeByPage(Map<String, Object> params, int pageNo,
                                              int pageSize, String orderBy, Boolean isAsc) {
        Criteria c = getCriteria(Notice.class);
        // The left join keeps a notice that has no user; its realName comes back null.
        c.createAlias("this.user", "u", Criteria.LEFT_JOIN);
        if (StringUtil.isNotNullOrEmpty(params)) {
            String status = (String) params.get("status");
            if (StringUtil.isNotNullOrEmpty(status)) {
                c.add(Restrictions.eq("this.status", status));
            }
            String noticeTitle = (String) params.get("noticeTitle");
            if (StringUtil.isNotNullOrEmpty(noticeTitle)) {
                // Case-insensitive substring match on the title, wrapped in % on both sides.
                c.add(Restrictions.ilike("this.noticeTitle", "%" + noticeTitle + "%"));
            }
            String pub = (String) params.get("pubDate");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // A pubDate that does not parse as yyyy-MM-dd is ignored, and the query runs without a
            // date filter.
            try {
                if (StringUtil.isNotNullOrEmpty(pub)) {
                    c.add(Restrictions.eq("this.pubDate", sdf.parse(pub)));
                }
            } catch (ParseException e) {

            }
        }
        c.setProjection(
                Projections.projectionList()
                        .add(Projections.alias(Projections.property("this.noticeId"), "noticeId"))
                        .add(Projections.alias(Projections.property("this.noticeType"), "noticeType"))
                        .add(Projections.alias(Projections.property("this.noticeTitle"), "noticeTitle"))
                        .add(Projections.alias(Projections.property("this.startDate"), "startDate"))
                        .add(Projections.alias(Projections.property("this.endDate"), "endDate"))
                        .add(Projections.alias(Projections.property("this.pubDate"), "pubDate"))
                        .add(Projections.alias(Projections.property("this.status"), "status"))
                        .add(Projections.alias(Projections.property("u.realName"), "realName"))
        );
        // The aliases are the NoticeDTO property names that the transformer fills in.
        c.setResultTransformer(new AliasToBeanResultTransformer(NoticeDTO.class));
        if (orderBy != null && isAsc != null) {
            c.addOrder(isAsc ? Order.asc(orderBy) : Order.desc(orderBy));
        }
        return pagedQuery(c, pageNo, pageSize);
    }

    public List<NoticeDTO> selectNotice(Map<String, Object> params, String orderBy, Boolean isAsc) {
        // Because the query is rooted at NoticeOrgan, it yields one row per notice-organization
        // link. Without an orgId, a notice linked to three organizations appears three times.
        Criteria c = getCriteria(NoticeOrgan.class);
        c.createAlias("this.notice", "n", Criteria.LEFT_JOIN);
        c.createAlias("n.user", "u", Criteria.LEFT_JOIN);
        // Keeps only status "1" notices whose window contains the current moment, startDate <= now
        // <= endDate.
        c.add(Restrictions.eq("n.status", "1"));
        Date date = new Date();
        c.add(Restrictions.ge("n.endDate", date));
        c.add(Restrictions.le("n.startDate", date));

        if (StringUtil.isNotNullOrEmpty(params)) {
            String orgId = (String) params.get("orgId");
            if (StringUtil.isNotNullOrEmpty(orgId)) {
                // Filters on the link row's orgId, not on a field of the notice.
                c.add(Restrictions.eq("this.orgId", orgId));
            }
        }

        // Columns come from the joined notice n, not from the link row, and include noticeContent
        // for display.
        c.setProjection(
                Projections.projectionList()
                        .add(Projections.alias(Projections.property("n.noticeId"), "noticeId"))
                        .add(Projections.alias(Projections.property("n.noticeTitle"), "noticeTitle"))
                        .add(Projections.alias(Projections.property("n.pubDate"), "pubDate"))
                        .add(Projections.alias(Projections.property("n.noticeContent"), "noticeContent"))
                        .add(Projections.alias(Projections.property("u.realName"), "realName"))
        );
        c.setResultTransformer(new AliasToBeanResultTransformer(NoticeDTO.class));
        // Ordering is added only when both orderBy and isAsc are given.
        if (orderBy != null && isAsc != null) {
            if (isAsc) {
                c.addOrder(Order.asc(orderBy));
            } else {
                c.addOrder(Order.desc(orderBy));
            }
        }

        return c.list();
    }
}
