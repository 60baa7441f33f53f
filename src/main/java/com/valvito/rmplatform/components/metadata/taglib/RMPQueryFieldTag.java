/*
 * Renders one search-form control for a QueryField as HTML and writes it when the tag starts. The
 * view type picks the control: text, hidden, date, or a select. A select takes its options from
 * data dictionary items when the ref type is 1, or from the field's reference model beans when it
 * is 2. Any other combination emits only the label. A single input is named after the field's
 * property and prefilled from the default value or the request parameter of that name. A BETWEEN
 * query instead emits a Begin/End input pair, each prefilled from its own request parameter.
 * Values placed in value attributes are HTML-escaped.
 */
package com.valvito.rmplatform.components.metadata.taglib;

import com.valvito.rmplatform.components.datadict.DictItem;
import com.valvito.rmplatform.components.datadict.DictUtil;
import com.valvito.rmplatform.components.metadata.QueryField;
import com.valvito.rmplatform.util.MessageUtil;
import com.valvito.rmplatform.util.StringUtil;
import com.valvito.rmplatform.web.taglib.BasicTagSupport;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.web.util.HtmlUtils;

public class RMPQueryFieldTag extends BasicTagSupport {

	/**
	 * Serializable
	 */
	private static final long serialVersionUID = 1243014122577627230L;
	
	private QueryField queryField;

	public QueryField getQueryField() {
		return queryField;
	}

	public void setQueryField(QueryField queryField) {
		this.queryField = queryField;
	}
	
	@Override
	public int doStartTag() throws JspException {
		StringBuilder messageValue = new StringBuilder();
		// The property name serves as the request parameter name, the input name, and the prefix
		// of every element id.
		String queryPropName = queryField.getField().getPropertyName();

		HttpServletRequest request = (HttpServletRequest) this.pageContext.getRequest();

		// 取到传递进来的参数值
		String paramValue = request.getParameter(queryPropName);
		String queryParamValue = "";
		String propBegin = "";
		String propEnd = "";

		//查询条件的初始化值，优先取定义值，否则取传递参数

		if (StringUtil.isNullOrEmpty(queryField.getDefaultValue())) {
			queryParamValue = paramValue;
		}

		if (StringUtil.isNotNullOrEmpty(queryField.getDefaultValue())) {
			queryParamValue = queryField.getDefaultValue();
		}

		//查询布局的输出
		if (queryField.getViewSingleFlag().equals("1")) {
			messageValue.append("<br>");
		}
		
		if(!queryField.getViewType().equals("hidden")){
			// The view label is passed to MessageUtil.getMessage rather than printed directly, and
			// hidden fields get no visible label.
			messageValue.append(MessageUtil.getMessage(queryField.getViewLabel()));
		}

		if (queryField.getViewType().equals("text")) {
			// A single-value text input gets the property name plus "qf" as its id, and it omits
			// the value attribute when there is no initial value.
			if (!queryField.getQueryMode().equals("BETWEEN")) {
				messageValue.append("<input type=\"text\" name=\"").append(queryPropName).append("\" id=\"").append(queryField.getField().getPropertyName())
						.append("qf\"");

				if (StringUtil.isNotNullOrEmpty(queryParamValue)) {
					messageValue.append(" value=\"").append(HtmlUtils.htmlEscape(queryParamValue)).append("\"");
				}

				messageValue.append(" class=\"textfield\" style=\"width:").append(queryField.getViewWidth()).append("\"/>&nbsp;");
			}

			// BETWEEN mode ignores the default value. For a property "age" it emits inputs named
			// and id'd ageBegin and ageEnd, separated by 到. Each input is refilled from the
			// request parameter of the same name.
			if (queryField.getQueryMode().equals("BETWEEN")) {
				propBegin = queryPropName + "Begin";
				propEnd = queryPropName + "End";

				messageValue.append("<input type=\"text\" name=\"").append(propBegin).append("\" id=\"").append(queryField.getField().getPropertyName())
						.append("Begin\"");

				if (StringUtil.isNotNullOrEmpty(request.getParameter(propBegin))) {
					messageValue.append(" value=\"").append(HtmlUtils.htmlEscape(request.getParameter(propBegin))).append("\"");
				}

				messageValue.append(" class=\"textfield\" style=\"width:").append(queryField.getViewWidth()).append("\">&nbsp;到");

				messageValue.append("<input type=\"text\" name=\"").append(propEnd).append("\" id=\"").append(queryField.getField().getPropertyName())
						.append("End\"");

				if (StringUtil.isNotNullOrEmpty(request.getParameter(propEnd))) {
					messageValue.append(" value=\"").append(HtmlUtils.htmlEscape(request.getParameter(propEnd))).append("\"");
				}

				messageValue.append(" class=\"textfield\" style=\"width:").append(queryField.getViewWidth()).append("\">&nbsp;");
			}
		}

		// A hidden field carries the same name, id and initial value as the single text input but
		// renders invisibly.
		if (queryField.getViewType().equals("hidden")) {
			messageValue.append("<input type=\"hidden\" class=\"textfield\" name=\"").append(queryPropName).append("\" id=\"")
					.append(queryField.getField().getPropertyName()).append("qf\"");

			if (StringUtil.isNotNullOrEmpty(queryParamValue)) {
				messageValue.append(" value=\"").append(HtmlUtils.htmlEscape(queryParamValue)).append("\"");
			}

			messageValue.append(">&nbsp;");
		}

		// Date inputs mirror the text case but use the Wdate2 class and call WdatePicker with
		// readOnly:true on click.
		if (queryField.getViewType().equals("date")) {
			if (!queryField.getQueryMode().equals("BETWEEN")) {
				messageValue.append("<input type=\"text\" name=\"").append(queryPropName).append("\" class=\"Wdate2\" style=\"width:")
						.append(queryField.getViewWidth()).append("\" id=\"").append(queryField.getField().getPropertyName()).append("qf\"");

				if (StringUtil.isNotNullOrEmpty(queryParamValue)) {
					messageValue.append(" value=\"").append(HtmlUtils.htmlEscape(queryParamValue)).append("\"");
				}

				messageValue.append(" onclick=\"WdatePicker({readOnly:true})\">&nbsp;");
			}

			if (queryField.getQueryMode().equals("BETWEEN")) {
				propBegin = queryPropName + "Begin";
				propEnd = queryPropName + "End";

				messageValue.append("<input type=\"text\" name=\"").append(propBegin).append("\" id=\"").append(queryField.getField().getPropertyName())
						.append("Begin\"");

				if (StringUtil.isNotNullOrEmpty(request.getParameter(propBegin))) {
					messageValue.append(" value=\"").append(HtmlUtils.htmlEscape(request.getParameter(propBegin))).append("\"");
				}

				messageValue.append(" class=\"Wdate2\" style=\"width:").append(queryField.getViewWidth())
						.append("\" onclick=\"WdatePicker({readOnly:true})\">&nbsp;到");

				messageValue.append("<input type=\"text\" name=\"").append(propEnd).append("\" id=\"").append(queryField.getField().getPropertyName())
						.append("End\"");

				if (StringUtil.isNotNullOrEmpty(request.getParameter(propEnd))) {
					messageValue.append(" value=\"").append(HtmlUtils.htmlEscape(request.getParameter(propEnd))).append("\"");
				}

				messageValue.append(" class=\"Wdate2\" style=\"width:").append(queryField.getViewWidth()).append("\" onclick=\"WdatePicker({readOnly:true})\">&nbsp;");
			}
		}

		//数据字典
		if (queryField.getViewType().equals("select") && queryField.getField().getRefType().equals("1")) {
			// Dictionary items are fetched using the field's ref model as the dictionary id. A
			// null list yields only the blank option.
			List list = DictUtil.getDictItemsByDictId(queryField.getField().getRefModel());

			messageValue.append("<select name=\"").append(queryPropName).append("\" id=\"").append(queryPropName).append("qf\" style=\"width:")
					.append(queryField.getViewWidth()).append("\" class=\"textfield\">");

			//空行选择
			messageValue.append("<option value=\"\"></option>");

			for (int i = 0; list != null && i < list.size(); i++) {
				DictItem dictItem = (DictItem) list.get(i);

				String key =dictItem.getDictKey();
				String value = dictItem.getDictValue();

				messageValue.append("<option value=\"").append(key).append("\"");

				// An option is preselected when its key equals the initial value, so a default
				// value can preselect a dictionary entry.
				if (queryParamValue != null && queryParamValue.equals(key)) {
					messageValue.append(" selected=\"selected\"");
				}

				messageValue.append(">");
				messageValue.append(value);
				messageValue.append("</option>");
			}

			messageValue.append("</select>&nbsp;");
		}

		//VO对象
		if (queryField.getViewType().equals("select") && queryField.getField().getRefType().equals("2")) {
			messageValue.append("<select name=\"").append(queryPropName).append("\" id=\"").append(queryPropName).append("qf\" style=\"width:")
				.append(queryField.getViewWidth()).append("\" class=\"textfield\">");
			//空行选择
			messageValue.append("<option value=\"\"></option>");

			// Each reference bean is read through a Spring BeanWrapper. The primary-key property
			// becomes the option value. The name property becomes the label, followed by an
			// optional second name property after a non-breaking space.
			for (int i = 0; i < queryField.getRefModelData().size(); i++) {
				Object o = queryField.getRefModelData().get(i);
				BeanWrapper bwr = new BeanWrapperImpl(o);

				messageValue.append("<option value=\"").append(bwr.getPropertyValue(queryField.getRefModelPkProp())).append("\"");

				// Preselection here compares the key with the raw request parameter, not the
				// initial value, so a default value does not preselect a bean option.
				if (bwr.getPropertyValue(queryField.getRefModelPkProp()).equals(paramValue)) {
					messageValue.append(" selected=\"selected\"");
				}

				messageValue.append(">");

				messageValue.append(bwr.getPropertyValue(queryField.getRefModelNameProp()));

				if (StringUtil.isNotNullOrEmpty(queryField.getRefModelNameProp1())) {
					messageValue.append("&nbsp;");
					messageValue.append(bwr.getPropertyValue(queryField.getRefModelNameProp1()));
				}

				messageValue.append("</option>");
			}

			messageValue.append("</select>&nbsp;");
		}

		// Write failures surface as JspException, and the return value is left to the base class.
		try {
			this.write(messageValue.toString());
		} catch (IOException io) {
			throw new JspException(io);
		}

		return super.doStartTag();
	}
}
