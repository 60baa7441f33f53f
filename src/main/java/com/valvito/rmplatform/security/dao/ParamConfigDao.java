/*
 * Declares ParamConfig persistence: lookup by id, varargs deletion, insert-or-update, paged
 * search, a value lookup by key, and a read of all entries.
 */
package com.valvito.rmplatform.security.dao;

import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.security.entity.ParamConfig;

import java.util.List;
import java.util.Map;

public interface ParamConfigDao {
	
	public ParamConfig selectParamById(String paramId);

	public void deleteParam(String... ID);

	public ParamConfig insertOrUpdateParam(ParamConfig param);

	public Page<ParamConfig> selectParamByPage(Map<String, Object> queryMap,
			int pageNo, int pageSize, String orderByColumn, Boolean ascending);

	/**
	 * Returns only the value String for a key, so callers that need no other ParamConfig fields
	 * can skip loading the entity.
	 */
	public String selectParamValueByKey(String key);
	
	public List<ParamConfig> selectAllParamConfig();

}
