/*
 * Renders the grid-column editor for a date or date-time value as a script fragment
 * "editor:{type:...,options:{...}}" when the tag ends, with each option emitted only if its
 * attribute is set. The parent column tag is read from the page attribute "_parentColumn_" and
 * receives the date format and the hasTime flag, so this tag must end inside a column that has
 * stored itself there. When format is non-null, a formatter and a parser are generated, and their
 * substring positions and separators are computed from the lowercased format string.
 */
package com.valvito.rmplatform.web.taglib.grid;

import com.valvito.rmplatform.util.StringUtil;
import com.valvito.rmplatform.web.taglib.html.BaseBodyTagSupport;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

/**
 * 
 * @ClassName: EditorDateTag
 * @Package: com.valvito.rmplatform.web.taglib.grid
 * @Description: 时间或日期编辑器
 *
 */
public class EditorDateTag extends BaseBodyTagSupport {
	
	private static final long serialVersionUID = 1L;
	//基本设置

	/**
	 * 是否只读
	 */
	protected boolean disabled = false;
	
	/**
	 * 是否该录入
	 */
	private boolean required = false;
	
	/**
	 * 必填时提示消息
	 */
	private String missingMessage = null;
	
	/**
	 * 验证规则
	 */
	private String validType = null;
	
	/**
	 * 非法数据时提示消息
	 */
	private String invalidMessage = null;
	
	//panel设置
	
	
	/**
	 * 选择后触发的函数
	 */
	private String onSelect = null;
	
	/**
	 * 面板宽度
	 */
	private String panelWidth = null;
	
	/**
	 * 面板高度
	 */
	private String panelHeight = null;
	
	//扩展设置
	
	/**
	 * 日期格式
	 */
	private String format = null;
	
	/**
	 * 是否可编辑
	 */
	private boolean editable = true;
	
	/**
	 * 是否显示时、分、秒选择
	 */
	private boolean hasTime = false;
	
	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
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

	public String getValidType() {
		return validType;
	}

	public void setValidType(String validType) {
		this.validType = validType;
	}

	public String getInvalidMessage() {
		return invalidMessage;
	}

	public void setInvalidMessage(String invalidMessage) {
		this.invalidMessage = invalidMessage;
	}

	public String getOnSelect() {
		return onSelect;
	}

	public void setOnSelect(String onSelect) {
		this.onSelect = onSelect;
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

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean isHasTime() {
		return hasTime;
	}

	public void setHasTime(boolean hasTime) {
		this.hasTime = hasTime;
	}

	

	@Override
	public int doEndTag() throws JspException {
		// The script is built before anything is written, so a format error thrown by outScript
		// leaves no partial output from this tag.
		String result = outScript();
		JspWriter writer = this.pageContext.getOut();
		try {
			writer.print(result);
		} catch (IOException e) {
			throw new JspException("Date标签输出错误");
		}
		return super.doEndTag();
	}
	
	/**
	 * 拼接JS函数
	 * @return
	 * @throws JspException 
	 */
	private String outScript() throws JspException{
	
		// Every call reaches column.setDateFormat below, so a column must be present under
		// "_parentColumn_".
		GridColumnTag column = (GridColumnTag)this.pageContext.getAttribute("_parentColumn_");
		
		// "editor:{" opened here and "options:{" opened just below are both closed by the final
		// "}}".
		StringBuffer sb = new StringBuffer("editor:{");
		if (this.isHasTime()) {
			sb.append("type:'datetimebox',options:{\r\n");
		} else {
			sb.append("type:'datebox',options:{\r\n");
		}
		if (this.isDisabled()) {sb.append("disabled:true,\r\n");}
		if (this.isRequired()) {sb.append("required:true,\r\n");}
		if (this.isEditable()==false) {sb.append("editable:false,\r\n");}
		// Message and rule strings are placed as they are between double quotes, and a null or
		// empty value emits nothing.
		if (StringUtil.isNotNullOrEmpty(this.getMissingMessage())) {sb.append("missingMessage:\""+this.getMissingMessage()+"\",");}
		if (StringUtil.isNotNullOrEmpty(this.getValidType())) {sb.append("validType:\""+this.getValidType()+"\",");}
		if (StringUtil.isNotNullOrEmpty(this.getInvalidMessage())) {sb.append("invalidMessage:\""+this.getInvalidMessage()+"\",");}
		if (this.getOnSelect()!=null){
			String str =this.getOnSelect(); 
			// Keeps only the text between the first "(" and the first ")" of onSelect as the
			// parameter list of the generated function, and the whole onSelect string then becomes
			// its body; a value without both brackets gets an empty parameter list.
			str = getArgs(str);
			// Following the rule in the comment above, onSelect="pick(date)" yields
			// "onSelect:function(date){", then "pick(date)" on its own line, then "},".
			sb.append("onSelect:function("+str+"){\n");
			sb.append(this.getOnSelect()+"\n");
			sb.append("},\n");
		}
		if (this.getPanelHeight()!=null){
			// "120px" becomes "120", and "120" passes through unchanged; the field itself is
			// overwritten, so the stripped value is what later reads see. A percentage is
			// rejected.
			if (this.getPanelHeight().endsWith("px")){
				this.panelHeight = 	this.getPanelHeight().substring(0, this.getPanelHeight().indexOf("px"));
			}else if(this.getPanelHeight().endsWith("%")){
				throw new JspException("请安格式正确配置panelHeight属性值，如：100、100px");
			}else{
				this.panelHeight = this.getPanelHeight();
			}
			
			// The height is emitted as a bare number, without quotes.
			sb.append("	panelHeight:"+this.panelHeight+",\n");
		}
		
		if (this.getPanelWidth()!=null){
			if (this.getPanelWidth().endsWith("px")){
				this.panelWidth = 	this.getPanelWidth().substring(0, this.getPanelWidth().indexOf("px"));
			}else if(this.getPanelWidth().endsWith("%")){
				throw new JspException("请安格式正确配置panelWidth属性值，如：100、100px");
			}else{
				this.panelWidth = this.getPanelWidth();
			}
			
			sb.append("	panelWidth:"+this.panelWidth+",\n");
		}
		
		//设置format格式
		if (StringUtil.isNotNullOrEmpty(this.getFormat())) {
			column.setDateFormat(this.getFormat());
		} else {
			column.setDateFormat("yyyy-MM-dd");//默认的格式  MM几个大写,mm是分钟
		}
		// hasTime only ever sets the column flag to true; it never clears it.
		if (this.isHasTime()) {
			column.setHasTime(true);
		}
		// The formatter and parser are emitted only for a non-null format; otherwise the options
		// carry neither.
		if (this.getFormat()!=null){
			sb.append("		formatter:function(date){\n");
			sb.append("			var y = date.getFullYear();\n");
			sb.append("			var m = date.getMonth()+1;\n");
			sb.append("			var d = date.getDate();\n");
			if (this.isHasTime()) {
				sb.append("			var h = date.getHours();\n");
				sb.append("			var mm = date.getMinutes();\n");
				sb.append("			var s = date.getSeconds();\n");
				// The time is always appended as " HH:mm:ss" with zero-padding, whatever the
				// format string says.
				sb.append("	"+returnFormatterDate()+"+' '+(h<10?('0'+h):h)+':'+(mm<10?('0'+mm):mm)+':'+(s<10?('0'+s):s);\n");
			} else {
				sb.append("	"+returnFormatterDate()+";\n");
			}
			sb.append("		},\n");
			sb.append("		parser:function(s){\n");
			// An empty input string parses to the current date and time.
			sb.append("			if (!s) return new Date();\n");
			
			if (this.getFormat()!=null){
				// Lowercasing makes month and minute letters identical, and each field spans from
				// the first to the last occurrence of its letter. For example, "yyyy-MM-dd" gives
				// month s.substring(5, 7) and day s.substring(8, 10).
				String str = this.getFormat().toLowerCase();
				//先获取年月日
				if (str.startsWith("yyyy")){
					// In this branch the year is always read from the first four characters.
					sb.append("			var y = parseInt(s.substring(0, 4));\n");
					sb.append("			var m = parseInt(s.substring("+str.indexOf("m")+", "+(str.lastIndexOf("m")+1)+"));\n");
					sb.append("			var d = parseInt(s.substring("+str.indexOf("d")+", "+(str.lastIndexOf("d")+1)+"));\n");
				}else if(str.startsWith("mm")){
					sb.append("			var m = parseInt(s.substring(0, 2));\n");
					sb.append("			var d = parseInt(s.substring("+str.indexOf("d")+", "+(str.lastIndexOf("d")+1)+"));\n");
					sb.append("			var y = parseInt(s.substring("+str.indexOf("y")+", "+(str.lastIndexOf("y")+1)+"));\n");
				}else{
					// Any format not starting with a year or a month is taken to start with a
					// two-character day.
					sb.append("			var d = parseInt(s.substring(0, 2));\n");
					sb.append("			var m = parseInt(s.substring("+str.indexOf("m")+", "+(str.lastIndexOf("m")+1)+"));\n");
					sb.append("			var y = parseInt(s.substring("+str.indexOf("y")+", "+(str.lastIndexOf("y")+1)+"));\n");
				}
				if (this.isHasTime()) {
					// The time is read after the last space and split on ':', independently of the
					// format string.
					sb.append("			var temp_time = s.substring(s.lastIndexOf(' ')+1);\n");
					sb.append("			var time = temp_time.split(':');\n");
					sb.append("			var h = parseInt(time[0]);\n");
					sb.append("			var mm = parseInt(time[1]);\n");
					sb.append("			var s = parseInt(time[2]);\n");
					// This "if" is left open and is closed by the "} else {" emitted after this
					// block. If any part is NaN, the parser returns the current date.
					sb.append("			if (!isNaN(y) && !isNaN(m) && !isNaN(d) && !isNaN(h) && !isNaN(mm) && !isNaN(s)){\n");
					sb.append("				return new Date(y,m-1,d,h,mm,s);\n");
				} else {
					sb.append("			if (!isNaN(y) && !isNaN(m) && !isNaN(d)){\n");
					sb.append("				return new Date(y,m-1,d);\n");
				}
			}
			
			// This block is emitted in both branches because the format check above always holds
			// here, so the brace count stays balanced.
			sb.append("			} else {\n");
			sb.append("				return new Date();\n");
			sb.append("			}\n");
			sb.append("	}\r\n");
	
		}
		sb.append("}}");
		
		return sb.toString();
	
	}
	
	/**
	 * Builds the JavaScript return expression used by the formatter, taking each separator as the
	 * text between the last letter of one field and the first letter of the next. For example,
	 * "yyyy-MM-dd" yields return y+'-'+(m<10?('0'+m):m)+'-'+(d<10?('0'+d):d).
	 */
	private String returnFormatterDate() throws JspException{
		StringBuffer sb = new StringBuffer();
		try {
			if (this.getFormat()!=null){
				String str = this.getFormat().toLowerCase();
				//先获取年月日
				if (str.startsWith("yyyy")){
					// An 11-character format carries a trailing suffix after the last field. For
					// example, "yyyy年MM月dd日" (4+1+2+1+2+1 characters) appends '日' after the day.
					if (str.length()==11) {
						sb.append("		return y+'"+str.substring(str.lastIndexOf("y")+1,str.indexOf("m"))+"'+(m<10?('0'+m):m)+'"+str.substring(str.lastIndexOf("m")+1,str.indexOf("d"))+"'+(d<10?('0'+d):d)+'"+str.substring(str.lastIndexOf("d")+1)+"'");
					} else {
						sb.append("		return y+'"+str.substring(str.lastIndexOf("y")+1,str.indexOf("m"))+"'+(m<10?('0'+m):m)+'"+str.substring(str.lastIndexOf("m")+1,str.indexOf("d"))+"'+(d<10?('0'+d):d)");
					}
				}else if(str.startsWith("mm")){
					if (str.length()==11) {
						sb.append("		return (m<10?('0'+m):m)+'"+str.substring(str.lastIndexOf("m")+1,str.indexOf("d"))+"'+(d<10?('0'+d):d)+'"+str.substring(str.lastIndexOf("d")+1,str.indexOf("y"))+"'+y+'"+str.substring(str.lastIndexOf("y")+1)+"'");
					} else {
						sb.append("		return (m<10?('0'+m):m)+'"+str.substring(str.lastIndexOf("m")+1,str.indexOf("d"))+"'+(d<10?('0'+d):d)+'"+str.substring(str.lastIndexOf("d")+1,str.indexOf("y"))+"'+y");
					}
				}else{
					if (str.length()==11) {
						sb.append("		return (d<10?('0'+d):d)+'"+str.substring(str.lastIndexOf("d")+1,str.indexOf("m"))+"'+(m<10?('0'+m):m)+'"+str.substring(str.lastIndexOf("m")+1,str.indexOf("y"))+"'+y+'"+str.substring(str.lastIndexOf("y")+1)+"'");
					} else {
						sb.append("		return (d<10?('0'+d):d)+'"+str.substring(str.lastIndexOf("d")+1,str.indexOf("m"))+"'+(m<10?('0'+m):m)+'"+str.substring(str.lastIndexOf("m")+1,str.indexOf("y"))+"'+y");
					}
					
				}
			} else {
				sb.append("		return y+'-'+(m<10?('0'+m):m)+'-'+(d<10?('0'+d):d)");
			}
		} catch (Exception e) {
			throw new JspException("请注意配置的format格式是否正确：年：yyyy  月：MM  日：dd");
		}
		return sb.toString();
	}
}
