/*
 * Serves the paged user lookup popup. It reads the page number (default 1), the page size (default
 * the inherited pageSize) and the request parameters as filters, then queries one page through
 * userService. It puts that page and the list of all roles into request attributes and returns
 * LIST.
 */
package com.valvito.rmplatform.security.action;

import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.security.entity.Role;
import com.valvito.rmplatform.security.service.UserService;
import com.valvito.rmplatform.util.HttpUtil;
import com.valvito.rmplatform.web.action.BaseAction;

import java.util.List;
import java.util.Map;

/**
 * 用户信息POP界面的Action
 *
 */
public class UserPopAction extends BaseAction {

    private UserService userService = (UserService) super.getBean("userService");

    /**
     * 默认查询方法。
     * @return list 画面编号，查询用户信息的pop页面
     */
    public String query() {
        // 获取页码，如果未获取到设置默认值1
        int pageNo = HttpUtil.getInt(super.getHttpRequest(), "pageNo", 1);
        //获取查询参数
        Map params = super.getRequestParams();
        // All roles are loaded on every query, unaffected by the request filters.
        List listRoles = super.getService().findAll(Role.class);
        getHttpRequest().setAttribute("listRoles", listRoles);
        // 获取每页显示记录数
        int pageSize = HttpUtil.getInt(super.getHttpRequest(), "pageSize", super.pageSize);
        //查询数据
        Page page = userService.findUserByPage(params, pageNo, pageSize, null, null);
        //将查询结果传递给新界面
        super.getHttpRequest().setAttribute("page", page);
        return LIST;
    }



}
