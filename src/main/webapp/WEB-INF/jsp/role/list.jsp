<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="rich" uri="/rmp-tags" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>角色管理</title>
<rich:css src="css/easyui.css"/>
<rich:script src="js/jquery.min.js"/>
<rich:script src="js/jquery.easyui.min.js"/>
<rich:script src="js/rmplatform.js"/>
</head>
<body>
<c:choose>
<c:when test="${not empty roleList}">
<%-- RoleAction.lists: every role, those of the roleId list checked --%>
<form id="roleSelect">
	<c:forEach items="${roleList}" var="r">
		<c:set var="checked" value=""/>
		<c:forEach items="${selectList}" var="s"><c:if test="${s == r.roleId}"><c:set var="checked" value="checked"/></c:if></c:forEach>
		<label><input type="checkbox" name="roleId" value="<c:out value="${r.roleId}"/>" ${checked}/><c:out value="${r.roleName}"/></label><br/>
	</c:forEach>
</form>
</c:when>
<c:otherwise>
<%-- RoleAction.list: the page of roles and the current user's roles; the grid pages through asyFindRoleAndMgrRoles --%>
<p>角色共 <span id="roleTotal"><c:out value="${page.totalCount}"/></span> 个；当前用户的角色：<c:forEach items="${selectList}" var="s"><c:out value="${s}"/> </c:forEach></p>
<rich:dataGrid id="roleGrid" url="${ctx}/role_asyFindRoleAndMgrRoles.action" idField="roleId" pagination="true"
		singleSelect="true" fitColumns="true" rownumbers="true" height="400">
	<rich:gridColumn field="roleCode" title="角色代码" width="120"/>
	<rich:gridColumn field="roleName" title="角色名称" width="120"/>
	<rich:gridColumn field="roleDesc" title="角色描述" width="200"/>
	<rich:gridColumn field="mgrRole" title="可管理角色" width="160" formatter="names(value)"/>
	<rich:gridColumn field="roleMutex" title="互斥角色" width="160" formatter="mutexes(value)"/>
	<rich:gridToolbar id="roleAddBtn" text="新增" iconCls="icon-add" onClick="go('role_toForm.action')"/>
	<rich:gridToolbar id="roleEditBtn" text="修改" iconCls="icon-edit" onClick="withRole('role_toForm.action?id=')"/>
	<rich:gridToolbar id="roleViewBtn" text="查看" iconCls="icon-search" onClick="withRole('role_toDetail.action?uuid=')"/>
	<rich:gridToolbar id="roleDelBtn" text="删除" iconCls="icon-remove" onClick="removeRole()"/>
	<rich:gridToolbar id="roleRightBtn" text="授权" iconCls="icon-ok" onClick="withRole('role_toRightPage.action?roleId=')"/>
	<rich:gridToolbar id="roleMgrBtn" text="可管理/互斥角色" iconCls="icon-man" onClick="withRole('role_toMgrPage.action?roleId=')"/>
</rich:dataGrid>
<%-- the delete button shows only to users whose roles hold the page element roleDelBtn of SEC_ROLE --%>
<rich:pageElementPerm transId="SEC_ROLE" checkIds="roleDelBtn" checkType="unvisible"/>
<script type="text/javascript">
function go(url) { location.href = '${ctx}/' + url; }
function names(v) { return $.map(v || [], function(r) { return r.roleName; }).join(','); }
function mutexes(v) { return $.map(v || [], function(r) { return r.roleMutexCode; }).join(','); }
function selected() {
	var r = $('#roleGrid').datagrid('getSelected');
	if (!r) alert('请选择一个角色');
	return r;
}
function withRole(url) {
	var r = selected();
	if (r) go(url + r.roleId + '&roleCode=' + encodeURIComponent(r.roleCode) + '&roleName=' + encodeURIComponent(r.roleName));
}
function removeRole() {
	var r = selected();
	if (!r) return;
	$.post('${ctx}/role_isDelete.action', {roleIds: r.roleId}, function(inUse) {
		if (inUse == '1') { alert('角色已授予用户，不能删除'); return; }
		if (confirm('删除角色 ' + r.roleName + '？')) {
			$.post('${ctx}/role_removeSelectedRoles.action', {roleIds: r.roleId}, function() { $('#roleGrid').datagrid('reload'); });
		}
	});
}
</script>
</c:otherwise>
</c:choose>
</body>
</html>
