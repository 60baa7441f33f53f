/*
 * Handles asynchronous requests for the items of one data dictionary definition. It saves a JSON
 * batch of items, removes items by uuid, returns a page of items as JSON, and checks whether an
 * item key is already used within a definition. Saving needs the owning definition to exist first,
 * and every item is bound to it before it goes to the item service.
 */
package com.valvito.rmplatform.components.datadict.web;

import com.valvito.rmplatform.components.datadict.impl.DictDefDbImpl;
import com.valvito.rmplatform.components.datadict.impl.DictItemDbImpl;
import com.valvito.rmplatform.components.datadict.service.DictDefService;
import com.valvito.rmplatform.components.datadict.service.DictItemService;
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.exception.RMPException;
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

	public class DictItemAction extends BaseAction {
		private DictItemService dictItemService = (DictItemService) getBean("dictItemService");
		private DictDefService dictDefService = (DictDefService) getBean("dictDefService");
	
		private String msg;
		private String jsonResult;

		public String getMsg() {
			return msg;
		}

		public String getJsonResult() {
			return jsonResult;
		}

		/**
		 * 异步保存字段项
		 */
		public void saveDictItem() throws Exception {
			HttpServletRequest request = super.getHttpRequest();
	
			// The definition uuid is required and must resolve to a stored definition; either
			// failure raises RMPException before any item is touched.
			String defUuid = request.getParameter("dictDefUuid");
			if (StringUtil.isNullOrEmpty(defUuid)) {
				throw new RMPException("数据异常：字典类型的uuid不能为空");
			}
	
			DictDefDbImpl def = dictDefService.findDictDefById(defUuid);
			if (StringUtil.isNullOrEmpty(def)) {
				throw new RMPException("数据异常：字典类型不能为空");
			}
	
			String json = request.getParameter("params");
			// The "params" parameter is a JSON array whose objects json-lib maps onto
			// DictItemDbImpl by property name.
			List<DictItemDbImpl> list = JSONArray.toList(JSONArray.fromObject(json), DictItemDbImpl.class);
			for (DictItemDbImpl dictItemDbImpl : list) {
				try {
					dictItemDbImpl.setDictDef(def);
					// Any status other than 0 is stored as 1, so null or 5 becomes 1 and 0 stays
					// 0.
					if (dictItemDbImpl.getStatus() == null
							|| (dictItemDbImpl.getStatus()).intValue() != 0) {
						dictItemDbImpl.setStatus(1);
					}
					// An empty uuid becomes null so an empty string is not handed to saveOrUpdate
					// as an identifier.
					if (StringUtil.isNullOrEmpty(dictItemDbImpl.getUuid())) {
						dictItemDbImpl.setUuid(null);
					}
					dictItemDbImpl = dictItemService.saveOrUpdate(dictItemDbImpl);
				} catch (Exception e) {
					// A failing item ends the loop with RMPException; items earlier in the list
					// have already been passed to saveOrUpdate.
					e.printStackTrace();
					throw new RMPException("数据保存异常！");
				}
			}
		}
	
		/**
		 * 移除字段项
		 */
		public void removeDictItem() {
			String[] dictItemUuids = super.getHttpRequest().getParameter("dictItemUuid").split(",");
			if (dictItemUuids != null && dictItemUuids.length > 0) {
				dictItemService.removeDictItemByIds(dictItemUuids);
			}
		}

		/**
		 * 异步加载符合查询条件的 字段项
		 */
		public void asyFindDictItems() {
			HttpServletRequest request = super.getHttpRequest();

			// 每页行数
			int pageSize = Integer.parseInt(request.getParameter("rows"));
			// 当前页
			int currentIndex = Integer.parseInt(request.getParameter("page"));

			// 其他查询参数
			Map params = super.getRequestParams();

			// 获取数据
			Page page = dictItemService.findAllDictItemPaged(params, currentIndex, pageSize);
			// Same {"rows", "total"} body as the definition listing, but the page number is not
			// added to the query map.
			JSONObject resultObj = new JSONObject();
			List<DictItemDbImpl> dictList = page.getData();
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
		 * 校验字典key
		 */
		public void checkDictKey() throws Exception {
			HttpServletResponse response = super.getHttpResponse();
			HttpServletRequest request = super.getHttpRequest();
			request.setCharacterEncoding("UTF8");
			response.setContentType("text/html");

			String uuid = (String) getHttpRequest().getParameter("uuid");
			PrintWriter out = response.getWriter();

			DictItemDbImpl dictItem = dictItemService.findDictItemByDictIdAndDictKey(
					getHttpRequest().getParameter("dictDefUuid"),
					getHttpRequest().getParameter("dictKey"));
			// Prints "true" only when another item already uses this key under the definition; a
			// match with the request's uuid, the item being edited, prints "false".
			if (dictItem != null && !dictItem.getUuid().equals(uuid)) {
				out.print("true");
			} else {
				out.print("false");
			}
		}

}
