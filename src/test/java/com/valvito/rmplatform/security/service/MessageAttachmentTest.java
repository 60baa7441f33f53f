/*
 * Loads the test Spring context once per class and saves attachments through AttachmentService,
 * each with a mapping that ties it to a message id under func type message. Two attachments go to
 * MESS1, one with a null size, and one to MESS2; paging by funcid and turning the data into JSON
 * must return only MESS1's two, and the by-id lookup must keep the null size.
 */
package com.valvito.rmplatform.security.service;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JsonConfig;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.security.entity.Attachment;
import com.valvito.rmplatform.security.entity.AttachmentMapp;

/** A message's attachments, one without a size, are paged by the message id and written as JSON (MessageAction.toForm). */
public class MessageAttachmentTest {

	private static ClassPathXmlApplicationContext ctx;
	private static AttachmentService service;

	@BeforeClass
	public static void start() {
		ctx = new ClassPathXmlApplicationContext("system-test-context.xml");
		service = (AttachmentService) ctx.getBean("attachmentService");
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	/**
	 * saveAttach has to come first, since the mapping takes the attachment id it fills in.
	 */
	private static String attach(String name, Long size, String messId) {
		Attachment a = new Attachment();
		a.setSfilename(name);
		a.setFilesize(size);
		service.saveAttach(a);
		AttachmentMapp m = new AttachmentMapp();
		m.setAttachId(a.getAttachId());
		m.setFuncId(messId);
		m.setFuncType("message");
		service.saveAttachMapp(m);
		return a.getAttachId();
	}

	@Test
	public void attachmentsOfAMessageWithAndWithoutSize() {
		attach("plan.doc", 2048L, "MESS1");
		String unsized = attach("notes.txt", null, "MESS1");
		attach("other.txt", 1L, "MESS2");

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("funcid", "MESS1");
		// Page 1 with 20 rows, sorted on sfilename with false as the last argument; the expected
		// order, plan.doc before notes.txt, is descending by name.
		Page<Attachment> page = service.findAttachByPage(params, 1, 20, "sfilename", false);
		// An empty JsonConfig gives the default bean mapping, so the sized row's filesize comes
		// out as a number while the unsized one carries no size.
		JSONArray json = JSONArray.fromObject(page.getData(), new JsonConfig());
		assertEquals(2, json.size());
		assertEquals("plan.doc", json.getJSONObject(0).getString("sfilename"));
		assertEquals(2048L, json.getJSONObject(0).getLong("filesize"));
		assertEquals("notes.txt", json.getJSONObject(1).getString("sfilename"));

		// showMessageDetail reads them by id
		assertEquals(null, service.findAttachmentByAttachId(Collections.singletonList(unsized)).get(0).getFilesize());
	}
}
