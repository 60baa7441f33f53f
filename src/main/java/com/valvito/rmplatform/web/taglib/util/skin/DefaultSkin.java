/*
 * Builds absolute URLs for script, style and image files. The constructor works out the site root
 * once from the request. Each getter then joins that root, the subdirectory set in DefaultSkinCfg,
 * and the file name.
 */
package com.valvito.rmplatform.web.taglib.util.skin;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** 系统默认的JS CSS IMG路径 
*/
public class DefaultSkin implements Serializable
{
  private static final long serialVersionUID = 1L;
  private static Log log = LogFactory.getLog(DefaultSkin.class);
  protected DefaultSkin(HttpServletRequest request, DefaultSkinCfg cfg)
  {
    defCfg = cfg;
    StringBuffer sb = new StringBuffer();
    sb.append(request.getScheme()).append("://").append(
        request.getServerName()).append(":").append(request.getServerPort())
        .append(request.getContextPath());
    this.rootUrl=sb.toString();
  }

  private DefaultSkinCfg defCfg;
  private String rootUrl;

  /** js文件路径 */
  public String getJS(String jsName)
  {
    StringBuffer sb = new StringBuffer();
    sb.append(rootUrl).append("/").append(defCfg.getJsDir());
    // The slash is added only when the name has none, so with jsDir "js" both "a.js" and "/a.js"
    // give ".../app/js/a.js".
    if (!jsName.startsWith("/"))
      sb.append("/");
    sb.append(jsName);
    return sb.toString();
    
  }

  /** css文件路径 */
  public String getCSS(String cssName)
  {
    StringBuffer sb = new StringBuffer();
    sb.append(rootUrl).append("/").append(defCfg.getCssDir());
    if (!cssName.startsWith("/"))
      sb.append("/");
    sb.append(cssName);
    return sb.toString();
  }

  /** img文件路径 */
  public String getImage(String imgName)
  {
    StringBuffer sb = new StringBuffer();
    sb.append(rootUrl).append("/").append(defCfg.getImgDir());
    if (!imgName.startsWith("/"))
      sb.append("/");
    sb.append(imgName);
    return sb.toString();
  }

}
