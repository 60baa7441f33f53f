package com.valvito.rmplatform.web.taglib.date;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.servlet.jsp.JspException;

import org.junit.Test;

/** rich:date: a value that srcFormat cannot read is reported, not dropped with the field. */
public class DateTagTest {

	@Test
	public void valueNotInSrcFormatFailsTheTag() {
		DateTag tag = new DateTag();
		tag.setId("day");
		tag.setValue("2026/01/02");
		tag.setSrcFormat("yyyy-MM-dd");
		tag.setFormat("yyyy-MM-dd");
		try {
			tag.doEndTag();
			fail("the field was dropped silently");
		} catch (JspException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("2026/01/02"));
		}
	}
}
