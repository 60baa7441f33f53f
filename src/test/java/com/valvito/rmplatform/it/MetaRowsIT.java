/*
 * Both tests log in and build unique names from nanoTime. The first creates a ParamModel and takes
 * its rows through the XML-store actions: save, refusal of a duplicate or empty key, list, edit,
 * audit, Excel export, template and import. It then reads and edits the same rows through the
 * database store and metaModelCrud and removes them all, while m.remove() in finally drops the
 * model. The second registers models over users and notices, gives notices a select field that
 * refers to users, and checks the blank form's options and that 清空 deletes notice rows.
 */
package com.valvito.rmplatform.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

/**
 * Rows of a model over the parameter table (pages with the tag library's tags) through the Struts actions
 * metaModelXml_* (XML store), metadataHbn_* (database store) and metaModelCrud_*; the blank form and 清空 of a
 * model over the notices.
 */
public class MetaRowsIT {

	@Test
	public void rowsAreSavedListedEditedExportedImportedAndRemoved() throws Exception {
		WebClient web = new WebClient();
		web.login("admin", "admin");
		// Every paramId in this test starts with "r"+sfx, and the query filters on that prefix;
		// the asserted counts show it lists only this run's rows.
		String sfx = Long.toString(System.nanoTime() % 1000000);
		ParamModel m = new ParamModel(web, sfx);
		try {
			// q is reused wherever the test needs this run's rows as the XML transaction lists
			// them.
			String q = "/metaModelXml_query.action?modelName=" + m.name + "&transId=" + m.xmlTrans + "&paramId=r" + sfx;
			// A successful save answers the text "null"; a failed one answers with errorMsg or a
			// message.
			assertEquals("null", web.post("/metaModelXml_saveListItem.action", "modelName", m.name, "uuid", "",
					"paramId", "r" + sfx + "a", "paramValue", "one", "status", "1"));
			web.post("/metaModelXml_saveListItem.action", "modelName", m.name, "uuid", "", "paramId", "r" + sfx + "b",
					"paramValue", "two", "status", "1");
			assertTrue(web.post("/metaModelXml_saveListItem.action", "modelName", m.name, "uuid", "", "paramId",
					"r" + sfx + "a", "paramValue", "again", "status", "1").contains("errorMsg"));
			assertTrue(web.post("/metaModelXml_saveListItem.action", "modelName", m.name, "uuid", "", "paramId", "",
					"paramValue", "none").contains("不允许为空"));
			// The count is taken over rows matching all the given fields, here key a with status
			// 1.
			assertTrue(web.get("/metaModelXml_checkModelDataExist.action?modelName=" + m.name + "&paramId=r" + sfx + "a&status=1")
					.contains("\"count\":1"));

			String page = web.get(q);
			assertEquals(200, web.status);
			// paramIdqf is the query field for paramId, and the page reports a total of 2.
			assertTrue(page.contains("id=\"paramIdqf\"") && page.contains("共计:<font color=\"#ff6600\">2</font>"));
			assertTrue(ParamModel.cell(page, "one") && ParamModel.cell(page, "two"));
			// The ids come in page order; the form check below shows that ids.get(0) is the row
			// holding "one".
			List<String> ids = ParamModel.ids(page);
			assertEquals(2, ids.size());
			assertTrue(web.get("/metaModelXml_toForm.action?modelName=" + m.name + "&uuid=" + ids.get(0))
					.contains("value=\"one\""));
			web.post("/metaModelXml_saveListItem.action", "modelName", m.name, "uuid", ids.get(0), "paramId",
					"r" + sfx + "a", "paramValue", "uno", "status", "1");
			assertTrue(ParamModel.cell(web.get(q), "uno"));
			// Saving row b under row a's key is refused, so the key must stay unique across rows
			// as well as on insert.
			assertTrue(web.post("/metaModelXml_saveListItem.action", "modelName", m.name, "uuid", ids.get(1), "paramId",
					"r" + sfx + "a", "paramValue", "two", "status", "1").contains("不能保存该记录"));

			// Audit answers with a redirect back to the model's query page.
			web.post("/metaModelXml_audit.action", "modelName", m.name, "uuid", ids.get(0), "valid", "1");
			assertTrue(web.location, web.status == 302 && web.location.contains("metaModelXml_query.action?modelName=" + m.name));

			web.get("/metaModelXml_download.action?modelName=" + m.name + "&transId=" + m.xmlTrans + "&paramId=r" + sfx);
			assertEquals(200, web.status);
			byte[] xls = web.bytes;
			// 0xD0 is the first byte of the OLE2 header of an .xls file; the mask compares it as
			// unsigned.
			assertTrue(web.body, xls.length > 0 && (xls[0] & 0xff) == 0xd0);
			web.get("/metaModelXml_downloadTemplate.action?modelName=" + m.name + "&transId=" + m.xmlTrans);
			assertEquals((byte) 0xd0, web.bytes[0]);
			// The template is kept as a workbook so that rows can be filled in below.
			HSSFWorkbook template = new HSSFWorkbook(new ByteArrayInputStream(web.bytes));
			assertTrue(web.get("/metaModelXml_toImportForm.action?modelName=" + m.name).contains("changeImport"));
			// the export read back: both rows are found by their business key and updated, none added
			web.upload("/metaModelXml_changeImport.action", "file", "rows.xls", xls, "modelName", m.name, "importMode", "0");
			assertEquals(200, web.status);
			assertTrue(web.body, web.body.contains("id=\"rowCount\""));
			// The same ids, in the same order, show that the import updated rows without adding
			// any.
			assertEquals(ids, ParamModel.ids(web.get(q)));
			// the template filled with two new rows, the key cell left empty and typed: both are added
			for (int r = 2; r < 4; r++) {
				// Rows 2 and 3 go on the first sheet: column 0 is the key, column 1 a paramId that
				// still matches the r+sfx filter, and column 2 the value.
				HSSFRow row = template.getSheetAt(0).createRow(r);
				row.createCell(0).setCellValue(r == 2 ? "" : "typed" + sfx);
				row.createCell(1).setCellValue("r" + sfx + "n" + r);
				row.createCell(2).setCellValue("new");
			}
			ByteArrayOutputStream filled = new ByteArrayOutputStream();
			template.write(filled);
			web.upload("/metaModelXml_changeImport.action", "file", "new.xls", filled.toByteArray(), "modelName", m.name, "importMode", "0");
			// rowCount 2 reports that both template rows were added.
			assertTrue(web.body, web.body.contains("<p id=\"rowCount\">2</p>"));
			List<String> added = ParamModel.ids(web.get(q));
			assertEquals(4, added.size());
			// removeAll leaves only the two new ids, and both are removed in one post by repeating
			// the uuid parameter.
			added.removeAll(ids);
			web.post("/metaModelXml_removeListItem.action", "modelName", m.name, "logic", "false", "uuid", added.get(0), "uuid", added.get(1));

			// the same rows through the database store and through MetaModelCrudAction
			String hbn = web.get("/metadataHbn_query.action?modelName=" + m.name + "&paramId=r" + sfx);
			// The database store lists the same two rows as the XML store.
			assertEquals(hbn, ids.size(), ParamModel.ids(hbn).size());
			assertTrue(web.get("/metadataHbn_toForm.action?modelName=" + m.name + "&uuid=" + ids.get(1))
					.contains("value=\"two\""));
			web.post("/metadataHbn_saveListItem.action", "modelName", m.name, "uuid", ids.get(1), "paramId",
					"r" + sfx + "b", "paramValue", "dos", "status", "1");
			// The database-store save answers with a redirect.
			assertEquals(302, web.status);
			assertTrue(ParamModel.cell(web.get("/metaModelCrud_query.action?modelName=" + m.name + "&paramId=r" + sfx), "dos"));
			web.post("/metaModelXml_saveListItem.action", "modelName", m.name, "uuid", ids.get(1), "paramId",
					"r" + sfx + "b", "paramValue", "v1.05", "status", "1");
			// cell takes a pattern here, so the dot is escaped to match only a literal dot.
			assertTrue(ParamModel.cell(web.get(q), "v1\\.05"));
			web.get("/metadataHbn_download.action?modelName=" + m.name);
			assertEquals((byte) 0xd0, web.bytes[0]);
			web.get("/metaModelCrud_download.action?modelName=" + m.name);
			assertEquals((byte) 0xd0, web.bytes[0]);

			// The remaining two rows are removed through different stores, and after that the
			// filtered list must be empty.
			web.post("/metadataHbn_removeListItem.action", "modelName", m.name, "logic", "false", "uuid", ids.get(1));
			web.post("/metaModelXml_removeListItem.action", "modelName", m.name, "logic", "false", "uuid", ids.get(0));
			assertTrue(ParamModel.ids(web.get(q)).isEmpty());
		} finally {
			// Runs even when an assertion fails, so the model built for this run is dropped.
			m.remove();
		}
	}

	@Test
	public void blankFormListsTheReferencedRowsAndRemoveAllDeletesWithoutAFlagField() throws Exception {
		WebClient web = new WebClient();
		web.login("admin", "admin");
		String sfx = Long.toString(System.nanoTime() % 1000000), users = "user" + sfx, notes = "note" + sfx;
		// Each string is the model name followed by extra query parameters, so one concatenation
		// sets modelName, tableName and className.
		for (String model : new String[] { users + "&tableName=SYS_SEC_USER&className=com.valvito.rmplatform.security.entity.User",
				notes + "&tableName=SYS_SEC_NOTICE&className=com.valvito.rmplatform.security.entity.Notice" }) {
			// The model is saved first, then its fields are loaded from the entity mapping.
			web.post("/consoleMetaModelXml_save.action?deployFlag=1&modelName=" + model);
			web.post("/consoleMetaModelXml_loadField.action?deployFlag=1&entityMapping=1&modelName=" + model);
		}
		try {
			// The query transaction TN+sfx lists noticeId and noticeTitle, both as text.
			web.post("/queryTransFromXml_saveQueryTransWithFields.action?transId=TN" + sfx + "&transName=" + notes + "&transType=QUERY&modelName="
					+ notes + "&listFields=noticeId&listFields=noticeTitle&formviewTypenoticeId=text&formviewTypenoticeTitle=text");
			// the notices' userId refers to the model over the users
			web.post("/metaModelFieldXml_save.action", "modelName", notes, "propertyName", "userId", "propertyType", "java.lang.String",
					"isNotNull", "0", "useFlag", "1", "refType", "2", "refModel", users, "refModelPkProp", "userId", "refModelNameProp",
					"userName", "label", "field.userId", "type", "select", "labelOld", "field.userId", "labelName", "user", "labelNameOld", "user");
			// Without a uuid the form is blank, and the select lists the users model's rows as
			// userId and userName.
			String form = web.get("/metaModelXml_toForm.action?modelName=" + notes);
			assertTrue(form, form.contains("<option value=\"USER_ADMIN\">admin</option>"));

			// 清空 as the list page links it: the notice model has no flag field, so its rows are deleted
			web.post("/notice_saveNotice.action", "noticeId", "", "noticeTitle", notes, "noticeContent", "text", "startDate",
					"2000-01-01 00:00:00", "endDate", "2999-01-01 00:00:00", "status", "0", "organId", "ORG_ROOT");
			String page = web.get("/metaModelXml_query.action?modelName=" + notes + "&transId=TN" + sfx);
			assertTrue(page, ParamModel.cell(page, notes));
			// Takes the removeAll link's href from the page, strips the /rmplatform prefix and
			// unescapes &amp; before requesting it.
			web.get(page.replaceAll("(?s).*id=\"removeAll\" href=\"/rmplatform([^\"]+)\".*", "$1").replace("&amp;", "&"));
			// The whole notice list is empty afterwards, so the rows were deleted rather than
			// flagged.
			assertEquals("{\"rows\":[],\"total\":0}", web.get("/notice_list.action?page=1&rows=10"));
		} finally {
			// Both models are removed even on failure: notes first, then the users model it refers
			// to.
			web.post("/consoleMetaModelXml_remove.action", "modelNames", notes + "," + users);
		}
	}
}
