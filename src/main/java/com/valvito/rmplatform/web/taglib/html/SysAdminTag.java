/*
 * Emits a branding fragment chosen by the type attribute: images and a title whose file names and
 * text come from MessageUtil system messages, with image URLs rooted at the request's context
 * path. doStartTag includes the body unchanged and doEndTag writes the fragment afterwards, so
 * body content appears before the generated markup. fontSize and color are normalized first and
 * only affect the login heading.
 */
package com.valvito.rmplatform.web.taglib.html;

import com.valvito.rmplatform.util.MessageUtil;
import com.valvito.rmplatform.web.taglib.util.ResponseUtil;

import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

/**
 * <p>
 * 实现sysadmin标签逻辑的处理类
 * </p>
 * 
 */
public class SysAdminTag extends BaseHtmlTag {
	private static final long serialVersionUID = 1L;

	private String color;
	private String fontSize;
	private String type;

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getFontSize() {
		return fontSize;
	}

	public void setFontSize(String fontSize) {
		this.fontSize = fontSize;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public int doStartTag() throws JspException {
		return EVAL_BODY_INCLUDE;
	}

	@Override
	public int doEndTag() throws JspException {

		StringBuffer handlers = new StringBuffer();
		new MessageUtil();

		String projectName = ((HttpServletRequest) super.pageContext
				.getRequest()).getContextPath();
		// Normalizes into the field itself: 14 becomes 14px, 14px stays as is, and absent gives
		// 30px. Because the result is stored, a repeated call sees the suffixed value and leaves
		// it unchanged.
		if (getFontSize() != null) {
			if (getFontSize().endsWith("px")) {
				this.fontSize = getFontSize();
			} else {
				this.fontSize = getFontSize() + "px";
			}
		} else {
			this.fontSize = "30px";
		}

		// A missing color defaults to #000, and the default is stored back into the field.
		if (getColor() != null) {
			this.color = getColor();
		} else {
			this.color = "#000";
		}

		// The type checks are separate ifs, but one type string matches at most one of them; an
		// unknown or null type writes nothing.
		try {
			// 系统SystemLogin路径
			if ("login".equals(getType())) {
				// Turns the title's characters into ISO-8859-1 bytes and decodes those bytes as
				// UTF-8, rebuilding text whose UTF-8 bytes were held one character per byte.
				String ss = new String(
						MessageUtil.getSysMessage("sys.title").getBytes(
								"ISO-8859-1"), "UTF-8");
				// Logo and heading both float right, so the heading, appended second, sits to the
				// left of the logo.
				handlers.append("<img src=\"" + projectName + "/images/"
						+ MessageUtil.getSysMessage("sys.login.logo")
						+ "\" style=\"float:right;\"></img>");
				handlers.append("<h1 style=\"font-size: " + fontSize
						+ ";color: " + color
						+ ";float:right;padding-top:30px;\">" + ss + "</h1>");
				ResponseUtil.write(pageContext, handlers.toString());
			}
			// 系统mainframe路径
			if ("maxLogo".equals(getType())) {
				handlers.append("<img src=\"" + projectName + "/images/"
						+ MessageUtil.getSysMessage("sys.index.max.logo")
						+ "\" border=\"0\" style=\"z-index: 100;"
						+ "position: absolute;" + "top: 25px;" + "left: 25px;"
						+ "\"/>");
				ResponseUtil.write(pageContext, handlers.toString());
			}
			if ("minLogo".equals(getType())) {
				new String(
						MessageUtil.getSysMessage("sys.title").getBytes(
								"ISO-8859-1"), "UTF-8");

				handlers.append("<img src=\"" + projectName + "/images/"
						+ MessageUtil.getSysMessage("sys.index.min.logo")
						+ "\" border=\"0\"/>"
						+ "<img src=\"images/"
						+ MessageUtil.getSysMessage("sys.index.min.title")
						+ "\" border=\"0\" style=\"margin-left: 20px\"/>");
				ResponseUtil.write(pageContext, handlers.toString());
			}
			// 系统欢迎页
			if ("welcome".equals(getType())) {
				handlers.append("<img src=\"" + projectName + "/images/"
						+ MessageUtil.getSysMessage("sys.welcome.title")
						+ "\"></img>");
				ResponseUtil.write(pageContext, handlers.toString());
			}
		} catch (UnsupportedEncodingException e) {
			// The exception can only come from getBytes, before anything is written for that type,
			// so nothing is emitted and the page still continues.
			e.printStackTrace();
		}

		return EVAL_PAGE;
	}
}
