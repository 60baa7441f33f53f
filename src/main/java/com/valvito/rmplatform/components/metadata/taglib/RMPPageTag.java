/*
 * Renders a pagination bar as an HTML table from the Page set on the tag, and writes it through
 * the inherited write method when the tag starts. The left cell shows the total record count, the
 * current page over the page count, and the page size. The right cell shows first and back arrows,
 * then a window of page links up to 10 pages either side of the current page, then forward and
 * last arrows and a jump box. Every link calls the client-side query4list function with a page
 * number. With no Page set, an empty string is written.
 */
package com.valvito.rmplatform.components.metadata.taglib;

import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.web.taglib.BasicTagSupport;

import java.io.IOException;

import javax.servlet.jsp.JspException;

public class RMPPageTag extends BasicTagSupport {

	/**
	 * Serializable
	 */
	private static final long serialVersionUID = 1243014122577627230L;
	
	private Page page;

	public Page getPage() {
		return page;
	}

	public void setPage(Page page) {
		this.page = page;
	}
	
	@Override
	public int doStartTag() throws JspException {
		StringBuilder messageValue = new StringBuilder();

		if (page != null) {
			messageValue.append("<table cellSpacing=\"0\" cellPadding=\"0\" width=\"100%\" align=\"center\" border=\"0\">");
			messageValue.append("<TBODY>");
			messageValue.append("<TR><TD>共计:<font color=\"#ff6600\">");
			messageValue.append(page.getTotalCount());
			messageValue.append("</font>条记录&nbsp;页次:<font color=\"#ff6600\">");
			messageValue.append(page.getCurrentPageNo());
			messageValue.append("</font></STRONG>/");
			messageValue.append(page.getTotalPageCount());
			messageValue.append("&nbsp;每页:<font color=\"#ff6600\">");
			messageValue.append(page.getPageSize());
			messageValue.append("</font>条</TD>");
			messageValue.append("<TD align=\"right\">&nbsp;");
			// The window runs from pageNo minus 10 to pageNo plus 10, clamped to 1 below and to
			// the page count above. For example, page 15 of 40 lists pages 5 to 25.
			long pageNo = page.getCurrentPageNo(); 
			long pageNc = 10; 
			long pagenmin = (pageNo - pageNc); 
			long pagenmax = (pageNo + pageNc); 
			long pagec = page.getTotalPageCount();																
			if(pagenmin<1) pagenmin=1;
			// Webdings glyphs 9, 7, 8 and ":" render the first, previous, next and last arrows
			if (pageNo > 1) {
				messageValue.append("<a href=\"javascript:query4list(1);\"><font style=\"FONT-SIZE: 14px; FONT-FAMILY: Webdings\">");
				messageValue.append(9);
				messageValue.append("</font></a>");
			}
			// The back arrow appears only when the window starts after page 1, and it jumps 19
			// pages back with a floor of 1. From page 15 that is 15 - 19 = -4, so it targets page
			// 1.
			if(pagenmin>1){
				long ys = pageNo-(pageNc*2-1);
				if(ys<1) ys=1;
				messageValue.append("<a href=\"javascript:query4list("+ys+");\"><font style=\"FONT-SIZE: 14px; FONT-FAMILY: Webdings\">");
				messageValue.append(7);
				messageValue.append("</font></a>");
			}
			// With zero pages this cap sets the upper bound to 0, so the loop draws no page links.
			if(pagenmax>pagec){
				pagenmax = pagec;
			}
			for (long i=pagenmin;i<=pagenmax;i++) {
				if(i==pageNo){
					messageValue.append("<font color=\"#ff6600\">");
					messageValue.append(i);
					messageValue.append("</font>");
				}
				if (i != pageNo) {
					messageValue.append("[<a href=\"javascript:query4list("+i+");\">");
					messageValue.append(i);
					messageValue.append("</a>]");
				}
			}
			if (pagenmax<pagec) {
				// The forward arrow jumps 21 pages ahead, capped at the page count. From page 15
				// of 40 it targets page 36.
				long sl = pageNo+(pageNc*2+1);
				if(sl>pagec) sl=pagec;
				messageValue.append("<a href=\"javascript:query4list("+sl+");\"><font style=\"FONT-SIZE: 14px; FONT-FAMILY: Webdings\">");
				messageValue.append(8);
				messageValue.append("</font></a>&nbsp;");
			}
			if (pageNo < pagec) {
				messageValue.append("<a href=\"javascript:query4list("+ (pagec) +");\"><font style=\"FONT-SIZE: 14px; FONT-FAMILY: Webdings\">");
				messageValue.append(":");
				messageValue.append("</font></a>&nbsp;");
			}
			messageValue.append("&nbsp;跳到：第&nbsp;<input class=\"textfield\" onkeydown=\"checkOnKeyDown();\" style=\"WIDTH: 40px; HEIGHT: 18px\" value=\"")
					   .append(page.getCurrentPageNo()).append("\" name=\"skipPage\">&nbsp;页");
			messageValue.append("<input class=\"button\" style=\"WIDTH: 20px; HEIGHT: 18px\" onclick=\"javascript:getPage();\" type=\"button\" value=\"GO\" name=\"submitSkip\">");
			messageValue.append("</TD></TR></TBODY></TABLE>");
		}

		// Write failures are rethrown as JspException, and the return value is left to the base
		// class.
		try {
			this.write(messageValue.toString());
		} catch (IOException io) {
			throw new JspException(io);
		}

		return super.doStartTag();
	}
}
