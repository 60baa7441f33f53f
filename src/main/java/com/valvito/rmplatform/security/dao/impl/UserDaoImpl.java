/*
 * Reads and writes User rows through Hibernate for the security module, using hand-built HQL,
 * Criteria queries and one native SQL query. Most listing methods return only active users (status
 * '1'). The two that build HQL through appendWhereClause also limit results to the caller's organ
 * subtree, by prefix-matching the orgSeq of the organ found through UserContext. selectUserAndRole
 * runs three queries in order: a distinct count, one page of UserDTO rows, and a role lookup for
 * just those user ids, whose roles are then attached to each UserDTO. Deletion sets status to '0',
 * so the status filters hide deleted users.
 */
package com.valvito.rmplatform.security.dao.impl;

import com.valvito.rmplatform.context.UserContext;
import com.valvito.rmplatform.dao.hibernate.BaseDao;
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.exception.RMPRuntimeException;
import com.valvito.rmplatform.security.dao.DataAcessDao;
import com.valvito.rmplatform.security.dao.OrganDao;
import com.valvito.rmplatform.security.dao.RoleDao;
import com.valvito.rmplatform.security.dao.UserDao;
import com.valvito.rmplatform.security.entity.Organ;
import com.valvito.rmplatform.security.entity.Role;
import com.valvito.rmplatform.security.entity.RoleDTO;
import com.valvito.rmplatform.security.entity.User;
import com.valvito.rmplatform.security.entity.UserDTO;
import com.valvito.rmplatform.security.entity.UserRole;
import com.valvito.rmplatform.security.util.DataAcessUtil;
import com.valvito.rmplatform.security.util.RestrictionsUtils;
import com.valvito.rmplatform.util.MessageUtil;
import com.valvito.rmplatform.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.transform.AliasToBeanResultTransformer;
import org.hibernate.transform.Transformers;

public class UserDaoImpl extends BaseDao<User> implements UserDao {

    private OrganDao organDao;

    private RoleDao roleDao;

    private DataAcessDao dataAcessDao;

    /**
     * Read once when the class loads. The value "0" makes selectUserAndRole, selectUserByPage and
     * selectExcelUserAll leave out admin users; any other value, including null, shows them.
     */
    private static String SYS_ADMIN_DISPLAY = MessageUtil.getSysMessage("sys.admin.isDisplay");
    /** Leaves out every user who holds a role with the admin flag; users with no role stay. */
    private static final String NOT_ADMIN_USER = "u.userId not in (select aur.userId from " + UserRole.class.getName() + " as aur, " + Role.class.getName() + " as ar where aur.roleId = ar.roleId and ar.admFlg = ?) ";

    public void setDataAcessDao(DataAcessDao dataAcessDao) {
        this.dataAcessDao = dataAcessDao;
    }

    public RoleDao getRoleDao() {
        return roleDao;
    }

    public void setRoleDao(RoleDao roleDao) {
        this.roleDao = roleDao;
    }

    public OrganDao getOrganDao() {
        return organDao;
    }

    public void setOrganDao(OrganDao organDao) {
        this.organDao = organDao;
    }

    /**
     * No status filter is applied, so a user marked deleted by deleteUserByIds is still returned;
     * uniqueResult gives null when no row matches.
     */
    @Override
    public User selectUserById(String userId) {
        StringBuilder sb = new StringBuilder();
        sb.append("select u from User u where u.userId=? ");

        Query query = super.createQuery(sb.toString(), userId);
        return (User)query.uniqueResult();
    }

    /**
     * Fetch-joins roles and organ so both load in the same select; the outer joins keep a user
     * with no roles or no organ. No status filter is applied.
     */
    @Override
    public User selectUserWithRolesById(String userId) {
        StringBuilder sb = new StringBuilder();
        sb.append("select u from User u left outer join fetch u.roles left join fetch u.org where u.userId=? ");

        Query query = super.createQuery(sb.toString(), userId);
        return (User)query.uniqueResult();
    }

    /**
     * Pages the active users under the caller's organ subtree, with optional userName, userFlg,
     * orgId and roleId filters from params. The same WHERE clause is built twice, once for the
     * count and once for the rows, so a new filter must go into both blocks in the same order or
     * the total will not match the page.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Page selectUserAndRole(Map<String, Object> params, int pageNo,
            int pageSize, String orderBy, Boolean isAsc) {
        String userName = (String)params.get("userName");
        String userFlg = (String)params.get("userFlg");
        String orgId = (String)params.get("orgId");
        String roleId = (String)params.get("roleId");

        // The caller's organ id comes from the current user context; its orgSeq is the prefix that
        // limits results to that organ and the organs below it.
        String userOrganId = UserContext.getUserInfo().getUserOrganId();

        // 获取orgSeq.
        String orgSeq = (String)super.createQuery(
                "select o.orgSeq as orgSeq from " + Organ.class.getName() + " as o where o.orgId = ? ", userOrganId)
                .uniqueResult();

        // Count查询.
        StringBuilder sb = new StringBuilder();
        // distinct keeps a user counted once even when the joins return several rows for them.
        sb.append("select count(distinct u.userId) from " + User.class.getName() + " as u ");
        sb.append("left join u.org as o ");
        // When filtering by role, an inner join keeps only users with that role.
        if (StringUtil.isNotNullOrEmpty(roleId)) {
            sb.append("join u.roles as r ");
        }
        // Parameters are collected in the same order as the ? placeholders are appended, then
        // bound by index. The orgSeq filter always comes first; for example, orgSeq "001" becomes
        // "001%", which matches organs "001" and "001003".
        List<Object> parameters = new ArrayList<Object>();
        boolean isWhereAdded = false;
        // 合并ORG.ORG_SEQ的HQL条件.
        isWhereAdded = appendWhereClause("o.orgSeq like ? ", orgSeq + "%", sb, isWhereAdded, parameters);

        if (StringUtil.isNotNullOrEmpty(userName)) {
            // Both sides are upper-cased so the substring match ignores case; "ad" becomes the
            // pattern "%AD%".
            isWhereAdded = appendWhereClause("upper(u.userName) like ? ", "%" + userName.toUpperCase() + "%", sb, isWhereAdded, parameters);
        }
        if (StringUtil.isNotNullOrEmpty(userFlg)) {
            isWhereAdded = appendWhereClause("u.userFlg = ? ", userFlg, sb, isWhereAdded, parameters);
        }
        if (StringUtil.isNotNullOrEmpty(orgId)) {
            isWhereAdded = appendWhereClause("o.orgId = ? ", orgId, sb, isWhereAdded, parameters);
        }
        if(StringUtil.isNotNullOrEmpty(roleId)){
            isWhereAdded = appendWhereClause("r.roleId = ? ", roleId, sb, isWhereAdded, parameters);
        }
        // Binds "0" as the admFlg value in NOT_ADMIN_USER.
        if("0".equals(SYS_ADMIN_DISPLAY)){
            isWhereAdded = appendWhereClause(NOT_ADMIN_USER, "0", sb, isWhereAdded, parameters);
        }
        // 合并状态标示条件.
        String status = "1";
        isWhereAdded = appendWhereClause("u.status = ? ", status, sb, isWhereAdded, parameters);

        Query query = super.createQuery(sb.toString());
        // Binding is by zero-based position, so index i is the i-th ? appended to sb.
        for(int i = 0; i < parameters.size(); i++) {
            query.setParameter(i, parameters.get(i));
        }

        Long count = (Long)query.uniqueResult();
        // Returning early skips the row query, and also skips the role query, which would
        // otherwise get an empty IN list.
        if (count == null || count.longValue() == 0L) {
            return new Page();
        }

        // All查询.
        sb.delete(0, sb.length());
        // Each alias must match a UserDTO property name, because aliasToBean sets each column
        // through the property with the same name.
        sb.append("select distinct u.userId as userId ");
        sb.append(", u.userName as userName ");
        sb.append(", u.realName as realName ");
        sb.append(", u.userFlg as userFlg ");
        sb.append(", o.orgName as orgName ");
        sb.append("from " + User.class.getName() + " as u ");
        sb.append("left join u.org as o ");
        if (StringUtil.isNotNullOrEmpty(roleId)) {
            sb.append("join u.roles as r ");
        }
        // Starts a new list because the count query's parameters are already bound; the filters
        // below repeat the count query's filters in the same order.
        parameters = new ArrayList<Object>();
        isWhereAdded = false;
        // 合并ORG.ORG_SEQ的HQL条件.
        isWhereAdded = appendWhereClause("o.orgSeq like ? ", orgSeq + "%", sb, isWhereAdded, parameters);

        if (StringUtil.isNotNullOrEmpty(userName)) {
            isWhereAdded = appendWhereClause("upper(u.userName) like ? ", "%" + userName.toUpperCase() + "%", sb, isWhereAdded, parameters);
        }
        if (StringUtil.isNotNullOrEmpty(userFlg)) {
            isWhereAdded = appendWhereClause("u.userFlg = ? ", userFlg, sb, isWhereAdded, parameters);
        }
        if (StringUtil.isNotNullOrEmpty(orgId)) {
            isWhereAdded = appendWhereClause("o.orgId = ? ", orgId, sb, isWhereAdded, parameters);
        }
        if(StringUtil.isNotNullOrEmpty(roleId)){
            isWhereAdded = appendWhereClause("r.roleId = ? ", roleId, sb, isWhereAdded, parameters);
        }
        if("0".equals(SYS_ADMIN_DISPLAY)){
            isWhereAdded = appendWhereClause(NOT_ADMIN_USER, "0", sb, isWhereAdded, parameters);
        }
        // 合并状态标示条件.
        isWhereAdded = appendWhereClause("u.status = ? ", status, sb, isWhereAdded, parameters);

        // orderBy
        if(StringUtil.isNullOrEmpty(orderBy) && StringUtil.isNotNullOrEmpty(userName)){
            // With no explicit sort but a name filter, results default to userId ascending.
            sb.append("order by u.userId asc ");
        }
        // Sorting by a caller column needs both orderBy and isAsc to be non-null. orderBy is
        // checked by isPropertyPath before it is concatenated into the HQL, so an empty string
        // also throws here.
        if (orderBy != null && isAsc != null) {
            if (!isPropertyPath(orderBy)) {
                throw new RMPRuntimeException("orderBy:" + orderBy);
            }
            if (isAsc) {
                sb.append("order by u." + orderBy + " asc ");
            } else {
                sb.append("order by u." + orderBy + " desc ");
            }
        }
        query = super.createQuery(sb.toString());
        for(int i = 0; i < parameters.size(); i++) {
            query.setParameter(i, parameters.get(i));
        }
        query.setResultTransformer(Transformers.aliasToBean(UserDTO.class));
        // Page.getStartOfPage turns the page number and size into the first row offset, which is
        // also passed to the returned Page.
        int startIndex = Page.getStartOfPage(pageNo, pageSize);
        List<UserDTO> userList = query
                .setFirstResult(startIndex)
                .setMaxResults(pageSize)
                .list();
        // Only the ids on this page are collected, so the role query fetches roles for at most
        // pageSize users.
        List<String> userIds = new ArrayList<String>();
        for(UserDTO userDTO : userList) {
            userIds.add(userDTO.getUserId());
        }

        sb.delete(0, sb.length());
        // Joins Role and UserRole in the WHERE clause; ur.userId is copied into each RoleDTO so
        // the role can be matched back to its user.
        sb.append("select ur.userId as userId ");
        sb.append(", r.roleId as roleId ");
        sb.append(", r.roleName as roleName ");
        sb.append(", r.roleCode as roleCode ");
        sb.append("from " + Role.class.getName() + " as r ");
        sb.append(", " + UserRole.class.getName() + " as ur ");
        sb.append("where ur.userId in (:userIds) ");
        sb.append("and ur.roleId = r.roleId ");

        query = super.createQuery(sb.toString());
        query.setParameterList("userIds", userIds);
        query.setResultTransformer(Transformers.aliasToBean(RoleDTO.class));
        List<RoleDTO> roleList = query.list();
        // Nested scan that attaches each RoleDTO to the UserDTO with the same userId. A user with
        // several roles gets each one; a user with none keeps the role collection unchanged.
        for(UserDTO userDTO : userList) {
            for(RoleDTO roleDTO : roleList) {
                if(userDTO.getUserId().equals(roleDTO.getUserId())) {
                    userDTO.getRole().add(roleDTO);
                }
            }
        }
        // count is the total across all pages, while userList holds only this page.
        return new Page(startIndex, count, pageSize, userList);
    }

    /**
     * Accepts only dot-separated Java identifiers. For example, "org.orgName" passes, while
     * "userId desc" (space), "a..b" (empty segment) and "name." fail. The -1 limit keeps the
     * trailing empty segment, so a trailing dot is rejected. Identifier-ignorable characters are
     * rejected even though isJavaIdentifierPart allows them.
     */
    private static boolean isPropertyPath(String path) {
        for (String part : path.split("\\.", -1)) {
            if (part.isEmpty() || !Character.isJavaIdentifierStart(part.charAt(0))) {
                return false;
            }
            for (int i = 1; i < part.length(); i++) {
                if (!Character.isJavaIdentifierPart(part.charAt(i))
                        || Character.isIdentifierIgnorable(part.charAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Appends "where " before the first condition and "and " before each later one, and adds value
     * to parameters in step. Java passes the flag by value, so the caller must keep the returned
     * flag for the next call to add "and ".
     */
    private boolean appendWhereClause(String whereClause, String value,
            StringBuilder hql, boolean isWhereAdded, List<Object> parameters) {

        if(isWhereAdded) {
            hql.append("and ");
        } else {
            isWhereAdded = true;
            hql.append("where ");
        }
        hql.append(whereClause);

        parameters.add(value);
        return isWhereAdded;
    }

    /**
     * Criteria-based paging of active users with optional role, userName, realName, userFlg and
     * orgId filters. It has no organ-subtree prefix filter; the restrictions added by
     * DataAcessUtil are applied instead.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Page selectUserByPage(Map<String, Object> params, int pageNo,
            int pageSize, String orderBy, Boolean isAsc) {
        Criteria c = super.getCriteria(User.class);

        String userName = (String)params.get("userName");
        String realName = (String)params.get("realName");
        String userFlg = (String)params.get("userFlg");
        String orgId = (String)params.get("orgId");
        String roleId = (String)params.get("roleId");
        if(StringUtil.isNotNullOrEmpty(roleId)){
            // Inner-join alias, so only users holding the given role remain.
            c.createAlias("roles", "role");
            c.add(Restrictions.in("role.roleId", new String[]{roleId}));
        }
        if (StringUtil.isNotNullOrEmpty(userName)) {
            c.add(RestrictionsUtils.ilike("userName", userName,
                    MatchMode.ANYWHERE));
        }
        if (StringUtil.isNotNullOrEmpty(realName)) {
            c.add(RestrictionsUtils.ilike("realName", realName,
                    MatchMode.ANYWHERE));
        }
        if (StringUtil.isNotNullOrEmpty(userFlg)) {
            c.add(Restrictions.eq("userFlg", userFlg));
        }
        // The left join keeps users with no organ, and the join fetch loads the organ in the same
        // select; the org alias is what the org.orgId restriction refers to.
        c.createAlias("org", "org", Criteria.LEFT_JOIN)
            .setFetchMode("org", FetchMode.JOIN);
        if (StringUtil.isNotNullOrEmpty(orgId)) {
            c.add(Restrictions.eq("org.orgId", orgId));
        }
        c.add(Restrictions.eq("status","1"));

        // orderBy
        if(StringUtil.isNullOrEmpty(orderBy) && (StringUtil.isNotNullOrEmpty(userName) || StringUtil.isNotNullOrEmpty(realName))){
            // With no explicit sort but a name or real-name filter, results default to userId
            // ascending.
            c.addOrder(Order.asc("userId"));
        }
        if (orderBy != null && isAsc != null) {
            if (isAsc) {
                c.addOrder(Order.asc(orderBy));
            } else {
                c.addOrder(Order.desc(orderBy));
            }
        }
        // First loads the ids of users whose role has admFlg '0', then adds a NOT IN restriction
        // on userId.
        if("0".equals(SYS_ADMIN_DISPLAY)){
            String hql = "select ur.userId from UserRole ur,Role r where r.admFlg='0' and ur.roleId = r.roleId";
            Query query = super.createQuery(hql);
            List<String> userIds = query.list();
            c.add(Restrictions.not(Restrictions.in("userId",userIds)));
        }
        // Data-access restrictions are added after every other filter, and the returned Criteria
        // is the one that gets paged.
        c = DataAcessUtil.getDataAcessCriteria(c, User.class);
        return super.pagedQuery(c, pageNo, pageSize);
    }

    @Override
    public User insertOrUpdateUser(User user) {
        // Sets updateTime just before saving; the same instance is returned.
        user.setUpdateTime(new Date());
        super.insertOrUpdate(user);
        return user;
    }

    @Override
    public void deleteUserByIds(String[] userIds) {
        StringBuilder sb = new StringBuilder();
        // Sets status to '0' instead of removing the row, so the user's UserRole rows stay. One
        // update runs per id, and an empty array changes nothing.
        sb.append("update User u set u.status = '0' where u.userId = ? ");
        for (String id : userIds) {
            super.bulkUpdate(sb.toString(), id);
        }

    }

    @Override
    public User selectUserDetailByUserName(String userName) {
        StringBuilder sb = new StringBuilder();
        // distinct is needed because the fetch join of roles returns one row per role. Two active
        // users with the same name raise RMPRuntimeException; no match returns null.
        sb.append("select distinct u from User u left outer join fetch u.roles left join fetch u.org where u.userName=? and u.status = '1' ");

        Query query = super.createQuery(sb.toString(), userName);
        List<User> list = query.list();
        if (list.size() > 1)
            throw new RMPRuntimeException("用户名:" + userName + "重复");
        else if (list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }

    @Override
    public User selectUserByUserName(String userName) {
        StringBuilder sb = new StringBuilder();
        // Same duplicate and not-found rules as selectUserDetailByUserName, but roles and organ
        // are not fetched.
        sb.append("select distinct u from User u where u.userName=? and u.status = '1' ");

        Query query = super.createQuery(sb.toString(), userName);
        List<User> list = query.list();
        if (list.size() > 1)
            throw new RMPRuntimeException("用户名:" + userName + "重复");
        else if (list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<User> selectUserByRoleId(String roleId) {
        // Native SQL mapped straight onto the User entity. Unlike most lookups here, it does not
        // filter on status, so deleted users holding the role are included.
        String sql = "select * from sys_sec_user u ,sys_sec_user_role r where u.USER_ID=r.USER_ID and r.role_id = ?";
        Session session = getSession();
        List list = session.createSQLQuery(sql).addEntity(com.valvito.rmplatform.security.entity.User.class)
                .setParameter(0, roleId).list();
        return list;
    }

    @Override
    public List<User> selectUserByOrgId(String orgId) {
        Criteria c = super.getCriteria(User.class);
        // An empty orgId drops the organ filter and returns every active user.
        if(StringUtil.isNotNullOrEmpty(orgId)){
            c.add(Restrictions.eq("org.orgId",orgId));
        }
        c.add(Restrictions.eq("status","1"));
        return c.list();
    }

    @Override
    public List<User> selectUserByOrgIdAndKeyWord(String orgId, String keyWord) {
        Criteria c = super.getCriteria(User.class);
        if(StringUtil.isNotNullOrEmpty(orgId)){
            c.add(Restrictions.eq("org.orgId",orgId));
        }
        c.add(Restrictions.eq("status","1"));
        if(StringUtil.isNotNullOrEmpty(keyWord)){
            // The keyword matches anywhere in userName or realName, ignoring case.
            c.add(Restrictions.or(Restrictions.ilike("userName", "%"+keyWord+"%"),Restrictions.ilike("realName", "%"+keyWord+"%")));
        }
        return c.list();
    }

    @Override
    public List selectExcelUserAll(){
        String userOrganId = UserContext.getUserInfo().getUserOrganId();

        // 获取orgSeq.
        String orgSeq = (String) super.createQuery(
                "select o.orgSeq as orgSeq from " + Organ.class.getName() + " as o where o.orgId = ? ", userOrganId)
                .uniqueResult();

        // 查询.
        StringBuilder sb = new StringBuilder();

        // With no select clause and a join, Hibernate returns each row as an Object[] holding the
        // user and its organ, not plain User objects.
        sb.append("from " + User.class.getName() + " as u ");
        sb.append("left join u.org as o ");
        List<Object> parameters = new ArrayList<Object>();
        boolean isWhereAdded = false;
        // 合并ORG.ORG_SEQ的HQL条件.
        isWhereAdded = appendWhereClause("o.orgSeq like ? ", orgSeq + "%", sb, isWhereAdded, parameters);

        // Same admin exclusion and active-status filter as selectUserAndRole, sorted by userId,
        // with no paging.
        if("0".equals(SYS_ADMIN_DISPLAY)){
            isWhereAdded = appendWhereClause(NOT_ADMIN_USER, "0", sb, isWhereAdded, parameters);
        }
        // 合并状态标示条件.
        String status = "1";
        isWhereAdded = appendWhereClause("u.status = ? ", status, sb, isWhereAdded, parameters);

        sb.append("order by u.userId asc ");

        Query query = super.createQuery(sb.toString());
        for(int i = 0; i < parameters.size(); i++) {
            query.setParameter(i, parameters.get(i));
        }
        return query.list();
    }

    @Override
    public List<UserDTO> selectUserDTOByOrgId(String orgId) {
        // Runs on a stateless session, so the results bypass the first-level cache; only userId
        // and userName are projected into each UserDTO.
        Criteria c = super.getStatelessSession().createCriteria(User.class);
        if(StringUtil.isNotNullOrEmpty(orgId)){
            c.add(Restrictions.eq("org.orgId",orgId));
        }
        c.add(Restrictions.eq("status","1"));
        //parameters userId,userName
        c.setProjection(Projections.projectionList()
            .add(Projections.alias(Projections.property("userId"),"userId"))
            .add(Projections.alias(Projections.property("userName"), "userName"))
        );
        c.setResultTransformer(new AliasToBeanResultTransformer(
                UserDTO.class));
        return c.list();
    }

}
