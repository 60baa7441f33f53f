/*
 * Base header of a transaction definition: a key, a number, a name, a type string, and a reference
 * to the metadata model it belongs to; QueryTrans extends it.
 */
package com.valvito.rmplatform.components.metadata;

/**
 * 交易抬头: 交易编号、名称、类型及所属元数据模型
 */
public class Trans {

	/** 唯一标识符UUID */
	private String uuid;

	/** 交易编号 */
	private String transId;

	/** 交易名称 */
	private String transName;

	/** 交易类型, e.g. "QUERY", "EXACT_QUERY" */
	private String transType;

	/** 所属元数据模型 */
	private MetaModel model;

	public Trans() {
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getTransId() {
		return transId;
	}

	public void setTransId(String transId) {
		this.transId = transId;
	}

	public String getTransName() {
		return transName;
	}

	public void setTransName(String transName) {
		this.transName = transName;
	}

	public String getTransType() {
		return transType;
	}

	public void setTransType(String transType) {
		this.transType = transType;
	}

	/**
	 * Holds the model object itself, not its name, so a transaction reaches its model without any
	 * lookup.
	 */
	public MetaModel getModel() {
		return model;
	}

	/**
	 * Nothing keeps this reference consistent with the model name held in the configuration
	 * entries; it is stored as given.
	 */
	public void setModel(MetaModel model) {
		this.model = model;
	}

}
