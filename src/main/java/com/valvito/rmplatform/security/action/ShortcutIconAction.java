/*
 * Loads and saves shortcut icons as JSON, both the shared set and the current user's own. The two
 * load methods serialise DTO lists with a value processor that turns each icon value into a URL
 * under the context path's /common/menuIcon/ folder; the user variant also returns the configured
 * icon total. The two save methods parse a JSON array from the shortcutIcon parameter into
 * entities and hand the list to the service. They then echo the list back, reduced to uuid and
 * menuId. An IOException from the response writer propagates to the caller.
 */
package com.valvito.rmplatform.security.action;

import com.valvito.rmplatform.context.UserContext;
import com.valvito.rmplatform.security.entity.ShortcutIcon;
import com.valvito.rmplatform.security.entity.ShortcutIconDTO;
import com.valvito.rmplatform.security.entity.UserShortcutIcon;
import com.valvito.rmplatform.security.entity.UserShortcutIconDTO;
import com.valvito.rmplatform.security.service.ShortcutIconService;
import com.valvito.rmplatform.security.util.SysParamUtil;
import com.valvito.rmplatform.web.action.BaseAction;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;
import net.sf.json.util.CycleDetectionStrategy;
import net.sf.json.util.PropertyFilter;

/** 首页快捷图标Action
 *
 */
public class ShortcutIconAction extends BaseAction {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Looked up by bean name when the action is created.
	 */
	private ShortcutIconService shortcutIconService = (ShortcutIconService) getBean("shortcutIconService");

	/**
	 * 加载快捷图标
	 * @throws IOException
	 */
	public void loadShortcutIcon() throws IOException {
		HttpServletResponse response = super.getHttpResponse();
		//获取初始化快捷图标
		List<ShortcutIconDTO> shortcutIconDTOList = shortcutIconService.findAllShortcutIconDTO();
		JsonConfig config = new JsonConfig();
		config.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT); //防止循环引用
		//构造图标URL
		final StringBuffer iconUrl = new StringBuffer();
		// The prefix is built once per request and captured by the processor below; with context
		// path "/app", an icon value "home.png" becomes "/app/common/menuIcon/home.png".
		iconUrl.append(this.getHttpRequest().getContextPath()).append("/common/menuIcon/");
		// Registered for the icon property only; values inside arrays are returned unchanged.
		config.registerJsonValueProcessor("icon", new JsonValueProcessor() {

			@Override
			public Object processObjectValue(String key, Object value, JsonConfig jsonConfig) {
				return iconUrl.toString() + value;
			}

			@Override
			public Object processArrayValue(Object value, JsonConfig jsonConfig) {
				return value;
			}

		});
		JSONArray jsonArray = JSONArray.fromObject(shortcutIconDTOList, config);
		PrintWriter pw = response.getWriter();
		pw.print(jsonArray.toString());
		pw.close();
	}



	/**
	 * 加载用户快捷图标
	 * @throws IOException
	 */
	public void loadUserShortcutIcon() throws IOException {
		HttpServletResponse response = super.getHttpResponse();
		String username = UserContext.getUserInfo().getUsername();
		// Role codes come from a comma-separated string; getUserRoleCodes must not return null.
		String[] roleCodes = UserContext.getUserInfo().getUserRoleCodes().split(",");
		List<UserShortcutIconDTO> userShortcutIconDTOList = shortcutIconService.findUserShortcutIconDTO(username, roleCodes);
		JsonConfig config = new JsonConfig();
		config.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT); //防止循环引用		
		//构造图标URL
		final StringBuffer iconUrl = new StringBuffer();
		iconUrl.append(this.getHttpRequest().getContextPath()).append("/common/menuIcon/");
		config.registerJsonValueProcessor("icon", new JsonValueProcessor() {

					@Override
					public Object processObjectValue(String key, Object value, JsonConfig jsonConfig) {
						return iconUrl.toString() + value;
					}

					@Override
					public Object processArrayValue(Object value, JsonConfig jsonConfig) {
						return value;
					}

				}); 
		JSONArray jsonArray = JSONArray.fromObject(userShortcutIconDTOList, config);
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("userShortcutIcon", jsonArray);
		// The total is read from system parameters and sent next to the list under its own key.
		jsonObject.put("userShortcutIconTotal", SysParamUtil.getSysParam("userShortcutIconTotal"));
		PrintWriter pw = response.getWriter();
		pw.print(jsonObject.toString());
		pw.close();
	}

	
	/**
	 * 保存快捷图标
	 * @throws IOException
	 */
	public void saveShortcutIcon() throws IOException {
		HttpServletRequest request = super.getHttpRequest();
		HttpServletResponse response = super.getHttpResponse();
		String shortcutIcon = request.getParameter("shortcutIcon");
		// shortcutIcon must be a JSON array; each element is mapped onto a ShortcutIcon.
		JSONArray jsonArray = JSONArray.fromObject(shortcutIcon);
		List<ShortcutIcon> list = (List) JSONArray.toCollection(jsonArray, ShortcutIcon.class);
		//保存顺序
		shortcutIconService.saveOrUpdateShortcutIcon(list);
		JsonConfig config = new JsonConfig();
		config.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT); //防止循环引用
		//节点属性过滤不包括uuid,menuId
		config.setJsonPropertyFilter(new PropertyFilter() {

			// Returning true drops a property in json-lib, so the echoed objects carry only uuid
			// and menuId.
			@Override
			public boolean apply(Object source, String name, Object value) {
				if("uuid".equals(name) || "menuId".equals(name)){
					return false;
				}else{
					return true;
				}
			}

		});  
		// The same list objects that were passed to the service are serialised, after the save
		// call returns.
		jsonArray = JSONArray.fromObject(list, config);
		PrintWriter pw = response.getWriter();
		pw.print(jsonArray.toString());
		pw.close();
	}

	

	/**
	 * 保存用户快捷图标
	 * @throws IOException
	 */
	public void saveUserShortcutIcon() throws IOException {
		HttpServletRequest request = super.getHttpRequest();
		HttpServletResponse response = super.getHttpResponse();
		String shortcutIcon = request.getParameter("shortcutIcon");
		JSONArray jsonArray = JSONArray.fromObject(shortcutIcon);
		// Same flow as saveShortcutIcon, but each element becomes a UserShortcutIcon and goes to
		// the user-level save.
		List<UserShortcutIcon> list = (List) JSONArray.toCollection(jsonArray, UserShortcutIcon.class);
		//保存顺序
		shortcutIconService.saveOrUpdateUserShortcutIcon(list);
		JsonConfig config = new JsonConfig();
		config.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT); //防止循环引用
		//节点属性过滤不包括uuid,menuId
		config.setJsonPropertyFilter(new PropertyFilter() {
			@Override
			public boolean apply(Object source, String name, Object value) {
				// Only uuid and menuId survive; every other property is filtered out.
				if("uuid".equals(name) || "menuId".equals(name)){
					return false;
				}else{
					return true;
				}
			}
		});  
		jsonArray = JSONArray.fromObject(list, config);
		PrintWriter pw = response.getWriter();
		pw.print(jsonArray.toString());
		pw.close();
	}

	
}
