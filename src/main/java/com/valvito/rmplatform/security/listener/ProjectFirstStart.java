/*
 * Uses the shared application context to fetch the bean "projectFirstBean" and then remove its
 * definition from the bean factory. Fetching creates the bean if it does not exist yet, so its
 * setup runs at most once before the definition is gone. Any BeansException from fetching or
 * removal is swallowed, so a missing bean is not an error. The context must be a
 * ConfigurableApplicationContext backed by a DefaultListableBeanFactory, or the casts throw
 * ClassCastException.
 */
package com.valvito.rmplatform.security.listener;

import com.valvito.rmplatform.context.ContextHolder;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

public class ProjectFirstStart {
	
	public static void IsProjectFirst(){

		
		ApplicationContext context = ContextHolder.getApplicationContext();
		ConfigurableApplicationContext configurableApplicationContext = (ConfigurableApplicationContext) context;  
		DefaultListableBeanFactory defaultListableBeanFactory = (DefaultListableBeanFactory)configurableApplicationContext.getBeanFactory( );  
		try {
			context.getBean("projectFirstBean");  
			defaultListableBeanFactory.removeBeanDefinition("projectFirstBean");  
		} catch (BeansException exception) {  
			// bean不存在时忽略
		}  
	}
}
