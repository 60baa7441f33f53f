/*
 * Checks the metadataJson feeds end to end. The first test builds an XML model over the organ
 * table and, through ParamModel, a model over the parameter table, adds two parameter rows, then
 * compares the list, autocomplete, combo-grid and organ tree answers with exact or partial JSON.
 * The second test builds a model over the resource table and checks that the lazy tree returns
 * roots first, then a node's children when currentValue names it. Each test removes the models it
 * made in a finally block, so a failed assertion still leaves the server as it was.
 */
package com.valvito.rmplatform.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The JSON feeds of metadataJson_* over models made in the console: the parameter table (list, autocomplete,
 * combo grid), the organ table (organ tree from the user's organ; eager and lazy trees over the set childOrgans) and
 * the resource table (lazy tree: its parent is the column parentResId, its children the set childResources).
 */
public class MetadataJsonIT {

	@Test
	public void feedsAnswerListsComboRowsAndTheOrganTree() throws Exception {
		WebClient web = new WebClient();
		web.login("admin", "admin");
		// Six-digit suffix shared by the organ model, the parameter ids and the organ code so
		// repeated runs do not collide.
		String sfx = Long.toString(System.nanoTime() % 1000000);
		String org = "org" + sfx;
		web.post("/consoleMetaModelXml_save.action?modelName=" + org + "&tableName=SYS_SEC_ORGAN&deployFlag=1&parentColumn=parentOrgan"
				+ "&className=com.valvito.rmplatform.security.entity.Organ&uniqueNameColumn=orgName");
		web.post("/consoleMetaModelXml_loadField.action?modelName=" + org + "&tableName=SYS_SEC_ORGAN&entityMapping=1&parentColumn=parentOrgan"
				+ "&className=com.valvito.rmplatform.security.entity.Organ&uniqueNameColumn=orgName&deployFlag=1");
		// Creating ParamModel posts the console requests that make, deploy and configure the
		// parameter model; m.remove in finally undoes them.
		ParamModel m = new ParamModel(web, sfx);
		try {
			web.post("/metaModelXml_saveListItem.action", "modelName", m.name, "uuid", "", "paramId", "j" + sfx + "a",
					"paramValue", "one", "status", "1");
			// The value t:w,o} is chosen for the composite-text check below.
			web.post("/metaModelXml_saveListItem.action", "modelName", m.name, "uuid", "", "paramId", "j" + sfx + "b",
					"paramValue", "t:w,o}", "status", "1");
			// Path template: %s is the feed's action name, filled by String.format.
			String p = "/metadataJson_%s.action?modelName=" + m.name;

			// textField and valueField choose which properties appear in each object; the paramId
			// filter narrows the list to the first row.
			assertEquals("[{\"paramId\":\"j" + sfx + "a\",\"paramValue\":\"one\"}]", web.get(String.format(p,
					"getMetadataJson") + "&textField=paramId&valueField=paramValue&paramId=j" + sfx + "a"));
			// A filter that matches nothing answers an empty array.
			assertEquals("[]", web.get(String.format(p, "getMetadataJson") + "&textField=paramId&paramId=none" + sfx));
			// value (ParamConfig.getValue) is no field of the model; a composite text keeps a value's colon, comma and brace
			assertEquals("[{\"paramId\":\"j" + sfx + "a\"}]", web.get(String.format(p, "getMetadataJson")
					+ "&textField=paramId&valueField=value&paramId=j" + sfx + "a"));
			// A textField of two properties joined by $ gives one key whose value joins both
			// values with |, e.g. the id of the b row, then |t:w,o}.
			assertTrue(web.get(String.format(p, "getMetadataJson") + "&textField=paramId$paramValue&paramId=j" + sfx + "b")
					.contains("\"paramId$paramValue\":\"j" + sfx + "b|t:w,o}\""));
			// queryMode START with q set to j plus the suffix matches both rows by prefix; each
			// object begins with the primary key uuid.
			String auto = web.get(String.format(p, "getAutoSelectJson") + "&refModelPkProp=uuid&refModelNameProp=paramId"
					+ "&refModelNameProp1=paramValue&queryMode=START&q=j" + sfx);
			assertTrue(auto, auto.startsWith("[{\"uuid\":\"") && auto.contains("\"paramValue\":\"t:w,o}\""));
			// refModelOrderMode desc sorts by paramId descending, so the b row comes before the a
			// row in rows.
			String combo = web.get(String.format(p, "getRootJson") + "&refModelPkProp=uuid&refModelNameProp=paramId"
					+ "&refModelNameProp1=paramValue&refModelOrderProp=paramId&refModelOrderMode=desc");
			assertTrue(combo, combo.startsWith("{\"rows\": [{\"uuid\": \"")
					&& combo.indexOf("j" + sfx + "b") < combo.indexOf("j" + sfx + "a"));

			// With no currentValue the branch tree answers only the root of the admin's organ,
			// closed so its children load on demand.
			assertEquals("[{\"id\": \"ORG_ROOT\",\"text\": \"总部\",\"state\": \"closed\"}]",
					web.get("/metadataJson_getBranchTreeRootAndChildJson.action?modelName=" + org + "&refModelPkProp=orgId"));
			// the organ trees read the children (childOrgans) of a node: a new organ below the root is a leaf in each
			web.post("/organ_saveForm.action", "orgCode", "J" + sfx, "orgName", "organ J" + sfx, "parentOrganId", "ORG_ROOT");
			String t = "/metadataJson_%s.action?modelName=" + org + "&refModelPkProp=orgId&refModelNameProp=orgName";
			String branch = web.get(String.format(t, "getBranchTreeRootAndChildJson") + "&currentValue=ORG_ROOT");
			// Pulls out the generated id of the new organ, a leaf and so open; if the pattern
			// misses, replaceAll returns the whole page, which fails the \w+ check below.
			String leaf = branch.replaceAll(".*\\{\"id\": \"(\\w+)\",\"text\": \"organ J" + sfx + "\",\"state\": \"open\"}.*", "$1");
			assertTrue(branch, leaf.matches("\\w+"));
			// Expected JSON of the new organ in the full and lazy trees, written without spaces
			// after colons unlike the branch tree; the closing brace is added at each check, so a
			// node that also had a state key would not match.
			String node = "{\"id\":\"" + leaf + "\",\"text\":\"organ J" + sfx + "\",\"attributes\":{\"orgId\":\"" + leaf + "\"}";
			assertTrue(web.get(String.format(t, "getTreeRootJson")).contains(node + "}"));
			assertTrue(web.get(String.format(t, "getTreeRootAndChildJson") + "&vldFlagName=status&currentValue=ORG_ROOT").contains(node + "}"));
			// The children of the leaf are an empty array.
			assertEquals("[]", web.get(String.format(t, "getTreeRootAndChildJson") + "&vldFlagName=status&currentValue=" + leaf));

			// Deletes the test rows outright (logic=false), found by their ids on the query page.
			for (String id : ParamModel.ids(web.get("/metaModelXml_query.action?modelName=" + m.name + "&paramId=j" + sfx))) {
				web.post("/metaModelXml_removeListItem.action", "modelName", m.name, "logic", "false", "uuid", id);
			}
		} finally {
			m.remove();
			web.post("/consoleMetaModelXml_remove.action", "modelNames", org);
		}
	}

	@Test
	public void lazyTreeAnswersRootsThenTheChildrenOfANode() throws Exception {
		WebClient web = new WebClient();
		web.login("admin", "admin");
		String res = "res" + Long.toString(System.nanoTime() % 1000000);
		// primaryKey resId and parentColumn parentResId are what the tree uses to find roots and
		// children.
		String model = "?modelName=" + res + "&tableName=SYS_SEC_RESOURCE&deployFlag=1&primaryKey=resId&parentColumn=parentResId"
				+ "&className=com.valvito.rmplatform.security.entity.Resource&uniqueNameColumn=resName";
		web.post("/consoleMetaModelXml_save.action" + model);
		web.post("/consoleMetaModelXml_loadField.action" + model + "&entityMapping=1");
		try {
			String p = "/metadataJson_getTreeRootAndChildJson.action?modelName=" + res + "&refModelPkProp=resId&refModelNameProp=resName";
			String roots = web.get(p);
			// Roots come closed; a child id such as RES_USER_EXPORT must not be among them.
			assertTrue(roots, roots.contains("{\"id\":\"RES_USER\",\"text\":\"用户管理\",\"attributes\":{\"resId\":\"RES_USER\"},\"state\":\"closed\"}")
					&& !roots.contains("RES_USER_EXPORT"));
			String children = web.get(p + "&currentValue=RES_USER");
			// The children of RES_USER include the export resource but not RES_USER itself.
			assertTrue(children, children.contains("{\"id\":\"RES_USER_EXPORT\",\"text\":\"用户导出\",") && !children.contains("\"RES_USER\""));
		} finally {
			web.post("/consoleMetaModelXml_remove.action", "modelNames", res);
		}
	}
}
