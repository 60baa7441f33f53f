/*
 * Builds the editor fragment for one grid column cell and pushes number display settings up to the
 * enclosing column. At end tag it writes one of two editors: a plain text editor, or a validatebox
 * editor whose options come from the four validation attributes. If zoom or format is set, it then
 * finds the column tag that published itself under _parentColumn_ and copies those values onto it.
 * The written text has the same editor:... shape that GridColumnTag falls back to when its body is
 * empty.
 */
package com.valvito.rmplatform.web.taglib.grid;

import com.valvito.rmplatform.util.StringUtil;
import com.valvito.rmplatform.web.taglib.html.BaseBodyTagSupport;
import com.valvito.rmplatform.web.taglib.util.ResponseUtil;
import com.valvito.rmplatform.web.taglib.util.StringBufferUtil;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

/**
 * 单元格的editor是grid column中的参数。
 * 主要作用：
 * 1.生成js中的 editor对象（直接添加到页面中）
 * 2.将缩放倍数、数值格式设置到父列标签
 */
public class EditorTextTag extends BaseBodyTagSupport {

	private static final long serialVersionUID = 1L;

	private String zoom = null;                    //缩放倍数

	// 1.1 编辑控件规则：非（必填、验证类型、缺失消息、不合法文本）时，默认为text
	// 1.1.1 编辑控件规则：必填属性
	private Boolean required = false;
	// 1.1.2 编辑控件规则：验证类型
	private String validType = null;
	// 1.2 编辑控件错误：缺失消息
	private String missingMessage = null;
	// 1.3 编辑控件错误：不合法消息
	private String invalidMessage = null;

	private String format = null;		//数值格式化

	@Override
	public int doEndTag() throws JspException {

		/*
		1.只编辑其中必要的属性;
		2.规则是：要么全部为非默认生效、要么全部都为默认生效
		 */
		StringBuffer handlers = new StringBuffer("editor:");
		// Setting any one of required, missingMessage, validType or invalidMessage switches the
		// editor from plain text to the validatebox form.
		if(!isRequired() && StringUtil.isNullOrEmpty(getMissingMessage()) && StringUtil.isNullOrEmpty(getValidType()) && StringUtil.isNullOrEmpty(getInvalidMessage())){
			handlers.append("'text'");
		}else{
			handlers.append("{type:'validatebox',options:{\r\n");
			StringBufferUtil sbu = new StringBufferUtil(handlers);

			appendScriptAttribute(sbu, "required", isRequired());
			appendScriptAttribute(sbu, "validType", getValidType());
			appendScriptAttribute(sbu, "missingMessage", getMissingMessage());
			appendScriptAttribute(sbu, "invalidMessage", getInvalidMessage());

			// 删除最后的逗号
			handlers.delete(handlers.length() - 3, handlers.length());
			// Closes the options object and then the outer editor object opened with
			// type:'validatebox'.
			handlers.append("}}");
		}

		/*
		列的倍数、数值格式设置
		 */
		if(StringUtil.isNotNullOrEmpty(getZoom()) || StringUtil.isNotNullOrEmpty(getFormat())){
			// 获取父标签
			Tag tag = (Tag)pageContext.getAttribute("_parentColumn_");
			// Without an enclosing column tag, zoom and format are dropped without error.
			if(tag != null){
				if (tag instanceof GridColumnTag) {
					GridColumnTag columnTag = (GridColumnTag) tag;
					// Zoom is parsed only when it is a plain decimal: "2", "-1.5" and ".25" pass,
					// while "1." or "1e3" are skipped. Format is copied either way, so a tag that
					// sets only zoom sets the column's number format to null.
					if(getZoom() != null && getZoom().matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+)))$")){
						columnTag.setZoom(Double.parseDouble(getZoom()));
					}
					columnTag.setNumberFormat(getFormat());
				}
				
				// Applies the same copy when the parent is a dynamic-columns tag; this is a
				// separate instanceof test, not an else branch.
				if (tag instanceof GridColumnsDynamicTag) {
					GridColumnsDynamicTag dyColumnTag = (GridColumnsDynamicTag) tag;
					if(getZoom() != null && getZoom().matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+)))$")){
						dyColumnTag.setZoom(Double.parseDouble(getZoom()));
					}
					dyColumnTag.setNumberFormat(getFormat());
					
				}
			}
		}
		// Written after the parent has been updated, whether or not a parent was found.
		ResponseUtil.write(pageContext, handlers.toString(), "editorValidatebox");
		return super.doEndTag();
	}

	/*
		get-set方法
	 */
	public Boolean isRequired() {
		return required;
	}

	public void setRequired(Boolean required) {
		this.required = required;
	}

	public String getValidType() {
		return validType;
	}

	public void setValidType(String validType) {
		this.validType = validType;
	}

	public String getMissingMessage() {
		return missingMessage;
	}

	public void setMissingMessage(String missingMessage) {
		this.missingMessage = missingMessage;
	}

	public String getInvalidMessage() {
		return invalidMessage;
	}

	public void setInvalidMessage(String invalidMessage) {
		this.invalidMessage = invalidMessage;
	}

	public String getZoom() {
		return zoom;
	}

	public void setZoom(String zoom) {
		this.zoom = zoom;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}
}
