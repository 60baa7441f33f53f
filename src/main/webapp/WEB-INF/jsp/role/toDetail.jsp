<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="rich" uri="/rmp-tags" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>角色详情</title>
</head>
<body>
<%-- RoleAction.toDetail --%>
<table>
	<tr><td>角色代码</td><td><c:out value="${detail.roleCode}"/></td></tr>
	<tr><td>角色名称</td><td><c:out value="${detail.roleName}"/></td></tr>
	<tr><td>角色描述</td><td><c:out value="${detail.roleDesc}"/></td></tr>
	<tr><td>角色类型</td><td><c:out value="${detail.roleType}"/></td></tr>
	<tr><td>管理员标识</td><td><c:out value="${detail.admFlg}"/></td></tr>
	<tr><td>状态</td><td><c:out value="${detail.status}"/></td></tr>
	<tr><td>创建人</td><td><c:out value="${detail.createUser}"/></td></tr>
	<tr><td>创建时间</td><td><c:out value="${detail.createTime}"/></td></tr>
</table>
<a href="${ctx}/role_list.action">返回</a>
</body>
</html>
