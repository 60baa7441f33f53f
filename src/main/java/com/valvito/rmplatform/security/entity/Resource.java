/*
 * Describes one function resource tied to a menu, either a URL or a page element. It holds its
 * child resources as a set, so resources form a tree under a menu's root URL resource.
 */
package com.valvito.rmplatform.security.entity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * 功能资源 (SYS_SEC_RESOURCE)：菜单的 URL 与页面元素
 */
public class Resource implements Serializable {

	private static final long serialVersionUID = 1L;

	private String resId; // 主键
	private String resName;
	private String resPath; // URL 或页面元素 id
	private String resType; // URL | pageElement
	/**
	 * Links the resource to its menu by id only; no menu object is held.
	 */
	private String menuId;
	private String parentResId; // 为空时是菜单的根 URL 资源
	private String pageEleType;
	private String transId; // 交易号(菜单编码)
	private String fields1; // 1 记录访问日志
	/**
	 * Since it is not mapped, it holds only what the last setMenuCode call stored, or null.
	 */
	private String menuCode; // 不映射, 取自菜单
	/**
	 * Starts as an empty HashSet. Adding a child here does not set that child's parentResId, and
	 * since equals and hashCode are not overridden, the set keeps entries by identity.
	 */
	private Set<Resource> childResources = new HashSet<Resource>();

	public String getResId() {
		return resId;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	public String getResName() {
		return resName;
	}

	public void setResName(String resName) {
		this.resName = resName;
	}

	public String getResPath() {
		return resPath;
	}

	public void setResPath(String resPath) {
		this.resPath = resPath;
	}

	public String getResType() {
		return resType;
	}

	public void setResType(String resType) {
		this.resType = resType;
	}

	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public String getParentResId() {
		return parentResId;
	}

	public void setParentResId(String parentResId) {
		this.parentResId = parentResId;
	}

	public String getPageEleType() {
		return pageEleType;
	}

	public void setPageEleType(String pageEleType) {
		this.pageEleType = pageEleType;
	}

	public String getTransId() {
		return transId;
	}

	public void setTransId(String transId) {
		this.transId = transId;
	}

	public String getFields1() {
		return fields1;
	}

	public void setFields1(String fields1) {
		this.fields1 = fields1;
	}

	public String getMenuCode() {
		return menuCode;
	}

	public void setMenuCode(String menuCode) {
		this.menuCode = menuCode;
	}

	public Set<Resource> getChildResources() {
		return childResources;
	}

	public void setChildResources(Set<Resource> childResources) {
		this.childResources = childResources;
	}

}
