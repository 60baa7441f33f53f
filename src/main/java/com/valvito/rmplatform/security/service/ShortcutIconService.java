/*
 * Declares shortcut icon operations at two levels. Shared icon definitions are saved in bulk and
 * listed as ShortcutIconDTO. Per-user choices are saved in bulk and listed per user id, with
 * findUserShortcutIconDTO also taking a varargs list of ids named notFindIds.
 */
package com.valvito.rmplatform.security.service;

import com.valvito.rmplatform.security.entity.ShortcutIcon;
import com.valvito.rmplatform.security.entity.ShortcutIconDTO;
import com.valvito.rmplatform.security.entity.UserShortcutIcon;
import com.valvito.rmplatform.security.entity.UserShortcutIconDTO;

import java.util.List;

public interface ShortcutIconService {
	
	public void saveOrUpdateShortcutIcon(List<ShortcutIcon> shortcutIcons);
	
	public List<ShortcutIconDTO> findAllShortcutIconDTO();
	
	public List<UserShortcutIconDTO> findUserShortcutIconDTO(String userId, String... notFindIds);
	
	public void saveOrUpdateUserShortcutIcon(List<UserShortcutIcon> userShortcutIcons);
	
	public List<UserShortcutIconDTO> findUserTopIcon(String userId);
}
