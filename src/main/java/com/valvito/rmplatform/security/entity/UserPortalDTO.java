/*
 * Merges a user's portal settings with the portal's own data into one display row: the user's
 * title and the system title side by side, the content, icon class and height, and the grid
 * position. compareTo orders rows by rowIndex so a list can be sorted into layout order; the
 * column plays no part in it.
 */
package com.valvito.rmplatform.security.entity;

import java.io.Serializable;

/**
 * 用户门户与门户合并后的展示对象，按行号排序
 */
public class UserPortalDTO implements Serializable, Comparable<UserPortalDTO> {

	private static final long serialVersionUID = 1L;

	private String uuid;
	private String userId;
	private String portalId;
	/**
	 * Both titles are kept side by side; neither field is derived from the other in this class.
	 */
	private String title;		//用户标题
	private String sysTitle;		//门户标题
	private String content;
	private String iconCls;
	private String height;
	private Integer rowIndex;
	private Integer columnIndex;
	private String display;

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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSysTitle() {
		return sysTitle;
	}

	public void setSysTitle(String sysTitle) {
		this.sysTitle = sysTitle;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getIconCls() {
		return iconCls;
	}

	public void setIconCls(String iconCls) {
		this.iconCls = iconCls;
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

	public String getDisplay() {
		return display;
	}

	public void setDisplay(String display) {
		this.display = display;
	}

	/**
	 * 按行号升序，行号为空的排在前面
	 */
	public int compareTo(UserPortalDTO o) {
		// Two null rows compare as equal. Example: rows null and 2 give -1, and rows 2 and null
		// give 1, so null rows sort first.
		if (rowIndex == o.getRowIndex()) {
			return 0;
		}
		if (rowIndex == null) {
			return -1;
		}
		if (o.getRowIndex() == null) {
			return 1;
		}
		// With both rows non-null, rows 1 and 3 give a negative result, so row 1 sorts first.
		// columnIndex is ignored, so entries in the same row keep whatever relative order a stable
		// sort such as Collections.sort leaves them in.
		return rowIndex.compareTo(o.getRowIndex());
	}
}
