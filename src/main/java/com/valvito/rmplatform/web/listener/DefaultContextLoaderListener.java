/*
 * Extends Spring's ContextLoaderListener so that startup does two things after the parent builds
 * and registers the root web application context: it logs a line and makes one system-setting read
 * through MessageUtil. The parent call comes first, so the context exists before the setting is
 * read.
 */
package com.valvito.rmplatform.web.listener;

import com.valvito.rmplatform.util.MessageUtil;

import javax.servlet.ServletContextEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * DefaultContextLoaderListener类用于继承 ContextLoaderListener类
 * 
 */
public class DefaultContextLoaderListener extends ContextLoaderListener {

	private final Log logger = LogFactory.getLog(getClass());

	/**
	 * 上下文信息初始化
	 */
	@Override
	public void contextInitialized(ServletContextEvent event) {
		super.contextInitialized(event);
		logger.info("load WebApplicationContext into ContextHolder");
		WebApplicationContextUtils.getWebApplicationContext(event.getServletContext());
		// 预先读取一次系统配置
		MessageUtil.getSysMessage("system.rulebase.debug", "true");
	}
}
