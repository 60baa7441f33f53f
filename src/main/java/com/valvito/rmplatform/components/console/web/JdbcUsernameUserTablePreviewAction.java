/*
 * Uses a single metadata reader that DBMetadataReaderFactory selects from the driver class name,
 * so nothing here branches per database. toGenMetaXml passes the selected table names and the raw
 * user parameter straight to the reader's save method. listAllUserXml fills the same request
 * attributes as the list pages and returns the list_xml view.
 */
package com.valvito.rmplatform.components.console.web;

import com.valvito.rmplatform.components.codegen.DBMetadataReader;
import com.valvito.rmplatform.components.impl.codegen.DBMetadataReaderFactory;
import com.valvito.rmplatform.components.metadata.MetaModel;
import com.valvito.rmplatform.util.MessageUtil;
import com.valvito.rmplatform.web.action.BaseAction;

import java.util.List;
import java.util.Map;

public class JdbcUsernameUserTablePreviewAction extends BaseAction {

	private DBMetadataReader dbReader = DBMetadataReaderFactory.getDBMetadataReaderByDriverClassName();
	
	/**
	 * 从数据库生成模型到本地
	 * @return
	 */
	public String toGenMetaXml() {
		String[] tableNames = super.getHttpRequest().getParameterValues("tableName");
		
		String user = super.getHttpRequest().getParameter("user");
		dbReader.saveTablesToMetaModelXml(tableNames, user);
		
		return "toGenMetaXML";
	}
	
	/**
	 * 查询所有user表
	 * @return
	 */
	public String listAllUserXml()
	{
		String currentUser = MessageUtil.getSysMessage("jdbc.username");
		// The value is already upper-case here, so the second toUpperCase below changes nothing.
		currentUser = currentUser.toUpperCase();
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
}
