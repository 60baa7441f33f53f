/*
 * Reads and writes ParamConfig rows and keeps an injected ParamConfigCache, keyed by paramId, in
 * step with them. The class is typed on Message, so each ParamConfig access names
 * ParamConfig.class or the entity name explicitly. Writes evict by paramId: delete collects the
 * paramIds before removing the rows, and save evicts the stored paramId before writing, then
 * re-caches the entry only if it is active. The reads shown query the database directly without
 * consulting the cache. The cache must be set through setParamConfigCache before delete or save is
 * called, or those methods fail on a null field.
 */
package com.valvito.rmplatform.security.dao.impl;

import com.valvito.rmplatform.components.security.cache.ParamConfigCache;
import com.valvito.rmplatform.dao.hibernate.BaseDao;
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.security.dao.ParamConfigDao;
import com.valvito.rmplatform.security.entity.Message;
import com.valvito.rmplatform.security.entity.ParamConfig;
import com.valvito.rmplatform.security.util.RestrictionsUtils;
import com.valvito.rmplatform.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

/**
 * 参数配置的Dao实现类。
 */
public class ParamConfigDaoImpl extends BaseDao<Message> implements ParamConfigDao {

    /**
     * Keyed by paramId, not by uuid, which is why both write methods look up paramId before
     * touching it.
     */
    private ParamConfigCache paramConfigCache;

    /*
     * (non-Javadoc)
     * @see com.valvito.rmplatform.security.dao.ParamConfigDao#selectAllParamConfig()
     */
    @Override
    public List<ParamConfig> selectAllParamConfig() {
        // Only parameters with status '1' are returned.
        return super.createQuery(
                "select p from " + ParamConfig.class.getName() + " as p where p.status = '1' ").list();
    }

    /*
     * (non-Javadoc)
     * @see com.valvito.rmplatform.security.dao.ParamConfigDao#deleteParam(java.lang.String[])
     */
    @Override
    public void deleteParam(String... uuids) {
        if (StringUtil.isNullOrEmpty(uuids)) {
            return;
        }

        // paramIds are gathered before the rows are deleted, because once a row is gone
        // selectParamById can no longer supply its paramId. Unknown uuids are skipped here.
        List<String> paramIds = new ArrayList<>();
        ParamConfig paramConfig;
        for (String id : uuids) {
            paramConfig = selectParamById(id);
            if (paramConfig != null) {
                paramIds.add(paramConfig.getParamId());
            }
        }

        // All given uuids are passed to the delete, including those that matched no row.
        super.deleteByIds(ParamConfig.class, uuids);
        //删除缓存
        for (String id : paramIds) {
            paramConfigCache.remove(id);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.valvito.rmplatform.security.dao.ParamConfigDao#insertOrUpdateParam(com.valvito.rmplatform.
     * security.entity.ParamConfig)
     */
    @Override
    public ParamConfig insertOrUpdateParam(ParamConfig paramConfig) {
        // For a new entity with no uuid, selectParamById returns null and nothing is evicted. When
        // paramId is renamed from "A" to "B", "A" is evicted and "B" is put back if it is active.
        if (paramConfig != null) {
            //删除缓存, 防止paramId变化
            String uuid = paramConfig.getUuid();
            // The stored row is read before the save, while it still holds the old paramId.
            ParamConfig param = selectParamById(uuid);
            if (param != null) {
                paramConfigCache.remove(param.getParamId());
            }
            super.insertOrUpdate(paramConfig);

            // As at startup, only active parameters (status '1') are cached.
            if ("1".equals(paramConfig.getStatus())) {
                paramConfigCache.put(paramConfig);
            }
        }
        return paramConfig;
    }

    /*
     * (non-Javadoc)
     * @see com.valvito.rmplatform.security.dao.ParamConfigDao#selectParamById(java.lang.String)
     */
    @Override
    public ParamConfig selectParamById(String uuid) {
        if (StringUtil.isNullOrEmpty(uuid)) {
            return null;
        }

        // The entity class is given explicitly because this DAO's generic type is Message.
        return (ParamConfig) super.get(ParamConfig.class, uuid);
    }

    /*
     * (non-Javadoc)
     * @see com.valvito.rmplatform.security.dao.ParamConfigDao#selectParamByPage(java.util.Map, int, int,
     * java.lang.String, java.lang.Boolean)
     */
    @Override
    public Page<ParamConfig> selectParamByPage(Map<String, Object> params, int pageNo, int pageSize, String orderBy,
            Boolean isAsc) {
        Criteria c = getCriteria(ParamConfig.class);
        // params is read without a null check, so callers must pass a map, which may be empty.
        String paramId = (String) params.get("paramId");
        String paramValue = (String) params.get("paramValue");
        String status = (String) params.get("status");
        if (StringUtil.isNotNullOrEmpty(paramId)) {
            c.add(RestrictionsUtils.ilike("paramId", paramId, MatchMode.ANYWHERE));
        }
        if (StringUtil.isNotNullOrEmpty(paramValue)) {
            c.add(RestrictionsUtils.ilike("paramValue", paramValue, MatchMode.ANYWHERE));
        }
        if (StringUtil.isNotNullOrEmpty(status)) {
            // status is matched exactly, while the two text filters above match anywhere in the
            // value.
            c.add(Restrictions.eq("status", status));
        }

        // Sorting is applied only when both orderBy and isAsc are present.
        if (orderBy != null && isAsc != null) {
            if (isAsc) {
                c.addOrder(Order.asc(orderBy));
            } else {
                c.addOrder(Order.desc(orderBy));
            }
        }

        return pagedQuery(c, pageNo, pageSize);
    }

    /*
     * (non-Javadoc)
     * @see com.valvito.rmplatform.security.dao.ParamConfigDao#selectParamValueByKey(java.lang.String)
     */
    @Override
    public String selectParamValueByKey(String paramId) {
        if (StringUtil.isNullOrEmpty(paramId)) {
            return null;
        }
        // Unlike selectAllParamConfig, this query has no status filter, so inactive parameters are
        // also found.
        String hql = "select p from ParamConfig p where p.paramId = ? ";
        Query query = super.createQuery(hql, new Object[] {paramId});
        List<ParamConfig> list = query.list();
        // When several rows share a paramId, the value of the first row returned is used. null
        // means no row matched.
        if (list.size() > 0) {
            return list.get(0).getParamValue();
        }
        return null;
    }

    /**
     * @return the paramConfigCache
     */
    public ParamConfigCache getParamConfigCache() {
        return paramConfigCache;
    }

    /**
     * @param paramConfigCache the paramConfigCache to set
     */
    public void setParamConfigCache(ParamConfigCache paramConfigCache) {
        this.paramConfigCache = paramConfigCache;
    }

}
