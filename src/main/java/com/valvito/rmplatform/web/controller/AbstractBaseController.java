/*
 * Base for Spring MVC controllers: every subclass gets a commons-logging logger named after its
 * runtime class, and it logs its class name once when an instance is constructed.
 */
package com.valvito.rmplatform.web.controller;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.mvc.Controller;

/**
 * AbstractBaseController表示控制器抽象类，集成了Controller接口
 *
 */
public abstract class AbstractBaseController implements Controller {
	
	protected Log log = LogFactory.getLog(this.getClass());
	
	public AbstractBaseController(){
		log.info("Init controller: " + this.getClass().getName());
	}
}
