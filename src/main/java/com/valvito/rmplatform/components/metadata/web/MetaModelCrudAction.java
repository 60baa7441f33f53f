/*
 * Serves list, form, save, delete and Excel export requests for one metadata model, chosen by the
 * modelName property set before each call. Each action method resolves the model's class or query
 * transaction through the inherited metadata service and passes the request parameters on. Results
 * go into request attributes for the view named by the returned result string. Save and delete
 * failures are not rethrown; they leave an errorMsg string in message.
 */
package com.valvito.rmplatform.components.metadata.web;

import com.valvito.rmplatform.components.metadata.MetaModel;
import com.valvito.rmplatform.components.metadata.MetaModelField;
import com.valvito.rmplatform.components.metadata.QueryTrans;
import com.valvito.rmplatform.components.metadata.engine.MetadataEngine;
import com.valvito.rmplatform.components.metadata.engine.MetadataJsonUtil;
import com.valvito.rmplatform.context.ContextHolder;
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.entity.BeanUtil;
import com.valvito.rmplatform.exception.RMPException;
import com.valvito.rmplatform.util.HttpUtil;
import com.valvito.rmplatform.util.StringUtil;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public class MetaModelCrudAction extends BaseMetadataXmlAction {
	
	/**
	 * Fetched from ContextHolder when the action object is built; toForm reads the model
	 * definition from it rather than from the metadata service.
	 */
	MetadataEngine metadataEngine = (MetadataEngine) ContextHolder.getBean("metadataEngine");
	private String modelName;
	private String message;
	private String filename;
	
	public String download() {
		return "download";
	}
	
	/**
	 * 基于模型名称的导出
	 * 
	 * 
	 * @return
	 * @throws UnsupportedEncodingException 
	 */
	public InputStream getExportExcel() throws UnsupportedEncodingException {
		// Exports with the model class's unique query transaction and the raw request parameters,
		// and returns the stream directly; the model comment becomes the download name, so a
		// comment of Sales Order gives Sales+Order.xls after URL encoding.
		MetaModel model = super.getMetadataService().getMetaModel(modelName);
		Class clazz = model.getClazz();
		boolean logic = HttpUtil.getBoolean(super.getHttpRequest(), "logic", true);
		Map params = super.getRequestParams();
		QueryTrans queryTrans = super.getMetadataService().getQueryTransUnique(clazz);
		InputStream is = super.getMetadataService().exportData(queryTrans, params, null, null, null, model
				.getComment());
		setFilename(URLEncoder.encode(model.getComment(), "UTF-8") + ".xls");
		logger.debug("meta excel export, filename:" + getFilename());
		return is;
	}

	public String query() {
		Class clazz = super.getMetadataService().getClassByModelName(modelName);
		String transId = super.getHttpRequest().getParameter(
				"transId");
		// pageNo defaults to 1 when absent, and the page size is fixed at 20 in the query call
		// below.
		int pageNo = HttpUtil.getInt(super.getHttpRequest(), "pageNo", 1);
		boolean logic = HttpUtil.getBoolean(super.getHttpRequest(), "logic", true);
		Map params = super.getRequestParams();
		QueryTrans queryTrans = null;
		// An explicit transId picks a named query transaction; without one, the unique transaction
		// for the model's class is used.
		if (StringUtil.isNotNullOrEmpty(transId)) {
			queryTrans = super.getMetadataService().getQueryTrans(transId);
		} else {
			queryTrans = super.getMetadataService().getQueryTransUnique(clazz);
		}
		Page page = super.getMetadataService().query(queryTrans, params,
				pageNo, 20, null, logic);
		super.getHttpRequest().setAttribute("page", page);
		// Column titles are built from both the result page and the transaction, and the list view
		// reads them from the data1 attribute.
		String listFieldTitleJson = MetadataJsonUtil.getListFieldTitleJson(page,queryTrans);
		super.getHttpRequest().setAttribute("queryTrans", queryTrans);
		super.getHttpRequest().setAttribute("data1", listFieldTitleJson);
		return "list";
	}

	public String toQuery() {
		return "list";
	}

	public String saveListItem() throws RMPException {
		Class clazz = super.getMetadataService().getClassByModelName(modelName);
		boolean logic = HttpUtil.getBoolean(super.getHttpRequest(), "logic", true);
		Map params = super.getRequestParams();
		// A failed save is reported through message as {errorMsg:'...'} instead of an exception,
		// and the action still returns toList.
		try {
			super.getMetadataService().saveModelData(clazz, params,logic);
		} catch (Exception e) {
			String json = "{errorMsg:'" + e.getMessage() + "'}";
			setMessage(json);
		}
		return "toList";
	}

	public String toForm() {
		boolean logic = HttpUtil.getBoolean(super.getHttpRequest(), "logic", true);
		MetaModel model = metadataEngine.getMetaModelByModelName(modelName);
		super.getHttpRequest().setAttribute("model", model);
		List<MetaModelField> fields = super.getMetadataService()
				.getFormField(model.getModelName());
		super.getHttpRequest().setAttribute("fields", fields);
		Object detail = null;
		// The request parameter is named after the model's primary-key property; with a value, the
		// existing record is loaded for editing, otherwise detail stays null and the form opens
		// empty.
		String uuid = getHttpRequest().getParameter(model.getPrimaryKey());
		if (StringUtil.isNotNullOrEmpty(uuid)) {
			detail = super.getService().findUnique(BeanUtil.getClass(model.getClassName()), uuid);
		}
		super.getHttpRequest().setAttribute("detail", detail);
		return "toAdd";
	}

	public String removeListItem() {
		boolean logic = HttpUtil.getBoolean(super.getHttpRequest(), "logic", true);
		try {
			MetaModel model = super.getMetadataService().getMetaModel(modelName);
			Class clazz = super.getMetadataService().getClassByModelName(
					modelName);
			// getParameterValues collects every value of the primary-key parameter, so one request
			// can remove several rows.
			String[] uuids = super.getHttpRequest().getParameterValues(
					model.getPrimaryKey());
			super.getMetadataService().removeEntityData(clazz, uuids,logic);
		} catch (Exception e) {
			e.printStackTrace();
			String json = "{errorMsg:'" + e.getMessage() + "'}";
			setMessage(json);
		}
		return "toList";
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getFilename() {
		// Each read passes the stored URL-encoded name through HttpUtil.toISO8859_1; setFilename
		// keeps the value as given.
		return HttpUtil.toISO8859_1(filename);
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}
}
