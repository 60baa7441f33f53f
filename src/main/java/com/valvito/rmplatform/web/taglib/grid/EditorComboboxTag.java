/*
 * Renders a grid column's combobox editor as the script fragment
 * editor:{type:'combobox',options:{...}} and writes it to the page when the tag ends. The
 * enclosing column is read from the page attribute "_parentColumn_", and for linked fields the
 * grid from "_parentGrid_", so those tags must have stored them before this one ends. When the
 * column has an object name, the column field and valueField are recorded in the page-scoped map
 * "editorComboboxs" shared by the editor tags on the page. A linkField and linkKey pair makes a
 * selection reload another column's combobox with the chosen record's key in its URL.
 */
package com.valvito.rmplatform.web.taglib.grid;

import com.valvito.rmplatform.util.StringUtil;
import com.valvito.rmplatform.web.taglib.html.BaseBodyTagSupport;
import com.valvito.rmplatform.web.taglib.util.ResponseUtil;
import com.valvito.rmplatform.web.taglib.util.StringBufferUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.JspException;

public class EditorComboboxTag extends BaseBodyTagSupport  {

	private static final long serialVersionUID = 1L;
	
	/**
	 * 关联字段
	 */
	private String linkField = null;
	
	/**
	 * 关联字段值
	 */
	private String linkKey = null;
	
	/**
	 *  下拉选择值字段
	 */
	private String valueField = null;
/**
	 *  下拉选择文本字段
	 */
	private String textField = null;
	
	/**
	 *  加载本地数据的url地址
	 */
	private String url = null;
	
	/**
	 *  获取url地址的请求方法
	 */
	private String method = null;
	
	/**
	 * 本地数据
	 */
	private String data = null;
	
	/**
	 *  是否必须填写
	 */
	private Boolean required = false;
	
	/**
	 *  验证内容
	 */
	private String validType = null;
	
	/**
	 * 验证缺失时提示信息
	 */
	private String missingMessage = null;
	
	/**
	 *  验证失败时提示信息
	 */
	private String invalidMessage = null;
	
	/**
	 *  设置下拉菜单宽度
	 */
	private String panelWidth = null;
	
	/**
	 *  设置下拉菜单高度
	 */
	private String panelHeight = null;
	
	/**
	 *  是否可以手工填写数值
	 */
	private Boolean editable = false;
	
	/**
	 *  是否禁用
	 */
	private Boolean disabled = false;
	
	/**
	 *  在选中条目的时候触发
	 */
	private String onSelect = null;
	
	/**
	 *  在条目非选的时候触发
	 */
	private String onUnselect = null;
	
	/**
	 *  加载远程数据成功的时候触发
	 */
	private String onLoadSuccess = null;
	
	/**
	 *  加载远程数据失败的时候触发
	 */
	private String onLoadError = null;

	/**
	 *  在下拉菜单展开的时候触发
	 */
	private String onShowPanel = null;

	/**
	 *  在下拉菜单折叠的时候触发
	 */
	private String onHidePanel = null;
	
	/**
	 * 响应选择文本框值改变
	 */
	private String onChange = null ;

	
	
	/**
	 * @return the linkField
	 */
	public String getLinkField() {
		return linkField;
	}

	/**
	 * @param linkField the linkField to set
	 */
	public void setLinkField(String linkField) {
		// Keeps only what follows the first dot, e.g. "row.deptId" becomes "deptId" and "a.b.c"
		// becomes "b.c". The result is used as a grid field name in the generated script.
		if(linkField.indexOf(".") != -1){
			linkField = linkField.substring(linkField.indexOf(".") + 1);
		}
		this.linkField = linkField;
	}

	/**
	 * @return the linkKey
	 */
	public String getLinkKey() {
		return linkKey;
	}

	/**
	 * @param linkKey the linkKey to set
	 */
	public void setLinkKey(String linkKey) {
		this.linkKey = linkKey;
	}

	@SuppressWarnings("unchecked")
	public int doEndTag() throws JspException {
		// Both the column and the map below come from page scope, so they are shared with the
		// other tags rendering the same page.
		GridColumnTag col = (GridColumnTag) pageContext.getAttribute("_parentColumn_"); 
		Map<String,String> editorComboboxs = (Map<String, String>) super.pageContext.getAttribute("editorComboboxs");
		// The map is created by the first editor tag that needs it. It is stored back only when an
		// entry is added, so this tag never sets the attribute for a column without an object
		// name.
		if(editorComboboxs == null){
			editorComboboxs = new HashMap<String,String>();
		}
		if(StringUtil.isNotNullOrEmpty(col.getObjName())){
			// Ties the column's object id to this combobox's value field; e.g. field "dept" with
			// valueField "id" puts dept→id into the map.
			col.setObjId(valueField);
			editorComboboxs.put(col.getField(), valueField);
			super.pageContext.setAttribute("editorComboboxs", editorComboboxs);
		}
		
		// handlers holds the whole output. This literal opens both the editor and options objects,
		// which the "}}" at the end closes.
		StringBuffer handlers = new StringBuffer("editor:{" +
				"type:'combobox',options:{\r\n");
		
		// sbu is built over handlers, and the code below writes both through sbu and straight into
		// handlers, in the order the options should appear.
		StringBufferUtil sbu = new StringBufferUtil(handlers);
			if(isRequired()) {
				appendScriptAttribute(sbu, "required", true);
			}
			appendScriptAttribute(sbu, "validType", getValidType());
			appendScriptAttribute(sbu, "missingMessage", getMissingMessage());
			appendScriptAttribute(sbu, "invalidMessage", getInvalidMessage());
			// data is emitted as a raw script expression, not quoted, so it must already be array
			// or object syntax, e.g. [{id:1,text:'A'}].
			if(StringUtil.isNotNullOrEmpty(getData())) {
				sbu.appendln(new StringBuilder("\tdata:")
				.append(getData())
				.append(",").toString());
				}
			appendScriptAttribute(sbu, "url", getUrl());
			appendScriptAttribute(sbu, "valueField", getValueField());
			appendScriptAttribute(sbu, "textField", getTextField());
			appendScriptAttribute(sbu, "method", getMethod());
			// Heights are written unquoted as numbers: "200px" is cut at the first 'p' to 200,
			// "200" is kept, and a percentage such as "50%" throws. With no value, the height
			// defaults to 'auto'. The converted value is written back into the field.
			if(getPanelHeight() != null ) {
				if(getPanelHeight().endsWith("px")) {
					panelHeight = getPanelHeight().substring(0, getPanelHeight().indexOf("p"));
				}else if(getPanelHeight().endsWith("%")){
					throw new JspException("请安格式正确配置panelHeight属性值，如：100、100px");
				}else{
					panelHeight = getPanelHeight();
				}
				
				handlers.append(new StringBuilder("\t\t\tpanelHeight:")
				.append(panelHeight)
				.append(",\r\n").toString());
			}else {
				appendScriptAttribute(sbu, "panelHeight", "auto");
			}
			// Same conversion as panelHeight, but an absent width emits nothing.
			if(getPanelWidth() != null ) {
				if(getPanelWidth().endsWith("px")) {
					panelWidth = getPanelWidth().substring(0, getPanelWidth().indexOf("p"));
				}else if(getPanelWidth().endsWith("%")){
					throw new JspException("请安格式正确配置panelWidth属性值，如：100、100px");
				}else{
					panelWidth = getPanelWidth();
				}
				
				handlers.append(new StringBuilder("\t\t\tpanelWidth:")
				.append(panelWidth)
				.append(",\r\n").toString());
			}
			
			// Only non-default flags are emitted: editable:false when not editable, and
			// disabled:true when disabled.
			if(!isEditable()) {
				appendScriptAttribute(sbu, "editable", false);
			}
			if(isDisabled()) {
				appendScriptAttribute(sbu, "disabled", true);
			}
			
			// With an object name, the onSelect handler is generated here. Otherwise the plain
			// branch below wraps the user script, and linkField and linkKey are not used.
			if(StringUtil.isNotNullOrEmpty(col.getObjName())){
				sbu.appendln("onSelect:function(record){");
				
				if(editorComboboxs != null && editorComboboxs.size() > 0){
					// Keeps the selected record in a page variable named after the column field;
					// e.g. field "dept" gives _dept_temp.
					sbu.appendln("_" + col.getField() + "_temp = record;");
					
				}
				// Without a complete link pair, the user script runs directly inside the generated
				// handler.
				if(StringUtil.isNotNullOrEmpty(getOnSelect()) && (getLinkField() == null || getLinkKey() == null)){
					sbu.appendln(getOnSelect());
				}
				if(getLinkField() != null && getLinkKey() != null){
					// The grid tag stored in page scope supplies the id used both in the jQuery
					// selector and in the variable <gridId>_index, which is passed as the editor's
					// row index.
					DatagridTag gridTag = (DatagridTag) pageContext.getAttribute("_parentGrid_");
					String s = "var " + getLinkField() + "Editor = $('#" + gridTag.getId() + "').datagrid('getEditor',{\r\n";
					s += "	'index' : " + gridTag.getId() + "_index,\r\n";
					s += "	'field' : '" + getLinkField() + "'\r\n";
					s += "});\r\n";
					s += "var options = " + getLinkField() + "Editor.target.combobox('options');\r\n";
					s += "var url = options.url;\r\n";
					// The generated script rewrites the linked editor's URL so linkKey carries the
					// selected record's value. With linkKey "type": "list" becomes
					// "list?type="+record.type; "list?type=1&page=2" becomes
					// "list?type="+record.type+"&page=2"; and "list?page=2" becomes
					// "list?page=2&type="+record.type. A bare "type" parameter with no '=' becomes
					// "type=" with no value.
					s += "if(url != null){\r\n";
					s += "	var index = url.indexOf('?');\r\n";
					s += "	if(index != -1 && index != url.length - 1){\r\n";
					s += "		var parameterStr = url.substring(index + 1);\r\n";
					s += "		url = url.substring(0, index + 1);\r\n";
					s += "		var parameters = parameterStr.split('&');\r\n";
					s += "		var exist = false;\r\n";
					s += "		for (var i = 0; i < parameters.length; i++) {\r\n";
					s += "			var parameter = parameters[i];\r\n";
					s += "			var ss = parameter.split('=');\r\n";
					s += "			if('" + getLinkKey() + "'== ss[0]){\r\n";
					s += "				exist = true;\r\n";
					s += "				if(ss.length == 1){\r\n";
					s += "					url += '" + getLinkKey() + "=';\r\n";
					s += "				}else if(ss.length ==2){\r\n";
					s += "					url += '" + getLinkKey() + "=' + record." + getLinkKey() + ";\r\n";
					s += "				}\r\n";
					s += "			}else{\r\n";
					s += "				url += parameter;\r\n";
					s += "			}\r\n";
					s += "			if(i != parameters.length - 1){\r\n";
					s += "				url += '&';\r\n";
					s += "			}\r\n";
					s += "		}\r\n";
					s += "		if(!exist){\r\n";
					s += "			url += '&" + getLinkKey() + "=' + record." + getLinkKey() + ";\r\n";
					s += "			}\r\n";
					s += "	}else{\r\n";
					s += "			url += '?" + getLinkKey() + "=' + record." + getLinkKey() + ";\r\n";
					s += "	}\r\n";
					s += "}\r\n";
					// The linked combobox is cleared before it reloads from the new URL, so it
					// does not keep a value chosen under the old key.
					s += getLinkField() + "Editor.target.combobox('setValue','');\r\n";
					s += getLinkField() + "Editor.target.combobox('reload',url);\r\n";
					// With a linked field, the user handler runs only here, after the reload, with
					// its first argument replaced by record. For example, "f(a, b)" becomes
					// "f(record, b)". Only the last parenthesised group is rewritten, and a call
					// with an empty argument list is copied unchanged.
					if(getOnSelect() != null){
						String onSelect = getOnSelect();

						String beginonSelect ;
						String paramStr;
						String endonSelect;
						int paramEndIndex = onSelect.lastIndexOf(")");
						int paramBeginIndex = onSelect.lastIndexOf("(");
						if(onSelect.contains("(") && onSelect.contains(")") && paramEndIndex > paramBeginIndex +1){
							beginonSelect = onSelect.substring(0,paramBeginIndex + 1);
							paramStr = onSelect.substring(paramBeginIndex + 1 , paramEndIndex);
							endonSelect = onSelect.substring(paramEndIndex);

							s += beginonSelect;
							// Arguments are split on commas after trimming. So "f( a , b )" gives
							// "f(record, b)", and a single argument becomes just record.
							String[] params = paramStr.trim().split(",");
							if(params!= null && params.length > 0){
								for(int i = 0;i < params.length;i++){
									s += (i == 0 ? "record" : params[i]);
									s += ( i < params.length - 1 ? "," : "");
								}
							}
							s += endonSelect + "\r\n";
						}else{
							s += onSelect + "\r\n";
						}
					}
					handlers.append(s);
				}
				sbu.appendln("},");
			}else{
				// Without an object name, onSelect is wrapped in a function taking record, and the
				// user script is inserted unchanged.
				if(getOnSelect() != null){
					String s = "	onSelect:function(record){\r\n" + getOnSelect() + "\r\n		},\r\n";
					handlers.append(s);
				}
			}
			// The other events go through the base class helper, unlike onSelect, which needs the
			// generated wrapper above.
			appendEventAttribute(sbu, "onUnselect", getOnUnselect());
			appendEventAttribute(sbu, "onLoadSuccess", getOnLoadSuccess());
			appendEventAttribute(sbu, "onLoadError", getOnLoadError());
			appendEventAttribute(sbu, "onShowPanel", getOnShowPanel());
			appendEventAttribute(sbu, "onHidePanel", getOnHidePanel());
			appendEventAttribute(sbu, "onChange", getOnChange());
			
			// drop the trailing ",\r\n" before closing the options object
			handlers.delete(handlers.length() -3,handlers.length());
			// Closes the options object and then the editor object opened at the start.
			handlers.append("}}");
		// The fragment goes to the page output where the tag ends, while the map stored above
		// stays in page scope for later tags.
		ResponseUtil.write(pageContext, handlers.toString(),"editorCombobox");
		return	super.doEndTag();
	}
	
	/**
	 * @return url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param url 要设置的 url
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return valueField
	 */
	public String getValueField() {
		return valueField;
	}

	/**
	 * @return textField
	 */
	public String getTextField() {
		return textField;
	}

	/**
	 * @param valueField 要设置的 valueField
	 */
	public void setValueField(String valueField) {
		this.valueField = valueField;
	}

	/**
	 * @param textField 要设置的 textField
	 */
	public void setTextField(String textField) {
		this.textField = textField;
	}

	/**
	 * @return method
	 */
	public String getMethod() {
		return method;
	}

	/**
	 * @param method 要设置的 method
	 */
	public void setMethod(String method) {
		this.method = method;
	}

	/**
	 * @return required
	 */
	public Boolean isRequired() {
		return required;
	}

	/**
	 * @param required 要设置的 required
	 */
	public void setRequired(Boolean required) {
		this.required = required;
	}

	/**
	 * @return validType
	 */
	public String getValidType() {
		return validType;
	}

	/**
	 * @param validType 要设置的 validType
	 */
	public void setValidType(String validType) {
		this.validType = validType;
	}

	/**
	 * @return missingMessage
	 */
	public String getMissingMessage() {
		return missingMessage;
	}

	/**
	 * @param missingMessage 要设置的 missingMessage
	 */
	public void setMissingMessage(String missingMessage) {
		this.missingMessage = missingMessage;
	}

	/**
	 * @return invalidMessage
	 */
	public String getInvalidMessage() {
		return invalidMessage;
	}

	/**
	 * @param invalidMessage 要设置的 invalidMessage
	 */
	public void setInvalidMessage(String invalidMessage) {
		this.invalidMessage = invalidMessage;
	}

	/**
	 * @return data
	 */
	public String getData() {
		return data;
	}

	/**
	 * @param data 要设置的 data
	 */
	public void setData(String data) {
		this.data = data;
	}

	/**
	 * @return panelWidth
	 */
	public String getPanelWidth() {
		return panelWidth;
	}

	/**
	 * @param panelWidth 要设置的 panelWidth
	 */
	public void setPanelWidth(String panelWidth) {
		this.panelWidth = panelWidth;
	}

	/**
	 * @return panelHeight
	 */
	public String getPanelHeight() {
		return panelHeight;
	}

	/**
	 * @param panelHeight 要设置的 panelHeight
	 */
	public void setPanelHeight(String panelHeight) {
		this.panelHeight = panelHeight;
	}

	/**
	 * @return editable
	 */
	public Boolean isEditable() {
		return editable;
	}

	/**
	 * @param editable 要设置的 editable
	 */
	public void setEditable(Boolean editable) {
		this.editable = editable;
	}

	/**
	 * @return disabled
	 */
	public Boolean isDisabled() {
		return disabled;
	}

	/**
	 * @param disabled 要设置的 disabled
	 */
	public void setDisabled(Boolean disabled) {
		this.disabled = disabled;
	}

	/**
	 * @return onSelect
	 */
	public String getOnSelect() {
		return onSelect;
	}

	/**
	 * @param onSelect 要设置的 onSelect
	 */
	public void setOnSelect(String onSelect) {
		this.onSelect = onSelect;
	}

	/**
	 * @return onUnselect
	 */
	public String getOnUnselect() {
		return onUnselect;
	}

	/**
	 * @param onUnselect 要设置的 onUnselect
	 */
	public void setOnUnselect(String onUnselect) {
		this.onUnselect = onUnselect;
	}

	/**
	 * @return onLoadSuccess
	 */
	public String getOnLoadSuccess() {
		return onLoadSuccess;
	}

	/**
	 * @param onLoadSuccess 要设置的 onLoadSuccess
	 */
	public void setOnLoadSuccess(String onLoadSuccess) {
		this.onLoadSuccess = onLoadSuccess;
	}

	/**
	 * @return onLoadError
	 */
	public String getOnLoadError() {
		return onLoadError;
	}

	/**
	 * @param onLoadError 要设置的 onLoadError
	 */
	public void setOnLoadError(String onLoadError) {
		this.onLoadError = onLoadError;
	}

	/**
	 * @return onShowPanel
	 */
	public String getOnShowPanel() {
		return onShowPanel;
	}

	/**
	 * @param onShowPanel 要设置的 onShowPanel
	 */
	public void setOnShowPanel(String onShowPanel) {
		this.onShowPanel = onShowPanel;
	}

	/**
	 * @return onHidePanel
	 */
	public String getOnHidePanel() {
		return onHidePanel;
	}

	/**
	 * @param onHidePanel 要设置的 onHidePanel
	 */
	public void setOnHidePanel(String onHidePanel) {
		this.onHidePanel = onHidePanel;
	}

	/**
	 * @return onChange
	 */
	public String getOnChange() {
		return onChange;
	}

	/**
	 * @param onChange 要设置的 onChange
	 */
	public void setOnChange(String onChange) {
		this.onChange = onChange;
	}

	/**
	 * @return required
	 */
	public Boolean getRequired() {
		return required;
	}

	/**
	 * @return editable
	 */
	public Boolean getEditable() {
		return editable;
	}

	/**
	 * @return disabled
	 */
	public Boolean getDisabled() {
		return disabled;
	}

}
