/*
 * Serves the notice board: it lists notices as JSON, prepares the edit and detail views through
 * request attributes, saves notices with the organs they are linked to, deletes them and changes
 * their status. It also returns the organ tree with already-linked organs marked checked. Organ
 * links travel as a comma-separated organId string: toForm joins them for the form and saveNotice
 * splits the posted string back into ids. Scoping by organ comes from the current user's organ id
 * in UserContext, used by currentNoticeList and loadNoticeOrganTree.
 */
package com.valvito.rmplatform.security.action;

import com.valvito.rmplatform.context.UserContext;
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.entity.BeanUtil;
import com.valvito.rmplatform.exception.RMPException;
import com.valvito.rmplatform.security.entity.Notice;
import com.valvito.rmplatform.security.entity.NoticeDTO;
import com.valvito.rmplatform.security.entity.NoticeOrgan;
import com.valvito.rmplatform.security.entity.OrganDTO;
import com.valvito.rmplatform.security.service.NoticeService;
import com.valvito.rmplatform.security.service.OrganService;
import com.valvito.rmplatform.security.util.JsonDateValueProcessor;
import com.valvito.rmplatform.util.StringUtil;
import com.valvito.rmplatform.web.action.BaseAction;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.util.CycleDetectionStrategy;

/**
 * 描述：系统公告栏action
 */
public class NoticeAction extends BaseAction {

	private static final long serialVersionUID = 1L;
	/**
	 * Both services are fetched by bean name when the action is created.
	 */
	private NoticeService noticeService = (NoticeService) super.getBean("noticeService");
	private OrganService organService = (OrganService) getBean("organService");
	
	/**
	 * Set by saveNotice from the saved notice; the other methods use locals named noticeId
	 * instead.
	 */
	private String noticeId;
	
	/**
	 * 加载当前用户机构的通知公告列表
	 */
	public void currentNoticeList() {
		// Only notices the service matches for the user's orgId are listed, ordered on pubDate;
		// the reply has rows but no total.
		String orgId = UserContext.getUserInfo().getUserOrganId();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("orgId", orgId);
		List<NoticeDTO> notice = noticeService.findNotice(params, "pubDate", false);
		JSONObject resultObj = new JSONObject();
		
		JsonConfig config = new JsonConfig();
		config.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
		config.registerJsonValueProcessor(java.util.Date.class, new JsonDateValueProcessor());
		resultObj.put("rows", JSONArray.fromObject(notice, config));
		
		try {
			PrintWriter pw = super.getHttpResponse().getWriter();
			pw.print(resultObj);
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 加载符合条件的通知公告列表
	 */
	public void list() {
		HttpServletRequest request = super.getHttpRequest();
		// rows and page must be integers, otherwise parseInt throws; all request parameters act as
		// filters, and the reply adds total from getTotalCount.
		int pageSize = Integer.parseInt(request.getParameter("rows"));
		int pageNo = Integer.parseInt(request.getParameter("page"));

		Map params = super.getRequestParams();
		Page<NoticeDTO> page = noticeService.findNoticeByPage(params, pageNo, pageSize, "pubDate", false);

		JSONObject resultObj = new JSONObject();
		List<NoticeDTO> notice = page.getData();
		JsonConfig config = new JsonConfig();
		config.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
		config.registerJsonValueProcessor(java.util.Date.class, new JsonDateValueProcessor());
		resultObj.put("rows", JSONArray.fromObject(notice, config));
		resultObj.put("total", page.getTotalCount());
		
		try {
			PrintWriter pw = super.getHttpResponse().getWriter();
			pw.print(resultObj);
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 跳转到通知公告明细界面
	 */
	public String toForm() {
		HttpServletRequest request = super.getHttpRequest();
		String noticeId = request.getParameter("noticeId");
		Notice notice = noticeService.findNoticeById(noticeId);
		// Ids and names are joined in the same order, with commas only between items, so the two
		// strings line up: organs A/X and B/Y give "A,B" and "X,Y", and no linked organs give two
		// empty strings.
		List<OrganDTO> organDTOList = noticeService.findOrganDTOByNoticeId(noticeId);
		StringBuilder organId = new StringBuilder();
		StringBuilder organName = new StringBuilder();
		int len = organDTOList.size();
		for (int i = 0; i < len; i++) {
			organId.append(organDTOList.get(i).getOrgId());
			organName.append(organDTOList.get(i).getOrgName());
			if(i<len-1){
				organId.append(",");
				organName.append(",");
			}
		}
		request.setAttribute("notice", notice);
		request.setAttribute("organId", organId.toString());
		request.setAttribute("organName", organName.toString());
		return "toForm";
	}
	
	/**
	 * 保存通知公告
	 * @throws RMPException 
	 */
	public void saveNotice() throws RMPException {
		HttpServletRequest request = super.getHttpRequest();
		Notice notice = (Notice) BeanUtil.getObject(getHttpRequest(), Notice.class);
		// The notice id is read after saveNotice so the organ links below use the id the save left
		// on the notice.
		noticeService.saveNotice(notice);	
		if(notice!=null)
			noticeId=notice.getNoticeId();
		String organId = request.getParameter("organId");
		// Links are saved only when organId is non-empty, one per comma-separated part; the reply
		// is the plain text "ok" either way.
		if (StringUtil.isNotNullOrEmpty(organId)) {
			noticeService.saveNoticeOrgan(organId.split(","), noticeId);
		}
		
		try {
			PrintWriter pw = getHttpResponse().getWriter();
			pw.print("ok");
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除通知公告
	 */
	public void removeNotice() {
		HttpServletRequest request = super.getHttpRequest();
		// Accepts several noticeId values; writes no response.
		String[] noticeId = request.getParameterValues("noticeId");
		noticeService.removeNotice(noticeId);
	}
	
	/**
	 * 更新通知公告状态
	 */
	public void updateStatus() {
		HttpServletRequest request = super.getHttpRequest();
		String status = request.getParameter("status"); 
		// Sets one status on every noticeId given; writes no response.
		String[] noticeId = request.getParameterValues("noticeId");
		noticeService.modifyNoticeStatus(noticeId, status);
	}
	
	/**
	 * 加载机构树，已关联到该通知公告的机构标记为选中
	 */
	public void loadNoticeOrganTree() {
		HttpServletRequest request = super.getHttpRequest();
		String noticeId = request.getParameter("noticeId");
		List<NoticeOrgan> noticeOrganList = noticeService.findNoticeOrganByNoticeId(noticeId);
		String userOrgId = UserContext.getUserInfo().getUserOrganId();
		List<OrganDTO> organList = organService.findOrganAllWithChildByOrgSeq(userOrgId);
		// Each non-blank linked orgId is compared with every organ in the user's list, and each
		// match gets checked=true; blank ids are skipped.
		for (NoticeOrgan noticeOrgan : noticeOrganList) {
			String orgId = noticeOrgan.getOrgId();
			if (StringUtil.isNullOrEmpty(orgId)) {
				continue;
			} else {
				for (OrganDTO organDTO : organList) {
					if (orgId.equals(organDTO.getOrgId())) {
						organDTO.setChecked(true);
					}
				}
			}
		}
		JsonConfig config = new JsonConfig();
		config.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
		// An empty organ list is sent as "[]".
		String json = "[]";
		if (StringUtil.isNotNullOrEmpty(organList)) {
			json = JSONArray.fromObject(organList).toString();
		}
		try {
			PrintWriter pw = super.getHttpResponse().getWriter();
			pw.print(json);
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 跳转到通知公告明细展示界面
	 */
	public String showNoticeDetail() {
		HttpServletRequest request = super.getHttpRequest();
		String noticeId = request.getParameter("noticeId");
		Notice notice = noticeService.findNoticeById(noticeId);
		request.setAttribute("notice", notice);
		return "toNoticeDetail";
	}   
	
	public String getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}

}
