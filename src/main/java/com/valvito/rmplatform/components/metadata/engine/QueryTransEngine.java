/*
 * Declares the query transaction engine. It reads a query transaction together with its model and
 * fields, and pages through all query transactions. It saves a transaction on its own, with its
 * fields, or with a generated menu. It adds, removes and reorders the condition fields and result
 * fields attached to a transaction. The QueryTrans list fields that MetadataJsonUtil renders into
 * grid JSON are the result fields managed here.
 */
package com.valvito.rmplatform.components.metadata.engine;

import com.valvito.rmplatform.components.metadata.ListField;
import com.valvito.rmplatform.components.metadata.ListFieldDTO;
import com.valvito.rmplatform.components.metadata.QueryField;
import com.valvito.rmplatform.components.metadata.QueryFieldDTO;
import com.valvito.rmplatform.components.metadata.QueryTrans;
import com.valvito.rmplatform.components.metadata.Trans;
import com.valvito.rmplatform.dao.support.Page;

import java.util.List;
import java.util.Map;

public interface QueryTransEngine {

    //根据查询事务ID获取列表字段信息
    public List<ListFieldDTO> getListFieldDTO(String transId, String modelMapId);

    //根据查询事务ID获取查询字段信息
    public List<QueryFieldDTO> getQueryFieldDTO(String transId, String modelMapId);

    /**
     * Pages over all query transactions using a string filter map, with the same page index and
     * size pair as the metadata engine's paged lookup.
     */
    public Page getQueryTransAll(Map<String, String> params, int pageIndex, int pageSize);

    public QueryTrans saveQueryTrans(QueryTrans queryTrans);

    /**
     * Saves the transaction like saveQueryTrans and, going by its name and return type, returns
     * the saved QueryTrans as well.
     */
    public QueryTrans saveQueryTransWithMenuGen(QueryTrans trans);

    public void removeQueryTransById(String queryTransId);

    /**
     * The lookups differ in how much they load: only the transaction, the transaction with its
     * model, or the transaction with its model and fields.
     */
    public QueryTrans getQueryTransWithModelById(String queryTransId);

    public QueryTrans getQueryTransWithModelAndFieldsById(String queryTransId);

    //按模型名称查询查询事务定义
    public List<QueryTrans> getQueryTransByModelName(String ModelName);

    //根据查询事务ID获取查询条件字段
    public List<QueryField> getQueryFieldByTrans(String trans);

    public QueryTrans getQueryTransOnlyById(String queryTransId);

    //根据查询事务ID获取列表结果字段
    public List<ListField> getListFieldByTrans(String trans);

    /**
     * Removal methods take the transaction id first and the field id second.
     */
    public void removeQueryFieldToTrans(String transId, String queryFieldId);

    public void removeListFieldToTrans(String transId, String listFieldId);

    //查询/增加 查询条件字段到查询事务（保存）
    public void saveQueryConditions(String[] qids, List<QueryField> queryfields, Trans trans);

    //查询/增加 查询结果字段到查询事务  （保存）
    public void saveQueryResults(String[] qids, List<ListField> listfields, Trans trans);

    public void saveQueryTransWithFields(QueryTrans obj);

    //删除查询事务中的条件字段
    public void removeQueryFieldByTransId(String transId, String queryFieldId);

    //删除查询事务中的结果字段
    public void removeListFieldByTransId(String transId, String listFieldId);

    //保存查询事务字段的排序 查询字段
    public String saveQueryTransWithFieldsOrder(String fieldId, String transId, String sortKey, boolean isUp, String transtype);

    /**
     * Returns a boolean test result for the given transaction.
     */
    public boolean getQueryTransEstimateById(QueryTrans queryTrans);

    //读取导入查询事务文件：读取导入查询事务定义的XML文件
    public List<QueryTrans> getQueryTrans_XmlByModelName(String modeName);

    /**
     * Reorders fields from a parameter map, where saveQueryTransWithFieldsOrder takes separate
     * arguments; both return the outcome as a String.
     */
    String saveQueryTransWithFieldsOrderFlag(Map<String, String> params);

    List<QueryTrans> getQueryTransByTransName(String transName);
}
