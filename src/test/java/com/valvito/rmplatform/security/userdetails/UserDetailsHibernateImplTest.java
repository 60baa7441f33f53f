/*
 * Boots the same four context files as the application and asks the userDetailsService bean for
 * users, so the real mappings and seeded rows are used. The tests check the seeded administrator's
 * password hash, lock state, authorities and organ, show that each lookup raises pwdErrorNum by
 * one, and show that an unknown name is refused.
 */
package com.valvito.rmplatform.security.userdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.security.GrantedAuthority;
import org.springframework.security.userdetails.UserDetailsService;
import org.springframework.security.userdetails.UsernameNotFoundException;

import com.valvito.rmplatform.components.security.userdetails.UserInfo;
import com.valvito.rmplatform.security.service.UserService;

/** Login's data path: the seeded administrator read through the program's own Spring context, mappings and seed. */
public class UserDetailsHibernateImplTest {

	private static ClassPathXmlApplicationContext ctx;
	private static UserDetailsService users;

	@BeforeClass
	public static void start() {
		ctx = new ClassPathXmlApplicationContext(new String[] { "applicationContext.xml",
				"applicationContext-platform.xml", "applicationContext-components.xml", "applicationContext-security.xml" });
		users = (UserDetailsService) ctx.getBean("userDetailsService");
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	@Test
	public void seededAdministratorWithRolesAndOrgan() {
		UserInfo admin = (UserInfo) users.loadUserByUsername("admin");
		assertEquals("21116c86a1014b6bfdd29734201ca434", admin.getPassword());
		assertTrue(admin.isAccountNonLocked());
		boolean adminRole = false;
		for (GrantedAuthority a : admin.getAuthorities()) {
			// The loop looks for an authority equal to the whole getUserRoleCodes string, so it
			// holds when the administrator's codes form a single role code.
			adminRole |= a.getAuthority().equals(admin.getUserRoleCodes());
		}
		assertTrue("the role codes are the authorities", adminRole && admin.getUserRoleCodes().startsWith("ROLE_"));
		assertTrue("the user's organ is read", admin.getUserOrganName() != null && admin.getUserOrgCode() != null);
	}

	@Test
	public void everyAttemptRaisesTheErrorCount() {
		UserService userService = (UserService) ctx.getBean("userService");
		// The first call sets a baseline that the count read next already includes; the second
		// call must add exactly one.
		users.loadUserByUsername("admin");
		long before = userService.getUserDetailByUserName("admin").getPwdErrorNum();
		users.loadUserByUsername("admin");
		assertEquals(before + 1, userService.getUserDetailByUserName("admin").getPwdErrorNum().longValue());
	}

	@Test(expected = UsernameNotFoundException.class)
	public void unknownUserIsRefused() {
		// With no row for the name the service throws UsernameNotFoundException instead of
		// answering null.
		users.loadUserByUsername("nobody");
	}
}
