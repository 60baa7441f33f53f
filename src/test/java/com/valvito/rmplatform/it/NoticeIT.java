/*
 * Saves a notice with status 0 for ORG_ROOT and takes its id from the list JSON. The notice is not
 * current until its status is set to 1. The test then checks the organ tree's mark, the form's
 * organ, the escaped content, the date script and the detail page. Finally the notice is removed
 * and must be absent from both the list and the current notices.
 */
package com.valvito.rmplatform.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A notice saved for the user's organ, published, shown as a current notice, unpublished and removed. */
public class NoticeIT {

	@Test
	public void saveForOrganPublishShowAndRemove() throws Exception {
		WebClient web = new WebClient();
		web.login("admin", "admin");
		assertTrue(web.get("/notice_execute.action").contains("url:\"notice_list.action\""));

		String title = "itNotice" + System.nanoTime();
		// A save answers the text "ok".
		assertEquals("ok", web.post("/notice_saveNotice.action", "noticeId", "", "noticeTitle", title, "noticeContent", "<b>one</b> Q&A",
				"startDate", "2000-01-01 00:00:00", "endDate", "2999-01-01 00:00:00", "status", "0", "organId", "ORG_ROOT"));
		String rows = web.get("/notice_list.action?page=1&rows=10&noticeTitle=" + title);
		assertTrue(rows, rows.contains("\"total\":1"));
		// The greedy .* makes this take the last noticeId in the body; with a total of 1 that is
		// the only one.
		String id = rows.replaceAll(".*\"noticeId\":\"([^\"]+)\".*", "$1");
		// Status 0 keeps the notice off the current list even though its dates cover the present.
		assertFalse(web.get("/notice_currentNoticeList.action").contains(title));

		web.post("/notice_updateStatus.action", "status", "1", "noticeId", id);
		assertTrue(web.get("/notice_currentNoticeList.action").contains(title));
		// The organ tree marks the organ the notice was saved for.
		assertTrue(web.get("/notice_loadNoticeOrganTree.action?noticeId=" + id).contains("\"checked\":true"));
		String form = web.get("/notice_toForm.action?noticeId=" + id);
		assertTrue(form.contains("name=\"organId\" value=\"ORG_ROOT\""));
		assertTrue(form, form.contains(">&lt;b&gt;one&lt;/b&gt; Q&amp;A</textarea>"));
		// The form's script formats dates as yyyy-MM-dd HH:mm:ss, the same format the save above
		// posts.
		assertTrue("dates posted back as yyyy-MM-dd HH:mm:ss", form.contains("return y+'-'+(m<10?('0'+m):m)+'-'+(d<10?('0'+d):d)+' '+"));
		assertTrue(web.get("/notice_showNoticeDetail.action?noticeId=" + id).contains(title));

		web.post("/notice_removeNotice.action", "noticeId", id);
		assertTrue(web.get("/notice_list.action?page=1&rows=10&noticeTitle=" + title).contains("\"total\":0"));
		assertFalse(web.get("/notice_currentNoticeList.action").contains(title));
	}
}
