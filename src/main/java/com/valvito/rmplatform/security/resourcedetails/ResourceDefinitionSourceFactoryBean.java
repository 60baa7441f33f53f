package com.valvito.rmplatform.security.resourcedetails;

import com.valvito.rmplatform.security.service.RoleService;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.security.ConfigAttributeDefinition;
import org.springframework.security.ConfigAttributeEditor;
import org.springframework.security.intercept.web.DefaultFilterInvocationDefinitionSource;
import org.springframework.security.intercept.web.FilterInvocationDefinitionSource;
import org.springframework.security.intercept.web.RequestKey;
import org.springframework.security.util.AntUrlPathMatcher;

/**
 * URL资源权限定义(bean "filterInvocationDefinitionSource")：
 * 由 RoleService.findResources() 返回的 "URL* -> ROLE_A,ROLE_B" 构造 Spring Security 的 URL 权限表，
 * 供 filterSecurityInterceptor 使用；LoginAction.frameTo 每次登录后经 "&filterInvocationDefinitionSource" 重新取得。
 */
public class ResourceDefinitionSourceFactoryBean implements FactoryBean {

	private RoleService roleService;

	/**
	 * Builds a new definition source from the database on every call, so a re-read after a change
	 * of rights takes effect.
	 */
	public Object getObject() throws Exception {
		Map<String, String> resources = roleService.findResources();
		// LinkedHashMap keeps the order of findResources. The first Ant pattern that matches a URL
		// decides its roles, so more specific patterns must come earlier.
		LinkedHashMap<RequestKey, ConfigAttributeDefinition> requestMap = new LinkedHashMap<RequestKey, ConfigAttributeDefinition>();
		ConfigAttributeEditor editor = new ConfigAttributeEditor();
		for (Map.Entry<String, String> entry : resources.entrySet()) {
			// One editor is reused for every entry. setAsText replaces its value, so getValue must
			// be read before the next entry.
			editor.setAsText(entry.getValue());
			requestMap.put(new RequestKey(entry.getKey()), (ConfigAttributeDefinition) editor.getValue());
		}
		return new DefaultFilterInvocationDefinitionSource(new AntUrlPathMatcher(), requestMap);
	}

	public Class getObjectType() {
		return FilterInvocationDefinitionSource.class;
	}

	public boolean isSingleton() {
		// false makes every lookup of the bean call getObject again and build a fresh table.
		return false;
	}

	public void setRoleService(RoleService roleService) {
		this.roleService = roleService;
	}
}
