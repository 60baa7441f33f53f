/*
 * Runs UserServiceImpl and UserDetailsHibernateImpl against an in-memory directory from
 * LdapDirectoryStub, without a Spring context. start wires an anonymously bound LdapContextSource
 * into the DAO and, by reflection, turns sys.sso.ldapLogin on in the Properties that MessageUtil
 * reads; stop turns it off and shuts the server down. The first test follows one entry through
 * create, change, demotion and cancel; the second shows login taking an LDAP user's password from
 * the directory and a non-LDAP user's from the stored User.
 */
package com.valvito.rmplatform.security.dao.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.core.support.LdapContextSource;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.valvito.rmplatform.security.dao.ldap.impl.UserDaoLdapImpl;
import com.valvito.rmplatform.security.entity.Organ;
import com.valvito.rmplatform.security.entity.Role;
import com.valvito.rmplatform.security.entity.User;
import com.valvito.rmplatform.security.service.UserService;
import com.valvito.rmplatform.security.service.impl.UserServiceImpl;
import com.valvito.rmplatform.security.userdetails.impl.UserDetailsHibernateImpl;
import com.valvito.rmplatform.util.MD5Code;
import com.valvito.rmplatform.util.MessageUtil;
import com.valvito.stubs.ldap.LdapDirectoryStub;

/** With sys.sso.ldapLogin=1: UserService keeps a user's entry under ou=users of the stand-in directory; login reads its password. */
public class UserLdapSyncTest {

	private static InMemoryDirectoryServer directory;
	private static UserDaoLdapImpl dao = new UserDaoLdapImpl();
	private static UserServiceImpl service = new UserServiceImpl();
	private static Properties sysConfig;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the server pick a free port, read back through getListenPort.
		directory = LdapDirectoryStub.start(0);
		LdapContextSource source = new LdapContextSource();
		source.setUrl("ldap://127.0.0.1:" + directory.getListenPort());
		source.setBase(LdapDirectoryStub.BASE);
		// An empty user DN and password give an anonymous bind.
		source.setUserDn("");
		source.setPassword("");
		// The source is built outside Spring, so afterPropertiesSet has to be called by hand
		// before the template uses it.
		source.afterPropertiesSet();
		dao.setLdapTemplate(new LdapTemplate(source));
		service.setUserDaoLdap(dao);
		// The lookup is made before the private static sysConfig field is read, so that field
		// already holds the loaded Properties.
		MessageUtil.getSysMessage("sys.sso.ldapLogin");
		Field f = MessageUtil.class.getDeclaredField("sysConfig");
		f.setAccessible(true);
		sysConfig = (Properties) f.get(null);
		// The Properties object is shared, so the change reaches every later getSysMessage read in
		// this JVM, which is why stop sets it back to 0.
		sysConfig.setProperty("sys.sso.ldapLogin", "1");
	}

	@AfterClass
	public static void stop() {
		sysConfig.setProperty("sys.sso.ldapLogin", "0");
		directory.shutDown(true);
	}

	private static User user(String userId, String userName, String password) {
		User u = new User();
		u.setUserId(userId);
		u.setUserName(userName);
		u.setRealName("Real " + userName);
		u.setPassword(password);
		// isLdap 1 marks the user for the directory; organ id 7 later shows up as the entry's
		// gidNumber.
		u.setIsLdap("1");
		Organ org = new Organ();
		org.setOrgId("7");
		u.setOrg(org);
		return u;
	}

	/**
	 * The service and the login both answer lowercase hex MD5, so expected passwords are built the
	 * same way.
	 */
	private static String md5(String s) {
		return new MD5Code().getMD5ofStr(s).toLowerCase();
	}

	@Test
	public void savedChangedAndCancelledUsersFollowInTheDirectory() throws Exception {
		String dn = "uid=11,ou=users," + LdapDirectoryStub.BASE;
		// A null id with flags "1","0" creates the entry under uid=11, storing the hash of the
		// plain password.
		service.saveLdapUser(null, user("11", "ldapa", "secret"), "1", "0");
		assertEquals(md5("secret"), service.findLdapUserPasswordByUserName("ldapa"));
		assertEquals("Real ldapa", dao.selectUserDetailByUserName("ldapa").get(0).getRealName());

		User changed = user("11", "ldapa", "new");
		changed.setRealName("Changed");
		// With id 11 and flags "1","1" the existing entry is updated: sn takes the real name and
		// the new password is hashed again.
		service.saveLdapUser("11", changed, "1", "1");
		assertEquals("Changed", directory.getEntry(dn).getAttributeValue("sn"));
		assertEquals("7", directory.getEntry(dn).getAttributeValue("gidNumber"));
		assertEquals(md5("new"), service.findLdapUserPasswordByUserName("ldapa"));

		// A first flag of "0" removes the entry even though the User object still has isLdap 1.
		service.saveLdapUser("11", changed, "0", "1");
		assertNull("no longer an LDAP user", directory.getEntry(dn));
		// Recreated so removeLdapUser has an entry to delete.
		service.saveLdapUser("11", changed, "1", "0");
		service.removeLdapUser(changed);
		assertNull("cancelled", directory.getEntry(dn));

		// The setting is read on each save, so switching it off for one call leaves the directory
		// untouched; it is switched back before the assertion.
		sysConfig.setProperty("sys.sso.ldapLogin", "0");
		service.saveLdapUser(null, user("13", "ldapc", "x"), "1", "0");
		sysConfig.setProperty("sys.sso.ldapLogin", "1");
		assertNull("the setting off leaves the directory alone", directory.getEntry("uid=13,ou=users," + LdapDirectoryStub.BASE));
	}

	@Test
	public void loginTakesTheLdapUsersPasswordFromTheDirectory() {
		// The stored user's password is a database hash that differs from the one written to the
		// directory, so the result shows where login read it.
		final User stored = user("12", "ldapb", md5("in the database"));
		Role role = new Role();
		role.setRoleCode("ROLE_LDAP");
		role.setAdmFlg("1");
		stored.setRoles(Collections.singleton(role));
		service.saveLdapUser(null, user("12", "ldapb", "in ldap"), "1", "0");

		UserDetailsHibernateImpl login = new UserDetailsHibernateImpl();
		login.setUserDaoLdap(dao);
		// A dynamic proxy implements UserService: getUserDetailByUserName answers the stored user
		// and every other method answers null.
		login.setUserService((UserService) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { UserService.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return method.getName().equals("getUserDetailByUserName") ? stored : null;
					}
				}));
		assertEquals(md5("in ldap"), login.loadUserByUsername("ldapb").getPassword());
		stored.setIsLdap("0");
		// With isLdap 0 the same lookup keeps the database hash.
		assertEquals(md5("in the database"), login.loadUserByUsername("ldapb").getPassword());
	}
}
