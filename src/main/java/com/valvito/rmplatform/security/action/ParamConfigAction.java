/*
 * Handles web requests for parameter configuration records: a paged list, loading one record for
 * the edit form, saving and deleting. Each handler reads request values through the BaseAction
 * helpers and hands the work to ParamConfigService. The list and save handlers write their reply
 * straight to the response writer, and toForm returns a result name.
 */
package com.valvito.rmplatform.security.action;

import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.entity.BeanUtil;
import com.valvito.rmplatform.exception.RMPException;
import com.valvito.rmplatform.security.entity.ParamConfig;
import com.valvito.rmplatform.security.service.ParamConfigService;
import com.valvito.rmplatform.security.util.JsonDateValueProcessor;
import com.valvito.rmplatform.web.action.BaseAction;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.util.CycleDetectionStrategy;

public class ParamConfigAction extends BaseAction {

	private static final long serialVersionUID = 1L;
	
	// 参数service
	private ParamConfigService paramConfigService = (ParamConfigService) super.getBean("paramConfigService");
	
	/**
	 * Set by saveParam to the saved record's uuid and exposed through the getter; toForm reads its
	 * own request value instead.
	 */
	private String uuid;

	/**
	 * 参数列表分页
	 */
	public void list() {
		// 请求对象
		HttpServletRequest request = super.getHttpRequest();
		// 每页数量
		int pageSize = Integer.parseInt(request.getParameter("rows"));
		// 当前页码
		int pageNo = Integer.parseInt(request.getParameter("page"));
		// 查询条件
		Map params = super.getRequestParams();

		// 分页对象
		Page<ParamConfig> page = this.paramConfigService.findParamByPage(params,
				pageNo, pageSize, "paramId", false);

		// 返回前端对象
		JSONObject resultObj = new JSONObject();
		List<ParamConfig> paramconfig = page.getData();
		// Lenient cycle detection lets rows with circular references serialize without throwing,
		// and Date fields are formatted by JsonDateValueProcessor.
		JsonConfig config = new JsonConfig();
		config.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
		config.registerJsonValueProcessor(Date.class,
				new JsonDateValueProcessor());
		resultObj.put("rows", JSONArray.fromObject(paramconfig, config));
		// The reply has the form {"rows":[...],"total":n}, where total is the page's full record
		// count rather than the size of rows.
		resultObj.put("total", page.getTotalCount());
		try {
			PrintWriter pw = super.getHttpResponse().getWriter();
			pw.print(resultObj);
			pw.close();
		} catch (IOException e) {
			// The failure is only printed, so the client receives no error body.
			e.printStackTrace();
		}
	}

	/**
	 * 转到修改参数
	 * 
	 * @return
	 */
	public String toForm() {
		HttpServletRequest request = super.getHttpRequest();
		String uuid = request.getParameter("uuid");
		ParamConfig paramconfig = this.paramConfigService.findParamById(uuid);
		request.setAttribute("paramconfig", paramconfig);
		return "toForm";
	}
	
	/**
	 * 新增或修改参数 <br>
	 * uuid为空新增 否则修改
	 * @throws RMPException 
	 */
	public void saveParam() throws RMPException {
		ParamConfig paramConfig = (ParamConfig) BeanUtil.getObject(super.getHttpRequest(), ParamConfig.class);
		this.paramConfigService.saveParam(paramConfig);
		if(paramConfig != null){
			// A blank uuid on input means an insert, so the saved entity is read back to obtain
			// its uuid.
			uuid = paramConfig.getUuid();
		}
		try {
			PrintWriter pw = super.getHttpResponse().getWriter();
			pw.print("ok");
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除参数
	 */
	public void removeParam() {
		HttpServletRequest request = super.getHttpRequest();
		// Every uuid parameter is collected, so one request can delete several records; no reply
		// body is written.
		String[] uuid = request.getParameterValues("uuid");
		this.paramConfigService.removeParam(uuid);
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
}
