/*
 * Mutable bean for one transaction entry of the configuration. It pairs a transaction number with
 * its model name, its transaction type and the path of its definition file.
 */
package com.valvito.rmplatform.components.metadata;

/**
 * transConfig.xml中的一条query配置: 交易编号、模型名、交易类型及交易文件路径
 */
public class TransConfig {

	private String transId;

	private String modelName;

	private String transType;

	/** 交易文件路径, relative to WEB-INF/config */
	private String file;

	/**
	 * The empty constructor lets an entry be built blank and filled through the setters.
	 */
	public TransConfig() {
	}

	public String getTransId() {
		return transId;
	}

	public void setTransId(String transId) {
		this.transId = transId;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getTransType() {
		return transType;
	}

	public void setTransType(String transType) {
		this.transType = transType;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

}
