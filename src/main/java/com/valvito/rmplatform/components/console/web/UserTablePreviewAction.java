/*
 * Lists database schemas and tables and saves selected tables as model XML, handing every
 * database-specific step to one DBMetadataReader that DBMetadataReaderFactory picks from the
 * driver class name. The reader also supplies the current user, so no method here parses
 * connection settings. Page methods fill the currentUser, users and userTableModels request
 * attributes and return a view name. listAllUser and listAllUserXmlJson write JSON to the response
 * body.
 */
package com.valvito.rmplatform.components.console.web;

import com.valvito.rmplatform.components.codegen.DBMetadataReader;
import com.valvito.rmplatform.components.impl.codegen.DBMetadataReaderFactory;
import com.valvito.rmplatform.components.metadata.MetaModel;
import com.valvito.rmplatform.util.StringUtil;
import com.valvito.rmplatform.web.action.BaseAction;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JsonConfig;
import net.sf.json.util.CycleDetectionStrategy;
import net.sf.json.util.PropertyFilter;

public class UserTablePreviewAction extends BaseAction {

	/**
	 * Created when the action is constructed and shared by every method below.
	 */
	private DBMetadataReader dbReader=DBMetadataReaderFactory.getDBMetadataReaderByDriverClassName();
	
	/**
	 * 查询所有表
	 * @return
	 */
	public String listAllUserTables()
	{
		String currentUser = dbReader.getCurrentUser();
		// getCurrentUser must return a non-null value, since it is upper-cased with no check.
		getHttpRequest().setAttribute("currentUser", currentUser.toUpperCase());
		
		List<String> users = dbReader.getAllUsers();
		getHttpRequest().setAttribute("users", users);
		
		Map params = super.getRequestParams();
		String user = (String)params.get("user");
		String tableName = (String)params.get("tableName");

		List<MetaModel> models = dbReader.getAllTables(tableName, user);
		getHttpRequest().setAttribute("userTableModels", models);
		
		return "list";
	}
	
	/**
	 * 从数据库生成模型到本地
	 * @return
	 */
	public String toGenMetaTable() {
		String[] tableNames = super.getHttpRequest().getParameterValues("tableName");
		
		// tableNames is null when no tableName parameter is sent.
		dbReader.saveTablesToMetaModelXml(tableNames);
		
		return "toGenMetaTable";
	}

	/**
	 * 从数据库生成模型到本地
	 * @return
	 */
	public String toGenMetaXml() {
		String[] tableNames = super.getHttpRequest().getParameterValues("tableName");
		
		String user = super.getHttpRequest().getParameter("user");
		
		// A null or empty user parameter means the tables are saved under the reader's current
		// user.
		if(StringUtil.isNullOrEmpty(user))
		{
			user = dbReader.getCurrentUser();
		}
		
		dbReader.saveTablesToMetaModelXml(tableNames, user);
		
		return "toGenMetaXML";
	}
	
	/**
	 * 查询所有user表
	 * @return
	 */
	public String listAllUserXml()
	{
		String currentUser = dbReader.getCurrentUser();
		getHttpRequest().setAttribute("currentUser", currentUser.toUpperCase());
		
		List<String> users = dbReader.getAllUsers();
		getHttpRequest().setAttribute("users", users);
		
		Map params = super.getRequestParams();
		String user = (String)params.get("user");
		String tableName = (String)params.get("tableName");

		List<MetaModel> models = dbReader.getAllTables(tableName, user);
		getHttpRequest().setAttribute("userTableModels", models);
		
		return "list_xml";
	}
	public void listAllUser()
	{
		List<String> users = dbReader.getAllUsers();
		
		// Compared ignoring case, so current user "sa" marks the entry "SA" as selected; a null
		// users list leaves the body empty.
		String currentUser = dbReader.getCurrentUser();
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
				
				// The separator goes only between entries, so one user gives "[{...}]" and an
				// empty list gives "[]".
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
	public void listAllUserXmlJson(){
		HttpServletRequest request = super.getHttpRequest();
		
		// Read directly from the request, so a missing parameter arrives at getAllTables as null.
		String tableName=request.getParameter("tableName");
		String user = request.getParameter("user");
		List<MetaModel> models = dbReader.getAllTables(tableName, user);
		List<String> users = dbReader.getAllUsers();
		String currentUser = dbReader.getCurrentUser();
		getHttpRequest().setAttribute("currentUser", currentUser.toUpperCase());
		getHttpRequest().setAttribute("users", users);
		
		JsonConfig config=new JsonConfig();
		config.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);// 该配置项可将重复引用设置为null
		// 过滤不需要的字段
		config.setJsonPropertyFilter(new PropertyFilter(){
			public boolean apply(Object source, String name, Object value) {
				// A false result keeps a property, so each array element carries only tableName,
				// comment, multiSql and deployFlag, and every other MetaModel property is filtered
				// out.
				return name.equals("tableName") || 
					   name.equals("comment") ||
					   name.equals("multiSql") ||
					   name.equals("deployFlag")
					   ? false : true;
			}
		});

		String json =  JSONArray.fromObject(models, config).toString();
		PrintWriter pw=null ;
		try {
			pw = getHttpResponse().getWriter();
		} catch (IOException e) {
			e.printStackTrace();
		}
		pw.write(json);
		// Closing after the single write sends the full array as the response body.
		pw.close();
	}
}
