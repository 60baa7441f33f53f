/*
 * Manages notices and the organs each notice is linked to, passing every read and write to
 * NoticeDao, NoticeOrganDao and UserService. A notice's organ links are replaced as a whole: the
 * old rows for that notice are deleted, then one row is written for each given organ id. Deleting
 * notices removes their organ links first, then the notices. A notice saved without an id is
 * treated as new and is stamped with the current time and the current user, looked up through
 * UserContext. All three collaborators are injected through setters and must be set before any
 * method is called.
 */
package com.valvito.rmplatform.security.service.impl;

import com.valvito.rmplatform.context.UserContext;
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.security.dao.NoticeDao;
import com.valvito.rmplatform.security.dao.NoticeOrganDao;
import com.valvito.rmplatform.security.entity.Notice;
import com.valvito.rmplatform.security.entity.NoticeDTO;
import com.valvito.rmplatform.security.entity.NoticeOrgan;
import com.valvito.rmplatform.security.entity.OrganDTO;
import com.valvito.rmplatform.security.entity.User;
import com.valvito.rmplatform.security.service.NoticeService;
import com.valvito.rmplatform.security.service.UserService;
import com.valvito.rmplatform.util.StringUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class NoticeServiceImpl implements NoticeService {
	private NoticeDao noticeDao;
	private NoticeOrganDao noticeOrganDao;
	private UserService userService;

	@Override
	public List<OrganDTO> findOrganDTOByNoticeId(String noticeId) {
		return noticeOrganDao.selectOrganDTOByNoticeId(noticeId);
	}

	@Override
	public List<NoticeOrgan> findNoticeOrganByNoticeId(String noticeId) {
		return noticeOrganDao.selectNoticeOrganByNoticeId(noticeId);
	}

	@Override
	public void saveNoticeOrgan(String[] organIds, String noticeId) {
		// If StringUtil reports either argument as null or empty, the method returns before
		// deleting anything, so an empty array cannot be used to clear a notice's existing organ
		// links.
		if (StringUtil.isNullOrEmpty(organIds) ||
					StringUtil.isNullOrEmpty(noticeId)) {
			return;
		}
		// Deleting first makes the stored links match exactly the ids passed in; without it, links
		// to organs no longer selected would remain.
		noticeOrganDao.deleteNoticeOrganByNoticeId(noticeId);
		for(String orgId:organIds) {
			NoticeOrgan noticeOrgan = new NoticeOrgan();
			noticeOrgan.setOrgId(orgId);
			noticeOrgan.setNoticeId(noticeId);

			noticeOrganDao.insertOrUpdateNoticeOrgan(noticeOrgan);
		}

	}

  public Notice findNoticeById(String noticeId) {
    return noticeDao.selectNoticeById(noticeId);
  }

  public Page<NoticeDTO> findNoticeByPage(Map<String, Object> params, int pageNo, int pageSize,
      String orderBy, Boolean isAsc) {
    return noticeDao.selectNoticeByPage(params, pageNo, pageSize, orderBy, isAsc);
  }

  /**
   * The organ links are deleted before the notices so that no link row is left pointing at a
   * removed notice; all given ids are handled by one call to each DAO.
   */
  public void removeNotice(String... noticeIds) {
    // 删除公告所对应的机构
    noticeOrganDao.deleteNoticeOrganByNoticeId(noticeIds);
    // 删除公告
    noticeDao.deleteNotice(noticeIds);
  }

  public Notice saveNotice(Notice notice) {
    if(StringUtil.isNullOrEmpty(notice)) {
  		return null;
  	}
    // A missing id marks a new notice, so only new notices get a publish date and publisher; an
    // update keeps whatever pubDate and user the caller's object already carries.
    if(StringUtil.isNullOrEmpty(notice.getNoticeId())) {
  		// 设置时间
  		notice.setPubDate(new Date());
      // This needs a logged-in user in UserContext; if getUserInfo() returns null, saving a new
      // notice throws a NullPointerException.
      String userId = UserContext.getUserInfo().getUserId();
      User user = userService.findUserById(userId);
  		notice.setUser(user);
  	}
    // The DAO's return value is passed back to the caller, so callers should use it rather than
    // the argument.
    return noticeDao.insertOrUpdateNotice(notice);
  }

  /**
   * The one status value is applied to every id in the array in a single DAO call.
   */
  public void modifyNoticeStatus(String[] noticeId, String status) {
    noticeDao.updateNoticeStatus(noticeId, status);
  }

  public List<NoticeDTO> findNotice(Map<String, Object> params, String orderBy, Boolean isAsc) {
    return noticeDao.selectNotice(params, orderBy, isAsc);
  }

  public NoticeDao getNoticeDao() {
    return noticeDao;
  }

  public void setNoticeDao(NoticeDao noticeDao) {
    this.noticeDao = noticeDao;
  }

	public NoticeOrganDao getNoticeOrganDao() {
		return noticeOrganDao;
	}

	public void setNoticeOrganDao(NoticeOrganDao noticeOrganDao) {
		this.noticeOrganDao = noticeOrganDao;
	}

	public UserService getUserService() {
		return userService;
	}

	public void setUserService(UserService userService) {
		this.userService = userService;
	}

}
