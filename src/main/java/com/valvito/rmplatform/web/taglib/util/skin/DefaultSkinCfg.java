/*
 * Reads the script, style and image subdirectories from the Global settings default.js,
 * default.css and default.images, normalizing each one with trimPath. A missing key leaves its
 * field null. The setters can replace any value afterwards.
 */
package com.valvito.rmplatform.web.taglib.util.skin;

import com.valvito.rmplatform.web.taglib.util.Global;

import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 系统默认的JS CSS IMG路径设置
 */
public class DefaultSkinCfg implements Serializable
{
  private static Log log = LogFactory.getLog(DefaultSkinCfg.class);

  public DefaultSkinCfg()
  {
    String tmpStr = Global.getString("default.js");
    if (tmpStr != null)
      this.jsDir = trimPath(tmpStr);

    log.debug("default.js: " + this.jsDir);

    tmpStr = Global.getString("default.css");
    if (tmpStr != null)
      this.cssDir = trimPath(tmpStr);
    log.debug("default.css: " + this.cssDir);

    tmpStr = Global.getString("default.images");
    if (tmpStr != null)
      this.imgDir = trimPath(tmpStr);
    log.debug("default.images: " + this.imgDir);
  }

  private String trimPath(String path)
  {
    // Whitespace is trimmed before the slashes are checked, so " /js/ " becomes "js".
    path = path.trim();
    if (path != null)
    {
      // Only one slash is removed at each end: "//js//" becomes "/js/". The getters in DefaultSkin
      // add the slashes around the directory.
      if (path.startsWith("/"))
      {
        path = path.substring("/".length());
      }
      if (path.endsWith("/"))
      {
        path = path.substring(0, path.length() - "/".length());
      }
    }
    return path;
  }

  private String jsDir;

  private String cssDir;

  private String imgDir;

  /** js子目录名称 */
  public String getJsDir()
  {
    return jsDir;
  }
  
  public void setJsDir(String jsDir)
  {
    this.jsDir = jsDir;
  }

  /** css子目录名称 */
  public String getCssDir()
  {
    return cssDir;
  }

  public void setCssDir(String cssDir)
  {
    this.cssDir = cssDir;
  }

  /** img子目录名称 */
  public String getImgDir()
  {
    return imgDir;
  }

  public void setImgDir(String imgDir)
  {
    this.imgDir = imgDir;
  }

}
