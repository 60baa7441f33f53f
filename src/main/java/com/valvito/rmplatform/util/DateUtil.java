/*
 * Converts between Date and String with SimpleDateFormat, using yyyy-MM-dd unless a pattern is
 * given. Null or empty input gives an empty string or null instead of an exception.
 */
package com.valvito.rmplatform.util;

import com.valvito.rmplatform.exception.RMPRuntimeException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtil {

	/** 默认日期格式 */
	private static final String datePattern = "yyyy-MM-dd";

	/** 日期时间格式 */
	public static final String timePattern = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 按默认日期格式转成字符串，null返回空字符串
	 */
	public static String convertDateToString(Date date) {
		return convertDateToString(date, datePattern);
	}

	/**
	 * 按pattern转成字符串，null返回空字符串
	 */
	public static String convertDateToString(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		// A new SimpleDateFormat is created per call because the class is not thread-safe and
		// these methods are static.
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 按默认日期格式解析，null或空字符串返回null，格式不符抛RMPRuntimeException
	 */
	public static Date convertStringToDate(String value) {
		return convertStringToDate(value, datePattern);
	}

	/**
	 * 按pattern解析(值在前，格式在后)，null或空字符串返回null，格式不符抛RMPRuntimeException
	 */
	public static Date convertStringToDate(String value, String pattern) {
		if (StringUtil.isNullOrEmpty(value)) {
			return null;
		}
		try {
			// SimpleDateFormat is lenient by default, so "2020-13-01" rolls over to January of the
			// next year rather than failing. Text after the matched part is ignored, so
			// "2020-01-01x" also parses.
			return new SimpleDateFormat(pattern).parse(value);
		} catch (ParseException e) {
			throw new RMPRuntimeException("日期[" + value + "]不符合格式" + pattern, e);
		}
	}

	/**
	 * 当前日期时间
	 */
	public static Date getCurrentDate() {
		return new Date();
	}
}
