/*
 * Registers a new data source with the running Spring container and writes a matching XML
 * definition from a FreeMarker template. createDateSource does both, while createDateSourceOnlyXml
 * writes only the file. Both do nothing for a null or empty saveName or a null dataSource. The
 * registered bean inherits from parentDataSource and gets url, username and a decrypted password.
 * When the configured driver class name contains db2, the url is rewritten to set currentSchema
 * from the user name, and the username comes from system config instead.
 */
package com.valvito.rmplatform.dao.support;

import com.valvito.rmplatform.context.ContextHolder;
import com.valvito.rmplatform.util.DESUtils;
import com.valvito.rmplatform.util.IoStreamUtil;
import com.valvito.rmplatform.util.MessageUtil;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

public class DynamicDataUtils {
	
	private static final String FSP = System.getProperty("file.separator");
	
	/**
	 * Requires the context from ContextHolder to be a ConfigurableApplicationContext backed by a
	 * DefaultListableBeanFactory, or the casts throw ClassCastException. The bean is registered
	 * under getDataSourceId().
	 */
	private static void addDataSourceBean(DynamicDataSource dataSource) {
		
		//获取ApplicationContext从ContextHolder(类似于WebApplicationContext)
		ApplicationContext context = ContextHolder.getApplicationContext();  
		
		//将上下文转换成ConfigurableApplicationContext
		ConfigurableApplicationContext configurableApplicationContext = (ConfigurableApplicationContext) context;
		
		//配置BeanDefinition
		DefaultListableBeanFactory defaultListableBeanFactory = (DefaultListableBeanFactory) configurableApplicationContext  
                .getBeanFactory();  
		
		BeanDefinitionBuilder beanDefinitionBuilder = BeanDefinitionBuilder.genericBeanDefinition();
			// Properties not added here are inherited from the bean definition named
			// parentDataSource.
			beanDefinitionBuilder.setParentName("parentDataSource");
			
			// In the DB2 branch the url is rewritten and the username is read from jdbc.username,
			// not from the data source.
			if(isDB2Driver()){
				beanDefinitionBuilder.addPropertyValue("url", autoGenerateUrlBySysconfigDBDriver(dataSource));
				
				beanDefinitionBuilder.addPropertyValue("username",autoGenerateUsernameBySysconfigDBUsername());
			}else{
				beanDefinitionBuilder.addPropertyValue("url", dataSource.getUrl());
				
				beanDefinitionBuilder.addPropertyValue("username",dataSource.getUserName());			
			}
			
			// The password goes through DESUtils.getDecryptString, so dataSource must hold it in
			// the form that method decrypts.
			beanDefinitionBuilder.addPropertyValue("password",DESUtils.getDecryptString(dataSource.getPassWord()));
			
		defaultListableBeanFactory.registerBeanDefinition(dataSource.getDataSourceId(), beanDefinitionBuilder.getRawBeanDefinition());
	}
	/**
	 * 
	 * @Title:  isDB2Driver   
	 * @Description:    判断是否是DB2数据库，按照系统配置文件中配置的driverClassName来进行判断   
	 * @return boolean  　　
	 */
	private static boolean isDB2Driver(){
		// The check is case-sensitive, so only the lowercase substring db2 matches; a missing or
		// empty key throws rather than defaulting to non-DB2.
		String sysMessage=MessageUtil.getSysMessage("jdbc.driverClassName");
		if(sysMessage!=null&&!"".equals(sysMessage)){
			if(sysMessage!=null&&sysMessage.contains("db2")){
				return true;
			}else{
				return false;
			}
		}else{
			throw new RuntimeException("sysConfig中的jdbc.driverClassName没有配置，请正确配置jdbc.driverClassName");
		}
	}
	/**
	 * 如果是DB2数据库，
	 * 必须要再url后面加上currentSchema=用户名字符串（用户名字符串必须是大写）
	 * @param dataSource
	 * @return
	 */
	private static String autoGenerateUrlBySysconfigDBDriver(DynamicDataSource dataSource){
		String sysMessage=MessageUtil.getSysMessage("jdbc.driverClassName");
		if(sysMessage!=null&&sysMessage.contains("db2")){
				String url;
				try {
					url = dataSource.getUrl();
					dataSource.setUrl(url.substring(0, url.indexOf("currentSchema"))+"currentSchema="+dataSource.getUserName().toUpperCase()+";");
				} catch (Exception e) {
					throw new RuntimeException("根据sysConfig中的jdbc.driverClassName判断该数据库为DB2,配置的url中不存在currentSchema字符串，正确配置url", e);
				}
				
				return dataSource.getUrl();
			
		}
		return dataSource.getUrl();
	}
	/**
	 * 
	 * @Title:  autoGenerateUsernameBySysconfigDBUsername   
	 * @Description:    如果判断该数据库是db2，从系统配置文件读取数据库用户名   
	 * @return String  　　
	 */
	private static String autoGenerateUsernameBySysconfigDBUsername(){
		String sysMessage=MessageUtil.getSysMessage("jdbc.username");
		if(sysMessage!=null&&!"".equals(sysMessage)){
			return sysMessage;
		}else{
			throw new RuntimeException("sysConfig中的jdbc.username没有配置，请正确配置jdbc.username");
		}
	}
	
	private static void createSpringDataSourceXML(String saveName,DynamicDataSource dataSource) {
		Configuration cfg = new Configuration();
		// Templates are loaded from the classpath root.
		cfg.setClassForTemplateLoading(DynamicDataUtils.class, "/");
		
		Template temp = null;
		try {
			temp = cfg.getTemplate("spring_datasource.ftl");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		FileWriter out = null;
		try {
			// Target is dataSource/applicationContext-dataSource-<saveName>.xml under the path
			// IoStreamUtil resolves; FileWriter overwrites an existing file.
			String path = IoStreamUtil.
					getWebInfAppFilePath("dataSource"+FSP+"applicationContext-dataSource-"+saveName+".xml");
			out = new FileWriter(new File(path));
			
			Map<String,Object> root = new HashMap<String,Object>();
			// The template sees the DynamicDataSource object under the name dataSource.
			root.put("dataSource", dataSource);
			temp.process(root, out);
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TemplateException e) {
			e.printStackTrace();
		} finally {
			try {
				if(out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void createDateSource(String saveName,DynamicDataSource dataSource) {
		if(saveName != null && !"".equals(saveName)
				&& dataSource != null) {
			//加入到spring容器中
			addDataSourceBean(dataSource);
			
			// Runs after addDataSourceBean, so on DB2 the file receives the url already rewritten
			// with currentSchema.
			createSpringDataSourceXML(saveName,dataSource);
		}
	}
	/**
	 * 
	 * @Title:  createDateSourceOnlyXml   
	 * @Description:    只在spring/dataSource目录中加xml文件    
	 * @param saveName
	 * @param dataSource void  　　
	 */
	public static void createDateSourceOnlyXml(String saveName,DynamicDataSource dataSource) {
		if(saveName != null && !"".equals(saveName)
				&& dataSource != null) {
			createSpringDataSourceXML(saveName,dataSource);
		}
	}
	
}
