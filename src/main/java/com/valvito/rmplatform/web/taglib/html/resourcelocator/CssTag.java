/*
 * Writes a stylesheet link element into the page when the tag starts. Its href comes from
 * SkinUtils.getCSS, given the current request and the src attribute.
 */
package com.valvito.rmplatform.web.taglib.html.resourcelocator;

import com.valvito.rmplatform.web.taglib.html.BaseBodyTagSupport;
import com.valvito.rmplatform.web.taglib.util.ResponseUtil;
import com.valvito.rmplatform.web.taglib.util.StringBufferUtil;
import com.valvito.rmplatform.web.taglib.util.skin.SkinUtils;

import javax.servlet.jsp.JspException;

public class CssTag extends BaseBodyTagSupport
{
  private static final long serialVersionUID = -1127190141422522709L;
  private String src;

  public int doStartTag()
    throws JspException
  {
       StringBufferUtil sbu=new StringBufferUtil(new StringBuffer());
		  	sbu.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"");
		  	sbu.append(SkinUtils.getCSS(pageContext.getRequest(),src));
		  	sbu.appendln("\"></link>");

      ResponseUtil.write(pageContext, sbu.toString());

    // 0 is Tag.SKIP_BODY, so a body placed inside the tag is never evaluated and only the link
    // element is output.
    return 0;
  }

  public void release()
  {
    super.release();
  }

  public String getSrc() {
    return this.src;
  }

  public void setSrc(String src) {
    this.src = src;
  }
}
