package com.valvito.rmplatform.it;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Two tables of the database imported into XML models (gone from the table list), then removed again. */
public class TableImportIT {

	@Test
	public void twoTablesAreImportedAndLeaveTheList() throws Exception {
		WebClient web = new WebClient();
		web.login("admin", "admin");
		List<String> models = importTwoTables(web);
		// Read while both models still exist. The assertions below use this list, not one fetched
		// after the removal.
		String tables = web.get("/userTablePreview_listAllUserXml.action");
		// The models are removed before the assertions, so a failed assertion still leaves no
		// models behind.
		web.get("/consoleMetaModelXml_remove.action?modelNames=" + models.get(0) + "," + models.get(1));
		// subList(2, 4) holds the two table names, which come after the two model names.
		for (String t : models.subList(2, 4)) {
			assertFalse(tables.contains("value=\"" + t + "\""));
		}
	}

	/** Imports the two dictionary tables from the menu page; answers their two model names, then their two table names. */
	static List<String> importTwoTables(WebClient web) throws Exception {
		List<String> tables = Arrays.asList("SYS_DICT_DEF", "SYS_DICT_ITEM");
		String offered = web.get("/userTablePreview_listAllUserXml.action");
		// Both tables must still be on offer. Once imported, they leave this list.
		assertTrue(offered, offered.contains("value=\"SYS_DICT_DEF\"") && offered.contains("value=\"SYS_DICT_ITEM\""));
		// The repeated tableName field posts both tables in one request. The reply must name the
		// second.
		assertTrue(web.post("/userTablePreview_toGenMetaXml.action", "user", "RMP", "tableName", tables.get(0), "tableName", tables.get(1))
				.contains(tables.get(1)));
		String list = web.get("/consoleMetaModelXml_list.action");
		List<String> result = new ArrayList<String>();
		for (String t : tables) {
			// The model list shows each model's name in the cell just before its table name; \w+
			// captures the model name.
			Matcher mm = Pattern.compile("<td>(\\w+)</td><td>" + t + "</td>").matcher(list);
			assertTrue(list, mm.find());
			result.add(mm.group(1));
		}
		// Result order is model names first, then table names, and callers index by it.
		result.addAll(tables);
		return result;
	}
}
