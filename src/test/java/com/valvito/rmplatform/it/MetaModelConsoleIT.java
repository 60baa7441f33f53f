/*
 * Drives the metadata-model console over HTTP as a logged-in admin. It creates an XML-stored model
 * and a database-stored model over the same parameter table, edits one field of each, moves a
 * field of the database model up, deploys that model to XML and finally removes both. Each step
 * asserts on the returned HTML, so later steps depend on the server state that earlier posts left.
 * The helpers build request parameter arrays from the shared TABLE prefix and read form values out
 * of pages.
 */
package com.valvito.rmplatform.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A model of the parameter table in each store, a field of each edited (and one moved up), the database model deployed to XML, then removed. */
public class MetaModelConsoleIT {

	/**
	 * Name/value pairs sent with every model save and load: keys and values alternate, so the
	 * array stays even-length when with or plus appends more pairs.
	 */
	private static final String[] TABLE = {"tableName", "SYS_SEC_PARAM_CONFIG", "module", "sec", "comment", "参数"};

	@Test
	public void modelsInBothStoresAreMadeEditedDeployedAndRemoved() throws Exception {
		WebClient web = new WebClient();
		web.login("admin", "admin");
		// A suffix from the low eight decimal digits of nanoTime keeps the model name apart across
		// runs, e.g. nanoTime 123456789012 gives x56789012.
		String xml = "x" + System.nanoTime() % 100000000;
		web.post("/consoleMetaModelXml_save.action", with("modelName", xml, "className", "com.valvito.demopkg.sec.entity.X" + xml));
		String detail = web.post("/consoleMetaModelXml_loadField.action", with("modelName", xml, "className", "com.valvito.demopkg.sec.entity.X" + xml));
		// Loading fields reads the table's columns, so the paramValue property mapped to
		// PARAM_VALUE must appear in the field table.
		assertTrue(detail, detail.contains("<td>paramValue</td><td>PARAM_VALUE</td>"));
		// Each *Old key carries the value before the edit; here only comment and labelName change,
		// so the field list should then show the new label text.
		web.post("/metaModelFieldXml_save.action", "modelName", xml, "propertyName", "paramId", "propertyNameOld", "paramId",
				"propertyType", "java.lang.String", "propertyTypeOld", "java.lang.String", "refTypeOld", "", "dbcolumn", "PARAM_ID",
				"comment", "参数编号", "label", "field.paramId", "labelOld", "field.paramId", "labelName", "参数编号", "labelNameOld", "", "useFlag", "1");
		assertTrue(web.get("/consoleMetaModelXml_fieldList.action?modelName=" + xml).contains("<td>参数编号</td>"));
		assertTrue(web.get("/consoleMetaModelXml_toForm.action?modelName=" + xml).contains("<td>paramValue</td><td>PARAM_VALUE</td>"));

		String db = "d" + System.nanoTime() % 100000000;
		String[] dbModel = with("modelName", db, "className", "com.valvito.demopkg.sec.entity.D" + db);
		web.post("/metaModelDB_save.action", dbModel);
		String form = web.get("/metaModelDB_toForm.action?modelName=" + db);
		// The database model's uuid is only known to the server, so it is read from the edit form
		// and passed to the later loadField and deploy calls.
		String uuid = value(form, "uuid");
		// An unknown column in multiSql must come back as an error message in the page, not as a
		// failed request.
		String badSql = web.post("/metaModelDB_loadField.action", plus(dbModel, "uuid", uuid, "multiSql", "select NO_SUCH_COLUMN from SYS_SEC_PARAM_CONFIG"));
		assertTrue(badSql, badSql.contains("通过sql获取其字段时发生异常"));
		// Without multiSql the fields are read from the table itself, which creates the paramValue
		// field edited next.
		web.post("/metaModelDB_loadField.action", plus(dbModel, "uuid", uuid));
		String field = web.get("/metaModelField_toForm.action?modelName=" + db + "&propertyName=paramValue");
		web.post("/metaModelField_save.action", "modelName", db, "uuid", value(field, "uuid"), "view.uuid", value(field, "view.uuid"),
				"model.uuid", value(field, "model.uuid"), "propertyName", "paramValue", "propertyNameOld", "paramValue",
				"propertyType", "java.lang.String", "propertyTypeOld", "java.lang.String", "refTypeOld", "", "dbcolumn", "PARAM_VALUE",
				"comment", "参数值", "label", "field.paramValue", "labelOld", "field.paramValue", "labelName", "参数值", "labelNameOld", "",
				"type", "text", "useFlag", "1");
		assertTrue(web.get("/metaModelDB_toForm.action?modelName=" + db).contains("<td>参数值</td>"));
		// Keeps only the path, without the /rmplatform prefix, of the link that moves the field
		// with orderFlag 2 up; if no link matches, replaceAll leaves the whole page.
		String up = web.get("/metaModel_toForm.action?modelName=" + db).replaceAll("(?s).*href=\"/rmplatform([^\"]*orderFlag=2&isUp=true)\".*", "$1");
		// A move answers an empty body.
		assertEquals("", web.post(up));
		String moved = web.get("/metaModel_toForm.action?modelName=" + db);
		// After the move, paramId is listed before uuid.
		assertTrue(moved, moved.indexOf("<td>paramId</td>") < moved.indexOf("<td>uuid</td>"));
		// entityMapping=1 deploys the database model to the XML store, which is why its name then
		// shows in both lists.
		web.post("/metaModelDB_deployToXml.action", plus(dbModel, "uuid", uuid, "entityMapping", "1"));
		assertTrue(web.get("/metaModelDB_list.action").contains("<td>" + db + "</td>"));
		assertTrue(web.get("/consoleMetaModelXml_list.action").contains("<td>" + db + "</td>"));

		web.get("/consoleMetaModelXml_remove.action?modelNames=" + xml);
		web.post("/metaModelDB_remove.action", "modelName2deploy", db);
		// deploying with no model ticked leads back to the list
		for (String act : new String[] { "metaModelDB", "metaModel" }) {
			web.post("/" + act + "_deployAll.action");
			// web.status and web.location hold the answer to the post just made.
			assertEquals(act, 302, web.status);
			assertTrue(web.location, web.location.endsWith("/" + act + "_list.action"));
		}
		String list = web.get("/consoleMetaModelXml_list.action");
		// Both removes must have taken effect: neither model name appears as a cell in the XML
		// model list.
		assertTrue(!list.contains("<td>" + xml + "</td>") && !list.contains("<td>" + db + "</td>"));
	}

	private static String value(String page, String name) {
		// The leading greedy .* makes the last element with that name and a non-empty value win;
		// dots in names such as view.uuid are escaped to match literally. If nothing matches, the
		// whole page is returned.
		return page.replaceAll("(?s).*name=\"" + name.replace(".", "\\.") + "\"[^>]*value=\"([^\"]+)\".*", "$1");
	}

	/**
	 * Prefixes the table pairs, e.g. with("modelName", "x1") gives eight strings: the six of
	 * TABLE, then modelName and x1.
	 */
	static String[] with(String... more) {
		return plus(TABLE, more);
	}

	/**
	 * Joins two arrays into a new one of length a.length + b.length, leaving both inputs
	 * unchanged; used to append uuid and other pairs to a model's parameters.
	 */
	static String[] plus(String[] a, String... b) {
		String[] r = new String[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
}
