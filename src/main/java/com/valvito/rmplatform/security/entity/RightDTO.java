/*
 * Carries one node of the rights tree as a flat bean whose property names match the keys the zTree
 * widget reads (id, name, pId, icon, isParent, open, checked and chkDisabled), plus a type.
 */
package com.valvito.rmplatform.security.entity;

import java.io.Serializable;

/**
 * 授权树(zTree)节点：菜单、URL 或页面元素
 */
public class RightDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id; // 菜单 id 或资源 id
	private String name;
	/**
	 * The accessors getpId and setpId keep the bean property name as pId, with the capital I.
	 */
	private String pId;
	private String type; // menu | URL | pageElement
	private String icon;
	/**
	 * The getter is getIsParent rather than isParent, so the bean property is named isParent, not
	 * parent.
	 */
	private boolean isParent;
	private boolean open;
	private boolean checked;
	private boolean chkDisabled;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getpId() {
		return pId;
	}

	public void setpId(String pId) {
		this.pId = pId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public boolean getIsParent() {
		return isParent;
	}

	public void setIsParent(boolean isParent) {
		this.isParent = isParent;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isChkDisabled() {
		return chkDisabled;
	}

	public void setChkDisabled(boolean chkDisabled) {
		this.chkDisabled = chkDisabled;
	}

}
