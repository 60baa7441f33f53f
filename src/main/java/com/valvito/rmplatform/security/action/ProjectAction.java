/*
 * Serves the project-management screens: grid listing, form loading and saving, user grants,
 * locking, deletion, a selection tree and switching the active project. Most handlers return void
 * and write their result straight to the response writer, either as JSON or as a short code such
 * as "1". Listings depend on hasFtpAdminRole: a user holding only configured admin roles sees
 * every project, and anyone else sees only granted ones. The services are looked up when the
 * action is built, and LOG_FLG decides whether handlers write log entries. activeProject ties the
 * HTTP session to one project through the USER_PROJECT attribute.
 */
package com.valvito.rmplatform.security.action;

import com.valvito.rmplatform.components.log.LogConstants;
import com.valvito.rmplatform.components.log.LogUtil;
import com.valvito.rmplatform.components.security.userdetails.UserInfo;
import com.valvito.rmplatform.context.UserContext;
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.entity.BeanUtil;
import com.valvito.rmplatform.exception.RMPException;
import com.valvito.rmplatform.exception.RMPRuntimeException;
import com.valvito.rmplatform.security.entity.Project;
import com.valvito.rmplatform.security.entity.User;
import com.valvito.rmplatform.security.entity.UserProject;
import com.valvito.rmplatform.security.service.ProjectService;
import com.valvito.rmplatform.security.service.UserProjectService;
import com.valvito.rmplatform.util.DESUtils;
import com.valvito.rmplatform.util.DateUtil;
import com.valvito.rmplatform.util.IpUtil;
import com.valvito.rmplatform.util.MessageUtil;
import com.valvito.rmplatform.util.StringUtil;
import com.valvito.rmplatform.web.action.BaseAction;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.util.CycleDetectionStrategy;
import net.sf.json.util.PropertyFilter;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts2.ServletActionContext;

/**
 * 工程信息Action类
 * 
 * @description 工程信息管理
 */
public class ProjectAction extends BaseAction {
    /**
     * 序列化ID
     */
    private static final long   serialVersionUID = 1L;

    /**
     * Instance logger; syncProjectBaseData and toForm log diagnostic messages through it at error
     * level.
     */
    private final Log           logger           = LogFactory.getLog(ProjectAction.class);

    /**
     * Prefix for every log entry this action writes; each handler appends the operation name and,
     * for some, the project ids.
     */
    private static String       LOG_NAME_PREFIX  = "系统管理-工程管理-";
    /**
     * Read once when the class loads, so a later change to sys.sec.log.flg is not seen until
     * reload; only the value "1" turns logging on in the handlers below.
     */
    private static String       LOG_FLG          = MessageUtil.getSysMessage("sys.sec.log.flg", "0");

    /**
     * Both services are fetched from the bean container at construction; setProjectService can
     * later replace projectService, but userProjectService has no setter.
     */
    private ProjectService      projectService     = (ProjectService) getBean("projectService");
    private UserProjectService  userProjectService = (UserProjectService) getBean("userProjectService");

    /**
     * 分页查询工程列表
     */
    public void findAll() {
        // Assumes a logged-in user; the user id picks the visible projects when the caller is not
        // an admin-only user.
        UserInfo userInfo = UserContext.getUserInfo();
        HttpServletRequest request = super.getHttpRequest();
        // 从页面接收到的参数(easyui使用rows,page来命名行数和页数)
        int pageSize = Integer.parseInt(request.getParameter("rows"));
        // Both rows and page must be present and numeric, or parseInt throws NumberFormatException
        // before any query runs.
        int pageNo = Integer.parseInt(request.getParameter("page"));

        Map params = super.getRequestParams();

        // 处理排序参数
        String orderBy = (String) params.get("sort");
        String sortOrder = (String) params.get("order");
        // Any order value other than "asc", in any case, including a missing one, gives descending
        // order.
        Boolean isAsc = false;
        if ("asc".equalsIgnoreCase(sortOrder)) {
            isAsc = true;
        }
        String userId = userInfo.getUserId();
        Page page = null;
        // Admin-only users page over all projects; everyone else gets only projects granted to
        // their own user id.
        if (hasFtpAdminRole()) {
            page = projectService.findProjectByPage(params, pageNo, pageSize, orderBy, isAsc);
        } else {
            page = projectService.findProjectByUserAndPage(params, pageNo, pageSize, orderBy, isAsc, userId);
        }
        JsonConfig config = new JsonConfig();
        // LENIENT lets a reference back to an object already being serialised pass without an
        // exception, which matters because parentProject is one of the kept properties.
        config.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
        // 设定返回json数据的格式
        JSONObject resultObj = new JSONObject();
        List<Project> list = page.getData();
        // 设定返回json数据的格式
        config.setJsonPropertyFilter(new PropertyFilter() {
            // In json-lib, a filter that returns true drops the property, so the listed names are
            // the only ones written; every other property is dropped.
            public boolean apply(Object source, String name, Object value) {
                // 只有以下属性转换为json数据
                if (name.equals("projectId") || name.equals("projectName") || name.equals("parentProject") || name.equals("projectType") || name.equals("createUser") || name.equals("dbUserName") || name.equals("lockFlg") || name.equals("useFlg") || name.equals("maintainDate") || name.equals("year") || name.equals("month") || name.equals("date")) {
                    return false;
                }
                return true;
            }
        });

        // The grid expects the shape {"rows": [...], "total": n}, where total is the full match
        // count and not the size of this page.
        resultObj.put("rows", JSONArray.fromObject(list, config));
        resultObj.put("total", page.getTotalCount());
        try {
            PrintWriter pw = super.getHttpResponse().getWriter();
            pw.print(resultObj.toString());
            // The body is complete once the writer is closed; an IOException is only printed, so
            // the client then receives an empty or partial reply.
            pw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 分页查询工程列表及各工程的授权用户
     */
    public void findAllAndUserNames() {
        // Same paging, sorting and visibility rules as findAll; only the row format and the added
        // user lists differ.
        UserInfo userInfo = UserContext.getUserInfo();
        HttpServletRequest request = super.getHttpRequest();
        // 从页面接收到的参数(easyui使用rows,page来命名行数和页数)
        int pageSize = Integer.parseInt(request.getParameter("rows"));
        int pageNo = Integer.parseInt(request.getParameter("page"));

        Map params = super.getRequestParams();

        // 处理排序参数
        String orderBy = (String) params.get("sort");
        String sortOrder = (String) params.get("order");
        Boolean isAsc = false;
        if ("asc".equalsIgnoreCase(sortOrder)) {
            isAsc = true;
        }
        String userId = userInfo.getUserId();
        Page page = null;
        if (hasFtpAdminRole()) {
            page = projectService.findProjectByPage(params, pageNo, pageSize, orderBy, isAsc);
        } else {
            page = projectService.findProjectByUserAndPage(params, pageNo, pageSize, orderBy, isAsc, userId);
        }
        JsonConfig config = new JsonConfig();
        // This config is never passed to a serialiser here, because rows are built by hand below.
        config.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);

        // 设定返回json数据的格式
        JSONObject resultObj = new JSONObject();
        List<Project> list = page.getData();
        JSONArray jsonArray = new JSONArray();
        // One findUserByProject query runs per project on the page, so a page of 20 rows makes 20
        // extra lookups.
        for (Project project : list) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("projectId", project.getProjectId());
            jsonObject.put("projectName", project.getProjectName());
            jsonObject.put("projectType", project.getProjectType());
            jsonObject.put("dbUserName", project.getDbUserName());
            jsonObject.put("syncFlag", project.getSyncFlag());
            jsonObject.put("syncCompleteFlag", project.getSyncCompleteFlag());
            jsonObject.put("lockFlg", project.getLockFlg());
            jsonObject.put("useFlg", project.getUseFlg());
            List<User> userList = userProjectService.findUserByProject(project);
            StringBuffer userIds = new StringBuffer();
            StringBuffer userNames = new StringBuffer();
            StringBuffer realNames = new StringBuffer();
            // The trailing comma is removed only when at least one user was appended, because
            // deleteCharAt on an empty buffer would throw; users u1 and u2 give "u1,u2", and no
            // users give "".
            if (userList.size() > 0) {
                for (User user : userList) {
                    userIds.append(user.getUserId()).append(",");
                    userNames.append(user.getUserName()).append(",");
                    realNames.append(user.getRealName()).append(",");
                }
                userIds.deleteCharAt((userIds.length() - 1));
                userNames.deleteCharAt((userNames.length() - 1));
                realNames.deleteCharAt((realNames.length() - 1));
            }
            // The three strings keep the same order, so the n-th id, login name and real name
            // belong to the same user.
            jsonObject.put("userIds", userIds.toString());
            jsonObject.put("userNames", userNames.toString());
            jsonObject.put("realNames", realNames.toString());
            jsonArray.add(jsonObject);
        }
        resultObj.put("rows", jsonArray);
        resultObj.put("total", page.getTotalCount());
        // Only this listing variant writes an operation log; findAll does not.
        if ("1".equals(LOG_FLG)) {
            LogUtil.logOperation(LogConstants.LOG_TYPE_BUSINESS, null, LOG_NAME_PREFIX + "查看列表", IpUtil.getIpAddr(ServletActionContext.getRequest()));
        }
        try {
            PrintWriter pw = super.getHttpResponse().getWriter();
            pw.print(resultObj.toString());
            pw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 执行同步脚本
     */
    public void syncProjectBaseData() {
        // 项目主键ID
        String projectId = getHttpRequest().getParameter("projectId");
        // 获取单条项目
        Project project = projectService.findProjectById(projectId);
        // Logs the session's current data source before and after the script and the save, to
        // trace whether either step changes it.
        logger.error("调用同步脚本前，当前数据源为：" + super.getHttpSession().getAttribute("USER_PROJECT"));
        // 执行脚本
        projectService.invokeSynchronousUserScript(project);
        // 设置同步标识为已经同步
        project.setSyncCompleteFlag("Y");
        logger.error("调用同步脚本后，当前数据源为：" + super.getHttpSession().getAttribute("USER_PROJECT"));
        // saveProjectFlagOnly is used so that only the changed sync flag is persisted. If the
        // script throws, the flag stays unset, nothing is saved and no "1" is written.
        projectService.saveProjectFlagOnly(project);
        logger.error("调用同步脚本后，执行保存后，当前数据源为：" + super.getHttpSession().getAttribute("USER_PROJECT"));
        if ("1".equals(LOG_FLG)) {
            LogUtil.logOperation(LogConstants.LOG_TYPE_BUSINESS, null, LOG_NAME_PREFIX + "工程同步：" + projectId, IpUtil.getIpAddr(ServletActionContext.getRequest()));
        }
        try {
            PrintWriter pw = super.getHttpResponse().getWriter();
            pw.print("1");
            pw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replies with "ok" when the admin sync script finishes, or with the exception message when it
     * fails; nothing is saved here.
     */
    public void saveAdminSynchronousOperate() {
        String isSuccess = "no";
        isSuccess = "ok";
        PrintWriter pw = null;
        try {
            // 先取得输出流，脚本失败时才能返回错误信息
            pw = super.getHttpResponse().getWriter();
            projectService.invokeSynchronousAdminScript();
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = e.getMessage();
        }
        pw.print(isSuccess);
        pw.close();
    }

    /**
     * 判断当前登录用户是否拥有配置的管理员角色
     */
    public void hasRoleAction() {
        // "1" means grants are enforced and the caller must be admin-only; "0", the default, lets
        // everyone through; any other value gives false.
        String projectFlag = MessageUtil.getSysMessage("sys.project.flag", "0");
        boolean flag = false;
        if ("1".equals(projectFlag)) {
            flag = hasFtpAdminRole();
        } else if ("0".equals(projectFlag)) {
            flag = true;
        }
        try {
            PrintWriter pw = super.getHttpResponse().getWriter();
            // Writes the literal "true" or "false" for the page to test.
            pw.print(String.valueOf(flag));
            pw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 当前登录用户是否只拥有配置的管理员角色
     * 
     * @return 拥有管理员角色且没有其他角色时为true
     */
    private boolean hasFtpAdminRole() {
        // ROLE_sysadmin is passed as the default. The configured value may list several admin role
        // codes separated by commas.
        String roleCode = MessageUtil.getSysMessage("roleFtpAdmin", "ROLE_sysadmin");
        if (StringUtils.isNotEmpty(roleCode)) {
            String[] adminRoleCodes = roleCode.split(",");
            // The user's role codes are a comma-separated string as well; both lists become sets,
            // so duplicates do not matter.
            String[] userRoles = UserContext.getUserInfo().getUserRoleCodes().split(",");
            Set<String> sysRoles = new HashSet<String>(Arrays.asList(adminRoleCodes));
            Set<String> currUserRoles = new HashSet<String>(Arrays.asList(userRoles));
            Boolean hasSys = false;
            // Every matching admin code is removed from the user's set, so what is left afterwards
            // is exactly the user's non-admin roles.
            for (String string : sysRoles) {
                if (currUserRoles.contains(string)) {
                    hasSys = true;
                    currUserRoles.remove(string);
                }
            }
            // Returns true only when the user holds at least one admin code and nothing else. With
            // config "ROLE_sysadmin,ROLE_ftp", user roles "ROLE_sysadmin,ROLE_ftp" give true,
            // "ROLE_sysadmin,ROLE_x" give false and "ROLE_x" gives false.
            if (hasSys) {
                for (String string : currUserRoles) {
                    // Empty leftovers, such as the one a leading comma leaves after split, are
                    // ignored, so they do not count as extra roles.
                    if (StringUtil.isNotNullOrEmpty(string)) {
                        return false;
                    }
                }
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Prepares the add/edit form and returns TO_FORM. The request attribute detail always holds a
     * Project, and selectedUsers is set only when editing.
     */
    public String toForm() {
        String projectId = super.getHttpRequest().getParameter("projectId");
        // 不为空则表示是编辑
        if (projectId == null || "".equals(projectId)) {
            // A new project only gets its creator filled in; every other field is left for the
            // user to enter.
            Project detail = new Project();
            detail.setCreateUser(UserContext.getUserInfo().getUsername());
            super.getHttpRequest().setAttribute("detail", detail);
        } else {
            Project detail = projectService.findProjectById(projectId);
            try {
                // The stored password is decrypted so the form shows it in plain text; on failure
                // the stored value is kept as it is and the error is logged.
                detail.setDbUserPwd(DESUtils.getDecryptString(detail.getDbUserPwd()));
            } catch (Exception e) {
                logger.error("密码解密失败，可能由于project没有加密");
                e.printStackTrace();
            }
            List<User> users = userProjectService.findUserByProject(detail);
            super.getHttpRequest().setAttribute("selectedUsers", users);
            super.getHttpRequest().setAttribute("detail", detail);
        }
        // dbtype tells the form which database it is configured for: "db2" when the driver class
        // name contains db2, otherwise "ora".
        if (isDB2Driver()) {
            super.getHttpRequest().setAttribute("dbtype", "db2");
        } else {
            super.getHttpRequest().setAttribute("dbtype", "ora");
        }
        return TO_FORM;
    }

    /**
     * 生成工程树
     */
    public void projectTree() {
        // Only master projects are offered, mapped to plain projectId/projectName pairs for the
        // select control.
        List<Project> projectAll = projectService.findMasterProject();
        List ret = new ArrayList();
        for (int i = 0; i < projectAll.size(); i++) {
            Map map = new HashMap();
            map.put("projectId", projectAll.get(i).getProjectId());
            map.put("projectName", projectAll.get(i).getProjectName());
            ret.add(map);
        }
        String json = JSONArray.fromObject(ret).toString();
        // Inserts a placeholder entry with an empty projectId in front of the first real one. An
        // empty list serialises to "[]", which has no "[{", so it gets no placeholder.
        json = json.replace("[{", "[{\"projectId\":\"\",\"projectName\":\"--\u8BF7\u9009\u62E9--\"},{");
        try {
            PrintWriter pw = super.getHttpResponse().getWriter();
            pw.print(json);
            pw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves a new or edited project. An empty projectId means add, and a non-empty one means edit
     * of the stored record loaded into projectOld.
     */
    public void saveForm() throws RMPException {
        // Builds the project from the request parameters; the fields set below then override what
        // the form sent.
        Project project = (Project) BeanUtil.getObject(getHttpRequest(), Project.class);
        UserInfo userInfo = UserContext.getUserInfo();
        String projectId = super.getHttpRequest().getParameter("projectId");
        Project projectOld = null;
        String type = "新增";
        if (StringUtil.isNotNullOrEmpty(projectId)) {
            type = "修改";
            projectOld = projectService.findProjectById(projectId);
        }
        project.setMaintainDate(new Date());
        // 设置父工程
        String parentProjectId = super.getHttpRequest().getParameter("parentProject");
        if (StringUtil.isNotNullOrEmpty(parentProjectId)) {
            // The parent is loaded as an entity and linked; with no parentProject parameter the
            // parent is left as the form binding set it.
            Project parentProject = projectService.findProjectById(parentProjectId);
            project.setParentProject(parentProject);
        }
        if (StringUtil.isNotNullOrEmpty(projectId)) {
            project.setMaintainDate(new Date());
            // On edit, the database user name and the creator are always taken from the stored
            // record, so the form cannot change them.
            project.setDbUserName(projectOld.getDbUserName());
            project.setCreateUser(projectOld.getCreateUser());
        } else {
            // A new project starts with lockFlg "1", which unLockProjects also uses for unlocked,
            // and useFlg "1", while activeProject sets "0" once a project is used. Its use count
            // starts at zero and it is not yet synced.
            project.setLockFlg("1");
            project.setUseFlg("1");
            project.setUseSum(0);
            project.setSyncCompleteFlag("N");
            project.setMaintainDate(new Date());
            project.setCreateUser(UserContext.getUserInfo().getUsername());
        }
        // For DB2, the form password is replaced by jdbc.password from the system config and
        // stored without encryption; for other drivers the form password is DES-encrypted before
        // saving.
        if (isDB2Driver()) {
            // 保证DB2的数据库密码和系统操作账户的密码一致
            project.setDbUserPwd(autoGeneratePasswordBySysconfig());
        } else {
            // DB2时候不需要加密和解密
            project.setDbUserPwd(DESUtils.getEncryptString(project.getDbUserPwd()));
        }
        // The saved instance is used from here on, so the id assigned on insert is available to
        // the script and the rollback below.
        project = projectService.saveProject(project);
        if (StringUtil.isNullOrEmpty(projectId)) {
            // 新增工程时调用新增脚本，失败则删除刚保存的工程
            try {
                // If the insert script throws RMPRuntimeException, the project row just saved is
                // removed by its id and the exception is rethrown, so a failed add leaves no
                // record and no "1" reply.
                projectService.invokeInsertScript(project, userInfo);
            } catch (RMPRuntimeException e) {
                String[] ids = new String[1];
                ids[0] = project.getProjectId().toString();
                projectService.removeProjectByIds(ids);
                throw e;
            }
        } else {
            // Compares the stored password with the value just prepared; modifyDbPwd runs only
            // when they differ, so an unchanged password causes no database call.
            if (!projectOld.getDbUserPwd().equals(project.getDbUserPwd())) {
                // 密码有变化时修改数据库密码
                projectService.modifyDbPwd(project);
            }
        }
        // 新增或修改Project后，专门处理后续操作业务
        projectService.saveProjectAfter(projectId, project, userInfo);
        /** 系统管理日志 */
        if ("1".equals(LOG_FLG)) {
            // Passes the original projectId, which is still empty on add, so saveProjectAfter can
            // tell an add from an edit.
            LogUtil.logAudit(LogConstants.LOG_TYPE_BUSINESS, null, LOG_NAME_PREFIX + type, project, null, String.valueOf(project.getProjectId()), IpUtil.getIpAddr(ServletActionContext.getRequest()));
        }
        try {
            PrintWriter pw = getHttpResponse().getWriter();
            pw.print("1");
            pw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存工程可授权用户
     */
    public void saveMgrUsers() {
        // mgrIds is the grant list after editing, and mgrIdOlds is the list the form started with;
        // both are comma-separated user ids and both must be present.
        String projectId = super.getHttpRequest().getParameter("projectId");
        Project project = projectService.findProjectById(projectId);
        String mgrIds = super.getHttpRequest().getParameter("mgrIds");
        String mgrIdOlds = super.getHttpRequest().getParameter("mgrIdOlds");
        String[] userIds = mgrIds.split(",");
        String[] userIdOlds = mgrIdOlds.split(",");
        // 将mgrIds的所有userId取出用Set集合存放(s1)
        Set<String> setUserIds = new HashSet<String>(Arrays.asList(userIds));
        // 将mgrIdOlds的所有userId复制到Set集合存放(s2)
        Set<String> setUserIdOlds = new HashSet<String>(Arrays.asList(userIdOlds));
        // 并集放在allIds中
        Set<String> allIds = new HashSet<String>();
        allIds.addAll(setUserIds);
        allIds.addAll(setUserIdOlds);
        // 编辑时新添加的授权Id
        Set<String> addIds = new HashSet<String>();
        // 编辑时删除的授权Id
        Set<String> removeIds = new HashSet<String>();
        // Ids in the old list but not the new one are revoked, and ids in the new list but not the
        // old one are granted. For new "1,2,3" and old "2,4", the result is add {1,3} and remove
        // {4}. An empty old string splits to a single "", which lands in removeIds.
        for (String string : allIds) {
            if (!setUserIds.contains(string)) {
                removeIds.add(string);
            }
            if (!setUserIdOlds.contains(string)) {
                addIds.add(string);
            }
        }
        // 修改工程可授权用户
        userProjectService.saveProjectGrantUser(project, addIds, removeIds);
        // 将新增的授权用户同步到下级数据库
        userProjectService.syncToLowerDataBase(project, addIds);
        if ("1".equals(LOG_FLG)) {
            LogUtil.logOperation(LogConstants.LOG_TYPE_BUSINESS, null, LOG_NAME_PREFIX + "工程授权保存：" + projectId, IpUtil.getIpAddr(ServletActionContext.getRequest()));
        }
        try {
            PrintWriter pw = super.getHttpResponse().getWriter();
            pw.print("1");
            pw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void isDelete() throws RMPException {

        // projectIds must be present; the ids are sent to the service as a whole batch.
        String[] projectIds = super.getHttpRequest().getParameter("projectIds").split(",");

        // Writes "1" when findHasParentProject reports true; otherwise the response body stays
        // empty, and the page reads that as the other outcome.
        boolean hasParent = projectService.findHasParentProject(projectIds);
        if (hasParent) {
            try {
                PrintWriter pw = super.getHttpResponse().getWriter();
                pw.print("1");
                pw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 批量删除工程
     */
    public void removeSelectedProjects() {

        String ProjectsIds = super.getHttpRequest().getParameter("projectIds");
        String[] projectIds = ProjectsIds.split(",");

        // Remove scripts run one id at a time in request order. A failure stops the loop, so
        // scripts for earlier ids have already run, but no project record has been deleted yet.
        for (int i = 0; i < projectIds.length; i++) {
            try {
                projectService.invokeRemoveScript(projectIds[i]);
            } catch (RMPRuntimeException e) {
                throw e;
            }
        }
        // Records are deleted only after every script succeeded; the id string is split again
        // here, giving the same array as above.
        projectService.removeSelectedProjects(ProjectsIds.split(","));
        if ("1".equals(LOG_FLG)) {
            LogUtil.logOperation(LogConstants.LOG_TYPE_BUSINESS, null, LOG_NAME_PREFIX + "删除：" + ProjectsIds, IpUtil.getIpAddr(ServletActionContext.getRequest()));
        }
        try {
            PrintWriter pw = super.getHttpResponse().getWriter();
            pw.print("1");
            pw.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * 批量锁定工程
     */
    public void lockProjects() {

        String ProjectsIds = super.getHttpRequest().getParameter("projectIds");
        String[] projectIds = ProjectsIds.split(",");

        // Each id is loaded and saved separately, with lockFlg "0" meaning locked. Every id must
        // exist, because the loaded project is used without a null check.
        for (String projectId2 : projectIds) {
            Project project = projectService.findProjectById(projectId2);
            project.setLockFlg("0");
            projectService.saveProjectFlagOnly(project);
        }
        if ("1".equals(LOG_FLG)) {
            LogUtil.logOperation(LogConstants.LOG_TYPE_BUSINESS, null, LOG_NAME_PREFIX + "锁定：" + ProjectsIds, IpUtil.getIpAddr(ServletActionContext.getRequest()));
        }
        try {
            PrintWriter pw = super.getHttpResponse().getWriter();
            pw.print("1");
            pw.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * 批量解锁工程
     */
    public void unLockProjects() {

        String ProjectsIds = super.getHttpRequest().getParameter("projectIds");
        String[] projectIds = ProjectsIds.split(",");
        // Mirror of lockProjects: setting lockFlg back to "1" unlocks.
        for (String projectId2 : projectIds) {
            Project project = projectService.findProjectById(projectId2);
            project.setLockFlg("1");
            projectService.saveProjectFlagOnly(project);
        }
        if ("1".equals(LOG_FLG)) {
            LogUtil.logOperation(LogConstants.LOG_TYPE_BUSINESS, null, LOG_NAME_PREFIX + "解锁：" + ProjectsIds, IpUtil.getIpAddr(ServletActionContext.getRequest()));
        }
        try {
            PrintWriter pw = super.getHttpResponse().getWriter();
            pw.print("1");
            pw.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * 验证工程树中是否循环
     */
    public void canBeSelect() {
        // currProjectId is the project being edited, and selectProjectId is the candidate parent.
        String currProjectId = super.getHttpRequest().getParameter("currProjectId");
        String selectProjectId = super.getHttpRequest().getParameter("selectProjectId");
        Project selectProject = projectService.findProjectById(selectProjectId);
        // Writes "false" when the candidate's parent chain reaches the current project, because
        // choosing it would make a cycle. Otherwise the body stays empty and the choice is
        // allowed.
        if (fn(selectProject, currProjectId)) {
            try {
                PrintWriter pw = super.getHttpResponse().getWriter();
                pw.print("false");
                pw.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * 递归,确定工程树中是否循环
     * 
     * @param project 起始工程
     * @param currentProjectId 当前工程ID
     * @return 当前工程是起始工程本身或其上级工程时为true
     */
    private boolean fn(Project project, String currentProjectId) {
        // Walks up through getParentProject until the id matches or the chain ends at null. With A
        // as parent of B, fn(B, "A") checks B, then A, and returns true.
        if (project != null) {
            if (project.getProjectId().toString().equals(currentProjectId)) {
                return true;
            } else {
                return this.fn(project.getParentProject(), currentProjectId);
            }
        }
        return false;
    }

    /**
     * 显示工程
     */
    public void showProjects() {
        super.getHttpRequest();

        // Only sort and order are read from the parameters; unlike findAll there is no paging and
        // no admin shortcut.
        Map params = super.getRequestParams();

        // 处理排序参数
        String orderBy = (String) params.get("sort");
        String sortOrder = (String) params.get("order");
        Boolean isAsc = false;
        if ("asc".equalsIgnoreCase(sortOrder)) {
            isAsc = true;
        }

        String userId = UserContext.getUserInfo().getUserId();
        // Always lists the projects of the current user id, whatever roles that user holds.
        List<Project> list = projectService.findProjectByUserId(orderBy, isAsc, userId);

        JsonConfig config = new JsonConfig();
        config.setCycleDetectionStrategy(CycleDetectionStrategy.LENIENT);
        // 设定返回json数据的格式
        config.setJsonPropertyFilter(new PropertyFilter() {
            public boolean apply(Object source, String name, Object value) {
                // 只有以下属性转换为json数据
                if (name.equals("projectId") || name.equals("projectName") || name.equals("lockFlg")) {
                    return false;
                }
                return true;
            }
        });
        JSONArray resultObj = JSONArray.fromObject(list, config);
        try {
            PrintWriter pw = super.getHttpResponse().getWriter();
            pw.print(resultObj);
            pw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更换工程
     */
    public void activeProject() {
        String projectId = super.getHttpRequest().getParameter("projectId");
        String userId = UserContext.getUserInfo().getUserId();
        // Admin-only users may activate any project; others need an existing grant, or a
        // RuntimeException stops the request before the session changes.
        if (!hasFtpAdminRole() && !isProjectGranted(projectId, userId)) {
            throw new RuntimeException("当前用户无权使用该工程");
        }
        // 将工程主键+DS-的方式放入session
        super.getHttpSession().setAttribute("USER_PROJECT", "DS-" + projectId);
        UserContext.getUserInfo().setProjectHasActiveStatus("1");
        // 将激活标识保存到数据库中
        try {
            // A failure to record the active flag is only logged, so activation still completes in
            // the session.
            userProjectService.modifyActiveProject(userId, projectId, UserProject.IS_ACTIVE);
        } catch (Exception e1) {
            logger.error("modifyActiveProject has error" + " and projectId,userId is " + projectId + "," + userId + " !");
            e1.printStackTrace();
        }

        Project project = projectService.findProjectById(projectId);
        // 更新工程使用标识及使用次数
        project.setUseFlg("0");
        // Each activation marks the project used and raises its count by one, for example from 4
        // to 5.
        project.setUseSum(project.getUseSum() + 1);
        projectService.saveProjectFlagOnly(project);
        // 在sesson中存放当前系统日期
        getHttpSession().setAttribute("asOfDate", DateUtil.convertDateToString(project.getAsOfDate()));
        try {
            PrintWriter pw = super.getHttpResponse().getWriter();
            pw.print("1");
            pw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false for an unknown project. Otherwise the user ids are compared as strings,
     * because getUserId here may not be a String, while the session id is.
     */
    private boolean isProjectGranted(String projectId, String userId) {
        Project project = projectService.findProjectById(projectId);
        if (project == null) {
            return false;
        }
        for (User user : userProjectService.findUserByProject(project)) {
            if (String.valueOf(user.getUserId()).equals(userId)) {
                return true;
            }
        }
        return false;
    }

    public void setProjectService(ProjectService projectService) {
        this.projectService = projectService;
    }

    /**
     * Replies "1" when a project already uses this database user name, which is checked first, "2"
     * when the name equals jdbc.username ignoring case, and "0" otherwise.
     */
    public void checkDbUserName() {
        HttpServletResponse response = super.getHttpResponse();
        super.getHttpRequest();
        response.setContentType("text/html");
        Project project = projectService.getProjectByDbUserName(getHttpRequest().getParameter("dbUserName"));
        String sysMessage = MessageUtil.getSysMessage("jdbc.username");
        try {
            PrintWriter pw = response.getWriter();
            if (project != null) {
                pw.print("1"); // 该工程名下已有视图
            } else {
                if (getHttpRequest().getParameter("dbUserName").equalsIgnoreCase(sysMessage)) {
                    pw.print("2"); // 数据库账号和系统数据库链接一致
                } else {
                    pw.print("0"); // 该工程名下没有视图
                }
            }
            pw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fails fast with a RuntimeException when jdbc.driverClassName is missing or empty; otherwise
     * the result is true only if the name contains lower-case "db2".
     */
    private static boolean isDB2Driver() {
        String sysMessage = MessageUtil.getSysMessage("jdbc.driverClassName");
        if (sysMessage == null || (sysMessage != null && "".equals(sysMessage))) {
            throw new RuntimeException("sysConfig中的jdbc.driverClassName没有配置，请正确配置jdbc.driverClassName");
        }
        return sysMessage != null && sysMessage.contains("db2");
    }

    /**
     * Returns jdbc.password unchanged, and throws when it is missing or empty, so saveForm fails
     * for DB2 before anything is stored.
     */
    private static String autoGeneratePasswordBySysconfig() {
        String password = MessageUtil.getSysMessage("jdbc.password");
        if (password == null || (password != null && "".equals(password))) {
            throw new RuntimeException("sysConfig中的jdbc.password没有配置，请正确配置jdbc.password");
        }
        return password;
    }
}
