<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="rich" uri="/rmp-tags" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>角色已保存</title>
</head>
<body>
<%-- RoleAction.save: the saved role's id --%>
<p>角色已保存：<span id="roleId"><c:out value="${id}"/></span></p>
<a href="${ctx}/role_toRightPage.action?roleId=<c:out value="${id}"/>">授权</a>
<a href="${ctx}/role_list.action">返回列表</a>
</body>
</html>
