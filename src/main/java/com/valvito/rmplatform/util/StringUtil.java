/*
 * Checks for null or emptiness across strings, arrays, collections and maps in one call. Also
 * offers a trim that accepts null and a counter of non-overlapping substring matches.
 */
package com.valvito.rmplatform.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * 字符串及空值判断工具类
 */
public class StringUtil {

	/**
	 * 是否为空：null、空字符串、空数组(或元素全为空的数组，如可变参数传入的new String[]{null})、空集合、空Map为空；其它对象只判断是否为null
	 */
	public static boolean isNullOrEmpty(Object o) {
		if (o == null) {
			return true;
		}
		if (o instanceof String) {
			// Whitespace counts as content, so " " is not empty.
			return ((String) o).length() == 0;
		}
		// Arrays recurse into their elements, so new Object[]{"", null} and new int[0] are empty.
		// new int[]{0} is not empty, since its boxed Integer is only tested for null.
		if (o.getClass().isArray()) {
			for (int i = 0; i < Array.getLength(o); i++) {
				if (!isNullOrEmpty(Array.get(o, i))) {
					return false;
				}
			}
			return true;
		}
		if (o instanceof Collection) {
			return ((Collection<?>) o).isEmpty();
		}
		if (o instanceof Map) {
			return ((Map<?, ?>) o).isEmpty();
		}
		return false;
	}

	/**
	 * isNullOrEmpty的反面
	 */
	public static boolean isNotNullOrEmpty(Object o) {
		return !isNullOrEmpty(o);
	}

	/**
	 * 去掉首尾空白，null返回null
	 */
	public static String trim(String s) {
		return s == null ? null : s.trim();
	}

	/**
	 * 子串sub在s中出现的次数
	 */
	public static int getIndexSum(String s, String sub) {
		if (s == null || sub == null || sub.length() == 0) {
			return 0;
		}
		int count = 0;
		int index = s.indexOf(sub);
		while (index != -1) {
			count++;
			// The search resumes after each match, so matches never overlap: "aaaa" with "aa"
			// counts 2.
			index = s.indexOf(sub, index + sub.length());
		}
		return count;
	}
}
