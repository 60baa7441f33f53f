package com.valvito.rmplatform.security.dao;

import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.security.entity.Project;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Persistence contract for projects, keyed by Integer ids and arranged under parent projects.
 */
public interface ProjectDao {
    List<Project> selectProjectAll();

    Project selectProjectById(Integer pjId);

    List<Project> selectProjectByParentId(Integer parentId);

    Project insertOrUpdateProject(Project project);

    Page<Project> selectProjectByPage(Map<String, Object> queryMap, int pageNo,
                                      int pageSize, String orderByColumn, Boolean ascending);


    /**
     * Returns the number of rows deleted.
     */
    int deleteProjectByIds(Integer[] pjIds);



    /**
     * Takes the same argument type as the parent id lookup above; both return child projects.
     */
    List<Project> selectProjectsByParentProjectId(Integer parentId);

    /**
     * 根据用户Id和项目状态返回项目
     *
     * @param userId     用户Id
     * @param activeFlag 项目状态
     * @param avtiveMark 附加条件
     * @return 符合条件的项目列表
     */
    List<Project> findProjectByUserId(String userId, Boolean activeFlag, String avtiveMark);

    /**
     * 根据用户Id和项目状态返回项目
     *
     * @param map       动态Sql条件
     * @param pageNo    起始页码
     * @param sysPageSize 每页显示条数
     * @return 符合条件的项目列表
     */
    Page findProjectByUserId(Map map, int pageNo, int sysPageSize, String orderByColumn, Boolean ascending, String isActive);

    /**
     * Returns the number of rows deleted, zero if the id does not exist.
     */
    int deleteProjectById(Integer pjId);
    List<Project> selectMasterProject();
    /**
     * Looks a project up by its database user name.
     */
    Project selectProjectByDbUserName(String dbUserName);
    /**
     * Returns the as-of date of the given project.
     */
    Date selectProjectAsOfDate(String projectId);
}
