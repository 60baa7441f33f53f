/*
 * Mutable bean holding one project data source: its bean id, connection URL, user name and stored
 * password. The getters return exactly what was set.
 */
package com.valvito.rmplatform.dao.support;

/**
 * 项目数据源信息(DynamicDataUtils 据此注册数据源bean, 也是 spring_datasource.ftl 的模型 dataSource)
 */
public class DynamicDataSource {

	/** 数据源bean的id, 如 "DS-" + 项目编号 */
	private String dataSourceId;

	private String url;

	private String userName;

	/** 加密后的密码(DESUtils) */
	private String passWord;

	public String getDataSourceId() {
		return dataSourceId;
	}

	public void setDataSourceId(String dataSourceId) {
		this.dataSourceId = dataSourceId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Returns the stored password as it is; nothing in this class decrypts it.
	 */
	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}
}
