/*
 * Keeps the Spring ApplicationContext in a static field so code outside Spring can fetch beans
 * through getBean. Spring fills the field when it calls setApplicationContext on this bean. Until
 * then the field is null.
 */
package com.valvito.rmplatform.context;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Spring 的 ApplicationContext 上下文
 * 
 */
public class ContextHolder implements ApplicationContextAware {

	private static final String CONTEXT_HOLDER_NAME = "contextHolder";

	private static ApplicationContext applicationContext;

    private ContextHolder() {
    }

	/* (non-Javadoc)
	 * @see org.springframework.context.ApplicationContextAware#setApplicationContext(org.springframework.context.ApplicationContext)
	 */
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {

		// The field is static, so the last context to initialise such a bean is the one every
		// caller sees.
		ContextHolder.applicationContext = applicationContext;
	}
	
	private static ContextHolder getInstance(){
		
		return (ContextHolder)ContextHolder.applicationContext.getBean(CONTEXT_HOLDER_NAME, ContextHolder.class);
	}

	/**
	 * 获取spring bean
	 * @param beanId
	 * @return
	 */
	public static Object getBean(String beanId){
		return getApplicationContext().getBean(beanId);
	}
	
	/**
	 * 获取ApplicationContext
	 * @return
	 */
	public static ApplicationContext getApplicationContext(){
			
		return ContextHolder.applicationContext;
	}

}
