package com.valvito.rmplatform.security.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.valvito.rmplatform.components.security.cache.ParamConfigCache;
import com.valvito.rmplatform.security.entity.ParamConfig;

/** The parameter cache (what SysParamUtil reads) follows each save, rename, status change and delete. */
public class ParamConfigCacheTest {

	private static ClassPathXmlApplicationContext ctx;
	private static ParamConfigService service;
	private static ParamConfigCache<String> cache;

	@BeforeClass
	public static void start() {
		ctx = new ClassPathXmlApplicationContext("system-test-context.xml");
		service = (ParamConfigService) ctx.getBean("paramConfigService");
		// Unchecked cast: the bean is assumed to hold String values.
		cache = (ParamConfigCache<String>) ctx.getBean("paramConfigCache");
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	private static ParamConfig param(String uuid, String paramId, String value, String status) {
		ParamConfig p = new ParamConfig();
		p.setUuid(uuid);
		p.setParamId(paramId);
		p.setParamValue(value);
		p.setStatus(status);
		return p;
	}

	@Test
	public void cacheFollowsSaveRenameStatusAndDelete() {
		// An empty uuid saves a new row. The returned uuid is reused for the edits below.
		String uuid = service.saveParam(param("", "pageTitle", "A", "1")).getUuid();
		assertEquals("A", cache.getValue("pageTitle"));

		// the form posts a new object with the stored uuid: the old key goes, the new one comes
		service.saveParam(param(uuid, "siteTitle", "B", "1"));
		assertNull(cache.getValue("pageTitle"));
		assertEquals("B", cache.getValue("siteTitle"));

		// as at startup, only active parameters are cached
		service.saveParam(param(uuid, "siteTitle", "C", "0"));
		assertNull(cache.getValue("siteTitle"));
		// Back to status 1, the parameter is cached again with its new value.
		service.saveParam(param(uuid, "siteTitle", "D", "1"));
		assertEquals("D", cache.getValue("siteTitle"));

		// Removal clears both the cache entry and the row.
		service.removeParam(uuid);
		assertNull(cache.getValue("siteTitle"));
		assertNull(service.findParamById(uuid));
	}
}
