<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="rich" uri="/rmp-tags" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>可管理角色与互斥角色</title>
<rich:script src="js/jquery.min.js"/>
</head>
<body>
<%-- RoleAction.toMgrPage: the roles this role manages (selectList) and the others the user may pick (roleList);
     the same roles serve to set the mutually exclusive roles (role_saveMutex) --%>
<h3>可管理角色</h3>
<div id="mgr">
	<c:forEach items="${selectList}" var="r">
		<label><input type="checkbox" value="<c:out value="${r.roleId}"/>" checked/><c:out value="${r.roleName}"/></label><br/>
	</c:forEach>
	<c:forEach items="${roleList}" var="r">
		<label><input type="checkbox" value="<c:out value="${r.roleId}"/>"/><c:out value="${r.roleName}"/></label><br/>
	</c:forEach>
</div>
<button type="button" onclick="saveMgr()">保存可管理角色</button>
<h3>互斥角色</h3>
<div id="mutex">
	<c:forEach items="${selectList}" var="r"><c:if test="${r.roleId != roleId}">
		<label><input type="checkbox" value="<c:out value="${r.roleId}"/>" data-code="<c:out value="${r.roleCode}"/>" data-name="<c:out value="${r.roleName}"/>"/><c:out value="${r.roleName}"/></label><br/>
	</c:if></c:forEach>
	<c:forEach items="${roleList}" var="r"><c:if test="${r.roleId != roleId}">
		<label><input type="checkbox" value="<c:out value="${r.roleId}"/>" data-code="<c:out value="${r.roleCode}"/>" data-name="<c:out value="${r.roleName}"/>"/><c:out value="${r.roleName}"/></label><br/>
	</c:if></c:forEach>
</div>
<button type="button" onclick="saveMutex()">保存互斥角色</button>
<a href="${ctx}/role_list.action">返回</a>
<script type="text/javascript">
var roleId = '<c:out value="${roleId}"/>';
function checked(div, attr) {
	return $(div + ' :checked').map(function() { return attr ? $(this).data(attr) : this.value; }).get().join(',');
}
function saveMgr() {
	$.post('${ctx}/role_saveMgr.action', {roleId: roleId, mgrIds: checked('#mgr')}, function(r) { alert(r == '1' ? '已保存' : r); });
}
function saveMutex() {
	$.post('${ctx}/role_saveMutex.action', {roleId: roleId, roleCode: '<c:out value="${param.roleCode}"/>', roleName: '<c:out value="${param.roleName}"/>',
		mutexIds: checked('#mutex'), mutexCodes: checked('#mutex', 'code'), mutexNames: checked('#mutex', 'name')},
		function(r) { alert(r == '' ? '已保存' : r); });
}
</script>
</body>
</html>
