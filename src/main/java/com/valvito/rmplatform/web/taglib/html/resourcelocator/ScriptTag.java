/*
 * Writes a script element into the page when the tag starts. Its src comes from SkinUtils.getJS,
 * given the current request and the src attribute.
 */
package com.valvito.rmplatform.web.taglib.html.resourcelocator;

import com.valvito.rmplatform.web.taglib.html.BaseBodyTagSupport;
import com.valvito.rmplatform.web.taglib.util.ResponseUtil;
import com.valvito.rmplatform.web.taglib.util.StringBufferUtil;
import com.valvito.rmplatform.web.taglib.util.skin.SkinUtils;

import javax.servlet.jsp.JspException;

public class ScriptTag extends BaseBodyTagSupport
{
  private static final long serialVersionUID = 1947106130509957151L;
  private String src;

  public int doStartTag()
    throws JspException
  {
        StringBufferUtil sbu=new StringBufferUtil(new StringBuffer());
		  	sbu.append("<script type=\"text/javascript\" src=\"");
		  	sbu.append(SkinUtils.getJS(pageContext.getRequest(),src));
		  	sbu.appendln("\"></script>");

      ResponseUtil.write(pageContext, sbu.toString());

    // 0 is Tag.SKIP_BODY, so any body is skipped and inline script placed inside this tag never
    // reaches the page.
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
