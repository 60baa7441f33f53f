/*
 * Holds a project record, which can point to a parent project to form a tree. The database user
 * name, password and numeric id are used when a per-project data source is built, and the id forms
 * the data source id "DS-<id>". lockFlg, useFlg and useSum track use and sync state. On session
 * end useSum is decremented, and useFlg is set to "1" when the count drops from 1 to 0.
 */
package com.valvito.rmplatform.security.entity;

import java.util.Date;

public class Project {

	private Integer projectId;
	private String projectName;
	/**
	 * Holds another Project, so a chain of parents has no depth limit here; toString prints this
	 * field and so recurses up the chain.
	 */
	private Project parentProject;
	private String projectType;
	private String dbUserName;
	private String dbUserPwd;
	private String projectRemark;
	private String createUser;
	private Date maintainDate;
	private String syncFlag;
	private String syncCompleteFlag;
	//同步成功开启使用项目的
	private String lockFlg;
	//同步失败开启使用项目的
	private String useFlg;
	//多人使用项目的标志
	private Integer useSum;
	/**
	 * asOfDate, syncFlag, syncCompleteFlag, lockFlg, useFlg and useSum are left out of toString.
	 */
	private Date asOfDate;
	
	public String getLockFlg() {
		return lockFlg;
	}
	public void setLockFlg(String lockFlg) {
		this.lockFlg = lockFlg;
	}
	public String getUseFlg() {
		return useFlg;
	}
	public void setUseFlg(String useFlg) {
		this.useFlg = useFlg;
	}
	public Integer getProjectId() {
		return projectId;
	}
	public void setProjectId(Integer projectId) {
		this.projectId = projectId;
	}
	public String getProjectName() {
		return projectName;
	}
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	public Project getParentProject() {
		return parentProject;
	}
	public void setParentProject(Project parentProject) {
		this.parentProject = parentProject;
	}
	public String getProjectType() {
		return projectType;
	}
	public void setProjectType(String projectType) {
		this.projectType = projectType;
	}
	public String getDbUserName() {
		return dbUserName;
	}
	public void setDbUserName(String dbUserName) {
		this.dbUserName = dbUserName;
	}
	public String getDbUserPwd() {
		return dbUserPwd;
	}
	public void setDbUserPwd(String dbUserPwd) {
		this.dbUserPwd = dbUserPwd;
	}
	public String getProjectRemark() {
		return projectRemark;
	}
	public void setProjectRemark(String projectRemark) {
		this.projectRemark = projectRemark;
	}
	public String getCreateUser() {
		return createUser;
	}
	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}
	public Date getMaintainDate() {
		return maintainDate;
	}
	public void setMaintainDate(Date maintainDate) {
		this.maintainDate = maintainDate;
	}
	@Override
	public String toString() {
		return "Project [createUser=" + createUser + ", dbUserName="
				+ dbUserName + ", dbUserPwd=" + dbUserPwd + ", maintainDate="
				+ maintainDate + ", parentProject=" + parentProject
				+ ", projectId=" + projectId + ", projectName=" + projectName
				+ ", projectRemark=" + projectRemark + ", projectType="
				+ projectType + "]";
	}
	public void setSyncFlag(String syncFlag) {
		this.syncFlag = syncFlag;
	}
	public String getSyncFlag() {
		return syncFlag;
	}
	public void setSyncCompleteFlag(String syncCompleteFlag) {
		this.syncCompleteFlag = syncCompleteFlag;
	}
	public String getSyncCompleteFlag() {
		return syncCompleteFlag;
	}
	public void setUseSum(Integer useSum) {
		this.useSum = useSum;
	}
	/**
	 * Returns the Integer as stored; callers that do arithmetic on it, such as session teardown,
	 * unbox it and fail with NullPointerException when it is null.
	 */
	public Integer getUseSum() {
		return useSum;
	}
	public Date getAsOfDate() {
		return asOfDate;
	}
	public void setAsOfDate(Date asOfDate) {
		this.asOfDate = asOfDate;
	}

}
