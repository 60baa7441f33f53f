/*
 * Writes one password input at end-tag time from the standard attributes, the validation
 * attributes and any undeclared attributes the container passes through DynamicAttributes.
 * setDynamicAttribute collects those extra attributes into dynStr. doEndTag turns them into
 * attrStr entries and joins them into a single string that goes just before the closing bracket.
 * The body is included directly, so any body output comes before the input.
 */
package com.valvito.rmplatform.web.taglib.html;

import com.valvito.rmplatform.web.taglib.util.ResponseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.DynamicAttributes;

/**
 * password组件的标签实现
 * <p>
 * Comment for <code>PasswordTag</code>
 *
 */
public class PasswordTag extends BaseHtmlTag implements DynamicAttributes {

	private static final long serialVersionUID = 1L;

	/**
	 * password组件的value值
	 */
	private String value = null;

	/**
	 * 是否必填
	 */
	private boolean required = false;
	
	/**
	 * 验证的类型
	 */
	private String validType = null;
	
	/**
	 * 必填未填时的提示信息
	 */
	private String missingMessage = null;
	
	/**
	 * 验证未通过时的提示信息
	 */
	private String invalidMessage = null;
	
	/**
	 * 输入的最大长度
	 */
	private String maxlength;
	
	/**
	 * Dynamic attribute name to string value. Null values are stored as "", and a repeated name
	 * keeps its last value. HashMap order decides the order the attributes are written in.
	 */
	private Map<String, String> dynStr = new HashMap<String, String>();
	/**
	 * Scratch list of rendered name="value" pieces, rebuilt on every doEndTag.
	 */
	private ArrayList<String> attrStr = new ArrayList<String>();

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value
	 *            the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * @return the required
	 */
	public boolean isRequired() {
		return required;
	}

	/**
	 * @param required
	 *            the required to set
	 */
	public void setRequired(boolean required) {
		this.required = required;
	}

	/**
	 * @return the validType
	 */
	public String getValidType() {
		return validType;
	}

	/**
	 * @param validType
	 *            the validType to set
	 */
	public void setValidType(String validType) {
		this.validType = validType;
	}

	/**
	 * @return the missingMessage
	 */
	public String getMissingMessage() {
		return missingMessage;
	}

	/**
	 * @param missingMessage
	 *            the missingMessage to set
	 */
	public void setMissingMessage(String missingMessage) {
		this.missingMessage = missingMessage;
	}

	/**
	 * @return the invalidMessage
	 */
	public String getInvalidMessage() {
		return invalidMessage;
	}

	/**
	 * @param invalidMessage
	 *            the invalidMessage to set
	 */
	public void setInvalidMessage(String invalidMessage) {
		this.invalidMessage = invalidMessage;
	}
	
	
	
	/**
	 * @return the maxlength
	 */
	public String getMaxlength() {
		return maxlength;
	}

	/**
	 * @param maxlength the maxlength to set
	 */
	public void setMaxlength(String maxlength) {
		this.maxlength = maxlength;
	}

	/**
	 * 开始标签
	 */
	public int doStartTag() throws JspException {
		// The body is passed through unbuffered, so it is written before the input that doEndTag
		// produces.
		return EVAL_BODY_INCLUDE;
	}

	/**
	 * 标签执行结束后执行该方法
	 * 
	 * @throws JspException
	 */
	@SuppressWarnings("rawtypes")
	public int doEndTag() throws JspException {
		// Emptied first so pieces from an earlier use of this instance are not joined in again.
		attrStr.clear();
		String dynAttr = "";
		Iterator<Map.Entry<String, String>> iter = dynStr.entrySet().iterator();

		while (iter.hasNext()) {
			Map.Entry<String, String> value = iter.next();
			// Only the value is escaped and the name is written as given. A value a"b under the
			// name data-x gives data-x="a&quot;b" followed by a space.
			attrStr.add(value.getKey() + "=" + "\"" + escapeHtml(value.getValue()) + "\""
					+ " ");
		}
		if (attrStr.size() > 0) {
			for (int i = 0; i < attrStr.size(); i++) {
				dynAttr = dynAttr + attrStr.get(i);
			}
		}
		// 准备字符串缓冲区
		StringBuffer handlers = new StringBuffer();
		handlers.append("<input type=\"password\"");
		// 添加id属性
		appendAttribute(handlers, "id", this.getId());
		// 添加value属性
		appendAttribute(handlers, "value", this.getValue());
		// 添加name属性
		appendAttribute(handlers, "name", this.getName());
		// 添加title属性
		appendAttribute(handlers, "title", this.getTitle());
		// 添加accesskey属性
		appendAttribute(handlers, "accesskey", this.getAccesskey());
		// 添加可用状态属性
		if (isDisabled()) {
			// Disabled and readonly are written as literal ="true" pairs instead of going through
			// appendAttribute.
			handlers.append(" disabled=\"true\"");
		}
		// 添加只读
		if(this.isReadonly()){
        	handlers.append(" readonly=\"true\"");
        }
		// 添加最大长度属性
		appendAttribute(handlers, "maxlength", this.getMaxlength());
		// 验证
		appendAttribute(handlers, "validType", this.getValidType());
		// 是否必填
		appendAttribute(handlers, "required", this.isRequired());
		// missingMessage
		appendAttribute(handlers, "missingMessage", this.getMissingMessage());
		// invalidMessage
		appendAttribute(handlers, "invalidMessage", this.getInvalidMessage());
		// 准备事件
		handlers.append(this.prepareEventHandlers());
		// 完善标签
		handlers.append(" " + dynAttr + "></input>");
		// 输出整理后的字符串
		ResponseUtil.write(pageContext, handlers.toString());
		return EVAL_PAGE;
	}

	/**
	 * 准备样式
	 * 
	 * @param handlers
	 *            字符串缓冲区
	 */
	protected void prepareStyles(StringBuffer handlers) {
		// 添加style属性
		appendAttribute(handlers, "style", getStyle());
		// 没有验证时
		if (this.getValidType() == null && this.isRequired() == false) {
			// The class list always starts with input_eq2. With no validType and required false,
			// styleClass "wide" gives "input_eq2 wide".
			if (this.getStyleClass() != null) {
				appendAttribute(handlers, "class", "input_eq2 "
						+ this.getStyleClass());
			} else {
				appendAttribute(handlers, "class", "input_eq2");
			}
		}
		// 添加class风格
		else {
			// When validType is set or required is true, easyui-validatebox is appended, giving
			// for example "input_eq2 wide easyui-validatebox".
			if (this.getStyleClass() != null) {
				appendAttribute(handlers, "class", "input_eq2 "
						+ this.getStyleClass() + " easyui-validatebox");
			} else {
				appendAttribute(handlers, "class",
						"input_eq2 easyui-validatebox");
			}
		}
	}

	/**
	 * Only localName is kept and the namespace uri is ignored, so the same name from two
	 * namespaces ends up as one entry.
	 */
	public void setDynamicAttribute(String uri, String localName, Object value)
			throws JspException {
		dynStr.put(localName, value == null ? "" : value.toString());
	}

	/**
	 * Entity-escapes & < > " and ' in dynamic attribute values, and returns null for null.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
