/*
 * Builds file-system paths and streams for configuration files kept under a WEB-INF/config
 * directory, in two places: the running application, found through the Spring context held by
 * ContextHolder, and a local project workspace given by the localProjectPath and
 * localProjectWebRootPath system settings. outPutStream writes one XML document to both places.
 * Most I/O failures are printed and swallowed rather than thrown, so callers of the stream getters
 * must expect a null result.
 */
package com.valvito.rmplatform.util;

import com.valvito.rmplatform.context.ContextHolder;
import com.valvito.rmplatform.exception.RMPRuntimeException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.springframework.context.ApplicationContext;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

public class IoStreamUtil {

	/**
	 * Platform separator that the path builders use when turning forward-slash paths into native
	 * ones.
	 */
	private static String FSP = System.getProperty("file.separator");
	private static Log logger = LogFactory.getLog(IoStreamUtil.class);

	/**
	 * 从classpath中获取InputStream
	 * 
	 * @param path
	 * @return
	 */
	public static InputStream getAppInputStream(String path) {
		ApplicationContext context = ContextHolder.getApplicationContext();
		// The "classpath:" prefix makes the context search the classpath whatever kind of context
		// it is; an IOException leaves the stream null.
		Resource resource = context.getResource("classpath:" + path);
		InputStream stream = null;
		try {
			stream = resource.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stream;
	}

	public static String getClasspathResourcePath(String path) {
		ApplicationContext context = ContextHolder.getApplicationContext();
		Resource resource = context.getResource("classpath:" + path);
		File file = null;
		try {
			file = resource.getFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file.getAbsolutePath();
	}

	public static InputStream getLocalInputStream(String path) {
		// A null or empty path is rejected at once; any other path is resolved under the deployed
		// WEB-INF/config and opened as a plain file.
		if (StringUtil.isNullOrEmpty(path)) {
			throw new RMPRuntimeException("getLocalInputStream方法的本地文件路径:" + path + " 不能为空");
		}
		String webServiceUrl = getWebInfAppFilePath(path);
		Resource resource = new FileSystemResource(webServiceUrl);
		InputStream stream = null;
		try {
			stream = resource.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stream;
	}

	public static void outPutStream(Document document, String filePath) {
		try {
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("UTF-8");
			
			// The workspace copy is written first; an exception there jumps to the catch, so the
			// deployed copy is not written either.
			String realPath = getWorkspaceLocalFilePath(filePath);
			FileOutputStream fos = new FileOutputStream(realPath);
			XMLWriter writer = new XMLWriter(fos, format);
			writer.write(document);
			writer.close();
			logger.info("本地工程XML已生成,真实路径: " + realPath);
			
			// The same pretty-printed UTF-8 format is reused for the copy under the running
			// application's WEB-INF/config.
			String appPath = getWebInfAppFilePath(filePath);
			FileOutputStream fosApp = new FileOutputStream(appPath);
			XMLWriter writerApp = new XMLWriter(fosApp, format);
			writerApp.write(document);
			writerApp.close();
			logger.info("webServer XML已生成,真实路径: " + appPath);
		} catch (Exception e) {
			e.printStackTrace();
			logger.info("创建指定路径的xml文件出错");
		}
	}

	/**
	 * 获取本地工程(localProjectPath配置)下WEB-INF/config中文件的路径
	 * 
	 * @param path
	 * @return
	 */
	public static String getLocalFilePath(String path) {
		String localProjectPath = MessageUtil.getSysMessage("localProjectPath");
		if (StringUtil.isNullOrEmpty(localProjectPath)) {
			throw new RMPRuntimeException("sysconfig.properties中必须配置本地项目路径localProjectPath");
		}
		// The web-root folder name falls back to "WebRoot" when the setting is absent.
		String webRoot = MessageUtil.getSysMessage("localProjectWebRootPath",
				"WebRoot");
		if (StringUtil.isNullOrEmpty(webRoot)) {
			throw new RMPRuntimeException("sysconfig.properties中必须配置本地项目路径localProjectWebRootPath");
		}
		// Example: localProjectPath "D:\work\rmp" becomes "D:/work/rmp/WebRoot", then
		// "D:/work/rmp/WebRoot/WEB-INF/config/" before slashes turn native.
		String localProjectWebRootPath = IoStreamUtil.concatPath(localProjectPath,
				webRoot);
		String localResourcePath = IoStreamUtil.concatPath(localProjectWebRootPath,
				"WEB-INF/config/");
		localResourcePath = localResourcePath.replace("/", FSP) + FSP;
		return localResourcePath + path;
	}

	private static String concatPath(String root, String concat) {
		// Only the root is normalised to forward slashes and given a trailing slash; the appended
		// part is joined unchanged, so "C:\a" plus "b" gives "C:/a/b".
		root = root.replace("\\", "/");
		if (!root.endsWith("/")) {
			root = root + "/";
		}
		concat = root + concat;
		return concat;
	}

	/**
	 * 获取本地工程(localProjectPath配置)下WEB-INF/config中的文件路径
	 * 
	 * @param path
	 * @return
	 */
	public static String getWorkspaceLocalFilePath(String path) {
		String localProjectPath = MessageUtil.getSysMessage("localProjectPath");
		if (StringUtil.isNullOrEmpty(localProjectPath)) {
			throw new RMPRuntimeException("sysconfig.properties中必须配置本地项目路径localProjectPath");
		}
		String webRoot = MessageUtil.getSysMessage("localProjectWebRootPath", "WebRoot");
		if (StringUtil.isNullOrEmpty(webRoot)) {
			throw new RMPRuntimeException("sysconfig.properties中必须配置本地项目路径localProjectWebRootPath");
		}
		String localProjectWebRootPath = IoStreamUtil.concatPath(localProjectPath,
				webRoot);
		String localResourcePath = IoStreamUtil.concatPath(localProjectWebRootPath,
				"WEB-INF/config/");
		localResourcePath = localResourcePath.replace("/", FSP) + FSP;
		// Builds the same directory as getLocalFilePath, then resolves the joined path through
		// FileSystemResource to return its absolute form.
		Resource resource = new FileSystemResource(localResourcePath + path);
		File file = null;
		try {
			file = resource.getFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file.getAbsolutePath();
	}

	/**
	 * 关闭输入流；流为空时不做处理，关闭出错时打印异常
	 */
	public static void close(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void removeLocalFile(String filePath) {
		try {
			// Deletion uses getLocalFilePath, the workspace path; the boolean from delete is
			// ignored, and a missing setting raises an exception that is logged and swallowed
			// here.
			String realPath = getLocalFilePath(filePath);
			File myDelFile = new File(realPath);
			myDelFile.delete();
		} catch (Exception e) {
			logger.info("删除文件操作出错");
			e.printStackTrace();
		}
	}

	public static String getWebInfAppFilePath(String path) {
		ApplicationContext context = ContextHolder.getApplicationContext();
		// 取已有的config目录再拼接文件，文件可以尚不存在（如新写的数据源XML）
		Resource resource = context.getResource(FSP + "WEB-INF" + FSP
				+ "config");
		File file = null;
		try {
			file = resource.getFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Joining with the File(parent, child) constructor lets path name a file that does not
		// exist yet.
		return new File(file, path).getAbsolutePath();
	}
}
