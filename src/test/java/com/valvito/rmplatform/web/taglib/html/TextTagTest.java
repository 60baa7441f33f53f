/*
 * Builds the same rich:text tag twice, without zoom and with zoom "100", and checks the HTML that
 * prepareText returns.
 */
package com.valvito.rmplatform.web.taglib.html;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** rich:text: a plain field keeps its own onblur/onfocus; a zoomed one shows value x zoom and parses back first. */
public class TextTagTest {

	/**
	 * Only the zoom differs between the two tags, so any difference in the output comes from
	 * zooming; null gives the plain field.
	 */
	private TextTag tag(String zoom) {
		TextTag tag = new TextTag();
		tag.setId("amount");
		tag.setName("amount");
		tag.setValue("1.5");
		tag.setZoom(zoom);
		tag.setOnblur("check()");
		tag.setOnfocus("mark()");
		return tag;
	}

	@Test
	public void focusEventsOfPlainAndZoomedFields() throws Exception {
		String plain = tag(null).prepareText();
		assertTrue(plain, plain.contains(" onblur=\"check()\" onfocus=\"mark()\"") && plain.contains("value=\"1.5\""));

		// With zoom 100, the value 1.5 is shown as 150.0 in amount_showValueId, while the hidden
		// input keeps the raw 1.5 under the field's own id.
		String zoomed = tag("100").prepareText();
		assertTrue(zoomed, zoomed.contains("id=\"amount_showValueId\"") && zoomed.contains("value=\"150.0\""));
		assertTrue(zoomed.contains(" onblur=\"_number_parser(this.value,100,amount);check();\""));
		assertTrue(zoomed.contains("<input type=\"hidden\" id=\"amount\" name=\"amount\" value=\"1.5\""));
		assertTrue(zoomed.contains("var amount = new Text();"));
	}
}
