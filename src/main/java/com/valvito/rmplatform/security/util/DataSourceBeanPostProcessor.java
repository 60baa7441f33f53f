/*
 * Spring post-processor that, after each bean is initialized, replaces the password of every
 * commons-dbcp BasicDataSource with its DESUtils decryption. The beans named "defaultDataSource"
 * and "parentDataSource" are left as they are.
 */
package com.valvito.rmplatform.security.util;

import com.valvito.rmplatform.util.DESUtils;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;

public class DataSourceBeanPostProcessor implements BeanPostProcessor {

	protected final Log logger = LogFactory.getLog(this.getClass());

	@Override
	public Object postProcessAfterInitialization(Object bean, String beanName)
		throws BeansException {
		try {

			if (bean instanceof BasicDataSource) {
				//defaultDataSource 与 parentDataSource 不做密码解密
				if("defaultDataSource".equals(beanName) || "parentDataSource".equals(beanName)){
					return bean;
				}
				BasicDataSource dataSource = (BasicDataSource) bean;				
				logger.info("set:" + beanName);
				// If decryption throws a RuntimeException, the stored password stays unchanged and
				// the bean is still returned.
				try {
					dataSource.setPassword(DESUtils.getDecryptString(dataSource.getPassword()));
				} catch (RuntimeException e) {
					logger.info("解密出错，维持原密码输出");
					e.printStackTrace();
				}
				
				return dataSource;
			}
			
		} catch (Exception e){
			logger.error("设置beanName:" + beanName + " 时错误" , e);
		}
		
		return bean;
	}

	@Override
	public Object postProcessBeforeInitialization(Object bean, String beanName)
		throws BeansException {
		return bean;
	}

}
