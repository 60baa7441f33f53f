/*
 * Mutable bean for one model entry of the metadata configuration. It links a model name to its
 * table name, Java class name and model file path, and adds a deploy flag string and a free-text
 * comment.
 */
package com.valvito.rmplatform.components.metadata;

/**
 * metaConfig.xml中的一条meta配置: 模型名、表名、类名及模型文件路径
 */
public class MetaConfig {

	private String modelName;

	private String tableName;

	private String className;

	/** 模型文件路径, relative to WEB-INF/config */
	private String file;

	private String deployFlag;

	private String comment;

	/**
	 * The empty constructor lets an entry be created blank and then filled field by field through
	 * the setters.
	 */
	public MetaConfig() {
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	/**
	 * The deploy flag is a plain string; this class gives it no meaning and no default.
	 */
	public String getDeployFlag() {
		return deployFlag;
	}

	public void setDeployFlag(String deployFlag) {
		this.deployFlag = deployFlag;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

}
