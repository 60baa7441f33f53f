/*
 * Links one user to one project through object references, with its own Integer key and a flag
 * telling whether this project is the user's active one.
 */
package com.valvito.rmplatform.security.entity;

import java.io.Serializable;

/**
 * 用户-工程 (SYS_SEC_USER_PROJECT)
 */
public class UserProject implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 活动工程 */
	public static final Integer IS_ACTIVE = Integer.valueOf(1);
	/** 非活动工程 */
	public static final Integer IS_NOT_ACTIVE = Integer.valueOf(0);

	private Integer id; // 主键
	private User user;
	private Project project;
	/**
	 * Compare with IS_ACTIVE and IS_NOT_ACTIVE using equals, since the flag is an Integer object;
	 * a null flag matches neither constant.
	 */
	private Integer activeFlag; // IS_ACTIVE / IS_NOT_ACTIVE

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Project getProject() {
		return project;
	}

	public void setProject(Project project) {
		this.project = project;
	}

	public Integer getActiveFlag() {
		return activeFlag;
	}

	public void setActiveFlag(Integer activeFlag) {
		this.activeFlag = activeFlag;
	}

}
