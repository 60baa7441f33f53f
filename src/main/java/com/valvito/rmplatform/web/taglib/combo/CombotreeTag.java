/*
 * Renders a JSP custom tag as an HTML input followed by a jQuery script that turns it into an
 * easyui combotree. Page attributes arrive through the setters, and any attribute the tag does not
 * declare lands in dynStr via setDynamicAttribute. doEndTag may first build the data URL from the
 * service attribute, then writes outHtml followed by outScript to the page, then puts back the URL
 * the page gave. The script part is emitted only when the tag has an id, because the jQuery
 * selector and the generated global variable are both named by it.
 */
package com.valvito.rmplatform.web.taglib.combo;

import com.valvito.rmplatform.util.StringUtil;
import com.valvito.rmplatform.web.taglib.html.BaseBodyTagSupport;
import com.valvito.rmplatform.web.taglib.util.ResponseUtil;
import com.valvito.rmplatform.web.taglib.util.StringBufferUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.DynamicAttributes;

/**
 * Tag for combo tree.
 */
public class CombotreeTag extends BaseBodyTagSupport implements
		DynamicAttributes {
	private static final long serialVersionUID = 1L;
	private String value = null;
	private String name = null;
	private String style = null;
	private String styleClass = null;
	private String idField = null;
	private String textField = null;
	private String parentField = null;
	/**
	 * Endpoint the tree loads from; doEndTag may replace it for one rendering with a URL built
	 * from service.
	 */
	private String url = null;
	/**
	 * Expected in the form name.method(args), for example deptService.listTree(1, 2); doEndTag
	 * parses it into request parameters.
	 */
	private String service = null;
	/**
	 * Comma separated key:value pairs such as a:1,b:2, turned into the extra URL parameters
	 * a=1&b=2.
	 */
	private String queryParams = null;
	/**
	 * Written verbatim after data: in the script, so it must already be a JavaScript literal.
	 */
	private String data = null;
	/**
	 * Sizes accept forms like 120px, 50% or a bare number; outScript rewrites these fields into
	 * script form when it runs.
	 */
	private String width = null;
	private String panelWidth = null;
	private String panelHeight = null;
	/**
	 * Flags are written to the script only when they differ from these defaults, so cascadeCheck
	 * is emitted only as false and multiple, disabled, required, onlyLeafCheck and animate only as
	 * true; editable is always passed on.
	 */
	private Boolean multiple = false;
	private String separator = null;
	private Boolean editable = false;
	private Boolean disabled = false;
	private Boolean required = false;
	private String validType = null;
	private String missingMessage = null;
	private String invalidMessage = null;
	private Integer delay = null;
	private Boolean animate = false;
	private Boolean cascadeCheck = true;
	private Boolean onlyLeafCheck = false;
	private String onShowPanel = null;
	private String onHidePanel = null;
	private String onChange = null;
	private String onClick = null;
	private String onDblClick = null;
	private String onSelect = null;
	private String onBeforeSelect = null;
	private String onCheck = null;
	private String onBeforeLoad = null;
	private String onLoadSuccess = null;
	private String onLoadError = null;
	private String onBeforeExpand = null;
	private String onExpand = null;
	private String onBeforeCollapse = null;
	private String onCollapse = null;
	/**
	 * Key handler bodies; setting any one of the four makes outScript emit a keyHandler block
	 * containing all four.
	 */
	private String onDown = null;
	private String onUp = null;
	private String onEnter = null;
	private String onQuery = null;
	/**
	 * Attributes not declared on the tag, keyed by local name; a repeated name keeps only the last
	 * value.
	 */
	private Map<String, String> dynStr = new HashMap<String, String>();
	/**
	 * Scratch list rebuilt from dynStr on each outHtml call.
	 */
	private ArrayList<String> attrStr = new ArrayList<String>();

	/**
	 * @see javax.servlet.jsp.tagext.TagSupport#doEndTag()
	 */
	@Override
	public int doEndTag() throws JspException {
		// Kept so a URL built from service lives only for this rendering and the page-supplied url
		// is restored afterwards.
		String givenUrl = this.getUrl();
		if (StringUtil.isNullOrEmpty(this.getUrl()) && StringUtil.isNotNullOrEmpty(this.getService())) {
			String serviceMethod = this.getService();
			// Accepts the service only when it has a dot, an opening and a closing parenthesis,
			// with the first dot before the first opening parenthesis and that before the first
			// closing one; anything else goes to the else branch.
			if (this.service.indexOf("(") > -1
					&& this.service.indexOf(")") > -1
					&& this.service.indexOf(".") > -1
					&& this.service.indexOf("(") < this.service.indexOf(")")
					&& this.service.indexOf("(") > this.service.indexOf(".")) {
				// Traced for userService.getTree(a, b): service becomes userService, method
				// becomes getTree and param becomes a, b.
				String service = serviceMethod.substring(0, serviceMethod.indexOf("."));
				String method = serviceMethod.substring(serviceMethod.indexOf(".") + 1, serviceMethod.indexOf("("));
				String param = serviceMethod.substring(serviceMethod.indexOf("(") + 1, serviceMethod.indexOf(")"));
				// The request goes to the tag_getModels action, carrying service, method and the
				// three field names.
				String tagUrl = "tag_getModels.action?service=" + service + "&method=" + method
						+ "&textField=" + this.getTextField()
						+ "&idField=" + this.getIdField()
						+ "&parentField=" + this.getParentField();
				if (StringUtil.isNotNullOrEmpty(param)) {
					// Commas become $ and spaces become ||, so the param a, b is sent as a$||b.
					tagUrl += "&serviceParam=" + param.replace(",", "$").replace(" ", "||");
				}
				if(StringUtil.isNotNullOrEmpty(this.getQueryParams())){
					String queryParam = this.getQueryParams();
					// Pairs like pid:3,type:x become pid=3&type=x and are appended after the fixed
					// parameters.
					queryParam = queryParam.replace(",", "&").replace(":", "=");
					tagUrl += "&" + queryParam;
				}
				// Stored on the field so outScript reads it back through getUrl.
				this.setUrl(tagUrl);
			} else {
				// A badly formed service only prints a stack trace; rendering continues with url
				// still empty, so the tree gets no remote source.
				try {
					throw new JspException("\u8bf7\u6309\u7167\"service.method\"\u7684\u683c\u5f0f\u6b63\u786e\u914d\u7f6eservice\u5c5e\u6027\uff01");
				} catch (JspException e) {
					e.printStackTrace();
				}
			}
		}
		// The input markup comes before the script in the written output, and both go out in one
		// write.
		String result = outHtml() + outScript();
		ResponseUtil.write(pageContext, result, "combotree");
		// Restoring the given url stops a reused tag instance from seeing the generated URL as
		// page-supplied, which would skip the service branch on the next rendering.
		this.setUrl(givenUrl);
		return super.doEndTag();
	}

	/*
	 * get the function body
	 */
	private String outScript() {
		// The script is built into handlers; sbu wraps the same buffer, so the direct
		// handlers.append calls below land in order with the appendln output. Without an id
		// nothing is built and an empty string is returned.
		StringBuffer handlers = new StringBuffer("");
		if (this.getId() != null) {
			StringBufferUtil sbu = new StringBufferUtil(handlers);
			sbu.appendln("<script type=\"text/javascript\">");
			sbu.appendln("	$(function() {");
			sbu.appendln("		$('#" + this.getId() + "').combotree({");

			if (this.getData() != null) {
				sbu.appendln("	data:" + this.getData() + ",");
			}

			// url here is the value doEndTag may have just built from service.
			appendScriptAttribute(sbu, "url", this.getUrl());
			appendScriptAttribute(sbu, "textField", this.getTextField());
			appendScriptAttribute(sbu, "idField", this.getIdField());
			appendScriptAttribute(sbu, "parentField", this.getParentField());

			// Size conversion, shared by panelHeight, panelWidth and width: 120px becomes 120 by
			// cutting at the first p, 50% becomes '50%' quoted as a string, and any other text
			// such as 200 is written as is. The converted value is stored back into the field.
			if (this.getPanelHeight() != null) {
				if (this.getPanelHeight().endsWith("px")) {
					panelHeight = this.getPanelHeight().substring(0,
							this.getPanelHeight().indexOf("p"));
				} else if (this.getPanelHeight().endsWith("%")) {
					panelHeight = "'" + panelHeight + "'";
				} else {
					panelHeight = this.getPanelHeight();
				}
				handlers.append("			panelHeight:" + panelHeight + ",\n");
			}

			else {
				// Without a panelHeight the panel is given auto sizing.
				appendScriptAttribute(sbu, "panelHeight", "auto");
			}

			// Unlike panelHeight, no default is written for panelWidth or width when they are
			// unset.
			if (this.getPanelWidth() != null) {
				if (this.getPanelWidth().endsWith("px")) {
					panelWidth = this.getPanelWidth().substring(0,
							this.getPanelWidth().indexOf("p"));
				} else if (this.getPanelWidth().endsWith("%")) {
					panelWidth = "'" + panelWidth + "'";
				} else {
					panelWidth = this.getPanelWidth();
				}
				handlers.append("			panelWidth:" + panelWidth + ",\n");
			}

			if (this.getWidth() != null) {
				if (this.getWidth().endsWith("px")) {
					width = this.getWidth().substring(0,
							this.getWidth().indexOf("p"));
				} else if (this.getWidth().endsWith("%")) {
					width = "'" + width + "'";
				} else {
					width = this.getWidth();
				}
				handlers.append("			width:" + width + ",\n");
			}

			// delay and editable go through appendScriptAttribute whatever their value.
			appendScriptAttribute(sbu, "delay", this.getDelay());
			appendScriptAttribute(sbu, "editable", this.isEditable());

			if (this.isRequired()) {
				appendScriptAttribute(sbu, "required", true);
			}

			if (this.isDisabled()) {
				appendScriptAttribute(sbu, "disabled", true);
			}

			if (this.isMultiple()) {
				appendScriptAttribute(sbu, "multiple", true);
			}

			// getSeparator runs its character check again on this read.
			appendScriptAttribute(sbu, "separator", this.getSeparator());

			// cascadeCheck defaults to true, so only the off case needs writing.
			if (!this.isCascadeCheck()) {
				appendScriptAttribute(sbu, "cascadeCheck", false);
			}

			if (this.isOnlyLeafCheck()) {
				appendScriptAttribute(sbu, "onlyLeafCheck", true);
			}

			if (this.isAnimate()) {
				appendScriptAttribute(sbu, "animate", true);
			}

			appendEventAttribute(sbu, "onClick", this.getOnClick());
			appendEventAttribute(sbu, "onDblClick", this.getOnDblClick());
			appendEventAttribute(sbu, "onSelect", this.getOnSelect());
			appendEventAttribute(sbu, "onBeforeSelect", this
					.getOnBeforeSelect());
			appendEventAttribute(sbu, "onCheck", this.getOnCheck());
			appendEventAttribute(sbu, "onChange", this.getOnChange());
			appendEventAttribute(sbu, "onLoadSuccess", this.getOnLoadSuccess());
			appendEventAttribute(sbu, "onLoadError", this.getOnLoadError());
			appendEventAttribute(sbu, "onBeforeLoad", this.getOnBeforeLoad());
			appendEventAttribute(sbu, "onShowPanel", this.getOnShowPanel());
			appendEventAttribute(sbu, "onHidePanel", this.getOnHidePanel());
			appendEventAttribute(sbu, "onBeforeExpand",
					this.getOnBeforeExpand());
			appendEventAttribute(sbu, "onExpand", this.getOnExpand());
			appendEventAttribute(sbu, "onBeforeCollapse", this
					.getOnBeforeCollapse());
			appendEventAttribute(sbu, "onCollapse", this.getOnCollapse());

			String up = this.getOnUp();
			String down = this.getOnDown();
			String enter = this.getOnEnter();
			String query = this.getOnQuery();

			// The keyHandler block is written only if at least one of the four key handlers is
			// set.
			if (up != null || down != null || enter != null || query != null) {
				sbu.appendln("keyHandler:{");

				// Missing keys get empty functions so the handler object always has all four
				// members.
				if (up == null) {
					sbu.appendln("up:function(){},");
				} else {
					appendEventAttribute(sbu, "up", this.getOnUp());
				}

				if (down == null) {
					sbu.appendln("down:function(){},");
				} else {
					appendEventAttribute(sbu, "down", this.getOnDown());
				}

				if (enter == null) {
					sbu.appendln("enter:function(){},");
				} else {
					appendEventAttribute(sbu, "enter", this.getOnEnter());
				}

				if (query == null) {
					sbu.appendln("query:function(q){},");
				} else {
					appendEventAttribute(sbu, "query", this.getOnQuery());
				}

				// Trims the final three characters left by the last handler entry before the
				// keyHandler block is closed.
				handlers.delete(handlers.length() - 3, handlers.length());

				sbu.appendln("\r\n},");
			}

			// Option lines end with a comma, as the direct appends above show; the trailing one is
			// dealt with here before the options object is closed.
			deleteEndSymbol(sbu);

			sbu.appendln("\r\n		});");
			sbu.appendln("	});");
			// Also declares a page global named after the id and calls its init with the same id,
			// so the id must be a valid JavaScript identifier.
			sbu.appendln("var "+this.getId()+" = new Combotree();");
			sbu.appendln(this.getId()+".init(\""+this.getId()+"\");");
			sbu.appendln("</script>");
		}
		return handlers.toString();
	}


	/*
	 * get the html
	 */
	private String outHtml() {
		// Cleared first because the list is a field and would otherwise keep entries from an
		// earlier call.
		attrStr.clear();
		String dynAttr = "";
		Iterator<Map.Entry<String, String>> iter = dynStr.entrySet().iterator();

		while (iter.hasNext()) {
			Map.Entry<String, String> value = iter.next();
			// Each dynamic attribute becomes key="value" followed by a space; order follows
			// HashMap iteration, not the order the page gave.
			attrStr.add(value.getKey() + "=\"" + value.getValue() + "\" ");
		}

		if (attrStr.size() > 0) {
			for (int i = 0; i < attrStr.size(); i++) {
				dynAttr = dynAttr + attrStr.get(i);
			}
		}

		StringBuffer handlers = new StringBuffer("<input");

		appendAttribute(handlers, "id", this.getId());
		appendAttribute(handlers, "name", this.getName());
		appendAttribute(handlers, "value", this.getValue());
		appendAttribute(handlers, "validType", this.getValidType());
		appendAttribute(handlers, "missingMessage", this.getMissingMessage());
		appendAttribute(handlers, "invalidMessage", this.getInvalidMessage());

		// easyui-combotree is always in the class list, with any styleClass appended after it.
		if (this.getStyleClass() == null) {
			appendAttribute(handlers, "class", "easyui-combotree");
		} else {
			appendAttribute(handlers, "class", "easyui-combotree "
					+ this.getStyleClass());
		}
		appendAttribute(handlers, "style", this.getStyle());
		// Dynamic attributes go last, just before the self-closing end of the input.
		handlers.append(" " + dynAttr + "/>\r\n");
		return handlers.toString();
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIdField() {
		return idField;
	}

	public void setIdField(String idField) {
		this.idField = idField;
	}

	public String getTextField() {
		return textField;
	}

	public void setTextField(String textField) {
		this.textField = textField;
	}

	/**
	 * Same check as setSeparator: blank text or text containing any of # & + = / ? % is reported
	 * by printing a stack trace only, and the value is returned unchanged.
	 */
	public String getSeparator() {
		try {
			if (separator != null
					&& ("".equals(separator.trim())
							|| separator.contains("#")
							|| separator.contains("&")
							|| separator.contains("+")
							|| separator.contains("=")
							|| separator.contains("/")
							|| separator.contains("?") || separator
							.contains("%"))) {
				throw new JspException("\u4e0d\u80fd\u4f7f\u7528\"\"\u6216\u8005\u542b\u6709\"#&+ =/?%\"\u7684\u5b57\u7b26\u4e32\u4e3a\u5206\u9694\u7b26");
			}
		} catch (JspException e) {
			e.printStackTrace();
		}

		return separator;
	}

	/**
	 * The check never stops the assignment; the caught exception is only printed and the separator
	 * is stored as given.
	 */
	public void setSeparator(String separator) {
		try {
			if (separator != null
					&& ("".equals(separator.trim())
							|| separator.contains("#")
							|| separator.contains("&")
							|| separator.contains("+")
							|| separator.contains("=")
							|| separator.contains("/")
							|| separator.contains("?") || separator
							.contains("%"))) {
				throw new JspException("\u4e0d\u80fd\u4f7f\u7528\"\"\u6216\u8005\u542b\u6709\"#&+ =/?%\"\u7684\u5b57\u7b26\u4e32\u4e3a\u5206\u9694\u7b26");
			}
		} catch (JspException e) {
			e.printStackTrace();
		}
		this.separator = separator;
	}

	public void setDynamicAttribute(String uri, String localName, Object value)
			throws JspException {
		// A null value is stored as an empty string, so it renders as name=""; the uri argument is
		// not used.
		dynStr.put(localName, value == null ? "" : value.toString());
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getStyleClass() {
		return styleClass;
	}

	public void setStyleClass(String styleClass) {
		this.styleClass = styleClass;
	}

	public String getParentField() {
		return parentField;
	}

	public void setParentField(String parentField) {
		this.parentField = parentField;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getPanelWidth() {
		return panelWidth;
	}

	public void setPanelWidth(String panelWidth) {
		this.panelWidth = panelWidth;
	}

	public String getPanelHeight() {
		return panelHeight;
	}

	public void setPanelHeight(String panelHeight) {
		this.panelHeight = panelHeight;
	}

	public Boolean isMultiple() {
		return multiple;
	}

	public void setMultiple(Boolean multiple) {
		this.multiple = multiple;
	}

	public Boolean isEditable() {
		return editable;
	}

	public void setEditable(Boolean editable) {
		this.editable = editable;
	}

	public Boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(Boolean disabled) {
		this.disabled = disabled;
	}

	public Boolean isRequired() {
		return required;
	}

	/**
	 * Sets the flag read by isRequired; outScript writes required into the script only when it is
	 * true.
	 */
	public void setRequried(Boolean required) {
		this.required = required;
	}

	public String getValidType() {
		return validType;
	}

	public void setValidType(String validType) {
		this.validType = validType;
	}

	public String getMissingMessage() {
		return missingMessage;
	}

	public void setMissingMessage(String missingMessage) {
		this.missingMessage = missingMessage;
	}

	public String getInvalidMessage() {
		return invalidMessage;
	}

	public void setInvalidMessage(String invalidMessage) {
		this.invalidMessage = invalidMessage;
	}

	public String getOnShowPanel() {
		return onShowPanel;
	}

	public void setOnShowPanel(String onShowPanel) {
		this.onShowPanel = onShowPanel;
	}

	public String getOnHidePanel() {
		return onHidePanel;
	}

	public void setOnHidePanel(String onHidePanel) {
		this.onHidePanel = onHidePanel;
	}

	public String getOnChange() {
		return onChange;
	}

	public void setOnChange(String onChange) {
		this.onChange = onChange;
	}

	public String getOnClick() {
		return onClick;
	}

	public void setOnClick(String onClick) {
		this.onClick = onClick;
	}

	public String getOnSelect() {
		return onSelect;
	}

	public void setOnSelect(String onSelect) {
		this.onSelect = onSelect;
	}

	public String getOnBeforeLoad() {
		return onBeforeLoad;
	}

	public void setOnBeforeLoad(String onBeforeLoad) {
		this.onBeforeLoad = onBeforeLoad;
	}

	public String getOnLoadSuccess() {
		return onLoadSuccess;
	}

	public void setOnLoadSuccess(String onLoadSuccess) {
		this.onLoadSuccess = onLoadSuccess;
	}

	public String getOnLoadError() {
		return onLoadError;
	}

	public void setOnLoadError(String onLoadError) {
		this.onLoadError = onLoadError;
	}

	public Boolean isAnimate() {
		return animate;
	}

	public void setAnimate(Boolean animate) {
		this.animate = animate;
	}

	public Boolean isCascadeCheck() {
		return cascadeCheck;
	}

	public void setCascadeCheck(Boolean cascadeCheck) {
		this.cascadeCheck = cascadeCheck;
	}

	public Boolean isOnlyLeafCheck() {
		return onlyLeafCheck;
	}

	public void setOnlyLeafCheck(Boolean onlyLeafCheck) {
		this.onlyLeafCheck = onlyLeafCheck;
	}

	public String getOnDblClick() {
		return onDblClick;
	}

	public void setOnDblClick(String onDblClick) {
		this.onDblClick = onDblClick;
	}

	public String getOnBeforeSelect() {
		return onBeforeSelect;
	}

	public void setOnBeforeSelect(String onBeforeSelect) {
		this.onBeforeSelect = onBeforeSelect;
	}

	public String getOnCheck() {
		return onCheck;
	}

	public void setOnCheck(String onCheck) {
		this.onCheck = onCheck;
	}

	public String getOnBeforeExpand() {
		return onBeforeExpand;
	}

	public void setOnBeforeExpand(String onBeforeExpand) {
		this.onBeforeExpand = onBeforeExpand;
	}

	public String getOnExpand() {
		return onExpand;
	}

	public void setOnExpand(String onExpand) {
		this.onExpand = onExpand;
	}

	public String getOnCollapse() {
		return onCollapse;
	}

	public void setOnCollapse(String onCollapse) {
		this.onCollapse = onCollapse;
	}

	public String getOnBeforeCollapse() {
		return onBeforeCollapse;
	}

	public void setOnBeforeCollapse(String onBeforeCollapse) {
		this.onBeforeCollapse = onBeforeCollapse;
	}

	public Integer getDelay() {
		return delay;
	}

	public void setDelay(Integer delay) {
		this.delay = delay;
	}

	public String getOnDown() {
		return onDown;
	}

	public void setOnDown(String onDown) {
		this.onDown = onDown;
	}

	public String getOnUp() {
		return onUp;
	}

	public void setOnUp(String onUp) {
		this.onUp = onUp;
	}

	public String getOnEnter() {
		return onEnter;
	}

	public void setOnEnter(String onEnter) {
		this.onEnter = onEnter;
	}

	public String getOnQuery() {
		return onQuery;
	}

	public void setOnQuery(String onQuery) {
		this.onQuery = onQuery;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getQueryParams() {
		return queryParams;
	}

	public void setQueryParams(String queryParams) {
		this.queryParams = queryParams;
	}
	
}
