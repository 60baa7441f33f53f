/*
 * Renders rich:label tags by calling the private outHtml method through reflection and checks the
 * text inside the label element: a number without zoom keeps its leading zeros, and a zoom of 100
 * turns 1.5 into 150.0.
 */
package com.valvito.rmplatform.web.taglib.html;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/** rich:label: a number is shown as given unless a zoom or format changes it. */
public class LabelTagTest {

	private static String html(String value, String zoom) throws Exception {
		LabelTag tag = new LabelTag();
		tag.setId("amount");
		tag.setValue(value);
		tag.setZoom(zoom);
		// outHtml is private, so setAccessible is needed before invoke can call it from outside
		// the class.
		Method outHtml = LabelTag.class.getDeclaredMethod("outHtml");
		outHtml.setAccessible(true);
		return (String) outHtml.invoke(tag);
	}

	@Test
	public void numberKeepsItsTextWithoutZoom() throws Exception {
		// 007 must come out as given, not as 7.
		String plain = html("007", null);
		assertTrue(plain, plain.endsWith(">007</label>"));
		String zoomed = html("1.5", "100");
		assertTrue(zoomed, zoomed.endsWith(">150.0</label>"));
	}
}
