/*
 * Declares shortcut icon persistence: batch insert-or-update for the shared ShortcutIcon
 * definitions and for per-user UserShortcutIcon rows, plus DTO reads of all icons, of one user's
 * chosen icons, and of a user's top icons.
 */
package com.valvito.rmplatform.security.dao;

import com.valvito.rmplatform.security.entity.ShortcutIcon;
import com.valvito.rmplatform.security.entity.ShortcutIconDTO;
import com.valvito.rmplatform.security.entity.UserShortcutIcon;
import com.valvito.rmplatform.security.entity.UserShortcutIconDTO;

import java.util.List;

public interface ShortcutIconDao {

	/**
	 * Takes a whole list, so a batch of icons is saved in one call with no entity returned.
	 */
	public void insertOrUpdateShortcutIcon(List<ShortcutIcon> shortcuts);

	public void insertOrUpdateUserShortcutIcon(List<UserShortcutIcon> userShortcuts);

	public List<ShortcutIconDTO> selectAllShortcutIconDTO();

	/**
	 * 验证用户的快捷方式是否正确，被删除或者停用的快捷方式不显示
	 * @param iconIds
	 * @param userId
	 * @return
	 */
	public List<UserShortcutIconDTO> selectUserShortcutIconDTO(String userId,String... iconIds);

	/**
	 * Keyed only by userId, unlike selectUserShortcutIconDTO above, which also takes the icon ids
	 * to check.
	 */
	public List<UserShortcutIconDTO> selectUserTopIcon(String userId);



	 
}
