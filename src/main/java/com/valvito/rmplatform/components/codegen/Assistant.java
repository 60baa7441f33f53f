/*
 * Creates an empty file at the given path, first making any missing parent directories; a file
 * that already exists is left as it is.
 */
package com.valvito.rmplatform.components.codegen;

import java.io.File;
import java.io.IOException;

/**
 * 代码生成辅助工具
 */
public class Assistant {

	/**
	 * 创建文件，不存在的上级目录一并创建；文件已存在时不做处理
	 * @param path 文件路径
	 */
	public static void createNewFile(String path) throws IOException {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		file.createNewFile();
	}
}
