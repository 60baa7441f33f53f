/*
 * Stores, deletes and queries Message entities. Single-entity writes and reads go through BaseDao,
 * and status changes run as one HQL bulk update over a list of ids. The two list queries use
 * Criteria with a left join to the posting user. Both project selected columns plus the user's
 * realName into MessageDTO objects instead of loading Message entities. The paged query takes
 * optional filters; the other returns only messages in force at the current time.
 */
package com.valvito.rmplatform.security.dao.impl;

import com.valvito.rmplatform.dao.hibernate.BaseDao;
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.security.dao.MessageDao;
import com.valvito.rmplatform.security.entity.Message;
import com.valvito.rmplatform.security.entity.MessageDTO;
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
 * 消息信息DAO
 *
 */

public class MessageDaoImpl extends BaseDao<Message> implements MessageDao {

    @Override
    public void deleteMessage(String... messIds) {
        // Null or empty input returns at once, so BaseDao is never called without ids.
        if (StringUtil.isNullOrEmpty(messIds)) {
            return;
        }
        super.deleteByIds(Message.class, messIds);
    }

    @Override
    public Message insertOrUpdateMessage(Message message) {
        if (message != null) {
            super.insertOrUpdate(message);
        }
        return message;
    }

    @Override
    public Message selectMessageById(String messId) {
        if (StringUtil.isNullOrEmpty(messId)) {
            return null;
        }
        return super.get(Message.class, messId);
    }

    public void updateMessageStatus(String[] messId, String status) {
        // Does nothing unless both the id array and the status are present. All ids go into one
        // named list parameter, so a single statement updates them. As a bulk update, it does not
        // change Message objects already loaded in the session.
        if (!StringUtil.isNullOrEmpty(messId) && !StringUtil.isNullOrEmpty(status)) {
            String hql = "update " + Message.class.getName() + " as m set m.status=:status where m.messId in (:identifiers)";
            Query query = super.createQuery(hql);
            query.setParameter("status", status);
            query.setParameterList("identifiers", messId);
            query.executeUpdate();
        }
    }

    public Page<MessageDTO> selectMessageByPage(Map<String, Object> params, int pageNo,
                                                int pageSize, String orderBy, Boolean isAsc) {
        Criteria c = getCriteria(Message.class);
        // A left join keeps messages that have no user; their realName comes back null.
        c.createAlias("this.user", "u", Criteria.LEFT_JOIN);
        if (StringUtil.isNotNullOrEmpty(params)) {
            String status = (String) params.get("status");
            String messTitle = (String) params.get("messTitle");
            String pub = (String) params.get("pubDate");
            if (StringUtil.isNotNullOrEmpty(status)) {
                c.add(Restrictions.eq("this.status", status));
            }
            if (StringUtil.isNotNullOrEmpty(messTitle)) {
                // The title match ignores case and accepts any substring, so "week" matches
                // "Weekly report".
                c.add(Restrictions.ilike("this.messTitle", "%" + messTitle + "%"));
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // pubDate must be in yyyy-MM-dd form. A value that fails to parse is swallowed, and
            // only the date filter is dropped while the query still runs.
            try {
                if (StringUtil.isNotNullOrEmpty(pub)) {
                    c.add(Restrictions.eq("this.pubDate", sdf.parse(pub)));
                }
            } catch (ParseException e) {

            }
        }
        c.setProjection(
                Projections.projectionList()
                        .add(Projections.alias(Projections.property("this.messId"), "messId"))
                        .add(Projections.alias(Projections.property("this.messType"), "messType"))
                        .add(Projections.alias(Projections.property("this.messTitle"), "messTitle"))
                        .add(Projections.alias(Projections.property("this.startDate"), "startDate"))
                        .add(Projections.alias(Projections.property("this.endDate"), "endDate"))
                        .add(Projections.alias(Projections.property("this.pubDate"), "pubDate"))
                        .add(Projections.alias(Projections.property("this.status"), "status"))
                        .add(Projections.alias(Projections.property("u.realName"), "realName"))
        );
        // AliasToBeanResultTransformer sets each MessageDTO property named by an alias, so every
        // alias above needs a matching property on MessageDTO.
        c.setResultTransformer(new AliasToBeanResultTransformer(MessageDTO.class));
        if (orderBy != null && isAsc != null) {
            // Sorting applies only when both orderBy and isAsc are non-null.
            c.addOrder(isAsc ? Order.asc(orderBy) : Order.desc(orderBy));
        }
        return pagedQuery(c, pageNo, pageSize);
    }

    public List<MessageDTO> selectMessage(Map<String, Object> params, String orderBy, Boolean isAsc) {
        Criteria c = getCriteria(Message.class);
        c.createAlias("this.user", "u", Criteria.LEFT_JOIN);
        // Keeps only status "1" messages whose startDate is at or before now and whose endDate is
        // at or after now; both bounds are inclusive.
        c.add(Restrictions.eq("this.status", "1"));
        Date date = new Date();
        c.add(Restrictions.ge("this.endDate", date));
        c.add(Restrictions.le("this.startDate", date));
        // Unlike the paged query, this projection includes messContent and leaves out type, status
        // and every date other than pubDate.
        c.setProjection(
                Projections.projectionList()
                        .add(Projections.alias(Projections.property("this.messId"), "messId"))
                        .add(Projections.alias(Projections.property("this.messTitle"), "messTitle"))
                        .add(Projections.alias(Projections.property("this.pubDate"), "pubDate"))
                        .add(Projections.alias(Projections.property("this.messContent"), "messContent"))
                        .add(Projections.alias(Projections.property("u.realName"), "realName"))
        );
        c.setResultTransformer(new AliasToBeanResultTransformer(MessageDTO.class));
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
