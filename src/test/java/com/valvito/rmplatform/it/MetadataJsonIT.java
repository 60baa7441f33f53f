package com.valvito.rmplatform.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * J24: the JSON feeds of metadataJson_* over models made in the console: the parameter table (list, autocomplete,
 * combo grid) and the organ table (organ tree from the user's organ).
 */
public class MetadataJsonIT {

	@Test
	public void feedsAnswerListsComboRowsAndTheOrganTree() throws Exception {
		WebClient web = new WebClient();
		web.login("admin", "admin");
		String sfx = Long.toString(System.nanoTime() % 1000000);
		String org = "org" + sfx;
		web.post("/consoleMetaModelXml_save.action?modelName=" + org + "&tableName=SYS_SEC_ORGAN&deployFlag=1"
				+ "&className=com.valvito.rmplatform.security.entity.Organ&uniqueNameColumn=orgName");
		web.post("/consoleMetaModelXml_loadField.action?modelName=" + org + "&tableName=SYS_SEC_ORGAN&entityMapping=1"
				+ "&className=com.valvito.rmplatform.security.entity.Organ&uniqueNameColumn=orgName&deployFlag=1");
		ParamModel m = new ParamModel(web, sfx);
		try {
			web.post("/metaModelXml_saveListItem.action", "modelName", m.name, "uuid", "", "paramId", "j" + sfx + "a",
					"paramValue", "one", "status", "1");
			web.post("/metaModelXml_saveListItem.action", "modelName", m.name, "uuid", "", "paramId", "j" + sfx + "b",
					"paramValue", "two", "status", "1");
			String p = "/metadataJson_%s.action?modelName=" + m.name;

			assertEquals("[{\"paramId\":\"j" + sfx + "a\",\"paramValue\":\"one\"}]", web.get(String.format(p,
					"getMetadataJson") + "&textField=paramId&valueField=paramValue&paramId=j" + sfx + "a"));
			assertEquals("[]", web.get(String.format(p, "getMetadataJson") + "&textField=paramId&paramId=none" + sfx));
			String auto = web.get(String.format(p, "getAutoSelectJson") + "&refModelPkProp=uuid&refModelNameProp=paramId"
					+ "&refModelNameProp1=paramValue&queryMode=START&q=j" + sfx);
			assertTrue(auto, auto.startsWith("[{\"uuid\":\"") && auto.contains("\"paramValue\":\"two\""));
			String combo = web.get(String.format(p, "getRootJson") + "&refModelPkProp=uuid&refModelNameProp=paramId"
					+ "&refModelNameProp1=paramValue&refModelOrderProp=paramId&refModelOrderMode=desc");
			assertTrue(combo, combo.startsWith("{\"rows\": [{\"uuid\": \"")
					&& combo.indexOf("j" + sfx + "b") < combo.indexOf("j" + sfx + "a"));

			assertEquals("[{\"id\": \"ORG_ROOT\",\"text\": \"总部\",\"state\": \"closed\"}]",
					web.get("/metadataJson_getBranchTreeRootAndChildJson.action?modelName=" + org + "&refModelPkProp=orgId"));

			for (String id : ParamModel.ids(web.get("/metaModelXml_query.action?modelName=" + m.name + "&paramId=j" + sfx))) {
				web.post("/metaModelXml_removeListItem.action", "modelName", m.name, "logic", "false", "uuid", id);
			}
		} finally {
			m.remove();
			web.post("/consoleMetaModelXml_remove.action", "modelNames", org);
		}
	}
}
