/*
 * Gives JSP code one DefaultSkin for each request, stored as the request attribute "Key.Skin". It
 * is created on first use, and later calls in the same request reuse it. Every skin shares one
 * static DefaultSkinCfg, built when this class initializes, which is also when Global first loads
 * its settings.
 */
package com.valvito.rmplatform.web.taglib.util.skin;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

/**
 * 方便JSP获得 JS、CSS、IMG工具类
 */
public class SkinUtils
{
	private static String key="Key.Skin";  
	private static DefaultSkinCfg defCfg=new DefaultSkinCfg();
	protected static DefaultSkin createDefaultForRequest(HttpServletRequest request){
		DefaultSkin defSkin=new DefaultSkin(request,defCfg);
		request.setAttribute(key, defSkin);
		return defSkin;
	}

	public static DefaultSkin getSkin(ServletRequest request)
	{
		DefaultSkin skin=(DefaultSkin)request.getAttribute(key);
		// The request must be an HttpServletRequest, or this cast throws ClassCastException.
		HttpServletRequest httpServletRequest=(HttpServletRequest)request;
		
		return skin!=null?skin:createDefaultForRequest(httpServletRequest); 
	}
	public static String getJS(ServletRequest request,String jsName){
		return getSkin(request).getJS(jsName);
	}
	public static String getImage(ServletRequest request,String imgName){
		return getSkin(request).getImage(imgName);
	}
	public static String getCSS(ServletRequest request,String cssName){
		return getSkin(request).getCSS(cssName);
	}
}
