/*
 * Struts action handlers for organ management. Each public method except toForm reads request
 * parameters, calls OrganService or UserService, and writes its answer straight to the response
 * writer. The answer is JSON text, "1", "0" or a one-element message array. Organs form a tree
 * through parentOrgan, with orgLevel counting depth from 0 at a root. When saveForm moves an organ
 * under a different parent, the descendants' orgSeq and orgLevel are rebuilt recursively.
 * isCancelStatus only reports on users and descendants, while cancelStatus disables whole subtrees
 * without checking users. Business log entries are written only when the configured flag equals
 * "1".
 */
package com.valvito.rmplatform.security.action;

import com.valvito.rmplatform.components.log.LogConstants;
import com.valvito.rmplatform.components.log.LogUtil;
import com.valvito.rmplatform.context.UserContext;
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.entity.BeanUtil;
import com.valvito.rmplatform.exception.RMPException;
import com.valvito.rmplatform.security.entity.Organ;
import com.valvito.rmplatform.security.entity.OrganDTO;
import com.valvito.rmplatform.security.entity.User;
import com.valvito.rmplatform.security.service.OrganService;
import com.valvito.rmplatform.security.service.UserService;
import com.valvito.rmplatform.util.IpUtil;
import com.valvito.rmplatform.util.MessageUtil;
import com.valvito.rmplatform.util.StringUtil;
import com.valvito.rmplatform.web.action.BaseAction;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.util.CycleDetectionStrategy;
import net.sf.json.util.PropertyFilter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts2.ServletActionContext;

public class OrganAction extends BaseAction{
	private static final long serialVersionUID = 1L;
	private final Log logger = LogFactory.getLog(OrganAction.class);
	private static String LOG_NAME_PREFIX = "系统管理-机构管理-";
    /**
     * Read once at class load from the system message bundle, defaulting to "0"; every logging
     * step checks for exactly "1".
     */
    private static String LOG_FLG = MessageUtil.getSysMessage(
			"sys.sec.log.flg", "0");
	/**
	 * Both services are looked up through getBean when the action instance is constructed.
	 */
	private OrganService organService = (OrganService) getBean("organService");
	private UserService userService=(UserService) getBean("userService");
	public void asyFindOrgans(){
		HttpServletRequest request=super.getHttpRequest();
		// rows and page must be present and numeric; a missing or non-numeric value throws
		// NumberFormatException before any query runs.
		int pageSize = Integer.parseInt(request.getParameter("rows"));
		int currentIndex = Integer.parseInt(request.getParameter("page"));
		
		Map params=super.getRequestParams();
		Page page = organService.findOrganByPage(params, currentIndex, pageSize, null, null);
		List<Organ> orgList = (List<Organ>)page.getData();
		JSONObject resultObj=new JSONObject();
		JsonConfig config = new JsonConfig();
		config.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
		// A PropertyFilter returning true drops a property, so only the eight listed fields reach
		// the JSON and related objects are not walked.
		config.setJsonPropertyFilter(new PropertyFilter(){    
			 
			public boolean apply(Object source, String name, Object value) {
				if("orgId".equals(name)||"orgCode".equals(name)||"orgName".equals(name)||
						"orgLevel".equals(name)||"orgDegree".equals(name)||"orgType".equals(name)
						||"leafFlag".equals(name)||"status".equals(name)){
					return false;
				}else{
					return true;
				}
		     }
		 });
		JSONArray jsonArray= new JSONArray();
		for (Organ organ : orgList) {
			JSONObject jsonObj = new JSONObject();
			jsonObj = JSONObject.fromObject(organ,config);
			Organ parentOrgan = organ.getParentOrgan();
			// The parent is serialized separately with the same filter, and only when its runtime
			// class is exactly Organ; a null parent or a subclass instance leaves parentOrgan out
			// of the row.
			if(parentOrgan!=null&&parentOrgan.getClass()==Organ.class){
				jsonObj.put("parentOrgan", JSONObject.fromObject(parentOrgan,config));
			}
			jsonArray.add(jsonObj);
		}
		// rows holds the array as a JSON string rather than a nested array, so the client parses
		// it twice; total is the full match count from the page, not the row count.
		resultObj.put("rows", jsonArray.toString());
		resultObj.put("total", page.getTotalCount());
		if("1".equals(LOG_FLG)){
			LogUtil.logOperation(LogConstants.LOG_TYPE_BUSINESS, null,
					LOG_NAME_PREFIX + "查询",
					IpUtil.getIpAddr(ServletActionContext.getRequest()));
		}
		PrintWriter pw;
		try {
			pw = super.getHttpResponse().getWriter();
			pw.print(resultObj.toString());
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	public String toForm() throws RMPException {
		HttpServletRequest request = super.getHttpRequest();
		String uuid=request.getParameter("orgId");
		// Without orgId no detail attribute is set, and the same editForm result serves creation.
		if(uuid!=null){
			Organ detail = organService.findOrganWithParentById(uuid);
			super.getHttpRequest().setAttribute("detail", detail);
		}
		return "editForm";
	}
	public void getOrgansByOrgLevel() throws RMPException{
    	HttpServletRequest request=super.getHttpRequest();
    	String orgLevelStr=request.getParameter("orgLevel");
    	// Null, empty, and any string that "undefined" ends with, such as "undefined" itself, are
    	// rejected with an RMPException.
    	if(StringUtil.isNullOrEmpty(orgLevelStr)||"undefined".endsWith(orgLevelStr)){
    		throw new RMPException("等级机构获取异常");
    	}
    	int orgLevel=Integer.parseInt(request.getParameter("orgLevel"));
    	List<Organ> orgList = null;
    	// The level is lowered by one, so a request with orgLevel 3 receives the level-2 organs,
    	// the ones that can serve as parents for it.
    	orgLevel--;
		orgList = organService.findOrgansByOrgLevel(orgLevel);
		JsonConfig config = new JsonConfig();
		config.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
        // Only orgId and orgName survive the filter.
        config.setJsonPropertyFilter(new PropertyFilter(){    
			 
			public boolean apply(Object source, String name, Object value) {
				if(name.equals("orgId")||name.equals("orgName")){
					return false;
				}else{
					return true;
				}
		     }
		 });
		 
		String json = JSONArray.fromObject(orgList,config).toString();
		PrintWriter pw= null;
		try {
			pw = getHttpResponse().getWriter();
			pw.print(json);
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	public void saveForm() throws RMPException {
		// The organ is bound from request parameters; whether orgId is filled decides between edit
		// and create below.
		Organ organ = (Organ)BeanUtil.getObject(getHttpRequest(), Organ.class);;
		String orgCode = organ.getOrgCode();
		String orgName = organ.getOrgName();
		if(StringUtil.isNullOrEmpty(orgCode)||StringUtil.isNullOrEmpty(orgName))
				throw new RMPException("机构名、机构号都不能空");
		String parentOrganId = super.getHttpRequest().getParameter("parentOrganId");
		if(StringUtil.isNotNullOrEmpty(parentOrganId)){//上机构不为空
			Organ pOrg = (Organ) organService.findOrganById(parentOrganId);
			organ.setParentOrgan(pOrg);//父机构
			// Level is the parent's plus one, e.g. a parent at level 2 gives 3; without a parent
			// the organ becomes a root at level 0.
			organ.setOrgLevel(pOrg.getOrgLevel()+1);//根据父机构设置机构等级
		}else{//根机构无上机构
			organ.setOrgLevel(0);
		}
		String parentOrganOld = super.getHttpRequest().getParameter("parentOrganIdOld");
		String type="新增";
		if(StringUtil.isNotNullOrEmpty(organ.getOrgId())){//编辑
			type="修改";
			organ.setLastupTime(new Date());//最后一次修改时间
			organ.setUpdator(UserContext.getUserInfo().getUsername());
			// On edit the leaf flag is recomputed from the stored children: "1" when none exist,
			// otherwise "0".
			organ.setLeafFlag(organService.findOrganByParentId(organ.getOrgId()).isEmpty()?"1":"0");//叶子机构标识  0否 1是
			// Only when the submitted parent differs from parentOrganIdOld is a new sequence taken
			// and the whole subtree renumbered and releveled; parentOrganId must be non-null here
			// for the comparison.
			if(!parentOrganId.equals(parentOrganOld)){//上机构更改，机构序号也要变化
				organ.setOrgSeq(organService.findOrgSeq(parentOrganId));
				updateOrgSeqAndLeave(organ);
			}
		}else{//新增
			Date currDate = new Date();
			organ.setCreateTime(currDate);//创建时间
			organ.setCreateUser(UserContext.getUserInfo().getUsername());//创建人
			organ.setStartDate(currDate);//开始时间
			organ.setStatus("1");//机构状态  0无效1有效  默认有效
			organ.setLeafFlag("1");
			// A new organ starts active and as a leaf, with its sequence from findOrgSeq for the
			// chosen parent id, which is null or empty for a root.
			organ.setOrgSeq(organService.findOrgSeq(parentOrganId));
		}
		// For both create and edit, the parent is saved with leafFlag "0" before the organ itself.
		if(organ.getParentOrgan()!=null){//上机构不再是叶子机构
			organ.getParentOrgan().setLeafFlag("0");
			organService.saveOrgan(organ.getParentOrgan());
		}
		organService.saveOrgan(organ);
		if ("1".equals(LOG_FLG)) {
			LogUtil.logAudit(
					LogConstants.LOG_TYPE_BUSINESS,
					null,
					LOG_NAME_PREFIX + type, 
					organ,
					null,
					organ.getOrgId(),
					IpUtil.getIpAddr(ServletActionContext.getRequest()));
		}
		PrintWriter pw;
		try {
			pw = getHttpResponse().getWriter();
			// The client receives "1" on success; validation failures surface as RMPException
			// instead.
			pw.print("1");
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	// 递归更新子机构的序号（取原序号末三位接在父机构序号后）和等级
	private void updateOrgSeqAndLeave(Organ parentOrgan) throws RMPException {
		// Each child keeps only the last three characters of its sequence, appended to the
		// parent's current one: parent "001004" and child "001002007" give "001004007". A sequence
		// shorter than three characters throws StringIndexOutOfBoundsException. Each saved child
		// is then used as parent for its own children, so the walk goes depth first and every
		// descendant ends one level below its parent.
		List<Organ> childrens = organService.findOrganByParentId(parentOrgan.getOrgId());
		for (Organ organ : childrens) {
			String orgSeq = organ.getOrgSeq();
			orgSeq = orgSeq.substring(orgSeq.length()-3, orgSeq.length());
			orgSeq = parentOrgan.getOrgSeq() + orgSeq;
			organ.setOrgSeq(orgSeq);
			organ.setOrgLevel(parentOrgan.getOrgLevel()+1);
			organService.saveOrgan(organ);
			updateOrgSeqAndLeave(organ);
		}
	}
	public void ogranTree(){
		String userOrgId = UserContext.getUserInfo().getUserOrganId();
		// The DTO list is looked up by the current user's organ id and serialized with default
		// JSON settings.
		List<OrganDTO> organAll = organService.findOrganAllWithChildByOrgSeq(userOrgId);
		JsonConfig config = new JsonConfig();
		config.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
		String json = JSONArray.fromObject(organAll).toString();
		try {
			PrintWriter pw = super.getHttpResponse().getWriter();
			pw.print(json);
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
    public void ogranTree4Form(){
    	// Each organ becomes a flat map of id, code, name and parentId, with parentId null for
    	// roots, so the client can assemble the tree itself.
    	List<Organ> organAll = organService.findOrganAllByCurrentUser();
		List ret = new ArrayList();;
    	for(int i=0;i<organAll.size();i++){
    		Map map = new HashMap();
    		map.put("orgId", organAll.get(i).getOrgId());
    		map.put("orgCode", organAll.get(i).getOrgCode());
    		map.put("orgName", organAll.get(i).getOrgName());
    		if(organAll.get(i).getParentOrgan()==null)
    			map.put("parentId",null);
    		else
    			map.put("parentId",organAll.get(i).getParentOrgan().getOrgId());
    		ret.add(map);
    	}

		String json = JSONArray.fromObject(ret).toString();
		try {
			PrintWriter pw = super.getHttpResponse().getWriter();
			pw.print(json);
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	/**
	 * 机构启用<br>
	 * 1.1机构的父机构状态需为启用的<br>
	 * 1.1.1父机构为启用<br>
	 * 1.1.2父机构为停用:户端提提示：父级机构未启用，不允许启用该机构<br>
	 */
	public void startStatus() throws RMPException{
		HttpServletRequest request = super.getHttpRequest();
		String orgIds = request.getParameter("orgIds");
		// orgIds is a comma-separated id list; a missing parameter throws NullPointerException,
		// and empty entries are skipped.
		String[] orgId = orgIds.split(",");
		List<String> list = new ArrayList<String>();
		for(int i=0;i<orgId.length;i++){
			if(StringUtil.isNotNullOrEmpty(orgId[i])){
				Organ organ = (Organ) organService.findOrganWithParentById(orgId[i]);
				com.valvito.rmplatform.security.entity.Organ parentOrgan = organ.getParentOrgan();
				// An organ whose parent exists with a status other than "1" is left unchanged and
				// its name collected; one with no parent or an active parent is set active,
				// restarted from now and has its end date cleared.
				if(parentOrgan!=null&&!"1".equals(parentOrgan.getStatus())){
					list.add(organ.getOrgName());
				}else{
					organ.setStatus("1");
					organ.setStartDate(new Date());
					organ.setEndDate(null);
					organService.saveOrgan(organ);
				}
			}
			
		}
		String msg="";
		if(list.size()>0){
			msg = "机构"+list.toString()+"没有上级机构，请先进入编辑页面修改其上级机构！";
		}
		if("1".equals(LOG_FLG)){
			// The log text lists the names of the organs that were not enabled.
			LogUtil.logOperation(LogConstants.LOG_TYPE_BUSINESS, null,
					LOG_NAME_PREFIX + "启用："+list.toString(),
					IpUtil.getIpAddr(ServletActionContext.getRequest()));
		}
		try {
			PrintWriter pw = getHttpResponse().getWriter();
			// The message is wrapped in a one-element JSON array; it is empty when every listed
			// organ was enabled.
			pw.print("[{\"msg\":\"" + msg +"\"}]");
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 机构撤销前检查<br>
	 * 1.1如果撤销的机构有子机构<br>
	 * 1.2如果子机构下 有用户，提示用户：请先删除机构下的用户<br>
	 * 1.3如果子机构下 无用户，则询问是否强制撤销该机构及所有子机构<br>
	 */
	public void isCancelStatus() throws RMPException{
		HttpServletRequest request = super.getHttpRequest();
		String orgIds = request.getParameter("orgId");
		String[] orgId = orgIds.split(",");
		List<String> list = new ArrayList<String>();
		List<String> list2 = new ArrayList<String>();
		for(int i=0;i<orgId.length;i++){
			Boolean flag = true;
			if(StringUtil.isNotNullOrEmpty(orgId[i])){
				Organ organ = (Organ) organService.findOrganById(orgId[i]);
				List<com.valvito.rmplatform.security.entity.Organ> allChildren = new ArrayList<com.valvito.rmplatform.security.entity.Organ>();
				// getChildrenOrgan fills allChildren; a size of one is treated as the organ alone,
				// so only its own users are checked.
				organService.getChildrenOrgan(organ, allChildren);
				//只有机构
				if(allChildren.size()==1){
					List<User> userList = userService.findUserByOrgId(allChildren.get(0).getOrgId());
					if(userList!=null&&userList.size()>0){
						flag = false;
						list.add(organ.getOrgName());
					}
				}else if(allChildren.size()>1&&flag){
				for(com.valvito.rmplatform.security.entity.Organ child:allChildren){
					List<User> users = userService.findUserByOrgId(child.getOrgId());
					if(users!=null&&users.size()>0){
						flag = false;
						break;
					}
				}
					// Organs with users anywhere in their subtree go to list, those with
					// descendants but no users go to list2; an organ alone with no users lands in
					// neither.
					if(!flag){
						list.add(organ.getOrgName());
					}else{
						list2.add(organ.getOrgName());
					}
				
				}
			}
		}
		String msg="";
		// The users message takes precedence over the forced-cancel question; the message is empty
		// when both lists are empty.
		if(list.size()>0){
			msg = "机构"+list.toString()+"或其下级机构有用户，请先删除机构下的用户。";
		}else if(list2.size()>0){
			msg = "您要撤销的机构"+list2.toString()+"下存在未撤销子机构，是否强制撤销该机构以及子机构？";
		}
		
		try {
			PrintWriter pw = getHttpResponse().getWriter();
			pw.print("[{\"msg\":\"" + msg +"\"}]");
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public void cancelStatus() throws RMPException{
    	HttpServletRequest request = super.getHttpRequest();
		String orgIds = request.getParameter("orgId");
		String[] orgId = orgIds.split(",");
		List<String> orgNameCanceled = new ArrayList<String>();
		for(int i=0;i<orgId.length;i++){
			if(StringUtil.isNotNullOrEmpty(orgId[i])){
				Organ organ = (Organ) organService.findOrganById(orgId[i]);
				List<com.valvito.rmplatform.security.entity.Organ> allChildren = new ArrayList<com.valvito.rmplatform.security.entity.Organ>();
				// No user check is made here; every organ collected for each id is set to status
				// "0" with end date now, and its name is gathered for the log.
				organService.getChildrenOrgan(organ, allChildren);
				for(com.valvito.rmplatform.security.entity.Organ child:allChildren){
					child.setStatus("0");
					child.setEndDate(new Date());
					orgNameCanceled.add(child.getOrgName());
					organService.saveOrgan(child);
				}
			}
		}
		if("1".equals(LOG_FLG)){
			LogUtil.logOperation(LogConstants.LOG_TYPE_BUSINESS, null,
					LOG_NAME_PREFIX + "撤销：" + orgNameCanceled.toString(),
					IpUtil.getIpAddr(ServletActionContext.getRequest()));
		}
		try {
			PrintWriter pw = getHttpResponse().getWriter();
			pw.print("1");
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    //保存验证是否存在此机构号
	public void checkOrgCode(){
		HttpServletResponse response = super.getHttpResponse();
		String orgCode = (super.getHttpRequest().getParameter("orgCode"));
		// Replies "1" when any organ already has this code and "0" otherwise.
		int rsOrgan = organService.findOrgCountByOrgCode(orgCode);
    	String msg = "0";
    	if(rsOrgan>0){//存在
    		msg = "1";
    	}
		try {
			PrintWriter pw = response.getWriter();
			pw.print(msg);
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
