/*
 * Reads settings from the classpath file sysconfig.properties and localized text from layered
 * messages*.properties files. Settings are cached in one static field and messages per Locale; the
 * default Locale itself comes from two settings. getMessages also merges a jsp_message file found
 * under the directory named by the localProjectPath setting. writeMessage edits a properties file
 * on disk, keeping existing lines and their order, and clears the message cache so later lookups
 * reload. The caches are static and touched only inside synchronized methods, so all callers in
 * the class loader share them.
 */
package com.valvito.rmplatform.util;

import com.valvito.rmplatform.exception.RMPRuntimeException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.ClassUtils;

/**
 * 系统配置(sysconfig.properties)与国际化消息(messages*.properties)读取工具类
 */
public class MessageUtil {

	private static final String SYS_CONFIG_FILE = "sysconfig.properties";

	private static final String MESSAGE_BASENAME = "messages";

	/** writeMessage中表示"先空一行并加注释"的标记 */
	private static final String FLAG_BR_AND_COMMENT = "br_and_comment";

	/**
	 * Written after every line, so a rewritten file uses the platform line ending whatever it used
	 * before.
	 */
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	private static Log logger = LogFactory.getLog(MessageUtil.class);

	/** 系统配置，首次读取后缓存 */
	private static Properties sysConfig;

	/** 按Locale缓存的消息 */
	private static Map<Locale, Properties> messageCache = new HashMap<Locale, Properties>();

	/**
	 * 读取系统配置项，不存在时返回null
	 */
	public static String getSysMessage(String key) {
		if (key == null) {
			return null;
		}
		// getSysConfig loads the file once, so later edits to sysconfig.properties are not seen by
		// this class.
		return getSysConfig().getProperty(key);
	}

	/**
	 * 读取系统配置项，不存在时返回defaultValue
	 */
	public static String getSysMessage(String key, String defaultValue) {
		String value = getSysMessage(key);
		return value == null ? defaultValue : value;
	}

	/**
	 * 读取国际化消息(系统配置的Locale)，不存在时返回key本身
	 */
	public static String getMessage(String key) {
		// Passing the key as the default means a missing message shows its key, so
		// getMessage("user.name") returns "user.name".
		return getMessage(key, key);
	}

	/**
	 * 读取国际化消息(系统配置的Locale)，不存在时返回defaultValue
	 */
	public static String getMessage(String key, String defaultValue) {
		String value = getMessage(key, getDefaultLocale());
		return value == null ? defaultValue : value;
	}

	/**
	 * 读取国际化消息并用MessageFormat填入参数，不存在时以key本身作为格式
	 */
	public static String getMessage(String key, Object... args) {
		// The compiler picks this overload only for two or more arguments or non-String ones.
		// getMessage("a.b", "x") binds to the two-String version and returns "x" as a default.
		String text = getMessage(key);
		if (text == null || args == null || args.length == 0) {
			return text;
		}
		// A pattern "Total {0}" with the argument 1234 gives "Total 1,234", because numbers are
		// formatted for the configured Locale. Single quotes in message text act as MessageFormat
		// escapes.
		return new MessageFormat(text, getDefaultLocale()).format(args);
	}

	/**
	 * 读取指定Locale的国际化消息，不存在时返回null
	 */
	public static String getMessage(String key, Locale locale) {
		if (key == null) {
			return null;
		}
		// A null locale falls back to the configured one. Properties already cached for a Locale
		// are returned without reading any file.
		return getMessages(locale == null ? getDefaultLocale() : locale).getProperty(key);
	}

	/**
	 * 反查：消息文本等于value的键(系统配置的Locale)，找不到返回null
	 */
	public static String getJspMessageByValue(String value) {
		if (value == null) {
			return null;
		}
		Properties messages = getMessages(getDefaultLocale());
		// Properties iteration order is unspecified, so when several keys share the value, which
		// key is returned is not fixed.
		for (String key : messages.stringPropertyNames()) {
			if (value.equals(messages.getProperty(key))) {
				return key;
			}
		}
		return null;
	}

	/**
	 * 把props写入属性文件：已有的键就地替换，新键按顺序追加到文件末尾。
	 * props的值为{value, flag}：以#开头的键写成注释行；flag为"br_and_comment"时先空一行，
	 * 普通键还在其前面加一行以value为内容的注释。comments仅在新建文件时作为文件头注释写入。
	 * 文件按ISO-8859-1写出，非ASCII字符转成\\uXXXX。
	 */
	public static synchronized void writeMessage(String propertiesFile, Map<String, String[]> props, String comments) {
		File file = new File(propertiesFile);
		List<String> lines = new ArrayList<String>();
		try {
			if (file.exists()) {
				// The file is read as ISO-8859-1, the same charset used to write it, so every byte
				// round-trips as one char.
				BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "ISO-8859-1"));
				try {
					String line;
					while ((line = reader.readLine()) != null) {
						lines.add(line);
					}
				} finally {
					reader.close();
				}
			} else {
				if (file.getParentFile() != null && !file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				if (comments != null) {
					lines.add("#" + escape(comments, false));
				}
			}

			for (Map.Entry<String, String[]> entry : props.entrySet()) {
				String key = entry.getKey();
				String[] v = entry.getValue();
				// A missing array, an empty array or a null first element all write an empty
				// value. A second element, if present, is the flag.
				String value = (v == null || v.length == 0 || v[0] == null) ? "" : v[0];
				String flag = (v != null && v.length > 1) ? v[1] : null;
				boolean isComment = key.startsWith("#");
				// Comment keys are written verbatim, so key "#section" with value "Users" gives
				// "#section=Users". Ordinary keys have their separators escaped, so key "a b"
				// becomes "a\ b".
				String newLine = isComment ? key + "=" + escape(value, false) : escape(key, true) + "=" + escape(value, false);

				// The escaped key is searched for because lines hold keys in file form. A comment
				// key matches a line equal to it, or a line starting with it followed by =.
				int index = isComment ? findCommentLine(lines, key) : findKeyLine(lines, escape(key, true));
				if (index >= 0) {
					// 替换原行及其续行
					while (index + 1 < lines.size() && !isComment && isContinued(lines.get(index))) {
						lines.remove(index + 1);
					}
					// An existing key keeps its position and the flag is ignored, so no blank line
					// or extra comment is added.
					lines.set(index, newLine);
				} else {
					// New entries go at the end. With the flag, key a.b and value Name produce
					// three lines: an empty line, "#Name" and "a.b=Name".
					if (FLAG_BR_AND_COMMENT.equals(flag)) {
						lines.add("");
						if (!isComment) {
							lines.add("#" + escape(value, false));
						}
					}
					lines.add(newLine);
				}
			}

			// Clearing the cache makes the next getMessages reread the files. It happens before
			// writing, so it takes effect even if the write fails. sysConfig is not cleared.
			messageCache.clear();
			// FileOutputStream truncates the file, and the whole list is written back in order.
			Writer writer = new OutputStreamWriter(new FileOutputStream(file), "ISO-8859-1");
			try {
				for (String line : lines) {
					writer.write(line);
					writer.write(LINE_SEPARATOR);
				}
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			throw new RMPRuntimeException("写消息文件" + propertiesFile + "出错", e);
		}
	}

	private static synchronized Properties getSysConfig() {
		if (sysConfig == null) {
			// A missing sysconfig.properties is cached as an empty Properties. The warning is
			// logged once, and every lookup then returns null or its default.
			Properties props = loadProperties(SYS_CONFIG_FILE);
			if (props == null) {
				logger.warn("classpath中没有" + SYS_CONFIG_FILE);
				props = new Properties();
			}
			sysConfig = props;
		}
		return sysConfig;
	}

	private static Locale getDefaultLocale() {
		// Both settings are read on every call, and the Locale is zh_CN when they are absent. An
		// empty language gives a Locale that loads only messages.properties.
		return new Locale(getSysMessage("sys.i18n.locale.language", "zh"), getSysMessage("sys.i18n.locale.country", "CN"));
	}

	/**
	 * messages.properties、messages_语言.properties、messages_语言_国家.properties依次覆盖
	 */
	private static synchronized Properties getMessages(Locale locale) {
		// The cache is keyed by Locale, so zh_CN and zh are loaded and cached separately even if
		// they resolve to the same files.
		Properties messages = messageCache.get(locale);
		if (messages == null) {
			messages = new Properties();
			List<String> names = new ArrayList<String>();
			names.add(MESSAGE_BASENAME);
			if (locale.getLanguage().length() > 0) {
				names.add(MESSAGE_BASENAME + "_" + locale.getLanguage());
				if (locale.getCountry().length() > 0) {
					names.add(MESSAGE_BASENAME + "_" + locale.getLanguage() + "_" + locale.getCountry());
				}
			}
			// Later files overwrite earlier keys through putAll. For zh_CN the order is messages,
			// messages_zh, then messages_zh_CN, and missing files are skipped.
			for (String name : names) {
				Properties props = loadProperties(name + ".properties");
				if (props != null) {
					messages.putAll(props);
				}
			}
			// the model and field labels that the metadata console writes into the project's
			// <localProjectPath>/<localProjectWebRootPath>/WEB-INF/config/msg/jsp_message_<locale>.properties
			String localProjectPath = getSysMessage("localProjectPath");
			if (localProjectPath != null && localProjectPath.length() > 0) {
				File jspMessages = new File(new File(localProjectPath, getSysMessage("localProjectWebRootPath", "WebRoot")),
						"WEB-INF/config/msg/jsp_message_" + locale + ".properties");
				if (jspMessages.isFile()) {
					try {
						InputStream in = new FileInputStream(jspMessages);
						try {
							messages.load(new InputStreamReader(in, "ISO-8859-1"));
						} finally {
							in.close();
						}
					} catch (IOException e) {
						throw new RMPRuntimeException("读取" + jspMessages + "出错", e);
					}
				}
			}
			messageCache.put(locale, messages);
		}
		return messages;
	}

	/**
	 * 从classpath读取属性文件(UTF-8，也兼容\\uXXXX写法)，不存在返回null
	 */
	private static Properties loadProperties(String path) {
		// getResourceAsStream returns null for a missing resource, and callers treat that as an
		// optional file.
		InputStream in = ClassUtils.getDefaultClassLoader().getResourceAsStream(path);
		if (in == null) {
			return null;
		}
		try {
			Properties props = new Properties();
			props.load(new InputStreamReader(in, "UTF-8"));
			return props;
		} catch (IOException e) {
			throw new RMPRuntimeException("读取" + path + "出错", e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				logger.warn("关闭" + path + "出错", e);
			}
		}
	}

	/**
	 * Finds the first entry whose key equals escapedKey. It skips blank lines, lines starting with
	 * # or !, and the continuation lines of earlier entries, so text inside a multi-line value is
	 * never taken for a key.
	 */
	private static int findKeyLine(List<String> lines, String escapedKey) {
		boolean continued = false;
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i);
			if (continued) {
				continued = isContinued(line);
				continue;
			}
			String s = trimLeading(line);
			if (s.length() == 0 || s.charAt(0) == '#' || s.charAt(0) == '!') {
				continue;
			}
			continued = isContinued(line);
			if (escapedKey.equals(parseKey(s))) {
				return i;
			}
		}
		return -1;
	}

	private static int findCommentLine(List<String> lines, String key) {
		for (int i = 0; i < lines.size(); i++) {
			String s = trimLeading(lines.get(i));
			// Matches on the text after leading whitespace, so "#a" matches the lines "#a" and
			// "#a=x" but not "#ab".
			if (s.equals(key) || s.startsWith(key + "=")) {
				return i;
			}
		}
		return -1;
	}

	/** 行内未转义的键(到第一个未转义的=、:或空白为止) */
	private static String parseKey(String s) {
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			if (c == '\\') {
				// A backslash skips itself and the next char, so "a\=b=c" yields the key "a\=b".
				// The Math.min below covers a lone trailing backslash that pushes i past the end.
				i += 2;
				continue;
			}
			if (c == '=' || c == ':' || c == ' ' || c == '\t' || c == '\f') {
				break;
			}
			i++;
		}
		return s.substring(0, Math.min(i, s.length()));
	}

	/** 以奇数个反斜杠结尾的行有续行 */
	private static boolean isContinued(String line) {
		int count = 0;
		// "x\" ends in one backslash and continues onto the next line. "x\\" ends in two, which
		// stand for a literal backslash, so it does not continue.
		for (int i = line.length() - 1; i >= 0 && line.charAt(i) == '\\'; i--) {
			count++;
		}
		return count % 2 == 1;
	}

	private static String trimLeading(String line) {
		int i = 0;
		while (i < line.length() && (line.charAt(i) == ' ' || line.charAt(i) == '\t' || line.charAt(i) == '\f')) {
			i++;
		}
		return line.substring(i);
	}

	/**
	 * Backslash and control chars get backslash forms. A space is escaped in keys and at the start
	 * of a value so load does not trim it, and = : # ! are escaped only in keys. For example
	 * escape(" a=b", false) gives "\ a=b".
	 */
	private static String escape(String s, boolean isKey) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\':
				sb.append("\\\\");
				break;
			case '\t':
				sb.append("\\t");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\f':
				sb.append("\\f");
				break;
			case ' ':
				sb.append(isKey || i == 0 ? "\\ " : " ");
				break;
			case '=':
			case ':':
			case '#':
			case '!':
				if (isKey) {
					sb.append('\\');
				}
				sb.append(c);
				break;
			default:
				if (c < 0x20 || c > 0x7e) {
					sb.append(String.format("\\u%04X", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}
}
