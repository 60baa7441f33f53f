/*
 * Lists the tables of a database user as metadata models, and writes chosen tables into the model
 * configuration XML. Both steps go through a SQL Server metadata reader created once in the
 * constructor, with the configured etlvp.dbName message serving as the default user.
 */
package com.valvito.rmplatform.components.console.web;

import com.valvito.rmplatform.components.codegen.DBMetadataReader;
import com.valvito.rmplatform.components.impl.codegen.DBMetadataReaderFactory;
import com.valvito.rmplatform.components.metadata.MetaModel;
import com.valvito.rmplatform.util.MessageUtil;
import com.valvito.rmplatform.util.StringUtil;
import com.valvito.rmplatform.web.action.BaseAction;

import java.util.List;
import java.util.Map;

public class UserTableAction extends BaseAction {

	private static final long serialVersionUID = 1L;

	private DBMetadataReader dbReader;
	public UserTableAction() {
		dbReader = DBMetadataReaderFactory.getDBMetadataReaderSqlServer();
	}

	/**
	 * 列出用户表列表
	 * @return
	 */
	public String listAllUserXml () {
		// The configured etlvp.dbName is passed to the view as currentUser, alongside the list of
		// all database users.
		String currentUser =MessageUtil.getSysMessage("etlvp.dbName");
		this.getHttpRequest().setAttribute("currentUser", currentUser);
		List<String> users = dbReader.getAllUsers();
		this.getHttpRequest().setAttribute("users", users);
		Map params = super.getRequestParams();
		// user and tableName come from the request parameter map and are passed to getAllTables
		// unchanged, including null when absent.
		String user = (String) params.get("user");
		String tableName= (String) params.get("tableName");
		List<MetaModel> models = dbReader.getAllTables(tableName,user);
		this.getHttpRequest().setAttribute("userTableModels", models);
		return "list_xml";
	}
	
	/**
	 * 写入到模型配置文件
	 */
	public String toGenMetaXml() {
		String user = super.getHttpRequest().getParameter("user");
		String [] tableNames = super.getHttpRequest().getParameterValues("tableName");
		// An absent or empty user falls back to the configured etlvp.dbName, so the selected
		// tables are written for that user.
		if (StringUtil.isNullOrEmpty(user)) {
			user = MessageUtil.getSysMessage("etlvp.dbName");
		}
		dbReader.saveTablesToMetaModelXml(tableNames, user);
		return "toGenMetaXML";
	}

}
