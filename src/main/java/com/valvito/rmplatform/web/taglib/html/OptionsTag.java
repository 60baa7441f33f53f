/*
 * Renders a run of option elements from items, which may be an Object array, a List or a Map; a
 * null or any other type writes an empty string. For array and List elements, a String, Character
 * or boxed number or Boolean serves as both text and value. Any other element needs valueField and
 * may have textField, both read by BeanUtils.forceGetProperty. For a Map, each key is the text and
 * its mapped value is the option value. Each option also gets the tag's id, label, lang, disabled
 * and class, and is marked selected when its value's string equals currentValue.
 */
package com.valvito.rmplatform.web.taglib.html;

import com.valvito.rmplatform.util.BeanUtils;
import com.valvito.rmplatform.web.taglib.util.ResponseUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.jsp.JspException;

/**
 * Title:OptionsTag
 * <p>
 * Description :下拉选择框渲染标签
 * </p>
 */
public class OptionsTag extends BaseHtmlTag {

    private static final long serialVersionUID = 1L;

    /** items数据集的显示值 */
    private String textField = null;

    /** items数据集的隐藏值 */
    private String valueField = null;
    
    /** items数据集 */
    private Object items = null;
    
    /** select默认选中的值 */
    private String currentValue = null;
    
    /**下拉列表备注*/
   	private String label=null;
   	
   	/**下拉列表语言*/
   	private String lang=null;
    

    /**
     * 标签执行结束后执行该方法
     * 
     * @throws JspException
     */
    public int doEndTag() throws JspException {
        
        //准备字符串缓冲区
	    StringBuffer options = new StringBuffer();
	    //判断参数items存在且参数有效
	    if(this.items != null){
		    //如果items是Object[]数组
		    if (items instanceof Object[]) {
			    //转化items为一个Object对象数组
			    Object[] arr = (Object[]) items;
			    //遍历数组
			    for (Object o : arr) {
				    //定义下拉列表显示文本
				    String optionText = null;
				    //定义下拉列表隐藏值
				    Object optionValue = null;
				    //如果不是自定义对象
				    if (o instanceof String || o instanceof Long || o instanceof Boolean || o instanceof Double || o instanceof Integer
						    || o instanceof Character || o instanceof Float || o instanceof Byte || o instanceof Short) {
					    // A scalar becomes its string form for both text and value, so Integer 7
					    // gives text "7" and value "7".
					    optionText = String.valueOf(o);
					    optionValue = optionText;
				    }
				    // o是自定义对象
				    else {
					    // 如果value存在
					    if (this.getValueField() != null && !"".equals(this.getValueField().trim())) {
						    //解析o中valueField指定字段的值
						    try {
								// Reads the field named by valueField from the element, so the
								// value keeps whatever type that field holds until appendOption
								// turns it into a string.
								optionValue = BeanUtils.forceGetProperty(o, this.getValueField());
							} catch (NoSuchFieldException e) {
								// On a missing field the trace is printed and optionValue stays
								// null, which appendOption later turns into an empty value.
								e.printStackTrace();
							}
					    }
					    // 如果value不存在，要求items每一个元素都有一个value属性
					    else {
						    // Thrown at the first non-scalar element; options already built sit
						    // only in the local buffer, which is written after the loop, so
						    // nothing reaches the response.
						    throw new JspException("请为option的对象实体设置valueField属性");
					    }
					    // 如果text存在
					    if (this.getTextField() != null && !"".equals(this.getTextField().trim())) {
						    //解析o中textField指定字段的值
						    try {
								optionText = toText(BeanUtils.forceGetProperty(o, this.getTextField()));
							} catch (NoSuchFieldException e) {
								e.printStackTrace();
							}
					    }
					    //如果text不存在,使用value属性
					    else {
						    // With no textField the option shows the value's string form, for
						    // example an id field of 12 shows "12".
						    optionText = toText(optionValue);
					    }
				    }
				    // 准备单个option标签
				    appendOption(options, optionText, optionValue);
			    }
		    }
		    // 如果items是List
		    else if (items instanceof List) {
			    //转化items中的元素为一个Object对象列表
			    List<?> list = (List) items;
			    //遍历列表
			    for (Object o : list) {
				    //定义下拉列表显示文本
				    String optionText = null;
				    //定义下拉列表隐藏值
				    Object optionValue = null;
				    //如果不是自定义对象
				    if (o instanceof String || o instanceof Long || o instanceof Boolean || o instanceof Double || o instanceof Integer
						    || o instanceof Character || o instanceof Float || o instanceof Byte || o instanceof Short) {
					    // Same scalar handling as the array branch.
					    optionText = String.valueOf(o);
					    optionValue = optionText;
				    }
				    // o是自定义对象
				    else {
					    // 如果value存在
					    if (this.getValueField() != null && !"".equals(this.getValueField().trim())) {
						    //解析o中valueField指定字段的值
						    try {
								optionValue = BeanUtils.forceGetProperty(o, this.getValueField());
							} catch (NoSuchFieldException e) {
								e.printStackTrace();
							}
					    }
					    // 如果value不存在，要求items每一个元素都有一个value属性
					    else {
						    throw new JspException("请为option的value设置valueField属性");
					    }
					    // 如果text存在
					    if (this.getTextField() != null && !"".equals(this.getTextField().trim())) {
						    //解析o中textField指定字段的值
						    try {
								optionText = toText(BeanUtils.forceGetProperty(o, this.getTextField()));
							} catch (NoSuchFieldException e) {
								e.printStackTrace();
							}
					    }
					    //如果text不存在,使用value属性
					    else {
						    optionText = toText(optionValue);
					    }
				    }
				    // 准备单个option标签
				    appendOption(options, optionText, optionValue);
			    }
		    }
		    // 如果items是Map
		    else if (items instanceof Map) {
			    //转化items为一个基于泛型的Map
			    Map<?, ?> map = (Map<?, ?>) items;
			    //获取Key集合
			    Set<?> keySet = map.keySet();
			    //获取Iterator
			    Iterator<?> iterator = keySet.iterator();
			    // Map options follow the map's own iteration order, so a HashMap gives no fixed
			    // order while a LinkedHashMap keeps insertion order.
			    while (iterator.hasNext()) {
				    Object key = iterator.next();
				    //定义下拉列表显示文本
				    String optionText = toText(key);
				    //定义下拉列表隐藏值,从items中获取
				    Object optionValue = map.get(key);
				    //准备单个option标签
				    appendOption(options, optionText, optionValue);
			    }
		    }
	    }
	    //输出字符串
	    ResponseUtil.write(pageContext, options.toString());
	    
	    // The inherited release() runs before EVAL_PAGE is returned, so the rest of the page is
	    // still evaluated.
	    release();
	    return EVAL_PAGE;
    }

    

    /**
	 * 准备单个option标签
	 * 
	 * @param options
	 *            字符串缓冲区
	 * @param optionText
	 *            标签的表现
	 * @param optionValue
	 *            标签的value
	 */
	private void appendOption(StringBuffer options, String optionText, Object optionValue) {
		// Null text and value become empty strings. An empty value then matches a currentValue of
		// "" and is marked selected.
		if(optionText ==null){
			optionText = "";
		}
		if(optionValue == null){
			optionValue = "";
		}
		options.append("<option");
		appendAttribute(options, "id", getId());
		appendAttribute(options, "value", optionValue);
		appendAttribute(options, "label", getLabel());
		appendAttribute(options, "lang", getLang());
		if(this.isDisabled()){
	       	appendAttribute(options, "disabled", "disabled");
	       }
		//判断是否默认选中
		if(optionValue.toString().equals(this.currentValue)){
			// Reached only when the value's string form equals currentValue exactly. Integer 5
			// with currentValue "5" is selected, while a null currentValue never matches.
			appendAttribute(options, "selected", "selected");
		}
		appendAttribute(options, "class", getStyleClass());
		// Only the display text is escaped here, and each option ends with CRLF so the generated
		// markup shows one option per line.
		options.append(">" + escapeHtml(optionText) + "</option>\r\n");
	}

	/**
	 * Replaces the five characters & < > " and ' with entities and copies everything else, so
	 * "a<b" becomes "a&lt;b". Null passes through as null.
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

	/**
	 * Keeps null as null instead of the text "null", so appendOption can turn a missing value into
	 * an empty string.
	 */
	private static String toText(Object o) {
		return o == null ? null : o.toString();
	}
    
    
    /**
	 * @return the textField
	 */
	public String getTextField() {
		return textField;
	}

	/**
	 * @param textField
	 *            the textField to set
	 */
	public void setTextField(String textField) {
		this.textField = textField;
	}

	/**
	 * @return the valueField
	 */
	public String getValueField() {
		return valueField;
	}

	/**
	 * @param valueField
	 *            the valueField to set
	 */
	public void setValueField(String valueField) {
		this.valueField = valueField;
	}

	public String getCurrentValue() {
		return currentValue;
	}

	public void setCurrentValue(String currentValue) {
		this.currentValue = currentValue;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public Object getItems() {
		return items;
	}

	public void setItems(Object items) {
		this.items = items;
	}
}
