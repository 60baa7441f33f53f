/*
 * Serves console pages and JSON endpoints that list database schemas ("users") and their tables,
 * choosing among three metadata readers by testing the configured JDBC driver class name for
 * "oracle", then "sqlserver", then "db2" (case-sensitive contains, first match wins). The page
 * methods put currentUser, users and userTableModels into request attributes and return a view
 * name. listAllUser and listAllUserXmlJson write JSON straight to the response. The current user
 * comes from jdbc.username for Oracle and is cut out of jdbc.url for SQL Server and DB2.
 */
package com.valvito.rmplatform.components.console.web;

import com.valvito.rmplatform.components.codegen.DBMetadataInfoReader;
import com.valvito.rmplatform.components.codegen.DBMetadataReader;
import com.valvito.rmplatform.components.metadata.MetaModel;
import com.valvito.rmplatform.util.MessageUtil;
import com.valvito.rmplatform.util.StringUtil;
import com.valvito.rmplatform.web.action.BaseAction;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JsonConfig;
import net.sf.json.util.CycleDetectionStrategy;
import net.sf.json.util.PropertyFilter;

public class DriverBeanUserTablePreviewAction extends BaseAction {

	/**
	 * All three readers are fetched by bean name when the action is constructed; only the Oracle
	 * branches use the DBMetadataInfoReader-typed one.
	 */
	private DBMetadataInfoReader dbReader = (DBMetadataInfoReader) getBean("dbMetadataReadService");
	private DBMetadataReader dbReaderSqlServer = (DBMetadataReader) getBean("dbMetadataReadService2");
	private DBMetadataReader dbReaderDb2 = (DBMetadataReader) getBean("dbMetadataReadServiceDb2");
	
	/**
	 * Read once per action instance; if it is null, every driver branch below is skipped.
	 */
	private String driverClassName=MessageUtil.getSysMessage("jdbc.driverClassName");
	
	/**
	 * 查询所有表
	 * @return
	 */
	public String listAllUserTables()
	{
		if(this.driverClassName !=null && this.driverClassName.contains("oracle")){
			String currentUser = MessageUtil.getSysMessage("jdbc.username");
			// jdbc.username must be set, because it is upper-cased with no null check.
			getHttpRequest().setAttribute("currentUser", currentUser.toUpperCase());
			
			List<String> users = dbReader.getAllUsers();
			getHttpRequest().setAttribute("users", users);
			Map params = super.getRequestParams();
			// Both values may be null when the request omits them, and are passed to the reader as
			// they are.
			String user = (String)params.get("user");
			String tableName = (String)params.get("tableName");
			
			List<MetaModel> models = dbReader.getAllTables(tableName, user);
			getHttpRequest().setAttribute("userTableModels", models);
		}else if(this.driverClassName !=null && this.driverClassName.contains("sqlserver")){
			String url = MessageUtil.getSysMessage("jdbc.url");
			String currentUser = url.substring(url.lastIndexOf("=")+1).trim();
			getHttpRequest().setAttribute("currentUser", currentUser.toUpperCase());
			
			List<String> users = dbReaderSqlServer.getAllUsers();
			getHttpRequest().setAttribute("users", users);
			Map params = super.getRequestParams();
			String user = (String)params.get("user");
			String tableName = (String)params.get("tableName");
			
			List<MetaModel> models = dbReaderSqlServer.getAllTables(tableName, user);
			getHttpRequest().setAttribute("userTableModels", models);
		}else if(this.driverClassName !=null && this.driverClassName.contains("db2")){
			// The DB2 branch sets no currentUser attribute.
			List<String> users = dbReaderDb2.getAllUsers();
			getHttpRequest().setAttribute("users", users);
			Map params = super.getRequestParams();
			String user = (String)params.get("user");
			String tableName = (String)params.get("tableName");
			
			List<MetaModel> models = dbReaderDb2.getAllTables(tableName, user);
			getHttpRequest().setAttribute("userTableModels", models);
		}
		
		
		// The view name is returned even when no driver branch matched, in which case no
		// attributes are set.
		return "list";
	}
	
	/**
	 * 从数据库生成模型到本地
	 * @return
	 */
	public String toGenMetaTable() {
		String[] tableNames = super.getHttpRequest().getParameterValues("tableName");
		
		if(this.driverClassName !=null && this.driverClassName.contains("oracle")){
			
		}else if(this.driverClassName !=null && this.driverClassName.contains("sqlserver")){
			
		}
		
		return "toGenMetaTable";
	}

	/**
	 * 从数据库生成模型到本地
	 * @return
	 */
	public String toGenMetaXml() {
		String[] tableNames = super.getHttpRequest().getParameterValues("tableName");
		
		String user = super.getHttpRequest().getParameter("user");
		
		if(this.driverClassName !=null && this.driverClassName.contains("oracle")){
			
		}else if(this.driverClassName !=null && this.driverClassName.contains("sqlserver")){
			// The user fallback applies only when the parameter is null or empty; an explicit user
			// is kept as sent.
			if(StringUtil.isNullOrEmpty(user))
			{
				String url = MessageUtil.getSysMessage("jdbc.url");
				user = url.substring(url.lastIndexOf("=")+1).trim();
			}
		}else if(this.driverClassName !=null && this.driverClassName.contains("db2")){
			if(StringUtil.isNullOrEmpty(user))
			{
				String url = MessageUtil.getSysMessage("jdbc.url");
				// For DB2 the user is the text between the last "=" and the last ";", e.g. a URL
				// ending ":currentSchema=APP;" yields "APP".
				user = url.substring(url.lastIndexOf("=")+1, url.lastIndexOf(";")).trim();
			}
		}
		
		
		return "toGenMetaXML";
	}
	
	/**
	 * 查询所有user表
	 * @return
	 */
	public String listAllUserXml()
	{
		// Only the Oracle and SQL Server drivers are handled here.
		if(this.driverClassName !=null && this.driverClassName.contains("oracle")){
			String currentUser = MessageUtil.getSysMessage("jdbc.username");
			getHttpRequest().setAttribute("currentUser", currentUser.toUpperCase());
			
			List<String> users = dbReader.getAllUsers();
			getHttpRequest().setAttribute("users", users);
			Map params = super.getRequestParams();
			String user = (String)params.get("user");
			String tableName = (String)params.get("tableName");

			List<MetaModel> models = dbReader.getAllTables(tableName, user);
			getHttpRequest().setAttribute("userTableModels", models);
		}else if(this.driverClassName !=null && this.driverClassName.contains("sqlserver")){
			// 取连接地址中最后一个"="之后的部分作为当前用户
			String url = MessageUtil.getSysMessage("jdbc.url");
			String currentUser = url.substring(url.lastIndexOf("=")+1).trim();
			getHttpRequest().setAttribute("currentUser", currentUser.toUpperCase());
			
			List<String> users = dbReaderSqlServer.getAllUsers();
			getHttpRequest().setAttribute("users", users);
			Map params = super.getRequestParams();
			String user = (String)params.get("user");
			String tableName = (String)params.get("tableName");
			
			if(StringUtil.isNullOrEmpty(user)){
				// The fallback is the trimmed URL value before upper-casing, so with "...=demo"
				// the query uses "demo" while the attribute shows "DEMO".
				user = currentUser;
			}
			List<MetaModel> models = dbReaderSqlServer.getAllTables(tableName, user);
			getHttpRequest().setAttribute("userTableModels", models);
		}
		
		return "list_xml";
	}

	public void listAllUser()
	{
		// For DB2, currentUser stays "", so no entry is marked selected. For an unmatched driver,
		// users stays null and an empty body is written.
		List<String> users=null;
		String currentUser ="";
		
		if(this.driverClassName !=null && this.driverClassName.contains("oracle")){
			currentUser = MessageUtil.getSysMessage("jdbc.username");
			users = dbReader.getAllUsers();
		}else if(this.driverClassName !=null && this.driverClassName.contains("sqlserver")){
			String url = MessageUtil.getSysMessage("jdbc.url");
			currentUser = url.substring(url.lastIndexOf("=")+1).trim();
			users = dbReaderSqlServer.getAllUsers();
		}else if(this.driverClassName !=null && this.driverClassName.contains("db2")){
			users = dbReaderDb2.getAllUsers();
		}
		
		// Builds combo-box JSON by hand, e.g. users [A, B] with current user "b" gives
		// [{"id":"A","text":"A"},{"id":"B","text":"B","selected":true}].
		StringBuilder userJson = new StringBuilder();
		if(users!=null)
		{
			userJson.append("[");
			int len = users.size();
			for(int i=0; i<len; i++)
			{
				String user=users.get(i);
				userJson.append("{\"id\":\"").append(user).append("\",\"text\":\"").append(user).append("\"");
				if(user.equalsIgnoreCase(currentUser)){
					userJson.append(",\"selected\":true");// 默认选中当前登陆用户
				}
				userJson.append("}");
				
				// The comma goes only between entries, so an empty list yields "[]".
				if(i!=len-1) userJson.append(",");
			}
			userJson.append("]");
		}
		
		try {
			PrintWriter pw = super.getHttpResponse().getWriter();
			pw.write(userJson.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 查询系统数据库所有表
	 */
	public void listAllUserXmlJson() {
		// Starts as an empty list, so an unmatched driver serialises to "[]".
		List<MetaModel> models = new ArrayList<MetaModel>();
		
		if(this.driverClassName !=null && this.driverClassName.contains("oracle")){
			String currentUser = MessageUtil.getSysMessage("jdbc.username");
			getHttpRequest().setAttribute("currentUser", currentUser.toUpperCase());
			
			List<String> users = dbReader.getAllUsers();
			getHttpRequest().setAttribute("users", users);
			Map params = super.getRequestParams();
			String user = (String)params.get("user");
			String tableName = (String)params.get("tableName");
			models = dbReader.getAllTables(tableName, user);
		}else if(this.driverClassName !=null && this.driverClassName.contains("sqlserver")){
			// 取连接地址中最后一个"="之后的部分作为当前用户
			String url = MessageUtil.getSysMessage("jdbc.url");
			String currentUser = url.substring(url.lastIndexOf("=")+1).trim();
			getHttpRequest().setAttribute("currentUser", currentUser.toUpperCase());
			
			List<String> users = dbReaderSqlServer.getAllUsers();
			getHttpRequest().setAttribute("users", users);
			Map params = super.getRequestParams();
			String user = (String)params.get("user");
			String tableName = (String)params.get("tableName");
			models = dbReaderSqlServer.getAllTables(tableName, user);
		}else if(this.driverClassName !=null && this.driverClassName.contains("db2")){
			Map params = super.getRequestParams();
			String user = (String)params.get("user");
			String tableName = (String)params.get("tableName");
			models = dbReaderDb2.getAllTables(tableName, user);
		}

		JsonConfig config = new JsonConfig();
		config.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);// 该配置项可将重复引用设置为null
		// 过滤不需要的字段
		config.setJsonPropertyFilter(new PropertyFilter() {
			public boolean apply(Object source, String name, Object value) {
				// In json-lib a true result drops the property, so only tableName, comment,
				// multiSql and deployFlag are kept on each MetaModel, and every other property is
				// left out.
				return name.equals("tableName") || name.equals("comment") || name.equals("multiSql") || name.equals("deployFlag") ? false : true;
			}
		});

		// Produces one JSON object per model, in list order.
		String json = JSONArray.fromObject(models, config).toString();
		PrintWriter pw = null;
		try {
			pw = getHttpResponse().getWriter();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The writer is closed once the whole array is written.
		pw.write(json);
		pw.close();
	}
}
