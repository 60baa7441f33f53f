/*
 * Links one attachment to one business record: attachId names the attachment, and funcType
 * together with funcId identify the record it belongs to, so one mapping type covers records of
 * different kinds.
 */
package com.valvito.rmplatform.security.entity;

import java.io.Serializable;

/**
 * 附件与业务的关联
 */
public class AttachmentMapp implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uuid;		//主键
	private String attachId;		//附件编号
	private String funcType;		//业务类型
	private String funcId;		//业务编号

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getAttachId() {
		return attachId;
	}

	public void setAttachId(String attachId) {
		this.attachId = attachId;
	}

	public String getFuncType() {
		return funcType;
	}

	public void setFuncType(String funcType) {
		this.funcType = funcType;
	}

	public String getFuncId() {
		return funcId;
	}

	public void setFuncId(String funcId) {
		this.funcId = funcId;
	}
}
