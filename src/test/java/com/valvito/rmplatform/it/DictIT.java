/*
 * Drives the data dictionary page as the administrator. The login menu shows that the page is
 * reachable, and the page renders an entry from config/datadict.xml. Two definitions are saved in
 * one comma-joined post, their ids are checked and items are saved as a JSON array. The page is
 * then rendered with a key and dictId so the tags show the new data, and removing the definition
 * also removes its items.
 */
package com.valvito.rmplatform.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The data dictionary page from its menu; definitions and items saved, checked, shown by the tags, removed. */
public class DictIT {

	@Test
	public void definitionsAndItemsSavedThroughThePageAreSeenByTheTagsAtOnce() throws Exception {
		WebClient web = new WebClient();
		// The login answer is the main frame, and its menu JSON must carry the dictionary page's
		// URL.
		assertTrue(web.login("admin", "admin").contains("\"menuUrl\":\"/dictDef_execute.action\""));
		String page = web.get("/dictDef_execute.action");
		assertTrue("sys.boolean from config/datadict.xml", page.contains("<span class=\"dictView\">是</span>"));

		// The nanoTime suffix keeps the id new on each run, so the first check answers "false".
		String id = "it.color" + System.nanoTime();
		assertEquals("false", web.get("/dictDef_checkDictId.action?uuid=&dictId=" + id));
		// Parallel comma lists save two rows in one request: blank uuids, ids id and id+"s", two
		// names, and sysFlag "0" and "".
		web.post("/dictDef_saveDictDef.action", "dictDefUuid", ",", "dictId", id + "," + id + "s", "dictName", "颜色,尺寸", "sysFlag", "0,");
		assertEquals("true", web.get("/dictDef_checkDictId.action?uuid=&dictId=" + id));
		String defs = web.get("/dictDef_asyFindDictDefs.action?page=1&rows=10&sort=dictId&order=asc&dictId=" + id);
		assertTrue(defs, defs.contains("\"total\":2"));
		// Picks the uuid of the first definition by matching its fields in the serialized order;
		// if the pattern misses, replaceAll returns the whole body instead.
		String uuid = defs.replaceAll(".*?\"dictId\":\"" + id + "\",\"dictName\":\"颜色\",\"sysFlag\":\"0\",\"uuid\":\"(\\w+)\".*", "$1");

		assertTrue(web.post("/dictItem_saveDictItem.action", "dictDefUuid", "", "params", "[]").contains("字典类型的uuid不能为空"));
		// Two new items (blank uuids) are saved under that definition in a single JSON array.
		web.post("/dictItem_saveDictItem.action", "dictDefUuid", uuid,
				"params", "[{\"uuid\":\"\",\"dictKey\":\"r\",\"dictValue\":\"红\",\"sortNo\":2},{\"uuid\":\"\",\"dictKey\":\"g\",\"dictValue\":\"绿\",\"sortNo\":1}]");
		assertEquals("true", web.get("/dictItem_checkDictKey.action?uuid=&dictKey=r&dictDefUuid=" + uuid));
		assertTrue(web.get("/dictItem_asyFindDictItems.action?page=1&rows=10&dictDef=" + uuid).contains("\"total\":2"));
		// Nothing else is requested between this save and the page read, so the tags must reflect
		// the saved definition and items at once.
		web.post("/dictDef_saveDictDef.action", "dictDefUuid", uuid, "dictId", id, "dictName", "色", "sysFlag", "");
		page = web.get("/dictDef_execute.action?key=r&dictId=" + id);
		assertTrue(page, page.contains("<option value=\"g\">绿</option>") && page.contains("<span class=\"dictMsg\">红</span>"));

		// The definition is removed by uuid, and the next two checks show that both its id and its
		// items are gone.
		web.post("/dictDef_removeDictDef.action", "dictDefUuid", uuid);
		assertEquals("false", web.get("/dictDef_checkDictId.action?uuid=&dictId=" + id));
		assertTrue(web.get("/dictItem_asyFindDictItems.action?page=1&rows=10&dictDef=" + uuid).contains("\"total\":0"));
	}
}
