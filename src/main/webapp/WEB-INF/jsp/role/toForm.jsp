<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="rich" uri="/rmp-tags" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>角色</title>
<rich:script src="js/jquery.min.js"/>
</head>
<body>
<%-- RoleAction.toForm: a new role (no id) or the role to edit; posts to role_save --%>
<form id="roleForm" method="post" action="${ctx}/role_save.action" onsubmit="return checkForm()">
	<input type="hidden" name="roleId" value="<c:out value="${role.roleId}"/>"/>
	<input type="hidden" name="createUser" value="<c:out value="${role.createUser}"/>"/>
	<table>
		<tr><td>角色代码</td><td><input type="text" id="roleCode" name="roleCode" value="<c:out value="${role.roleCode}"/>" <c:if test="${not empty role}">readonly</c:if>/> (以 ROLE_ 开头)</td></tr>
		<tr><td>角色名称</td><td><input type="text" id="roleName" name="roleName" value="<c:out value="${role.roleName}"/>"/></td></tr>
		<tr><td>角色描述</td><td><input type="text" name="roleDesc" value="<c:out value="${role.roleDesc}"/>"/></td></tr>
		<tr><td>角色类型</td><td><input type="text" name="roleType" value="<c:out value="${role.roleType}"/>"/></td></tr>
		<tr><td>管理员标识</td><td><select name="admFlg">
			<option value="2">普通角色</option>
			<option value="0" <c:if test="${role.admFlg == '0'}">selected</c:if>>系统管理员</option>
		</select></td></tr>
		<c:if test="${empty role}">
		<tr><td>管理角色</td><td><select id="mgrRoleId" name="mgrRoleId"></select></td></tr>
		</c:if>
	</table>
	<input type="submit" value="保存"/> <a href="${ctx}/role_list.action">返回</a>
</form>
<script type="text/javascript">
// the roles of the current user, one of which manages a new role
$.getJSON('${ctx}/role_initMgrRoleTree.action', function(roles) {
	$.each(roles, function(i, r) { $('#mgrRoleId').append($('<option/>').val(r.roleId).text(r.roleName)); });
});
function checkForm() {
	var code = $.trim($('#roleCode').val());
	if (code == '' || $.trim($('#roleName').val()) == '') { alert('角色代码和名称不能为空'); return false; }
	if ($('#roleCode').prop('readonly')) return true;
	var used = $.ajax({url: '${ctx}/role_checkRoleCode.action', data: {roleCode: code}, async: false}).responseText;
	if (used == '1') { alert('角色代码已存在'); return false; }
	return true;
}
</script>
</body>
</html>
