/*
 * Prints text to the JSP page's output and turns any write IOException into a JspException.
 */
package com.valvito.rmplatform.web.taglib.util;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public class ResponseUtil
{

  /**
   * 标签类 不许产生实例
   */
  private ResponseUtil()
  { }

  /**
   * tagName is optional, and only its first element is used, to name the tag in the error message.
   */
  public static void write(PageContext pageContext,String str,String... tagName) throws JspException
  {
    JspWriter writer = pageContext.getOut();
    try
    {
      writer.print(str);
    }
    catch (IOException e)
    {
      if(tagName!=null&&tagName.length>0)
        throw new JspException("标签<"+tagName[0]+">输出有误");
      else
        throw new JspException("标签输出有误");
    }
  }

  /**
   * 始终返回null
   */
  public static String filter(String str)
  {
    return null;
  }
}
