/*
 * Serves console requests that list, create, edit, delete and generate code for query transactions
 * kept as XML, each tied to a metadata model through the modelName parameter. Request parameters
 * come in through BaseAction's request accessors and are turned into QueryTrans, QueryField and
 * ListField objects. These are passed to the engine and service fields, and results go back either
 * as request attributes plus a view name or written straight to the response. The msg field is
 * shared state: EstimateOnlyById, genMenu and checkMenuParam set it, and getMsg exposes it to the
 * "json" view.
 */
package com.valvito.rmplatform.components.console.web;

import com.valvito.rmplatform.components.codegen.CodeGenEngine;
import com.valvito.rmplatform.components.codegen.MetaModelGenWrapper;
import com.valvito.rmplatform.components.impl.trans.query.QueryTransLoader;
import com.valvito.rmplatform.components.metadata.ListField;
import com.valvito.rmplatform.components.metadata.ListFieldDTO;
import com.valvito.rmplatform.components.metadata.MetaModel;
import com.valvito.rmplatform.components.metadata.MetaModelField;
import com.valvito.rmplatform.components.metadata.QueryField;
import com.valvito.rmplatform.components.metadata.QueryFieldDTO;
import com.valvito.rmplatform.components.metadata.QueryTrans;
import com.valvito.rmplatform.components.metadata.engine.MetadataEngine;
import com.valvito.rmplatform.components.metadata.engine.QueryTransEngine;
import com.valvito.rmplatform.components.metadata.service.MetadataService;
import com.valvito.rmplatform.components.metadata.service.MetadataServiceFactory;
import com.valvito.rmplatform.entity.BeanUtil;
import com.valvito.rmplatform.exception.RMPRuntimeException;
import com.valvito.rmplatform.exception.ServiceException;
import com.valvito.rmplatform.security.entity.Resource;
import com.valvito.rmplatform.security.entity.RightDTO;
import com.valvito.rmplatform.security.entity.UserMenu;
import com.valvito.rmplatform.security.service.MenuService;
import com.valvito.rmplatform.security.service.ResourceService;
import com.valvito.rmplatform.security.service.RoleService;
import com.valvito.rmplatform.util.HttpUtil;
import com.valvito.rmplatform.util.MessageUtil;
import com.valvito.rmplatform.util.StringUtil;
import com.valvito.rmplatform.web.action.BaseAction;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QueryTransFromXmlAction extends BaseAction {

	/**
	 * Per-request message text, written by the duplicate check and by menu generation and read
	 * back through getMsg.
	 */
	private String msg;
	
	private final Log logger = LogFactory.getLog(QueryTransFromXmlAction.class);

	/**
	 * Collaborators are fetched through getBean during field initialization, before any action
	 * method runs, and kept for the life of the action instance.
	 */
	private MetadataEngine metadataEngine = (MetadataEngine) getBean("metadataEngineDom4j");

	private QueryTransEngine queryTransEngine = (QueryTransEngine) getBean("queryTransEngineXml");

	private MetadataService metadataService = MetadataServiceFactory
			.getMetadataXmlService();

	private MenuService menuService = (MenuService) getBean("menuService");

	private RoleService roleService = (RoleService) getBean("roleService");

	private ResourceService resourceService = (ResourceService) getBean("resourceService");

	/**
	 * Puts modelName back on the request so the list view keeps the same model, then loads that
	 * model's transactions. remove ends by calling this method, so it relies on modelName still
	 * being in the request.
	 */
	public String list() {
		
		String modelName = super.getHttpRequest().getParameter("modelName")   ;
		super.getHttpRequest().setAttribute("modelName", modelName);
		List<QueryTrans> trans = queryTransEngine.getQueryTrans_XmlByModelName(modelName);
		super.getHttpRequest().setAttribute("trans", trans);
		
		return "list";

	}

	/**
	 * Prepares an empty form for a new transaction. The QueryTrans carries only the model, and the
	 * field DTOs are fetched with a null transId because no transaction exists yet.
	 */
	public String toForm() {
		
		String modelName = super.getHttpRequest().getParameter("modelName")   ;
		
		MetaModel example = new MetaModel();
		example.setModelName(modelName);
		MetaModel model = metadataEngine.getMetaModelWithFieldUsedAndView(example);
		List<QueryFieldDTO> queryFieldDTOS = queryTransEngine.getQueryFieldDTO(modelName,null);
		List<ListFieldDTO> listFieldDTOS = queryTransEngine.getListFieldDTO(modelName,null);
		QueryTrans trans = new QueryTrans();
		trans.setModel(model);
		super.getHttpRequest().setAttribute("trans", trans);
		// 取得所有查询字段和列表字段
		super.getHttpRequest().setAttribute("queryFields", queryFieldDTOS);
		super.getHttpRequest().setAttribute("listFields", listFieldDTOS);
		return "toDetail";

	}
	
	/**
	 * Loads an existing transaction by transId, plus the model's field DTOs for that transaction,
	 * and renders the same detail view as toForm. It is also the last step of
	 * saveQueryTransWithFields and codegen, so those need transId and modelName in the request.
	 */
	public String modify() {
		
		String modelName = super.getHttpRequest().getParameter("modelName")   ;
		String transId = super.getHttpRequest().getParameter("transId");
		QueryTrans queryTrans = queryTransEngine.getQueryTransWithModelById(transId);

		// 取得所有查询字段和列表字段
		List<QueryFieldDTO> queryFieldDTOS = queryTransEngine.getQueryFieldDTO(modelName,transId);
		List<ListFieldDTO> listFieldDTOS = queryTransEngine.getListFieldDTO(modelName,transId);
		super.getHttpRequest().setAttribute("trans", queryTrans);
		super.getHttpRequest().setAttribute("queryFields", queryFieldDTOS);
		super.getHttpRequest().setAttribute("listFields", listFieldDTOS);
		return "toDetail";

	}
	
	/**
	 * Deletes only when transId is non-empty; either way it falls through to list, so the caller
	 * sees the refreshed list for modelName.
	 */
	public String remove() {
		String transId = super.getHttpRequest().getParameter("transId");
		if(StringUtil.isNotNullOrEmpty(transId)){
			queryTransEngine.removeQueryTransById(transId);
		}
		return list();
	}

	
	/**
	 * Hands every request parameter to the engine and writes its result as the response body. It
	 * returns null instead of a view name because the output is already written.
	 */
	public String saveQueryTransOrderFlag() {

		Map<String, String> paramMap = super.getRequestParams();
		String result = queryTransEngine
				.saveQueryTransWithFieldsOrderFlag(paramMap);
		// The encoding is set before getWriter is called, since a servlet writer takes its charset
		// when it is first obtained.
		super.getHttpResponse().setCharacterEncoding("GBK");
		try {
			super.getHttpResponse().getWriter().write(result + "");
			super.getHttpResponse().getWriter().flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/*检测新增交易时,交易编号或交易名称是否已存在*/
	public void EstimateOnlyById(){
		
		String transId = super.getHttpRequest().getParameter("transId");
		String transName = super.getHttpRequest().getParameter("transName");
		
		boolean isEdit = HttpUtil.getBoolean(super.getHttpRequest(), "isEdit", true);
		this.msg = "";
		// The transaction with the submitted id is loaded once and used by both branches. In edit
		// mode it supplies the current name; in add mode its existence means the id is already
		// taken.
		QueryTrans qt = queryTransEngine.getQueryTransWithModelById(transId);
		
		if (isEdit) {
			//检测新增或编辑中交易名称是否重复
			if(qt!=null && StringUtil.isNotNullOrEmpty(transName) && !transName.equals(qt.getTransName())){
				List<QueryTrans> qtList = queryTransEngine.getQueryTransByTransName(transName);
					if(StringUtil.isNotNullOrEmpty(qtList)){
						this.msg = "交易名称不许重复!";
					}
			}
		} else {//添加
			//检测新增或编辑中交易编码是否重复
			if(qt!=null){
				this.msg += "交易编号不许重复! <br/> ";
			}
			//检测新增或编辑中交易名称是否重复
			List<QueryTrans> qtList = queryTransEngine.getQueryTransByTransName(transName);
			if(StringUtil.isNotNullOrEmpty(qtList)){
				this.msg += "交易名称不许重复! <br/> ";
			}
		}
		
		// If getWriter fails, msg becomes "error" but nothing is written, because writer stays
		// null. On success the message is written and the writer is closed.
		PrintWriter writer = null;
		try {
			writer = super.getHttpResponse().getWriter();
		} catch (IOException e) {
			logger.error("不能获取response的writer对象", e);
			this.msg = "error";
		}
        if(writer != null){
        	writer.write(this.msg);
        	writer.close();
        }
	}

	/**
	 * Binds a QueryTrans from the request parameters, attaches the model and the selected query
	 * and list fields in submitted order, then saves them. When a config path already exists for
	 * the transId, the stored fields are removed first so the save replaces them instead of adding
	 * to them.
	 */
	@SuppressWarnings("unused")
	public String saveQueryTransWithFields() {
		
		String modelName = super.getHttpRequest().getParameter("modelName")   ;
		
		MetaModel example = new MetaModel();
		example.setModelName(modelName);
		MetaModel model = metadataEngine.getMetaModelWithFieldUsedAndView(example);

		QueryTrans trans = (QueryTrans) BeanUtil.getObject(getHttpRequest(),
				QueryTrans.class);
		trans.setModel(model);

		String[] queryFields = super.getHttpRequest().getParameterValues("queryFields");
		String[] listFields = super.getHttpRequest().getParameterValues("listFields");

		List<QueryField> qfs = getQueryParameter(queryFields);
		List<ListField> lfs = getListFieldParameter(listFields);
		trans.setQueryFields(qfs);
		trans.setListFields(lfs);
		
		// 修改交易,操作字段
		String queryTransFilePath = QueryTransLoader.getTransConfigPathByTransId(trans.getTransId());
		// A non-empty config path means the transaction is already defined, so this save is an
		// edit.
		if(StringUtil.isNotNullOrEmpty(queryTransFilePath)){
			//删除已有的查询字段和列表字段
			queryTransEngine.removeQueryFieldByTransId(trans.getTransId(),null);
			queryTransEngine.removeListFieldByTransId(trans.getTransId(),null);
		}
		
		//添加交易
		QueryTrans queryTrans = queryTransEngine.saveQueryTrans(trans);
		// Fields are saved on the instance returned by saveQueryTrans, not on the request-bound
		// one.
		queryTransEngine.saveQueryTransWithFields(queryTrans);

		return modify();
	}

	/**
	 * Turns each selected property name into a QueryField whose attributes come from parameters
	 * named prefix plus property. For property "age" it reads viewLabelage, queryModeage,
	 * viewwidthage and so on. A null array yields an empty list.
	 */
	private List<QueryField> getQueryParameter(String[] pkStrings) {
		List<QueryField> queryList = new ArrayList<QueryField>();
		QueryTrans trans = (QueryTrans) BeanUtil.getObject(getHttpRequest(),
				QueryTrans.class);

		for (int i = 0; pkStrings != null && i < pkStrings.length; i++) {
			QueryField queryField = new QueryField();
			// 获取从页面页面传递过来的字段信息attributes
			String viewLabel = super.getHttpRequest().getParameter(
					"viewLabel" + pkStrings[i]);
			String viewType = super.getHttpRequest().getParameter(
					"viewType" + pkStrings[i]);
			String queryMode = super.getHttpRequest().getParameter(
					"queryMode" + pkStrings[i]);
			String defaultValue = super.getHttpRequest().getParameter(
					"defaultValue" + pkStrings[i]);
			String viewWidth = super.getHttpRequest().getParameter(
					"viewwidth" + pkStrings[i]);
			String viewSingleFlag = super.getHttpRequest().getParameter(
					"viewSingleFlag" + pkStrings[i]);
			// Order follows the position in the submitted array, starting at 1, so the third
			// selected field gets 3.
			Integer orderFlag = i + 1;

			queryField.setViewLabel(viewLabel);
			queryField.setQueryMode(queryMode);
			
			queryField.setViewSingleFlag(viewSingleFlag);
			
			queryField.setViewType(viewType);
			queryField.setDefaultValue(defaultValue);
			queryField.setViewWidth(viewWidth);

			String propertyName = pkStrings[i];

			// Each property is resolved to its model field metadata using the pair of modelName
			// and propertyName.
			String modelName = super.getHttpRequest().getParameter("modelName")   ;
			Map<String, String> params = new HashMap<String, String>();
			params.put("modelName", modelName);
			params.put("propertyName", propertyName);

			MetaModelField field = metadataEngine.getFieldByParams(params);
			// 把field放到queryField里
			queryField.setField(field);
			// Each field points to a QueryTrans bound from the request inside this method, a
			// separate object from the one built in saveQueryTransWithFields.
			queryField.setTrans(trans);
			if (orderFlag != null && orderFlag > 0) {
				queryField.setViewOrderFlag(orderFlag);
			} else {
				queryField.setViewOrderFlag(0);
			}
			queryList.add(queryField);
		}
		return queryList;
	}

	/**
	 * Works like getQueryParameter but reads list-specific prefixes such as editFlags,
	 * formviewType, viewwidths and groupFlags. These differ from the query-field names, so the
	 * same property can carry both sets of attributes in one request.
	 */
	private List<ListField> getListFieldParameter(String[] StringParams) {
		List<ListField> listFields = new ArrayList<ListField>();
		QueryTrans trans = (QueryTrans) BeanUtil.getObject(getHttpRequest(),
				QueryTrans.class);

		for (int i = 0; StringParams != null && i < StringParams.length; i++) {
			ListField listField = new ListField();
			// 获取从页面页面传递过来的字段信息attributes
			String viewLabel = super.getHttpRequest().getParameter(
					"viewLabel" + StringParams[i]);
			String editFlag = super.getHttpRequest().getParameter(
					"editFlags" + StringParams[i]);
			String viewType = super.getHttpRequest().getParameter(
					"formviewType" + StringParams[i]);
			String orderMode = super.getHttpRequest().getParameter(
					"orderMode" + StringParams[i]);
			String distinctFlag = super.getHttpRequest().getParameter(
					"distinctFlags" + StringParams[i]);
			String viewWidth = super.getHttpRequest().getParameter(
					"viewwidths" + StringParams[i]);
			String groupFlag = super.getHttpRequest().getParameter(
					"groupFlags" + StringParams[i]);
			Integer orderFlag = i + 1;

			listField.setViewLabel(viewLabel);
			listField.setEditFlag(editFlag);
			listField.setViewType(viewType);
			listField.setOrderMode(orderMode);
			listField.setDistinctFlag(distinctFlag);
			listField.setViewWidth(viewWidth);
			listField.setGroupFlag(groupFlag);

			String propertyName = StringParams[i];

			String modelName = super.getHttpRequest().getParameter("modelName")   ;
			Map<String, String> params = new HashMap<String, String>();
			params.put("modelName", modelName);
			params.put("propertyName", propertyName);

			// As with query fields, the field metadata is looked up per property with modelName
			// and propertyName.
			MetaModelField field = metadataEngine.getFieldByParams(params);
			// 把field放到listField里
			listField.setField(field);
			listField.setTrans(trans);
			if (orderFlag != null && orderFlag > 0) {
				listField.setViewOrderFlag(orderFlag);
			} else {
				listField.setViewOrderFlag(0);
			}
			listFields.add(listField);
		}
		return listFields;
	}

	/**
	 * Generates code from the model returned by getMetaModelWithFieldAndView4Console and the
	 * transaction loaded through the XML metadata service by the bound transId. All request
	 * parameters become the wrapper's genOptions. When jspqueryUrl is among them, the engine also
	 * saves menu data for the transaction.
	 */
	public String codegen() {

		// 获取模型实体信息
		MetaModel modelExample = (MetaModel) BeanUtil.getObject(
				getHttpRequest(), MetaModel.class);
		// 获取模板代码信息
		Map<String, String> genOptions = super.getRequestParams();
		String daoImpl = genOptions.get("daoImpl");
		String serviceImpl = genOptions.get("serviceImpl");
		String controllerCode = genOptions.get("controllerCode");
		MetaModel model = metadataEngine
				.getMetaModelWithFieldAndView4Console(modelExample);
		// 获取交易实体(带有查询字段和列表字段信息)
		QueryTrans trans = (QueryTrans) BeanUtil.getObject(getHttpRequest(),
				QueryTrans.class);
		QueryTrans queryTrans = metadataService.getQueryTrans(trans
				.getTransId());
		MetaModelGenWrapper wrapper = new MetaModelGenWrapper(model);
		wrapper.setQueryTrans(queryTrans);
		wrapper.setGenOptions(genOptions);
		CodeGenEngine.genCode(wrapper);
		if(genOptions.containsKey("jspqueryUrl")){
			queryTransEngine.saveQueryTransWithMenuGen(queryTrans);// 级联生成资源文件
			logger.info("级联生成资源文件成功");
		}
		return modify();

	}

	/**
	 * Creates a leaf menu for a query transaction under the parent menu named by the
	 * meta.parentMenuCode setting and grants it to the default role. When a URL is given, it also
	 * registers a URL resource and grants that too. Results reach the client through msg and the
	 * "json" view.
	 */
	public String genMenu() {
		Map<String, String> genOptions = super.getRequestParams();
		String transId = genOptions.get("transId");
		String transName = genOptions.get("transName");
		String url = genOptions.get("url");

		// checkMenuParam writes the msg field itself, so an early return still leaves its message
		// for getMsg. A missing transId, or a menu that already has that code, stops here.
		String msg = checkMenuParam(transId);
		if (msg != null) {
			return "json";
		}

		UserMenu menu = new UserMenu();
		menu.setStatus("1");
		menu.setMenuType("2");
		menu.setMenuUrl(url);
		menu.setMenuName(transName);
		menu.setMenuCode(transId);
		menu.setFuncdesc(transName);
		menu.setLeafFlg("1");
		

		// Throws a runtime exception rather than setting a message when the setting is empty or
		// names no existing menu.
		String parentMenuCode = MessageUtil.getSysMessage("meta.parentMenuCode");
		UserMenu parentMenu = menuService.findMenuByMenuCode(parentMenuCode);
		if (StringUtil.isNullOrEmpty(parentMenuCode) || parentMenu == null) {
			throw new RMPRuntimeException(
					"参数补录父菜单不存在，请在配置文件中配置父菜单的菜单编码属性");
		} else {
			menu.setParentMenu(parentMenu);
		}
		
		// Display order is one past the parent's current maximum, for example 4 when the highest
		// is 3, or 1 when findMaxOrder returns null.
		Long nodeMaxOrder = menuService.findMaxOrder(parentMenu);
		if(nodeMaxOrder != null){
			nodeMaxOrder = nodeMaxOrder + 1;
		}else{
			nodeMaxOrder = (long) 1;
		}
		menu.setDisplayOrder(nodeMaxOrder);
		
		// A ServiceException here is logged and reported, and the rights and resource steps below
		// are skipped because no menu id was assigned.
		try {
			menuService.saveMenuAndToAdminRole(menu);
		} catch (ServiceException e) {
			logger.error(e.getMessage());
			this.msg = "菜单生成失败!";
			return "json";
		}

		// 保存menu到defaultrole
		RightDTO rightDTO = new RightDTO();
		// Uses the menu id that was set during saveMenuAndToAdminRole.
		rightDTO.setId(menu.getMenuId());
		rightDTO.setType("menu");
		roleService.saveRightToDefaultRole(menu.getMenuType(),
				rightDTO);

		// 保存resource到defaultrole
		Resource resource = new Resource();
		// The resource and its right are created only when the menu has a URL. A ServiceException
		// in this block is printed, and the success message is still set afterwards.
		if (StringUtil.isNotNullOrEmpty(menu.getMenuUrl())) {
			resource.setResName(menu.getMenuName());
			resource.setTransId(menu.getMenuCode());
			resource.setResType("URL");
			resource.setResPath(menu.getMenuUrl());
			resource.setParentResId(null);
			resource.setMenuId(menu.getMenuId());
			resource.setTransId(menu.getMenuCode());
			try {
				resourceService.saveResourceAndToAdminRole(resource);
				RightDTO rightDTO2 = new RightDTO();
				rightDTO2.setId(resource.getResId());
				rightDTO2.setType("URL");
				roleService.saveRightToDefaultRole(menu.getMenuType(),
						rightDTO2);
			} catch (ServiceException e) {
				e.printStackTrace();
			}
		}
		this.msg = "菜单已成功生成!";
		return "json";
	}

	public String getMsg() {
		return msg;
	}

	
	/**
	 * Clears msg before checking so that no earlier message carries over. Returns null when
	 * transId is present and no menu uses it as a code yet.
	 */
	private String checkMenuParam(String transId) {
		msg = null;
		if (transId == null) {
			msg = "请输入查询交易ID!";
		} else {
			UserMenu resultMenu = menuService.findMenuByMenuCode(transId);
			if (resultMenu != null) {
				msg = "菜单已存在,请不要重复生成!";
			}
		}
		return msg;
	}

}
