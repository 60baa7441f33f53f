/*
 * Renders a JSP tag as an HTML label element. The container fills the fields through the setters,
 * and passes any undeclared attributes to setDynamicAttribute, which collects them in dynStr. When
 * the tag closes, doEndTag calls outHtml and prints what it returns. outHtml writes the inherited
 * attributes, the event handlers and the dynamic attributes into the opening tag. It then formats
 * the value before escaping it into the body: numeric strings are zoomed and formatted as
 * decimals, and Date values are formatted as dates. The formatted text replaces the value field,
 * so getValue returns it afterwards.
 */
package com.valvito.rmplatform.web.taglib.html;

import com.valvito.rmplatform.util.StringUtil;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.DynamicAttributes;

/**
 * label组件的标签实现
 * <p>
 * Comment for <code>LabelTag</code>
 *
 */
public class LabelTag extends BaseHtmlTag implements DynamicAttributes {


	private static final long serialVersionUID = 1L;

	/**
	 * 显示的值
	 */
	private Object value = null;

	/**
	 * 与label元素绑定的表单元素id
	 */
	private String forId = null;

	/**
	 * label字体的颜色
	 */
	private String fontColor = null;
    
	/**
	 * 输出内容的格式
	 */
	private String format = null;
	
	/**
	 * 输出内容放大/缩小因子
	 */
	private String zoom;

	
	/**
	 * Dynamic attributes keyed by local name; a repeated name replaces the earlier value, and
	 * HashMap iteration leaves their output order unspecified.
	 */
	private Map<String,String> dynStr=new HashMap<String,String>();
	/**
	 * Scratch list of rendered dynamic attributes, cleared at the start of each outHtml call so
	 * one render's entries do not carry into the next.
	 */
	private ArrayList<String> attrStr=new ArrayList<String>();
	/**
	 * @return the value
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * @param value
	 *            the value to set
	 */
	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * @return the forId
	 */
	public String getForId() {
		return forId;
	}

	/**
	 * @param forId
	 *            the forId to set
	 */
	public void setForId(String forId) {
		this.forId = forId;
	}


	/**
	 * @return the fontColor
	 */
	public String getFontColor() {
		return fontColor;
	}

	/**
	 * @param fontColor
	 *            the fontColor to set
	 */
	public void setFontColor(String fontColor) {
		this.fontColor = fontColor;
	}

	/**
	 * @return the format
	 */
	public String getFormat() {
		return format;
	}

	/**
	 * 要格式化的元素的格式化条件,value的类型必须是数值或时间才能有效
	 * 
	 * @param format
	 *            the format to set
	 */
	public void setFormat(String format) {
		this.format = format;
	}

	/**
	 * @return the zoom
	 */
	public String getZoom() {
		return zoom;
	}

	/**
	 * @param zoom
	 *            the zoom to set
	 */
	public void setZoom(String zoom) {
		this.zoom = zoom;
	}

	/**
	 * 结束标签
	 */
	public int doEndTag() throws JspException {
		String result = outHtml();
		JspWriter writer = pageContext.getOut();
		try {
			writer.print(result);
		} catch (IOException e) {
			// A write failure is reported to the JSP engine as a JspException.
			throw new JspException("lable标签输出错误");
		}
		// EVAL_PAGE lets the rest of the page keep rendering after the label.
		return EVAL_PAGE;
	}

	/**
	 * 输出以及格式
	 * 
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	private String outHtml() throws JspException{
		attrStr.clear();
		String dynAttr="";
		Iterator<Map.Entry<String,String>>iter=dynStr.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry<String,String>value=iter.next();
			// Each entry becomes key="escaped value" followed by a space; only the value is
			// escaped.
			attrStr.add(value.getKey()+"="+"\""+escapeHtml(value.getValue())+"\""+" ");
		}
		if(attrStr.size()>0){
			for(int i=0;i<attrStr.size();i++){
				dynAttr=dynAttr+attrStr.get(i);
			}
		}
		StringBuffer sbhtml = new StringBuffer();
		sbhtml.append("<label id=\"" + escapeHtml(this.getId()) + "\" ");
		if (this.getName() != null) {
			appendAttribute(sbhtml, "name", this.getName());
		} else {
			// When no name is given, the id is reused as the name.
			appendAttribute(sbhtml, "name", this.getId());
		}
		appendAttribute(sbhtml, "for", this.getForId());
		// Font colour and style merge into one style attribute, e.g. fontColor red and style
		// font-size:12px give style="color:red;font-size:12px".
		if (this.getFontColor() != null && this.getStyle() != null) {
			sbhtml.append(" style=\"color:" + escapeHtml(this.getFontColor()) + ";"
					+ escapeHtml(getStyle())+"\"");
		} else if(this.getFontColor() != null && this.getStyle() == null) {
			sbhtml.append(" style=\"color:"
					+ escapeHtml(this.getFontColor()) + "\"");

		} else {
			appendAttribute(sbhtml, "style", this.getStyle());
		}
		sbhtml.append(this.prepareEventHandlers());
		appendAttribute(sbhtml, "class", this.getStyleClass());
		appendAttribute(sbhtml, "accesskey", this.getAccesskey());
		appendAttribute(sbhtml, "alt", this.getAlt());
		appendAttribute(sbhtml, "title", this.getTitle());

		// 添加标签Body内容
		if (this.getValue() != null) {
			// Only String values are parsed as numbers. The pattern accepts an optional sign, then
			// digits with an optional fraction, or a bare fraction: "12", "-3.5" and ".5" match,
			// while "1e3" and "1." do not. Other Number types skip formatting and print through
			// String.valueOf.
			if ((this.getValue().getClass().getSimpleName()).equals("String")&&((String)this.getValue())
					.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+)))$")) {
				String valueTemp = (String)this.getValue();
				double valueNum = Double.parseDouble(valueTemp);
				if (getZoom() != null){
					// Zoom must match the same numeric pattern, otherwise rendering fails; value
					// "2.5" with zoom "100" gives 250.0.
					if(getZoom().matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+)))$")){
						double zoomNum = Double.parseDouble(getZoom());		                        
		                valueNum = valueNum * zoomNum;
					}else{
						throw new JspException("value值不是一个数字，不能进行放大缩小/格式化操作");
					}
				}
				
				if (StringUtil.isNotNullOrEmpty(getFormat())) {
					// A format starting with '#' is used whole, e.g. "#,##0.00" on 1234.5 gives
					// "1,234.50".
					if (this.getFormat().startsWith("#")) {
						DecimalFormat df = new DecimalFormat(this.getFormat());
						this.value = df.format(valueNum);
						
					}else{
						try {
							// Text before the first '#' is kept as a literal prefix, e.g. "¥#0.00"
							// on 3 gives "¥3.00". A format with no '#' makes indexOf return -1,
							// substring throws, and the catch turns that into a JspException.
							DecimalFormat df = new DecimalFormat(this.getFormat().substring(
									this.getFormat().indexOf("#"),this.getFormat().length()));
							this.value=this.getFormat().substring(0, this.getFormat().indexOf("#"))+df.format(valueNum);
							
						} catch (Exception e) {
							throw new JspException("自定义格式错误！请注意需要格式化数据的类型！");
						}		
						
					}
				}
				else if (getZoom() != null) {
					// With zoom but no format, the raw double is printed, e.g. "250.0".
					this.value = String.valueOf(valueNum);
				}
			}else if (this.getValue().getClass().getSimpleName()
					.equals("Date")) {
				// A date format must begin with y, M or d; a format such as "HH:mm" is rejected.
				if(this.getFormat() != null && !(this.getFormat().startsWith("y")||
						this.getFormat().startsWith("M")||
						this.getFormat().startsWith("d"))){
					
					throw new JspException("自定义格式错误！请注意需要格式化数据的类型！");
				}  
				Date dateValue = (Date) this.getValue();
				if(this.getFormat() != null){
					SimpleDateFormat sf = new SimpleDateFormat(this.getFormat());
					this.value = sf.format(dateValue);
					
				}
				
				else
				{
					SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					this.value = sf.format(dateValue);
				}
				
			}
			
		}

		// A null value gives an empty body; otherwise the value, formatted or not, is escaped as
		// text.
		sbhtml.append(" "+dynAttr+">" + (this.getValue() == null ? "" : escapeHtml(String.valueOf(this.getValue()))) + "</label>");
		return sbhtml.toString();
	}

	/**
	 * Replaces the five HTML-special characters with entities; null passes through as null.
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
	 * 准备样式
	 * 
	 * @param handlers
	 *            字符串缓冲区
	 */
	protected void prepareStyles(StringBuffer handlers) {
		// 添加样式
		appendAttribute(handlers, "class", this.getStyleClass());
	}

	/**
	 * 准备事件
	 * 
	 * @return 事件属性字符串
	 * @throws JspException
	 */
	@Override
	protected String prepareEventHandlers() throws JspException {
		// 准备字符串缓冲区
		StringBuffer handlers = new StringBuffer();
		// 准备样式
		prepareStyles(handlers);
		// 准备鼠标事件
		prepareMouseEvents(handlers);
		// 准备键盘事件
		prepareKeyEvents(handlers);
		// 准备textInput输入框事件
		prepareTextEvents(handlers);
		// 准备焦点事件
		prepareFocusEvents(handlers);
		// 返回字符串
		return handlers.toString();
	}

	/**
	 * The namespace uri is ignored, and a null value is stored as an empty string, so it renders
	 * as name="".
	 */
	@Override
	public void setDynamicAttribute(String uri, String localName, Object value)
			throws JspException {		
		dynStr.put(localName, value == null ? "" : value.toString());
		
	}
}
