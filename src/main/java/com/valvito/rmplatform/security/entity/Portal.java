/*
 * Holds the settings of one home-page portlet: title, content, height, grid position and icon
 * style class, each read and written as given.
 */
package com.valvito.rmplatform.security.entity;

import java.io.Serializable;

/**
 * 门户（首页portlet）
 */
public class Portal implements Serializable {

	private static final long serialVersionUID = 1L;

	private String portalId;		//主键
	private String title;		//标题
	private String content;		//内容
	/**
	 * Kept as a string, so it is passed on as given and not checked as a number.
	 */
	private String height;		//高度
	/**
	 * rowIndex and columnIndex are Integer objects that are null until set, so check them before
	 * sorting or unboxing.
	 */
	private Integer rowIndex;		//行号
	private Integer columnIndex;		//列号
	private String iconCls;		//图标样式

	public String getPortalId() {
		return portalId;
	}

	public void setPortalId(String portalId) {
		this.portalId = portalId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public Integer getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(Integer rowIndex) {
		this.rowIndex = rowIndex;
	}

	public Integer getColumnIndex() {
		return columnIndex;
	}

	public void setColumnIndex(Integer columnIndex) {
		this.columnIndex = columnIndex;
	}

	public String getIconCls() {
		return iconCls;
	}

	public void setIconCls(String iconCls) {
		this.iconCls = iconCls;
	}
}
