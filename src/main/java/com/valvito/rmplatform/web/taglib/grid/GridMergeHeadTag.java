/*
 * JSP tag that opens a nested header group inside a grid. doStartTag creates a GridMergeHead and
 * adds it to the content of the head currently stored in "currMergeHead". It links the new head
 * back to that head as its parent and then stores the new head as current. Columns and deeper
 * groups written inside the tag therefore attach to it. doEndTag restores the parent as current,
 * so the page attribute acts as a stack pointer over the header tree.
 */
package com.valvito.rmplatform.web.taglib.grid;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class GridMergeHeadTag extends BodyTagSupport{

	private static final long serialVersionUID = 1L;
	
	private GridMergeHead gridMergeHead = null;
	
	private GridMergeHead currMergeHead = null;
	
	private String styleClass = null;
	
	private String title = null;

	@Override
	public int doAfterBody() throws JspException {
		return super.doAfterBody();
	}

	@Override
	public int doEndTag() throws JspException {
		
		// Nested tags restore the attribute when they end, so at this point it again holds the
		// head this tag pushed. Its parent then becomes current.
		currMergeHead = (GridMergeHead)super.pageContext.getAttribute("currMergeHead");
		
		super.pageContext.setAttribute("currMergeHead", currMergeHead.getPrevMergeHead());
		
		return super.doEndTag();
	}

	@Override
	public int doStartTag() throws JspException {
		initMergeHead();
		
		gridMergeHead.getContent();
		
		GridMergeHead mh = new GridMergeHead(styleClass, title);
		
		// The parent link is what doEndTag uses to pop back to the enclosing header.
		mh.setPrevMergeHead(currMergeHead);		//将当前头部的父级头部设置进去
		
		currMergeHead.getContent().add(mh);		//将当前头部设置到前一个头部中
        
		currMergeHead = mh;  					//重新定义当前头部
        
		super.pageContext.setAttribute("currMergeHead", currMergeHead);
        
		return super.doStartTag();
	}
	
	private void initMergeHead() throws JspException{
		gridMergeHead = (GridMergeHead)super.pageContext.getAttribute("mergeHead");
		currMergeHead = (GridMergeHead)super.pageContext.getAttribute("currMergeHead");
		// Only "mergeHead" is checked; "currMergeHead" must also be present, or the content add in
		// doStartTag throws NullPointerException.
		if(gridMergeHead == null){
			throw new JspException("mergeHead标签应该写到dataGrid中");
		}
		
	}

	public String getStyleClass() {
		return styleClass;
	}

	public void setStyleClass(String styleClass) {
		this.styleClass = styleClass;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
}
