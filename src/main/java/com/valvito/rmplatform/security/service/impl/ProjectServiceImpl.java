/*
 * Manages projects. Lookups, saves and deletes go to ProjectDao, and sysConfig entries read
 * through MessageUtil supply JDBC settings and the paths of shell scripts run with CmdUtil.
 * saveProjectAfter builds or refreshes a project's "DS-<projectId>" data source from the project's
 * database credentials, or from the sysConfig credentials when the configured driver is DB2.
 * removeSelectedProjects removes a project in a fixed order: its sys_sec_project row by raw JDBC,
 * then its user links, then its data source bean definition and XML file. modifyDbPwd runs an
 * "alter user" statement after checking the name and the decrypted password against an identifier
 * pattern.
 */
package com.valvito.rmplatform.security.service.impl;

import com.valvito.rmplatform.components.security.userdetails.UserInfo;
import com.valvito.rmplatform.context.ContextHolder;
import com.valvito.rmplatform.dao.support.DynamicDataSource;
import com.valvito.rmplatform.dao.support.DynamicDataUtils;
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.exception.RMPRuntimeException;
import com.valvito.rmplatform.security.dao.ProjectDao;
import com.valvito.rmplatform.security.entity.Project;
import com.valvito.rmplatform.security.listener.ProjectDsStartupInitializingBean;
import com.valvito.rmplatform.security.service.ProjectService;
import com.valvito.rmplatform.security.service.UserProjectService;
import com.valvito.rmplatform.security.util.CmdUtil;
import com.valvito.rmplatform.util.BeanUtils;
import com.valvito.rmplatform.util.DESUtils;
import com.valvito.rmplatform.util.JdbcUtil;
import com.valvito.rmplatform.util.MessageUtil;
import com.valvito.rmplatform.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.io.Resource;
import org.springframework.util.StringUtils;

/**
 * 工程Server实现类
 */
public class ProjectServiceImpl implements ProjectService {
	
	/**
	 * sysConfig keys whose values are script paths; invokeInsertScript, invokeRemoveScript and
	 * invokeSynchronousUserScript read them and run them with arguments appended.
	 */
	private static final String FTP_CREATE_PROJECT = "FTP_CREATE_PROJECT";
	private static final String FTP_DROP_PROJECT = "FTP_DROP_PROJECT";
	private static final String FTP_SYNCHRONOUS_PROJECT = "FTP_SYNCHRONOUS_PROJECT";
	private static Logger log = Logger.getLogger(ProjectServiceImpl.class);
	/**
	 * A letter followed by letters, digits, "_", "$" or "#"; "proj_01" matches, "1abc" and "a b"
	 * do not. modifyDbPwd needs this because it places the values straight into the SQL text
	 * rather than binding them.
	 */
	private static final Pattern DB_IDENTIFIER = Pattern.compile("\\p{L}[\\p{L}\\p{N}_$#]*");
	private ProjectDao projectDao;
	private UserProjectService userProjectService;

	public void setUserProjectService(UserProjectService userProjectService) {
		this.userProjectService = userProjectService;
	}

	public void setProjectDao(ProjectDao projectDao) {
		this.projectDao = projectDao;
	}

	public Page<Project> findProjectByPage(Map<String, Object> params,
			int pageNo, int pageSize, String orderBy, Boolean isAsc) {

		return projectDao.selectProjectByPage(params, pageNo, pageSize, orderBy, isAsc);
	}

	public List<Project> findAllProject() {
		return projectDao.selectProjectAll();

	}

	public Project findProjectById(String projectId) {
		// Integer.valueOf throws NumberFormatException for a non-numeric or empty id.
		return projectDao.selectProjectById(Integer.valueOf(projectId));

	}

	public Project saveProject(Project project) {
		return projectDao.insertOrUpdateProject(project);
	}

	/**
	 * 
	 * 这个方法主要是为了用户更改或新增项目结点之后，自动建连接
	 * @param projectId 为空时表示新增，否则为修改
	 */
	public void saveProjectAfter(String projectId, Project pro, UserInfo userInfo)   {
		
		//1.根据projectId来判定是新增还是修改
		boolean isInsert = false;
		// A null or empty projectId means insert; any other value means update, and it is used for
		// nothing else.
		if( StringUtil.isNullOrEmpty(projectId)){
			isInsert = true;
		}
		
		//2.根据isInsert的值，来进行不同的创建连接处理
		String url = MessageUtil.getSysMessage("jdbc.url");
		// Outside DB2 the project's own credentials are used, and the shared jdbc.url stays as it
		// is.
		String userName = pro.getDbUserName();
		String password = pro.getDbUserPwd();
		if( isDB2Driver() ){
			//在sysConfig中，默认jdbc url字符串中不是有currentSchema=，若没有，则出异常，无法继续创建                                                                      	
			url = url.substring(0, url.indexOf("currentSchema")) + "currentSchema=" + pro.getDbUserName().toUpperCase() + ";";	
			//使用在sysConfig中配置的jdbc.username作为userName
			userName = autoGenerateUsernameBySysconfig();
			//使用在sysConfig中配置的jdbc.password作为password
			password = autoGeneratePasswordBySysconfig();
		}
		// The data source id comes from pro, not from the projectId argument, so pro must already
		// carry its project id.
		if(isInsert) {
			DynamicDataSource dds = new DynamicDataSource();
			dds.setUrl(url);
			dds.setDataSourceId("DS-" + pro.getProjectId());
			dds.setUserName(userName);
			dds.setPassWord(password);
			
			DynamicDataUtils.createDateSource(dds.getDataSourceId(), dds)	;	 
		}else {
			//修改，可能会出现项目所对应的数据源不存在，所以这时候应该创建项目所对应的数据源
			BasicDataSource dataSource = null;
			try {
				// Throws if no "DS-<id>" bean exists or if it is not a BasicDataSource, which
				// sends control to the catch block to create one.
				dataSource = (BasicDataSource) ContextHolder.getBean("DS-" + pro.getProjectId());
				// The live pool receives the decrypted password, while the DynamicDataSource below
				// receives the value as stored.
				dataSource.setPassword(DESUtils.getDecryptString(password));
				DynamicDataSource dds = new DynamicDataSource();
				dds.setUrl(url);
				dds.setDataSourceId("DS-" + pro.getProjectId());
				dds.setUserName(userName);
				dds.setPassWord(password);
				// The bean already exists here, so only its XML definition is rewritten, not the
				// bean.
				DynamicDataUtils.createDateSourceOnlyXml(dds.getDataSourceId(), dds)	;
			}
			catch(Exception e) { 
				//当上述的dataSource中拿不到对应的数据源的时候，重新创建数据源
				DynamicDataSource dds = new DynamicDataSource();
				dds.setUrl(url);
				dds.setDataSourceId("DS-" + pro.getProjectId());
				dds.setUserName(userName);
				dds.setPassWord(password);
				// Any exception in the try block, including one thrown after the bean was found,
				// ends here and leads to a full create.
				DynamicDataUtils.createDateSource(dds.getDataSourceId(), dds);
			}
		}
	}

	private static boolean isDB2Driver() {
		String sysMessage = MessageUtil.getSysMessage( "jdbc.driverClassName"  );
		// An empty or missing driver name fails fast, so every caller of saveProjectAfter needs
		// jdbc.driverClassName set.
		if (sysMessage == null || "".equals(sysMessage))
			throw new RuntimeException("sysConfig中的jdbc.driverClassName没有配置，请正确配置jdbc.driverClassName");
		// The test is a case-sensitive substring match, so only a name containing lowercase "db2"
		// selects the DB2 path.
		return sysMessage != null && sysMessage.contains("db2");
	}
	
	/**
	 * 自动生成用户名，只能使用默认用户名
	 */
	private static String autoGenerateUsernameBySysconfig() {
		String	 username = MessageUtil.getSysMessage( "jdbc.username"  ) ;
		if (username == null || "".equals(username))
			throw new RuntimeException("sysConfig中的jdbc.username没有配置，请正确配置jdbc.username");
		
		return username ;
	}
	
	/**
	 * 自动生成密码只能使用默认密码
	 */
	private static String autoGeneratePasswordBySysconfig() {
		
		String	 password = MessageUtil.getSysMessage( "jdbc.password"  ) ;
		if (password == null || "".equals(password))
			throw new RuntimeException("sysConfig中的jdbc.password没有配置，请正确配置jdbc.password");
		
		return password;
	}

	/**
	 * 一个个地删除，出现异常后，不影响其他的删除
	 * @param ids
	 * @return 删除的记录数
	 */
	private int removeProjectOneByOne(int[] ids) {
		// Adds up the row counts from the DAO. Example: for ids {3,5,7}, if deleting 5 throws, the
		// result is the count for 3 plus the count for 7.
		int rs = 0;
		for (int i = 0; i < ids.length; i++) {
			try {
				rs += projectDao.deleteProjectById(ids[i]);
			} catch (Exception e) {
				log.error("删除id为" + ids[i] + "的project时异常", e);
			}
		}
		return rs;
	}
    /**
     * 工程建表
     */
	public void invokeInsertScript(Project p,UserInfo userInfo) {
		
		
		Project project = null;
		try {
			// The decrypted password is written to the clone, and the script reads the clone. If
			// cloning fails, the exception is only printed and project remains null.
			project = ( Project )BeanUtils.cloneBean(p);
			project.setDbUserPwd(DESUtils.getDecryptString(project.getDbUserPwd()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String ftp_create_project = MessageUtil.getSysMessage(FTP_CREATE_PROJECT);
		if (StringUtil.isNullOrEmpty(ftp_create_project)) {
			log.error("FTP_CREATE_PROJECT脚本位置配置为空");
			throw new RMPRuntimeException("FTP_CREATE_PROJECT脚本位置配置为空");
		}
		File dir = new File(ftp_create_project);
		if( !dir.exists() ) {
			log.error("脚本 "+ftp_create_project+" 不存在");
			throw new RMPRuntimeException("脚本 "+ftp_create_project+" 不存在");
		}
		// Arguments are joined with single spaces, e.g. "/opt/create.sh P1 pw": the script path,
		// the database user name and the decrypted password.
		ftp_create_project = ftp_create_project + " " + project.getDbUserName() +" "+project.getDbUserPwd() ;
		CmdUtil.execScript(ftp_create_project);
	}
	/**
	 * 删除项目
	 */
	public void invokeRemoveScript(String projectId) {
		
		String ftp_drop_project = MessageUtil.getSysMessage(FTP_DROP_PROJECT);
		
		if (StringUtil.isNullOrEmpty(ftp_drop_project)) {
			log.error("FTP_DROP_PROJECT脚本位置配置为空");
			throw new RMPRuntimeException("FTP_DROP_PROJECT脚本位置配置为空");
		}
		
		File dir = new File(ftp_drop_project);
		if( !dir.exists() ) {
			log.error("FTP_DROP_PROJECT脚本位置配置错误");
			throw new RMPRuntimeException("FTP_DROP_PROJECT脚本位置配置错误");
		}
		
		// The script receives the project id as its only argument.
		ftp_drop_project = ftp_drop_project + " " + projectId;
		
		CmdUtil.execScript(ftp_drop_project);
    }

	public void invokeSynchronousUserScript(Project project) {
		String ftp_synchronous_project = MessageUtil.getSysMessage(FTP_SYNCHRONOUS_PROJECT);
		
		if (StringUtil.isNullOrEmpty(ftp_synchronous_project)) {
			log.error("ftp_synchronous_project脚本位置配置为空");
			throw new RMPRuntimeException("ftp_synchronous_project脚本位置配置为空");
		}
		
		File dir = new File(ftp_synchronous_project);
		if( !dir.exists() ) {
			log.error("FTP_DROP_PROJECT脚本位置配置错误");
			throw new RMPRuntimeException("FTP_DROP_PROJECT脚本位置配置错误");
		}
		
		// Both ids are passed, child first, e.g. "sync.sh 12 3", so a project with no parent is
		// rejected before any script runs.
		if (project.getParentProject() == null) {
			throw new RMPRuntimeException("该工程无上级工程，无法进行同步");
		}
		
		ftp_synchronous_project = ftp_synchronous_project + " " + project.getProjectId() + " " + project.getParentProject().getProjectId();
		
		CmdUtil.execScript(ftp_synchronous_project);
	}
	
	public void invokeSynchronousAdminScript() {
	}
	
	/**
	 * true 存在子工程 false 不存在子工程
	 */
	public boolean findHasParentProject(String[] projectIds) {
		// Returns true as soon as any non-empty id has at least one child project. Empty entries
		// are skipped, and an empty array gives false.
		for (String projectId : projectIds) {
			if (StringUtil.isNotNullOrEmpty(projectId)) {
				List<Project> projects = projectDao.selectProjectsByParentProjectId(Integer.parseInt(projectId));
				if (projects != null && projects.size() > 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 删除工程
	 * @param projectIds
	 * @return 删除的记录数
	 */
	public int removeProjectByIds(String[] projectIds) {
		// Every id is parsed before any delete, so one non-numeric entry throws
		// NumberFormatException and nothing is removed.
		int[] ids = new int[projectIds.length];
		for (int i = 0; i < projectIds.length; i++) {
			ids[i] = Integer.parseInt(projectIds[i]);
		}

		return this.removeProjectOneByOne(ids);

	}

	
	public List<Project> findProjectByUserId(String orderBy, Boolean isAsc,
			String userId) {
		return projectDao.findProjectByUserId(orderBy, isAsc, userId);
	}

	public Project findProjectByIdWithDecode(String projectId) {
		Project project = findProjectById( projectId );
		// Changes the password on the returned object to plain text; a missing project makes this
		// line throw NullPointerException.
		project.setDbUserPwd(DESUtils.getDecryptString(project.getDbUserPwd()));
		return project;
	}

	public Page findProjectByUserAndPage(Map params, int pageNo, int pageSize,
            String orderBy, Boolean isAsc, String userId) {
	   return projectDao.findProjectByUserId(  params,  pageNo,  pageSize,
	             orderBy,  isAsc,  userId) ;
	}

	public void removeSelectedProjects(String[] ids) {
		// Runs first and throws RMPRuntimeException on SQL failure, which stops the link and data
		// source cleanup. Failures in the later steps are only logged.
		this.syncRemoveCascade(ids);
		try {
			userProjectService.removeUserProjectByProjectIds(ids);
		} catch (Exception e) {
			log.error("删除级联的UserProject失败");
			e.printStackTrace();
		}
        try {
            try {
                this.removeProjectDS(ids);
            } catch (Exception e) {
            	log.error("删除project时，删除WEB-INF/config/dataSource/的xml出错",e);
            }
            
        } catch (Exception e) {
        	log.error("删除Project失败");
            e.printStackTrace();
        }
		
	}

	private void syncRemoveCascade(String[] ids) {
		DataSource ds = (DataSource)ContextHolder.getBean("dataSource");
		//同步删除数据库（rmp）中sys_sec_project的工程记录
		Connection conn = null;
		PreparedStatement stm = null;
		// Builds one "?" per id and trims the trailing comma, e.g. {"4","9"} gives "in (?,?)". ids
		// must be non-empty, or substring(0, -1) throws.
		StringBuffer buffer = new StringBuffer();
		for (String string : ids) {
			buffer.append("?,");
		}
		try {
	        conn = ds.getConnection();
	        String sql = "delete from sys_sec_project where project_id in ("+buffer.substring(0, buffer.length() - 1)+")";
	        stm = conn.prepareStatement(sql);
	        for (int i = 0; i < ids.length; i++) {
	        	stm.setString(i + 1, ids[i]);
	        }
	        stm.execute();
        } catch (SQLException e) {
        	e.printStackTrace();
        	throw new RMPRuntimeException("同步删除工程业务关联出错");
        } finally {
        	// Closes the statement and connection whether the delete succeeds or fails.
        	JdbcUtil.close(null, stm, conn);
        }
	}
	
	private void removeProjectDS(String[] ids) {
		ApplicationContext applicationContext = ContextHolder.getApplicationContext();
		 // The matching XML files are listed once, before the loop, and each id is checked against
		 // that same list.
		 Resource[] resources = this.getDataSourceXML( applicationContext,
				 ProjectDsStartupInitializingBean.dictFilePath );
		DefaultListableBeanFactory beanFactory = (DefaultListableBeanFactory) ((ConfigurableApplicationContext) applicationContext).getBeanFactory();
		for (String id : ids) {
			// Removing the bean definition unregisters that project's data source from the live
			// context.
			if (beanFactory.containsBeanDefinition("DS-" + id)) {
				// 关闭并注销工程的数据源
				beanFactory.removeBeanDefinition("DS-" + id);
			}
			if(this.hasXMLWithProject(id,resources)){
				//存在与此projectId匹配的XML
				String fileStr = ProjectDsStartupInitializingBean.dictFilePath.replaceAll( "\\*", id);
				
				Resource resource = applicationContext
                .getResource( fileStr );
				try {
					File file = resource.getFile();
					if(file.exists()&&file.isFile()){
						file.delete();
					}
                } catch (IOException e) {
                	// A resource that cannot be resolved to a file stops the loop, so ids after it
                	// are not cleaned up.
                	throw new RuntimeException( fileStr + "没有找到该文件!",e);
                }
			}
		}
	}
	
	private boolean hasXMLWithProject(String projectId, Resource[] resources) {
		//-DS-XXX，取出XXX,跟传入的projectId值，进行是否相等
		if (resources != null){
			for (Resource resource : resources) {
				// Takes the text between the last "-DS-" and the last ".xml", so "exam-DS-4SG.xml"
				// yields "4SG", then compares it with the id ignoring case.
				String fileName = resource.getFilename();
				//exam-DS-4SG.xml
				String XMLId = fileName.substring
				(fileName.lastIndexOf("-DS-")+
						4,
						fileName.lastIndexOf(".xml"));
				if (StringUtils.hasLength(XMLId)
						 && XMLId.equalsIgnoreCase(projectId.toString()))
					return true;
			}		
		}
		return false;
	}
	
	
	private Resource[] getDataSourceXML(ApplicationContext applicationContext,
			String dictFilePath) {
		try {
			// On IOException the error is logged and null is returned instead of throwing.
			return applicationContext.getResources( dictFilePath );
		} catch (IOException e) {
			log.error(dictFilePath + "该路径配置不正确");
			e.printStackTrace();
		}
		return null;
	}
	
	public List<Project> findMasterProject() {
	    return projectDao.selectMasterProject();
	}
	
	public Project getProjectByDbUserName(String dbUserName) {
	    return projectDao.selectProjectByDbUserName(dbUserName);
	}

    /**
     * 更改工程对应数据库用户的密码。
     */
    public void modifyDbPwd(Project project) {
        String dbUserName = project.getDbUserName();
        // The stored password is decrypted first, and that plain value is what gets validated and
        // sent.
        String dbUserPwd = DESUtils.getDecryptString(project.getDbUserPwd());
        if (!isDbIdentifier(dbUserName) || !isDbIdentifier(dbUserPwd)) {
            throw new RMPRuntimeException("同步工程对应数据库密码出错");
        }
        DataSource ds = (DataSource)ContextHolder.getBean("dataSource");
        Connection conn = null;
        PreparedStatement pstmt = null;
        
        try {
            conn = ds.getConnection();
            // Gives, for example, "alter user PROJ1 identified by pw1" once both values have
            // passed isDbIdentifier.
            String sql = "alter user " + dbUserName + " identified by " + dbUserPwd;
            pstmt = conn.prepareStatement(sql);
            pstmt.execute();
        } catch (SQLException e) {
            e.printStackTrace();
            // Any SQL failure is printed and rethrown with the same message used for a failed
            // validation.
            throw new RMPRuntimeException("同步工程对应数据库密码出错");
        } finally {
            JdbcUtil.close(null, pstmt, conn);
        }
    }

    private static boolean isDbIdentifier(String value) {
        return value != null && DB_IDENTIFIER.matcher(value).matches();
    }

    /**
     * 仅仅保存flag字段。
     */
	public void saveProjectFlagOnly(Project project) {
		// Uses the same DAO call as saveProject, so the whole object is passed, and the returned
		// project is ignored.
		projectDao.insertOrUpdateProject(project);
	}

	public Date findProjectAsOfDate(String projectId) {				
		return projectDao.selectProjectAsOfDate(projectId);
	}
    
}
