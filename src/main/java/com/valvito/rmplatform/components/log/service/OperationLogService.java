/*
 * Declares the operation-log operations: paged filtered search, lookup by id, save, and the client
 * IP of the user's most recent log.
 */
package com.valvito.rmplatform.components.log.service;

import com.valvito.rmplatform.components.log.OperationLog;
import com.valvito.rmplatform.dao.support.Page;

import java.util.Map;

public interface OperationLogService{
    public Page findAllOperationLogsPaged(Map param,int pageNo,int pageSize);
    public OperationLog findOperationLogById(String logId);
    public void saveOperationLog(OperationLog log);

    /**
     * 获取用户上一次登录系统的ip
     */
    public String findLastLoginUserIp(String userName);
}
