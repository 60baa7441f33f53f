package com.valvito.rmplatform.util;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

/** The labels the metadata console writes into the project's WEB-INF/config/msg are read back, also after a rewrite. */
public class MessageUtilTest {

	@Test
	public void labelsWrittenByTheConsoleAreRead() {
		String file = "src/main/webapp/WEB-INF/config/msg/jsp_message_zh_CN.properties";
		// A fresh key is needed because the test writes into the project's real file and leaves
		// the key there.
		String key = "model.t" + System.nanoTime();
		MessageUtil.writeMessage(file, Collections.singletonMap(key, new String[] {"参数表", "br_and_comment"}), null);
		assertEquals("参数表", MessageUtil.getMessage(key));
		// Rewriting the same key must replace the value read back.
		MessageUtil.writeMessage(file, Collections.singletonMap(key, new String[] {"参数", null}), null);
		assertEquals("参数", MessageUtil.getMessage(key));
	}
}
