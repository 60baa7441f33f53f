/*
 * Turns Date values into text when json-lib serialises a bean, both for single properties and for
 * Date arrays, element by element.
 */
package com.valvito.rmplatform.security.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;

/**
 * json-lib 日期转换: java.util.Date 输出为 "yyyy-MM-dd HH:mm:ss" 格式的字符串, null 输出为空串
 */
public class JsonDateValueProcessor implements JsonValueProcessor {

	private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

	public Object processArrayValue(Object value, JsonConfig jsonConfig) {
		if (value instanceof Date[]) {
			Date[] dates = (Date[]) value;
			String[] result = new String[dates.length];
			for (int i = 0; i < dates.length; i++) {
				result[i] = format(dates[i]);
			}
			return result;
		}
		// Anything other than a Date[] is formatted as a single value, so a lone Date or any other
		// object still gives a string.
		return format(value);
	}

	public Object processObjectValue(String key, Object value, JsonConfig jsonConfig) {
		return format(value);
	}

	private String format(Object value) {
		if (value instanceof Date) {
			// A new SimpleDateFormat is made on each call, so no formatter instance is shared
			// between threads.
			return new SimpleDateFormat(DATE_PATTERN).format((Date) value);
		}
		// Values that are not dates fall back to their toString text.
		return value == null ? "" : value.toString();
	}
}
