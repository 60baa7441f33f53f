package com.valvito.rmplatform.it;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J25: a model of the parameter table in each store, a field edited, the database model deployed to XML, then removed. */
public class MetaModelConsoleIT {

	private static final String[] TABLE = {"tableName", "SYS_SEC_PARAM_CONFIG", "module", "sec", "comment", "参数"};

	@Test
	public void modelsInBothStoresAreMadeEditedDeployedAndRemoved() throws Exception {
		WebClient web = new WebClient();
		web.login("admin", "admin");
		String xml = "x" + System.nanoTime() % 100000000;
		web.post("/consoleMetaModelXml_save.action", with("modelName", xml, "className", "com.valvito.demopkg.sec.entity.X" + xml));
		String detail = web.post("/consoleMetaModelXml_loadField.action", with("modelName", xml, "className", "com.valvito.demopkg.sec.entity.X" + xml));
		assertTrue(detail, detail.contains("<td>paramValue</td><td>PARAM_VALUE</td>"));
		web.post("/metaModelFieldXml_save.action", "modelName", xml, "propertyName", "paramId", "propertyNameOld", "paramId",
				"propertyType", "java.lang.String", "propertyTypeOld", "java.lang.String", "refTypeOld", "", "dbcolumn", "PARAM_ID",
				"comment", "参数编号", "label", "field.paramId", "labelOld", "field.paramId", "labelName", "参数编号", "labelNameOld", "", "useFlag", "1");
		assertTrue(web.get("/consoleMetaModelXml_fieldList.action?modelName=" + xml).contains("<td>参数编号</td>"));

		String db = "d" + System.nanoTime() % 100000000;
		String[] dbModel = with("modelName", db, "className", "com.valvito.demopkg.sec.entity.D" + db);
		web.post("/metaModelDB_save.action", dbModel);
		String form = web.get("/metaModelDB_toForm.action?modelName=" + db);
		String uuid = form.replaceAll("(?s).*name=\"uuid\"[^>]*value=\"([^\"]+)\".*", "$1");
		web.post("/metaModelDB_loadField.action", plus(dbModel, "uuid", uuid));
		web.post("/metaModelDB_deployToXml.action", plus(dbModel, "uuid", uuid, "entityMapping", "1"));
		assertTrue(web.get("/metaModelDB_list.action").contains("<td>" + db + "</td>"));
		assertTrue(web.get("/consoleMetaModelXml_list.action").contains("<td>" + db + "</td>"));

		web.get("/consoleMetaModelXml_remove.action?modelNames=" + xml);
		web.post("/metaModelDB_remove.action", "modelName2deploy", db);
		String list = web.get("/consoleMetaModelXml_list.action");
		assertTrue(!list.contains("<td>" + xml + "</td>") && !list.contains("<td>" + db + "</td>"));
	}

	static String[] with(String... more) {
		return plus(TABLE, more);
	}

	static String[] plus(String[] a, String... b) {
		String[] r = new String[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
}
