/*
 * Runs an external script through the platform shell and turns its outcome into a message or an
 * exception. callScript launches the command and drains stderr on a side thread while it scans
 * stdout for an "@RET_MSG:" marker. It then waits for the exit code and records a flag under
 * "@RET_FLG" and a message under "@RET_MSG" in a map. execScript reads that map, returning the
 * message on flag "1" and throwing RMPRuntimeException for "0", "-1" and "-2".
 */
package com.valvito.rmplatform.security.util;

import com.valvito.rmplatform.exception.RMPRuntimeException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class CmdUtil {
	private static Logger log = Logger.getLogger(CmdUtil.class);
	private static String FSP = System.getProperty("file.separator");

	/**
	 * 执行脚本文件，并且抛出相应错误信息
	 * @param scriptname     脚本文件
	 * @return 输出信息
	 */
	public static String execScript(String scriptname) {
		// This default is returned only when callScript leaves the flag unset, which happens for a
		// negative exit code with no stderr output.
		String ret = "脚本执行过程出错,请检查脚本!";
		Map<String, String> retMap = callScript(scriptname);
		if ("1".equals(retMap.get("@RET_FLG"))) {
			// After a clean exit with no marker line on stdout, this is null.
			ret = retMap.get("@RET_MSG");
		} else if ("0".equals(retMap.get("@RET_FLG"))) {
			throw new RMPRuntimeException(retMap.get("@RET_MSG"));
		} else if ("-1".equals(retMap.get("@RET_FLG"))) {

			throw new RMPRuntimeException(retMap.get("@RET_MSG"));
		} else if ("-2".equals(retMap.get("@RET_FLG"))) {
			throw new RMPRuntimeException(retMap.get("@RET_MSG"));
		}
		return ret;
	}

	/**
	 * 执行脚本文件
	 * @param scriptname  脚本文件
	 * @return 输出信息
	 */
	private static Map<String, String> callScript(String scriptname) {
		Map<String, String> retMap = new HashMap<String, String>();

		String[] cmd = null;    //执行的程序命令的参数集合。
		String cmdLine = null;  //执行的程序命令行。
		
		BufferedReader br = null;
		BufferedReader input = null;

		try {
			log.debug("OS:" + System.getProperty("os.name"));
			String encoding = "utf-8";
			boolean iswindowos = false;
			// Windows runs the line through cmd /c and decodes output as GBK; other systems use
			// /bin/sh -c with UTF-8. A name containing ".pl" anywhere, such as "job.pl arg",
			// becomes " perl job.pl arg", and the whole line, arguments included, goes to the
			// shell as one string.
			if (System.getProperty("os.name").matches(".*[Ww]indows.*")) { 
				if (scriptname.contains(".pl")){
					cmdLine = " perl " + scriptname;
				}else{
					cmdLine = scriptname;
				}
				cmd = new String[] { "cmd", "/c", cmdLine };
				encoding = "gbk";
				iswindowos = true;
			} else {
				if (scriptname.contains(".pl")){
					cmdLine = " perl " + scriptname;
				}else{
					cmdLine = scriptname;
				}
				cmd = new String[] { "/bin/sh", "-c", cmdLine };
			}

			log.info(Arrays.toString(cmd));
			Runtime runtime = Runtime.getRuntime();
			Process process = runtime.exec(cmd);

			// 查看内存信息
			log.debug("Total Memory:" + Runtime.getRuntime().totalMemory());
			log.debug("Max Memory:" + Runtime.getRuntime().maxMemory());
			log.debug("Free Memory:" + Runtime.getRuntime().freeMemory());

			String line = null;

			InputStream stderr = process.getErrorStream();
			InputStreamReader isr = new InputStreamReader(stderr, encoding);
			br = new BufferedReader(isr);
			final BufferedReader errReader = br;
			final StringBuilder sb = new StringBuilder();
			// Stderr is drained in its own thread while stdout is read, so neither pipe can fill up
			// and block the script.
			Thread errThread = new Thread() {
				public void run() {
					String errLine;
					try {
						while ((errLine = errReader.readLine()) != null) {
							log.info(errLine);
							sb.append(errLine).append("\n");
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			};
			errThread.start();

			java.io.InputStreamReader reader = new java.io.InputStreamReader(process.getInputStream(), encoding);
			input = new BufferedReader(reader);
			while ((line = input.readLine()) != null) {
				log.info(line);
				// If several lines carry the marker, the last one wins; for "step2 @RET_MSG:done"
				// the message becomes "done".
				int retMsgIdx = line.indexOf("@RET_MSG:");
				if (retMsgIdx != -1) {
					String retMsg = line.substring(retMsgIdx + "@RET_MSG:".length(), line.length());
					retMap.put("@RET_MSG", retMsg);
				}
			}

			// Joining before reading sb ensures all stderr text has been collected, since the side
			// thread is its only writer.
			errThread.join();
			boolean flag = sb.length() > 0;
			// Any stderr text at all sets flag "-2" and replaces the marker message, whatever the
			// exit code.
			if (flag) {
				retMap.put("@RET_FLG", "-2");
				retMap.put("@RET_MSG", sb.toString());
			}

			process.waitFor();
			int exitValue = process.exitValue();
			// Exit 0 gives "1" and a positive exit gives "0", but only when stderr was empty.
			if (exitValue == 0 && !flag) {
				retMap.put("@RET_FLG", "1");
			} else if (exitValue > 0 && !flag) {
				retMap.put("@RET_FLG", "0");
			}
			// Exit 1 on Windows or 137 elsewhere overrides any earlier flag and message with "-2"
			// and the stop notice.
			if (iswindowos && exitValue == 1
					|| !iswindowos && exitValue == 137) {
				retMap.put("@RET_FLG", "-2");
				retMap.put("@RET_MSG", "TASKSTOP:脚本执行过程被停止！");
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			// An exception while starting or reading the process yields flag "-1" with the
			// exception's message.
			retMap.put("@RET_FLG", "-1");
			retMap.put("@RET_MSG", e.getMessage());
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return retMap;
	}

	public static void main(String[] args) throws Exception, InterruptedException {
		System.out.println(execScript("c:\\param.bat aaa"));
	}
}
