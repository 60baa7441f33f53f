package com.valvito.rmplatform.it;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J15: a message with attachment links saved, listed, shown as current, opened with its attachments and removed. */
public class MessageIT {

	@Test
	public void saveWithAttachmentsListShowAndRemove() throws Exception {
		WebClient web = new WebClient();
		web.login("admin", "admin");
		assertTrue(web.get("/message_execute.action").contains("url:\"message_list.action\""));
		assertTrue(web.get("/message_toForm.action").contains("<span id=\"sizelimit\">10MB</span>"));

		String title = "itMessage" + System.nanoTime();
		String saved = web.post("/message_saveMessage.action", "messId", "", "messTitle", title, "messContent", "text",
				"startDate", "2000-01-01", "endDate", "2999-01-01", "status", "1", "attachids", "A1,A2", "functype", "message");
		assertTrue(saved, saved.startsWith("ok,"));
		String id = saved.substring(3);
		assertTrue(web.get("/message_list.action?page=1&rows=10&messTitle=" + title).contains("\"total\":1"));
		assertTrue(web.get("/message_currentMessageList.action").contains(title));
		assertTrue(web.get("/message_toForm.action?messId=" + id).contains("value=\"" + title + "\""));
		assertTrue(web.get("/message_showMessageDetail.action?messId=" + id).contains(title));

		web.post("/message_updateStatus.action", "status", "0", "messId", id);
		assertFalse(web.get("/message_currentMessageList.action").contains(title));
		web.post("/message_removeMessage.action", "messId", id);
		assertTrue(web.get("/message_list.action?page=1&rows=10&messTitle=" + title).contains("\"total\":0"));
	}
}
