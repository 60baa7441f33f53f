/*
 * Web action that lists, edits, saves, deletes and exports to Excel the records of the metadata
 * model named by the modelName property, which must be set before any action method runs. Each
 * method resolves the model or its entity class through the base class's metadata service and
 * reads request parameters, including the "logic" flag, which defaults to true. Results go to
 * request attributes or properties, and each method returns a result name. Save and remove
 * failures are caught and stored in message as an errorMsg string, and both methods still return
 * "toList".
 */
package com.valvito.rmplatform.components.metadata.web;

import com.valvito.rmplatform.components.metadata.MetaModel;
import com.valvito.rmplatform.components.metadata.MetaModelField;
import com.valvito.rmplatform.components.metadata.QueryTrans;
import com.valvito.rmplatform.components.metadata.engine.MetadataEngine;
import com.valvito.rmplatform.components.metadata.engine.MetadataEngineFactory;
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.entity.BeanUtil;
import com.valvito.rmplatform.exception.RMPException;
import com.valvito.rmplatform.util.HttpUtil;
import com.valvito.rmplatform.util.StringUtil;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

/**
 * 元数据管理
 */
public class MetadataHbnAction extends BaseMetadataTableAction {
	/**
	 * Created with the action from the factory; only toForm uses it, to look up the model.
	 */
	MetadataEngine metadataEngine = MetadataEngineFactory.getMetadataHbnService();
	private String modelName;
	private String message;
	private String filename;

	/** 跳转到下载页面 */
	public String download() {
		return "download";
	}

	/** 导出Excel */
	public InputStream getExportExcel() throws UnsupportedEncodingException {
		MetaModel model = super.getMetadataService().getMetaModel(
				this.modelName);
		Class clazz = super.getMetadataService()
				.getClassByModelName(this.modelName);
		Boolean logic = HttpUtil
				.getBoolean(super.getHttpRequest(), "logic", true);
		Map params = super.getRequestParams();
		QueryTrans queryTrans = super.getMetadataService().getQueryTransUnique(
				clazz);
		// Exports with the request parameters and no other filters; the model comment is passed as
		// the last argument and is also the base of the file name.
		InputStream is = super.getMetadataService().exportData(queryTrans,
				params, null, null, null, model.getComment());
		// Set after the stream is built, so getFilename gives e.g. "Orders.xls" only once this
		// method has run.
		this.setFilename(model.getComment() + ".xls");
		return is;
	}

	/** 列表查询 */
	public String query() {
		Class clazz = super.getMetadataService().getClassByModelName(modelName);
		// Falls back to page 1 when the request has no usable pageNo.
		int pageNo = HttpUtil.getInt(super.getHttpRequest(), "pageNo", 1);
		Boolean logic = HttpUtil
				.getBoolean(super.getHttpRequest(), "logic", true);
		Map params = super.getRequestParams();
		QueryTrans queryTrans = super.getMetadataService().getQueryTransUnique(
				clazz);
		// Page size is fixed at 20; the page and the queryTrans are both put on the request for
		// the list view.
		Page page = super.getMetadataService().query(queryTrans, params, pageNo,
				20, null, logic);
		super.getHttpRequest().setAttribute("page", page);
		super.getHttpRequest().setAttribute("queryTrans", queryTrans);
		return "list";
	}

	/** 列表查询页面 */
	public String toQuery() {
		return "list";
	}

	/** 保存列表记录 */
	public String saveListItem() throws RMPException {
		// 得到要添加的实体所对应的反射类，取得方式为：metadataService.getClassByModelName(modelName)
		// 调用保存方法：super.getMetadataService().saveModelData()
		Class clazz = super.getMetadataService().getClassByModelName(modelName);
		Boolean logic = HttpUtil
				.getBoolean(super.getHttpRequest(), "logic", true);
		// 取得要添加的数据，取得页面提交的参数方法：super.getRequestParams()
		Map params = super.getRequestParams();
		
		 try {
			super.getMetadataService().saveModelData(clazz,
					 params,logic);
		} catch (Exception e) {
			// The exception message is placed between single quotes as is; the caller still gets
			// "toList".
			String json = "{errorMsg:'" + e.getMessage() + "'}";
			this.setMessage(json);
		}
		return "toList";

	}

	/** 列表添加记录 */
	public String toForm() {
		Boolean logic = HttpUtil
				.getBoolean(super.getHttpRequest(), "logic", true);
		MetaModel model =  metadataEngine.getMetaModelByModelName(modelName);// 根据modelName拿到MetaModel
		super.getHttpRequest().setAttribute("model", model);
		// 得到表头所有字段的列表,字段取得的方法：super.getMetadataService().getFormField(model.getModelName())
		List<MetaModelField> fields = super.getMetadataService().getFormField(model.getModelName());
		super.getHttpRequest().setAttribute("fields", fields);
		// 如果是修改，需要先得到该实体
		Object detail = null;
		// The parameter name is the model's primary key, e.g. a key named "uuid" reads request
		// parameter "uuid"; a non-empty value means edit, otherwise add.
		String uuid = this.getHttpRequest().getParameter(model.getPrimaryKey());
		if (StringUtil.isNotNullOrEmpty(uuid)) {
			// 根据modelName得到该实体的反射类
			detail = super.getService().findUnique(
					BeanUtil.getClass(model.getClassName()), uuid);// 根据反射类，实体主键，查找这条记录
		}
		// Stays null when adding a new record.
		super.getHttpRequest().setAttribute("detail", detail);
		return "toAdd";
	}

	/** 删除表记录 */
	public String removeListItem() {
		// 得到logic参数
		Boolean logic = HttpUtil
				.getBoolean(super.getHttpRequest(), "logic", true);
		// 若删除结果失败，添加异常处理
		try {
			MetaModel model = super.getMetadataService().getMetaModel(modelName);// 根据modelName拿到MetaModel
			Class clazz = this.getMetadataService().getClassByModelName(
					modelName);// 根据modelName得到该实体的反射类
			// 的供参数提交页面传过来的所有key值，取得方式：uuids
			String[] uuids = super.getHttpRequest().getParameterValues(
					model.getPrimaryKey());
			super.getMetadataService().removeEntityData(clazz, uuids, logic);// 删除方法,对应的是上面的得到的 参数提交页面传过来的所有key值，取得方式的方法
		} catch (Exception e) {
			// Unlike saveListItem, this also prints the stack trace.
			e.printStackTrace();
			String json = "{errorMsg:'" + e.getMessage() + "'}";
			this.setMessage(json);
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
		// The stored name stays unchanged; conversion happens on each read.
		return HttpUtil.toISO8859_1(filename);
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

}
