/*
 * Reads servlet request parameters as booleans, ints or one flat map. Also converts strings for
 * responses: it re-reads UTF-8 bytes as ISO8859-1 for header values and applies a small HTML
 * escape. Each method is static and works only on its arguments.
 */
package com.valvito.rmplatform.util;

import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 请求参数工具类
 */
public class HttpUtil {

	/**
	 * 布尔参数，缺少或为空时返回defaultValue
	 */
	public static boolean getBoolean(HttpServletRequest request, String name, boolean defaultValue) {
		String value = request.getParameter(name);
		if (StringUtil.isNullOrEmpty(value)) {
			return defaultValue;
		}
		// Only a case-insensitive "true" after trimming gives true. Any other non-empty text, such
		// as "1" or "yes", gives false, not defaultValue.
		return Boolean.valueOf(value.trim()).booleanValue();
	}

	/**
	 * 整数参数，缺少、为空或不是整数时返回defaultValue
	 */
	public static int getInt(HttpServletRequest request, String name, int defaultValue) {
		String value = request.getParameter(name);
		if (StringUtil.isNullOrEmpty(value)) {
			return defaultValue;
		}
		try {
			// Text like "12abc", or a number beyond int range, also falls back to defaultValue
			// through the caught exception.
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * 请求参数转成Map：参数名 -> 值，多个值用逗号连接
	 */
	public static Map<String, String> requestParam2Map(HttpServletRequest request) {
		Map<String, String> params = new HashMap<String, String>();
		Enumeration<?> names = request.getParameterNames();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			String[] values = request.getParameterValues(name);
			// A name with no values is still put into the map with a null value, so containsKey
			// stays true.
			if (values == null || values.length == 0) {
				params.put(name, null);
			} else if (values.length == 1) {
				params.put(name, values[0]);
			} else {
				// Several values are joined in request order, so ids=1&ids=2&ids=3 gives "1,2,3".
				StringBuilder sb = new StringBuilder(values[0]);
				for (int i = 1; i < values.length; i++) {
					sb.append(",").append(values[i]);
				}
				params.put(name, sb.toString());
			}
		}
		return params;
	}

	/**
	 * 把字符串的UTF-8字节按ISO8859-1重新组成字符串，用于下载文件名(Content-Disposition)
	 */
	public static String toISO8859_1(String s) {
		if (s == null) {
			return null;
		}
		try {
			// Each UTF-8 byte becomes one char from 0 to 255, so a Chinese character, which is 3
			// UTF-8 bytes, becomes 3 chars. Writing those chars as ISO8859-1 then sends the
			// original UTF-8 bytes.
			return new String(s.getBytes("UTF-8"), "ISO8859-1");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/**
	 * HTML转义(& < > " '，换行转成<br/>)，null返回空字符串
	 */
	public static String htmlEncode(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			// Carriage returns are dropped, so CRLF and LF line endings both become a single
			// <br/>.
			case '\r':
				break;
			case '\n':
				sb.append("<br/>");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
