/*
 * Renders a 'popTree' editor for a grid column, with a data url, the id, parent-id and text field
 * names, and the popup window's size and title. doPrepare reads the parent column
 * ("_parentColumn_") and grid ("_parentGrid_") from the page and builds the callback that the
 * popup calls with the chosen node, so it must run before generateScript.
 */
package com.valvito.rmplatform.web.taglib.grid;

import com.valvito.rmplatform.util.StringUtil;
import com.valvito.rmplatform.web.taglib.html.BaseBodyTagSupport;
import com.valvito.rmplatform.web.taglib.util.ResponseUtil;
import com.valvito.rmplatform.web.taglib.util.StringBufferUtil;

import javax.servlet.jsp.JspException;

/**
 * 
 * @Package: com.valvito.rmplatform.web.taglib.grid
 * @Description: 树状弹出编辑器
 */
public class EditorPopTreeTag extends BaseBodyTagSupport {

	private static final long serialVersionUID = 1L;
	
	private String url = null;
	private String idField = null;
	private String pIdField = null;
	private String textField = null;
	private String callBackFun = null;
	/**
	 * The window defaults to 500 by 300 with a default title, and these are emitted as ordinary
	 * attributes unless the tag overrides them.
	 */
	private String winWidth = "500";
	private String winHeight = "300";
	private String winTitle = "请选择";

	@Override
	public int doEndTag() throws JspException {
		
		this.doPrepare();
		
		String sb = generateScript();
		ResponseUtil.write(this.pageContext, sb);
		return super.doEndTag();
	}
	
	
	/**
	 * 生成Script代码
	 * 
	 * @return
	 */
	private String generateScript() {
		
		
		
		StringBuffer handlers = new StringBuffer("editor:{type:'popTree',options:{\r\n");
		StringBufferUtil sbu = new StringBufferUtil(handlers);
		
		//url、callBackFun、idField、pIdField、textField、winWidth、winHeight、winTitle
		this.appendScriptAttribute(sbu, "url", url);
		// Because the value passed is null, appendScriptFunction takes its default branch and
		// emits the generated callBackFunction as raw function text.
		this.appendScriptFunction(sbu,"callBackFun",null,callBackFunction);
		this.appendScriptAttribute(sbu, "idField", idField);
		this.appendScriptAttribute(sbu, "pIdField", pIdField);
		this.appendScriptAttribute(sbu, "textField", textField);
		this.appendScriptAttribute(sbu, "winWidth", winWidth);
		this.appendScriptAttribute(sbu, "winHeight", winHeight);
		this.appendScriptAttribute(sbu, "winTitle", winTitle);
		
		//去掉最后的一个逗号
		handlers.delete(handlers.length() - 3,  handlers.length());
		handlers.append("}}");
		return sbu.toString();
	}
	
	private void doPrepare() {
		
		this.col = (GridColumnTag)this.pageContext.getAttribute("_parentColumn_");
		
		GridColumnTag column = (GridColumnTag)this.pageContext.getAttribute("_parentColumn_");
		// If the column has no field, field keeps its earlier value and is placed in the callback
		// as it stands.
		if(StringUtil.isNotNullOrEmpty(column.getField())){
			this.field = column.getField();
		}
		// A grid must be present under "_parentGrid_"; its id is placed inside the jQuery
		// selectors of the callback.
		DatagridTag datagrid = (DatagridTag)this.pageContext.getAttribute("_parentGrid_");
		
		//生成弹出树选中节点后回填当前单元格editor的回调函数
		String gridId = datagrid.getId();
		// The callback stores node.node in _value_temp. It then finds the selected row's index,
		// fetches that row's editor for this column's field, and writes node.id into the
		// .popTree-value element and node.text into the .popTree-text element.
		this.callBackFunction = "function(node){\n"
							+ "/*node为弹出窗口选中的值*/\n"
							+ "if (node){\n"
							+ "				_value_temp = node.node;\n"
							+ "				var idText = node.id;\n"
							+ "				var nameText = node.text;\n"
							+ "				/*获取当前选择行的行索引*/\n"
							+ "				var row = $('#"+gridId+"').datagrid('getSelected');\n"
							+ "				var index = $('#"+gridId+"').datagrid('getRowIndex',row);\n"
							+ "				/*获取当前单元格的editor*/\n"
							+ "				var editor = $('#"+gridId+"').datagrid('getEditor',{\n"
							+ "					'index' : index,\n"
							+ "					'field' : '"+field+"'\n"
							+ "				});\n"
							+ "				/*给editor的隐藏域和回显input赋值*/\n"
							+ "				editor.target.find('.popTree-value').val(idText);\n"
							+ "				editor.target.find('.popTree-text').val(nameText);\n"
							+ "			}\n"
							+ "		}\n";
	}

	/**
	 * A null or empty value emits "name:defaultValue," with defaultValue unquoted, so it must
	 * already be valid script; any other value goes to appendEventAttribute.
	 */
	private void appendScriptFunction(StringBufferUtil handlers,
			String name,
			String value,
			String defaultValue)
	{
		if (StringUtil.isNullOrEmpty(value)) {
			handlers.appendln("	" + name + ":" + defaultValue + ",");
		} else {
			this.appendEventAttribute(handlers, name, value);
		}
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


	public String getpIdField() {
		return pIdField;
	}


	public void setpIdField(String pIdField) {
		this.pIdField = pIdField;
	}


	public String getTextField() {
		return textField;
	}


	public void setTextField(String textField) {
		this.textField = textField;
	}


	public String getCallBackFun() {
		return callBackFun;
	}


	public void setCallBackFun(String callBackFun) {
		this.callBackFun = callBackFun;
	}


	public String getWinWidth() {
		return winWidth;
	}


	public void setWinWidth(String winWidth) {
		this.winWidth = winWidth;
	}


	public String getWinHeight() {
		return winHeight;
	}


	public void setWinHeight(String winHeight) {
		this.winHeight = winHeight;
	}


	public String getWinTitle() {
		return winTitle;
	}


	public void setWinTitle(String winTitle) {
		this.winTitle = winTitle;
	}


	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Set by doPrepare from the parent column and used only inside the generated callback.
	 */
	private String field = null;
	
	private GridColumnTag col = null;
	
	/**
	 * Rebuilt on each doPrepare call from the current grid id and field.
	 */
	private String callBackFunction = null;
}
