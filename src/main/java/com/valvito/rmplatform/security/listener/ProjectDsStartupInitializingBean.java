/*
 * On every ContextRefreshedEvent, finds the data source XML files that match a pattern and loads
 * every project through the projectService bean. For each project with no matching file, it builds
 * a DynamicDataSource and hands it to DynamicDataUtils. Spring must call setApplicationContext
 * before the event arrives, since both the file scan and the bean lookup use that field.
 * Connection settings come from sysConfig through MessageUtil, and missing keys raise
 * RuntimeException.
 */
package com.valvito.rmplatform.security.listener;

import com.valvito.rmplatform.dao.support.DynamicDataSource;
import com.valvito.rmplatform.dao.support.DynamicDataUtils;
import com.valvito.rmplatform.security.entity.Project;
import com.valvito.rmplatform.security.service.ProjectService;
import com.valvito.rmplatform.util.MessageUtil;

import java.io.IOException;
import java.util.List;

import junit.framework.Assert;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.core.io.Resource;
import org.springframework.util.StringUtils;

public class ProjectDsStartupInitializingBean implements ApplicationListener,
		ApplicationContextAware { 

	protected final Log logger = LogFactory.getLog(getClass());

	private ApplicationContext applicationContext; // Spring容器
	
	/**
	 * 动态数据源XML所在路径
	 */
	private static final String FSP = System.getProperty("file.separator");
	/**
	 * Matches names such as applicationContext-dataSource-DS-12.xml, whose id part after "DS-" is
	 * compared with project ids.
	 */
	public static final String dictFilePath =  FSP + "WEB-INF" + FSP + "config" + FSP + "dataSource" + FSP  
							+ "applicationContext-dataSource-DS-*.xml";
	
	/**
	 * 判断是否为db2的driver
	 * 
	 * @return
	 */
	private static boolean isDB2Driver() {
		// Throws when the key is missing or empty; otherwise true only if the class name contains
		// lowercase "db2", because the check is case-sensitive.
		String sysMessage = MessageUtil.getSysMessage("jdbc.driverClassName");
		if(null==sysMessage||"".equals(sysMessage)){
			throw new RuntimeException("sysConfig中的jdbc.driverClassName没有配置，请正确配置jdbc.driverClassName");
		}
		return sysMessage != null && sysMessage.contains("db2");
	}
	
	/**
	 * 从sysConfig读取登陆用户名
	 * 
	 * @return
	 */
	private static String autoGenerateUsernameBySysconfig() {
		// Like the password reader below, this rejects a null or empty value with RuntimeException
		// rather than returning a default.
		String username = MessageUtil.getSysMessage("jdbc.username");
		if((null==username)||"".equals(username)){
			throw new RuntimeException("sysConfig中的jdbc.username没有配置，请正确配置jdbc.username");
		}
		
		return username;
	}
	
	/**
	 * 从sysConfig读取登陆密码
	 * 
	 * @return
	 */
	private static String autoGeneratePasswordBySysconfig() {
		String password = MessageUtil.getSysMessage("jdbc.password");
		if((null==password)||"".equals(password)){
			throw new RuntimeException("sysConfig中的jdbc.password没有配置，请正确配置jdbc.password");
		}
		return password;
	}

	/**
	 * 方法说明 若有新数据源产生，在xml文件生成动态数据源（生成）
	 * 
	 * @param project
	 */
	private void createXML(Project project) {

		String url = MessageUtil.getSysMessage("jdbc.url");
		String userName = project.getDbUserName();
		String password = project.getDbUserPwd();
		
		if(isDB2Driver()){
			url = url.substring(0,url.indexOf("currentSchema")) + "currentSchema="+ project.getDbUserName().toUpperCase() +";";
			userName = autoGenerateUsernameBySysconfig();
			password = autoGeneratePasswordBySysconfig();
		}

		DynamicDataSource dds = new DynamicDataSource();
		dds.setUserName(userName);
		dds.setPassWord(password);
		// The "DS-" prefix matches the file pattern, so the file generated for project 12 is found
		// on the next refresh and is not built again.
		dds.setDataSourceId("DS-" + project.getProjectId()); // 项目编号作为数据源Id
		dds.setUrl(url);
		// 生成xml及数据源
		DynamicDataUtils.createDateSource(dds.getDataSourceId(), dds);
	}

	/**
	 * 方法说明 检查false为dataSource文件夹下不存在该项目Id的DS数据源配置XML
	 * 
	 * @param project
	 * @return
	 */
	private boolean hasXMLWithProject(Project project, Resource[] resources) {
		if (resources != null && resources.length > 0) {
			for (Resource resource : resources) {
				String fileName = resource.getFilename();
				// Takes the text between the last "-DS-" and ".xml", e.g.
				// "applicationContext-dataSource-DS-12.xml" gives "12"; null or empty resources
				// return false, so every project is then treated as missing.
				String XMLId = fileName.substring(fileName.lastIndexOf("-DS-") + 4, fileName.lastIndexOf(".xml"));
				if (StringUtils.hasLength(XMLId) && XMLId.equalsIgnoreCase(project.getProjectId().toString())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 方法说明（获得所有DS配置XML）
	 * 
	 * @return
	 */
	private Resource[] getDataSourceXML(ApplicationContext context,
			String dictFilePath) {
		try {
			// Reads from the field rather than the context parameter; an IOException is logged and
			// null is returned, which leads every project to be created.
			return this.applicationContext.getResources(dictFilePath);
		} catch (IOException e) {
			logger.error(dictFilePath + "该路径配置不正确");
			return null;
		}
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
	}

	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		if (event instanceof ContextRefreshedEvent) {
			// 为DB中缺少数据源配置XML的项目生成数据源，确保在spring池内
			Resource[] resources = getDataSourceXML(applicationContext,
					dictFilePath); // 获取所有dataSource路径
			ProjectService projectService = (ProjectService) applicationContext.getBean("projectService"); // 获取projectService接口
			Assert.assertNotNull(projectService);
			// Runs on each refresh event, including repeated or child-context refreshes, and only
			// projects still missing a file are built.
			List<Project> projects = projectService.findAllProject();
			for (Project project : projects) {
				if (!hasXMLWithProject(project, resources)) {
					createXML(project);
				}
			}
			logger.info("ProjectDS from db is create success and put them in spring pool");

		}
	}
}
