/*
 * Builds one ClassPathXmlApplicationContext from applicationContext-resource.xml when the class
 * loads and hands it out through getInstance().getContext(). If loading fails, the exception is
 * only printed and getContext returns null.
 */
package com.valvito.rmplatform.context;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class SpringContextHelper {
	private static SpringContextHelper SpringContext = new SpringContextHelper();

	private ApplicationContext context = null;

	private SpringContextHelper() {
		initContext();
	}

	private void initContext(){
		try {
			 context = new ClassPathXmlApplicationContext(new String[] {"applicationContext-resource.xml"});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static SpringContextHelper getInstance() {
		return SpringContext;
	}

	public ApplicationContext getContext() {
		return context;
	}
}
