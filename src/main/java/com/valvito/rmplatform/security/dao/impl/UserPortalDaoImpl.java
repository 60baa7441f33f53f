/*
 * Stores and reads a user's portal entries (UserPortal rows). Each method returns early without
 * querying when its input is null or empty. The read method joins each entry to its portal
 * definition and projects fields from both into UserPortalDTO objects.
 */
package com.valvito.rmplatform.security.dao.impl;

import com.valvito.rmplatform.dao.hibernate.BaseDao;
import com.valvito.rmplatform.security.dao.UserPortalDao;
import com.valvito.rmplatform.security.entity.UserPortal;
import com.valvito.rmplatform.security.entity.UserPortalDTO;
import com.valvito.rmplatform.util.StringUtil;

import java.util.Collections;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.transform.AliasToBeanResultTransformer;

public class UserPortalDaoImpl extends BaseDao<UserPortal> implements UserPortalDao {

	@Override
	public UserPortal selectUserPortalById(String id) {
		// A null or empty id returns null without querying.
		if(StringUtil.isNullOrEmpty(id)){
			return null;
		}
		return (UserPortal) super.get(UserPortal.class, id);
	}

	@Override
	public void deleteUserPortal(String... ids) {
		// Returns without deleting when StringUtil judges the id array empty.
		if(StringUtil.isNullOrEmpty(ids)){
			return;
		}
		super.deleteByIds(UserPortal.class, ids);
	}

	@Override
	public void insertOrUpdateUserPortal(UserPortal userPortal) {
		if(userPortal == null){
			return ;
		}
		// A null entry is ignored; otherwise the entry goes to save.
		super.save(userPortal);
	}

	@Override
	public List<UserPortalDTO> selectUserPortalByUserId(String userId,
			String display) {
		if(StringUtil.isNullOrEmpty(userId)){
			return Collections.emptyList();
		}
		Criteria c = super.getCriteria(UserPortal.class);
		// createAlias makes an inner join, so entries without a matching portal are left out. A
		// null or empty display lists entries of every display value.
		c.createAlias("this.portal", "sp");
		c.add(Restrictions.eq("this.userId", userId));
		if(StringUtil.isNotNullOrEmpty(display)){
			c.add(Restrictions.eq("this.display", display));
		}
		//select fields
		c.setProjection(Projections.projectionList()
				.add(Projections.alias(Projections.property("this.uuid"), "uuid"))
				.add(Projections.alias(Projections.property("this.userId"), "userId"))
				.add(Projections.alias(Projections.property("this.portalId"), "portalId"))
				.add(Projections.alias(Projections.property("this.title"), "title"))
				.add(Projections.alias(Projections.property("this.rowIndex"), "rowIndex"))
				.add(Projections.alias(Projections.property("this.columnIndex"), "columnIndex"))
				.add(Projections.alias(Projections.property("this.display"), "display"))
				.add(Projections.alias(Projections.property("sp.title"), "sysTitle"))
				.add(Projections.alias(Projections.property("sp.content"), "content"))
				.add(Projections.alias(Projections.property("sp.iconCls"), "iconCls"))
				.add(Projections.alias(Projections.property("sp.height"), "height"))
				);
		// Aliases must equal UserPortalDTO property names; the portal's own title is aliased
		// sysTitle so it does not overwrite the entry's title.
		c.setResultTransformer(new AliasToBeanResultTransformer(
                UserPortalDTO.class));
		return c.list();
	}

}
