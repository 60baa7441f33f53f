/*
 * Writes the display text of one data-dictionary entry at the start tag, looked up through
 * DictUtil by dictId and the trimmed value.
 */
package com.valvito.rmplatform.web.taglib.html;

import com.valvito.rmplatform.components.datadict.DictUtil;
import com.valvito.rmplatform.util.StringUtil;
import com.valvito.rmplatform.web.taglib.util.ResponseUtil;

import javax.servlet.jsp.JspException;

/**
 * 数据字典输出标签，将字典关键字值转为字典信息
 */
public class DictMsgTag extends BaseHtmlTag {
	private static final long serialVersionUID = 5047245419337000566L;
	private String dictId;
	private String value;
	/**
	 * default true
	 */
	private String useKeyDefault="true";

	@Override
	public int doStartTag() throws JspException {
		String dictKeyMsg = null;
		if(StringUtil.isNotNullOrEmpty(value))
			value=value.trim();
		// A missing dictId fails with JspException before anything is written.
		if (dictId != null) {
			dictKeyMsg = DictUtil.getDictValue(dictId, value);
			// dictKeyMsg==null则说明该字典中不存在该值
			if (dictKeyMsg == null){
				if(StringUtil.isNotNullOrEmpty(value))
					dictKeyMsg = "数据字典" + dictId + "不存在值为" + value + "的字典项";
				else
					dictKeyMsg = "";
			}
			ResponseUtil.write(pageContext, dictKeyMsg);
		} else
			throw new JspException("dictId不能为空");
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
