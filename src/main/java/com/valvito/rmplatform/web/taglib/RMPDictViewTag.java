/*
 * Writes the dictionary label for one key. The value attribute is trimmed and looked up in the
 * dictionary named by dictId through DictUtil, and the result is HTML-escaped and written in place
 * of the tag, whose body is skipped.
 */
package com.valvito.rmplatform.web.taglib;

import com.valvito.rmplatform.components.datadict.DictUtil;
import com.valvito.rmplatform.util.StringUtil;

import java.io.IOException;

import javax.servlet.jsp.JspException;

import org.springframework.web.util.HtmlUtils;

/**
 * RMPDictViewTag表示数据字典值显示标签类
 */
public class RMPDictViewTag extends BasicSelectTagSupport {

	private static final long serialVersionUID = 5047245419337000566L;

	private String dictId;
	
	private String value;
	
	private String useKeyDefault="true";
	
	@Override
	public int doStartTag() throws JspException {
		String dictKeyMsg=null;
		if(StringUtil.isNotNullOrEmpty(value)){
			this.value=this.value.trim();
		}
		// A missing dictId raises a JspException. A lookup that finds nothing writes an
		// explanatory message when a key was given, and writes nothing when the key is null or
		// empty.
		if(dictId!=null){
			dictKeyMsg=DictUtil.getDictValue(this.dictId, this.value);
			if(dictKeyMsg==null){
				if(StringUtil.isNotNullOrEmpty(this.value)){
					dictKeyMsg="数据字典"+dictId+"不存在值为"+this.value+"的字典项";
				}else{
					dictKeyMsg="";
				}
			}
		}else{
			throw new JspException("dictId不能为空");
		}
		try{
			write(HtmlUtils.htmlEscape(dictKeyMsg));
		}catch (IOException io) {
			throw new JspException(io);
		}
		return super.doStartTag();
	}

	public String getDictId() {
		return dictId;
	}
	public void setDictId(String dictId) {
		this.dictId = dictId;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getUseKeyDefault() {
		return useKeyDefault;
	}
	public void setUseKeyDefault(String useKeyDefault) {
		this.useKeyDefault = useKeyDefault;
	}	
}
