/*
 * Renders a JSP custom tag as an easyui date or date-time input. At tag end it writes an HTML text
 * input followed by a script block that configures the widget. Tag attributes arrive through the
 * setters, and undeclared attributes are collected by setDynamicAttribute into a map that outHtml
 * copies onto the input. outHtml turns the value, either a Date or text parsed with srcFormat,
 * into the input's initial text. outScript emits datebox or datetimebox options, including a
 * formatter and a parser that returnFormatterDate and index arithmetic build from the format
 * pattern. Both builders read the same fields, and outScript rewrites the width and panel size
 * fields in place.
 */
package com.valvito.rmplatform.web.taglib.date;

import com.valvito.rmplatform.web.taglib.html.BaseBodyTagSupport;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.DynamicAttributes;
import javax.servlet.jsp.tagext.TagSupport;

public class DateTag extends BaseBodyTagSupport implements DynamicAttributes {

	private static final long serialVersionUID = 1L;

	/*
	 * DateTime组件控件的ID (string)
	 */
	protected String id = null;

	/*
	 * easyui的文本框组件 (string) 获取或者设置控件的名字
	 */
	protected String name = null;

	/*
	 * DateTime组件控件的当前值, 为字符串时其格式必须和srcFormat相同
	 */
	private Object value = null;

	/*
	 * DateTime组件控件是否被禁用 (boolean)默认false
	 */
	protected boolean disabled = false;

	/*
	 * DateTime组件控件是否需要显示时分秒部分（总开关），默认false,可选值：(true),(false)
	 */
	private boolean hasTime = false;

	/*
	 * DateTime组件控件是否是必填项 (boolean) 默认false
	 */
	private boolean required = false;

	/*
	 * 缺失是提示信息，需要与required="true"一起使用
	 */
	private String missingMessage = null;

	/*
	 * 输入值得合法性验证的设置，一般与require="true"一起使用
	 */
	private String validType = null;

	/*
	 * 当验证错误信息时提示信息，需要与validType一起使用
	 */
	private String invalidMessage = null;

	/*
	 * 日期显示是否为英文的开关，默认为false,可选参数：(true),(false)
	 */
	private boolean english = false;

	/*
	 * 日期的显示格式
	 */
	private String format = null;

	/*
	 * 把value字符串解析成date对象的格式
	 */
	private String srcFormat = null;

	/*
	 * 选中日期时调用的函数
	 */
	private String onSelect = null;

	/*
	 * datetimebox展开Panel的宽度(number,string)
	 */
	private String panelWidth = null;

	/*
	 * datetimebox展开Panel的高度(number,string)
	 */
	private String panelHeight = null;

	/*
	 * 是否显示秒，仅在hasTime为true时生效，默认true
	 */
	private boolean showSeconds = true;

	/*
	 * easyui的文本框组件 (number,string)获取或者设置控件的宽度
	 */
	private String width = null;

	/*
	 * easyui的文本框组件 (boolean)默认true，设为false时日期值不可编辑
	 */
	private boolean editable = true;

	/*
	 * 输入框的样式
	 */
	private String style = null;

	/**
	 * 动态参数
	 */
	private Map<String, String> dynStr = new HashMap<String, String>();

	/**
	 * 拼接后的动态属性
	 */
	private ArrayList<String> attrStr = new ArrayList<String>();

	/*
	 * id
	 */
	@Override
	public String getId() {
		// Overrides TagSupport.getId to return this class's own id field, which hides the
		// inherited one; the setter below writes the same field, and both the input id and the
		// generated script use it.
		return id;
	}

	/*
	 * id
	 */
	public void setId(String id) {
		this.id = id;
	}

	/*
	 * name
	 */
	public String getName() {
		return name;
	}

	/*
	 * name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/*
	 * value
	 */
	public Object getValue() {
		return value;
	}

	/*
	 * value
	 */
	public void setValue(Object value) {
		this.value = value;
	}

	/*
	 * disabled
	 */
	public boolean isDisabled() {
		return disabled;
	}

	/*
	 * disabled
	 */
	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	/*
	 * hasTime
	 */
	public boolean isHasTime() {
		return hasTime;
	}

	/*
	 * hasTime
	 */
	public void setHasTime(boolean hasTime) {
		this.hasTime = hasTime;
	}

	/*
	 * required
	 */
	public boolean isRequired() {
		return required;
	}

	/*
	 * required
	 */
	public void setRequired(boolean required) {
		this.required = required;
	}

	/*
	 * english
	 */
	public boolean isEnglish() {
		return english;
	}

	/*
	 * english
	 */
	public void setEnglish(boolean english) {
		this.english = english;
	}

	/*
	 * missingMessage
	 */
	public String getMissingMessage() {
		return missingMessage;
	}

	/*
	 * missingMessage
	 */
	public void setMissingMessage(String missingMessage) {
		this.missingMessage = missingMessage;
	}

	/*
	 * validType
	 */
	public String getValidType() {
		return validType;
	}

	/*
	 * validType
	 */
	public void setValidType(String validType) {
		this.validType = validType;
	}

	/*
	 * invalidMessage
	 */
	public String getInvalidMessage() {
		return invalidMessage;
	}

	/*
	 * invalidMessage
	 */
	public void setInvalidMessage(String invalidMessage) {
		this.invalidMessage = invalidMessage;
	}

	/*
	 * format
	 */
	public String getFormat() {
		return format;
	}

	/*
	 * format
	 */
	public void setFormat(String format) {
		this.format = format;
	}

	/*
	 * srcFormat
	 */
	public String getSrcFormat() {
		return srcFormat;
	}

	/*
	 * srcFormat
	 */
	public void setSrcFormat(String srcFormat) {
		this.srcFormat = srcFormat;
	}

	/*
	 * onSelect
	 */
	public String getOnSelect() {
		return onSelect;
	}

	/*
	 * onSelect
	 */
	public void setOnSelect(String onSelect) {
		this.onSelect = onSelect;
	}

	/*
	 * panelWidth
	 */
	public String getPanelWidth() {
		return panelWidth;
	}

	/*
	 * panelWidth
	 */
	public void setPanelWidth(String panelWidth) {
		this.panelWidth = panelWidth;
	}

	/*
	 * panelHeight
	 */
	public String getPanelHeight() {
		return panelHeight;
	}

	/*
	 * panelHeight
	 */
	public void setPanelHeight(String panelHeight) {
		this.panelHeight = panelHeight;
	}

	/*
	 * showSeconds
	 */
	public boolean isShowSeconds() {
		return showSeconds;
	}

	/*
	 * showSeconds
	 */
	public void setShowSeconds(boolean showSeconds) {
		this.showSeconds = showSeconds;
	}

	/*
	 * width
	 */
	public String getWidth() {
		return width;
	}

	/*
	 * width
	 */
	public void setWidth(String width) {
		this.width = width;
	}

	/*
	 * editable
	 */
	public boolean isEditable() {
		return editable;
	}

	/*
	 * editable
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/*
	 * style
	 */
	public String getStyle() {
		return style;
	}

	/*
	 * style
	 */
	public void setStyle(String style) {
		this.style = style;
	}

	/**
	 * 标签开始
	 */
	@Override
	public int doStartTag() throws JspException {
		// The tag body is written straight to the page without buffering, so any body content
		// appears before the input and script that doEndTag prints.
		return (TagSupport.EVAL_BODY_INCLUDE);
	}

	/**
	 * 标签结束
	 */
	@Override
	public int doEndTag() throws JspException {
		try {
			// The HTML is built before the script, and both are joined and printed in one call, so
			// if either builder throws, nothing of this tag is written.
			String output = outHtml() + outScript();
			JspWriter writer = pageContext.getOut();
			try {
				writer.print(output);
			} catch (IOException ioe) {
				throw new JspException("Date标签输出错误");
			}
		} catch (ParseException ex) {
			// A ParseException can only come from parsing a non-Date value with srcFormat in
			// outHtml; it is rethrown as a JspException carrying the parser's message.
			throw new JspException("value与srcFormat格式不符：" + ex.getMessage());
		}
		return (super.doEndTag());
	}

	/**
	 * 输出HTML代码
	 * 
	 * @return
	 * @throws JspException
	 * @throws ParseException
	 */
	private String outHtml() throws JspException, ParseException {
		// attrStr is rebuilt from dynStr on every call, so clearing it first keeps attributes from
		// an earlier render of this instance from being emitted twice. HashMap iteration order is
		// not defined, so dynamic attributes can appear in any order.
		attrStr.clear();
		String dynAttr = "";
		Iterator<Map.Entry<String, String>> iter = dynStr.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> value = iter.next();
			// Dynamic attribute values are inserted inside double quotes, with any double quote escaped.
			attrStr.add(value.getKey() + "=\"" + value.getValue().replace("\"", "&quot;") + "\" ");
		}
		if (attrStr.size() > 0) {
			for (int i = 0; i < attrStr.size(); i++) {
				dynAttr = dynAttr + attrStr.get(i);
			}
		}
		StringBuffer handlers = new StringBuffer();
		handlers.append("	<input type=\"text\"");
		this.appendAttribute(handlers, "id", this.getId());
		this.appendAttribute(handlers, "name", this.getName());
		// Value with an explicit format: a Date is used as is, any other value is first parsed
		// with srcFormat, and the resulting Date is then rendered with format.
		if (this.getValue() != null && this.getFormat() != null) {
			Date dateVlaue;
			if (this.getValue() instanceof Date) {
				dateVlaue = (Date) this.getValue();
			} else {
				// Any non-Date object, not only a String, needs srcFormat and is parsed through
				// its toString.
				if (this.getSrcFormat() == null) {
					throw new JspException("value格式为字符串,请按照value格式配置srcFormat：年：yyyy  月：MM  日：dd  时：HH 分：mm  秒：ss");
				} else {
					SimpleDateFormat sformat = new SimpleDateFormat(this.getSrcFormat());
					// A value that does not match srcFormat throws ParseException, which doEndTag
					// reports as a JspException.
					dateVlaue = sformat.parse(this.getValue().toString());
				}
			}
			if (this.isHasTime()) {
				// With hasTime the time part comes only from the fixed " HH:mm:ss" suffix, never
				// from format; for format "dd/MM/yyyy" the pattern becomes "dd/MM/yyyy HH:mm:ss".
				try {
					SimpleDateFormat sformat = new SimpleDateFormat(this.getFormat() + " HH:mm:ss");
					this.appendAttribute(handlers, "value", sformat.format(dateVlaue));
				} catch (Exception e) {
					throw new JspException("请注意配置自定义格式化时代表日期的字母大小写：年：yyyy  月：MM  日：dd");
				}
			} else {
				try {
					SimpleDateFormat sformat = new SimpleDateFormat(this.getFormat());
					this.appendAttribute(handlers, "value", sformat.format(dateVlaue));
				} catch (Exception e) {
					throw new JspException("请注意配置自定义格式化时代表日期的字母大小写：年：yyyy  月：MM  日：dd");
				}
			}
		} else if (this.getValue() != null && this.getFormat() == null) {
			Date dateVlaue;
			if (this.getValue() instanceof Date) {
				dateVlaue = (Date) this.getValue();
			} else {
				if (this.getSrcFormat() == null) {
					throw new JspException("value格式为字符串,请按照value格式配置srcFormat：年：yyyy  月：MM  日：dd  时：HH 分：mm  秒：ss");
				} else {
					SimpleDateFormat sformat = new SimpleDateFormat(this.getSrcFormat());
					dateVlaue = sformat.parse(this.getValue().toString());
				}
			}
			if (this.isHasTime()) {
				SimpleDateFormat sformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				this.appendAttribute(handlers, "value", sformat.format(dateVlaue));
			} else {
				SimpleDateFormat sformat = new SimpleDateFormat("yyyy-MM-dd");
				this.appendAttribute(handlers, "value", sformat.format(dateVlaue));
			}
		}
		// The CSS class picks the easyui widget: datebox for dates only, datetimebox when hasTime
		// is set; outScript initialises the matching plugin on the same id.
		if (!this.isHasTime()) {
			this.appendAttribute(handlers, "class", "easyui-datebox");
		} else {
			this.appendAttribute(handlers, "class", "easyui-datetimebox");
		}
		// These three flags are written only when they differ from their defaults of disabled
		// false, editable true and required false.
		if (this.isDisabled())
			handlers.append(" disabled=\"true\"");
		if (!this.isEditable())
			handlers.append(" editable=\"false\"");
		if (this.isRequired())
			handlers.append(" required=\"true\"");
		this.appendAttribute(handlers, "style", this.getStyle());
		this.appendAttribute(handlers, "missingMessage", this.getMissingMessage());
		this.appendAttribute(handlers, "validType", this.getValidType());
		this.appendAttribute(handlers, "invalidMessage", this.getInvalidMessage());
		// Dynamic attributes come last, after a space that separates them from the fixed ones;
		// each entry already ends with its own space.
		handlers.append(" " + dynAttr + "></input>\n");
		return handlers.toString();
	}

	/**
	 * 输出JAVASCRIPT
	 * 
	 * @return
	 * @throws JspException
	 */
	private String outScript() throws JspException {
		StringBuffer handlers = new StringBuffer();
		/*
		 * 拼装js语句
		 */
		handlers.append("<script type=\"text/javascript\">\n");
		// The jQuery init block is emitted only when some option needs setting: width, a panel
		// size, format, or any date-time box. Otherwise the script holds just the DateTime setup
		// at the end.
		if (this.getWidth() != null || this.getPanelHeight() != null || this.getPanelWidth() != null || this.getFormat() != null || this.isHasTime()
				|| (!this.isShowSeconds() && this.isHasTime())) {
			handlers.append("$(function(){\n");
			if (!this.isHasTime()) { /* 日期 */
				handlers.append("		$('#" + this.getId() + "').datebox({\n");
			} else { /* 日期的时分秒 */
				handlers.append("		$('#" + this.getId() + "').datetimebox({\n");
				// A date-time box without an explicit width gets a width of 150, while a date box
				// in the same case gets no width option.
				if (this.getWidth() == null)
					handlers.append("			width:" + 150 + ",\n");
			}
			if (this.getWidth() != null) {
				// Everything from the first 'p' on is cut off, so "200px" becomes 200. The
				// stripped value is written back into the width field, so a later getWidth returns
				// "200".
				if (this.getWidth().indexOf("p") != -1) {
					width = this.getWidth().substring(0, this.getWidth().indexOf("p"));
				} else {
					width = this.getWidth();
				}
				handlers.append("			width:" + width + ",\n");
			}
			if (this.getOnSelect() != null) {
				// The argument list of the generated function is copied from between the first '('
				// and ')' of onSelect. For "pick(date)" this gives function(date){ pick(date); }.
				// An onSelect without parentheses gets an empty argument list.
				handlers.append("			onSelect:function(" + getArgs(this.getOnSelect()) + "){\n");
				handlers.append("				" + this.getOnSelect() + ";\n");
				handlers.append("			},\n");
			}
			// A "px" suffix is stripped to a bare number. A "%" value is wrapped in single quotes
			// so it stays a JavaScript string, so "80%" becomes '80%'. Anything else is copied
			// unchanged. Like width, the result overwrites the field.
			if (this.getPanelHeight() != null) {
				if (this.getPanelHeight().endsWith("px")) {
					panelHeight = this.getPanelHeight().substring(0, this.getPanelHeight().indexOf("p"));
				} else if (this.getPanelHeight().endsWith("%")) {
					panelHeight = "'" + panelHeight + "'";
				} else {
					panelHeight = this.getPanelHeight();
				}
				handlers.append("			panelHeight:" + panelHeight + ",\n");
			}
			// Same suffix rules as panelHeight, applied to the panel width.
			if (this.getPanelWidth() != null) {
				if (this.getPanelWidth().endsWith("px")) {
					panelWidth = this.getPanelWidth().substring(0, this.getPanelWidth().indexOf("p"));
				} else if (this.getPanelWidth().endsWith("%")) {
					panelWidth = "'" + panelWidth + "'";
				} else {
					panelWidth = this.getPanelWidth();
				}
				handlers.append("			panelWidth:" + panelWidth + ",\n");
			}
			// showSeconds is emitted only to turn seconds off on a date-time box; the default of
			// true needs no option.
			if (!this.isShowSeconds() && this.isHasTime())
				handlers.append("			showSeconds:" + this.isShowSeconds() + ",\n");
			// A custom format needs both halves: the formatter turns a Date into text in that
			// layout, and the parser reads such text back by fixed character positions.
			if (this.getFormat() != null) {
				handlers.append("		formatter:function(date){\n");
				handlers.append("			var y = date.getFullYear();\n");
				handlers.append("			var m = date.getMonth()+1;\n");
				handlers.append("			var d = date.getDate();\n");
				if (this.isHasTime()) {
					handlers.append("			var h = date.getHours();\n");
					handlers.append("			var mm = date.getMinutes();\n");
					handlers.append("			var s = date.getSeconds();\n");
					// The date expression from returnFormatterDate already starts with return, so
					// the zero-padded time is appended to that same expression and the statement
					// is closed here.
					handlers.append("	" + this.returnFormatterDate()
							+ "+' '+(h<10?('0'+h):h)+':'+(mm<10?('0'+mm):mm)+':'+(s<10?('0'+s):s);\n");
				} else {
					handlers.append("	" + this.returnFormatterDate() + ";\n");
				}
				handlers.append("		},\n");
				handlers.append("		parser:function(s){\n");
				handlers.append("			if (!s) return new Date();\n");
				if (this.getFormat() != null) {
					// Positions come from the lowercased pattern, so month letters count as 'm';
					// only date letters are searched because the time is read separately. For
					// "yyyy-MM-dd", m spans 5 to 7 and d spans 8 to 10, giving s.substring(5, 7)
					// and s.substring(8, 10).
					String str = this.getFormat().toLowerCase();
					if (str.startsWith("yyyy")) { /* 年月日 */
						handlers.append("			var y = parseInt(s.substring(0, 4));\n");
						handlers.append("			var m = parseInt(s.substring(" + str.indexOf("m") + ", " + (str.lastIndexOf("m") + 1) + "));\n");
						handlers.append("			var d = parseInt(s.substring(" + str.indexOf("d") + ", " + (str.lastIndexOf("d") + 1) + "));\n");
					} else if (str.startsWith("mm")) { /* 月日年 */
						handlers.append("			var m = parseInt(s.substring(0, 2));\n");
						handlers.append("			var d = parseInt(s.substring(" + str.indexOf("d") + ", " + (str.lastIndexOf("d") + 1) + "));\n");
						handlers.append("			var y = parseInt(s.substring(" + str.indexOf("y") + ", " + (str.lastIndexOf("y") + 1) + "));\n");
					} else {/* 日月年 */
						handlers.append("			var d = parseInt(s.substring(0, 2));\n");
						handlers.append("			var m = parseInt(s.substring(" + str.indexOf("m") + ", " + (str.lastIndexOf("m") + 1) + "));\n");
						handlers.append("			var y = parseInt(s.substring(" + str.indexOf("y") + ", " + (str.lastIndexOf("y") + 1) + "));\n");
					}
					if (this.isHasTime()) {
						// The time is the text after the last space, split on ':'. The parameter s
						// is reused for seconds only after this substring has been taken from it,
						// so these lines must stay in this order.
						handlers.append("			var temp_time = s.substring(s.lastIndexOf(' ')+1);\n");
						handlers.append("			var time = temp_time.split(':');\n");
						handlers.append("			var h = parseInt(time[0]);\n");
						handlers.append("			var mm = parseInt(time[1]);\n");
						handlers.append("			var s = parseInt(time[2]);\n");
					}
				}
				// Empty input, or any field that fails to parse, falls back to the current date
				// and time rather than an invalid Date. The month is reduced by one because
				// JavaScript Date months count from 0.
				if (this.isHasTime()) {
					handlers.append("			if (!isNaN(y) && !isNaN(m) && !isNaN(d) && !isNaN(h) && !isNaN(mm) && !isNaN(s)){\n");
					handlers.append("				return new Date(y,m-1,d,h,mm,s);\n");
				} else {
					handlers.append("			if (!isNaN(y) && !isNaN(m) && !isNaN(d)){\n");
					handlers.append("				return new Date(y,m-1,d);\n");
				}
				handlers.append("			} else {\n");
				handlers.append("				return new Date();\n");
				handlers.append("			}\n");
				handlers.append("		},\n");
			}
			// Every option line ends with a comma, so deleting the last comma in the buffer
			// removes the one after the final option and closes the object literal cleanly.
			if (handlers.lastIndexOf(",") != -1)
				handlers.deleteCharAt(handlers.lastIndexOf(","));
			handlers.append("		});\n");
			handlers.append("	});\n");
		}
		// Always emitted, even without the jQuery block. A page variable named after the id holds
		// a DateTime object initialised with the id and the kind "date" or "datetime", so the id
		// must be usable as a JavaScript identifier.
		handlers.append("	var " + this.getId() + " = new DateTime();\n");
		handlers.append("	" + this.getId() + ".init(\"" + this.getId() + "\",\"" + (this.isHasTime() ? "datetime" : "date") + "\");\n");
		handlers.append("	</script>\n");
		return handlers.toString();
	}

	/**
	 * 按format生成日期控件格式化函数的返回语句
	 * 
	 * @return
	 * @throws JspException
	 */
	private String returnFormatterDate() throws JspException {
		// Builds the formatter's return expression from the separators in format: the text between
		// the last letter of one field and the first letter of the next is copied as a literal.
		// For "yyyy-MM-dd", lowercased to "yyyy-mm-dd", this yields return
		// y+'-'+(m<10?('0'+m):m)+'-'+(d<10?('0'+d):d).
		StringBuffer handlers = new StringBuffer();
		try {
			if (this.getFormat() != null) {
				String str = this.getFormat().toLowerCase();
				if (str.startsWith("yyyy")) { // yyyy-MM-dd
					// A length of 11 is taken to mean one extra character after the last field,
					// which is added as a trailing literal; for "yyyy/MM/dd." the expression ends
					// with +'.'.
					if (str.length() == 11) {
						handlers.append("		return y+'" + str.substring(str.lastIndexOf("y") + 1, str.indexOf("m")) + "'+(m<10?('0'+m):m)+'"
								+ str.substring(str.lastIndexOf("m") + 1, str.indexOf("d")) + "'+(d<10?('0'+d):d)+'" + str.substring(str.lastIndexOf("d") + 1)
								+ "'");
					} else {
						handlers.append("		return y+'" + str.substring(str.lastIndexOf("y") + 1, str.indexOf("m")) + "'+(m<10?('0'+m):m)+'"
								+ str.substring(str.lastIndexOf("m") + 1, str.indexOf("d")) + "'+(d<10?('0'+d):d)");
					}
				} else if (str.startsWith("mm")) { // MM-dd-yyyy
					if (str.length() == 11) {
						handlers.append("		return (m<10?('0'+m):m)+'" + str.substring(str.lastIndexOf("m") + 1, str.indexOf("d")) + "'+(d<10?('0'+d):d)+'"
								+ str.substring(str.lastIndexOf("d") + 1, str.indexOf("y")) + "'+y+'" + str.substring(str.lastIndexOf("y") + 1) + "'");
					} else {
						handlers.append("		return (m<10?('0'+m):m)+'" + str.substring(str.lastIndexOf("m") + 1, str.indexOf("d")) + "'+(d<10?('0'+d):d)+'"
								+ str.substring(str.lastIndexOf("d") + 1, str.indexOf("y")) + "'+y");
					}
				} else { // dd-MM-yyyy
					if (str.length() == 11) {
						handlers.append("		return (d<10?('0'+d):d)+'" + str.substring(str.lastIndexOf("d") + 1, str.indexOf("m")) + "'+(m<10?('0'+m):m)+'"
								+ str.substring(str.lastIndexOf("m") + 1, str.indexOf("y")) + "'+y+'" + str.substring(str.lastIndexOf("y") + 1) + "'");
					} else {
						handlers.append("		return (d<10?('0'+d):d)+'" + str.substring(str.lastIndexOf("d") + 1, str.indexOf("m")) + "'+(m<10?('0'+m):m)+'"
								+ str.substring(str.lastIndexOf("m") + 1, str.indexOf("y")) + "'+y");
					}
				}
			} else {
				// With no format, the default layout is year, month and day joined by '-', with
				// month and day zero-padded.
				handlers.append("		return y+'-'+(m<10?('0'+m):m)+'-'+(d<10?('0'+d):d)");
			}
		} catch (Exception e) {
			// A pattern that lacks an expected letter gives an index of -1, which makes substring
			// throw; that exception surfaces as this JspException.
			throw new JspException("请注意配置的format格式是否正确：年：yyyy  月：MM  日：dd");
		}
		return handlers.toString();
	}

	@Override
	public void setDynamicAttribute(String uri, String localName, Object value) throws JspException {
		// Undeclared attributes are stored by local name only and the namespace uri is not used. A
		// repeated name keeps the last value, and null becomes an empty string.
		dynStr.put(localName, value == null ? "" : value.toString());
	}

}
