/*
 * Reads and writes menu shortcut icons: shared ShortcutIcon rows keyed by menu, and per-user
 * UserShortcutIcon rows carrying an order and a status of "1" or "0". selectUserTopIcon returns a
 * user's own icons, seeding them from the menus of the user's roles on first use. The two
 * insertOrUpdate methods save a submitted list and then mark inactive or delete every stored row
 * not in it. The two select DTO methods return menus with icon data, the second merged with the
 * user's saved order and status and then sorted.
 */
package com.valvito.rmplatform.security.dao.impl;

import com.valvito.rmplatform.context.UserContext;
import com.valvito.rmplatform.dao.hibernate.BaseDao;
import com.valvito.rmplatform.security.dao.ShortcutIconDao;
import com.valvito.rmplatform.security.entity.RoleMenu;
import com.valvito.rmplatform.security.entity.ShortcutIcon;
import com.valvito.rmplatform.security.entity.ShortcutIconDTO;
import com.valvito.rmplatform.security.entity.UserShortcutIcon;
import com.valvito.rmplatform.security.entity.UserShortcutIconDTO;
import com.valvito.rmplatform.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.transform.Transformers;

public class ShortcutIconDaoImpl extends BaseDao<ShortcutIcon> implements
		ShortcutIconDao {

	@Override
	@SuppressWarnings("unchecked")
	public List<UserShortcutIconDTO> selectUserTopIcon(String username) {
		
		// A null or empty user name returns an empty list without touching the database.
		if ( StringUtil.isNullOrEmpty(username) ) {
			return Collections.emptyList(); 
		}
		StringBuilder sb = new StringBuilder();
		sb.append( "select count(us.uuid) from UserShortcutIcon as us " );
		sb.append( "where us.userName=? " );
		Query query = super.createQuery(sb.toString(), username);
		// HQL count yields a Long; null or 0 falls through to seeding from the role menus below.
		Long count = (Long)query.uniqueResult();
		if ( count != null && count != 0L ) { //the user already has own shortcut icons
			sb.delete(0, sb.length() );
			sb.append( "select distinct um.menuId as menuId, um.menuName as menuName, um.menuUrl as menuUrl " );
			sb.append( ", s.menuIcon as menuIcon, us.shortcutOrder as shortcutOrder " );
			sb.append( "from UserShortcutIcon as us " );
			sb.append( ", ShortcutIcon as s " );
			sb.append( ", UserMenu as um " );
			sb.append( "where us.userName = ? and us.menuId = um.menuId and s.menuId = us.menuId " );
			sb.append( " and us.status=?" );
			// Only status "1" rows come back, so icons set to "0" by
			// insertOrUpdateUserShortcutIcon are left out.
			query = super.createQuery(sb.toString(), username, "1");
			query.setResultTransformer(Transformers.aliasToBean(UserShortcutIconDTO.class) ); //query each menu icon of user
			return query.list();
		} 
		/*
		 * no own icons yet: build them from the user's role menus and store them for the user.
		 */
		sb.delete(0, sb.length());
		sb.append( "select distinct um.menuId as menuId, um.menuUrl as menuUrl, um.menuName as menuName " );
		sb.append( ", s.menuIcon as menuIcon, s.shortcutOrder as shortcutOrder " );
		sb.append( "from ShortcutIcon as s " );
		sb.append( ", UserMenu as um " );
		sb.append(", RoleMenu as rm ");
		sb.append(", UserRole as ur ");
		sb.append(", User as u ");
		sb.append("where u.userName = :username and rm.menuId = um.menuId ");
		sb.append("and s.menuId = um.menuId and um.leafFlg = '1' "); //only leaf menus go into the top bar
		// Joins User, UserRole and RoleMenu by ids; distinct merges a menu reached through several
		// roles only when all selected columns match.
		sb.append("and ur.userId = u.userId and rm.roleId = ur.roleId "); 
		query = super.createQuery(sb.toString() );
		query.setParameter("username", username );
		query.setResultTransformer(Transformers.aliasToBean(UserShortcutIconDTO.class) );
		List<UserShortcutIconDTO> list = query.list();
		Session session = super.getSession();
		for ( UserShortcutIconDTO icon :  list ) {
			icon.setUserName(username);
			icon.setStatus("1");
			// Storing the rows under the user's name means the next call finds a non-zero count
			// and takes the first branch.
			session.saveOrUpdate(UserShortcutIcon.class.getName(), icon);
		}
		// flush writes the new rows now, and clear detaches them so the returned DTOs are no
		// longer tracked by the session.
		session.flush();
		session.clear();
		return list;
	}
	
	@Override
	public void insertOrUpdateUserShortcutIcon(List<UserShortcutIcon> userShortcutIcons) {
		
		// A null list changes nothing, but an empty list still reaches the update below and sets
		// all of the user's icons to "0".
		if ( userShortcutIcons == null ) {
			return ;
		}

		Session session = super.getSession();
		// The user name comes from the current UserContext and overrides whatever the items carry,
		// so both the saves and the update touch only the caller's rows.
		String username = UserContext.getUserInfo().getUsername();
		List<String> shortcutIconIds = new ArrayList<String>();
		for ( UserShortcutIcon userShortcutIcon : userShortcutIcons ) {
			if ( userShortcutIcon == null ) {
				continue;
			}
			userShortcutIcon.setUserName(username);
			userShortcutIcon.setStatus("1");
			session.saveOrUpdate(UserShortcutIcon.class.getName(), userShortcutIcon);
			String uuid = userShortcutIcon.getUuid();
			shortcutIconIds.add(uuid);
		}
		// The blank entry keeps the not in list from ever being empty.
		shortcutIconIds.add(" ");
		
		StringBuilder sb = new StringBuilder();
		// Rows of this user missing from the submitted list are marked "0" rather than deleted.
		sb.append("update " + UserShortcutIcon.class.getName() + " as s ");
		sb.append("set s.status = '0' ");
		sb.append("where s.uuid not in (:identifiers) and s.userName = :username");
		Query query = super.createQuery(sb.toString());
		query.setParameterList("identifiers", shortcutIconIds);
		query.setParameter("username", username);
		query.executeUpdate();
		
		
	}

	@Override
	public void insertOrUpdateShortcutIcon(List<ShortcutIcon> shortcutIcons) {
		
		if ( shortcutIcons == null ) {
			return ;
		}
		
		List<String> shortcutIconIds = new ArrayList<String>();
		for ( ShortcutIcon shortcutIcon : shortcutIcons ) {
			if ( shortcutIcon == null ) {
				continue;
			}
			super.save(shortcutIcon);
			shortcutIconIds.add(shortcutIcon.getUuid());
		}
		shortcutIconIds.add(" ");
		
		// Unlike the user method, rows not in the list are deleted outright and for all users, so
		// the submitted list replaces the whole ShortcutIcon table; an empty list deletes every
		// row.
		Query query = super.createQuery("delete from " + ShortcutIcon.class.getName() + " as s where s.uuid not in (:identifiers)");
		query.setParameterList("identifiers", shortcutIconIds);
		query.executeUpdate();
		
		
	}
	

	@Override
	@SuppressWarnings("unchecked")
	public List<ShortcutIconDTO> selectAllShortcutIconDTO() {
		StringBuilder sb = new StringBuilder();
		sb.append( "select u.menuId as menuId, u.menuName as menuName" );
		sb.append( ", u.parentMenu.menuId as pId , u.field1 as icon, u.leafFlg as leafFlg" );
		sb.append( ", s.uuid as uuid, s.menuIcon as menuIcon, s.shortcutOrder as shortcutOrder " );
		sb.append( "from " + ShortcutIcon.class.getName() + " as s " );
		// The right join keeps menus that have no icon row; their s fields come back null.
		sb.append("right join s.userMenu as u ");
		sb.append("order by u.displayOrder asc");
		Query query = super.createQuery(sb.toString() );
		query.setResultTransformer(Transformers.aliasToBean(ShortcutIconDTO.class) );
		return query.list();
	}

	
	@SuppressWarnings("unchecked")
	@Override
	public List<UserShortcutIconDTO> selectUserShortcutIconDTO(String username, String... roleCodes) {
		
		if ( StringUtil.isNullOrEmpty(username) || StringUtil.isNullOrEmpty(roleCodes) ) {
			return Collections.emptyList();
		}
		StringBuilder sb = new StringBuilder();
		sb.append( "select distinct m.menuId as menuId " );
		sb.append( ", m.menuName as menuName, m.displayOrder as displayOrder " );
		sb.append( ", m.parentMenu.menuId as pId , m.field1 as icon, m.leafFlg as leafFlg " );
		sb.append( ", s.menuIcon as menuIcon " );
		sb.append( "from " + RoleMenu.class.getName() + " as r " );
		sb.append( ", " + ShortcutIcon.class.getName() + " as s " );
		sb.append( "right join r.menu as m " );
		sb.append( "where r.role.roleCode in (:roleCodes)" );
		// This where condition drops menus without a ShortcutIcon row despite the right join.
		sb.append( " and s.menuId = m.menuId " );
		
		
		Query query = super.createQuery(sb.toString() );
		query.setParameterList("roleCodes", roleCodes);
		query.setResultTransformer(Transformers.aliasToBean(UserShortcutIconDTO.class) );
		List<UserShortcutIconDTO> list = query.list();
		
		
		Query queryShortCut = super.createQuery("from " + UserShortcutIcon.class.getName() + " as us where us.userName = :username ");
		queryShortCut.setParameter("username", username);
		List<UserShortcutIcon> userShortCut = queryShortCut.list();
		// Matches the user's saved rows to the role-based list by menuId; a matched DTO takes the
		// saved order, status and uuid, while unmatched menus keep them unset.
		for(UserShortcutIcon icon : userShortCut) {
			for(UserShortcutIconDTO dto : list) {
				if(dto.getMenuId().equals(icon.getMenuId())) {
					dto.setShortcutOrder(icon.getShortcutOrder());
					dto.setStatus(icon.getStatus());
					dto.setUuid(icon.getUuid());
				}
			}
		}
		
		Collections.sort(list, new Comparator<UserShortcutIconDTO>(){
			@Override
			public int compare(UserShortcutIconDTO o1, UserShortcutIconDTO o2) {
				// The DTOs themselves are compared first, in reverse order; only when comparator
				// reports them as not comparable does displayOrder decide.
				int result = comparator(o2, o1);
				if ( result != 2 ) return result;
				// Ascending displayOrder: for 3 and 5 compareTo is negative, so 3 sorts first.
				return comparator(o1.getDisplayOrder(), o2.getDisplayOrder());
				
			}
		});
		
		return list;
	}
	
	
	/**
	 * null < other < can't compare
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static int comparator( Object a,  Object b ) {
		// Identical references, including two nulls, compare equal; a null sorts before any
		// non-null value.
		if ( a == b ) return 0;
		if ( a == null ) return -1;
		if ( b == null ) return 1;
		
		if ( Comparable.class.isInstance(a) && Comparable.class.isInstance(b) ) {
		return Comparable.class.cast(a).compareTo(b);
		} 
		// 2 is a sentinel that the sort above checks to fall back to displayOrder.
		return 2;// can't compare;
				
	}

}
