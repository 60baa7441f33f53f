/*
 * Spring bean that fills the menu cache at startup. After the container injects resourceService
 * and menuCache, afterPropertiesSet loads every resource with its menu code. It copies the code
 * onto each resource and puts it into the cache, so MenuResUtil can read menus without querying
 * the database. The application context is stored but not used by the methods shown.
 */
package com.valvito.rmplatform.components.security.cache;

import com.valvito.rmplatform.security.entity.Resource;
import com.valvito.rmplatform.security.service.MenuService;
import com.valvito.rmplatform.security.service.ResourceService;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class MenuStartupInitializingBean implements InitializingBean,
		ApplicationContextAware {
	protected final Log logger = LogFactory.getLog(getClass());

	private MenuCache menuCache;

	private ResourceService resourceService;

	private MenuService menuService;

	public MenuCache getMenuCache() {
		return menuCache;
	}

	public void setMenuCache(MenuCache menuCache) {
		this.menuCache = menuCache;
	}

	public ResourceService getResourceService() {
		return resourceService;
	}

	public void setResourceService(ResourceService resourceService) {
		this.resourceService = resourceService;
	}

	public MenuService getMenuService() {
		return menuService;
	}

	public void setMenuService(MenuService menuService) {
		this.menuService = menuService;
	}

	/**
	 * Called by Spring after all setters, so resourceService and menuCache must be injected by
	 * then, or this throws NullPointerException.
	 */
	public void afterPropertiesSet() throws Exception {
		final List<Resource> resources = resourceService.findResourceWithcode();
		Iterator it = resources.iterator();
		Resource resource = null;

		while (it.hasNext()) {
			// Despite the List<Resource> type, each element is an Object[] row: the Resource at
			// index 0 and its menu code at index 1. Any other shape fails with ClassCastException.
			Object[] tuple = (Object[]) it.next();
			resource = (Resource) tuple[0];
			// The menu code is not part of the stored resource row, so it is attached here before
			// caching.
			resource.setMenuCode((String) tuple[1]);
			menuCache.putMenuResource(resource);
		}
	}

	private ApplicationContext applicationContext;

	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.applicationContext = applicationContext;
	}
}
