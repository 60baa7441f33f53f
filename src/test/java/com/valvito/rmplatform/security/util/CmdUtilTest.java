package com.valvito.rmplatform.security.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.valvito.rmplatform.exception.RMPRuntimeException;

import org.junit.Test;

/** How the project scripts' output is read: the last @RET_MSG line, and exit code or error output as failures. */
public class CmdUtilTest {

	@Test
	public void scriptMessageExitCodeAndErrorOutput() {
		// The last @RET_MSG line wins.
		assertEquals("created", CmdUtil.execScript("echo step; echo @RET_MSG:first; echo @RET_MSG:created"));
		assertFails("echo @RET_MSG:user exists; exit 1", "user exists");
		// Output on stderr fails the run even with exit 0, and its text, trailing newline kept,
		// replaces the @RET_MSG message.
		assertFails("echo @RET_MSG:ok; echo broken >&2", "broken\n");
	}

	private static void assertFails(String script, String message) {
		try {
			CmdUtil.execScript(script);
			fail(script);
		} catch (RMPRuntimeException e) {
			assertEquals(message, e.getMessage());
		}
	}
}
