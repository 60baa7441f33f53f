/*
 * Handles web requests that configure the query transactions of a metadata model: listing them,
 * deleting one, creating or updating one, and choosing which model fields serve as its query
 * conditions and result columns. Each public method reads request parameters, calls the metadata,
 * transaction and query-transaction engines, puts its results on the request as attributes and
 * returns a view name. saveTrans and saveUpdateTrans save the transaction itself and then pass the
 * same request to saveTransDetails, which applies field removals and additions and reloads
 * everything the configuration page needs. Field rows arrive as parallel parameters whose names
 * are a fixed prefix plus a per-row key. The two label fields keep their state on the instance
 * from one call to the next.
 */
package com.valvito.rmplatform.components.console.web;

import com.valvito.rmplatform.components.datadict.DictDef;
import com.valvito.rmplatform.components.datadict.DictItem;
import com.valvito.rmplatform.components.datadict.DictUtil;
import com.valvito.rmplatform.components.metadata.ListField;
import com.valvito.rmplatform.components.metadata.MetaModel;
import com.valvito.rmplatform.components.metadata.MetaModelField;
import com.valvito.rmplatform.components.metadata.QueryField;
import com.valvito.rmplatform.components.metadata.QueryTrans;
import com.valvito.rmplatform.components.metadata.Trans;
import com.valvito.rmplatform.components.metadata.engine.MetadataEngine;
import com.valvito.rmplatform.components.metadata.engine.QueryTransEngine;
import com.valvito.rmplatform.components.metadata.engine.TransEngine;
import com.valvito.rmplatform.entity.BeanUtil;
import com.valvito.rmplatform.util.StringUtil;
import com.valvito.rmplatform.web.action.BaseAction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class QueryTransAction extends BaseAction {

	/**
	 * The three engines are looked up by bean name while the instance is constructed, so each
	 * lookup happens once per instance.
	 */
	private MetadataEngine metadataEngine = (MetadataEngine) getBean("metadataEngineDom4j");

	private TransEngine transEngine = (TransEngine) getBean("transEngineDom4j");

	private QueryTransEngine queryTransEngine = (QueryTransEngine) getBean("queryTransEngine");

	/**
	 * Both labels start as the save pair. saveUpdateTrans and updateTransDetails switch both to
	 * the update pair, and the getters return whichever pair was last set on this instance.
	 */
	private String saveOrUpdate = "保存";

	private String saveOrUpdateConf = "保存配置";

	/**
	 * 显示查询 交易列表
	 */
	public String listModelTransList() {
		// modelName is copied to the request so the list view receives it along with the
		// transactions; a missing parameter passes null to the engine.
		String modelName = getHttpRequest().getParameter("modelName");
		getHttpRequest().setAttribute("modelName", modelName);
		List<QueryTrans> trans = queryTransEngine.getQueryTransByModelName(modelName);
		getHttpRequest().setAttribute("trans", trans);
		return "listQueryTrans";
	}

	/**
	 * 删除查询交易
	 */
	public String removeQueryTrans() {
		String transId = getHttpRequest().getParameter("transId");
		// Deletion goes through the general transaction engine. The list is then rebuilt by
		// listModelTransList, which reads the modelName parameter from this same request.
		transEngine.removeTrans(transId);
		return listModelTransList();
	}

	/**
	 * 添加交易配置
	 */
	public String saveTrans() {
		// BeanUtil fills the transaction from request parameters. Its uuid comes from the separate
		// transUuid parameter and its model is loaded by modelName, and both are set on it before
		// it is saved.
		QueryTrans trans = (QueryTrans) BeanUtil.getObject(getHttpRequest(), QueryTrans.class);
		String addFlag = getHttpRequest().getParameter("addFlag");
		String modelName = getHttpRequest().getParameter("modelName");
		String transUuid = getHttpRequest().getParameter("transUuid");
		trans.setUuid(transUuid);
		MetaModel param = new MetaModel();
		param.setModelName(modelName);
		MetaModel model = metadataEngine.getMetaModelWithFieldUsedAndView(param);
		trans.setModel(model);
		QueryTrans result = null;
		String isAdd = getHttpRequest().getParameter("isAdd");

		// The duplicate check runs only when isAdd is non-empty. Without isAdd the save goes ahead
		// and no existing transaction with the same id is looked for.
		if (StringUtil.isNotNullOrEmpty(isAdd)) {
			result = queryTransEngine.getQueryTransWithModelById(trans.getTransId());
			if (result != null) {
				getHttpRequest().setAttribute(
						"transError",
						new StringBuilder("添加交易失败,交易编号[").append(trans.getTransId()).append("]已存在!")
								.toString());
				// On a duplicate id the form is shown again with the error. toForm sets isAdd
				// only when the request has no transId parameter, so it is set here as well.
				getHttpRequest().setAttribute("isAdd", "isAdd");
				return toForm();
			}
		}
		transEngine.saveTrans(trans);
		// The saved transaction is reloaded together with its model, then saveTransDetails reads
		// the field rows from the same request.
		result = queryTransEngine.getQueryTransWithModelById(trans.getTransId());
		getHttpRequest().setAttribute("trans", result);
		return saveTransDetails();
	}

	public String saveUpdateTrans() {
		// Both labels are switched before anything else, so getSaveOrUpdate returns the update
		// wording from here on for this instance.
		saveOrUpdate = "修改";
		saveOrUpdateConf = "修改配置";

		QueryTrans trans = (QueryTrans) BeanUtil.getObject(getHttpRequest(), QueryTrans.class);
		String addFlag = getHttpRequest().getParameter("addFlag");
		String modelName = getHttpRequest().getParameter("modelName");
		String transUuid = getHttpRequest().getParameter("transUuid");
		trans.setUuid(transUuid);
		MetaModel param = new MetaModel();
		param.setModelName(modelName);
		MetaModel model = metadataEngine.getMetaModelWithFieldUsedAndView(param);
		trans.setModel(model);
		String isAdd = getHttpRequest().getParameter("isAdd");

		if (StringUtil.isNotNullOrEmpty(isAdd)) {
			// Unlike saveTrans, this check asks the general transaction engine by id. On a
			// duplicate it returns toForm without setting the isAdd attribute itself.
			Trans transError = transEngine.getTransById(trans.getTransId());
			if (transError != null) {
				getHttpRequest().setAttribute(
						"transError",
						new StringBuilder("添加交易失败,交易编号[").append(trans.getTransId()).append("]已存在!")
								.toString());
				return toForm();
			}
		}
		transEngine.saveTrans(trans);

		getHttpRequest().setAttribute("trans", trans);
		return updateTransDetails();

	}

	/**
	 * Entry point for editing an existing transaction's fields; it differs from saveTransDetails
	 * only in the labels it sets.
	 */
	public String updateTransDetails() {
		saveOrUpdate = "修改";
		saveOrUpdateConf = "修改配置";
		return saveTransDetails();
	}

	/**
	 * 保存交易的查询条件和查询结果配置
	 */
	public String saveTransDetails() {

		// Each pkString value is a row key. getQueryParameter reads that row from parameters named
		// prefix plus key, so key 3 reads uuid3, viewLabel3, type3, order3 and the rest.
		String[] pkStrings = getHttpRequest().getParameterValues("pkString");
		QueryTrans changeTrans = (QueryTrans) BeanUtil.getObject(getHttpRequest(), QueryTrans.class);
		List<QueryField> queryList = new ArrayList<QueryField>();
		if (pkStrings != null && pkStrings.length > 0) {
			queryList = this.getQueryParameter(pkStrings, null);
		}
		String[] queryUuids = getHttpRequest().getParameterValues("deleteQueryString");
		if (queryUuids != null && queryUuids.length > 0) {
			for (int i = 0; i < queryUuids.length; i++) {
				String transId = changeTrans.getTransId();
				// The property name is the second '|'-separated part, so 'x|custName' removes
				// custName from the transaction. A value without a second part throws
				// ArrayIndexOutOfBoundsException.
				String propertyName = queryUuids[i].split("\\|")[1];
				queryTransEngine.removeQueryFieldToTrans(transId, propertyName);
			}
		}

		String[] pkQueryStrings = getHttpRequest().getParameterValues("pkQueryString");
		List<QueryField> selectQueryList = new ArrayList<QueryField>();
		if (pkQueryStrings != null && pkQueryStrings.length > 0) {
			selectQueryList = this.getQueryParameter(pkQueryStrings, null);
		}

		/** 合并两组查询条件后保存 */
		if (pkStrings != null && pkStrings.length > 0) {
			// Both groups go to a single save call. Keys and fields are concatenated in the same
			// order, so index i of the key array still matches index i of the field list:
			// pkStrings [a,b] and pkQueryStrings [c] give keys [a,b,c] and fields [fa,fb,fc].
			if (pkQueryStrings != null && pkQueryStrings.length > 0) {
				for (QueryField listCondition : selectQueryList) {
					queryList.add(listCondition);
				}
				String[] pkStr = new String[pkStrings.length + pkQueryStrings.length];
				for (int i = 0; i < pkStrings.length; i++) {
					pkStr[i] = pkStrings[i];
				}
				for (int i = 0; i < pkQueryStrings.length; i++) {
					pkStr[pkStrings.length + i] = pkQueryStrings[i];
				}
				queryTransEngine.saveQueryConditions(pkStr, queryList, changeTrans);
			} else {
				queryTransEngine.saveQueryConditions(pkStrings, queryList, changeTrans);
			}
		} else if (pkQueryStrings != null && pkQueryStrings.length > 0) {
			// When only the second group has rows it is saved alone. When neither group has rows,
			// saveQueryConditions is not called, but the removals above have still been applied.
			queryTransEngine.saveQueryConditions(pkQueryStrings, selectQueryList, changeTrans);
		}

		// Result columns follow the same steps as conditions, with their own parameter names and
		// with saveQueryResults and removeListFieldToTrans.
		String[] pkResStrings = getHttpRequest().getParameterValues("pkResString");
		List<ListField> queryResList = new ArrayList<ListField>();
		if (pkResStrings != null && pkResStrings.length > 0) {
			queryResList = this.getQueryResParameter(pkResStrings, null);
		}

		String[] queryResUuids = getHttpRequest().getParameterValues("deleteResQueryString");
		if (queryResUuids != null && queryResUuids.length > 0) {
			for (int i = 0; i < queryResUuids.length; i++) {
				String transId = changeTrans.getTransId();
				// Same '|' format as the condition removals: the second part is the property name.
				String propertyName = queryResUuids[i].split("\\|")[1];
				queryTransEngine.removeListFieldToTrans(transId, propertyName);
			}
		}

		String[] pkResQueryStrings = getHttpRequest().getParameterValues("pkResQueryString");
		List<ListField> selectResQueryList = new ArrayList<ListField>();
		if (pkResQueryStrings != null && pkResQueryStrings.length > 0) {
			selectResQueryList = this.getQueryResParameter(pkResQueryStrings, null);
		}

		/** 合并两组查询结果后保存 */

		if (pkResStrings != null && pkResStrings.length > 0) {
			if (pkResQueryStrings != null && pkResQueryStrings.length > 0) {
				for (ListField listCondition : selectResQueryList) {
					queryResList.add(listCondition);
				}
				// The same index alignment as for conditions: result keys come first, then the
				// second group's keys, matching the order of queryResList.
				String[] pkStr = new String[pkResStrings.length + pkResQueryStrings.length];
				for (int i = 0; i < pkResStrings.length; i++) {
					pkStr[i] = pkResStrings[i];
				}
				for (int i = 0; i < pkResQueryStrings.length; i++) {
					pkStr[pkResStrings.length + i] = pkResQueryStrings[i];
				}
				queryTransEngine.saveQueryResults(pkStr, queryResList, changeTrans);
			} else {
				queryTransEngine.saveQueryResults(pkResStrings, queryResList, changeTrans);
			}
		} else if (pkResQueryStrings != null && pkResQueryStrings.length > 0) {
			queryTransEngine.saveQueryResults(pkResQueryStrings, selectResQueryList, changeTrans);

		}

		/** 查询交易详细信息 */
		String modelName = getHttpRequest().getParameter("modelName");
		// The rest rebuilds the configuration page: the model found by modelName, plus the
		// dictionary definitions and dictionary items the page receives as attributes.
		MetaModel example = new MetaModel();
		example.setModelName(modelName);
		MetaModel model = metadataEngine.getMetaModelWithFieldUsedAndView(example);
		getHttpRequest().setAttribute("model", model);
		List<DictDef> dictDefs = DictUtil.getAllDictDef();
		getHttpRequest().setAttribute("dictDefs", dictDefs);
		List<MetaModel> allModels = metadataEngine.getMetaModelDeployed();
		getHttpRequest().setAttribute("allModels", allModels);
		List<DictItem> sysBoolean = DictUtil.getDictItemsByDictId("sys.boolean");
		getHttpRequest().setAttribute("sysBoolean", sysBoolean);
		List<DictItem> refTypes = DictUtil.getDictItemsByDictId("meta.refType");
		getHttpRequest().setAttribute("refTypes", refTypes);
		List<DictItem> viewType = DictUtil.getDictItemsByDictId("meta.field.viewType");
		getHttpRequest().setAttribute("viewType", viewType);
		List<DictItem> validator = DictUtil.getDictItemsByDictId("meta.field.validator");
		getHttpRequest().setAttribute("validator", validator);
		List<DictItem> queryMode = DictUtil.getDictItemsByDictId("meta.field.queryMode");
		getHttpRequest().setAttribute("queryMode", queryMode);

		// The transaction and its fields are read back by the transId parameter after the saves,
		// so the page shows the stored state, not the posted one.
		String transId = getHttpRequest().getParameter("transId");
		QueryTrans trans = queryTransEngine.getQueryTransWithModelById(transId);
		getHttpRequest().setAttribute("trans", trans);
		List<QueryField> queryFields = queryTransEngine.getQueryFieldByTrans(transId);
		Set<String> qfProps = new HashSet<String>();
		// Property names already used as conditions are collected here so they are left out of the
		// candidate list below.
		for (QueryField qf : queryFields) {
			qfProps.add(qf.getField().getPropertyName());
		}
		getHttpRequest().setAttribute("queryField", queryFields);
		List<MetaModelField> queryFieldList = new ArrayList<MetaModelField>();
		for (int i = 0; i < model.getFields().size(); i++) {
			MetaModelField field = (MetaModelField) model.getFields().get(i);
			// Candidates for new conditions exclude properties already configured and primary-key
			// fields, meaning those whose isPrimaryKey equals '1'.
			if (!qfProps.contains(field.getPropertyName())
					&& !"1".equals(field.getIsPrimaryKey())) {
				queryFieldList.add(field);
			}
		}
		getHttpRequest().setAttribute("fields", queryFieldList);

		List<ListField> queryResFields = queryTransEngine.getListFieldByTrans(transId);
		Set<String> resSet = new HashSet<String>();
		for (ListField qf : queryResFields) {
			resSet.add(qf.getField().getPropertyName());
		}
		getHttpRequest().setAttribute("queryResField", queryResFields);
		List<MetaModelField> queryResFieldList = new ArrayList<MetaModelField>();
		for (int i = 0; i < model.getFields().size(); i++) {
			MetaModelField field = (MetaModelField) model.getFields().get(i);
			// Candidates for result columns exclude only properties already configured, so primary
			// keys can still be chosen here.
			if (!resSet.contains(field.getPropertyName())) {
				queryResFieldList.add(field);
			}
		}
		getHttpRequest().setAttribute("queryResFieldList", queryResFieldList);

		return "saveQueryCondition";
	}

	/**
	 * 查询交易新增页面展示
	 */
	public String toForm() {
		String transId = getHttpRequest().getParameter("transId");
		// Only an absent transId marks the form as a new transaction. An empty transId parameter
		// is not null, so it leaves isAdd unset.
		if (transId == null) {
			getHttpRequest().setAttribute("isAdd", "isAdd");
		}
		String modelName = getHttpRequest().getParameter("modelName");
		MetaModel param = new MetaModel();
		param.setModelName(modelName);
		MetaModel model = metadataEngine.getMetaModelWithFieldUsedAndView(param);
		getHttpRequest().setAttribute("model", model);
		List<DictDef> dictDefs = DictUtil.getAllDictDef();
		getHttpRequest().setAttribute("dictDefs", dictDefs);
		List<MetaModel> allModels = metadataEngine.getMetaModelDeployed();
		getHttpRequest().setAttribute("allModels", allModels);
		List<DictItem> sysBoolean = DictUtil.getDictItemsByDictId("sys.boolean");
		getHttpRequest().setAttribute("sysBoolean", sysBoolean);
		List<DictItem> refTypes = DictUtil.getDictItemsByDictId("meta.refType");
		getHttpRequest().setAttribute("refTypes", refTypes);
		List<DictItem> viewType = DictUtil.getDictItemsByDictId("meta.field.viewType");
		getHttpRequest().setAttribute("viewType", viewType);
		List<DictItem> validator = DictUtil.getDictItemsByDictId("meta.field.validator");
		getHttpRequest().setAttribute("validator", validator);
		List<DictItem> queryMode = DictUtil.getDictItemsByDictId("meta.field.queryMode");
		getHttpRequest().setAttribute("queryMode", queryMode);
		List<MetaModelField> queryFieldList = new ArrayList<MetaModelField>();
		// Every model field is offered on the add form, with none of the filtering that
		// saveTransDetails applies.
		for (int i = 0; i < model.getFields().size(); i++) {
			MetaModelField md = (MetaModelField) model.getFields().get(i);
			queryFieldList.add(md);
		}
		getHttpRequest().setAttribute("fields", queryFieldList);
		return "toAddTrans";
	}

	public String listFieldsByQueryTrans() {
		String transId = this.getHttpRequest().getParameter("transId");
		QueryTrans trans = queryTransEngine.getQueryTransWithModelById(transId);
		List<QueryField> qfs = queryTransEngine.getQueryFieldByTrans(transId);
		this.getHttpRequest().setAttribute("queryFields", qfs);

		List<ListField> lfs = queryTransEngine.getListFieldByTrans(transId);
		this.getHttpRequest().setAttribute("listFields", lfs);

		// Fields come from the transaction's own model. If transId matches no transaction, trans
		// is null and this line throws NullPointerException.
		List<MetaModelField> fields = metadataEngine.getFieldByModel(trans.getModel());
		this.getHttpRequest().setAttribute("fields", fields);
		return "listQueryTrans_fields";
	}

	/**
	 * Builds one QueryField per row key, in the order of the keys, from parameters named prefix
	 * plus key.
	 */
	private List<QueryField> getQueryParameter(String[] pkStrings, String validUpdate) {
		List<QueryField> queryList = new ArrayList<QueryField>();
		for (String pkString : pkStrings) {
			QueryField queryField = new QueryField();
			String uuid = getHttpRequest().getParameter(new StringBuilder("uuid").append(pkString).toString());
			String viewLabel = getHttpRequest().getParameter(new StringBuilder("viewLabel").append(pkString).toString());
			String viewType = getHttpRequest().getParameter(new StringBuilder("type").append(pkString).toString());
			String queryMode = getHttpRequest().getParameter(new StringBuilder("queryMode").append(pkString).toString());
			String defaultValue = getHttpRequest().getParameter(new StringBuilder("defaultValue").append(pkString).toString());
			String viewWidth = getHttpRequest().getParameter(new StringBuilder("viewWidth").append(pkString).toString());
			String viewSingleFlag = getHttpRequest().getParameter(new StringBuilder("viewSingleFlag").append(pkString).toString());
			String order = getHttpRequest().getParameter(new StringBuilder("order").append(pkString).toString());
			// A blank or missing uuid is not copied, so the QueryField keeps its own default.
			if (uuid != null && uuid.trim().length() > 0) {
				queryField.setUuid(uuid);
			}
			queryField.setViewLabel(viewLabel);
			queryField.setQueryMode(queryMode);
			queryField.setViewSingleFlag(viewSingleFlag);
			queryField.setViewType(viewType);
			queryField.setDefaultValue(defaultValue);
			queryField.setViewWidth(viewWidth);
			// A missing or blank order becomes 0. Otherwise the untrimmed text is parsed: '5'
			// gives 5, while ' 5' or 'x' throws NumberFormatException.
			if (order != null && order.trim().length() > 0) {
				queryField.setViewOrderFlag(Integer.valueOf(order));
			} else {
				queryField.setViewOrderFlag(0);
			}
			queryList.add(queryField);
		}
		return queryList;
	}

	/**
	 * Counterpart of getQueryParameter for result columns. The prefixes resUuid, viewLabelRes,
	 * typeRes, viewWidthRes and orderRes differ from the condition parameters, while editFlag,
	 * orderMode, distinctFlag and groupFlag have no counterpart there.
	 */
	private List<ListField> getQueryResParameter(String[] pkStrings, String validUpdate) {
		List<ListField> selectResQueryList = new ArrayList<ListField>();
		for (String pkResQueryString : pkStrings) {
			ListField listField = new ListField();
			String uuid = getHttpRequest().getParameter(new StringBuilder("resUuid").append(pkResQueryString).toString());
			String viewLabel = getHttpRequest().getParameter(new StringBuilder("viewLabelRes").append(pkResQueryString).toString());
			String editFlag = getHttpRequest().getParameter(new StringBuilder("editFlag").append(pkResQueryString).toString());
			String viewType = getHttpRequest().getParameter(new StringBuilder("typeRes").append(pkResQueryString).toString());
			String orderMode = getHttpRequest().getParameter(new StringBuilder("orderMode").append(pkResQueryString).toString());
			String distinctFlag = getHttpRequest().getParameter(new StringBuilder("distinctFlag").append(pkResQueryString).toString());
			String viewWidth = getHttpRequest().getParameter(new StringBuilder("viewWidthRes").append(pkResQueryString).toString());
			String groupFlag = getHttpRequest().getParameter(new StringBuilder("groupFlag").append(pkResQueryString).toString());
			String order = getHttpRequest().getParameter(new StringBuilder("orderRes").append(pkResQueryString).toString());
			if (uuid != null && uuid.trim().length() > 0) {
				listField.setUuid(uuid);
			}
			listField.setViewLabel(viewLabel);
			listField.setEditFlag(editFlag);
			listField.setOrderMode(orderMode);
			listField.setDistinctFlag(distinctFlag);
			listField.setViewType(viewType);
			listField.setGroupFlag(groupFlag);
			listField.setViewWidth(viewWidth);
			// Same order rule as for conditions: blank or missing means 0, and non-numeric or
			// padded text throws.
			if (order != null && order.trim().length() > 0) {
				listField.setViewOrderFlag(Integer.valueOf(order));
			} else {
				listField.setViewOrderFlag(0);
			}
			selectResQueryList.add(listField);
		}
		return selectResQueryList;
	}

	/**
	 * Once an update method has run on this instance, this returns the update wording until a
	 * setter changes it.
	 */
	public String getSaveOrUpdate() {
		return saveOrUpdate;
	}

	public void setSaveOrUpdate(String saveOrUpdate) {
		this.saveOrUpdate = saveOrUpdate;
	}

	public String getSaveOrUpdateConf() {
		return saveOrUpdateConf;
	}

	public void setSaveOrUpdateConf(String saveOrUpdateConf) {
		this.saveOrUpdateConf = saveOrUpdateConf;
	}

}
