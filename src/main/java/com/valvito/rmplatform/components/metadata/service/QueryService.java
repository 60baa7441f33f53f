package com.valvito.rmplatform.components.metadata.service;

import com.valvito.rmplatform.components.metadata.QueryTrans;
import com.valvito.rmplatform.dao.support.Page;

import java.util.Map;

/**
 * Paged query driven by a query transaction. dataViewRights limits the rows to what the current
 * user may see.
 */
public interface QueryService {
	/**
	 * 
	 * 介绍：查询、分页
	 * @param trans
	 * @param params
	 * @param pageNo
	 * @param pageSize
	 * @param orderPropName
	 * @param isAsc
	 * @param dataViewRights
	 * @return
	 */
	public Page query(QueryTrans trans, Map<String, Object> params, int pageNo, int pageSize, String orderPropName, Boolean isAsc, String... dataViewRights);
}
