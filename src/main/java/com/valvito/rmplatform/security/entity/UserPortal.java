/*
 * Stores one user's placement of one portal: which portal, the user's own title for it, its grid
 * cell by row and column, and whether it is shown. The portal object and portalId describe the
 * same link, one loaded and one raw.
 */
package com.valvito.rmplatform.security.entity;

import java.io.Serializable;

/**
 * 用户定制的门户
 */
public class UserPortal implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uuid;		//主键
	private String userId;		//用户编号
	private String portalId;		//门户编号
	private Portal portal;		//门户（只读，与portalId同列）
	private String title;		//标题
	/**
	 * Row and column are Integer, so an unplaced entry can hold null rather than 0.
	 */
	private Integer rowIndex;		//行号
	private Integer columnIndex;		//列号
	/**
	 * Kept as the text "true" or "false" rather than a boolean, so checks compare strings; a null
	 * value is neither.
	 */
	private String display;		//是否显示 true/false

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPortalId() {
		return portalId;
	}

	public void setPortalId(String portalId) {
		this.portalId = portalId;
	}

	public Portal getPortal() {
		return portal;
	}

	public void setPortal(Portal portal) {
		this.portal = portal;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}
}
