/*
 * Serves shortcut icons from ShortcutIconDao. Its one piece of logic is in findUserTopIcon, which
 * sorts the user's top icons in memory; the other methods delegate straight to the DAO.
 */
package com.valvito.rmplatform.security.service.impl;

import com.valvito.rmplatform.security.dao.ShortcutIconDao;
import com.valvito.rmplatform.security.entity.ShortcutIcon;
import com.valvito.rmplatform.security.entity.ShortcutIconDTO;
import com.valvito.rmplatform.security.entity.UserShortcutIcon;
import com.valvito.rmplatform.security.entity.UserShortcutIconDTO;
import com.valvito.rmplatform.security.service.ShortcutIconService;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShortcutIconServiceImpl implements ShortcutIconService{

	private ShortcutIconDao shortcutIconDao;
	@Override
	public List<UserShortcutIconDTO> findUserTopIcon(String username) {
		List<UserShortcutIconDTO> list = shortcutIconDao.selectUserTopIcon(username);
		
		//排序：先按图标对象自身的比较规则倒序，无法比较时再按快捷方式顺序排序
        Collections.sort(list, new Comparator<UserShortcutIconDTO>() {
			@Override
			public int compare(UserShortcutIconDTO o1, UserShortcutIconDTO o2) {
				// Compares the two icons with the arguments swapped, which gives descending order
				// when the DTOs are Comparable. A result of 2 means they cannot be compared, and
				// the tie-break is then ascending shortcutOrder.
				int result = comparator(o2,o1);
				if(result!=2) {
					return result;
				}
				return comparator(o1.getShortcutOrder(),o2.getShortcutOrder());
			}
		});
		return list;
	}
	
	//比较函数  当返回值为2时，说明两个对象无法比较
	private static int comparator(Object o1,Object o2) {
		// Returns 0 for the same reference, puts null before any value, and uses compareTo when
		// both are Comparable; otherwise it returns the sentinel 2. Example: if the orders are
		// Integers 3 and 1, the result is positive, so order 1 sorts first.
		if(o1==o2) {
			return 0;
		}
		if(o1==null) {
			return -1;
		}
		if(o2==null) {
			return 1;
		}
		//如果两个对象实现了Comparable接口
		if(Comparable.class.isInstance(o1)&&Comparable.class.isInstance(o2)) {
			return Comparable.class.cast(o1).compareTo(o2);
		}
		return 2;
	}
	
	@Override
	public List<UserShortcutIconDTO> findUserShortcutIconDTO(String username, String... roleCodes) {
		return shortcutIconDao.selectUserShortcutIconDTO(username, roleCodes);
	}

	@Override
	public void saveOrUpdateUserShortcutIcon(List<UserShortcutIcon> userShortcutIcons) {
		shortcutIconDao.insertOrUpdateUserShortcutIcon(userShortcutIcons);
	}

	@Override
	public void saveOrUpdateShortcutIcon(List<ShortcutIcon> shortcutIcons) {
		shortcutIconDao.insertOrUpdateShortcutIcon(shortcutIcons);
	}
	
	@Override
	public List<ShortcutIconDTO> findAllShortcutIconDTO() {
		return shortcutIconDao.selectAllShortcutIconDTO();
	}

	public ShortcutIconDao getShortcutIconDao() {
		return shortcutIconDao;
	}

	public void setShortcutIconDao(ShortcutIconDao shortcutIconDao) {
		this.shortcutIconDao = shortcutIconDao;
	}

}
