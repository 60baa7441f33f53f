/*
 * Renders an HTML input button from tag attributes, the tag body and any undeclared attributes.
 * setDynamicAttribute collects extra attributes into dynStr, doAfterBody keeps the trimmed body as
 * bodyText, and doEndTag joins these with the declared attributes. It then writes a single
 * self-closed element to the page. prepareStyles and prepareMouseEvents build style, class and
 * mouse-handler attribute text into a buffer they are given, with noRepeat changing the click
 * handler.
 */
package com.valvito.rmplatform.web.taglib.html;

import com.valvito.rmplatform.web.taglib.util.ResponseUtil;
import com.valvito.rmplatform.web.taglib.util.StringBufferUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.DynamicAttributes;

public class ButtonTag extends BaseHtmlTag  implements DynamicAttributes{

	private static final long serialVersionUID = 1L;

	/**
	 * The display text for the button. The Button body is equivalent to the
	 * text attribute.
	 */
	private String text = null;

	/**
	 * The type of button to be rendered. Allowable values are 'button', 'reset',
	 * and 'submit' as per the HTML specification.
	 */
	private String type = null;
	
	/*
	 * The value attribute
	 */
	private String value=null;
	
	
	/**
	 * When true, the onclick text first disables the button, so a second click cannot run the
	 * handler again.
	 */
	private Boolean noRepeat=null;

	private String bodyText = null;

	/**
	 * Extra attributes keyed by local name; a later attribute with the same name replaces the
	 * earlier one, and null values become empty strings.
	 */
	private Map<String ,String> dynStr=new HashMap<String, String>();
	private ArrayList<String> attrStr=new ArrayList<String>();
	
	public int doAfterBody() throws JspException {
		if (bodyContent != null) {
			// Only a non-blank body is kept, so whitespace between the tags does not replace the
			// label.
			String content = bodyContent.getString().trim();
			if (content.length() > 0) {
				bodyText = content;
			}
		}
		return SKIP_BODY;
	}
	public void setDynamicAttribute(String uri, String localName, Object value) throws JspException
	{
		dynStr.put(localName, value == null ? "" : value.toString());
	}
	public int doEndTag() throws JspException {
		// Each dynamic attribute becomes name="value" followed by a space, e.g. data-x="1" , and
		// these strings are concatenated in map iteration order into dynAttr.
		attrStr.clear();
		String temp;
		String dynAttr="";
		String label=null;
		for(Iterator<Map.Entry<String,String>> iter=dynStr.entrySet().iterator();iter.hasNext();){
			Map.Entry<String,String> value=iter.next();
			temp=value.getKey() + "=\"" + value.getValue()+"\" ";
			attrStr.add(temp);
			}
		if(attrStr.size()>0){
			for (int i = 0; i < attrStr.size(); i++) {
				dynAttr=dynAttr+attrStr.get(i);
			}
		}
			// The label comes from value, then the body text, then text, and is the literal button
			// when all are null or empty. bodyText is cleared after being read, so a reused tag
			// instance does not carry an old body into the next render.
			label = getValue();
			// Use bodyContent text if present and value is null
			if ((label == null) && (bodyText != null)) {
				label = bodyText;
			}
			bodyText = null;
			if ((label == null) && (text != null)) {
				label = text;
			}
			if ((label == null) || (label.length() < 1)) {
				label = "button";
			}
			StringBufferUtil results = new StringBufferUtil(new StringBuffer());
			results.append("<input");
			// Render the only required field
			if (type != null) {
				results.append(" type=\"");
				results.append(getType());
				results.append("\"");
			} else {
				results.append(" type=\"");
				results.append("button");
				results.append("\"");
			}
			if (id != null) {
				results.append(" id=\"");
				results.append(this.getId());
				results.append("\"");
			}
			if (name != null) {
				results.append(" name=\"");
				results.append(this.getName());
				results.append("\"");
			}		
			if (this.getAccesskey() != null) {
				results.append(" accesskey=\"");
				results.append(this.getAccesskey());
				results.append("\"");
			}
			if (this.getTabindex() != null) {
				results.append(" tabindex=\"");
				results.append(this.getTabindex());
				results.append("\"");
			}
			if(this.getAlt() != null) {
				results.append(" alt=\"");
				results.append(this.getAlt());
				results.append("\"");
			}
			if (this.isDisabled()) {
				results.append(" disabled=\"true\"");
			}
			if (this.getTitle() != null) {
				results.append(" title=\"");
				results.append(this.getTitle());
				results.append("\"");
			}
			results.append(" value=\"" + label + "\"");		
			results.append(prepareEventHandlers());
			// Dynamic attributes go last, after the event handlers, and then the element is
			// self-closed.
			results.append(" "+dynAttr + "/>");
			ResponseUtil.write(pageContext, results.toString());
			return EVAL_PAGE;
	}

	/**
	 * Render the styles as needed.
	 * 
	 * @param handlers
	 *            The buffer to append to
	 */
	protected void prepareStyles(StringBuffer handlers) {
		if (this.getStyle() != null) {
			handlers.append(" style=\"");
			handlers.append(this.getStyle());
			handlers.append("\"");
		}

		if (this.getStyleClass() != null) {
			handlers.append(" class=\"");
			handlers.append(this.getStyleClass());
			handlers.append("\"");
		} else {// 设置默认样式
			 // With no styleClass the button gets the default class inputd.
			 handlers.append(" class=\"inputd\"");
		}
	}
	
	protected void prepareMouseEvents(StringBuffer handlers) {
		// With noRepeat set, onclick "save()" becomes $(this).attr('disabled','disabled'); save(),
		// and a null onclick leaves just the disabling call.
		if(this.noRepeat!=null && this.noRepeat) {
			// 点击后禁用按钮，防止重复提交
			String temp = "$(this).attr('disabled','disabled'); "+(getOnclick()==null?"":getOnclick());
			appendAttribute(handlers, "onclick", temp);
		}else {
			appendAttribute(handlers, "onclick", this.getOnclick());
		}
		
		// Each remaining handler is written only when set, through appendAttribute.
		appendAttribute(handlers, "ondblclick", this.getOndblclick());
		appendAttribute(handlers, "onmouseover", this.getOnmouseover());
		appendAttribute(handlers, "onmouseout", this.getOnmouseout());
		appendAttribute(handlers, "onmousemove", this.getOnmousemove());
		appendAttribute(handlers, "onmousedown", this.getOnmousedown());
		appendAttribute(handlers, "onmouseup", this.getOnmouseup());
		appendAttribute(handlers, "oncontextmenu", this.getOncontextmenu());
	}
	
	public void setValue(String value)
	{
		this.value=value;
	}
	public String getValue()
	{
		return this.value;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {	
		this.type = type;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	
	public Boolean getNoRepeat() {
		return noRepeat;
	}
	public void setNoRepeat(Boolean noRepeat) {
		this.noRepeat = noRepeat;
	}
	
}
