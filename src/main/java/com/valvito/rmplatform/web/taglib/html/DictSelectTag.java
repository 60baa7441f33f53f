/*
 * Renders an HTML select whose options come from a data dictionary chosen by dictId. doEndTag
 * writes the opening tag with declared and dynamic attributes through appendSelectBegin. It then
 * adds one option per DictItem via appendOption, adds the closing tag, and sends the whole text to
 * the page at once. value and defaultValue decide which option carries selected.
 */
package com.valvito.rmplatform.web.taglib.html;

import com.valvito.rmplatform.components.datadict.DictItem;
import com.valvito.rmplatform.components.datadict.DictUtil;
import com.valvito.rmplatform.util.StringUtil;
import com.valvito.rmplatform.web.taglib.util.ResponseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.DynamicAttributes;

/**
 * <p>
 * Title: 字典下拉标签
 * </p>
 */
public class DictSelectTag extends BaseHtmlTag implements DynamicAttributes {
	private static final long serialVersionUID = 1L;
	/**
	 * 使用此参数 则会在dictId读取的数据字典列表最前显示具体属性值
	 */
	private String nullText = null;
	/**
	 * 指向字典模块的id号
	 */
	private String dictId = null;
	/**
	 * 默认值
	 */
	private String defaultValue = null;
	/**
	 * 当前选择值，与defaultValue一起配置
	 */
	private String value = null;
	private String linkId = null;
	private String LinkKey = null;

	/**
	 * Extra attributes set on the tag, keyed by name.
	 */
	private Map<String, String> dynStr = new HashMap<String, String>();
	private ArrayList<String> attrStr = new ArrayList<String>();

	public DictSelectTag() {
		super();
	}

	@Override
	public int doEndTag() throws JspException {
		// An absent or empty dictId stops rendering with JspException before any output.
		if (StringUtil.isNullOrEmpty(getDictId()))
			throw new JspException("请输入dictId项");

		StringBuffer buffer = new StringBuffer();
		appendSelectBegin(buffer); //select开始部份

		List<DictItem> items = DictUtil.getDictItemsByDictId(getDictId());
		// nullText adds a leading option with an empty value only when the dictionary has items;
		// an empty or missing dictionary yields a single placeholder option with an empty value
		// instead.
		if (items != null && items.size() > 0) {
			if (this.getNullText() != null) {
				appendOption(buffer, this.getNullText(), "");
			}
			for(DictItem item : items){
				// The option text is the dictionary value, and the submitted option value is the
				// dictionary key.
				String optionText = item.getDictValue();
				String optionValue = item.getDictKey();
				appendOption(buffer, optionText, optionValue);
			}
		} else
			appendOption(buffer, "尚未定义字典项", "");

		appendSelectEnd(buffer); //select结束部分
		ResponseUtil.write(pageContext, buffer.toString());

		return super.doEndTag();
	}

	private void appendOption(StringBuffer options, String optionText, Object optionValue) {
		// Null text and values become empty strings, so the equals calls below never run on a null
		// receiver.
		if (optionText == null) {
			optionText = "";
		}
		if (optionValue == null) {
			optionValue = "";
		}
		options.append("<option");
		this.appendAttribute(options, "value", optionValue);
		// A non-empty value decides the selection, and only otherwise is defaultValue used.
		// Example: value "" and defaultValue "02" mark the option keyed "02"; with both unset no
		// option is marked and the browser shows the first.
		if (StringUtil.isNotNullOrEmpty(getValue())) {
			if (optionValue.equals(getValue())) {
				this.appendAttribute(options, "selected", "selected");
			}
		} else {
			if (optionValue.equals(this.getDefaultValue())) {
				this.appendAttribute(options, "selected", "selected");
			}
		}

		// Closes the option start tag, writes the text and ends each option with CRLF, so the
		// output has one option per line.
		options.append(">" + optionText + "</option>\r\n");
	}

	/**
	 * 生成select相关属性，事件等参数
	 * @param buffer
	 */
	private void appendSelectBegin(StringBuffer buffer){
		attrStr.clear();
		String temp;
		String dynAttr = "";
		// Each dynamic attribute becomes name="value" plus a space, and the results are joined
		// into one string placed just before the closing >.
		for (Iterator<Map.Entry<String, String>> iter = dynStr.entrySet().iterator(); iter.hasNext();) {
			Map.Entry<String, String> value = iter.next();
			temp = value.getKey() + "=\"" + value.getValue() + "\" ";
			attrStr.add(temp);
		}
		if (attrStr.size() > 0) {
			for (int i = 0; i < attrStr.size(); i++) {
				dynAttr = dynAttr + attrStr.get(i);
			}
		}

		buffer.append("<select");
		// Each attribute is written only when its value is non-null, via appendAttribute; unlike
		// the button tag, no default class is applied.
		this.appendAttribute(buffer, "id", getId());
		this.appendAttribute(buffer, "name", getName());
		this.appendAttribute(buffer, "class", getStyleClass());
		this.appendAttribute(buffer, "title", getTitle());
		this.appendAttribute(buffer, "style", getStyle());
		this.appendAttribute(buffer, "onblur", this.getOnblur());
		this.appendAttribute(buffer, "onchange", this.getOnchange());
		// events
		this.appendAttribute(buffer, "onclick", this.getOnclick());
		this.appendAttribute(buffer, "ondblclick", this.getOndblclick());
		this.appendAttribute(buffer, "onfocus", this.getOnfocus());
		this.appendAttribute(buffer, "onkeydown", this.getOnkeydown());
		this.appendAttribute(buffer, "onkeypress", this.getOnkeypress());
		this.appendAttribute(buffer, "onkeyup", this.getOnkeyup());
		this.appendAttribute(buffer, "onmousedown", this.getOnmousedown());
		this.appendAttribute(buffer, "onmousemove", this.getOnmousemove());
		this.appendAttribute(buffer, "onmouseout", this.getOnmouseout());
		this.appendAttribute(buffer, "onmouseover", this.getOnmouseover());
		this.appendAttribute(buffer, "onmouseup", this.getOnmouseup());

		buffer.append(" " + dynAttr + ">\r\n");
	}
	/**
	 * select结束部分
	 * @param buffer
	 */
	private void appendSelectEnd(StringBuffer buffer){
		buffer.append("</select>");
	}

	public void setDynamicAttribute(String uri, String localName, Object value) throws JspException {
		dynStr.put(localName, value == null ? "" : value.toString());

	}

	public String getNullText() {
		return nullText;
	}

	public void setNullText(String nullText) {
		this.nullText = nullText;
	}

	public String getDictId() {
		return dictId;
	}

	public void setDictId(String dictId) {
		this.dictId = dictId;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getLinkId() {
		return linkId;
	}
	public void setLinkId(String linkId) {
		this.linkId = linkId;
	}
	public String getLinkKey() {
		return LinkKey;
	}
	public void setLinkKey(String linkKey) {
		LinkKey = linkKey;
	}
}
