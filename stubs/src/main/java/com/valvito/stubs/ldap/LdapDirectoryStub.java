/*
 * Stand-in for the LDAP directory server of the user sync (UserDaoLdapImpl, used when sys.sso.ldapLogin=1):
 * an in-memory directory server (UnboundID LDAP SDK) on 127.0.0.1 holding the base dc=rmplatform (ldap.base) and
 * its ou=users, open to anonymous binds (ldap.userDn and ldap.password left empty). Its entries live as long as the
 * program runs.
 * Start: mvn -q compile exec:java [-Dexec.args=<port>]
 * (port 10389 by default, as ldap.url in sysconfig.properties).
 */
package com.valvito.stubs.ldap;

import java.net.InetAddress;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

public class LdapDirectoryStub {

	public static final String BASE = "dc=rmplatform";

	/** Starts the directory on 127.0.0.1:port (0: a free port, see getListenPort()). */
	public static InMemoryDirectoryServer start(int port) throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), port, null));
		// no schema checks: the entries' person + posixAccount classes are taken as the code writes them
		config.setSchema(null);
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		server.add("dn: " + BASE, "objectClass: top", "objectClass: domain", "dc: rmplatform");
		server.add("dn: ou=users," + BASE, "objectClass: top", "objectClass: organizationalUnit", "ou: users");
		server.startListening();
		return server;
	}

	public static void main(String[] args) throws Exception {
		InMemoryDirectoryServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 10389);
		System.out.println("LDAP stand-in on ldap://127.0.0.1:" + server.getListenPort() + "/" + BASE);
		Thread.currentThread().join();
	}
}
