/*
 * Serves list, form, save and delete requests for a metadata model, with two list handlers. query
 * renders the configured list view with a title and a field-title JSON string built from the page,
 * while query2 writes the page data as JSON directly to the response. The metadata service and
 * engine come from MetadataServiceFactory and MetadataEngineFactory, and view names arrive through
 * setters. saveListItem and removeListItem reply with an object literal whose errorMsg is empty
 * when the service call throws nothing.
 */
package com.valvito.rmplatform.components.metadata.controller;

import com.valvito.rmplatform.components.metadata.MetaModel;
import com.valvito.rmplatform.components.metadata.MetaModelField;
import com.valvito.rmplatform.components.metadata.QueryTrans;
import com.valvito.rmplatform.components.metadata.engine.MetadataEngine;
import com.valvito.rmplatform.components.metadata.engine.MetadataEngineFactory;
import com.valvito.rmplatform.components.metadata.engine.MetadataJsonUtil;
import com.valvito.rmplatform.components.metadata.engine.MetadataServiceFactory;
import com.valvito.rmplatform.components.metadata.service.MetadataService;
import com.valvito.rmplatform.context.ContextHolder;
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.entity.BeanUtil;
import com.valvito.rmplatform.exception.RMPException;
import com.valvito.rmplatform.service.Service;
import com.valvito.rmplatform.util.HttpUtil;
import com.valvito.rmplatform.util.StringUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.util.JavaScriptUtils;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

public class MetaModelXmlJsonController extends MultiActionController {

	private MetadataService metadataService = MetadataServiceFactory.getMetadataXmlService();
	private MetadataEngine metadataEngine = MetadataEngineFactory.getMetadataXmlService();
	/**
	 * These are resolved once when the controller is built, and all requests share the instances.
	 */
	private Service service = (Service) ContextHolder.getBean("baseService");
	private String listView;
	/**
	 * Both view names stay null until setListView and setValidationView are called.
	 */
	private String validationView;

	public ModelAndView query(HttpServletRequest request, HttpServletResponse response) {

		String modelName = request.getParameter("modelName");

		Class clazz = metadataService.getClassByModelName(modelName);
		String transId = request.getParameter("transId");

		int pageNo = HttpUtil.getInt(request, "pageNo", 1);
		boolean logic = HttpUtil.getBoolean(request, "logic", true);

		Map params = HttpUtil.requestParam2Map(request);
		QueryTrans queryTrans = null;
		if (StringUtil.isNotNullOrEmpty(transId)) {
			queryTrans = metadataService.getQueryTrans(transId);
		} else {
			queryTrans = metadataService.getQueryTransUnique(clazz);
		}
		// Page size is fixed at 20 here, unlike in query2, and pageNo defaults to 1.
		Page page = metadataService.query(queryTrans, params, pageNo, 20, null, logic);
		
		request.setAttribute("page", page);
		
		// The column-title JSON needs both the fetched page and the definition, so this call must
		// come after the query has run.
		String listFieldTitleJson = MetadataJsonUtil.getListFieldTitleJson(page,queryTrans);

		request.setAttribute("queryTrans", queryTrans);
		// queryTrans must be non-null at this point, since its name becomes the titleName
		// attribute.
		String transName = queryTrans.getTransName();
		request.setAttribute("listFieldTitleJson", listFieldTitleJson);
		request.setAttribute("titleName", transName);
		

		return new ModelAndView(this.listView);
	}
	
	public ModelAndView query2(HttpServletRequest request, HttpServletResponse response) {
		String modelName = request.getParameter("modelName");
		Class clazz = metadataService.getClassByModelName(modelName);

		String transId = null;
		// The paging parameters here are page and rows, not pageNo, and rows defaults to 9. For
		// example, page=2&rows=15 passes 2 and 15 to the service.
		int pageNo = HttpUtil.getInt(request, "page", 1);
		int row = HttpUtil.getInt(request, "rows", 9);
		boolean logic = HttpUtil.getBoolean(request, "logic", true);

		Map params = HttpUtil.requestParam2Map(request);
		QueryTrans queryTrans = null;
		if (StringUtil.isNotNullOrEmpty(transId)) {
			queryTrans = metadataService.getQueryTrans(transId);
		} else {
			queryTrans = metadataService.getQueryTransUnique(clazz);
		}
		
		queryTrans.getListFields();
		Page page = metadataService.query(queryTrans, params, pageNo, row, null, logic);
		page.getResult();
		
        // The data JSON becomes the whole response body and null is returned, so no view renders;
        // no content type is set on the response.
        String listFieldDataJson = MetadataJsonUtil.getListFieldDataJson(page,queryTrans);
		
		request.setAttribute("information", listFieldDataJson);

		try {
			response.getWriter().print(listFieldDataJson);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;

	}

	public String toQuery() {
		return "list";
	}

	public ModelAndView saveListItem(HttpServletRequest request, HttpServletResponse response) throws RMPException {

		String modelName = request.getParameter("modelName");

		Class clazz = metadataService.getClassByModelName(modelName);
		boolean logic = HttpUtil.getBoolean(request, "logic", true);

		// These are built outside the try, so a failure in the class lookup or in building the map
		// reaches the framework rather than becoming an errorMsg reply.
		Map params = HttpUtil.requestParam2Map(request);

		PrintWriter out = null;
		try {
			out = response.getWriter();
			metadataService.saveModelData(clazz, params, logic);
			// This is not strict JSON: the key is unquoted and the value is single-quoted.
			String json = "{errorMsg:''}";
			response.setContentType("text/html;charset=UTF-8");
			response.setCharacterEncoding("UTF-8");
			out.print(json);
			out.flush();
			out.close();
		} catch (Exception e) {
			String json = "{errorMsg:'" + escapeMessage(e.getMessage()) + "'}";
			response.setContentType("text/html;charset=UTF-8");
			response.setCharacterEncoding("UTF-8");
			out.print(json);
			out.flush();
			out.close();
		}
		return null;
	}

	public ModelAndView toForm(HttpServletRequest request, HttpServletResponse response) {
		HttpUtil.getBoolean(request, "logic", true);
		String modelName = request.getParameter("modelName");

		MetaModel model = metadataEngine.getMetaModelByModelName(modelName);
		request.setAttribute("model", model);

		List<MetaModelField> fields = metadataService.getFormField(model.getModelName());
		request.setAttribute("fields", fields);

		Object detail = null;
		// The model's primary-key name is read as a parameter. An empty or missing value leaves
		// detail null, so the validation view gets no stored record.
		String uuid = request.getParameter(model.getPrimaryKey());
		if (StringUtil.isNotNullOrEmpty(uuid)) {
			detail = service.findUnique(BeanUtil.getClass(model.getClassName()), uuid);
		}
		request.setAttribute("detail", detail);

		return new ModelAndView(validationView);
	}

	public ModelAndView removeListItem(HttpServletRequest request, HttpServletResponse response) {

		String modelName = request.getParameter("modelName");
		boolean logic = HttpUtil.getBoolean(request, "logic", true);

		PrintWriter out = null;
		try {
			out = response.getWriter();
			MetaModel model = metadataService.getMetaModel(modelName);
			Class clazz = metadataService.getClassByModelName(modelName);
			// All values of the key parameter are gathered, letting one request remove several
			// rows; null comes back when the parameter is absent.
			String[] uuids = request.getParameterValues(model.getPrimaryKey());
			metadataService.removeEntityData(clazz, uuids, logic);
			String json = "{errorMsg:''}";
			response.setContentType("text/html;charset=UTF-8");
			response.setCharacterEncoding("UTF-8");
			out.print(json);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			String json = "{errorMsg:'" + escapeMessage(e.getMessage()) + "'}";
			response.setContentType("text/html;charset=UTF-8");
			response.setCharacterEncoding("UTF-8");
			out.print(json);
			out.flush();
			out.close();
		}
		return null;
	}

	public void setListView(String listView) {
		this.listView = listView;
	}

	public void setValidationView(String validationView) {
		this.validationView = validationView;
	}

	private static String escapeMessage(String message) {
		return JavaScriptUtils.javaScriptEscape(String.valueOf(message)).replace("<", "\\u003C").replace(">", "\\u003E");
	}
}
