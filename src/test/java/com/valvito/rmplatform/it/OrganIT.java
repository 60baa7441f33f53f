/*
 * Drives the organ pages as admin and checks the orgSeq codes the server assigns: a child's code
 * is its parent's code plus a three-digit position. A move rewrites the codes of the moved organ
 * and of every organ below it. tree() turns the tree feed into a map keyed by orgCode. The test
 * reloads it after each change, because the ids and codes it holds are a snapshot. The steps must
 * run in order, since each later call uses ids read from an earlier tree.
 */
package com.valvito.rmplatform.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;

/** Organs from the organ menu: saved with their orgSeq codes, moved with their children, cancelled and started. */
public class OrganIT {

	private final WebClient web = new WebClient();

	/** orgCode -> {orgId, orgSeq} from the organ tree of the user */
	private Map<String, JSONObject> tree() throws Exception {
		// If two rows shared an orgCode, the later one would replace the earlier in the map. The
		// nanoTime prefix keeps this run's codes apart.
		Map<String, JSONObject> organs = new HashMap<String, JSONObject>();
		JSONArray rows = JSONArray.fromObject(web.get("/organ_ogranTree.action"));
		for (int i = 0; i < rows.size(); i++) {
			organs.put(rows.getJSONObject(i).getString("orgCode"), rows.getJSONObject(i));
		}
		return organs;
	}

	private String save(String code, String parentId) throws Exception {
		return web.post("/organ_saveForm.action", "orgCode", code, "orgName", "organ " + code, "parentOrganId", parentId);
	}

	@Test
	public void organsGetSequenceCodesAndKeepThemWhenMoved() throws Exception {
		// nanoTime in base 36 gives a short prefix for this run. Children append a, b and c to it.
		String p = "O" + Long.toString(System.nanoTime(), 36);
		web.login("admin", "admin");
		assertTrue(web.get("/organ_execute.action").contains("organMgrExcel_exportOrganExcel.action"));
		assertEquals("1", save(p, "ORG_ROOT"));
		assertEquals("1", web.get("/organ_checkOrgCode.action?orgCode=" + p));
		assertTrue(save("", "ORG_ROOT").contains("机构名、机构号都不能空"));
		String parentId = tree().get(p).getString("orgId");
		save(p + "a", parentId);
		save(p + "b", parentId);
		Map<String, JSONObject> organs = tree();
		String seq = organs.get(p).getString("orgSeq");
		// Example: if p has orgSeq "001005", its first child gets "001005001" and its second gets
		// "001005002".
		assertEquals(seq + "001", organs.get(p + "a").getString("orgSeq"));
		assertEquals(seq + "002", organs.get(p + "b").getString("orgSeq"));
		String aId = organs.get(p + "a").getString("orgId");
		String bId = organs.get(p + "b").getString("orgId");
		save(p + "c", bId);

		// b moves under a: b and its child c get new codes
		web.post("/organ_saveForm.action", "orgId", bId, "orgCode", p + "b", "orgName", "moved", "parentOrganId", aId,
				"parentOrganIdOld", parentId, "status", "1");
		organs = tree();
		// After the move, b is a's first child, so b gets a's code plus "001" and c gets b's new
		// code plus "001".
		assertEquals(seq + "001001", organs.get(p + "b").getString("orgSeq"));
		assertEquals(seq + "001001001", organs.get(p + "c").getString("orgSeq"));
		assertTrue(web.get("/organ_toForm.action?orgId=" + bId).contains("value=\"moved\""));
		assertTrue(web.get("/organ_asyFindOrgans.action?page=1&rows=10&orgCode=" + p + "a").contains("\"leafFlag\":\"0\",\"orgCode\":\"" + p + "a\""));
		// The level is the code length over three, minus one. If seq is "001", b's code
		// "001001001" has nine chars, giving 9/3-1 = 2.
		assertTrue(web.get("/organ_getOrgansByOrgLevel.action?orgLevel=" + (organs.get(p + "b").getString("orgSeq").length() / 3 - 1))
				.contains(aId));

		// a, which has children, is first checked for cancellation and then cancelled. The start
		// calls below bring the three organs back.
		assertTrue(web.post("/organ_isCancelStatus.action", "orgId", aId).contains("是否强制撤销"));
		assertEquals("1", web.post("/organ_cancelStatus.action", "orgId", aId));
		String cId = organs.get(p + "c").getString("orgId");
		// Starting c alone while its parents are cancelled answers with c's name in the message.
		// Starting all three together answers with an empty msg.
		assertTrue(web.post("/organ_startStatus.action", "orgIds", cId).contains("organ " + p + "c"));
		assertEquals("[{\"msg\":\"\"}]", web.post("/organ_startStatus.action", "orgIds", aId + "," + bId + "," + cId));
		assertTrue(web.get("/organ_ogranTree4Form.action").contains(cId));
	}
}
