/*
 * Common base for the platform's JSP tags. It holds the name and customerAtt attributes and writes
 * markup through the page context's writer. It also looks up Spring beans from the root web
 * application context of the servlet context and offers locale and empty-string helpers.
 * Subclasses build their output in doStartTag and call write, which needs the pageContext that the
 * container sets before the tag runs.
 */
package com.valvito.rmplatform.web.taglib;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.jsp.tagext.TagSupport;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * BasicTagSupport 基本标签支持类
 *
 */
public class BasicTagSupport extends TagSupport {

	private static final long serialVersionUID = -4409512824645947645L;
	protected String name;
	protected String customerAtt;

	/**
	 * 输出字符串
	 * 
	 * @param msg
	 * @throws IOException
	 */
	protected void write(String msg) throws IOException {
		pageContext.getOut().write(msg);
	}

	/**
	 * 得到一个bean
	 * 
	 * @param beanName
	 * @return
	 */
	protected Object getBean(String beanName) {
		// getRequiredWebApplicationContext throws IllegalStateException when no root context is
		// registered, so a missing context fails here rather than returning null.
		WebApplicationContext applicationContext = WebApplicationContextUtils
				.getRequiredWebApplicationContext(pageContext
						.getServletContext());
		return applicationContext.getBean(beanName);
	}

	/**
	 * 得到一个bean
	 * 
	 * @param beanName
	 * @param requiredType
	 * @return
	 */
	protected Object getBean(String beanName, Class requiredType) {
		WebApplicationContext applicationContext = WebApplicationContextUtils
				.getRequiredWebApplicationContext(pageContext
						.getServletContext());
		return applicationContext.getBean(beanName, requiredType);
	}

	/**
	 * 按照locale得到语言_国家形式的字符串
	 * 
	 * @param locale
	 * @return
	 */
	protected String getLocaleStr(Locale locale) {
		String language = locale.getLanguage();
		String country = locale.getCountry();
		// Locale("zh","CN") gives "zh_CN", while Locale("en") has an empty country and gives just
		// "en".
		if ("".equals(country)) {
			return language;
		} else {
			return language + "_" + country;
		}
	}

	/**
	 * 设置控件名称
	 * 
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 自定义
	 * 
	 * @param customerAtt
	 */
	public void setCustomerAtt(String customerAtt) {
		this.customerAtt = customerAtt;
	}

	/**
	 * 释放资源
	 */
	@Override
	public void release() {
		super.release();
	}

	/**
	 * 判断是否为空
	 * 
	 * @param str
	 * @return
	 */
	public boolean isEmpty(String str) {
		// Only null and the zero-length string count as empty; a single space is not empty.
		if (str == null || "".equals(str)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断是否不为空
	 * 
	 * @param str
	 * @return
	 */
	public boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}
}
