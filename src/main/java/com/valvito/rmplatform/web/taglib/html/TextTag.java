/*
 * Renders a custom JSP text input tag as HTML, optionally with a scale factor (zoom) and a number
 * pattern (format) applied to its value. doStartTag calls prepareText, which builds the input
 * element from the tag attributes and the collected dynamic attributes. prepareText also calls the
 * inherited event and style hooks that this class overrides. In zoom or format mode the visible
 * input only shows the scaled and formatted number, and a hidden input with the real id and name
 * keeps the raw value. Inline JavaScript keeps the two inputs in step, so the id is used both as a
 * DOM id and as a script variable name.
 */
package com.valvito.rmplatform.web.taglib.html;

import com.valvito.rmplatform.util.StringUtil;
import com.valvito.rmplatform.web.taglib.util.ResponseUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.DynamicAttributes;

/**
 * Custom library for the "text" input tag.
 * 
 */
public class TextTag extends BaseHtmlTag implements DynamicAttributes {
	
	private static final long serialVersionUID = 1L;
	//是否采用根据value自动填充页面展示的值，如果设置了zoom，则以展示值为优先
	private String value = null;
	private boolean required = false;
	private String validType = null;
	private String missingMessage = null;
	private String invalidMessage = null;
	private String format = null;
	private String maxlength = null;
	private String size = null;
	private String zoom = null; //缩放系数，只进行展示
	/**
	 * Formatted display value built for one render; release resets it.
	 */
	private String valueTemp = null;
	/**
	 * Set by prepareFocusEvents when the onblur script calls _number_format, so prepareText knows
	 * to emit that function's definition after the inputs.
	 */
	private boolean isNumberFormatScript = false;
	/**
	 * Dynamic attributes keyed by local name; a repeated name replaces the earlier value. release
	 * does not clear this map.
	 */
	private Map<String, String> dynStr = new HashMap<String, String>();
	/**
	 * Scratch list of rendered name="value" pairs, cleared at the start of each prepareText call.
	 */
	private ArrayList<String> attrStr = new ArrayList<String>();
	
	/**
	 * Render this element to the current JspWriter.
	 *
	 * @exception JspException if a JSP exception has occurred
	 */
	public int doStartTag() throws JspException {
		
		String result = this.prepareText();
        
        // Print this field to our output writer
		ResponseUtil.write(pageContext, result);
        
        // Continue processing this page
        release();
        // release runs before returning, so the per-render state is already reset when the
        // container reuses the handler.
        return (2);
	}
	
	public String prepareText() throws JspException {
		
		//将动态属性迭代取出
		attrStr.clear();
		String dynAttr = "";
		// HashMap iteration order is not defined, so the order of dynamic attributes in the output
		// can vary. Only values are escaped; keys are written as given.
		Iterator<Map.Entry<String, String>> iter = dynStr.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> value = (Map.Entry<String, String>) iter
					.next();
			attrStr.add(value.getKey() + "=\"" + escapeAttribute(value.getValue()) + "\" "); // 动态属性加入arraylist中
		}
		if (attrStr.size() > 0) {
			for (int i = 0; i < attrStr.size(); i++) {
				dynAttr += attrStr.get(i); // 将动态参数同动态变量拼接，添加到标签内
			}
		}
		
		StringBuffer results = new StringBuffer();
        
        results.append("<input type=\"text\"");
        
        // 先设置原有的rich控件属性id及其属性赋值
        if(getZoom() == null && StringUtil.isNullOrEmpty(getFormat())){
        	appendAttribute(results, "id", getId());
        	appendAttribute(results, "name", getName());
        }else{
        	appendAttribute(results, "id", getId()+"_showValueId");
        }
        
        // 再设置通用属性赋值
        appendAttribute(results, "accesskey", getAccesskey());
        appendAttribute(results, "tabindex", getTabindex());
        appendAttribute(results, "title", getTitle());
        if (isDisabled()) {
        	results.append(" disabled=\"true\"");
        }
        if (isReadonly()) {
        	results.append(" readonly=\"true\"");
        }
        
        appendAttribute(results, "size", getSize());
        appendAttribute(results, "maxlength", getMaxlength());
        //用户自定义问题
        appendAttribute(results, "validType", getValidType());
        if(isRequired()){
        	results.append(" required=\"true\"");
        }
        appendAttribute(results, "missingMessage", getMissingMessage());
        appendAttribute(results, "invalidMessage", getInvalidMessage());
        
        // Set up the event handlers for this element
        results.append(prepareEventHandlers());

        //值的赋值前
        if(getZoom() == null && !StringUtil.isNotNullOrEmpty(getFormat())){
        	appendAttribute(results, "value", getValue());
        }else{
        	// An empty or null value skips scaling and formatting, and the visible input then has
        	// no value attribute.
        	if(getValue() != null && !"".equals(getValue())){
        		if(isValueNumber()){
        			//如果value是一个数字，才进行乘法和格式化的操作
        			double zoomNum = getZoomNumber();//判断zoom是否为数字，并获取
        			double valueNum = mul(Double.parseDouble(value), zoomNum);
        			if (StringUtil.isNotNullOrEmpty(getFormat())) {
        				//处理标签上format属性为形如.##这种情况
        				if(getFormat().indexOf(".") != -1 && getFormat().substring(getFormat().indexOf(".")+1, getFormat().indexOf(".")+2).endsWith("#")){
        					String[] formatTemp = getFormat().split("\\.");
        					String str = formatTemp[1].replaceAll("#", "0");
        					format = formatTemp[0]+"."+str;
        				}
        				
        				//处理有#的情况,如"####-##-##"
        				if(getFormat().startsWith("#") || getFormat().indexOf("#") == -1){
        					DecimalFormat df = new DecimalFormat(getFormat());
        					valueTemp = df.format(valueNum);
        				}else{
        					DecimalFormat df = new DecimalFormat(getFormat().substring(getFormat().indexOf("#"), getFormat().length()));
        					valueTemp = getFormat().substring(0,getFormat().indexOf("#")) + df.format(valueNum);
        				}
        			}else{
        				valueTemp = String.valueOf(valueNum);
        			}
        			appendAttribute(results, "value", valueTemp);
        		}else{
        			throw new JspException("value值不是一个数字，不能进行放大缩小/格式化操作");
        		}
        	}
        	// The id check runs after value processing, so a bad value is reported before a
        	// missing id.
        	if(getId() == null){
            	throw new JspException("放大缩小时必需配置id属性");
            }
        	results.append(" />");
        	results.append("<input type=\"hidden\"");
            appendAttribute(results, "id", getId());
            appendAttribute(results, "name", getName());
            if(getValue() != null && !"".equals(getValue())){
            	appendAttribute(results, "value", getValue());
            }
        }

        // In zoom or format mode this closes the hidden input, so dynamic attributes end up on the
        // hidden field rather than the visible one.
        results.append(" "+dynAttr+"/>");
        
        //处理放大缩小和格式化js脚本
        if(getZoom() != null){
        	results.append(parserNumber());
        }
        if(isNumberFormatScript){
        	results.append(prepareNumberFormat());
        	isNumberFormatScript = false;
        }
        
        return results.toString();
	}
	
	/**
	 * Multiplies through the decimal string forms of the doubles to avoid binary artifacts.
	 * Example: 0.1 times 3 gives 0.3 instead of 0.30000000000000004.
	 */
	public static double mul(double v1,double v2){
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }
	
	@Override
	protected void prepareFocusEvents(StringBuffer handlers) throws JspException {
		//在onBlur onFocus事件时为当前input加入js
        if(getZoom() != null){ //处理放大缩小
        	handlers.append(" onblur=\"");
        	// The id is written unquoted, so it refers to the script variable that parserNumber
        	// declares with the same name.
        	handlers.append("_number_parser(this.value,"+getZoom()+","+getId()+");");
        	if (StringUtil.isNotNullOrEmpty(getOnblur())) {
	            handlers.append(getOnblur() + ";");
	        }
        	handlers.append("\"");
        	
        	handlers.append(" onfocus=\"");
        	handlers.append("_number_parser(this.value,"+getZoom()+","+getId()+");");
        	if (StringUtil.isNotNullOrEmpty(getOnfocus())) {
	            handlers.append(getOnfocus() + ";");
	        }
        	handlers.append("\"");
        }else if(getFormat() != null){//处理格式化
        	handlers.append(" onblur=\"");
        	// On blur, copies what the user typed into the hidden input (selected as #id), then
        	// scales and formats the visible text. In this branch zoom is null, so getZoomNumber
        	// returns 1.
        	handlers.append("$('#"+getId()+"').val(this.value);");
        	handlers.append("var valNum=this.value * " + getZoomNumber() + ";");
        	if (StringUtil.isNotNullOrEmpty(getFormat())) {
        		handlers.append("this.value=_number_format(valNum,'"+getFormat()+"');");
        		this.isNumberFormatScript = true;
        	}else{
        		handlers.append("this.value=valNum;");
        	}
        	if (StringUtil.isNotNullOrEmpty(getOnblur())) {
	            handlers.append(getOnblur() + ";");
	        }
        	handlers.append("\"");
        	
        	handlers.append(" onfocus=\"");
        	// On focus, the visible field goes back to the raw hidden value for editing. The
        	// user's own onfocus code runs afterwards.
        	handlers.append("this.value = $('#"+getId()+"').val();");
        	if (StringUtil.isNotNullOrEmpty(getOnfocus())) {
	            handlers.append(getOnfocus() + ";");
	        }
        	handlers.append("\"");
        }else{
        	super.prepareFocusEvents(handlers);
        }
	}
	
	
	@Override
    protected void prepareStyles(StringBuffer handlers){
		//处理样式，放在class中
		appendAttribute(handlers, "style", getStyle());
		if (getStyleClass() != null) {
			//在原基础上加入easyui在form展示上的校验
	    	if(getValidType() != null || isRequired()){//当前控件是 必填项 时，加入/移除class=easyui-validatebox
	    		handlers.append(" class=\"" + getStyleClass() + " easyui-validatebox\"");
	    	}else{
	    		handlers.append(" class=\"" + getStyleClass() + "\"");
	    	}
	    } else {
	    	if(getValidType() != null || isRequired()){
	    		handlers.append(" class=\"input_eq2 easyui-validatebox\"");
	    	}else{
	    		handlers.append(" class=\"input_eq2\"");
	    	}
	    }
	}
	
	//定义好rich:text的js函数
    private String parserNumber() throws JspException {
    	StringBuffer handlers = new StringBuffer();
    	
    	handlers.append("<script type=\"text/javascript\">");
    	
    	// Declares a page-global variable named after the id, so the id has to be a valid
    	// JavaScript identifier and unique on the page.
    	handlers.append("var "+getId()+" = new Text();\n");
		handlers.append(getId()+".init(\""+getId()+"\","+getZoom()+");\n");
        
		handlers.append("</script>");
        return (handlers.toString());
    }
    
    private String prepareNumberFormat() throws JspException {
    	StringBuffer handlers = new StringBuffer();
    	
    	handlers.append("<script type=\"text/javascript\">");
    	
    	handlers.append("function _number_format(number, format) {");
    	
    		// A pattern without '.' gets one appended, so decimals comes out as 0 and the number
    		// is rounded to an integer.
    		handlers.append("if(format.indexOf('.')==-1){");//确保format字符串中有小数点
    		handlers.append("format = format + '.';");
    		handlers.append("}");
    		
		    handlers.append("var decimals = 0;");
		    handlers.append("var dec_point = '.';");
		    handlers.append("var thousands_sep = ',';");
		    handlers.append("var pre = '';");
		    
		    // Only one leading character that is not a digit or '#' is kept as a prefix; longer
		    // prefixes are not handled here.
		    handlers.append("if(!(/([0-9#])/.test(format.charAt(0)))){");//将表达式之前的字符片段取出且去掉
	    		handlers.append("pre = format.charAt(0);");
	    		handlers.append("format = format.substring(1, format.length);");
	    	handlers.append("}");
	    	
	    	handlers.append("var index1 = format.indexOf('.'); ");
		    handlers.append("if(format.indexOf('.')>-1){");
		    	handlers.append("decimals = format.length - 1 - index1;");
		    	handlers.append("format = format.split('.');");
		    handlers.append("}");//end if
	    
		    handlers.append("number = (number + '').replace(/[^0-9+-Ee.]/g, '');");
			handlers.append("var n = !isFinite(+number) ? 0 : +number,");
			    handlers.append("prec = !isFinite(+decimals) ? 0 : Math.abs(decimals),");
			    handlers.append("sep = (typeof thousands_sep === 'undefined') ? ',' : thousands_sep,");
			    handlers.append("dec = (typeof dec_point === 'undefined') ? '.' : dec_point,");
			    handlers.append("s = '',");
	
			    handlers.append("toFixedFix = function (n, prec) {");
			        handlers.append("var k = Math.pow(10, prec);");
			        handlers.append("return '' + Math.round(n * k) / k;");
			    handlers.append("};");
		    
			    // Rounds to prec decimals by scaling with 10^prec and then splits the integer and
			    // fraction parts.
			    handlers.append("s = (prec ? toFixedFix(n, prec) : '' + Math.round(n)).split('.');");
			    
			    handlers.append("if (s[0].length > 3) {");
			    	handlers.append("s[0] = s[0].replace(/B(?=(?:d{3})+(?!d))/g, sep);");
			    	handlers.append("var intf = format[0];");
			    	
			    	handlers.append("if(intf.indexOf(',') > -1){");
			    	handlers.append("var forml = format[0].replace(',', '');");//去掉format中的','继续后续操作
			    	handlers.append("var s1 = '';");
				    	handlers.append("intf = intf.split(',').reverse( );");
			
				    	// The custom grouping only runs when the integer part has more than 3
				    	// digits and the pattern's integer part contains ','.
				    	handlers.append("if(forml.length > s[0].length){");  //此处为format的长度自动添加分割符号“,”以各自对齐
					    	handlers.append("for(var i = 0; i < intf.length; i++){");//下面是format中在','隔开的为依次进行截取
					    	
						    	handlers.append("var length = intf[i].length;");
						    	handlers.append("if(s[0].length >= length){");
							    	handlers.append("s1 = s[0].substring(s[0].length - length,s[0].length) + s1;");
							    	handlers.append("s[0] = s[0].substring(0, s[0].length - length);");
						    	handlers.append("}else{");
							    	handlers.append("s1 = s[0] + s1;");
							    	handlers.append("s[0]='';");
						    	handlers.append("}");//end if
						    	
						    	handlers.append("if(i < intf.length - 1 && s[0].length > 0){");//适当的加入','号
						    		handlers.append("s1 = ',' + s1;");
						    	handlers.append("}");
					    	handlers.append("}");//end for
				    	handlers.append("}else{");
					    	// Repeatedly cuts chunks from the right, each as long as the last
					    	// comma group of the pattern, then strips the leading comma. Example:
					    	// "#,##0.00" with 1234567.891 gives chunks of 3 and the result
					    	// "1,234,567.89".
					    	handlers.append("while (s[0].length > 0){");
						    	handlers.append("var length = intf[0].length;");
						    	handlers.append("if(s[0].length >= length){");
						    		handlers.append("s1 =',' + s[0].substring(s[0].length - length,s[0].length) + s1;");
						    		handlers.append("s[0] = s[0].substring(0, s[0].length - length);");
						    	handlers.append("}else{");
						    		handlers.append("s1 =',' + s[0] + s1;");
						    		handlers.append("s[0]='';");
						    	handlers.append("}");
					    	handlers.append("}");//end while
					    	
					    	handlers.append("if(s1.length > 0){");
						    	handlers.append("s1 = s1.substring(1, s1.length);");
						    handlers.append("}");
				    	handlers.append("}");//end else
				    	
				    	handlers.append("s[0] = s1;");
				    handlers.append("}");//end if
			    handlers.append("}");//end if

			// Right-pads the fraction with zeros up to prec digits, so "12.5" with two decimals
			// becomes "12.50".
			handlers.append("if ((s[1] || '').length < prec) {");
			    handlers.append("s[1] = s[1] || '';");
			    handlers.append("s[1] += new Array(prec - s[1].length + 1).join('0');");
			handlers.append("}");
			
			handlers.append("return pre + s.join(dec);");//返回格式化后的数字
    	handlers.append("}");
    	
    	handlers.append("</script>");
    	
        return (handlers.toString());
    }
    
    @Override
	public void release() {
    	// Clears only per-render state; the attributes set through setters are left to the
    	// superclass release.
    	this.valueTemp = null;
    	this.isNumberFormatScript = false;
        super.release();
    }
    
    
    public void setDynamicAttribute(String uri, String localName, Object value)
			throws JspException {
		// The namespace uri is ignored, and a null value is stored as null and later rendered as
		// an empty string by escapeAttribute.
		dynStr.put(localName, value == null ? null : value.toString());
	}
    
    //对属性值进行HTML转义
    private static String escapeAttribute(String text) {
    	if (text == null) {
    		return "";
    	}
    	StringBuilder sb = new StringBuilder(text.length());
    	for (int i = 0; i < text.length(); i++) {
    		char c = text.charAt(i);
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
    
    //判断value是否为数字
    private boolean isValueNumber(){
    	if(value != null){
    		// Accepts an optional sign and digits with an optional fraction, or a bare fraction
    		// such as ".5". Exponents and grouping commas are rejected.
    		if(getValue().trim().matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+)))$")){
    			return true;
    		}else{
    			return false;
    		}
    	}else{
    		return false;
    	}
    }
    /**
     * Uses the same pattern as isValueNumber. A missing zoom means factor 1, and a non-numeric
     * zoom aborts rendering with a JspException.
     */
    private double getZoomNumber()throws JspException{
    	if(zoom != null){
    		if(zoom.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+)))$")){
	    		return Double.parseDouble(zoom);
    		}else{
    			throw new JspException("放大缩小的zoom值不是一个数字！");
    		}
    	}else{
    		return new Double(1);
    	}
    }

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValidType() {
		return validType;
	}

	public void setValidType(String validType) {
		this.validType = validType;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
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

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getMaxlength() {
		return maxlength;
	}

	public void setMaxlength(String maxlength) {
		this.maxlength = maxlength;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getZoom() {
		return zoom;
	}

	public void setZoom(String zoom) {
		this.zoom = zoom;
	}

}
