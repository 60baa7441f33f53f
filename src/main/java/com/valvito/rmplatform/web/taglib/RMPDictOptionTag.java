/*
 * Renders a run of HTML option elements for a select box from the data dictionary named by dictId
 * or from the items attribute. Each item may be a Map, a DictItem or any bean, and its value and
 * label are read by key, by DictItem getters or by bean property. Labels containing a dot are
 * resolved as message keys. The list is built in one buffer, marked selected against currentValue
 * and then defaultValue, and written in a single call.
 */
package com.valvito.rmplatform.web.taglib;

import com.valvito.rmplatform.components.datadict.DictItem;
import com.valvito.rmplatform.components.datadict.DictUtil;
import com.valvito.rmplatform.exception.RMPRuntimeException;
import com.valvito.rmplatform.util.MessageUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import javax.servlet.jsp.JspException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.web.util.HtmlUtils;

/**
 * RMPDictOptionTag表示可供选择的数据字典控件标签类
 *
 */
public class RMPDictOptionTag extends BasicSelectTagSupport {

	protected final Log logger = LogFactory.getLog(getClass());
	
	private static final long serialVersionUID = 5047245419337000566L;

	private String dictId;

	protected String currentValue;
	
	private String defaultValue;
	
	private String condition;

	/**
	 * Set by the items attribute, but overwritten by the dictionary lookup whenever dictId is
	 * given.
	 */
	private Iterable items;	

	private String optionName;

	private String optionValue;

	private String nameDelimer;

	private String valueDelimer;
	
	/**
	 * 开始处理数据字典
	 */
	@Override
	public int doStartTag() throws JspException {
		if (dictId != null) {
			items = DictUtil.getDictItemsByDictId(dictId);
			// A dictId with no dictionary aborts rendering with an unchecked exception instead of
			// producing an empty list.
			if(items == null){
				throw new RMPRuntimeException("dictId为"+dictId+"的数据字典不存在");
			}
		}else{
			// With neither dictId nor items, the loop runs over an empty list, and only the prompt
			// option, if any, is written.
			if(items == null){
				items =  new ArrayList<Object>();
			}
		}

		StringBuffer sb = new StringBuffer();
		
		// The prompt option has an empty value, and its text is appended without HTML escaping.
		if(prompt != null){
			sb.append("    <option value=\"\">");
			sb.append(prompt + "</option>\n");
		}
		
		String value = null;
		String name = null;
		// Shadows the inherited selected attribute and records whether currentValue has matched an
		// earlier option.
		boolean selected = false;
		for (Object mapItemObj : items) {
			// 每次初始化
			value = null;
			name = null;
			
			if (mapItemObj instanceof Map) {
				Map mapItemObjMap = (Map) mapItemObj;
				if (optionValue != null) {
					// For a composite key, each comma-separated key is looked up and the results
					// are joined with valueDelimer; a missing key contributes its own name. For
					// optionValue "code,type", valueDelimer "-" and a map with code "A" and no
					// type, the buffer holds "-A-type" and the result is "A-type". Without a
					// delimiter, the whole string, comma included, is used as one key.
					if (optionValue.indexOf(",")!=-1 && valueDelimer != null) {
						String[] valueKeys = optionValue.split("\\,");
						StringBuffer bf = new StringBuffer();
						for(String valueKey:valueKeys){
							if (mapItemObjMap.get(valueKey) != null) {
								bf.append(valueDelimer).append(String.valueOf(mapItemObjMap.get(valueKey)));
							}else{
								bf.append(valueDelimer).append(valueKey);
							}
						}
						value = bf.substring(valueDelimer.length());
					} else {
						// Non-String map values are converted to text; a missing key leaves the value null.
						value = mapItemObjMap.get(optionValue) == null ? null : String.valueOf(mapItemObjMap.get(optionValue));
					}
				}
				if (optionName != null) {
					if (optionName.indexOf(",")!=-1 && nameDelimer != null) {
						String[] nameKeys = optionName.split("\\,");
						StringBuffer bf = new StringBuffer();
						for(String nameKey:nameKeys){
							if (mapItemObjMap.get(nameKey) != null) {
								bf.append(nameDelimer).append(String.valueOf(mapItemObjMap.get(nameKey)));
							}else{
								bf.append(nameDelimer).append(nameKey);
							}
						}
						name = bf.substring(nameDelimer.length());
					} else {
						// Unlike the value path, a missing key yields the text "null" here,
						// because String.valueOf is applied to the null.
						name = String.valueOf(mapItemObjMap.get(optionName));
					}
					// 解析国际化方案
					if(name.indexOf(".")!=-1){
						name = MessageUtil.getMessage(name);
					}
				}
			}else if (mapItemObj instanceof DictItem) {
				DictItem dictItem = (DictItem)mapItemObj;
				value = dictItem.getDictKey();
				name = String.valueOf(dictItem.getDictValue());
			}else {
				// Other objects are read by bean property name; BeanWrapperImpl throws for a
				// property it cannot read rather than falling back to the key text.
				BeanWrapper bw = new BeanWrapperImpl(mapItemObj);
				if (optionValue != null) {
					if (optionValue.indexOf(",")!=-1 && valueDelimer != null) {
						String[] valueKeys = optionValue.split("\\,");
						StringBuffer bf = new StringBuffer();
						for(String valueKey:valueKeys){

							if(bw.getPropertyValue(valueKey)!=null){
								bf.append(valueDelimer).append(String.valueOf(bw.getPropertyValue(valueKey)));
							}else{
								bf.append(valueDelimer).append(valueKey);
							}
						}
						value = bf.substring(valueDelimer.length());
					} else {
						value = String.valueOf(bw.getPropertyValue(optionValue));
					}
				}
				if (optionName != null) {
					if (optionName.indexOf(",")!=-1 && nameDelimer != null) {
						String[] nameKeys = optionName.split("\\,");
						StringBuffer bf = new StringBuffer();
						for(String nameKey:nameKeys){
							
							Object namePropValue = bw.getPropertyValue(nameKey);
							
							// Here each part is resolved as a message key on its own before
							// joining, and the joined label is checked again below.
							if(namePropValue!=null){
								// 解析国际化方案
								if(namePropValue.toString().indexOf(".")!=-1){
									namePropValue = MessageUtil.getMessage(namePropValue.toString());
								}
								bf.append(nameDelimer).append(String.valueOf(namePropValue));
							}else{
								bf.append(nameDelimer).append(nameKey);
							}
						}
						name = bf.substring(nameDelimer.length());
					} else {
						name = String.valueOf(bw.getPropertyValue(optionName));
					}
					// 解析国际化方案
					if(name.indexOf(".")!=-1){
						name = MessageUtil.getMessage(name);
					}
				}
			}
			// Value and label are HTML-escaped; a null value is written as the text "null".
			sb.append("    <option value=\"" + HtmlUtils.htmlEscape(String.valueOf(value)) + "\"");
			if("meta.bizKey".equals(this.getDictId())){
			}
			
			// currentValue takes precedence, and defaultValue marks an option only while no
			// earlier option has matched currentValue. With values "1" then "2", currentValue "2"
			// and defaultValue "1", both options are marked, because the flag is set only when "2"
			// is reached.
			if (currentValue != null && value!=null && currentValue.equals(value)) {
				sb.append(" selected=\"selected\"");
				selected = true;
			}else if(defaultValue != null && !selected && value!=null && defaultValue.equals(value)){
				sb.append(" selected=\"selected\"");
			}
			sb.append(">" + HtmlUtils.htmlEscape(String.valueOf(name)) + "</option>\n");
		}
		try {
			write(sb.toString());
		} catch (IOException io) {
			throw new JspException(io);
		}
		// TagSupport.doStartTag returns SKIP_BODY, so any tag body is ignored.
		return super.doStartTag();
	}

	/**
	 * @return the dictId
	 */
	public String getDictId() {
		return dictId;
	}

	/**
	 * @param dictId
	 *            the dictId to set
	 */
	public void setDictId(String dictId) {
		this.dictId = dictId;
	}

	/**
	 * @return the currentValue
	 */
	public String getCurrentValue() {
		return currentValue;
	}

	/**
	 * @param currentValue
	 *            the currentValue to set
	 */
	public void setCurrentValue(String currentValue) {
		this.currentValue = currentValue;
	}

	/**
	 * @return the condition
	 */
	public String getCondition() {
		return condition;
	}

	/**
	 * @param condition
	 *            the condition to set
	 */
	public void setCondition(String condition) {
		this.condition = condition;
	}

	/**
	 * @return the optionName
	 */
	public String getOptionName() {
		return optionName;
	}

	/**
	 * @param optionName
	 *            the optionName to set
	 */
	public void setOptionName(String optionName) {
		this.optionName = optionName;
	}

	/**
	 * @return the optionValue
	 */
	public String getOptionValue() {
		return optionValue;
	}

	/**
	 * @param optionValue
	 *            the optionValue to set
	 */
	public void setOptionValue(String optionValue) {
		this.optionValue = optionValue;
	}

	/**
	 * @return the nameDelimer
	 */
	public String getNameDelimer() {
		return nameDelimer;
	}

	/**
	 * @param nameDelimer
	 *            the nameDelimer to set
	 */
	public void setNameDelimer(String nameDelimer) {
		this.nameDelimer = nameDelimer;
	}

	/**
	 * @return the valueDelimer
	 */
	public String getValueDelimer() {
		return valueDelimer;
	}

	/**
	 * @param valueDelimer
	 *            the valueDelimer to set
	 */
	public void setValueDelimer(String valueDelimer) {
		this.valueDelimer = valueDelimer;
	}

	/**
	 * @return the defaultValue
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * @param defaultValue the defaultValue to set
	 */
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public Iterable getItems() {
		return items;
	}

	public void setItems(Iterable items) {
		this.items = items;
	}	
}
