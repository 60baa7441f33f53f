/*
 * Contains two tests, each making its own model of the parameter entity and removing it at the
 * end. One works through the XML query transaction pages, the other through the database ones.
 * Each saves a transaction with a condition and list columns, has the id refused as a duplicate,
 * drops the condition and deletes the transaction. Names come from nanoTime modulo 10^8, so runs
 * do not clash. Values such as transUuid and the uuid are cut from the returned HTML, so later
 * steps depend on the page markup.
 */
package com.valvito.rmplatform.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Query transactions on models of the parameter table (XML and database): saved with conditions and columns, a ticked condition removed, the id checked unique by the form's check, removed. */
public class QueryTransIT {

	@Test
	public void queryTransactionIsSavedListedCheckedAndRemoved() throws Exception {
		WebClient web = new WebClient();
		web.login("admin", "admin");
		String model = "q" + System.nanoTime() % 100000000;
		String[] m = MetaModelConsoleIT.with("modelName", model, "className", "com.valvito.rmplatform.security.entity.ParamConfig");
		web.post("/consoleMetaModelXml_save.action", m);
		web.post("/consoleMetaModelXml_loadField.action", m);
		// The form offers paramValue only once loadField has filled the model's fields.
		assertTrue(web.get("/queryTransFromXml_toForm.action?modelName=" + model).contains("value=\"paramValue\""));

		String trans = "T" + model;
		String saved = web.post("/queryTransFromXml_saveQueryTransWithFields.action", "modelName", model, "transType", "QUERY",
				"transId", trans, "transName", "参数查询" + model, "queryFields", "paramId", "viewLabelparamId", "参数编号",
				"queryModeparamId", "EXACT", "viewTypeparamId", "text", "viewSingleFlagparamId", "0", "listFields", "paramId", "listFields", "paramValue");
		assertEquals(200, web.status);
		assertTrue(saved, saved.contains("value=\"" + trans + "\""));
		assertTrue(web.get("/queryTransFromXml_list.action?modelName=" + model).contains("<td>" + trans + "</td>"));
		assertTrue(!web.get("/metaModelXml_query.action?transId=" + trans).contains("errorMessage"));
		// The form wires its id check to EstimateOnlyById. Posting the saved id with isEdit false
		// gets the duplicate message back.
		assertTrue(web.get("/queryTransFromXml_toForm.action?modelName=" + model).contains("/rmplatform/queryTransFromXml_EstimateOnlyById.action"));
		assertTrue(web.post("/queryTransFromXml_EstimateOnlyById.action", "transId", trans, "transName", "x", "isEdit", "false")
				.contains("交易编号不许重复"));
		// the same id posted as a new one is turned back, and so is the form that comes back when submitted
		for (String save : new String[] { "/queryTransXml_saveUpdateTrans.action", "/queryTrans_saveTrans.action" }) {
			// isAdd marks this post as a new transaction, so the existing id is refused and the
			// page carries transError.
			String again = web.post(save, "modelName", model, "transType", "QUERY", "transId", trans, "transName", "other", "isAdd", "isAdd");
			assertTrue(again, again.contains("id=\"transError\""));
			// The refused page's form action and isAdd value are read back and submitted
			// unchanged. The list must still show the first name, not "other".
			web.post(again.replaceAll("(?s).*<form action=\"/rmplatform([^\"]*)\".*", "$1"), "modelName", model, "transType", "QUERY",
					"transId", trans, "transName", "other", "isAdd", again.replaceAll("(?s).*name=\"isAdd\" value=\"([^\"]*)\".*", "$1"));
			String stored = web.get("/queryTransFromXml_list.action?modelName=" + model);
			assertTrue(save + stored, stored.contains("<td>" + trans + "</td><td>参数查询" + model + "</td>"));
		}
		// A condition's key is transId and property joined by a bar, e.g. "Tq123|paramId".
		String key = trans + "|paramId";
		assertTrue(web.post("/queryTransXml_updateTransDetails.action", "modelName", model, "transId", trans)
				.contains("name=\"deleteQueryString\" value=\"" + key + "\" onclick=\"keep(this)\""));
		// Posting the key as deleteQueryString ticks it, and the page returns it as pkString.
		String ticked = web.post("/queryTransXml_updateTransDetails.action", "modelName", model, "transId", trans, "deleteQueryString", key);
		assertTrue(ticked, ticked.contains("name=\"pkString\" value=\"" + key + "\""));

		// Removal by GET answers with the list page, which must no longer show the transaction.
		String list = web.get("/queryTransFromXml_remove.action?modelName=" + model + "&transId=" + trans);
		assertTrue(list, list.contains("id=\"trans\"") && !list.contains("<td>" + trans + "</td>"));
		web.get("/consoleMetaModelXml_remove.action?modelNames=" + model);
	}

	@Test
	public void databaseQueryTransactionIsSavedCheckedAndRemoved() throws Exception {
		WebClient web = new WebClient();
		web.login("admin", "admin");
		String model = "h" + System.nanoTime() % 100000000;
		// The class name carries the model name, so each run names a different class.
		String[] m = MetaModelConsoleIT.with("modelName", model, "className", "com.valvito.demopkg.sec.entity.H" + model);
		web.post("/metaModelDB_save.action", m);
		// The uuid that the save assigned is read from the form's hidden field and added to the
		// loadField post.
		String uuid = web.get("/metaModelDB_toForm.action?modelName=" + model).replaceAll("(?s).*name=\"uuid\"[^>]*value=\"([^\"]+)\".*", "$1");
		web.post("/metaModelDB_loadField.action", MetaModelConsoleIT.plus(m, "uuid", uuid));

		String trans = "H" + model;
		// checkboxName 1 ticks condition 1, propertyName1. checkboxNames 1 picks list column 1,
		// listpropertyName1.
		String form = web.post("/queryTransHbn_saveQueryTransWithFields.action", "modelName", model, "transType", "QUERY", "transId", trans,
				"transName", "参数" + model, "transUuid", "", "checkboxName", "1", "propertyName1", "paramId", "queryMode", "EXACT",
				"viewType", "text", "viewSingleFlag", "0", "checkboxNames", "1", "listpropertyName1", "paramValue", "viewwidths1", "100", "formviewType", "text");
		assertTrue(form, form.contains("value=\"" + trans + "\""));
		// saved again with no condition ticked, the stored condition is gone
		form = web.post("/queryTransHbn_saveQueryTransWithFields.action", "modelName", model, "transType", "QUERY", "transId", trans,
				"transName", "参数" + model, "transUuid", form.replaceAll("(?s).*name=\"transUuid\" value=\"([^\"]+)\".*", "$1"),
				"checkboxName", "", "checkboxNames", "1", "listpropertyName1", "paramValue", "viewwidths1", "100", "formviewType", "text");
		// The empty checkboxName value on the returned form shows that no condition is stored.
		assertTrue(form, form.contains("name=\"checkboxName\" class=\"input_eq2\" value=\"\""));
		assertTrue(web.get("/queryTransHbn_toForm.action?modelName=" + model).contains("/rmplatform/queryTransHbn_EstimateOnlyById.action"));
		// With an empty uuid, as for a new transaction, the id just saved gets "false".
		assertEquals("false", web.get("/queryTransHbn_EstimateOnlyById.action?transId=" + trans + "&uuid="));
		String list = web.get("/queryTransHbn_removeQueryTrans.action?modelName=" + model + "&transId=" + trans);
		assertTrue(list, list.contains("id=\"trans\"") && !list.contains("<td>" + trans + "</td>"));
		// Removes the model this test made.
		web.post("/metaModelDB_remove.action", "modelName2deploy", model);
	}
}
