/*
 * Starts the Spring context once and signs in the admin in the security context. Each test stores
 * a row-level rule for the User class through listUnder and reads the first page of users to see
 * which names the rule lets through. listUnder deletes any stored rule first, and dropRules runs
 * again after each test so no rule outlives it. The last test checks that a role linked under
 * ROLE_SYSADMIN shows up among the managed role ids.
 */
package com.valvito.rmplatform.security.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.security.context.SecurityContextHolder;
import org.springframework.security.providers.UsernamePasswordAuthenticationToken;
import org.springframework.security.userdetails.UserDetailsService;

import com.valvito.rmplatform.components.security.userdetails.UserInfo;
import com.valvito.rmplatform.security.entity.DataAcess;
import com.valvito.rmplatform.security.entity.Role;
import com.valvito.rmplatform.security.entity.User;
import com.valvito.rmplatform.security.service.DataAcessService;
import com.valvito.rmplatform.security.service.RoleService;
import com.valvito.rmplatform.security.service.UserService;

/** The row-level rules of DataAcessUtil applied to the user list (UserService.findUserByPage), as the admin. */
public class UserDataAccessTest {

	/**
	 * Static so that start, which runs once before all tests, can fill them for every test.
	 */
	private static ClassPathXmlApplicationContext ctx;
	private static UserService users;
	private static DataAcessService rules;

	@BeforeClass
	public static void start() {
		ctx = new ClassPathXmlApplicationContext(new String[] { "applicationContext.xml",
				"applicationContext-platform.xml", "applicationContext-components.xml", "applicationContext-security.xml" });
		users = (UserService) ctx.getBean("userService");
		rules = (DataAcessService) ctx.getBean("dataAcessService");
		UserInfo admin = (UserInfo) ((UserDetailsService) ctx.getBean("userDetailsService")).loadUserByUsername("admin");
		// Makes admin the authenticated user, so placeholders such as ${UserInfo.userName} and
		// {currentUser} resolve to admin.
		SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(admin, "", admin.getAuthorities()));
	}

	@After
	public void dropRules() {
		// Deletes one rule per pass until the lookup by User's class name finds none, so several
		// stored rules are all removed.
		for (DataAcess old; (old = rules.findDataAcessByClassName(User.class.getName())) != null;) {
			rules.deleteDataAcessByIds(new String[] { old.getDataAcessId() });
		}
	}

	/** The user names the list shows under the rule (JSON of a DataAcessGroup) kept for User. */
	private String listUnder(String json) {
		// Clearing first leaves exactly one rule for User, the one saved below.
		dropRules();
		DataAcess rule = new DataAcess();
		rule.setClassName(User.class.getName());
		rule.setRule(json);
		rules.saveDataAcess(rule);
		StringBuilder names = new StringBuilder();
		// Page 1 with up to 50 rows and no sort; each name gets a trailing comma, e.g. admin, when
		// only admin passes.
		for (Object u : (List<?>) users.findUserByPage(new HashMap<String, Object>(), 1, 50, null, null).getData()) {
			names.append(((User) u).getUserName()).append(',');
		}
		return names.toString();
	}

	@Test
	public void placeholderValuesAndUserTests() {
		// ${UserInfo.userName} resolves to the signed-in name, so only admin passes.
		assertEquals("admin,", listUnder("{\"rules\":[{\"field\":\"userName\",\"op\":\"equal\",\"value\":\"${UserInfo.userName}\",\"type\":\"string\"}]}"));
		assertEquals("{currentUser} is tested in Java: 1=0", "",
				listUnder("{\"rules\":[{\"field\":\"{currentUser}\",\"op\":\"notequal\",\"value\":\"admin\"}]}"));
	}

	@Test
	public void nestedGroupsNarrowTheirParent() {
		// Closes the top-level rules and adds one nested group: users in the admin's organ whose
		// name starts with adm.
		String group = "],\"groups\":[{\"rules\":[{\"field\":\"org.orgId\",\"op\":\"in\",\"value\":\"${UserInfo.userOrganId}\"},"
				+ "{\"field\":\"userName\",\"op\":\"startwith\",\"value\":\"adm\"}]}]}";
		// A false parent rule empties the result whatever the group matches.
		assertEquals("", listUnder("{\"rules\":[{\"field\":\"{currentRole}\",\"op\":\"equal\",\"value\":\"none\"}" + group));
		// A true parent rule leaves the group's narrowing, so only admin is listed.
		assertEquals("admin,", listUnder("{\"rules\":[{\"field\":\"{currentUser}\",\"op\":\"equal\",\"value\":\"admin\"}" + group));
	}

	@Test
	public void managedRoleIdsAreTheRolesManaged() throws Exception {
		RoleService roles = (RoleService) ctx.getBean("roleService");
		Role managed = new Role();
		// nanoTime keeps the role code apart per run.
		managed.setRoleCode("ROLE_m" + System.nanoTime());
		managed.setStatus("1");
		roles.saveRole(managed);
		// Links the new role under ROLE_SYSADMIN, after which getMgrRole_roleIds must include its
		// id.
		roles.saveRoleRelationOnly(new String[] { managed.getRoleId() }, "ROLE_SYSADMIN");
		assertTrue(DataAcessUtil.getMgrRole_roleIds().contains(managed.getRoleId()));
	}
}
