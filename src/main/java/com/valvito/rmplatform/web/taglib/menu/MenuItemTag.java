/*
 * Renders one menu entry as HTML when its end tag is reached. A tag with a body becomes a submenu:
 * an outer div carries the item's attributes and a span with its text, then an inner div holds the
 * body's HTML. That inner div is sized by the item width or by the configured menu.width. A tag
 * without a body becomes a single div holding the text, and either kind can be followed by a
 * separator div. doAfterBody runs before doEndTag, which builds the markup with outMenuItemHtml
 * and prints it.
 */
package com.valvito.rmplatform.web.taglib.menu;

import com.valvito.rmplatform.web.taglib.html.BaseBodyTagSupport;
import com.valvito.rmplatform.web.taglib.util.Global;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

public class MenuItemTag extends BaseBodyTagSupport {
     private static final long serialVersionUID = 1L;

     private String id;
     private String text;
     private String width;
     private String onClick;
     private String onShow;
     private String onHide;
     private String content;
     private String iconCls;
     private String styleClass;
     private String style;
     /**
      * When true, a div with class menu-sep is written after the item, in both the submenu and the
      * plain form.
      */
     private boolean seperator;
     private boolean disabled;
     private String href;

     public String getId() {
          return id;
     }

     public void setId(String id) {
          this.id = id;
     }

     public String getText() {
          return text;
     }

     public void setText(String text) {
          this.text = text;
     }

     public String getWidth() {
          return width;
     }

     /**
      * Adds a px suffix unless one is present, so "120" is stored as "120px" and "120px" is kept
      * as is; null stays null.
      */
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

     public String getContent() {
          return content;
     }

     public void setContent(String content) {
          this.content = content;
     }

     public String getIconCls() {
          return iconCls;
     }

     public void setIconCls(String iconCls) {
          this.iconCls = iconCls;
     }

     public String getStyleClass() {
          return styleClass;
     }

     public void setStyleClass(String styleClass) {
          this.styleClass = styleClass;
     }

     public String getStyle() {
          return style;
     }

     public void setStyle(String style) {
          this.style = style;
     }

     public boolean isSeperator() {
          return seperator;
     }

     public void setSeperator(boolean seperator) {
          this.seperator = seperator;
     }

     public boolean isDisabled() {
          return disabled;
     }

     public void setDisabled(boolean disabled) {
          this.disabled = disabled;
     }

     public String getHref() {
          return href;
     }

     public void setHref(String href) {
          this.href = href;
     }

     public int doAfterBody() throws JspException{
	    	// The body is kept in content for getContent; outMenuItemHtml reads bodyContent itself
	    	// rather than this field.
	    	content= bodyContent.getString();
	    	return super.doAfterBody();
     }
     
     public int doEndTag() throws JspException{

          String result=outMenuItemHtml();
          JspWriter writer=pageContext.getOut();
          try {
	          writer.print(result);
          } catch (IOException e) {
	          // Any write failure is rethrown as a JspException whose message ends with the
	          // IOException's text.
	          throw new JspException("menu标签输出异常！"+e);
          }
          return super.doEndTag();
     }

     private String  outMenuItemHtml(){
          StringBuffer sbHtml=new StringBuffer();
          //判断body中的内容存在与否
          if(bodyContent!=null){
               sbHtml.append("<div");
               appendAttribute(sbHtml, "id", getId());
               appendAttribute(sbHtml, "href", getHref());
               appendAttribute(sbHtml, "onClick", getOnClick());
               appendAttribute(sbHtml, "onShow", getOnShow());
               appendAttribute(sbHtml, "onHide", getOnHide());
               // disabled is only written when true, so an enabled item has no disabled attribute
               // at all.
               if(isDisabled()){
                    appendAttribute(sbHtml, "disabled", isDisabled());
               }
               appendAttribute(sbHtml, "iconCls", getIconCls());
               appendAttribute(sbHtml, "class", getStyleClass());
               appendAttribute(sbHtml, "style", getStyle());
               sbHtml.append(">");
               //子目录需要在外层添加一个span标签
               sbHtml.append("\r<span>").append(getText()).append("</span>\n");

               //内部层定义
               sbHtml.append("<div");
               // The inner div reuses the item's styleClass, so both divs get the same class.
               appendAttribute(sbHtml, "class", getStyleClass());
               String menuItemW;
               // menuItemW is the configured default width with px ensured, so "150" becomes
               // "150px". It is used only when the item sets no width.
               if(Global.getString("menu.width").endsWith("px")){
                    menuItemW=Global.getString("menu.width");
               }else{
                    menuItemW=Global.getString("menu.width")+"px";
               }
               if(getWidth()!=null){
                    if(getWidth().endsWith("px")){
                         width=getWidth();
                    }else{
                         width=getWidth()+"px";
                    }
               }
               // The inner div's style always starts with a width. With width 120px and style
               // color:red it is "width:120px;color:red". With neither set and a default of 150px
               // it is "width:150px;". With only a style set, it is the default width followed by
               // that style.
               if(getWidth()!=null&&getStyle()!=null){
                    appendAttribute(sbHtml, "style", "width:"+width+";"+getStyle());
               }else if(getWidth()!=null&&getStyle()==null){
                    appendAttribute(sbHtml, "style", "width:"+width+";");
               }else if(getWidth()==null&&getStyle()==null){
                    appendAttribute(sbHtml, "style", "width:"+menuItemW+";");
               }else{
                    appendAttribute(sbHtml, "style", "width:"+menuItemW+";"+getStyle());
               }
               // The evaluated body is copied into the inner div unchanged.
               sbHtml.append(">").append(bodyContent.getString()).append("</div>\n");
               //内部层结束
               sbHtml.append("</div>");
               //水平分割线
               if(isSeperator()){
                    sbHtml.append("<div ");
                    sbHtml.append("class=\"menu-sep\"");
                    sbHtml.append("></div>");
               }
          }else{
               // Without a body the item is a single div. Unlike the submenu form it carries no
               // onShow or onHide attributes, and disabled is written before id.
               sbHtml.append("<div");
               if(isDisabled()){
                    appendAttribute(sbHtml, "disabled", isDisabled());
               }
               appendAttribute(sbHtml, "id", getId());
               appendAttribute(sbHtml, "href", getHref());
               appendAttribute(sbHtml, "onClick", getOnClick());
               appendAttribute(sbHtml, "iconCls", getIconCls());
               appendAttribute(sbHtml, "class", getStyleClass());
               appendAttribute(sbHtml, "style", getStyle());
               sbHtml.append(">").append(getText()).append("</div>");
               if(isSeperator()){
                    sbHtml.append("<div ");
                    sbHtml.append("class=\"menu-sep\"");
                    sbHtml.append("></div>");
               }
          }
          return sbHtml.toString();
     }

}
