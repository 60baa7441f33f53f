/*
 * Holds the display settings for one field: widget type, label, validator, required and read-only
 * flags, description, CSS class, order, numeric bounds and the multiple setting. It links back to
 * its model and field. Apart from plain accessors, only getFractDigits computes a value, falling
 * back to a system-wide default.
 */
package com.valvito.rmplatform.components.metadata;

import com.valvito.rmplatform.util.MessageUtil;
import com.valvito.rmplatform.util.StringUtil;

public class MetaModelFieldView {
	private String uuid;
	
	private MetaModel model;
	
	private MetaModelField field;
	
	private String type;
	
	private String label;
	
	private String validator;
	
	private String required;
	
	private String isReadonly;
	
	private String descn;
	
	private String cssclass;
	
	private Integer orderFlag;
	
	private String minValue;
	
	private String maxValue;
	
	private String multiple;
	
	private String fractDigits;

	private String truncLen;
	
	public String getIsReadonly() {
		return isReadonly;
	}


	public String getMinValue() {
		return minValue;
	}

	public void setMinValue(String minValue) {
		this.minValue = minValue;
	}

	public String getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(String maxValue) {
		this.maxValue = maxValue;
	}

	public String getMultiple() {
		return multiple;
	}

	public void setMultiple(String multiple) {
		this.multiple = multiple;
	}

	public MetaModel getModel() {
		return model;
	}

	public void setModel(MetaModel model) {
		this.model = model;
	}

	public MetaModelField getField() {
		return field;
	}

	public void setField(MetaModelField field) {
		this.field = field;
	}

	public void setIsReadonly(String isReadonly) {
		this.isReadonly = isReadonly;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getDescn() {
		return descn;
	}

	public void setDescn(String descn) {
		this.descn = descn;
	}

	public String getCssclass() {
		return cssclass;
	}

	public void setCssclass(String cssclass) {
		this.cssclass = cssclass;
	}

	public Integer getOrderFlag() {
		return orderFlag;
	}

	public void setOrderFlag(Integer orderFlag) {
		this.orderFlag = orderFlag;
	}

	public String getRequired() {
		return required;
	}

	public void setRequired(String required) {
		this.required = required;
	}

	public String getValidator() {
		return validator;
	}

	public void setValidator(String validator) {
		this.validator = validator;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
	
	/**
	 * Returns the stored fractDigits when it is non-empty. Otherwise it returns the system message
	 * "curr.fractDigits.default", or "2" when that is also empty. The message lookup runs on every
	 * call, even when the stored value wins. For example, a null fractDigits with no message
	 * configured gives "2".
	 */
	public String getFractDigits() {
		String value = MessageUtil.getSysMessage("curr.fractDigits.default");
		if(StringUtil.isNullOrEmpty(value)) value = "2";
		if(StringUtil.isNullOrEmpty(fractDigits)){
			return value;
		}
		else{
			return fractDigits;
		}
	}

	public void setFractDigits(String fractDigits) {
		this.fractDigits = fractDigits;
	}

}
