package com.valvito.rmplatform.security.service;

import static org.junit.Assert.assertEquals;

import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/** J09: orgSeq codes, three digits a level: the first child adds "001" to its parent's, the next one counts up. */
public class OrganSeqTest {

	private static final String S = Long.toString(System.nanoTime(), 36);
	private static ClassPathXmlApplicationContext ctx;
	private static JdbcTemplate db;

	@BeforeClass
	public static void start() {
		ctx = new ClassPathXmlApplicationContext(new String[] { "applicationContext.xml",
				"applicationContext-platform.xml", "applicationContext-components.xml", "applicationContext-security.xml" });
		db = new JdbcTemplate((DataSource) ctx.getBean("dataSource"));
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	private static void organ(String id, String parentId, String seq) {
		db.update("insert into SYS_SEC_ORGAN (ORG_ID, ORG_CODE, ORG_NAME, ORG_LEVEL, ORG_SEQ, PARENT_ORG_ID, STATUS) values (?, ?, ?, 1, ?, ?, '1')",
				new Object[] { id, id, id, seq, parentId });
	}

	@Test
	public void firstChildThenNextSibling() {
		OrganService organs = (OrganService) ctx.getBean("organService");
		organ("P" + S, null, "777009");
		assertEquals("777009001", organs.findOrgSeq("P" + S));
		organ("A" + S, "P" + S, "777009001");
		organ("B" + S, "P" + S, "777009099");
		assertEquals("777009100", organs.findOrgSeq("P" + S));
	}
}
