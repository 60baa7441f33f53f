/*
 * Creates a ParamModel and saves three rows through three controllers, with keys d+sfx+a, b and c.
 * It lists them through metaModelXml.do and reads a JSON page of rows through query2. A row is
 * edited through metaModelCrud.do and read back through metadataHbn.do. Rows are then removed one
 * at a time through three controllers until the filtered list is empty, and the model is removed
 * in finally.
 */
package com.valvito.rmplatform.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/**
 * Rows of a model over the parameter table through the Spring MVC controllers under *.do (method from the
 * "method" parameter): metaModelXml.do and metaModelXmlJson.do (XML store), metaModelCrud.do and metadataHbn.do
 * (database store).
 */
public class MetaRowsMvcIT {

	@Test
	public void controllersSaveListEditAndRemoveRows() throws Exception {
		WebClient web = new WebClient();
		web.login("admin", "admin");
		String sfx = Long.toString(System.nanoTime() % 1000000);
		ParamModel m = new ParamModel(web, sfx);
		try {
			String q = "/metaModelXml.do?method=query&modelName=" + m.name + "&transId=" + m.xmlTrans + "&paramId=d" + sfx;
			// A save answers "{errorMsg:''}" on success and a non-empty message on a duplicate
			// key.
			assertTrue(web.post("/metaModelXml.do?method=saveListItem", "modelName", m.name, "uuid", "", "paramId",
					"d" + sfx + "a", "paramValue", "one", "status", "1").startsWith("{errorMsg:''}"));
			assertTrue(web.post("/metaModelXml.do?method=saveListItem", "modelName", m.name, "uuid", "", "paramId",
					"d" + sfx + "a", "paramValue", "dup", "status", "1").matches("(?s)\\{errorMsg:'.+'\\}.*"));
			web.post("/metaModelXmlJson.do?method=saveListItem", "modelName", m.name, "uuid", "", "paramId",
					"d" + sfx + "b", "paramValue", "two", "status", "1");
			web.post("/metadataHbn.do?method=saveListItem", "modelName", m.name, "uuid", "", "paramId", "d" + sfx + "c",
					"paramValue", "three", "status", "1");
			// web.body holds the last answer, so this checks the metadataHbn.do save.
			assertEquals("{errorMsg:''}", web.body);

			String page = web.get(q);
			assertEquals(200, web.status);
			List<String> ids = ParamModel.ids(page);
			assertEquals(3, ids.size());
			// The list page's form posts to ?method=removeListItem relative to the page.
			assertTrue(ParamModel.cell(page, "two") && page.contains("action=\"?method=removeListItem&\""));
			assertTrue(web.get("/metaModelXmlJson.do?method=query&modelName=" + m.name).contains("method=query2"));
			// rows=2 asks for a page of two out of three rows, while total still reports 3.
			String rows = web.get("/metaModelXmlJson.do?method=query2&modelName=" + m.name + "&paramId=d" + sfx
					+ "&page=1&rows=2");
			// the grid's 编辑/删除 send the key of their row, as query2 answers it
			String key = rows.replaceAll("^\\{\"total\":3,\"rows\":\\[\\{\"uuid\":\"(\\w+)\".*", "$1");
			assertTrue(rows, ids.contains(key) && rows.contains("\"paramValue\":\"one\""));

			assertTrue(web.get("/metaModelCrud.do?method=toForm&modelName=" + m.name + "&uuid=" + ids.get(2))
					.contains("value=\"three\""));
			web.post("/metaModelCrud.do?method=saveListItem", "modelName", m.name, "uuid", ids.get(2), "paramId",
					"d" + sfx + "c", "paramValue", "tres", "status", "1");
			assertTrue(ParamModel.cell(web.get("/metadataHbn.do?method=query&modelName=" + m.name + "&paramId=d" + sfx), "tres"));
			assertTrue(web.get("/metadataHbn.do?method=toForm&modelName=" + m.name).contains("name=\"paramValue\""));
			assertTrue(web.get("/metaModelXml.do?method=toForm&modelName=" + m.name + "&uuid=" + ids.get(0))
					.contains("value=\"one\""));

			// The row is removed by the grid key sent as query parameters, as the grid's buttons
			// send it.
			assertEquals("{errorMsg:''}", web.post("/metaModelXmlJson.do?method=removeListItem&modelName=" + m.name + "&uuid=" + key));
			// key is a String, so this removes that element and not an index.
			ids.remove(key);
			assertEquals(ids, ParamModel.ids(web.get(q)));
			// The last two rows go through metaModelCrud.do and metadataHbn.do; after that the
			// filtered list must be empty.
			web.post("/metaModelCrud.do?method=removeListItem", "modelName", m.name, "logic", "false", "uuid", ids.get(0));
			assertTrue(web.post("/metadataHbn.do?method=removeListItem", "modelName", m.name, "logic", "false", "uuid",
					ids.get(1)).startsWith("{errorMsg:''}"));
			assertTrue(ParamModel.ids(web.get(q)).isEmpty());
		} finally {
			m.remove();
		}
	}
}
