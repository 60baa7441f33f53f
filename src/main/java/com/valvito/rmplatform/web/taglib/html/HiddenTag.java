package com.valvito.rmplatform.web.taglib.html;

import com.valvito.rmplatform.web.taglib.util.ResponseUtil;

import javax.servlet.jsp.JspException;

/**
 * hidden组件的标签实现
 * <p>
 * Comment for <code>HiddenTag</code>
 *
 */
public class HiddenTag extends BaseHtmlTag {


	private static final long serialVersionUID = 1L;

	/**
	 * 元素的值
	 */
	private String value = null;

	/**
	 * 结束标记
	 */
	public int doEndTag() throws JspException {
	    // 准备字符串缓冲区
		StringBuffer handlers = new StringBuffer("<input type=\"hidden\"");
	    // 添加id属性
	    appendAttribute(handlers, "id", this.getId());
	    // 添加name属性
	    appendAttribute(handlers, "name", this.getName());
	    // 添加value属性
	    appendAttribute(handlers, "value", this.getValue());
		// 准备样式
		prepareStyles(handlers);
	    // 完善标签
	    handlers.append("/>");
	    // 输出整理好的标签字符串
	    ResponseUtil.write(pageContext, handlers.toString());
		// The input element is fully written before delegating, so the base tag's return value
		// only decides whether the rest of the page is evaluated.
		return super.doEndTag();
	}
	
	
	/**
	 * @return the value
	 */
	public String getValue() {
		// Stays null until the page sets it, and is passed to appendAttribute unchanged.
		return value;
	}
	
	
	/**
	 * @param value
	 *            the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}
}
