/*
 * Writes an internationalized message for the key held in value. The locale comes from two system
 * settings read through MessageUtil, with "zh" and "CN" passed as second arguments, and the key is
 * resolved with that locale. When useKeyDefault is "true" and no message text comes back, the
 * HTML-escaped key itself is written instead.
 */
package com.valvito.rmplatform.web.taglib;

import com.valvito.rmplatform.util.MessageUtil;
import com.valvito.rmplatform.util.StringUtil;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.jsp.JspException;

/**
 * RMPMessageViewTag表示消息输出标签类
 *
 * 包含：国际化和系统variable
 *
 */
public class RMPMessageViewTag extends BasicTagSupport {
	
	private static final long serialVersionUID = 1243014122577627230L;

	private String value = "";
	
	private String escape;
	
	private String useKeyDefault = "true";

	/**
	 * Shadows the base class field: the overriding setter stores here, so the inherited
	 * customerAtt stays unset for this tag.
	 */
	private String customerAtt = "";
	
	/**
	 * 开始获得消息
	 */
	@Override
	public int doStartTag() throws JspException {

		String language= MessageUtil.getSysMessage("sys.i18n.locale.language","zh");
		String country= MessageUtil.getSysMessage("sys.i18n.locale.country","CN");	
		String messageValue = MessageUtil.getMessage(this.getValue(), new Locale(language,country,""));
		// Any other useKeyDefault value writes whatever the lookup returned, even if it is empty.
		if("true".equals(this.useKeyDefault)){
			if(StringUtil.isNullOrEmpty(messageValue)){
				messageValue = escapeHtml(this.value);
			}
		}
		try{
			// Message text is written as is; the escape attribute is stored but never read.
			write(messageValue);
		}catch (IOException io) {
			throw new JspException(io);
		}
		return super.doStartTag();
	}
	/**
	 * Escapes the five HTML-special characters, so the key a<b&"c" becomes
	 * a&lt;b&amp;&quot;c&quot;, and null stays null.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getCustomerAtt() {
		return customerAtt;
	}
	@Override
	public void setCustomerAtt(String customerAtt) {
		this.customerAtt = customerAtt;
	}
	public String getUseKeyDefault() {
		return useKeyDefault;
	}
	public void setUseKeyDefault(String useKeyDefault) {
		this.useKeyDefault = useKeyDefault;
	}
	public String getEscape() {
		return escape;
	}
	public void setEscape(String escape) {
		this.escape = escape;
	}	
	
	
}
