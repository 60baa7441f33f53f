/*
 * Keeps user entries in LDAP through a Spring LdapTemplate that must be injected with
 * setLdapTemplate before any call. Each user sits at a DN built from the escaped user id under
 * ou=users. Searches match person entries by cn and turn each hit's attributes into a User or a
 * password string. Any password read back from LDAP is returned as a lowercase MD5 hex digest of
 * the stored value, not as the stored value itself. Insert and update wrap failures in
 * RuntimeException, while delete only prints the stack trace.
 */
package com.valvito.rmplatform.security.dao.ldap.impl;

import com.valvito.rmplatform.security.dao.ldap.UserDaoLdap;
import com.valvito.rmplatform.security.entity.User;
import com.valvito.rmplatform.util.MD5Code;

import java.util.List;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.ldap.Rdn;

import org.springframework.ldap.core.AttributesMapper;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.filter.AndFilter;
import org.springframework.ldap.filter.EqualsFilter;

public class UserDaoLdapImpl implements UserDaoLdap {

	
	private LdapTemplate ldapTemplate;

	public void setLdapTemplate(LdapTemplate ldapTemplate) {
		this.ldapTemplate = ldapTemplate;
	}

	/**
	 * Builds a DN relative to the template's base, e.g. "jsmith" gives "uid=jsmith,ou=users";
	 * escapeValue makes characters such as a comma part of the value, so "a,b" stays one RDN as
	 * "uid=a\,b,ou=users".
	 */
	private static String userDn(String userId) {
		return "uid=" + Rdn.escapeValue(userId) + ",ou=users";
	}

	/**
	 * 在LDAP中删除一条用户信息
	 * @param uuids
	 */
	@Override
	public void deleteUserByIds(String[] uuids) {

	}

	@Override
	public User selectUserById(String UserId) {
		return null;
	}

	/**
	 * 通过用户Id在LDAP中删除一条用户信息
	 * @param userId
	 */
	@Override
	public void deleteUserById(String userId) {
		try {
			// Failures such as a missing entry are caught and printed here, so the caller cannot
			// tell whether the entry was removed.
			ldapTemplate.unbind(userDn(userId));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 验证用户名和用户全名是否重复
	 * @param userName
	 */
	@Override
	public List<User> selectUserDetailByUserName(String userName){
		AndFilter andFilter = new AndFilter();
		andFilter.and(new EqualsFilter("objectclass","person"));
		andFilter.and(new EqualsFilter("cn", userName));
		// The filter encodes to (&(objectclass=person)(cn=<userName>)); an entry with no uid maps
		// to null, so the returned list may hold null elements alongside real users.
		List<User> users = ldapTemplate.search("ou=users", andFilter.encode(),
				new AttributesMapper(){
					public User mapFromAttributes(Attributes attrs)
							throws NamingException {
						if (attrs.get("uid") != null) {
							return attrsToUser(attrs);
						} else {
							return null;
						}
					}

				});
		return users;

	}

	/**
	 * 用户认证
	 * @param userName
	 * @return  String
	 */
	@Override
	public String selectUserPasswordByUserName(String userName) {
		AndFilter andFilter = new AndFilter();
		andFilter.and(new EqualsFilter("objectclass","person"));
		andFilter.and(new EqualsFilter("cn", userName));
		List<String> passwords = ldapTemplate.search("ou=users", andFilter.encode(),
				new AttributesMapper(){
					public String mapFromAttributes(Attributes attrs)
							throws NamingException {
						if (attrs.get("uid") != null) {
							// Assumes userPassword arrives as byte[]; the bytes are turned into a
							// String with the platform default charset, then MD5-hashed and
							// lowercased.
							return new MD5Code().getMD5ofStr(new String((byte[]) attrs.get(
									"userPassword").get())).toLowerCase();
						} else {
							return null;
						}
					}

				});
		// No match gives null; with several matches only the first is used, and that element may
		// itself be null if its entry had no uid.
		if(passwords == null || passwords.size()<=0){
			return null;
		}
		return passwords.get(0);
	}
	
	/**
	 * 在LDAP中插入一条用户信息
	 * @param ldapUser
	 * @return User
	 */
	@Override
	public User insertUser(User ldapUser) {
		try {
			// posixAccount requires uidNumber, gidNumber and homeDirectory, which is why those
			// attributes get the placeholder values "0", "0" and " " below.
			BasicAttribute ocattr = new BasicAttribute("objectClass");
			ocattr.add("person");
			ocattr.add("posixAccount");

			Attributes attrs = new BasicAttributes();
			attrs.put(ocattr);
			attrs.put("uid", ldapUser.getUserId());
			attrs.put("cn", ldapUser.getUserName());
			attrs.put("sn", ldapUser.getRealName());
			attrs.put("userPassword", ldapUser.getPassword());
			attrs.put("uidNumber", "0");
			attrs.put("gidNumber", "0");
			attrs.put("homeDirectory", " ");
			attrs.put("description", ldapUser.getUserName());
			// Binds attributes only, with no Java object; because the DN is built from the same
			// user id as the uid attribute, the RDN and the uid value agree.
			this.ldapTemplate.bind(userDn(ldapUser.getUserId()), null, attrs);
		}catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		return null;
	}

	/**
	 * 在LDAP中修改一条用户信息
	 * @param ldapUser
	 * @return User
	 */
	@Override
	public User updateUser(User ldapUser) {
		try {
			// Every listed attribute is replaced as a whole; gidNumber takes the org id, so the
			// user's getOrg() must be non-null or this throws before any change is sent.
			this.ldapTemplate.modifyAttributes(userDn(ldapUser.getUserId()), new ModificationItem[] {
					new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
							new BasicAttribute("cn", ldapUser.getUserName())),
							new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
									new BasicAttribute("sn", ldapUser.getRealName())),
									new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
											new BasicAttribute("userPassword", ldapUser
													.getPassword())),
											new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
													new BasicAttribute("uidNumber", "0")),
													new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
															new BasicAttribute("gidNumber", ldapUser.getOrg()
																	.getOrgId())),
																	new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
																			new BasicAttribute("homeDirectory", " ")),
																			new ModificationItem(DirContext.REPLACE_ATTRIBUTE,
																					new BasicAttribute("description", ldapUser.getUserName()))});
		}catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		return ldapUser;
	}

	
	/**
	 * RowMapper属性匹配
	 * @param attrs
	 * @return
	 * @throws NamingException
	 */
	public User attrsToUser(Attributes attrs) throws NamingException{
		// uid, cn, sn and userPassword must all be present, or the get() call on the missing
		// attribute throws NullPointerException; the stored password becomes its MD5 digest,
		// matching selectUserPasswordByUserName.
		User user = new User();
		user.setUserId((String)attrs.get("uid").get());
		user.setUserName((String)attrs.get("cn").get());
		user.setRealName((String)attrs.get("sn").get());
		user.setPassword(new MD5Code().getMD5ofStr(new String((byte[]) attrs.get(
		"userPassword").get())).toLowerCase());
		return user;
	}
}
