/*
 * Picks the client address from proxy headers in a fixed order and falls back to the socket's
 * remote address. When the chosen value is a comma-separated chain, it keeps only the first usable
 * entry.
 */
package com.valvito.rmplatform.util;

import javax.servlet.http.HttpServletRequest;

/**
 * 客户端IP工具类
 */
public class IpUtil {

	/**
	 * 客户端IP：依次取x-forwarded-for(多个时取第一个)、Proxy-Client-IP、WL-Proxy-Client-IP，最后取getRemoteAddr
	 */
	public static String getIpAddr(HttpServletRequest request) {
		String ip = request.getHeader("x-forwarded-for");
		if (isUnknown(ip)) {
			ip = request.getHeader("Proxy-Client-IP");
		}
		if (isUnknown(ip)) {
			ip = request.getHeader("WL-Proxy-Client-IP");
		}
		if (isUnknown(ip)) {
			ip = request.getRemoteAddr();
		}
		// For "unknown, a, b" the first entry is skipped and "a" is returned. If every entry is
		// unknown or empty, the raw string is returned unchanged.
		if (ip != null && ip.indexOf(",") != -1) {
			for (String s : ip.split(",")) {
				if (!isUnknown(s.trim())) {
					return s.trim();
				}
			}
		}
		return ip;
	}

	private static boolean isUnknown(String ip) {
		return ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip);
	}
}
