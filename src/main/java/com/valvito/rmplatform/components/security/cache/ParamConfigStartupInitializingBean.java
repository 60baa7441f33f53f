/*
 * Spring bean that preloads the parameter-config cache at startup. Once both dependencies are
 * injected, afterPropertiesSet reads every ParamConfig and puts each one into paramConfigCache.
 */
package com.valvito.rmplatform.components.security.cache;

import com.valvito.rmplatform.security.entity.ParamConfig;
import com.valvito.rmplatform.security.service.ParamConfigService;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;

public class ParamConfigStartupInitializingBean implements InitializingBean
{
	protected final Log logger = LogFactory.getLog(getClass());

	private ParamConfigCache paramConfigCache;

	private ParamConfigService paramConfigService;
	
	/**
	 * Runs after injection. Both paramConfigService and paramConfigCache must already be set.
	 */
	public void afterPropertiesSet() throws Exception
	{
		final List<ParamConfig> paramConfigs = paramConfigService.findAllParamConfig();
		for (ParamConfig paramConfig: paramConfigs)
		{
			// ParamConfig is passed as a Cacheable, so the cache files it under its own getKey().
			paramConfigCache.put(paramConfig);
		}
	}

	public ParamConfigCache getParamConfigCache()
	{
		return paramConfigCache;
	}

	public void setParamConfigCache(ParamConfigCache paramDictCache)
	{
		this.paramConfigCache = paramDictCache;
	}

	public ParamConfigService getParamConfigService()
	{
		return paramConfigService;
	}

	public void setParamConfigService(ParamConfigService paramConfigService)
	{
		this.paramConfigService = paramConfigService;
	}

}
