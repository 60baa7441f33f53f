/*
 * Declares the transaction engine. It reads a Trans by id, alone or with its model, lists the
 * transactions of a model, and saves or removes a transaction by id. saveTrans returns a Trans
 * object.
 */
package com.valvito.rmplatform.components.metadata.engine;

import com.valvito.rmplatform.components.metadata.Trans;

import java.util.List;

public interface TransEngine {

    //根据查询事务ID获取事务信息
    public Trans getTransById(String transId);

    public Trans getTransWithModelById(String transId);

    //按模型名称查询查询事务定义
    public List<Trans> getQueryTransByModelName(String ModelName);

    public Trans saveTrans(Trans obj);

    public void removeTrans(String transId);

}
