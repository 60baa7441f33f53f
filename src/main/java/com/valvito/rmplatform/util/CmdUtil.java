/*
 * Runs an external script through the platform shell and returns its combined output lines as a
 * list, ending with a status line when there is one. Both exec methods use cmd /c on Windows and
 * /bin/sh -c elsewhere, merge stderr into stdout, read every line until the stream ends, and only
 * then wait for the exit code. Failures inside each method are reported as list entries starting
 * with "ERROR:" instead of being thrown.
 */
package com.valvito.rmplatform.util;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

public class CmdUtil {
	private static Logger log = Logger.getLogger(CmdUtil.class);
	/**
	 * Used only by execPerlBat to join the AUTO_SHDIR directory and the script name.
	 */
	private static String FSP = System.getProperty("file.separator");

	/***
	 * 执行脚本job
	 * @param scriptname
	 * @return
	 */
	public static List<String> execPerlBat(String scriptname) {
		// Holds the output lines in order, followed by at most one status line.
		List<String> plist = new ArrayList<String>();
		String[] cmd = null;
		String cmdLine = null;
		String path =System.getenv("AUTO_SHDIR");
		try {
			log.debug("OS:" + System.getProperty("os.name"));
			cmdLine = path + FSP + scriptname;
			if (System.getProperty("os.name").matches(".*[Ww]indows.*")) {
				// The command is prefixed with start, so cmd hands the script to a new console
				// window.
				cmd = new String[] {"cmd", "/c", "start " + cmdLine};
			} else {
				cmd = new String[] {"/bin/sh", "-c", cmdLine};
			}
			log.info(Arrays.toString(cmd));
			
			// Merging stderr into stdout lets one reader drain both streams from the child.
			Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			System.out.print(process);
			
			log.debug("Total Memory:" + Runtime.getRuntime().totalMemory()); 
			log.debug("Max Memory:" + Runtime.getRuntime().maxMemory()); 
			log.debug("Free Memory:" + Runtime.getRuntime().freeMemory()); 
			
			InputStreamReader reader = new InputStreamReader(
					process.getInputStream());
			LineNumberReader input = new LineNumberReader(reader);
			// 输出执行的命令信息
			String line;
			while ((line = input.readLine()) != null) {
				log.info(line);
				plist.add(line);
			}
			// waitFor runs after the loop has read the stream to its end.
			int exitCode = process.waitFor();
			// A nonzero exit appends "ERROR:exit code N". A zero exit appends "runnable success"
			// only when there was no output, so two output lines with exit 0 return just those two
			// lines.
			if (exitCode != 0) {
				plist.add("ERROR:exit code " + exitCode);
			} else if (plist.size() == 0) {
				plist.add("runnable success");
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			plist.add("ERROR:" + e.getMessage());
		}
		return plist;
	}
	
	/***
	 * 执行shell job
	 * @param scriptname
	 * @return
	 * @throws InterruptedException 
	 * @throws IOException 
	 */
	public static List<String> execShellBat(String scriptname) throws IOException, InterruptedException {
		List<String> plist = new ArrayList<String>();
		String[] cmd = null;
		String cmdLine = null;
			try {
				log.debug("OS:" + System.getProperty("os.name"));
				// The argument is used as a full command line with no directory prefix, so
				// "D:\\hello.bat aaa" passes aaa to the script.
				cmdLine =scriptname;
				if (System.getProperty("os.name").matches(".*[Ww]indows.*")) {
					cmd = new String[] {"cmd", "/c", cmdLine};
				} else {
					cmd = new String[] {"/bin/sh", "-c", cmdLine};
				}
				log.info("CMD:--->"+ Arrays.toString(cmd));
				Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
				log.debug("Total Memory:" + Runtime.getRuntime().totalMemory()); 
				log.debug("Max Memory:" + Runtime.getRuntime().maxMemory()); 
				log.debug("Free Memory:" + Runtime.getRuntime().freeMemory());
				InputStreamReader reader = new InputStreamReader(
						process.getInputStream());
				LineNumberReader input = new LineNumberReader(reader);
				// 输出执行的命令信息
				String line;
				while ((line = input.readLine()) != null) {
					log.info(line);
					plist.add(line);
				}
				int exitCode = process.waitFor();
				if (exitCode != 0) {
					log.error("脚本执行失败" + scriptname + " exit code:" + exitCode);
					plist.add("ERROR:exit code " + exitCode);
				} else {
					// Here the success line is added even after output lines.
					plist.add("runnable success");
					log.info("脚本执行成功" + scriptname);
				}
			} catch (Exception e) {
				log.debug("脚本执行失败" + scriptname);
				log.error(e.getMessage());
				plist.add("ERROR:" + e.getMessage());
			}
		return plist;
	}

	 public static void main(String[] args) throws Exception, InterruptedException {
		 System.out.println(CmdUtil.execShellBat("D:\\hello.bat aaa"));
	 }
}
