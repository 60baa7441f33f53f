/*
 * Manages Portal rows through BaseDao: bulk delete by id, save, a full list, a single lookup by
 * id, and a paged read. Methods that take ids return early, or return null, when given null or
 * empty input, so the database is not queried for nothing.
 */
package com.valvito.rmplatform.security.dao.impl;

import com.valvito.rmplatform.dao.hibernate.BaseDao;
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.security.dao.PortalDao;
import com.valvito.rmplatform.security.entity.Portal;
import com.valvito.rmplatform.util.StringUtil;

import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;

/**
 * 门户的dao实现类。
 */
public class PortalDaoImpl extends BaseDao<Portal> implements PortalDao {
    /*
     * (non-Javadoc)
     * @see com.valvito.rmplatform.security.dao.PortalDao#deletePortal(java.lang.String[])
     */
    @Override
    public void deletePortal(String... portalIds) {
        if (StringUtil.isNullOrEmpty(portalIds)) {
            return;
        }
        // Each portal whose id is in the array is removed in one BaseDao call.
        super.deleteByIds(Portal.class, portalIds);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.valvito.rmplatform.security.dao.PortalDao#insertOrUpdatePortal(com.valvito.rmplatform.security
     * .entity.Portal)
     */
    @Override
    public void insertOrUpdatePortal(Portal userPortal) {
        // Delegates to BaseDao.save rather than to insertOrUpdate, which the other DAOs here use.
        super.save(userPortal);
    }

    /*
     * (non-Javadoc)
     * @see com.valvito.rmplatform.security.dao.PortalDao#selectPortalAll()
     */
    @Override
    public List<Portal> selectPortalAll() {
        Criteria c = super.getCriteria(Portal.class);
        return c.list();
    }

    /*
     * (non-Javadoc)
     * @see com.valvito.rmplatform.security.dao.PortalDao#selectPortalByPortalId(java.lang.String)
     */
    @Override
    public Portal selectPortalByPortalId(String portalId) {
        if (StringUtil.isNullOrEmpty(portalId)) {
            return null;
        }
        // Primary-key lookup through BaseDao.get for the Portal type.
        return (Portal) super.get(portalId);
    }

    @Override
    public Page selecePortalByPage(Map<String, Object> params, int pageNo, int pageSize, String orderBy,
            Boolean isAsc) {
        // The Criteria carries no restrictions or ordering, so the page is taken over the whole
        // Portal table.
        Criteria criteria = getCriteria(Portal.class);
        return super.pagedQuery(criteria, pageNo, pageSize);
    }
}
