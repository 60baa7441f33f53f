/*
 * Reads and writes system parameter records by delegating to ParamConfigDao. saveParam and
 * findParamValueByKey check their input first and return null for null or empty arguments without
 * calling the DAO. The DAO is injected through its setter.
 */
package com.valvito.rmplatform.security.service.impl;

import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.security.dao.ParamConfigDao;
import com.valvito.rmplatform.security.entity.ParamConfig;
import com.valvito.rmplatform.security.service.ParamConfigService;
import com.valvito.rmplatform.util.StringUtil;

import java.util.List;
import java.util.Map;

public class ParamConfigServiceImpl implements ParamConfigService {

	private ParamConfigDao paramConfigDao;
	
	public List<ParamConfig> findAllParamConfig() {
		return this.paramConfigDao.selectAllParamConfig();
	}

	public ParamConfigDao getParamConfigDao() {
		return paramConfigDao;
	}

	public void setParamConfigDao(ParamConfigDao paramConfigDao) {
		this.paramConfigDao = paramConfigDao;
	}

	@Override
	public ParamConfig findParamById(String uuid) {
		return paramConfigDao.selectParamById(uuid);
	}

	@Override
	public Page<ParamConfig> findParamByPage(Map<String, Object> params, int pageNo, int pageSize, String orderBy, Boolean isAsc) {
		return paramConfigDao.selectParamByPage(params, pageNo, pageSize, orderBy, isAsc);
	}

	@Override
	public void removeParam(String... uuids) {
		// Every id passed in goes to the DAO in one delete call.
		paramConfigDao.deleteParam(uuids);
	}

	@Override
	public ParamConfig saveParam(ParamConfig paramConfig) {
		// A null or empty config is not sent to the DAO; the caller gets null, which it must treat
		// as nothing saved.
		if(StringUtil.isNullOrEmpty(paramConfig)) {
			return null;
		}
		return paramConfigDao.insertOrUpdateParam(paramConfig);
	}

	@Override
	public String findParamValueByKey(String paramId) {
		// An empty key returns null straight away, so callers must treat null as meaning that no
		// value is available.
		if(StringUtil.isNullOrEmpty(paramId)) {
			return null;
		}
		return paramConfigDao.selectParamValueByKey(paramId);
	}
	
}
