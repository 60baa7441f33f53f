package com.valvito.rmplatform.web.taglib.html;

import com.valvito.rmplatform.web.taglib.util.ResponseUtil;

import javax.servlet.jsp.JspException;

/**
 * Title:OptionTag
 * <p>
 * Description :下拉选择框选项标签
 * </p>
 */
public class OptionTag extends BaseHtmlTag {

    private static final long serialVersionUID = 1L;
    
    /**下拉列表显示文字*/
    private String text=null;
	
	/**下拉列表值*/
	private String value=null;
	
	/**是否选中*/
	private Boolean selected=false;
	
	/**下拉列表备注*/
	private String label=null;
	
	/**下拉列表语言*/
	private String lang=null;

	/**
	 * 执行标签
	 */
   public int doAfterBody() throws JspException {
	   	// 如果文本为空，则使用体内文本
	    if (this.getText() == null) {
	        // Without a text attribute, the body content becomes the option text.
	        this.setText(getBody());
	    }
	   return SKIP_BODY;
    }

    /**
     * 标签执行结束后执行该方法
     */
	public int doEndTag() throws JspException{
		//准备缓冲区
		StringBuffer result = new StringBuffer();
		//准备标签头
		result.append("<option");

		//准备其他属性
		appendAttribute(result, "id", getId());
		appendAttribute(result, "value", getValue());
		appendAttribute(result, "label", getLabel());
		appendAttribute(result, "lang", getLang());
		if(this.isDisabled()){
	       	appendAttribute(result, "disabled", "disabled");
	       }
		if(this.isSelected()){
	       	appendAttribute(result, "selected", "selected");
	       }
		appendAttribute(result, "class", getStyleClass());
		appendAttribute(result, "style", getStyle());
		// A null text renders an empty option.
		result.append(" >" + (this.getText() == null ? "" : this.getText()) + "</option>");

		//输出字符串
		ResponseUtil.write(pageContext,result.toString());
		// Fields are reset right after output so a reused instance does not carry text, value,
		// selection, label or lang into its next use.
		release();
		return EVAL_PAGE;
	}
	
	
	
	@Override
	public void release() {
		// Resets every field to the same default its initializer uses.
		super.release();
		this.text=null;
		this.value=null;
		this.selected=false;
		this.label=null;
		this.lang=null;
	}

	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}
	
	
	/**
	 * @param text the text to set
	 */
	public void setText(String text) {
		this.text = text;
	}




	
	
	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}


	 
	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}


	
	
	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}


	
	
	/**
	 * @param label the label to set
	 */
	public void setLabel(String label) {
		this.label = label;
	}


	
	
	/**
	 * @return the lang
	 */
	public String getLang() {
		return lang;
	}


	
	
	/**
	 * @param lang the lang to set
	 */
	public void setLang(String lang) {
		this.lang = lang;
	}


	
	
	/**
	 * @return the selected
	 */
	public Boolean isSelected() {
		return selected;
	}


	
	
	/**
	 * @param selected the selected to set
	 */
	public void setSelected(Boolean selected) {
		this.selected = selected;
	}
}
