/*
 * Adds prompt and selected attributes to the base tag as protected fields that subclasses read,
 * such as the prompt option of the dictionary option tag.
 */
package com.valvito.rmplatform.web.taglib;

/**
 * BasicSelectTagSupport表示选择标签基础类,继承了BasicTagSupport类
 * 
 */
public class BasicSelectTagSupport extends BasicTagSupport {
	
	private static final long serialVersionUID = 7412692551357460078L;
	protected String prompt;
	protected String selected;
	
	
	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}
	public void setSelected(String selected) {
		this.selected = selected;
	}
}
