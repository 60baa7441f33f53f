/*
 * Implements the operation-log service on the generic DAO. The paged search reads optional string
 * filters from a map and turns each non-empty one into a Hibernate Criteria restriction. All
 * restrictions are combined with AND, sorted newest first, and paged by the inherited pagedQuery.
 * Lookup by id and save delegate straight to the inherited get and insertOrUpdate.
 */
package com.valvito.rmplatform.components.log.service.impl;

import com.valvito.rmplatform.components.log.OperationLog;
import com.valvito.rmplatform.components.log.service.OperationLogService;
import com.valvito.rmplatform.dao.hibernate.BaseDao;
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.util.DateUtil;
import com.valvito.rmplatform.util.StringUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class OperationLogServiceImpl extends BaseDao<OperationLog> implements OperationLogService {

    /**
     * 分页查询操作日志
     */
    @Override
    public Page findAllOperationLogsPaged(Map param, int pageNo, int pageSize) {
        // Every filter is optional, and an absent or empty value adds no restriction. The map must
        // not be null, and its values must be Strings or the cast fails.
        String logName = (String) param.get("logName");//日志标题
        String userName = (String) param.get("userName");//用户名
        String userRealName = (String) param.get("userRealName");//真实姓名
        String startDateStr = (String) param.get("startDate");//开始日期
        String endDateStr = (String) param.get("endDate");//结束日期
        String isAuditLog = (String) param.get("isAuditLog");//是否是审计日志
        String logType = (String) param.get("logType");//日志分类
        // This is a date-only lower bound, separate from startDate. If both are given, both ge
        // restrictions apply, so the later of the two wins.
        String operateTime = (String) param.get("operateTime");

        Criteria c = super.getCriteria(OperationLog.class);
        if (StringUtil.isNotNullOrEmpty(logName)) {
            // The three text filters match case-insensitively anywhere in the field, so "adm"
            // matches "Admin".
            c.add(Restrictions.ilike("logName", logName, MatchMode.ANYWHERE));
        }
        if (StringUtil.isNotNullOrEmpty(userName)) {
            c.add(Restrictions.ilike("userName", userName, MatchMode.ANYWHERE));
        }
        if (StringUtil.isNotNullOrEmpty(userRealName)) {
            c.add(Restrictions.ilike("userRealName", userRealName, MatchMode.ANYWHERE));
        }
        // Both bounds are inclusive and must use the yyyy-MM-dd HH:mm:ss format.
        if (StringUtil.isNotNullOrEmpty(startDateStr)) {
            Date startDate = DateUtil.convertStringToDate(startDateStr,"yyyy-MM-dd HH:mm:ss");
            c.add(Restrictions.ge("operateTime", startDate));
        }
        if (StringUtil.isNotNullOrEmpty(endDateStr)) {
            Date endDate = DateUtil.convertStringToDate(endDateStr,"yyyy-MM-dd HH:mm:ss");
            c.add(Restrictions.le("operateTime", endDate));
        }
        if (StringUtil.isNotNullOrEmpty(operateTime)) {
            Date operateTimeDate = DateUtil.convertStringToDate(operateTime,"yyyy-MM-dd");
            c.add(Restrictions.ge("operateTime", operateTimeDate));
        }
        if (StringUtil.isNotNullOrEmpty(isAuditLog)) {
            c.add(Restrictions.eq("isAuditLog", isAuditLog));
        }
        if (StringUtil.isNotNullOrEmpty(logType)) {
            c.add(Restrictions.eq("logType", logType));
        }
        // Descending operateTime puts the most recent entries on the first page.
        c.addOrder(Order.desc("operateTime"));
        return super.pagedQuery(c, pageNo, pageSize);
    }

    @Override
    public OperationLog findOperationLogById(String logId) {
        return super.get(logId);
    }

    /**
     * 保存日志
     */
    @Override
    public void saveOperationLog(OperationLog log) {
        // Handles both new logs and changes to existing ones through the same call.
        super.insertOrUpdate(log);
    }

     /**
     * 获取用户上一次登录系统的ip
     */
    @Override
    public String findLastLoginUserIp(String userName){        
        // Reads clientIp from every log of the user, not only login entries, with the newest
        // first. The first row therefore holds the IP of the user's latest logged operation.
        String hql = "select o.clientIp from OperationLog o where userName=? order by operateTime desc";        
        Query query = this.createQuery(hql, new Object[]{userName});
        List<String> list = query.list();
        // Returns null when the user has no log rows.
        return list.isEmpty() ? null : list.get(0);
    }
}
