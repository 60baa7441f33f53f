/*
 * Serves the console pages that list, delete, edit and save query transactions for one metadata
 * model, plus two small plain-text calls. The page methods read request parameters, call the two
 * engines obtained by bean name, store results as request attributes, and return a view name. The
 * save method builds one QueryTrans with its query fields and list fields from parallel request
 * arrays, persists it, then re-renders the form through toForm using the same request. The
 * order-flag and check methods write their result straight to the response as GBK text.
 */
package com.valvito.rmplatform.components.console.web;

import com.valvito.rmplatform.components.metadata.ListField;
import com.valvito.rmplatform.components.metadata.ListFieldDTO;
import com.valvito.rmplatform.components.metadata.MetaModel;
import com.valvito.rmplatform.components.metadata.MetaModelField;
import com.valvito.rmplatform.components.metadata.QueryField;
import com.valvito.rmplatform.components.metadata.QueryFieldDTO;
import com.valvito.rmplatform.components.metadata.QueryTrans;
import com.valvito.rmplatform.components.metadata.engine.MetadataEngine;
import com.valvito.rmplatform.components.metadata.engine.QueryTransEngine;
import com.valvito.rmplatform.entity.BeanUtil;
import com.valvito.rmplatform.util.StringUtil;
import com.valvito.rmplatform.web.action.BaseAction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 增加查询事务
 */
public class QueryTransHbnAction extends BaseAction {

	/**
	 * Both engines are looked up when the action instance is constructed, so getBean must already
	 * work at that point.
	 */
	private MetadataEngine metadataEngine = (MetadataEngine) getBean("metadataEngine");
	private QueryTransEngine queryTransEngine = (QueryTransEngine) getBean("queryTransBbnEngine");

	public String list() {
		String modelName = super.getHttpRequest().getParameter("modelName");
		super.getHttpRequest().setAttribute("modelName", modelName);
		List<QueryTrans> trans = queryTransEngine.getQueryTransByModelName(modelName);
		super.getHttpRequest().setAttribute("trans", trans);
		return "listQueryTrans";
	}

	/**
	 * 删除事务
	 */
	public String removeQueryTrans() {

		String transId = super.getHttpRequest().getParameter("transId");
		queryTransEngine.removeQueryTransById(transId);
		// Re-rendering through list() reads modelName from this same request, so the delete
		// request must also carry modelName.
		return list();

	}

	public String toForm() {
		String modelName = super.getHttpRequest().getParameter("modelName");
		String transId = super.getHttpRequest().getParameter("transId");
		String uuid = super.getHttpRequest().getParameter("transUuid");
		QueryTrans trans = new QueryTrans();

		// An existing transaction is loaded only when transId is non-empty; its stored uuid then
		// replaces any transUuid parameter.
		if (transId != null && transId.length() > 0) {
			trans = queryTransEngine.getQueryTransOnlyById(transId);
			uuid = trans.getUuid();
		}

		// The model is always replaced by a bare MetaModel holding only the name, which is all the
		// form view gets here.
		MetaModel param = new MetaModel();
		param.setModelName(modelName);
		trans.setModel(param);

		// For a new transaction uuid may still be null; the engine builds the field rows from
		// modelName and uuid.
		List<QueryFieldDTO> queryFieldDTOS = queryTransEngine.getQueryFieldDTO(modelName, uuid);
		List<ListFieldDTO> listFieldDTO = queryTransEngine.getListFieldDTO(modelName, uuid);
		super.getHttpRequest().setAttribute("field", queryFieldDTOS);
		super.getHttpRequest().setAttribute("listfield", listFieldDTO);

		super.getHttpRequest().setAttribute("trans", trans);
		return "toAddTrans";
	}
	
	public String saveQueryTransWithFields() {

		//对象获取
		QueryTrans trans = (QueryTrans) BeanUtil.getObject(this.getHttpRequest(), QueryTrans.class);

		//查询事务项
		String transType[] = super.getHttpRequest().getParameterValues("transType");
		String modelName = super.getHttpRequest().getParameter("modelName");
		String uuid = super.getHttpRequest().getParameter("transUuid");
		// 新增的uuid为空，修改的被修改过 
		if (uuid != null && uuid.length() > 0) {
			trans.setUuid(uuid);
		}

		String[] pkString = super.getHttpRequest().getParameterValues("viewType");
		String queryMode[] = super.getHttpRequest().getParameterValues("queryMode");
		String viewSingleFlag[] = super.getHttpRequest().getParameterValues("viewSingleFlag");
		String checkboxName[] = super.getHttpRequest().getParameterValues("checkboxName");
		// Requires the transType, checkboxName and checkboxNames parameters; if one is absent,
		// indexing its null array throws.
		trans.setTransType(transType[0]);

		//模型实体对象
		MetaModel metaModel = metadataEngine.getMetaModelByModelName(modelName);
		trans.setModel(metaModel);
		List<QueryField> queryList = new ArrayList<QueryField>();

		//查询属性项
		String[] s = checkboxName[0].split(",");

		// checkboxName[0] holds comma-separated 1-based row numbers of the checked rows; an empty
		// first token skips the loop. For example, "2,5" handles rows 2 and 5, reading
		// propertyName2 and propertyName5.
		for (int c = 0; c < s.length && s[0].length() > 0; c++) {
			QueryField queryField = new QueryField();
			trans.setUuid(uuid);
			String propertyName = super.getHttpRequest().getParameter("propertyName" + s[c]);
			if (StringUtil.isNotNullOrEmpty(pkString)) {
				// The row number minus one indexes the parallel arrays, so row 2 reads
				// pkString[1]; a non-numeric token throws NumberFormatException and a row past the
				// array end throws an index exception.
				String viewtype = pkString[Integer.parseInt(s[c]) - 1];
				queryField.setViewType(viewtype);
			}
			if (StringUtil.isNotNullOrEmpty(queryMode)) {
				String querymode = queryMode[Integer.parseInt(s[c]) - 1];
				queryField.setQueryMode(querymode);
			}

			if (StringUtil.isNotNullOrEmpty(viewSingleFlag)) {
				String viewsingleflag = viewSingleFlag[Integer.parseInt(s[c]) - 1];
				queryField.setViewSingleFlag(viewsingleflag);
			}
			String viewLabel = super.getHttpRequest().getParameter("viewLabel" + s[c]);

			String defaultValue = super.getHttpRequest().getParameter("defaultValue" + s[c]);

			String viewWidth = super.getHttpRequest().getParameter("viewwidth" + s[c]);

			String viewOrderFlag = super.getHttpRequest().getParameter("viewOrderFlag" + s[c]);
			
			Map param = new HashMap();
			param.put("modelName", modelName);
			param.put("propertyName", propertyName);
			// The model field is resolved by model name plus property name; whatever the engine
			// returns is stored as is.
			MetaModelField field = metadataEngine.getFieldByParams(param);
			queryField.setField(field);
			queryField.setTrans(trans);
			queryField.setViewLabel(viewLabel);
			queryField.setDefaultValue(defaultValue);
			queryField.setViewWidth(viewWidth);
			// The order flag is the position among checked rows, not the row number: "2,5" yields
			// orders 1 and 2.
			queryField.setViewOrderFlag(c + 1);

			queryList.add(queryField);
			// The same list is set again on every pass, so the transaction ends holding every
			// built field; when no row is checked, the setter is never called.
			trans.setQueryFields(queryList);

		}

		
		// 列表事务项
		String distinctFlag[] = super.getHttpRequest().getParameterValues("distinctFlags");
		String groupFlag[] = super.getHttpRequest().getParameterValues("groupFlags");
		String orderMode[] = super.getHttpRequest().getParameterValues("viewOrderFlags");
		String listcheck[] = super.getHttpRequest().getParameterValues("checkboxNames");
		String editFlag[] = super.getHttpRequest().getParameterValues("editFlags");
		String formviewType[] = super.getHttpRequest().getParameterValues("formviewType");
		List<ListField> listfield = new ArrayList<ListField>();

		// List fields use the same row-number scheme, read from checkboxNames and the
		// listpropertyName, viewwidths and viewLabels parameters.
		String[] sp = listcheck[0].split(",");
		trans.setUuid(uuid);
		for (int c = 0; c < sp.length && sp[0].length() > 0; c++) {
			ListField listField = new ListField();

			String propertyName = super.getHttpRequest().getParameter("listpropertyName" + sp[c]);

			String viewwidth = super.getHttpRequest().getParameter("viewwidths" + sp[c]);
			String orderflag = super.getHttpRequest().getParameter("viewOrderFlags" + sp[c]);
			String viewLabels = super.getHttpRequest().getParameter("viewLabels" + sp[c]);

			if (StringUtil.isNotNullOrEmpty(formviewType)) {
				String formviewtype = formviewType[Integer.parseInt(sp[c]) - 1];
				listField.setViewType(formviewtype);
			}
			if (StringUtil.isNotNullOrEmpty(editFlag)) {
				String editflag = editFlag[Integer.parseInt(sp[c]) - 1];
				listField.setEditFlag(editflag);
			}
			if (StringUtil.isNotNullOrEmpty(distinctFlag)) {
				String distinctflag = distinctFlag[Integer.parseInt(sp[c]) - 1];
				listField.setDistinctFlag(distinctflag);
			}
			if (StringUtil.isNotNullOrEmpty(groupFlag)) {
				String groupflag = groupFlag[Integer.parseInt(sp[c]) - 1];
				listField.setGroupFlag(groupflag);
			}
			if (StringUtil.isNotNullOrEmpty(orderMode)) {
				String ordermode = orderMode[Integer.parseInt(sp[c]) - 1];
				listField.setOrderMode(ordermode);
			}

			Map param = new HashMap();
			param.put("modelName", modelName);
			param.put("propertyName", propertyName);
			MetaModelField field = metadataEngine.getFieldByParams(param);
			listField.setTrans(trans);
			listField.setField(field);
			// Width is copied only when non-empty, so a blank input leaves the ListField's own
			// value in place.
			if (StringUtil.isNotNullOrEmpty(viewwidth)) {
				listField.setViewWidth(viewwidth);

			}
			listField.setViewLabel(viewLabels);
			listField.setViewOrderFlag(c + 1);

			listfield.add(listField);
			trans.setListFields(listfield);

		}

		// Fields and transaction are saved together; toForm then reads transId and transUuid again
		// from this request to redisplay the form.
		queryTransEngine.saveQueryTransWithFields(trans);
		
		return toForm();

	}

	public void saveQueryTransOrderFlag() {
		String uuid = super.getHttpRequest().getParameter("uuid");
		String orderFlag = super.getHttpRequest().getParameter("orderFlag");
		String isUp = super.getHttpRequest().getParameter("isUp");
		String transId = super.getHttpRequest().getParameter("transId");
		String ObjectName = super.getHttpRequest().getParameter("ObjectName");
		// isUp must be sent, since calling equals on a null value throws; any value other than
		// "true" means moving down.
		boolean isUpFlag = isUp.equals("true") ? true : false;

		// The engine returns the text sent back; result + "" writes "null" when it returns null.
		String result = queryTransEngine.saveQueryTransWithFieldsOrder(uuid, orderFlag, transId, isUpFlag, ObjectName);
		// The encoding must be set before getWriter is first called, otherwise the writer ignores
		// it.
		super.getHttpResponse().setCharacterEncoding("GBK");

		try {
			super.getHttpResponse().getWriter().write(result + "");
			super.getHttpResponse().getWriter().flush();

		} catch (IOException e) {
			// On a write failure only the stack trace is printed and the client gets no text.
			e.printStackTrace();

		}

	}


	/**
	 * 按事务编号和uuid校验事务，输出校验结果
	 */
	public void EstimateOnlyById() {
		String transId = super.getHttpRequest().getParameter("transId");
		String uuid = super.getHttpRequest().getParameter("uuid");
		QueryTrans trans = new QueryTrans();
		// uuid is set only when non-empty, so a transaction that has not been saved yet is checked
		// by transId alone.
		if (StringUtil.isNotNullOrEmpty(uuid)) {
			trans.setUuid(uuid);
		}
		trans.setTransId(transId);
		boolean boole = queryTransEngine.getQueryTransEstimateById(trans);
		super.getHttpResponse().setCharacterEncoding("GBK");
		try {
			// The boolean goes out as the text "true" or "false" for the calling page to read.
			super.getHttpResponse().getWriter().write(boole + "");
			super.getHttpResponse().getWriter().flush();

		} catch (IOException e) {
			e.printStackTrace();

		}

	}

}
