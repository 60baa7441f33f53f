<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>选择用户</title>
</head>
<body>
<%-- UserPopAction.query: the page "page" of users (filters as the user list) and the roles "listRoles" --%>
<form id="query" method="post" action="${ctx}/userPop_query.action">
	用户名 <input name="userName" value="<c:out value="${param.userName}"/>"/>
	姓名 <input name="realName" value="<c:out value="${param.realName}"/>"/>
	角色 <select name="roleId"><option value="">全部</option>
	<c:forEach items="${listRoles}" var="r">
		<option value="${r.roleId}" <c:if test="${param.roleId == r.roleId}">selected</c:if>><c:out value="${r.roleName}"/></option>
	</c:forEach></select>
	<input type="hidden" name="pageNo" id="pageNo" value="${page.currentPageNo}"/>
	<input type="submit" value="查询" onclick="this.form.pageNo.value = 1"/>
</form>
<table id="users" border="1">
	<tr><th></th><th>用户名</th><th>姓名</th><th>机构</th></tr>
	<c:forEach items="${page.data}" var="u">
	<tr><td><input type="radio" name="pick" value="${u.userId}" data-name="<c:out value="${u.userName}"/>"/></td>
		<td><c:out value="${u.userName}"/></td><td><c:out value="${u.realName}"/></td><td><c:out value="${u.org.orgName}"/></td></tr>
	</c:forEach>
</table>
<p>共 ${page.totalCount} 条，第 ${page.currentPageNo}/${page.totalPageCount} 页
	<c:if test="${page.currentPageNo > 1}"><a href="#" onclick="go(${page.currentPageNo - 1})">上一页</a></c:if>
	<c:if test="${page.currentPageNo < page.totalPageCount}"><a href="#" onclick="go(${page.currentPageNo + 1})">下一页</a></c:if></p>
<script type="text/javascript">
function go(n) { var f = document.getElementById('query'); f.pageNo.value = n; f.submit(); return false; }
</script>
</body>
</html>
