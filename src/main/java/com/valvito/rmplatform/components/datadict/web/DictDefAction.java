/*
 * Serves asynchronous requests that create, update, remove, page through and validate data
 * dictionary definitions. It writes results straight to the response as JSON or plain text instead
 * of returning a view. Saving and the dictId check both consult DictUtil.getDictDef, and both
 * treat a definition from the XML configuration as owning its dictId, so a database row cannot
 * take that id.
 */
package com.valvito.rmplatform.components.datadict.web;

import com.valvito.rmplatform.components.datadict.DictDef;
import com.valvito.rmplatform.components.datadict.DictUtil;
import com.valvito.rmplatform.components.datadict.impl.DictDefDbImpl;
import com.valvito.rmplatform.components.datadict.impl.DictDefXmlImpl;
import com.valvito.rmplatform.components.datadict.service.DictDefService;
import com.valvito.rmplatform.components.datadict.service.DictItemService;
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.util.StringUtil;
import com.valvito.rmplatform.web.action.BaseAction;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 字典的选择Action
 */
public class DictDefAction extends BaseAction {

	// 字典的定义
	private DictDefService dictDefService = (DictDefService) getBean("dictDefService");
	// 字典数据
	private DictItemService dictItemService = (DictItemService) getBean("dictItemService");

	private String jsonResult;

	public String getJsonResult() {
		return jsonResult;
	}

	/**
	 * 异步保存或更新字典类型
	 */
	public void saveDictDef() {
		// The four parameters are parallel comma-separated lists read by the same index; empty
		// entries are kept, so a row with an empty name, flag or uuid keeps its place. A missing
		// parameter gives null and fails with NullPointerException on split.
		String[] dictDefUuids = super.getHttpRequest().getParameter("dictDefUuid").split(",", -1);
		String[] dictIds = super.getHttpRequest().getParameter("dictId").split(",", -1);
		String[] dictNames = super.getHttpRequest().getParameter("dictName").split(",", -1);
		String[] sysFlags = super.getHttpRequest().getParameter("sysFlag").split(",", -1);

		// The dictId list drives the rows. A row with a uuid loads that record and overwrites
		// dictId and name only when the new value is non-empty, leaving sysFlag untouched. A row
		// without a uuid is skipped if it has no dictId; otherwise it merges into the record
		// already holding that dictId or starts a new one.
		for (int i = 0; i < dictIds.length; i++) {
			DictDefDbImpl def = new DictDefDbImpl();
			if (dictDefUuids.length > 0 && StringUtil.isNotNullOrEmpty(dictDefUuids[i])) {
				def = dictDefService.findDictDefById(dictDefUuids[i]);
				if (StringUtil.isNotNullOrEmpty(dictIds[i])) {
					def.setDictId(dictIds[i]);
				}
				if (StringUtil.isNotNullOrEmpty(dictNames[i])) {
					def.setDictName(dictNames[i]);
				}
			} else {
				if (!StringUtil.isNotNullOrEmpty(dictIds[i])) {
					continue;
				}
				DictDefDbImpl returnDef = dictDefService.findDictDefByDictId(dictIds[i]);
				if (returnDef != null) {
					def = returnDef;
				} else {
					def.setDictId(dictIds[i]);
				}
				if (StringUtil.isNotNullOrEmpty(dictNames[i])) {
					def.setDictName(dictNames[i]);
				}
				if (StringUtil.isNotNullOrEmpty(sysFlags[i])) {
					def.setSysFlag(sysFlags[i]);
				}
			}

			//判断数据字典和配置文件是否有重复dictId
			DictDef dictdef = DictUtil.getDictDef(def.getDictId());

			//没有重复才能添加
			//有重复，不能添加
			if (dictdef == null || (dictdef != null && !DictDefXmlImpl.class.isInstance(dictdef))) {
				// This runs only when DictUtil knows no definition with this dictId or knows a
				// non-XML one. Any sysFlag other than "1" is stored as "0": null or "2" becomes
				// "0".
				if(!"1".equals(def.getSysFlag())){
					def.setSysFlag("0");
				}
				def = dictDefService.saveOrUpdate(def);
			}

		}
	}

	/**
	 * 异步移除字典类型
	 */
	public void removeDictDef() {
		// A plain split drops trailing empty strings, so "a,b," gives two ids, and the whole array
		// goes to the service in one call.
		String[] dictDefUuids = super.getHttpRequest().getParameter("dictDefUuid").split(",");
		dictDefService.removeDictDefByIds(dictDefUuids);
	}

	/**
	 * 异步加载字典的类型的数据
	 */
	public void asyFindDictDefs() {
		HttpServletRequest request = super.getHttpRequest();

		// 每页行数
		int pageSize = Integer.parseInt(request.getParameter("rows"));
		// 当前页
		int currentIndex = Integer.parseInt(request.getParameter("page"));

		// 其他查询参数
		Map params = super.getRequestParams();
		// The parsed page number is also added to the query map, next to the raw request
		// parameters.
		params.put("currentIndex", currentIndex);

		// 获取数据
		Page page = dictDefService.findAllDictDefPaged(params, currentIndex, pageSize);
		// The response body has the shape {"rows": [...], "total": n}, with json-lib serialising
		// the page's entities.
		JSONObject resultObj = new JSONObject();
		List<DictDefDbImpl> dictList = page.getData();
		resultObj.put("rows", JSONArray.fromObject(dictList));
		resultObj.put("total", page.getTotalCount());

		// 写回前端
		try {
			PrintWriter pw = super.getHttpResponse().getWriter();
			pw.write(resultObj.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes every definition as one JSON array, then closes the writer.
	 */
	public void getDictDefAll() {
		List<DictDefDbImpl> list = dictDefService.findAllDictDef();
		String json = JSONArray.fromObject(list).toString();
		PrintWriter pw = null;
		try {
			pw = getHttpResponse().getWriter();
			pw.write(json);
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 校验 dictId 是唯一的
	 */
	public void checkDictId() throws Exception {
		HttpServletResponse response = super.getHttpResponse();
		HttpServletRequest request = super.getHttpRequest();
		request.setCharacterEncoding("UTF8");
		response.setContentType("text/html");

		String uuid = (String) getHttpRequest().getParameter("uuid");
		PrintWriter out = response.getWriter();

		// Prints "true" when the dictId is taken. An XML definition always counts as taken; a
		// database one counts only if its uuid differs from the request uuid. Editing record A
		// with its own dictId therefore prints "false", and an unknown dictId also prints "false".
		DictDef dictdef = DictUtil.getDictDef(getHttpRequest().getParameter("dictId"));
		if (dictdef == null) {
			out.print("false");
		} else if (DictDefXmlImpl.class.isInstance(dictdef)) {
			out.print("true");
		} else {
			DictDefDbImpl dictdefDb = (DictDefDbImpl) dictdef;
			if (dictdefDb.getUuid().equals(uuid)) {
				out.print("false");
			} else {
				out.print("true");
			}
		}
	}
}
