/*
 * Manages the resources attached to menus, using services fetched by bean name in the constructor.
 * It lists a menu's resources as tree-grid JSON, removes a resource by id, and reports whether a
 * page element type already exists under a parent. Saving a new resource also hands it to role
 * assignment. Editing a URL resource copies its path and name onto its menu when it has no parent,
 * and otherwise passes its transId on to its children.
 */
package com.valvito.rmplatform.security.action;

import com.valvito.rmplatform.entity.BeanUtil;
import com.valvito.rmplatform.exception.ServiceException;
import com.valvito.rmplatform.security.entity.Resource;
import com.valvito.rmplatform.security.entity.RightDTO;
import com.valvito.rmplatform.security.entity.UserMenu;
import com.valvito.rmplatform.security.service.MenuService;
import com.valvito.rmplatform.security.service.ResourceService;
import com.valvito.rmplatform.security.service.RoleService;
import com.valvito.rmplatform.util.StringUtil;
import com.valvito.rmplatform.web.action.BaseAction;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.util.CycleDetectionStrategy;
import net.sf.json.util.PropertyFilter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 权限action
 * 
 */
public class ResourceAction  extends BaseAction{
	private final Log logger = LogFactory.getLog(ResourceAction.class);

	private ResourceService resourceService;
	private MenuService menuService;
	private RoleService roleService;
	
	public ResourceAction() {
		this.resourceService = (ResourceService) this.getBean("resourceService");
		this.menuService = (MenuService) this
				.getBean("menuService");
		this.roleService=(RoleService) this.getBean("roleService");
	}
	
	public void remove(){
		String uuid = super.getHttpRequest().getParameter("resId");
		resourceService.removeResourceById(uuid);
	}

	public void listByMenu(){
		JSONArray jsonArray = new JSONArray();
		String menuId = getHttpRequest().getParameter("menuId");
		List<Resource> resources = resourceService.findResourceByMenuId(menuId);
		JsonConfig config = new JsonConfig(); 
		config.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT); 
        config.setJsonPropertyFilter(new PropertyFilter() {
			@Override
			public boolean apply(Object source, String name, Object value) {
			// Returning true drops the property, so only the nine listed fields are serialized.
			if (!name.equals("resId") && !name.equals("resName") && !name.equals("resPath") && !name.equals("menuId") &&
				!name.equals("resType") && !name.equals("parentResId") && !name.equals("pageEleType") && !name.equals("transId") && !name.equals("fields1")) {
			return true; 
			}
			return false; 
			}}); 
		jsonArray = JSONArray.fromObject(resources,config); 
		JSONObject json = new JSONObject();
		json.put("total", resources.size());
	    json.put("rows", jsonArray);
		HttpServletResponse response = super.getHttpResponse();
		response.setContentType("text/xml;charset=UTF-8");
		response.setHeader("Cache-Control","no-cache");
		try {
			PrintWriter pw = response.getWriter();
			// Rewrites the serialized text: every "parentResId" becomes "_parentId", and each URL
			// resource gains a collapsed state, so {"resType":"URL"} becomes
			// {"resType":"URL","state":"closed"}. Because this is plain string replacement,
			// matching text inside values changes too.
			pw.print(json.toString().replace("parentResId", "_parentId").replace("\"resType\":\"URL\"", "\"resType\":\"URL\",\"state\":\"closed\""));
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	public void save(){
		Resource resource=null;
		
		// Builds the Resource from request parameters through BeanUtil; resId is read separately
		// to decide between creating and editing.
		resource=(Resource)BeanUtil.getObject(getHttpRequest(), Resource.class);
		String resId=getHttpRequest().getParameter("resId");
		
		try {
			// The menu code is copied from the resource's menu; if no menu is found for that
			// menuId, the next line throws NullPointerException.
			UserMenu menus=this.menuService.findMenuById(resource.getMenuId());
			String menuCode=menus.getMenuCode();
			resource.setMenuCode(menuCode);
			

			if(StringUtil.isNullOrEmpty(resId)||"".equals(resId)){
				resourceService.saveResourceAndToAdminRole(resource);			
				// The right is built after the save call from the resource's id and type, then
				// granted to the default role for the menu's type.
				RightDTO rightDTO = new RightDTO();				
				rightDTO.setId(resource.getResId());			
				rightDTO.setType(resource.getResType());
				String menuType=menus.getMenuType();				
				roleService.saveRightToDefaultRole(menuType,rightDTO);
			} else {
				Resource resourceOld = resourceService.findResourceById(resId);
				// The id and type are taken from the stored record, so a request cannot change a
				// resource's type.
				resource.setResId(resourceOld.getResId());
				resource.setResType(resourceOld.getResType());
				if("URL".equals(resourceOld.getResType())){
					// A URL resource with no parent mirrors its path and name onto its menu; one
					// with a parent passes its new transId to each child resource instead.
					if(StringUtil.isNullOrEmpty(resourceOld.getParentResId())){
						UserMenu menu = menuService.findMenuById(resourceOld.getMenuId());
						menu.setMenuUrl(resource.getResPath());
						menu.setMenuName(resource.getResName());
						this.menuService.saveMenu(menu);
					}else{
						List<Resource> resources = resourceService.findResourceByParentId(resourceOld.getResId());
						for(Resource res : resources){
							res.setTransId(resource.getTransId());
							resourceService.saveResource(res);
						}
					}
				}
				resourceService.saveResource(resource);
			}
			
			// "1" is written only when every step succeeded; a ServiceException or IOException is
			// printed, and the response body is left empty.
			PrintWriter pw = getHttpResponse().getWriter();
			pw.print("1");
			pw.close();
		} catch (ServiceException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void checkPageEleType(){
		String pageEleType = getHttpRequest().getParameter("pageEleType");
		String parentResId = getHttpRequest().getParameter("parentResId");
		Resource resource = resourceService.findResourceByPageEleTypeAndPId(pageEleType, parentResId);
		// The reply is "1" when a resource with this page element type already exists under the
		// given parent, and "0" otherwise.
		String flag = "0";
		if(resource != null){
			flag = "1";
		}
		try {
			PrintWriter pw = getHttpResponse().getWriter();
			pw.print(flag);
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	

}
