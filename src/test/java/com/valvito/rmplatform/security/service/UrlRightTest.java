/*
 * Loads the full application context and writes fixture rows straight into the security tables
 * with JdbcTemplate: one URL resource held by three roles, two active and one with status 0, plus
 * a pageElement resource held only by role A. The tests read the rules through RoleService and
 * through the filter's definition source, expecting exactly the two active roles and no rule for
 * the page element.
 */
package com.valvito.rmplatform.security.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Map;

import javax.sql.DataSource;

import net.sf.ehcache.Cache;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.intercept.web.DefaultFilterInvocationDefinitionSource;

/** The URL rules read from the database: RES_PATH* -> the codes of the active roles holding that URL resource. */
public class UrlRightTest {

	/**
	 * Base-36 nanoTime keeps the fixture ids short and distinct across runs.
	 */
	private static final String S = Long.toString(System.nanoTime(), 36);
	private static ClassPathXmlApplicationContext ctx;

	@BeforeClass
	public static void start() {
		ctx = new ClassPathXmlApplicationContext(new String[] { "applicationContext.xml",
				"applicationContext-platform.xml", "applicationContext-components.xml", "applicationContext-security.xml" });
		JdbcTemplate db = new JdbcTemplate((DataSource) ctx.getBean("dataSource"));
		String res = "insert into SYS_SEC_RESOURCE (RES_ID, RES_NAME, RES_PATH, RES_TYPE) values (?, ?, ?, ?)";
		db.update(res, new Object[] { "U" + S, "url", "/t" + S + ".action", "URL" });
		db.update(res, new Object[] { "P" + S, "element", "/p" + S, "pageElement" });
		// Each pair is a role letter and its STATUS; C has status 0 and must be left out of the
		// rules.
		String[][] roles = { { "A", "1" }, { "B", "1" }, { "C", "0" } };
		for (String[] r : roles) {
			db.update("insert into SYS_SEC_ROLE (ROLE_ID, ROLE_CODE, ROLE_NAME, STATUS) values (?, ?, ?, ?)",
					new Object[] { r[0] + S, "ROLE_" + r[0] + S, r[0], r[1] });
			db.update("insert into SYS_SEC_ROLE_RESOURCE (ROLE_ID, RES_ID) values (?, ?)", new Object[] { r[0] + S, "U" + S });
		}
		// Only the pageElement resource goes to A, so the missing key for its path shows that
		// non-URL resources are skipped.
		db.update("insert into SYS_SEC_ROLE_RESOURCE (ROLE_ID, RES_ID) values (?, ?)", new Object[] { "A" + S, "P" + S });
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	@Test
	public void urlsMapToTheActiveRolesHoldingThemAndGoToTheCache() {
		Map<String, String> rights = ((RoleService) ctx.getBean("roleService")).findResources();
		// Keys are the resource path with * appended and values a comma list of role codes in no
		// fixed order, hence the sort.
		String[] codes = rights.get("/t" + S + ".action*").split(",");
		Arrays.sort(codes);
		assertEquals(Arrays.asList("ROLE_A" + S, "ROLE_B" + S), Arrays.asList(codes));
		assertFalse(rights.containsKey("/p" + S + "*"));
		// findResources also leaves the same map under key right in the secRight cache.
		assertEquals(rights, ((Cache) ctx.getBean("secRight")).get("right").getObjectValue());
	}

	@Test
	public void definitionSourceAsksForThoseRolesWithOrWithoutAQuery() throws Exception {
		// The & prefix asks Spring for the FactoryBean itself, whose getObject builds the
		// definition source.
		DefaultFilterInvocationDefinitionSource source = (DefaultFilterInvocationDefinitionSource)
				((FactoryBean) ctx.getBean("&filterInvocationDefinitionSource")).getObject();
		// The query string shows the * pattern still matches a path with parameters; an unmapped
		// path answers null.
		String attrs = source.lookupAttributes("/t" + S + ".action?page=1", null).toString();
		assertEquals(attrs, true, attrs.contains("ROLE_A" + S) && attrs.contains("ROLE_B" + S) && !attrs.contains("ROLE_C" + S));
		assertNull(source.lookupAttributes("/other" + S + ".action", null));
	}
}
