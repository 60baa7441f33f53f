/*
 * Stores and reads the NoticeOrgan link rows that tie a notice id to an organ, using the Hibernate
 * helpers inherited from BaseDao. Deletion removes the links for a set of notice ids in a single
 * bulk HQL statement. Saving hands a non-null entity to insertOrUpdate. The two reads filter on
 * one notice id: one returns the link entities, the other projects the joined organ's id and name
 * into OrganDTO objects. Every method returns early on null or empty input without querying the
 * database.
 */
package com.valvito.rmplatform.security.dao.impl;

import com.valvito.rmplatform.dao.hibernate.BaseDao;
import com.valvito.rmplatform.security.dao.NoticeOrganDao;
import com.valvito.rmplatform.security.entity.NoticeOrgan;
import com.valvito.rmplatform.security.entity.OrganDTO;
import com.valvito.rmplatform.util.StringUtil;

import java.util.Collections;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.transform.AliasToBeanResultTransformer;

/**
 * 信息发布对机构的Dao实现。
 */
public class NoticeOrganDaoImpl extends BaseDao<NoticeOrgan> implements NoticeOrganDao {
    /*
     * (non-Javadoc)
     * @see com.valvito.rmplatform.security.dao.NoticeOrganDao#deleteNoticeOrganByNoticeId(java.lang.String[])
     */
    @Override
    public void deleteNoticeOrganByNoticeId(String... noticeId) {
        if (StringUtil.isNullOrEmpty(noticeId)) {
            return;
        }
        // Bulk HQL delete runs as one statement without loading the entities into the session. The
        // varargs array is bound as a parameter list, so ids "A" and "B" become two values inside
        // "in (:identifiers)".
        String hql = "delete " + NoticeOrgan.class.getName() + " as m where m.noticeId in (:identifiers)";
        Query query = super.createQuery(hql);
        query.setParameterList("identifiers", noticeId);
        query.executeUpdate();
    }

    /*
     * (non-Javadoc)
     * @see
     * com.valvito.rmplatform.security.dao.NoticeOrganDao#insertOrUpdateNoticeOrgan(com.valvito.rmplatform
     * .security.entity.NoticeOrgan)
     */
    @Override
    public NoticeOrgan insertOrUpdateNoticeOrgan(NoticeOrgan messageOrgan) {
        // A null argument is returned unchanged and nothing is written.
        if (messageOrgan != null) {
            super.insertOrUpdate(messageOrgan);
        }
        return messageOrgan;
    }

    /*
     * (non-Javadoc)
     * @see com.valvito.rmplatform.security.dao.NoticeOrganDao#selectOrganDTOByNoticeId(String)
     */
    @Override
    public List<OrganDTO> selectOrganDTOByNoticeId(String noticeId) {
        if (StringUtil.isNullOrEmpty(noticeId)) {
            return Collections.emptyList();
        }
        Criteria c = getCriteria(NoticeOrgan.class);
        c.add(Restrictions.eq("this.noticeId", noticeId));

        // The left join keeps link rows whose organ is absent; such a row yields an OrganDTO with
        // null orgId and orgName.
        c.createAlias("this.organ", "o", Criteria.LEFT_JOIN);
        c.setProjection(Projections.projectionList()
                .add(Projections.alias(Projections.property("o.orgId"), "orgId"))
                .add(Projections.alias(Projections.property("o.orgName"), "orgName"))
        );
        // The transformer fills OrganDTO by alias name, so the aliases "orgId" and "orgName" must
        // match OrganDTO property names.
        c.setResultTransformer(new AliasToBeanResultTransformer(OrganDTO.class));

        return c.list();
    }

    /*
     * (non-Javadoc)
     * @see com.valvito.rmplatform.security.dao.NoticeOrganDao#selectNoticeOrganByNoticeId(String)
     */
    @Override
    public List<NoticeOrgan> selectNoticeOrganByNoticeId(String noticeId) {
        if (StringUtil.isNullOrEmpty(noticeId)) {
            return Collections.emptyList();
        }
        // Returns the link entities themselves, as opposed to the projected DTOs built above.
        Criteria c = super.getCriteria(NoticeOrgan.class);
        c.add(Restrictions.eq("this.noticeId", noticeId));
        return c.list();
    }

}
