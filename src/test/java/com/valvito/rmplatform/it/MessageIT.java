/*
 * Uploads attachments first; each accepted upload answers "ok,<id>". A message that refers to them
 * by comma-joined ids is then saved and found in the list and among current messages. Its form
 * must escape HTML, its detail must name both attachments, and one attachment must download byte
 * for byte. Status 0 then takes the message off the current list, and it is removed.
 */
package com.valvito.rmplatform.it;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A message with uploaded attachments saved, listed, shown as current, opened with its attachments and removed. */
public class MessageIT {

	@Test
	public void saveWithAttachmentsListShowAndRemove() throws Exception {
		WebClient web = new WebClient();
		web.login("admin", "admin");
		assertTrue(web.get("/message_execute.action").contains("url:\"message_list.action\""));
		assertTrue(web.get("/message_toForm.action").contains("<span id=\"sizelimit\">10MB</span>"));

		// Holds bytes 0 and 255, so any text decoding of the stored or downloaded file would
		// change them.
		byte[] file = { 'P', 0, 1, (byte) 255 };
		String a1 = web.upload("/message_uploadAttach.action", "upload", "one.txt", "first".getBytes("UTF-8"));
		String a2 = web.upload("/message_uploadAttach.action", "upload", "two.png", file);
		assertTrue(a1 + a2, a1.startsWith("ok,") && a2.startsWith("ok,"));
		// An .exe upload is refused with a type message instead of "ok,".
		assertTrue(web.upload("/message_uploadAttach.action", "upload", "run.exe", file).startsWith("附件类型不在"));

		String title = "itMessage" + System.nanoTime();
		// A date range around the present plus status 1 make the message current.
		String saved = web.post("/message_saveMessage.action", "messId", "", "messTitle", title, "messContent", "<b>one</b> Q&A",
				"startDate", "2000-01-01", "endDate", "2999-01-01", "status", "1", "attachids", a1.substring(3) + "," + a2.substring(3),
				"functype", "message");
		assertTrue(saved, saved.startsWith("ok,"));
		// substring(3) strips the "ok," prefix to leave the id, as it does for both attachment
		// answers.
		String id = saved.substring(3);
		assertTrue(web.get("/message_list.action?page=1&rows=10&messTitle=" + title).contains("\"total\":1"));
		assertTrue(web.get("/message_currentMessageList.action").contains(title));
		String form = web.get("/message_toForm.action?messId=" + id);
		// The content is stored as typed and escaped when written into the textarea.
		assertTrue(form.contains("value=\"" + title + "\"") && form.contains(">&lt;b&gt;one&lt;/b&gt; Q&amp;A</textarea>"));
		String detail = web.get("/message_showMessageDetail.action?messId=" + id);
		assertTrue(detail, detail.contains(title) && detail.contains("\"sfilename\":\"one.txt\"") && detail.contains("\"sfilename\":\"two.png\""));
		web.get("/message_downloadAttach.action?attachId=" + a2.substring(3));
		assertArrayEquals(file, web.bytes);

		// With status 0 the message leaves the current list even though its dates still cover the
		// present.
		web.post("/message_updateStatus.action", "status", "0", "messId", id);
		assertFalse(web.get("/message_currentMessageList.action").contains(title));
		web.post("/message_removeMessage.action", "messId", id);
		assertTrue(web.get("/message_list.action?page=1&rows=10&messTitle=" + title).contains("\"total\":0"));
	}
}
