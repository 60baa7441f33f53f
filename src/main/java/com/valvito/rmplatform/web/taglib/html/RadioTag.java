/*
 * Writes a radio input followed by a label element. doStartTag resets element to "", and
 * doAfterBody copies any buffered body into element. doEndTag then assembles the input from the
 * declared attributes, a checked flag, event handlers and the dynamic attributes gathered by
 * setDynamicAttribute. The label shows text when it is set and the captured body otherwise.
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
 * radio组件的标签实现
 * <p>
 * Comment for <code>RadioTag</code>
 *
 */
public class RadioTag extends BaseHtmlTag implements DynamicAttributes {

	/**
	 * 序列化值
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 值
	 */
	private String value;

	/**
	 * 选中状态
	 */
	private boolean checked;

	/**
	 * radio 描述文字
	 */
	private String text;

	/**
	 * body中的文本
	 */
	private String element;
	/**
	 * Dynamic attribute names mapped to string values. Null is stored as "", and a repeated name
	 * overwrites the earlier value.
	 */
	private Map<String,String> dynStr=new HashMap<String,String>();
	/**
	 * Scratch list of rendered name="value" pieces, cleared at the start of each doEndTag.
	 */
	private ArrayList<String> attrStr=new ArrayList<String>();

	
	
	/**
	 * @return the checked
	 */
	public boolean isChecked() {
		return checked;
	}


	/**
	 * @param checked the checked to set
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
	}


	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}


	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}


	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}


	/**
	 * @param text the text to set
	 */
	public void setText(String text) {
		this.text = text;
	}


	/**
	 * @return the element
	 */
	public String getElement() {
		return element;
	}


	/**
	 * @param element the element to set
	 */
	public void setElement(String element) {
		this.element = element;
	}


	/**
	 * 标签开始
	 * 
	 * @return
	 * @throws JspException
	 */
	public int doStartTag() throws JspException {
		// 设置属性的初始值
		element = "";
		// element is cleared before delegating, so a body captured during an earlier use of the
		// instance cannot become this label's text.
		return super.doStartTag();
	}

	
	
	@Override
	public int doAfterBody() throws JspException {

		// bodyContent is null when the body is not buffered, and element then stays "".
		if (bodyContent != null) {
			element = bodyContent.getString();
		}
		return super.doAfterBody();
	}


	/**
	 * 标签执行结束后执行该方法
	 * 
	 * @throws JspException
	 */
	@SuppressWarnings("rawtypes")
	public int doEndTag() throws JspException {
		attrStr.clear();
		String dynAttr="";
		Iterator<Map.Entry<String,String>>iter=dynStr.entrySet().iterator();
		
		while(iter.hasNext()){
			Map.Entry<String,String>value=iter.next();
			// Each piece is the name, the escaped value in quotes, and a trailing space. All
			// pieces are then joined into dynAttr.
			attrStr.add(value.getKey()+"="+"\""+escapeHtml(value.getValue())+"\""+" ");
		}
		if(attrStr.size()>0){
			for(int i=0;i<attrStr.size();i++){
				dynAttr=dynAttr+attrStr.get(i);
			}
		}
		// 准备字符串缓冲区
		StringBuffer handlers = new StringBuffer();
		if(this.name == "" && this.value =="")
		{
			try {
				// The exception is caught and its trace printed in the same block, so handlers
				// stays empty and an empty string is written.
				throw new JspException("radio组件的name,value属性不能为空");
			} catch (JspException e) {
				e.printStackTrace();
			}
		}
		else
		{
			handlers.append("<input type=\"radio\"");
			// 添加id属性
			appendAttribute(handlers, "id", this.getId());
			// 添加value属性
			appendAttribute(handlers, "value", this.getValue());
			// 添加name属性
			appendAttribute(handlers, "name", this.getName());
			// 添加title属性
			appendAttribute(handlers, "title", this.getTitle());

			// The checked attribute appears only when checked is true.
			if (this.isChecked()) {
				handlers.append(" checked=\"checked\"");
			}
			
			// 准备事件
			handlers.append(this.prepareEventHandlers());
			
			// 完善标签
			handlers.append(" "+dynAttr+"></input>");
			// text takes priority over the body. Neither one is escaped, and the label's for
			// attribute uses the tag's id.
			if (this.getText() != null) {
				handlers.append(" <label for=\"" + this.getId() + "\">"
						+ this.getText() + "</label>");
			} else {
				handlers.append(" <label for=\"" + this.getId() + "\">"
						+ element + "</label>");
			}
		}
		
		// 输出整理后的字符串
		ResponseUtil.write(pageContext, handlers.toString());
		return EVAL_PAGE;
	}

	@Override
	public void setDynamicAttribute(String uri, String localName, Object value)
			throws JspException {
		// Only localName is stored and the namespace uri is ignored.
		dynStr.put(localName, value == null ? "" : value.toString());
	}

	/**
	 * Replaces & < > " and ' with entities, and returns null for null.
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
