/*
 * JSP tag that renders one metadata-described field of a bean as an HTML fragment, in one of three
 * modes chosen by type: "add" writes empty form controls, "modify" writes controls prefilled from
 * item (or read-only text plus hidden inputs), and an empty type writes display text for a table
 * cell. The field's view type, property name, reference type, width and reference data all come
 * from listField, and values are read from item through a Spring BeanWrapper. The fragment is
 * built in one StringBuilder and written once at the end of doStartTag. Bean and dictionary text
 * passes through escapeHtml, while property names, widths, formatted dates and formatted numbers
 * go in as they are. listField, type and item are set through the setters before doStartTag runs.
 */
package com.valvito.rmplatform.components.metadata.taglib;

import com.valvito.rmplatform.components.datadict.DictItem;
import com.valvito.rmplatform.components.datadict.DictUtil;
import com.valvito.rmplatform.components.metadata.ListField;
import com.valvito.rmplatform.util.DateUtil;
import com.valvito.rmplatform.util.HttpUtil;
import com.valvito.rmplatform.util.StringUtil;
import com.valvito.rmplatform.web.taglib.BasicTagSupport;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

/**
 * <p>列表显示字段标签</p>
*/
public class RMPMetadataFieldTag extends BasicTagSupport {
	
	
	/**
	 * 序列号
	 */
	private static final long serialVersionUID = 1243014122577627230L;

	/**模型的列表字段
	 * 
	 */
	private ListField listField;
	
	/**
	 * 标签的类型，空为表格，add为添加表单，modify为修改表单
	 */
	private String type;
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public ListField getListField() {
		return listField;
	}

	public void setListField(ListField listField) {
		this.listField = listField;
	}
	
	/**
	 * 开始标签
	 */
	public int doStartTag() throws JspException {
		// The request is cast to HttpServletRequest, so the tag only works under an HTTP servlet
		// request.
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		HttpUtil.requestParam2Map(request);
		BeanWrapper beanWrapper = null;
		// item is wrapped only when StringUtil reports it non-empty; otherwise beanWrapper stays
		// null, and the modify and table branches below read through it, so those modes need item
		// set.
		if(StringUtil.isNotNullOrEmpty(item)){
			 beanWrapper = new BeanWrapperImpl(item);
		}
		StringBuilder messageValue = new StringBuilder();
		// Fields flagged with isNotNull "1" get this tinted background in every input and select
		// built below; all other fields stay white.
		String backcolor = "#FFFFFF";
		if(listField.getField().getIsNotNull().equals("1")){
			backcolor = "#FFE6D9";
		}
		// Add mode writes empty controls and never reads the bean, so it works with beanWrapper
		// null.
		if ("add".equals(type)) {
			// The hidden test is a separate if rather than part of the else-if chain, but the
			// chain compares viewType with other strings, so at most one control is written per
			// field.
			if (listField.getViewType().equals("hidden")) {
				messageValue
				.append("<input name=\"")
				.append(listField.getField().getPropertyName())
				.append("\" type=\"hidden\" class=\"textfield\" value=\"\">&nbsp;");
			}
			if (listField.getViewType().equals("text")) {
				messageValue
						.append("<input name=\"")
						.append(listField.getField().getPropertyName())
						.append("\" type=\"text\" style=\"width:")
						.append(listField.getViewWidth())
						.append(";background-color:")
						.append(backcolor)
						.append(";\">&nbsp;");
			} else if (listField.getViewType().equals("date")) {

				// The id is the property name plus "lf", so property "startDay" gets id
				// "startDaylf"; the same suffix is used by the selects and the primary-key input.
				messageValue
						.append("<input name=\"")
						.append(listField.getField().getPropertyName())
						.append("\" id=\"")
						.append(listField.getField().getPropertyName())
						.append("lf\" type=\"text\" class=\"Wdate2\" style=\"width:")
						.append(listField.getViewWidth())
						.append(";background-color:")
						.append(backcolor)
						.append(";\" onClick=\"WdatePicker({readOnly:true})\">&nbsp;");
			} else if (listField.getViewType().equals("select")
					&& listField.getField().getRefType().equals("1")) {
				// refType "1" takes options from the data dictionary whose id is the field's
				// refModel; a null list leaves only the blank option.
				List list = DictUtil.getDictItemsByDictId(listField.getField()
						.getRefModel());
				messageValue
						.append("<select name=\"")
						.append(listField.getField().getPropertyName())
						.append("\" id=\"")
						.append(listField.getField().getPropertyName())
						.append("lf\" class=\"textfield\" style=\"width:")
						.append(listField.getViewWidth())
						.append(";background-color:")
						.append(backcolor)
						.append(";\">&nbsp;");
				// The blank first option lets the user leave the choice empty, which submits an
				// empty string.
				messageValue
						.append("<option value=\"\"></option>");
				for (int i = 0; list != null && i < list.size(); i++) {
					DictItem dictItem = (DictItem) list.get(i);
					String key = dictItem.getDictKey();
					String value = dictItem.getDictValue();
					messageValue.append("<option value=\"").append(escapeHtml(key)).append(
					"\">");
					messageValue.append(escapeHtml(value));
					messageValue.append("</option>");
				}
				messageValue.append("</select>");
			} else if (listField.getViewType().equals("select")
					&& listField.getField().getRefType().equals("2")) {
				messageValue
						.append("<select name=\"")
						.append(listField.getField().getPropertyName())
						.append("\" id=\"")
						.append(listField.getField().getPropertyName())
						.append("lf\" class=\"textfield\" style=\"width:")
						.append(listField.getViewWidth())
						.append(";background-color:")
						.append(backcolor)
						.append(";\">&nbsp;");
				messageValue
						.append("<option value=\"\"></option>");
				// refType "2" builds options from the beans in refModelData: each option's value
				// is the bean's refModelPkProp property and its label the refModelNameProp
				// property; this loop does no null check, so refModelData must be non-null.
				for (int i = 0; i < listField.getRefModelData().size(); i++) {
					Object o = listField.getRefModelData().get(i);
					BeanWrapper bwr = new BeanWrapperImpl(o);
					
					messageValue.append("<option value=\"").append(
							escapeHtml(bwr.getPropertyValue(listField.getRefModelPkProp()))).append("\">");
					messageValue.append(escapeHtml(bwr.getPropertyValue(listField.getRefModelNameProp())));
			        // The optional second name property is appended after a non-breaking space,
			        // giving option text like "name&nbsp;name2".
			        if(StringUtil.isNotNullOrEmpty(listField.getRefModelNameProp1())){
			        	messageValue.append("&nbsp;").append(escapeHtml(bwr.getPropertyValue(listField.getRefModelNameProp1())));
		            }

					messageValue.append("</option>");
				}
				messageValue.append("</select>");
			}else if (listField.getViewType().equals("comboGrid")){
				
			}else if (listField.getViewType().equals("flag")){
				
			}
			
			 // When the field is the model's primary key, an extra hidden input is added; with
			 // primary key "id" it gets name "id_no_use" and id "idlf", and in add mode it has no
			 // value.
			 if(listField.getField().getPropertyName().equals(listField.getTrans().getModel().getPrimaryKey())){
				 messageValue
					.append("<input name=\"")
					.append(listField.getTrans().getModel().getPrimaryKey()+"_no_use")
					.append("\" id=\"")
					.append(listField.getTrans().getModel().getPrimaryKey())
					.append("lf\" type=\"hidden\">");
		     }
		} else if ("modify".equals(type)) {
			// editFlag "1" gives editable controls prefilled from the bean; any other value shows
			// read-only text with hidden inputs so the value still posts back.
			if(listField.getEditFlag().equals("1")){
				if (listField.getViewType().equals("hidden")) {
					messageValue
					.append("<input name=\"")
					.append(listField.getField().getPropertyName())
					.append("\" type=\"hidden\" class=\"textfield\" ");
					
					// The value attribute is written only when the property is non-empty; an empty
					// or null property leaves the input without one.
					if(StringUtil.isNotNullOrEmpty(beanWrapper.getPropertyValue(listField.getField().getPropertyName()))){
						messageValue.append(" value=\"").append(
								escapeHtml(beanWrapper.getPropertyValue(listField.getField().getPropertyName()))).append("\"");
								
					}
					messageValue.append(">&nbsp;");
				}	
	    	
				if (listField.getViewType().equals("text")) {
					messageValue
							.append("<input name=\"")
							.append(listField.getField().getPropertyName())
							.append("\" type=\"text\" style=\"width:")
							.append(listField.getViewWidth())
							.append(";background-color:")
							.append(backcolor)
							.append(";\"");
						// Same rule as for the hidden input: a null or empty property gives an
						// empty text box instead of an empty value attribute.
						if(StringUtil.isNotNullOrEmpty(beanWrapper.getPropertyValue(listField.getField().getPropertyName()))){
							messageValue.append(" value=\"").append(
									escapeHtml(beanWrapper.getPropertyValue(listField.getField().getPropertyName()))).append("\"");
									
						}
							messageValue.append(">&nbsp;");


				} else if (listField.getViewType().equals("date")) {
					// The cast assumes the property is a java.util.Date. A null date writes the
					// input with no value.
					Date date = (Date)beanWrapper.getPropertyValue(listField.getField().getPropertyName());
					String d = null;
					if(date != null){
						// A new SimpleDateFormat is built on each call, and the date is shown as
						// four-digit year, two-digit month and two-digit day joined by hyphens.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				        d = sdf.format(date);
					}
						messageValue
								.append("<input name=\"")
								.append(listField.getField().getPropertyName())
								.append("\" id=\"")
								.append(listField.getField().getPropertyName())
								.append("lf\" type=\"text\" class=\"Wdate2\" style=\"width:")
								.append(listField.getViewWidth())
								.append(";background-color:")
								.append(backcolor)
								.append(";\" onClick=\"WdatePicker({readOnly:true})\" ");
							// d is null when the date was null, so the picker input is then
							// written with no value attribute.
							if(StringUtil.isNotNullOrEmpty(d)){
								messageValue.append(" value=\"").append(
										d).append("\"");
							}
						messageValue.append(">&nbsp;");

				} else if (listField.getViewType().equals("select")
						&& listField.getField().getRefType().equals("1")) {
						List list = DictUtil.getDictItemsByDictId(listField.getField().getRefModel());
					 	messageValue
						.append("<select name=\"")
						.append(listField.getField().getPropertyName())
						.append("\" id=\"")
						.append(listField.getField().getPropertyName())
						.append("lf\" class=\"textfield\" style=\"width:")
						.append(listField.getViewWidth())
						.append(";background-color:")
						.append(backcolor)
						.append(";\">&nbsp;");
                   messageValue.append("<option value=\"\"></option>");
                   	// Each dictionary item becomes one option; the list may be null, which leaves
                   	// only the blank option.
                   	for (int i = 0; list != null && i < list.size(); i++) {
						DictItem dictItem = (DictItem) list.get(i);
						String key = dictItem.getDictKey();
						String value = dictItem.getDictValue();
						messageValue.append("<option value=\"").append(escapeHtml(key)).append(
						"\"");
						// An option is selected only when the dictionary key String equals the
						// property value, so key "1" matches a String "1" but not an Integer 1.
						if(key.equals(beanWrapper.getPropertyValue(listField.getField().getPropertyName()))){
							messageValue.append(" selected=\"selected\"");
						}
						messageValue.append(">");
						messageValue.append(escapeHtml(value));
						messageValue.append("</option>");
					}
                 	messageValue.append("</select>");
				} else if (listField.getViewType().equals("select")
						&& listField.getField().getRefType().equals("2")) {
					 messageValue
						.append("<select name=\"")
						.append(listField.getField().getPropertyName())
						.append("\" id=\"")
						.append(listField.getField().getPropertyName())
						.append("lf\" class=\"textfield\" style=\"width:")
						.append(listField.getViewWidth())
						.append(";background-color:")
						.append(backcolor)
						.append(";\">&nbsp;");
                   messageValue.append("<option value=\"\"></option>");
                     // Options are built as in add mode, but the current value is marked selected
                     // as well.
                     for (int i = 0; i < listField.getRefModelData().size(); i++) {
							Object o = listField.getRefModelData().get(i);
							BeanWrapper  wrapper = new BeanWrapperImpl(o);
							messageValue.append("<option value=\"").append(
									escapeHtml(wrapper.getPropertyValue(listField.getRefModelPkProp()))).append("\"");
							
							// Here the property holds a referenced bean rather than an id: it is
							// wrapped, and an option is selected when its pk property equals that
							// bean's pk property.
							if(StringUtil.isNotNullOrEmpty(listField.getField().getPropertyName())){
								if(StringUtil.isNotNullOrEmpty(beanWrapper.getPropertyValue(listField.getField().getPropertyName()))){
									BeanWrapper refModel = new BeanWrapperImpl(beanWrapper.getPropertyValue(listField.getField().getPropertyName()));
									if(wrapper.getPropertyValue(listField.getRefModelPkProp()).equals(refModel.getPropertyValue(listField.getRefModelPkProp()))){
										messageValue.append(" selected=\"selected\"");
									}
									
								}
								
							}
							messageValue.append(">");
							messageValue.append(escapeHtml(wrapper.getPropertyValue(listField.getRefModelNameProp())));
					        if(StringUtil.isNotNullOrEmpty(listField.getRefModelNameProp1())){
					        	messageValue.append("&nbsp;").append(escapeHtml(wrapper.getPropertyValue(listField.getRefModelNameProp1())));
				            }
							messageValue.append("</option>");
						}
                   messageValue.append("</select>");
				}else if (listField.getViewType().equals("comboGrid")){
					
				}else if (listField.getViewType().equals("flag")){
					
				}
				// In modify mode the "_no_use" primary-key input carries the escaped current key
				// value.
				if(listField.getField().getPropertyName().equals(listField.getTrans().getModel().getPrimaryKey())){
					 messageValue
						.append("<input name=\"")
						.append(listField.getTrans().getModel().getPrimaryKey()+"_no_use")
						.append("\" id=\"")
						.append(listField.getTrans().getModel().getPrimaryKey())
						.append("lf\" type=\"hidden\" value=\"")
						.append(escapeHtml(beanWrapper.getPropertyValue(listField.getField().getPropertyName())))
						.append("\">");
			     }
			}else if(!listField.getEditFlag().equals("1")){
				// Read-only mode: values are shown, not edited, and each branch that has a value
				// also writes a hidden input under the property name so the form still submits it.
				if (listField.getViewType().equals("hidden")) {
					messageValue
					.append("<input name=\"")
					.append(listField.getField().getPropertyName())
					.append("\" type=\"hidden\" class=\"textfield\" value=\"").append(escapeHtml(beanWrapper.getPropertyValue(listField.getField().getPropertyName()))).append("\">&nbsp;");
				}	
	    	
				if (listField.getViewType().equals("text")) {
					// The escaped value is written once as visible text and again in the hidden
					// input.
					messageValue.append(escapeHtml(beanWrapper.getPropertyValue(listField.getField().getPropertyName())));
					messageValue
							.append("<input name=\"")
							.append(listField.getField().getPropertyName())
							.append("\" type=\"hidden\" class=\"textfield\" value=\"").append(escapeHtml(beanWrapper.getPropertyValue(listField.getField().getPropertyName()))).append("\">&nbsp;");


				} else if (listField.getViewType().equals("date")) {
					Date date = (Date)beanWrapper.getPropertyValue(listField.getField().getPropertyName());
					 // A null date writes nothing at all, neither text nor hidden input.
					 if(date != null){
						 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					     String d = sdf.format(date);
					     if(StringUtil.isNotNullOrEmpty(d)){
					    	 messageValue.append(d);
					    	 messageValue
					    	 .append("<input name=\"")
					    	 .append(listField.getField().getPropertyName())
					    	 .append("\" type=\"hidden\" class=\"textfield\" value=\"").append(d).append("\">&nbsp;");
					     }
						
					 }
						

				} else if (listField.getViewType().equals("select")
						&& listField.getField().getRefType().equals("1")) {
						// Read-only dictionary fields show the raw stored key, not the dictionary
						// value, next to the hidden input.
						messageValue.append(escapeHtml(beanWrapper.getPropertyValue(listField.getField().getPropertyName())));
					 	messageValue
						.append("<input name=\"")
						.append(listField.getField().getPropertyName())
						.append("\" type=\"hidden\" class=\"textfield\" value=\"").append(escapeHtml(beanWrapper.getPropertyValue(listField.getField().getPropertyName()))).append("\">&nbsp;");

				} else if (listField.getViewType().equals("select")
						&& listField.getField().getRefType().equals("2")) {
						if(StringUtil.isNotNullOrEmpty(listField.getField().getPropertyName())){
							if(StringUtil.isNotNullOrEmpty(beanWrapper.getPropertyValue(listField.getField().getPropertyName()))){
								// The hidden input carries the referenced bean's pk; the visible
								// text is its name property, a non-breaking space, then the second
								// name when one is configured.
								BeanWrapper refModel = new BeanWrapperImpl(beanWrapper.getPropertyValue(listField.getField().getPropertyName()));
								messageValue.append("<input name=\"")
				    	 		.append(listField.getField().getPropertyName())
				    	 		.append("\" type=\"hidden\" class=\"textfield\" value=\"").append(escapeHtml(refModel.getPropertyValue(listField.getRefModelPkProp()))).append("\">&nbsp;");
								messageValue.append(escapeHtml(refModel.getPropertyValue(listField.getRefModelNameProp()))).append("&nbsp;");
						        if(StringUtil.isNotNullOrEmpty(listField.getRefModelNameProp1())){
						        	messageValue.append(escapeHtml(refModel.getPropertyValue(listField.getRefModelNameProp1())));
					            }
								
							}
							
						}
				}else if (listField.getViewType().equals("comboGrid")||listField.getViewType().equals("flag")){
					
				}else{
					// In read-only mode the primary-key input is written only for view types that
					// match none of the branches above.
					if(listField.getField().getPropertyName().equals(listField.getTrans().getModel().getPrimaryKey())){
						 messageValue
							.append("<input name=\"")
							.append(listField.getTrans().getModel().getPrimaryKey()+"_no_use")
							.append("\" id=\"")
							.append(listField.getTrans().getModel().getPrimaryKey())
							.append("lf\" type=\"hidden\" value=\"")
							.append(escapeHtml(beanWrapper.getPropertyValue(listField.getField().getPropertyName())))
							.append("\">");
				     }
				}
			}
		} else if (StringUtil.isNullOrEmpty(type)) {
			// displayValue starts as the raw property value and may be replaced by the multiplied
			// value further down before the number formatting at the end.
			Object displayValue = beanWrapper.getPropertyValue(listField.getField().getPropertyName());
			// Plain text output is only for non-numeric types; a text field typed BigDecimal or
			// float falls through to the final else so it can reach the number formatting.
			if (listField.getViewType().equals("text")&&!listField.getField().getPropertyType().equals("java.math.BigDecimal")&&!listField.getField().isFloatNumberPropertyType()) {
				if(StringUtil.isNotNullOrEmpty(beanWrapper.getPropertyValue(listField.getField().getPropertyName()))){
					messageValue.append(escapeHtml(beanWrapper.getPropertyValue(listField.getField().getPropertyName())));
							
				}
			} else if (listField.getViewType().equals("date")) {
				Date date = (Date)beanWrapper.getPropertyValue(listField.getField().getPropertyName());
			
					 if(date != null){
						 // DateUtil chooses the table date format, which can differ from the one
						 // used in forms; the result is appended without escaping.
						 String dateString = DateUtil.convertDateToString(date);
					     if(StringUtil.isNotNullOrEmpty(dateString)){
							    messageValue.append(dateString);
					     }
						
					 }
					

			} else if (listField.getViewType().equals("select")
					&& listField.getField().getRefType().equals("1")) {
				String refModel = listField.getField().getRefModel();
				// The cast needs a String property; the dictionary value for that key is shown,
				// and a key with no dictionary entry shows nothing.
				String dictKey = (String)beanWrapper.getPropertyValue(listField.getField().getPropertyName());
			
				if(StringUtil.isNotNullOrEmpty(dictKey)){
					String dictValue = DictUtil.getDictValue(refModel, dictKey);
				
				     if(StringUtil.isNotNullOrEmpty(dictValue)){
				    	 messageValue.append(escapeHtml(dictValue));
				     }
					
				}
				
				
			} else if (listField.getViewType().equals("select")
					&& listField.getField().getRefType().equals("2")) {
				if(StringUtil.isNotNullOrEmpty(listField.getField().getPropertyName())){
					if(StringUtil.isNotNullOrEmpty(beanWrapper.getPropertyValue(listField.getField().getPropertyName()))){
						// The property holds the referenced bean, and its name property (plus the
						// optional second name) is shown instead of its pk.
						BeanWrapper refModel = new BeanWrapperImpl(beanWrapper.getPropertyValue(listField.getField().getPropertyName()));
						if(StringUtil.isNotNullOrEmpty(listField.getRefModelNameProp())){
							messageValue.append(escapeHtml(refModel.getPropertyValue(listField.getRefModelNameProp())));
						}
				  
				        if(StringUtil.isNotNullOrEmpty(listField.getRefModelNameProp1())){
				        	messageValue.append("&nbsp;").append(escapeHtml(refModel.getPropertyValue(listField.getRefModelNameProp1())));
			            }
						
					}
					
				}
			}else if (listField.getViewType().equals("comboGrid")){
				
			}else if (listField.getViewType().equals("flag")){
				// The flag view shows the dictionary text for the property's key, found by
				// scanning the whole item list rather than by direct lookup.
				List<DictItem> list = DictUtil.getDictItemsByDictId(listField.getField()
						.getRefModel());
				String  key = (String)beanWrapper.getPropertyValue(listField.getField().getPropertyName());
				for (int i = 0; list != null && i < list.size(); i++) {
					DictItem dictItem = (DictItem) list.get(i);
					// key comes from the bean and may be null, in which case nothing matches.
					// Every item whose key matches is appended, so duplicate keys repeat the text.
					if(key != null && key.equals(dictItem.getDictKey())){
						if(StringUtil.isNotNullOrEmpty(dictItem.getDictValue())){
							messageValue.append(escapeHtml(dictItem.getDictValue()));
						}
					}
				}
			}else{
				
				// This final branch covers hidden fields, unmatched view types and text fields of
				// numeric type.
				if(listField.getField().getPropertyName().equals(listField.getTrans().getModel().getPrimaryKey())){
					 messageValue
						.append("<input name=\"")
						.append(listField.getTrans().getModel().getPrimaryKey()+"_no_use")
						.append("\" id=\"")
						.append(listField.getTrans().getModel().getPrimaryKey())
						.append("lf\" type=\"hidden\">");
				}else if(StringUtil.isNotNullOrEmpty(listField.getField().getMultiple())){
					// When a multiple is configured for a non-null BigDecimal field, the value is
					// scaled before display.
					if(listField.getField().getPropertyType().equals("java.math.BigDecimal")&&displayValue != null){
						
						// A null property value is left as is, with no product formed. A
						// multiple that is not a valid decimal string makes the BigDecimal
						// constructor throw NumberFormatException.
						BigDecimal value = (BigDecimal)beanWrapper.getPropertyValue(listField.getField().getPropertyName());
						
						BigDecimal multipleDecimal = new BigDecimal(listField.getField().getMultiple());
						// BigDecimal multiply adds the scales: 12.5 times multiple "100" gives
						// 1250.0, whose string has a dot and becomes Double 1250.0, while 3 times
						// "100" gives 300 and becomes Long 300.
						BigDecimal valueBig = value.multiply(multipleDecimal);
						displayValue = valueBig.toString();
						
						if(displayValue instanceof String){
							if(((String)displayValue).indexOf(".")!=-1){
								displayValue = Double.valueOf((String)displayValue);
							}else{
								displayValue = Long.valueOf((String)displayValue);
							}
						}
						
					}
				}
				
			}
			// Float-typed fields are formatted here: currDelimFlag empty or "0" means no thousands
			// separators, "1" means grouped; the two tests exclude each other, and any other flag
			// writes nothing.
			if(listField.getField().isFloatNumberPropertyType()&&displayValue != null){
				if(StringUtil.isNullOrEmpty(listField.getField().getCurrDelimFlag())||listField.getField().getCurrDelimFlag().equals("0")){
					// The pattern keeps at least two fraction digits and fractDigits caps them, so
					// 1234.567 with fractDigits "2" gives "1234.57"; fractDigits must parse as an
					// int or parseInt throws NumberFormatException.
					NumberFormat formatter = new DecimalFormat("#,##0.00##");
					formatter.setGroupingUsed(false);
					formatter.setMaximumFractionDigits(Integer.parseInt(listField.getField().getView().getFractDigits()));
					
					messageValue.append(formatter.format(displayValue));
				}
				if(StringUtil.isNotNullOrEmpty(listField.getField().getCurrDelimFlag())&&listField.getField().getCurrDelimFlag().equals("1")){
						NumberFormat formatter = new DecimalFormat("#,##0.00##");
						// With grouping on, the same 1234.567 and fractDigits "2" give "1,234.57".
						formatter.setGroupingUsed(true);
						formatter.setMaximumFractionDigits(Integer.parseInt(listField.getField().getView().getFractDigits()));
					
					messageValue.append(formatter.format(displayValue));
				}
					
			
			
			
			}
		}
		try{
		// The whole fragment is written in one call; an IOException from write is rethrown wrapped
		// in a JspException.
		write(messageValue.toString());
		}catch(IOException io){
			throw new JspException(io);
		}
		// The value returned is whatever BasicTagSupport's doStartTag returns, and it decides how
		// the tag body is handled.
		return super.doStartTag();
	}
	/**
	 * Escapes the five HTML-significant characters so values are safe inside both attribute values
	 * and element text. A null value becomes an empty string.
	 */
	private static String escapeHtml(Object value) {
		String text = value == null ? "" : String.valueOf(value);
		StringBuilder escaped = new StringBuilder(text.length());
		// Each character is copied or replaced, so a<b & "c" becomes a&lt;b &amp; &quot;c&quot;,
		// and a single quote becomes &#39;.
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': escaped.append("&amp;"); break;
			case '<': escaped.append("&lt;"); break;
			case '>': escaped.append("&gt;"); break;
			case '"': escaped.append("&quot;"); break;
			case '\'': escaped.append("&#39;"); break;
			default: escaped.append(c);
			}
		}
		return escaped.toString();
	}
	/**
	 * The bean whose properties fill modify forms and table cells; add mode never reads it.
	 */
	private Object item;
	public Object getItem() {
		return item;
	}

	public void setItem(Object item) {
		this.item = item;
	}

}
