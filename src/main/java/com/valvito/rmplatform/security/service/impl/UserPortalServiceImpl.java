/*
 * Serves per-user portal settings on top of UserPortalDao and PortalDao, both injected by setters
 * before any call. Lookups, deletes and single saves pass straight to UserPortalDao. The two
 * findUserPortalAndPortalAsDTO overloads compare the user's stored rows with every Portal row. If
 * the counts are equal, the stored rows are used as they are. If not, each Portal becomes a
 * default UserPortalDTO, which is swapped for the user's stored row with the same portalId. The
 * save methods copy DTOs or collection entries into UserPortal entities, and an empty uuid marks
 * an entry as having no id.
 */
package com.valvito.rmplatform.security.service.impl;

import com.valvito.rmplatform.security.dao.PortalDao;
import com.valvito.rmplatform.security.dao.UserPortalDao;
import com.valvito.rmplatform.security.entity.Portal;
import com.valvito.rmplatform.security.entity.UserPortal;
import com.valvito.rmplatform.security.entity.UserPortalDTO;
import com.valvito.rmplatform.security.service.UserPortalService;
import com.valvito.rmplatform.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class UserPortalServiceImpl implements UserPortalService
{
	/**
	 * Both DAO fields stay null until their setters run, and every query method below dereferences
	 * them.
	 */
	private UserPortalDao userPortalDao;

	private PortalDao portalDao;

	@Override
	public UserPortal findUserPortalById(String id)
	{
		return userPortalDao.selectUserPortalById(id);
	}

	@Override
	public void removeUserPortal(String... ids)
	{
		userPortalDao.deleteUserPortal(ids);
	}

	@Override
	public void saveOrUpdateUserPortal(UserPortal userPortal)
	{
		userPortalDao.insertOrUpdateUserPortal(userPortal);
	}

	@Override
	public List<UserPortalDTO> findUserPortalDTOByUserId(String userId,String display)
	{
		return userPortalDao.selectUserPortalByUserId(userId, display);
	}
	@Override
	public List<UserPortalDTO> findUserPortalAndPortalAsDTO(String userId)
	{
		// 用户门户个数与门户总数一致时直接返回用户门户，否则与门户合并
		ConfigureResult configuredUserPortal = isConfiguredUserPortal(userId);

		// The flag compares list sizes only, not portal ids. A user with as many stored rows as
		// there are portals takes this branch even if the ids differ.
		if (configuredUserPortal.result)
		{
			// The returned list is the DAO result itself. It is the new empty list only when the
			// DAO returned null and there are no portals.
			return (List<UserPortalDTO>)configuredUserPortal.listUserPortal;
		}

		return mergerPortalList(configuredUserPortal, userId);
	}
	@Override
	public List<UserPortalDTO> findUserPortalAndPortalAsDTO(String userId,String display)
	{
		// 用户门户个数与门户总数一致时按显示状态查询用户门户，否则与门户合并
		ConfigureResult configuredUserPortal = isConfiguredUserPortal(userId);

		if (configuredUserPortal.result)
		{
			// Unlike the one-argument overload, this re-queries so the display filter applies; the
			// merge path below filters the merged list by display.
			return findUserPortalDTOByUserId(userId, display);
		}

		// The merged list has exactly one entry per Portal, so the display filter is applied to it
		// afterwards.
		List<UserPortalDTO> merged = mergerPortalList(configuredUserPortal, userId);
		// A null or empty display keeps every entry. Default entries carry display "true", so a
		// display of "false" keeps only stored rows whose display is "false".
		if (!StringUtil.isNullOrEmpty(display))
		{
			Iterator<UserPortalDTO> it = merged.iterator();
			while (it.hasNext())
			{
				// display is the receiver, so an entry with a null display is removed instead of
				// throwing.
				if (!display.equals(it.next().getDisplay()))
				{
					it.remove();
				}
			}
		}
		return merged;
	}
	
	/**
	 * 判断用户是否配置过门户
	 * 
	 * @param userId
	 */
	private ConfigureResult isConfiguredUserPortal(String userId)
	{
		// This fetches the user's rows with a null display argument, the same call the
		// one-argument overload returns directly on its fast path.
		List<UserPortalDTO> listUserPortal = userPortalDao.selectUserPortalByUserId(userId,null);
		List<Portal> listPortal = portalDao.selectPortalAll();

		// A null result from the DAO is turned into an empty list so that size() and the merge
		// lookup work. listPortal is not normalized this way.
		if (listUserPortal == null)
		{
			listUserPortal = new ArrayList<UserPortalDTO>();
		}

		// Example: 3 stored rows and 5 portals gives false, so the caller merges; 5 and 5 gives
		// true.
		return new ConfigureResult(listUserPortal, listPortal, listUserPortal.size() == listPortal.size());
	}

	/**
	 * 判断用户门户配置的结果以及存储即将合并的数据
	 * 
	 */
	private static class ConfigureResult
	{
		List<UserPortalDTO> listUserPortal;
		List<Portal> listPortal;
		boolean result = false;

		public ConfigureResult()
		{}

		public ConfigureResult(List<UserPortalDTO> listUserPortal, List<Portal> listPortal, boolean result)
		{
			this.listUserPortal = listUserPortal;
			this.listPortal = listPortal;
			this.result = result;
		}
	}

	/**
	 * 数据合并处理
	 * 
	 */
	private List<UserPortalDTO> mergerPortalList(ConfigureResult configuredUserPortal, String userId)
	{
		// The output follows the order of selectPortalAll. Stored rows whose portalId matches no
		// Portal are left out.
		List<UserPortalDTO> list = new ArrayList<UserPortalDTO>();

		Iterator<Portal> iterator = configuredUserPortal.listPortal.iterator();

		while (iterator.hasNext())
		{
			Portal portal = iterator.next();

			// 不需要生成uuid
			UserPortalDTO userPortal = transformPortalToUserPortal(userId, portal);

			// A matching stored row replaces the default entry whole, keeping its own uuid, title,
			// display and positions.
			userPortal = userPortalAddUuid(configuredUserPortal.listUserPortal, userPortal);

			list.add(userPortal);
		}

		return list;
	}

	/**
	 * 将门户基类Portal转换成用户自定义门户
	 * 
	 * @param userId
	 * @param portal
	 * @return
	 */
	private UserPortalDTO transformPortalToUserPortal(String userId, Portal portal)
	{
		// Layout, content, height and icon come from the Portal, and display defaults to "true".
		// The Portal title fills both sysTitle and title. No uuid is set.
		UserPortalDTO userPortalDTO = new UserPortalDTO();

		userPortalDTO.setUserId(userId);
		userPortalDTO.setColumnIndex(portal.getColumnIndex());
		userPortalDTO.setRowIndex(portal.getRowIndex());
		userPortalDTO.setContent(portal.getContent());
		userPortalDTO.setDisplay("true");
		userPortalDTO.setHeight(portal.getHeight());
		userPortalDTO.setSysTitle(portal.getTitle());
		userPortalDTO.setTitle(portal.getTitle());
		userPortalDTO.setPortalId(portal.getPortalId());
		// 图标
		userPortalDTO.setIconCls(portal.getIconCls());

		return userPortalDTO;
	}

	/**
	 * 给用户自定义门户添加uuid
	 * 
	 * @param listUserPortal
	 * @param userPortal
	 * @return
	 */
	private UserPortalDTO userPortalAddUuid(List<UserPortalDTO> listUserPortal, UserPortalDTO userPortal)
	{
		// Returns the first stored row whose portalId equals the default's, or the default itself
		// when none matches. Example: stored ids [p1, p3] and default p3 returns the stored p3
		// row.
		int temp = 0;
		if(temp <listUserPortal.size() ){
		for (UserPortalDTO userPortalDTO : listUserPortal)
		{
			if (userPortalDTO.getPortalId().equals(userPortal.getPortalId()))
			{
				temp = temp + 1;
				return userPortalDTO;
			}
		}}
		return userPortal;
	}

	public PortalDao getPortalDao()
	{
		return portalDao;
	}

	public void setPortalDao(PortalDao portalDao)
	{
		this.portalDao = portalDao;
	}

	public UserPortalDao getUserPortalDao()
	{
		return userPortalDao;
	}

	public void setUserPortalDao(UserPortalDao userPortalDao)
	{
		this.userPortalDao = userPortalDao;
	}
	@Override
	public void saveOrUpdateUserPortalDTOList(List<UserPortalDTO> list)
	{
		// Each DTO is saved with its own DAO call. Only position, display, title, user and
		// portalId are copied; height, content and icon are not. The Portal holds only the id, as
		// a reference.
		Iterator<UserPortalDTO> iterator = list.iterator();

		while (iterator.hasNext())
		{
			UserPortalDTO upd = iterator.next();
			UserPortal userPortal = new UserPortal();
			userPortal.setColumnIndex(upd.getColumnIndex());
			userPortal.setDisplay(upd.getDisplay());
			userPortal.setPortalId(upd.getPortalId());
			userPortal.setRowIndex(upd.getRowIndex());
			Portal portal = new Portal();
			portal.setPortalId(upd.getPortalId());
			userPortal.setPortal(portal);
			userPortal.setTitle(upd.getTitle());
			userPortal.setUserId(upd.getUserId());
			
			// An empty uuid or the literal text "null" in any case is stored as null, so the
			// entity is saved with no id.
			if(StringUtil.isNullOrEmpty(upd.getUuid())||"null".equalsIgnoreCase(upd.getUuid())){
				userPortal.setUuid(null);
			}else{
				userPortal.setUuid(upd.getUuid());
			}
			this.userPortalDao.insertOrUpdateUserPortal(userPortal);
		}
		
	}
	@Override
	public void modifyUserPortalCollection(Collection<UserPortal> collection){
		// An entry with an empty uuid is saved as given, with uuid cleared. Otherwise the stored
		// row is loaded and only its title and display are overwritten, so other fields of the
		// incoming entry are ignored.
		Iterator<UserPortal> it = collection.iterator();
		while(it.hasNext()){
			UserPortal up =it.next();
			if(StringUtil.isNullOrEmpty(up.getUuid())){
				up.setUuid(null);
				this.userPortalDao.insertOrUpdateUserPortal(up);
			}else{
				UserPortal userPortal = this.userPortalDao.selectUserPortalById(up.getUuid());
				userPortal.setTitle(up.getTitle());
				userPortal.setDisplay(up.getDisplay());
				this.userPortalDao.insertOrUpdateUserPortal(userPortal);
			}
		}
	}

}
