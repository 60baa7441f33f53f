/*
 * Backs the console pages that list, create, edit and delete the query transactions of a metadata
 * model, and that configure their query conditions and result columns. Each public method reads
 * HTTP request parameters, calls the metadata, transaction and query-transaction engines, puts the
 * results into request attributes and returns a view name. saveTrans and saveUpdateTrans store the
 * transaction header and then continue into saveTransDetails, which deletes, adds and merges
 * condition and result rows and then reloads the edit page. A duplicate id on add sends control
 * back to toForm instead. Condition and result rows are posted as key suffixes, and the two
 * private builders turn each suffix into one QueryField or ListField; the saveOrUpdate and
 * saveOrUpdateConf labels are instance fields that only the update path switches to the edit
 * wording.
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

public class QueryTransXmlAction extends BaseAction {
	/**
	 * The three engines are looked up by bean name once, in the constructor. metadataEngine
	 * resolves models by name, transEngine saves, finds and removes transaction headers, and
	 * queryTransEngine reads transactions with their condition and result rows and saves those
	 * rows.
	 */
	private MetadataEngine metadataEngine;
	private TransEngine transEngine;
	private QueryTransEngine queryTransEngine;

	public QueryTransXmlAction() {
		metadataEngine = (MetadataEngine) getBean("metadataEngineDom4j");
		transEngine = (TransEngine) getBean("transEngineDom4j");
		queryTransEngine = (QueryTransEngine) getBean("queryTransEngine");
	}

	/**
	 * 展示模型下交易列表
	 * 
	 * @return
	 */
	public String listModelTransList() {
		// modelName is also put back into the request, so the list view receives it along with the
		// transactions; a missing parameter passes null to the engine.
		String modelName = super.getHttpRequest().getParameter("modelName");
		super.getHttpRequest().setAttribute("modelName", modelName);
		List<QueryTrans> trans = queryTransEngine
				.getQueryTransByModelName(modelName);
		super.getHttpRequest().setAttribute("trans", trans);
		return "listQueryTrans";
	}

	/**
	 * 删除交易
	 * @return
	 */
	public String removeQueryTrans() {
		String transId = super.getHttpRequest().getParameter("transId");
		// Removal goes through transEngine by id alone. The list that follows is rebuilt from the
		// same request's modelName parameter, so the request must carry both transId and
		// modelName.
		transEngine.removeTrans(transId);
		return this.listModelTransList();
	}
	
	/**
	 * 保存交易
	 * 
	 * @return
	 */
	public String saveTrans() {
		// Binds the posted form onto a new QueryTrans; its uuid and model are then set explicitly
		// below, from transUuid and from the looked-up model.
		QueryTrans trans = (QueryTrans) BeanUtil.getObject(getHttpRequest(), QueryTrans.class);
		super.getHttpRequest().getParameter("addFlag");
		String modelName = super.getHttpRequest().getParameter("modelName");
		String transUuid = super.getHttpRequest().getParameter("transUuid");
		trans.setUuid(transUuid);
		MetaModel param = new MetaModel();
		param.setModelName(modelName);
		// The model is fetched by name through a MetaModel used only as a query example, and it is
		// attached so that the saved transaction refers to its model.
		MetaModel model =  this.metadataEngine.getMetaModelWithFieldUsedAndView(param);
		trans.setModel(model);
		QueryTrans result = null;
		String isAdd = super.getHttpRequest().getParameter("isAdd");
		// Any non-empty isAdd marks a create request, which must not reuse an existing transaction
		// id; edits skip this check.
		if (StringUtil.isNotNullOrEmpty(isAdd)) {

			result = queryTransEngine.getQueryTransWithModelById(trans.getTransId());
			if (result != null) {
				super.getHttpRequest().setAttribute("transError",
						"添加交易失败,交易编号[" + trans.getTransId() + "]已存在!");
				// On a duplicate, the error text is left in transError and toForm renders the form
				// again. Because isAdd is still set, toForm keeps add mode, and nothing is saved.
				return this.toForm();
			}
		}
		this.transEngine.saveTrans(trans);
		// The saved transaction is read back with its model and exposed as trans, but
		// saveTransDetails later replaces that attribute with one loaded by the transId request
		// parameter.
		result = queryTransEngine.getQueryTransWithModelById(trans.getTransId());
		super.getHttpRequest().setAttribute("trans", result);
		// Continues into saveTransDetails within the same request, so the condition and result
		// rows posted with the header are saved in the same submit.
		return this.saveTransDetails();
	}

	/**
	 * 保存交易
	 * 
	 * @return
	 */
	public String saveUpdateTrans() {
		// The labels switch to the edit wording before any return, so both the duplicate-error
		// form and the details page show the update captions.
		this.saveOrUpdate = "修改";
		this.saveOrUpdateConf = "修改配置";
		QueryTrans trans = (QueryTrans) BeanUtil.getObject(getHttpRequest(),QueryTrans.class);
		super.getHttpRequest().getParameter("addFlag");
		String modelName = super.getHttpRequest().getParameter("modelName");
		String transUuid = super.getHttpRequest().getParameter("transUuid");
		trans.setUuid(transUuid);
		MetaModel example = new MetaModel();
		example.setModelName(modelName);
		MetaModel model =  this.metadataEngine.getMetaModelWithFieldUsedAndView(example);
		trans.setModel(model);
		String isAdd = super.getHttpRequest().getParameter("isAdd");
		if (StringUtil.isNotNullOrEmpty(isAdd)) {
			// Unlike saveTrans, this duplicate check uses transEngine.getTransById rather than the
			// query-transaction lookup.
			Trans transError = this.transEngine.getTransById(trans.getTransId());
			if (transError != null) {
				super.getHttpRequest().setAttribute("transError",
						"添加交易失败,交易编号[" + trans.getTransId() + "]已存在!");
				return this.toForm();
			}
		}
		this.transEngine.saveTrans(trans);
		// Here the bound object itself, not a reloaded copy, is exposed as trans before
		// updateTransDetails runs.
		super.getHttpRequest().setAttribute("trans", trans);
		return this.updateTransDetails();
	}

	/**
	 * 更新交易与查询字段，查询结果
	 * 
	 * @return
	 */
	public String updateTransDetails() {
		// Sets the same edit labels as saveUpdateTrans, so entering here without going through
		// saveUpdateTrans still gives the update captions.
		this.saveOrUpdate = "修改";
		this.saveOrUpdateConf = "修改配置";
		return this.saveTransDetails();
	}

	/**
	 * Applies one submit of the condition and result grids. Rows listed in deleteQueryString and
	 * deleteResQueryString are removed first, then the posted key lists are saved, and finally the
	 * edit-page data is reloaded. Each grid is saved with at most one engine call, and a grid gets
	 * no save call when neither of its key lists is posted.
	 */
	public String saveTransDetails() {
		String[] pkStrings = super.getHttpRequest().getParameterValues("pkString");
		// A separate binding of the request supplies the transId used for deletions and the
		// transaction passed to the save calls.
		QueryTrans changeTrans = (QueryTrans) BeanUtil.getObject(getHttpRequest(),QueryTrans.class);
		List<QueryField> queryList = new ArrayList<QueryField>();
		if (pkStrings != null && pkStrings.length > 0) {
			queryList = this.getQueryParameter(pkStrings, null);
		}

		// 删除页面上已经删除的查询字段
		String[] queryUuids = super.getHttpRequest().getParameterValues("deleteQueryString");
		if (queryUuids != null && queryUuids.length > 0) {
			for (int i = 0; i < queryUuids.length; i++) {
				String transId = changeTrans.getTransId();
				// Each delete entry has the form "x|propertyName", and only the segment after the
				// first '|' is used; for example, "f01|userName" removes the condition on
				// userName. A value without '|' throws ArrayIndexOutOfBoundsException.
				String propertyName = queryUuids[i].split("\\|")[1];
				this.queryTransEngine.removeQueryFieldByTransId(transId,
						propertyName);
			}
		}
		String[] pkQueryStrings = super.getHttpRequest().getParameterValues("pkQueryString");
		List<QueryField> selectQueryList = new ArrayList<QueryField>();
		if (pkQueryStrings != null && pkQueryStrings.length > 0) {
			selectQueryList = this.getQueryParameter(pkQueryStrings, null);
		}
		// When both key lists arrive, they are merged into one call. The keys are concatenated as
		// pkStrings then pkQueryStrings, the same order in which selectQueryList is appended to
		// queryList, so key i lines up with field i. For example, ["a","b"] and ["c"] give keys
		// ["a","b","c"] with fields [qa, qb, qc].
		if (pkStrings != null && pkStrings.length > 0) {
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
				queryTransEngine.saveQueryConditions(pkStr, queryList,changeTrans);
			} else {
				// 保存添加的查询字段
				queryTransEngine.saveQueryConditions(pkStrings, queryList,changeTrans);
			}
		} else {
			// When only pkQueryString rows are posted, they are saved on their own; when neither
			// list is posted, no save call is made.
			if (pkQueryStrings != null && pkQueryStrings.length > 0) {
				queryTransEngine.saveQueryConditions(pkQueryStrings,
						selectQueryList, changeTrans);
			}
		}

		// 保存查询结果
		String[] pkResStrings = super.getHttpRequest().getParameterValues("pkResString");

		List<ListField> queryResList = new ArrayList<ListField>();
		if (pkResStrings != null && pkResStrings.length > 0) {
			queryResList = this.getQueryResParameter(pkResStrings, null);
		}
		// 删除页面上已经删除的查询结果
		String[] queryResUuids = super.getHttpRequest().getParameterValues("deleteResQueryString");
		if (queryResUuids != null && queryResUuids.length > 0) {
			for (int i = 0; i < queryResUuids.length; i++) {
				String transId = changeTrans.getTransId();
				// Result-column deletes use the same "x|propertyName" form as condition deletes,
				// and remove by transaction id and property name.
				String propertyName = queryResUuids[i].split("\\|")[1];
				this.queryTransEngine.removeListFieldByTransId(transId, propertyName);
			}
		}
		String[] pkResQueryStrings = super.getHttpRequest().getParameterValues("pkResQueryString");
		List<ListField> selectResQueryList = new ArrayList<ListField>();
		if (pkResQueryStrings != null && pkResQueryStrings.length > 0) {
			selectResQueryList = this.getQueryResParameter(pkResQueryStrings, null);
		}
		// Results merge the same way as conditions: pkResStrings keys come first, then
		// pkResQueryStrings, in the same order as queryResList, so keys and ListFields stay
		// index-aligned.
		if (pkResStrings != null && pkResStrings.length > 0) {
			if (pkResQueryStrings != null && pkResQueryStrings.length > 0) {
				for (ListField listCondition : selectResQueryList) {
					queryResList.add(listCondition);
				}
				String[] pkStr = new String[pkResStrings.length + pkResQueryStrings.length];
				for (int i = 0; i < pkResStrings.length; i++) {
					pkStr[i] = pkResStrings[i];
				}
				for (int i = 0; i < pkResQueryStrings.length; i++) {
					pkStr[pkResStrings.length + i] = pkResQueryStrings[i];
				}
				queryTransEngine.saveQueryResults(pkStr, queryResList,changeTrans);
			} else {
				// 保存添加的查询结果字段
				queryTransEngine.saveQueryResults(pkResStrings, queryResList,changeTrans);
			}
		} else {
			if (pkResQueryStrings != null && pkResQueryStrings.length > 0) {
				queryTransEngine.saveQueryResults(pkResQueryStrings,
						selectResQueryList, changeTrans);
			}
		}

		// From here the method only reloads data for the edit view: the model with its fields,
		// every dictionary definition, all deployed models and the dictionary item lists the view
		// needs.
		String modelName = super.getHttpRequest().getParameter("modelName");
		MetaModel example = new MetaModel();
		example.setModelName(modelName);
		MetaModel model = this.metadataEngine.getMetaModelWithFieldUsedAndView(example);
		super.getHttpRequest().setAttribute("model", model);
		List<DictDef> dictDefs = DictUtil.getAllDictDef();
		super.getHttpRequest().setAttribute("dictDefs", dictDefs);
		List<MetaModel> allModels = metadataEngine.getMetaModelDeployed();
		super.getHttpRequest().setAttribute("allModels", allModels);
		List<DictItem> sysBoolean = DictUtil
				.getDictItemsByDictId("sys.boolean");
		super.getHttpRequest().setAttribute("sysBoolean", sysBoolean);
		List<DictItem> refTypes = DictUtil.getDictItemsByDictId("meta.refType");
		super.getHttpRequest().setAttribute("refTypes", refTypes);
		List<DictItem> viewType = DictUtil.getDictItemsByDictId("meta.field.viewType");
		super.getHttpRequest().setAttribute("viewType", viewType);
		List<DictItem> validator = DictUtil.getDictItemsByDictId("meta.field.validator");
		super.getHttpRequest().setAttribute("validator", validator);
		List<DictItem> queryMode = DictUtil.getDictItemsByDictId("meta.field.queryMode");	
		super.getHttpRequest().setAttribute("queryMode", queryMode);
		// The transaction is reloaded by the request's transId, so the view shows what the engine
		// holds after the deletes and saves above.
		String transId = super.getHttpRequest().getParameter("transId");
		QueryTrans trans = queryTransEngine.getQueryTransWithModelById(transId);
		super.getHttpRequest().setAttribute("trans", trans);
		// 获取查询条件
		List<QueryField> queryFields = queryTransEngine.getQueryFieldByTrans(transId);
		// Property names already used as conditions are collected into a set, so the remaining
		// candidates can be found by set lookup.
		Set<String> qfProps = new HashSet<String>();
		for (QueryField qf : queryFields) {
			qfProps.add(qf.getField().getPropertyName());
		}
		super.getHttpRequest().setAttribute("queryField", queryFields);
		List<MetaModelField> queryFieldList = new ArrayList<MetaModelField>();
		for (int i = 0; i < model.getFields().size(); i++) {
			MetaModelField field = (MetaModelField) model.getFields().get(i);
			// A model field is offered as a new condition only if it is not already a condition
			// and its isPrimaryKey flag is not "1"; a null flag counts as not primary.
			if (!qfProps.contains(field.getPropertyName()) && !"1".equals(field.getIsPrimaryKey())) {
				queryFieldList.add(field);
			}

		}
		super.getHttpRequest().setAttribute("fields", queryFieldList);

		// 获取查询结果
		List<ListField> queryResFields = queryTransEngine.getListFieldByTrans(transId);
		Set<String> resSet = new HashSet<String>();
		for (ListField qf : queryResFields) {
			resSet.add(qf.getField().getPropertyName());
		}
		super.getHttpRequest().setAttribute("queryResField", queryResFields);
		List<MetaModelField> queryResFieldList = new ArrayList<MetaModelField>();
		for (int i = 0; i < model.getFields().size(); i++) {
			MetaModelField field = (MetaModelField) model.getFields().get(i);
			// Result candidates exclude only fields already used as result columns, so primary-key
			// fields stay available here, unlike in the condition list.
			if (!resSet.contains(field.getPropertyName())) {
				queryResFieldList.add(field);
			}
		}
		super.getHttpRequest().setAttribute("queryResFieldList", queryResFieldList);
		return "saveQueryCondition";
	}

	/**
	 * 跳转交易编辑表单
	 * 
	 * @return
	 */
	public String toForm() {
		String transId = super.getHttpRequest().getParameter("transId");
		// The form is in add mode when transId is absent or isAdd is non-empty. An empty transId
		// string with no isAdd leaves the form in edit mode.
		if (transId == null || StringUtil.isNotNullOrEmpty(super.getHttpRequest().getParameter("isAdd"))) {
			super.getHttpRequest().setAttribute("isAdd", "isAdd");
		}
		String modelName = super.getHttpRequest().getParameter("modelName");
		MetaModel param = new MetaModel();
		param.setModelName(modelName);
		MetaModel model =  this.metadataEngine.getMetaModelWithFieldUsedAndView(param);
		super.getHttpRequest().setAttribute("model", model);
		List<DictDef> dictDefs = DictUtil.getAllDictDef();
		super.getHttpRequest().setAttribute("dictDefs", dictDefs);
		List<MetaModel> allModels = metadataEngine.getMetaModelDeployed();
		super.getHttpRequest().setAttribute("allModels", allModels);
		List<DictItem> sysBoolean = DictUtil
				.getDictItemsByDictId("sys.boolean");
		super.getHttpRequest().setAttribute("sysBoolean", sysBoolean);
		List<DictItem> refTypes = DictUtil.getDictItemsByDictId("meta.refType");
		super.getHttpRequest().setAttribute("refTypes", refTypes);
		List<DictItem> viewType = DictUtil.getDictItemsByDictId("meta.field.viewType");
		super.getHttpRequest().setAttribute("viewType", viewType);
		List<DictItem> validator = DictUtil.getDictItemsByDictId("meta.field.validator");
		super.getHttpRequest().setAttribute("validator", validator);
		List<DictItem> queryMode = DictUtil.getDictItemsByDictId("meta.field.queryMode");
		super.getHttpRequest().setAttribute("queryMode", queryMode);

		// 模型的全部字段
		List<MetaModelField> queryFieldList = new ArrayList<MetaModelField>();
		// Every model field is offered here, without the filtering that saveTransDetails applies.
		for (int i = 0; i < model.getFields().size(); i++) {
			MetaModelField md = (MetaModelField) model.getFields().get(i);
			queryFieldList.add(md);
		}

		super.getHttpRequest().setAttribute("fields", queryFieldList);
		return "toAddTrans";
	}

	/**
	 * 列出交易下的查询条件，查询结果
	 * 
	 * @return
	 */
	public String listFieldsByQueryTrans() {
		String transId = super.getHttpRequest().getParameter("transId");
		// The transaction is loaded only to obtain its model for the field list below; conditions
		// and result columns are fetched by transId directly.
		QueryTrans trans = queryTransEngine
				.getQueryTransWithModelById(transId);
		List<QueryField> qfs = queryTransEngine.getQueryFieldByTrans(transId);
		super.getHttpRequest().setAttribute("queryFields", qfs);
		List<ListField> lfs = queryTransEngine.getListFieldByTrans(transId);
		super.getHttpRequest().setAttribute("listFields", lfs);
		List<MetaModelField> fields = metadataEngine
				.getFieldByModel(trans.getModel());
		super.getHttpRequest().setAttribute("fields", fields);
		return "listQueryTrans_fields";
	}

	/**
	 * 获取查询条件
	 * 
	 * @param pkStrings
	 * @param validUpdate
	 * @return
	 */
	private List<QueryField> getQueryParameter(String[] pkStrings,String validUpdate) {
		// Builds one QueryField per key, keeping the order of the keys. Each key is a suffix on
		// fixed parameter names, so key "3" reads uuid3, viewLabel3, type3, queryMode3,
		// defaultValue3, viewWidth3, viewSingleFlag3 and order3.
		List<QueryField> queryList = new ArrayList<QueryField>();
		for (String pkString : pkStrings) {
			QueryField queryField = new QueryField();
			String uuid = super.getHttpRequest().getParameter("uuid" + pkString);
			String viewLabel = super.getHttpRequest().getParameter("viewLabel" + pkString);
			String viewType = super.getHttpRequest().getParameter("type" + pkString);
			String queryMode = super.getHttpRequest().getParameter("queryMode" + pkString);
			String defaultValue = super.getHttpRequest().getParameter("defaultValue" + pkString);
			String viewWidth = super.getHttpRequest().getParameter("viewWidth" + pkString);
			String viewSingleFlag = super.getHttpRequest().getParameter("viewSingleFlag" + pkString);
			String order = super.getHttpRequest().getParameter("order" + pkString);
			// A blank uuid is not copied, so such a row keeps whatever uuid a new QueryField
			// starts with.
			if (uuid != null && uuid.trim().length() > 0) {
				queryField.setUuid(uuid);
			}
			queryField.setViewLabel(viewLabel);
			queryField.setQueryMode(queryMode);
			queryField.setViewSingleFlag(viewSingleFlag);
			queryField.setViewType(viewType);
			queryField.setDefaultValue(defaultValue);
			queryField.setViewWidth(viewWidth);
			// order is checked trimmed but parsed untrimmed. "5" gives 5, and an empty or
			// spaces-only value gives 0, while " 5" or non-digits throw NumberFormatException.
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
	 * 获取查询结果字段
	 * 
	 * @param pkStrings
	 * @param validUpdate
	 * @return
	 */
	private List<ListField> getQueryResParameter(String[] pkStrings,String validUpdate) {
		// Mirrors getQueryParameter for result columns, with its own parameter names: key "3"
		// reads resUuid3, viewLabelRes3, editFlag3, typeRes3, orderMode3, distinctFlag3,
		// viewWidthRes3, groupFlag3 and orderRes3.
		List<ListField> selectResQueryList = new ArrayList<ListField>();
		for (String pkResQueryString : pkStrings) {
			ListField listField = new ListField();
			String uuid = super.getHttpRequest().getParameter("resUuid" + pkResQueryString);
			String viewLabel = super.getHttpRequest().getParameter("viewLabelRes" + pkResQueryString);
			String editFlag = super.getHttpRequest().getParameter("editFlag" + pkResQueryString);
			String viewType = super.getHttpRequest().getParameter("typeRes" + pkResQueryString);
			String orderMode = super.getHttpRequest().getParameter("orderMode" + pkResQueryString);
			String distinctFlag = super.getHttpRequest().getParameter("distinctFlag" + pkResQueryString);
			String viewWidth = super.getHttpRequest().getParameter("viewWidthRes" + pkResQueryString);
			String groupFlag = super.getHttpRequest().getParameter("groupFlag" + pkResQueryString);
			String order = super.getHttpRequest().getParameter("orderRes" + pkResQueryString);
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
			// Same ordering rule as for conditions: a blank orderRes gives 0, and otherwise the
			// raw text must be a plain integer.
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
	 * 保存or修改
	 */
	private String saveOrUpdate = "保存";
	
	/**
	 * 保存配置or 修改配置
	 */
	private String saveOrUpdateConf = "保存配置";

	/**
	 * @return the saveOrUpdate
	 */
	public String getSaveOrUpdate() {
		return saveOrUpdate;
	}

	/**
	 * @param saveOrUpdate the saveOrUpdate to set
	 */
	public void setSaveOrUpdate(String saveOrUpdate) {
		this.saveOrUpdate = saveOrUpdate;
	}

	/**
	 * @return the saveOrUpdateConf
	 */
	public String getSaveOrUpdateConf() {
		return saveOrUpdateConf;
	}

	/**
	 * @param saveOrUpdateConf the saveOrUpdateConf to set
	 */
	public void setSaveOrUpdateConf(String saveOrUpdateConf) {
		this.saveOrUpdateConf = saveOrUpdateConf;
	}
}
