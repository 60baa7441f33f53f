/*
 * Renders a 'numberZoom' editor for a grid column, followed by a sibling formatter that shows the
 * cell value multiplied by zoom. doPrepare reads the parent column from "_parentColumn_" before
 * the script is generated, and the column's field is sent as fieldId.
 */
package com.valvito.rmplatform.web.taglib.grid;

import com.valvito.rmplatform.util.StringUtil;
import com.valvito.rmplatform.web.taglib.html.BaseBodyTagSupport;
import com.valvito.rmplatform.web.taglib.util.ResponseUtil;
import com.valvito.rmplatform.web.taglib.util.StringBufferUtil;

import javax.servlet.jsp.JspException;

/**
 * 
 * @ClassName: EditorNumberZoomTag
 * @Package: com.valvito.rmplatform.web.taglib.grid
 * @Description: 数值缩放编辑器
 *
 */
public class EditorNumberZoomTag extends BaseBodyTagSupport {

	private static final long serialVersionUID = 1L;
	
	/**
	 * 字段
	 */
	private String field = null;
	
	/**
	 * 缩放值
	 */
	private String zoom;
	
	/**
	 * 是否该录入
	 */
	private boolean required = false;
	
	/**
	 * 必填时提示消息
	 */
	private String missingMessage = null;
	
	private GridColumnTag col = null;

	@Override
	public int doEndTag() throws JspException {
		
		// This must run first, because generateScript dereferences col.
		this.doPrepare();
		
		String sb = generateScript();
		ResponseUtil.write(this.pageContext, sb);
		return super.doEndTag();
	}
	
	
	/**
	 * 生成Script代码
	 * 
	 * @return
	 * @throws JspException 
	 */
	private String generateScript() throws JspException {
		
		
		// zoom must be set (null fails here). It may be an optional sign with digits and an
		// optional fraction, or a bare fraction: "2", "-0.5" and ".25" pass, while "1e3" and "2."
		// are rejected.
		if(!this.getZoom().matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$")){
			throw new JspException("zoom数据类型有误！");
		}
		StringBuffer handlers = new StringBuffer("editor:{type:'numberZoom',options:{\r\n");
		StringBufferUtil sbu = new StringBufferUtil(handlers);
		
		this.appendScriptAttribute(sbu, "zoom", zoom);
		this.appendScriptAttribute(sbu, "fieldId", col.getField());
		
		this.appendScriptAttribute(sbu, "required", required);
		this.appendScriptAttribute(sbu, "missingMessage", missingMessage);
		//去掉最后的一个逗号
		handlers.delete(handlers.length() - 3,  handlers.length());
		// This closes options and editor, and the trailing comma separates them from the formatter
		// that follows.
		handlers.append("}},\r\n");
		
		
		
		
		
		handlers.append("formatter:function(value,rowData,rowIndex){\r\n");
		// Falsy cell values such as an empty string or 0, and values that parse to NaN, make the
		// formatter return undefined.
		handlers.append("if(value){\r\n");
		handlers.append("var number = parseFloat(value);\r\n");
		// The regex check keeps zoom a plain numeral when it is placed into the script.
		handlers.append("var zoom = parseFloat("+this.zoom+");\r\n");
		handlers.append("if(!isNaN(number)){\r\n");
		// Both numbers are multiplied as integers and then divided by 10 to the total count of
		// decimals. For example, 0.1 and zoom 3 give m=1 and 1*3/10 = 0.3, where a direct product
		// gives 0.30000000000000004. An integer has no fraction part, so reading its length
		// throws, the error is caught, and m is left unchanged.
		handlers.append("var m=0,s1=number.toString(),s2=zoom.toString();\r\n");
		handlers.append("try{m+=s1.split(\".\")[1].length;}catch(e){};\r\n");
		handlers.append("try{m+=s2.split(\".\")[1].length;}catch(e){};\r\n");
		handlers.append("number = Number(s1.replace(\".\",\"\"))*Number(s2.replace(\".\",\"\"))/Math.pow(10,m);\r\n");
		handlers.append("return number;\r\n");
		handlers.append("}\r\n");
		handlers.append("}\r\n");
		handlers.append("}\r\n");
		
		
		
		
		return sbu.toString();
	}
	
	private void doPrepare() {
		
		this.col = (GridColumnTag)this.pageContext.getAttribute("_parentColumn_");
		
		GridColumnTag column = (GridColumnTag)this.pageContext.getAttribute("_parentColumn_");
		if(StringUtil.isNotNullOrEmpty(column.getField())){
			this.field = column.getField();
		}
	}
	

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getZoom() {
		return zoom;
	}

	public void setZoom(String zoom) {
		this.zoom = zoom;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public String getMissingMessage() {
		return missingMessage;
	}

	public void setMissingMessage(String missingMessage) {
		this.missingMessage = missingMessage;
	}

	
	
}
