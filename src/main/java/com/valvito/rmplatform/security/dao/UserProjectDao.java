/*
 * Declares access to user-project links. It covers a paged search, inserts of one link or a list,
 * and users by project. It also covers removal by project id, link ids, a project and user pair,
 * or user id, plus an active-flag update. Project ids are Integer here while user ids are String.
 */
package com.valvito.rmplatform.security.dao;

import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.security.entity.User;
import com.valvito.rmplatform.security.entity.UserProject;

import java.util.List;
import java.util.Map;

public interface UserProjectDao {
    public Page<UserProject> selectUserProjectByPage(Map<String, Object> queryMap, int pageNo,
                                     int sysPageSize, String orderByColumn, Boolean ascending);

    /**
     * Takes a list and returns nothing, so a batch of links is inserted in one call;
     * insertUserProject at the end of this interface handles a single link.
     */
    void insertUserProjects(List<UserProject> userProjects);

    // 根据项目ID返回用户
    List<User> selectUserByProjectId(Integer pjId);

    // 根据项目ID删除用户项目
    int removeUserProjectByProjectId(Integer pjId);

    // 根据用户项目ID删除用户项目
    int removeUserProjectByUserProjectIds(Integer[] ids);

    // 根据项目ID和用户ID删除用户项目
    int removeUserProjectByProjectIdAndUserId(Integer pjId, String userId);

    // 根据用户ID删除用户项目
    int removeUserProjectByUserId(String userId);

    /**
     * 根据项目ID和用户ID设置活动标志
     *
     * @param pjId
     * @param activeFlag
     * @param projectId
     * @return
     */
    int updateUserProjectActiveFlag(String pjId, int activeFlag, Integer projectId);
    /**
     * Single-link counterpart of insertUserProjects; it also returns void, so no generated id
     * comes back.
     */
    void insertUserProject(UserProject userProject);
}
