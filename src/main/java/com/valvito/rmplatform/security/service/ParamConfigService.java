/*
 * Declares parameter configuration operations: lookup by id, varargs removal, save, paged search,
 * and listing all entries. findParamValueByKey resolves the configured value as a String from its
 * parameter key.
 */
package com.valvito.rmplatform.security.service;

import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.security.entity.ParamConfig;

import java.util.List;
import java.util.Map;

/** 
 * @description 参数配置
 */ 
public interface ParamConfigService {

	public ParamConfig findParamById(String id);
	
	public void removeParam(String... paramIds);
	
	public ParamConfig saveParam(ParamConfig paramConfig);
	
	public Page<ParamConfig> findParamByPage(Map<String, Object> params,int pageNo, int pageSize, String orderBy, Boolean asc);

	/**
	 * 根据参数定义的key查询配置的值。
	 * @param paramKey
	 * @return
	 */
	public String findParamValueByKey(String paramKey);

	public List<ParamConfig> findAllParamConfig();
	
}
