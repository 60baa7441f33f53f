/*
 * Renders a menu container plus its setup script once the end tag is reached. doStartTag fills a
 * missing width from the menu.width setting and clears menuItem. doAfterBody stores the body's
 * HTML in menuItem, and doEndTag prints a script block followed by the container div. The script
 * calls menu on the element with the tag's id, wrapping any onClick, onShow and onHide code in
 * handler functions, then creates a Menu object under the same id. Undeclared attributes gathered
 * by setDynamicAttribute are written onto the div.
 */
package com.valvito.rmplatform.web.taglib.menu;

import com.valvito.rmplatform.util.StringUtil;
import com.valvito.rmplatform.web.taglib.html.BaseBodyTagSupport;
import com.valvito.rmplatform.web.taglib.util.Global;
import com.valvito.rmplatform.web.taglib.util.StringBufferUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.DynamicAttributes;

public class MenuTag extends BaseBodyTagSupport implements	DynamicAttributes {

	private static final long serialVersionUID = 1L;

	private String id;
	protected String name;
	protected String style;
	protected String styleClass;
	private Integer zIndex=110000;
	private Integer left;
	private Integer top;
	private String menuItem;
	private String width;
	private String onClick;
	private String onShow;
	private String onHide;
	/**
	 * Holds dynamic attributes by name. Because this is a HashMap, their order on the div need not
	 * match their order in the page.
	 */
	private Map<String,String>  dynStr=new HashMap<String,String>();
	private ArrayList<String> attrStr=new ArrayList<String>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public Integer getzIndex() {
		return zIndex;
	}

	public void setzIndex(Integer zIndex) {
		this.zIndex = zIndex;
	}

	public Integer getLeft() {
		return left;
	}

	public void setLeft(Integer left) {
		this.left = left;
	}

	public Integer getTop() {
		return top;
	}

	public void setTop(Integer top) {
		this.top = top;
	}

	public String getMenuItem() {
		return menuItem;
	}

	public void setMenuItem(String menuItem) {
		this.menuItem = menuItem;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		if(width!=null){
			if(width.endsWith("px")){
				this.width=width;
			}else{
				this.width=width+"px";
			}
		}else{
			this.width=width;
		}
	}

	public String getOnClick() {
		return onClick;
	}

	public void setOnClick(String onClick) {
		this.onClick = onClick;
	}

	public String getOnShow() {
		return onShow;
	}

	public void setOnShow(String onShow) {
		this.onShow = onShow;
	}

	public String getOnHide() {
		return onHide;
	}

	public void setOnHide(String onHide) {
		this.onHide = onHide;
	}
	
	public int doStartTag() throws JspException {
		// An empty or missing width takes the menu.width setting through setWidth, so a configured
		// "150" becomes "150px".
		if(!StringUtil.isNullOrEmpty(width)){
		}else{
			setWidth(Global.getString("menu.width"));
		}
		// Cleared here so that a handler reused for another tag does not carry over the previous
		// body's HTML.
		menuItem="";
		return super.doStartTag();
	}

	/**
	 * 获取标签体内menuItem子标签的html文本存入menuItem
	 */
	public int doAfterBody() throws JspException {
		if(bodyContent!=null){
			menuItem=bodyContent.getString();
		}else{
			throw new JspException("必须是配置menuItem标签！");
		}
		return super.doAfterBody();
	}

	public int doEndTag() throws JspException {
		// The script precedes the div. $(function(){...}) defers the menu setup until the document
		// is ready, by which time the div exists.
		String result=outScript()+outHtml();
		JspWriter writer=pageContext.getOut();
		try {
			writer.print(result);
		} catch (IOException e) {
			throw new JspException("menu标签输出错误");
		}
		return super.doEndTag();
	}
	
	/**
	 * 输出menuDiv中的html
	 * @return
	 */
	private String outHtml(){
		// Cleared first so that a second call does not repeat the attributes collected by the
		// previous one.
		attrStr.clear();
		String dynAttr="";

		Iterator<Map.Entry<String, String>> iter=dynStr.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> value = (Map.Entry<String, String>) iter.next();
			// Each attribute becomes key="value" followed by a space, so title with value Go gives
			// title="Go" and a trailing space. The pieces are then joined in dynAttr.
			attrStr.add(value.getKey()+"=\""+value.getValue()+"\" ");
		}
		if(attrStr.size()>0){
			for (int i = 0; i < attrStr.size(); i++) {
				dynAttr+=attrStr.get(i);
			}
		}
		
		StringBufferUtil sbHtml=new StringBufferUtil(new StringBuffer());
		sbHtml.append("<div id=\""+getId()+"\"");

		//添加自定义class
		if(getStyleClass()!=null){
			sbHtml.append(" class=\"easyui-menu "+getStyleClass()+"\"");
		}else{
			sbHtml.append(" class=\"easyui-menu\"");
		}

		//添加宽度和自定义样式
		if(getStyle()!=null && getWidth()!=null){
			sbHtml.append(" style=\"width:"+width+";"+getStyle()+"\"");
		}else if(getStyle()==null && getWidth()!=null){
			sbHtml.append(" style=\"width:"+width+"\"");
		}
		//添加其它自定义属性
		sbHtml.appendln(" "+dynAttr+">");

		//添加子节点
		sbHtml.appendln(menuItem);
		sbHtml.appendln("</div>");

		return sbHtml.toString();
	}
	
	private String outScript(){
		StringBuffer handler=new StringBuffer();
		StringBufferUtil sbScript=new StringBufferUtil(handler);

		sbScript.appendln("<script type=\"text/javascript\">");
		sbScript.appendln("$(function(){");

		sbScript.appendln("$(\"#"+getId()+"\").menu({");

		//添加onClick
		if(getOnClick()!=null){
			// The handler's argument list is copied from the text between the first "(" and the
			// first ")". For example, "pick(item)" becomes "onClick:function(item){ pick(item);
			// }". A value without parentheses gets an empty argument list.
			sbScript.appendln("onClick:function("+getArgs(getOnClick())+"){\n");
			// A trailing semicolon is added when missing, so "hide()" is emitted as "hide();". The
			// same rule applies to onShow and onHide.
			if(getOnClick().endsWith(";")){
				sbScript.appendln(getOnClick());
			}else{
				sbScript.appendln(getOnClick()+";");
			}
			sbScript.appendln("},\n");
		}

		//添加onShow
		if(getOnShow()!=null){
			sbScript.appendln("onShow:function(){\n");
			if(getOnShow().endsWith(";")){
				sbScript.appendln(getOnShow());
			}else{
				sbScript.appendln(getOnShow()+";");
			}
			sbScript.appendln("},\n");
		}

		//添加onHide
		if(getOnHide()!=null){
			sbScript.appendln("onHide:function(){\n");
			if(getOnHide().endsWith(";")){
				sbScript.appendln(getOnHide());
			}else{
				sbScript.appendln(getOnHide()+";");
			}
			sbScript.appendln("},\n");
		}

		//去掉最后一个逗号“，”
		if(sbScript.toString().lastIndexOf(",")!=-1){
			sbScript.deleteCharAt(sbScript.toString().lastIndexOf(","));
		}

		sbScript.appendln("});");

		sbScript.appendln("});");

		//添加js调用menu函数
		sbScript.appendln("var "+getId()+" = new Menu();");
		sbScript.appendln(getId()+".init(\""+getId()+"\");");

		sbScript.appendln("</script>");
		return sbScript.toString();
	}

	
	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.DynamicAttributes#setDynamicAttribute(java.lang.String, java.lang.String, java.lang.Object)
	 */
	public void setDynamicAttribute(String uri, String localName, Object value) throws JspException {
		// Each value is stored via toString, and a repeated attribute name keeps only the last
		// value. A null value is stored as "".
		dynStr.put(localName, value == null ? "" : value.toString());
	}
	
}
