/*
 * Serves the portal dashboard and the admin screens for portal definitions, using a PortalService
 * and a UserPortalService looked up by bean name in the constructor. Each request method reads its
 * request parameters and calls one of these services. It then either sets request attributes and
 * returns a result name, or writes JSON or plain text straight to the response writer. The user's
 * layout moves as a JSON object of per-column arrays: listToJson groups the portlets into keys
 * such as "col1", and jsonToList flattens that object back into one list for saving.
 */
package com.valvito.rmplatform.security.action;

import com.valvito.rmplatform.components.security.userdetails.UserInfo;
import com.valvito.rmplatform.context.UserContext;
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.security.entity.Portal;
import com.valvito.rmplatform.security.entity.UserPortal;
import com.valvito.rmplatform.security.entity.UserPortalDTO;
import com.valvito.rmplatform.security.service.PortalService;
import com.valvito.rmplatform.security.service.UserPortalService;
import com.valvito.rmplatform.util.StringUtil;
import com.valvito.rmplatform.web.action.BaseAction;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.util.CycleDetectionStrategy;
import net.sf.json.util.PropertyFilter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 门户请求action
 * 
 */
@SuppressWarnings({ "serial", "unchecked" })
public class PortalAction extends BaseAction {
	private static final long serialVersionUID = 1L;
   
	// Result names handed back to the framework by toConsole and savePortalEdit.
	private static final String TO_CONSOLE = "toConsole";
	private static final String REDIRECT_TO_CONSOLE = "redirectToConsole";
	private final Log logger = LogFactory.getLog(PortalAction.class);

	private UserPortalService userPortalService;
	private PortalService portalService;
	
	// The services are fetched by name here, so every request method can use them;
	// setUserPortalService can replace the user-portal service afterwards.
	public PortalAction(){
		userPortalService=(UserPortalService)this.getBean("userPortalService");
		portalService = (PortalService)this.getBean("portalService");
	}
	
	/**
	 * 返回公开portal 和 当前用户定制的portal
	 */
	public String toConsole(){
		UserInfo userInfo = UserContext.getUserInfo();
		String userId = userInfo.getUserId();
		List<UserPortalDTO> list = userPortalService.findUserPortalAndPortalAsDTO(userId);
		super.getHttpRequest().setAttribute("portals",list);
		return TO_CONSOLE;
	}
	
	public String savePortalEdit(){
		HttpServletRequest request = super.getHttpRequest();
		String json = request.getParameter("json");
		// The json parameter must hold a JSON array whose objects json-lib maps onto UserPortal
		// beans before they are handed to the service as one collection.
		JSONArray array = JSONArray.fromObject(json);
		Collection  collection = JSONArray.toCollection(array, UserPortal.class);
		userPortalService.modifyUserPortalCollection(collection);
		return REDIRECT_TO_CONSOLE;
	}
	
	public void listPortal(){
		UserInfo userInfo = UserContext.getUserInfo();
		String userId = userInfo.getUserId();
		// Uses the two-argument lookup with the literal "true"; the rows that come back are
		// grouped by column in listToJson before being written.
		List<UserPortalDTO> list = userPortalService.findUserPortalAndPortalAsDTO(userId,"true");
		String rs=listToJson(list);
	    try {
	    	PrintWriter writer = super.getHttpResponse().getWriter();
			writer.print(rs);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void saveLayout(){
		String rs = "ok";
		HttpServletRequest request = super.getHttpRequest();
		// The parameter is read under the exact name portalLayot, and its value has the
		// column-keyed shape that listToJson produces.
		String portalLayot = request.getParameter("portalLayot");
		
		List<UserPortalDTO> list = jsonToList(portalLayot);
		// The literal "ok" is written only after this save returns without throwing.
		userPortalService.saveOrUpdateUserPortalDTOList(list);
		
		try {
			PrintWriter writer = super.getHttpResponse().getWriter();
			writer.print(rs);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void getPortalByUuid(){
		HttpServletRequest request = super.getHttpRequest();
		String uuid = request.getParameter("uuid");
		UserPortal userPortal = userPortalService.findUserPortalById(uuid);
		JsonConfig config = new JsonConfig();
		config.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
		// In json-lib a filter that returns true drops the property, so only these seven fields
		// reach the output.
		config.setJsonPropertyFilter(new PropertyFilter() {
			public boolean apply(Object source, String name, Object value) {
				if(name.equals("uuid") || name.equals("userId")|| name.equals("portalId")|| name.equals("title")|| name.equals("rowIndex")|| name.equals("columnIndex")|| name.equals("display")){
					return false;
				}
				return true;
			}
		});
		String json = JSONObject.fromObject(userPortal, config).toString();
		try {
			PrintWriter writer = super.getHttpResponse().getWriter();
			writer.print(json);
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	
	// Each key's value is reparsed as an array of UserPortalDTO and appended; the keys themselves
	// are discarded, so each DTO's own columnIndex must carry its column. For example
	// {'col1':[a,b],'col2':[c]} yields a, b and c, in the order the object iterates its keys.
	private static List<UserPortalDTO> jsonToList(String json){
		List<UserPortalDTO> list = new ArrayList<UserPortalDTO>();
		JSONObject obj = JSONObject.fromObject(json);
		Iterator i = obj.keys();
		while(i.hasNext()){
			Object next = i.next();
			String temp = obj.get(next).toString();
			JSONArray array = JSONArray.fromObject(temp);
			list.addAll(JSONArray.toCollection(array, UserPortalDTO.class));
		}
		return list;
	}
	
	// Groups the DTOs by columnIndex under the key "col" plus that index, so index 2 becomes
	// "col2" and a null index becomes "colnull". Each group is sorted by the DTO's natural
	// ordering. The keys are written in single quotes, and the columns appear in HashMap iteration
	// order rather than numeric order.
	private static String listToJson(List<UserPortalDTO> list){
		StringBuffer rs = new StringBuffer();
		HashMap<String,ArrayList<UserPortalDTO>> map = new HashMap<String,ArrayList<UserPortalDTO>>(); 
		for(int i=0;i<list.size();i++){
			UserPortalDTO upd = (UserPortalDTO)list.get(i);
			if(StringUtil.isNotNullOrEmpty(upd.getContent())){
			// Removes line feeds from the content in place on the DTO; carriage returns are left
			// as they are.
			upd.setContent(upd.getContent().replaceAll("\n", ""));
			}
			Integer col = upd.getColumnIndex();
			if(map.get("col"+col)==null){
				map.put("col"+col, new ArrayList<UserPortalDTO>());
			}
			
			map.get("col"+col).add(upd);
		}
		
		Iterator<String> iter = map.keySet().iterator();
		rs.append("{");
		int t =0;
		while(iter.hasNext()){
			String colStr = iter.next();
			StringBuffer buf = new StringBuffer();
			// t counts the columns already written, so a comma goes before every entry except the
			// first.
			if(t != 0){
				buf.append(",");
			}
			t++;
			buf.append("'"+colStr+"':");
			List<UserPortalDTO> upds = map.get(colStr);
			Collections.sort(upds);
			JSONArray array = JSONArray.fromObject(upds);
			buf.append(array.toString());
			rs.append(buf.toString());
		}
		rs.append("}");
		return rs.toString();
	}
	

	public UserPortalService getUserPortalService() {
		return userPortalService;
	}

	public void setUserPortalService(UserPortalService userPortalService) {
		this.userPortalService = userPortalService;
	}
	
	public void asyFindPortal(){
		// A missing or non-numeric rows or page parameter throws NumberFormatException before any
		// lookup is made.
		int pageSize = Integer.parseInt(getHttpRequest().getParameter("rows"));
		int pageNo = Integer.parseInt(getHttpRequest().getParameter("page"));
		
		Page page = portalService.findPortalByPage(null, pageNo, pageSize, null, null);
		
		JSONObject resultObj = new JSONObject();
		List<Portal> portallist = (List<Portal>)page.getData();
		
		for(int i=0;i<portallist.size();i++){
			Portal p = portallist.get(i);
			String con = p.getContent();
			if(con!=null){
				// Escapes angle brackets so the portal markup shows up as text in the grid; this
				// changes the Portal objects from the page in place.
				String content = con.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
				p.setContent(content);
			}
		}
		
		JsonConfig config = new JsonConfig();
		config.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
		
		resultObj.put("rows", JSONArray.fromObject(portallist,config));
		// The reply has the shape {"rows":[...],"total":n}, where n is the page's total count and
		// not the size of this page.
		resultObj.put("total", page.getTotalCount());
		try {
			PrintWriter pw = getHttpResponse().getWriter();
			pw.print(resultObj);
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 打开新增或修改业务
	 * @return
	 */
	public String toForm(){
			// Does the same as toEditForm: it exposes the id and the loaded portal as "portalId"
			// and "por" and returns "toForm".
			String portalId=getHttpRequest().getParameter("portalId");
		
		Portal portal=portalService.findPortalByPortalId(portalId);
		
		getHttpRequest().setAttribute("portalId", portalId);
		getHttpRequest().setAttribute("por", portal);

		return "toForm";
	}
	
	/**
	 * 跳到新增或修改页面
	 * @return toForm
	 */
	public String toEditForm(){
		String portalId=getHttpRequest().getParameter("portalId");

		Portal portal=portalService.findPortalByPortalId(portalId);
		
		getHttpRequest().setAttribute("portalId", portalId);
		getHttpRequest().setAttribute("por", portal);
		
		return "toForm";
	}
	
	/**
	 * 保存新增或修改门户内容
	 * @return save
	 */
	public String save(){
		String portalId = getHttpRequest().getParameter("portalId");
		String title = getHttpRequest().getParameter("title");
		String content = getHttpRequest().getParameter("content");
		String height = getHttpRequest().getParameter("height");
		// A missing or non-numeric rowIndex or columnIndex throws NumberFormatException here,
		// before any Portal is built.
		Integer rowIndex = Integer.valueOf(getHttpRequest().getParameter("rowIndex"));
		Integer columnIndex = Integer.valueOf(getHttpRequest().getParameter("columnIndex"));
		String iconCls = getHttpRequest().getParameter("iconCls");
	
		Portal portal=new Portal();
		String type = "新增";
		// A non-empty portalId is set on the new object so that saveOrUpdatePortal updates the
		// existing record; without one, a new record is created.
		if(StringUtil.isNotNullOrEmpty(portalId)){
			type = "修改";
			portal.setPortalId(portalId);
		}
		portal.setTitle(title);
		portal.setContent(content);
		portal.setHeight(height);
		portal.setRowIndex(rowIndex);
		portal.setColumnIndex(columnIndex);
		portal.setIconCls(iconCls);
		
		portalService.saveOrUpdatePortal(portal);
		
		return "save";
	}
	
	
	/**
	 * 删除portal
	 */
	public void delete(){
		String portals=getHttpRequest().getParameter("portals");
		// Expects a comma-separated id list, so "a,b" becomes ["a","b"]; a missing parameter
		// throws NullPointerException at split.
		String[] ids=portals.split(",");
		portalService.removePortal(ids);
	}


	
}
