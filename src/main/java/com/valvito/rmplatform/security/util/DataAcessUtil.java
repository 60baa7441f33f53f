/*
 * Turns a data permission rule, stored as JSON and looked up by an entity's class name, into
 * Hibernate restrictions ANDed onto a caller's Criteria. getDataAcessCriteria parses the rule into
 * a DataAcessGroup tree; getRules turns one list of rules into a Conjunction, and getGroups walks
 * nested groups into that same Conjunction. Rules on the {currentUser}, {currentRole} and
 * {currentOrg} markers are decided in Java against the logged-in user and become constant SQL true
 * or false. Other rules become property restrictions whose values may be ${UserInfo...}
 * placeholders, resolved by the transTo helpers. Every rule reads the user from UserContext, so a
 * user must be bound while these methods run.
 */
package com.valvito.rmplatform.security.util;

import com.google.gson.Gson;
import com.valvito.rmplatform.context.ContextHolder;
import com.valvito.rmplatform.context.UserContext;
import com.valvito.rmplatform.dao.hibernate.HibernateGenericDao;
import com.valvito.rmplatform.security.dao.DataAcessDao;
import com.valvito.rmplatform.security.dao.OrganDao;
import com.valvito.rmplatform.security.dao.RoleMgrDao;
import com.valvito.rmplatform.security.dao.UserDao;
import com.valvito.rmplatform.security.entity.DataAcess;
import com.valvito.rmplatform.security.entity.DataAcessGroup;
import com.valvito.rmplatform.security.entity.DataAcessRule;
import com.valvito.rmplatform.security.entity.Organ;
import com.valvito.rmplatform.security.entity.OrganDTO;
import com.valvito.rmplatform.security.entity.RoleRelation;
import com.valvito.rmplatform.security.entity.UserDTO;
import com.valvito.rmplatform.security.service.OrganService;
import com.valvito.rmplatform.util.DateUtil;
import com.valvito.rmplatform.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Conjunction;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;
import org.hibernate.impl.CriteriaImpl;

/**
 * Every method is static and shares the DAO and service references below; no per-call state is
 * kept in fields.
 */
public class DataAcessUtil extends HibernateGenericDao {
	/**
	 * Looked up by bean name once, when the class is initialized, so the application context must
	 * be able to supply all five beans before any method here is first used.
	 */
	private static DataAcessDao dataAcessDao = (DataAcessDao) ContextHolder.getBean("dataAcessDao");
	private static OrganDao organDao = (OrganDao) ContextHolder.getBean("organDao");
	private static OrganService organService = (OrganService) ContextHolder.getBean("organService");
	private static RoleMgrDao roleMgrDao = (RoleMgrDao) ContextHolder.getBean("roleMgrDao");
	private static UserDao userDao = (UserDao) ContextHolder.getBean("userDao");
	/** 登录用户的用户名	${UserInfo.userName} **/
	private static String USERINFO_USERNAME = "${UserInfo.userName}";
	/** 登录用户的用户Id	${UserInfo.userId} **/
	private static String USERINFO_USERID = "${UserInfo.userId}";
	/** 登录用户的所拥有的角色Id  多个角色以逗号隔开	${UserInfo.userRoleIds} **/
	private static String USERINFO_USERROLEIDS = "${UserInfo.userRoleIds}";
	/** 登录用户的所拥有的角色Id的所管理的角色Id  多个角色以逗号隔开	${UserInfo.MgrRole.roleIds} **/
	private static String USERINFO_MGRROLE_ROLEIDS = "${UserInfo.MgrRole.roleIds}";
	/** 登录用户所在的机构编号	${UserInfo.userOrganId} **/
	private static String USERINFO_USERORGANID = "${UserInfo.userOrganId}";
	/** 登录用户所在的机构名称  ${UserInfo.userOrganName}    **/
	private static String USERINFO_USERORGANNAME = "${UserInfo.userOrganName}";
	/** 登录用户的直属子机构编号字符串   ${UserInfo.directChildOrg.orgIds}     **/
	private static String USERINFO_DIRECTCHILDORG_ORGIDS = "${UserInfo.directChildOrg.orgIds}";
	/** 登录用户的直属子机构名称字符串   ${UserInfo.directChildOrg.orgNames}    **/
	private static String USERINFO_DIRECTCHILDORG_ORGNAMES = "${UserInfo.directChildOrg.orgNames}";
	/** 登录用户的所包含的子机构编号字符串   ${UserInfo.inDirectChildOrg.orgIds}     **/
	private static String USERINFO_INDIRECTCHILDORG_ORGIDS = "${UserInfo.inDirectChildOrg.orgIds}";
	/** 登录用户的所包含的子机构名称字符串   ${UserInfo.inDirectChildOrg.orgNames}     **/
	private static String USERINFO_INDIRECTCHILDORG_ORGNAMES = "${UserInfo.inDirectChildOrg.orgNames}";
	
	
	/**
	 * Field markers in a rule: a rule whose field equals one of these is checked in Java against
	 * the current user's name, role names or organ name, not against a column.
	 */
	private static String CURRENTUSER = "{currentUser}";
	private static String CURRENTROLE = "{currentRole}";
	private static String CURRENTORG = "{currentOrg}";
	
	/**
	 * 根据Class从数据库中获取数据权限条件
	 * @param c Criteria对象
	 * @param clazz Bean对象
	 * @return 带有权限的Criteria对象
	 */
	public static Criteria getDataAcessCriteria(Criteria c, Class clazz) {
		
		//根据class获取数据权限
		DataAcess dataAcess = dataAcessDao.selectDataAcessByClassName(clazz.getName());
		// With no rule stored for the class, the criteria come back with no restriction added.
		if(dataAcess!=null){
			
			String rule = dataAcess.getRule();
			rule.replace("\"", "\\\"");
			rule.replace("\\\"{", "\"{");
			rule.replace("}\\\"", "}\"");	
			
			Gson gson = new Gson();
	        DataAcessGroup dataAcessGroup = gson.fromJson(rule, DataAcessGroup.class);
	        // A null parse result, which Gson gives for an empty rule string, falls through and
	        // returns the criteria unchanged.
	        if ( dataAcessGroup != null && !dataAcessGroup.equals("") ) {
	        	List<DataAcessGroup> groupList = dataAcessGroup.getGroups();
	        	List<DataAcessRule> ruleList = dataAcessGroup.getRules();
	        	
	        	// A nested group narrows its parent: the group's rules and its own nested groups
	        	// are ANDed with the parent's rules, at any depth.
	        	Conjunction conj = getRules(ruleList, c, clazz);
	        	getGroups(groupList, conj, c, clazz);
	        	
	        	//增加数据权限
	        	return c.add(conj);
	        }
		}
        
		return c;
	}
	
	
	
	
	/**
	 * Each group's rules become one Conjunction added to conj, and its subgroups recurse with the
	 * same conj. A group with null rules still has its subgroups visited, and a null group list
	 * ends that branch.
	 */
	private static void getGroups(List<DataAcessGroup> groupList, Conjunction conj, Criteria c, Class clazz){
		if( groupList!=null ){
			for(DataAcessGroup dataAcessGroup : groupList){
				
				List<DataAcessGroup> groups = dataAcessGroup.getGroups();
				List<DataAcessRule> rules  = dataAcessGroup.getRules();
				
				if ( rules != null ) {					
					conj.add(getRules(rules, c, clazz));
				}
				
				getGroups(groups, conj, c, clazz);
			}
		} 
	}
	
	/**
	 * Builds one AND of every rule in the list; a null or empty list yields an empty Conjunction.
	 * The field picks the path: a current-user marker, a plain property, or, when the value
	 * contains "][", a property of an associated entity reached through an alias.
	 */
	private static Conjunction getRules(List<DataAcessRule> ruleList, Criteria c, Class clazz){
		Conjunction conjc = Restrictions.conjunction();
		
		if( ruleList!=null ){
			for(DataAcessRule dataAcessRule : ruleList){
				String field = dataAcessRule.getField();
				String ruleOp =  dataAcessRule.getOp();
				Object value =  dataAcessRule.getValue();
				String type =  dataAcessRule.getType();
				
				
				// Read again for each rule. UserContext.getUserInfo() must be non-null even for
				// rules that never use these values.
				String userName = UserContext.getUserInfo().getUsername();
				String userOrgName = UserContext.getUserInfo().getUserOrganName();
				String userRoles = UserContext.getUserInfo().getUserRoleNames();
				
				// hasValue records whether the user matched any listed value. It starts false for
				// each rule because it is declared inside the loop.
				boolean hasValue = false;
				String userRoleList[] = null;
				String valss[] = null;
				if( CURRENTUSER.equals(field) )
				{
					// 1=1 and 1=0 are constant SQL predicates: the comparison happens here in
					// Java, and a false rule makes the whole ANDed restriction match no rows.
					if( ruleOp.equals("equal") )
					{
						if(userName.equals(value))
						{
							conjc.add(Restrictions.sqlRestriction("1=1"));
						}
						else
						{
							conjc.add(Restrictions.sqlRestriction("1=0"));
						}
					}
					else if( ruleOp.equals("notequal") )
					{
						if(userName.equals(value))
						{
							conjc.add(Restrictions.sqlRestriction("1=0"));
						}
						else
						{
							conjc.add(Restrictions.sqlRestriction("1=1"));
						}
					}
					else if( ruleOp.equals("like") )
					{
						// Java contains is a case-sensitive substring test, unlike the ilike used
						// for property rules.
						if(userName.contains(value.toString()))
						{
							conjc.add(Restrictions.sqlRestriction("1=1"));
						}
						else
						{
							conjc.add(Restrictions.sqlRestriction("1=0"));
						}
					}
					else if( ruleOp.equals("in") )
					{
						// A comma marks a list that is split and compared item by item; a value
						// without a comma is compared whole. Items are not trimmed, so "a, b"
						// yields " b" and a user named "b" does not match.
						if (value.toString().indexOf(",") != -1 ) {							
							valss = value.toString().split(",");
							for(String vals:valss){
								if(userName.equals(vals)){
									hasValue = true;
									break;
								}
							}
						}else{
							if(userName.equals(value)){
								hasValue = true;
							}
						}

						if(hasValue){
							conjc.add(Restrictions.sqlRestriction("1=1"));
						}else{
							conjc.add(Restrictions.sqlRestriction("1=0"));
						}
						
					}
					else if( ruleOp.equals("notin") )
					{
						// Same matching as in, with the outcome inverted: a match adds 1=0.
						if (value.toString().indexOf(",") != -1 ) {							
							valss = value.toString().split(",");
							for(String vals:valss){
								if(userName.equals(vals)){
									hasValue = true;
									break;
								}
							}
						}else{
							if(userName.equals(value)){
								hasValue = true;
							}
						}

						if(hasValue){
							conjc.add(Restrictions.sqlRestriction("1=0"));

						}else{
							conjc.add(Restrictions.sqlRestriction("1=1"));
						}
					}
				
				}
				else if( CURRENTROLE.equals(field) )
				{
					if( ruleOp.equals("equal") )
					{						
						// The user's role names come as one comma-separated string. With roles
						// "a,b", a value of "b" matches after splitting; a single-role string is
						// compared whole.
						if(userRoles.indexOf(",") != -1){
							userRoleList = userRoles.split(",");
							for(String userRole:userRoleList)
							{
								if(userRole.equals(value)){
									hasValue = true;
									break;
								}								
							}
						}else{
							if(userRoles.equals(value)){
								hasValue = true;
							}
						}
						if(hasValue){
							conjc.add(Restrictions.sqlRestriction("1=1"));
						}else{
							conjc.add(Restrictions.sqlRestriction("1=0"));
						}
					}
					
					else if( ruleOp.equals("notequal") )
					{
						// notequal holds only when none of the user's roles equals the value.
						if(userRoles.indexOf(",") != -1){
							userRoleList = userRoles.split(",");
							for(String userRole:userRoleList)
							{
								if(userRole.equals(value)){
									hasValue = true;
									break;
								}								
							}
						}else{
							if(userRoles.equals(value)){
								hasValue = true;
							}
						}
						
						if(hasValue){
							conjc.add(Restrictions.sqlRestriction("1=0"));
						}else{
							conjc.add(Restrictions.sqlRestriction("1=1"));
						}
					}
					else if( ruleOp.equals("like") )
					{
						// like tests the raw comma-joined role string, so a value can span role
						// names: roles "admin,user" match the value "n,u".
						if(userRoles.contains(value.toString())){
							conjc.add(Restrictions.sqlRestriction("1=1"));
						}else{
							conjc.add(Restrictions.sqlRestriction("1=0"));
						}
					}
					else if( ruleOp.equals("in") )
					{
						// in succeeds when any user role equals any listed value: roles "a,b" and
						// value "c,b" match on "b". The inner break leaves only the value loop, so
						// the check after it stops the role loop.
						if (value.toString().indexOf(",") != -1) {
							valss = value.toString().split(",");
							
							if (userRoles.indexOf(",") == -1) {
								for (String vals : valss) {
									if (vals.equals(userRoles)) {
										hasValue = true;
										break;
									}
								}
							} else {
								userRoleList = userRoles.split(",");
								for (String userRole : userRoleList) {
									for (String vals : valss) {
										if (vals.equals(userRole)) {
											hasValue = true;
											break;
										}
									}
									if (hasValue) {
										break;
									}
								}
							}
						}else {
							
							if(userRoles.indexOf(",") != -1){
								userRoleList = userRoles.split(",");
								for(String userRole:userRoleList)
								{
									if(userRole.equals(value)){
										hasValue = true;
										break;
									}								
								}
							}else{
								if(userRoles.equals(value)){
									hasValue = true;
								}
							}
						}
					
						if(hasValue){
							conjc.add(Restrictions.sqlRestriction("1=1"));
						}else{
							conjc.add(Restrictions.sqlRestriction("1=0"));
						}
					}
				}
				else if( CURRENTORG.equals(field) )
				{
					
					// Organ rules mirror the user-name rules but compare against the user's organ
					// name.
					if( ruleOp.equals("equal") )
					{
						if(userOrgName.equals(value))
						{
							conjc.add(Restrictions.sqlRestriction("1=1"));
						}
						else
						{
							conjc.add(Restrictions.sqlRestriction("1=0"));
						}
					}
					else if( ruleOp.equals("notequal") )
					{
						if(userOrgName.equals(value))
						{
							conjc.add(Restrictions.sqlRestriction("1=0"));
						}
						else
						{
							conjc.add(Restrictions.sqlRestriction("1=1"));
						}
					}
					else if( ruleOp.equals("like") )
					{
						if(userOrgName.contains(value.toString()))
						{
							conjc.add(Restrictions.sqlRestriction("1=1"));
						}
						else
						{
							conjc.add(Restrictions.sqlRestriction("1=0"));
						}
					}
					else if( ruleOp.equals("in") )
					{
						if (value.toString().indexOf(",") != -1 ) {							
							valss = value.toString().split(",");
							for(String vals:valss){
								if(userOrgName.equals(vals)){
									hasValue = true;
									break;
								}
							}
						}else{
							if(userOrgName.equals(value)){
								hasValue = true;
							}
						}
						
						if(hasValue){
							conjc.add(Restrictions.sqlRestriction("1=1"));
						}else{
							conjc.add(Restrictions.sqlRestriction("1=0"));
						}
					}
					else if( ruleOp.equals("notin") )
					{
						if (value.toString().indexOf(",") != -1 ) {							
							valss = value.toString().split(",");
							for(String vals:valss){
								if(userOrgName.equals(vals)){
									hasValue = true;
									break;
								}
							}
						}else{
							if(userOrgName.equals(value)){
								hasValue = true;
							}
						}
						
						if(hasValue){
							conjc.add(Restrictions.sqlRestriction("1=0"));
						}else{
							conjc.add(Restrictions.sqlRestriction("1=1"));
						}
					}
				} 
				else if( !((String)value).contains("][") )
				{
					// Date values are parsed with the pattern yyyy-MM-dd by
					// DateUtil.convertStringToDate.
					if("date".equals(type)){
						value = DateUtil.convertStringToDate((String)value,"yyyy-MM-dd");
					}else if("number".equals(type)){
						// The number conversion follows the Java type of the declared field. Only
						// Double, Integer and Long, boxed or primitive, are converted; any other
						// type keeps the raw string.
						Class cl = getClassFieldType(clazz,field);
						String classFieldType = cl.getName();
					
						if("java.lang.Double".equals(classFieldType) || "double".equals(classFieldType)){
							value = Double.parseDouble((String)value); 
						}
						if("java.lang.Integer".equals(classFieldType) || "int".equals(classFieldType)){
							value = Integer.parseInt((String)value); 
						}
						if("java.lang.Long".equals(classFieldType) || "long".equals(classFieldType)){
							value = Long.parseLong((String)value); 
						}
						
					}else{
						// Text containing "[" selects a property of an organ set's users:
						// "${UserInfo.userOrganId}[userName]" becomes the comma-joined names of
						// the users in the current user's organ. Other text replaces an exact
						// placeholder or stays literal.
						if(((String)value).contains("[")){
							value = transToUserPros(dataAcessRule.getValue());
						}else{
							value = transToValue(dataAcessRule.getValue());
						}	
					}
					
					if( ruleOp.equals("equal") )
					{
						conjc.add(Restrictions.eq(field, value));
					}
					else if( ruleOp.equals("notequal") )
					{
						conjc.add(Restrictions.ne(field, value));
					}
					else if( ruleOp.equals("startwith") )
					{
						// startwith, endwith and like cast the value to String, so they fit only
						// rules whose type leaves the value as text; ilike makes them
						// case-insensitive.
						conjc.add(Restrictions.ilike(field, (String)value,MatchMode.START));					
					}
					else if( ruleOp.equals("endwith") )
					{
						conjc.add(Restrictions.ilike(field, (String)value,MatchMode.END));
					}
					else if( ruleOp.equals("like") )
					{
						conjc.add(Restrictions.ilike(field, (String)value,MatchMode.ANYWHERE));
					}
					else if( ruleOp.equals("greater") )
					{
						conjc.add(Restrictions.gt(field, value));
					}
					else if( ruleOp.equals("greaterorequal") )
					{
						conjc.add(Restrictions.ge(field, value));
					}
					else if( ruleOp.equals("less") )
					{
						conjc.add(Restrictions.lt(field, value));
					}
					else if( ruleOp.equals("lessorequal") )
					{
						conjc.add(Restrictions.le(field, value));
					}
					else if( ruleOp.equals("in") )
					{
						// A String value is split on commas into the IN list; a converted value,
						// such as a Date or a number, becomes a one-element list.
						conjc.add(Restrictions.in(field, value instanceof String ? ((String)value).split(",") : new Object[]{value}));
					}
					else if( ruleOp.equals("notin") )
					{
						conjc.add(Restrictions.not(Restrictions.in(field, value instanceof String ? ((String)value).split(",") : new Object[]{value})));
					}
				}
				else 
				{
					// An alias already registered for field or "this."+field is reused, the latter
					// preferred, since Hibernate rejects a second alias for the same association
					// path. Otherwise a new alias is made: field "organ" gets "dataAcessorgan".
					String alias = getAlias((CriteriaImpl) c, field);
					String alias2 = getAlias((CriteriaImpl) c, "this."+field);
					if (alias == null && alias2 == null) {
						c.createAlias(field, "dataAcess"+field);
						alias = "dataAcess"+field;
					} else if (alias2 != null) {
						alias = alias2;
					}

					// objPro is the text between the last "[" and the final character. For
					// "${UserInfo.userOrganId}][orgId]" it is "orgId", and transToCascade resolves
					// the value to the user's organ id.
					String objPro = ((String)value).substring(((String)value).lastIndexOf("[")+1, ((String)value).length()-1);
					value = transToCascade(dataAcessRule.getValue());
					
					if( ruleOp.equals("equal") )
					{
						conjc.add(Restrictions.eq(alias + "." + objPro, value));
					}
					else if( ruleOp.equals("notequal") )
					{
						conjc.add(Restrictions.ne(alias + "." + objPro, value));
					}
					else if( ruleOp.equals("startwith") )
					{
						conjc.add(Restrictions.ilike(alias + "." + objPro, (String)value,MatchMode.START));					
					}
					else if( ruleOp.equals("endwith") )
					{
						conjc.add(Restrictions.ilike(alias + "." + objPro, (String)value,MatchMode.END));
					}
					else if( ruleOp.equals("like") )
					{
						conjc.add(Restrictions.ilike(alias + "." + objPro, (String)value,MatchMode.ANYWHERE));
					}
					else if( ruleOp.equals("greater") )
					{
						conjc.add(Restrictions.gt(alias + "." + objPro, value));
					}
					else if( ruleOp.equals("greaterorequal") )
					{
						conjc.add(Restrictions.ge(alias + "." + objPro, value));
					}
					else if( ruleOp.equals("less") )
					{
						conjc.add(Restrictions.lt(alias + "." + objPro, value));
					}
					else if( ruleOp.equals("lessorequal") )
					{
						conjc.add(Restrictions.le(alias + "." + objPro, value));
					}
					else if( ruleOp.equals("in") )
					{
						// Cascade in and notin always split the resolved String on commas, so a
						// placeholder list such as child-organ ids becomes the IN list.
						conjc.add(Restrictions.in(alias + "." + objPro, ((String)value).split(",")));
					}
					else if( ruleOp.equals("notin") )
					{
						conjc.add(Restrictions.not(Restrictions.in(alias + "." + objPro, ((String)value).split(","))));
					}
				}
			}
		}
		
		return conjc;
	}
	
	//所有值的转换
	public static String transToValue(String value){		
		// Only a value that equals a placeholder exactly is replaced; any other text, even text
		// that contains one, is returned as is. Derived lists come back comma-joined and may be
		// empty.
		String transValue = "";
		
		if(value.equals(USERINFO_USERNAME)){
			transValue =  UserContext.getUserInfo().getUsername();	
		}else if(value.equals(USERINFO_USERID)){
			transValue =  UserContext.getUserInfo().getUserId();	
		}else if(value.equals(USERINFO_USERROLEIDS)){
			transValue =  UserContext.getUserInfo().getUserRoleIds();	
		}else if(value.equals(USERINFO_MGRROLE_ROLEIDS)){
			transValue =  getMgrRole_roleIds();	
		}else if(value.equals(USERINFO_USERORGANID)){
			transValue =  UserContext.getUserInfo().getUserOrganId();	
		}else if(value.equals(USERINFO_USERORGANNAME)){
			transValue =  UserContext.getUserInfo().getUserOrganName();	
		}else if(value.equals(USERINFO_DIRECTCHILDORG_ORGIDS)){
			transValue =  getDirectChildOrg_orgIds();	
		}else if(value.equals(USERINFO_DIRECTCHILDORG_ORGNAMES)){
			transValue =  getDirectChildOrg_orgNames();	
		}else if(value.equals(USERINFO_INDIRECTCHILDORG_ORGIDS)){
			transValue =  getAllChildOrg_orgIds();	
		}else if(value.equals(USERINFO_INDIRECTCHILDORG_ORGNAMES)){
			transValue =  getAllChildOrg_orgNames();
		}else{
			transValue = value;
		}
		
		return transValue;
	}
	
	public static String transToUserPros(String value)
	{
		// The user list comes from the first placeholder found, checked in this order: the user's
		// organ, its direct children, then all children. If none is found the list stays empty and
		// the result is an empty string.
		List<UserDTO> users = new ArrayList<UserDTO>();
		
		if(value.contains(USERINFO_USERORGANID)){
			String orgId = UserContext.getUserInfo().getUserOrganId();
			users = userDao.selectUserDTOByOrgId(orgId);
		}else if(value.contains(USERINFO_DIRECTCHILDORG_ORGIDS)){
			String organId = UserContext.getUserInfo().getUserOrganId();
			List<Organ> organs = organDao.selectOrganByParentId(organId);
			for (Organ organ: organs) {
				List<UserDTO> organUsers = userDao.selectUserDTOByOrgId(organ.getOrgId());
				users.addAll(organUsers);
			}
		}else if(value.contains(USERINFO_INDIRECTCHILDORG_ORGIDS)){
			List<OrganDTO> organs = organService.findOrganWithChildByCurrentUser();
			for (OrganDTO organ: organs) {
				List<UserDTO> organUsers = userDao.selectUserDTOByOrgId(organ.getOrgId());
				users.addAll(organUsers);
			}
		}
		// value must contain "["; the suffix from its first "[" names the property, such as
		// "[userName]" or "[userId]".
		String userPro = value.substring(value.indexOf("["));
		return getUserPros(users,userPro);
	}
	
	public static String transToCascade(String value){
		
		// Unlike transToValue, a placeholder is found anywhere in the string, and the first one in
		// this chain wins. With none, the text before the first "[" is used as a literal.
		String transValue = "";
		
		if(value.contains(USERINFO_USERNAME)){
			transValue =  UserContext.getUserInfo().getUsername();	
		}else if(value.contains(USERINFO_USERID)){
			transValue =  UserContext.getUserInfo().getUserId();	
		}else if(value.contains(USERINFO_USERROLEIDS)){
			transValue =  UserContext.getUserInfo().getUserRoleIds();	
		}else if(value.contains(USERINFO_MGRROLE_ROLEIDS)){
			transValue =  getMgrRole_roleIds();	
		}else if(value.contains(USERINFO_USERORGANID)){
			transValue =  UserContext.getUserInfo().getUserOrganId();	
		}else if(value.contains(USERINFO_USERORGANNAME)){
			transValue =  UserContext.getUserInfo().getUserOrganName();	
		}else if(value.contains(USERINFO_DIRECTCHILDORG_ORGIDS)){
			transValue =  getDirectChildOrg_orgIds();	
		}else if(value.contains(USERINFO_DIRECTCHILDORG_ORGNAMES)){
			transValue =  getDirectChildOrg_orgNames();	
		}else if(value.contains(USERINFO_INDIRECTCHILDORG_ORGIDS)){
			transValue =  getAllChildOrg_orgIds();	
		}else if(value.contains(USERINFO_INDIRECTCHILDORG_ORGNAMES)){
			transValue =  getAllChildOrg_orgNames();
		}else{
			transValue = value.substring(0, value.indexOf("["));
		}
		
		return transValue;
	}
	
	public static String getMgrRole_roleIds(){
		String value = "";
		// Joins the managed role ids of each role the user holds, in role order. Duplicates are
		// kept: roles "r1,r2" that both manage "x" give "x,x". An empty string means no managed
		// roles.
		String userRoleIds[] = UserContext.getUserInfo().getUserRoleIds().split(",");
		if(userRoleIds!=null){
			for (String userRoleId:userRoleIds) {

				List<RoleRelation> roleRelatios = roleMgrDao.selectRoleRelationByRoleId(userRoleId);
				if(roleRelatios!=null){
					for (RoleRelation roleRelation: roleRelatios) {
						if (value.equals("")) {
							value = roleRelation.getManagedRoleId();
						} else {
							value = value + "," + roleRelation.getManagedRoleId();
						}
					}
				}
			}
		}
		return value;			
	}
	
	public static String getDirectChildOrg_orgIds() {
		String value = "";
		String organId = UserContext.getUserInfo().getUserOrganId();
		// Lists only organs whose parent is the user's organ, one level down.
		List<Organ> organs = organDao.selectOrganByParentId(organId);
		if(organs!=null){
			for (Organ organ: organs) {
				if (value.equals("")) {
					value = organ.getOrgId();
				} else {
					value = value + "," +organ.getOrgId();
				}
			}
		}
		
		return value;			
	}
	
	public static String getDirectChildOrg_orgNames() {
		String value = "";
		String organId = UserContext.getUserInfo().getUserOrganId();
		// Same one-level lookup as getDirectChildOrg_orgIds, joining names instead of ids.
		List<Organ> childrens = organDao.selectOrganByParentId(organId);
		if(childrens!=null){
			for (Organ organ: childrens) {
				if (value.equals("")) {
					value = organ.getOrgName();
				} else {
					value = value + "," +organ.getOrgName();
				}
			}
		}
		
		return value;
	}
	
	public static String getAllChildOrg_orgIds() {
		String value = "";		
		// Joins with commas, in list order, the ids of the organs returned by
		// organService.findOrganWithChildByCurrentUser.
		List<OrganDTO> organs = organService.findOrganWithChildByCurrentUser();
		if(organs!=null){
			for (OrganDTO organ: organs) {
				if (value.equals("")) {
					value = organ.getOrgId();
				} else {
					value = value + "," +organ.getOrgId();
				}
			}
		}
		
		return value;
	}
	
	public static String getAllChildOrg_orgNames() {
		String value = "";
		List<OrganDTO> organs = organService.findOrganWithChildByCurrentUser();
		if(organs!=null){
			for (OrganDTO organ: organs) {
				if (value.equals("")) {
					value = organ.getOrgName();
				} else {
					value = value + "," +organ.getOrgName();
				}
			}
		}
		return value;
	}
	
	/**
	 * 返回用户属性
	 */
	public static String getUserPros(List<UserDTO> users,String userPro)
	{
		// Returns "" when StringUtil.isNullOrEmpty reports the list as empty.
		if (StringUtil.isNullOrEmpty(users)) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		Iterator<UserDTO> iter = users.iterator();
    	while (iter.hasNext()) {
    		UserDTO next = iter.next();
    		String value = null;
    		if ("[userName]".equals(userPro)) {
    			value = next.getUserName();
    		} else if("[userId]".equals(userPro)) {
    			value = next.getUserId();
    		}
			sb.append(value);
			// A comma goes only between items, so users u1 and u2 give "u1,u2".
			if (iter.hasNext()) {
				sb.append(",");
			}
    	}
    	return sb.toString();
	}
	
	
	public static String getAlias(CriteriaImpl impl, String path) {
		// Scans the sub-criteria already registered on the criteria and returns the alias of the
		// first whose association path equals path exactly, or null if none does.
		Iterator iterator = impl.iterateSubcriteria();
		while (iterator.hasNext()) {
			CriteriaImpl.Subcriteria subcriteria = (CriteriaImpl.Subcriteria) iterator.next();
			if (subcriteria.getPath().equals(path)) {
				return subcriteria.getAlias();
			}
		}
		return null;
	}
	
	/**
	 * Searches clazz and then its superclasses for the field. A misspelled field prints a stack
	 * trace and returns null.
	 */
	public static Class<?> getClassFieldType(Class clazz,String fieldName) {
		Class<?> type = null;
		Class<?> k = clazz;
		try {
			// Walks from clazz up through its superclasses until the field is found; past Object,
			// k becomes null and the loop ends.
			while (type == null && k != null) {
				try {
					type = k.getDeclaredField(fieldName).getType();
				} catch (NoSuchFieldException e) {
					k = k.getSuperclass();
				}
			}
			if (type == null) {
				throw new NoSuchFieldException(fieldName);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return type;
		
	}

}
