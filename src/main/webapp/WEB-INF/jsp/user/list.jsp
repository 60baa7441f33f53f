<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="rich" uri="/rmp-tags" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>用户管理</title>
<rich:css src="css/easyui.css"/>
<rich:script src="js/jquery.min.js"/>
<rich:script src="js/jquery.easyui.min.js"/>
<rich:script src="js/rmplatform.js"/>
</head>
<body>
<%-- User list (menu 用户管理): grid on UserAction.findAllUsers, its filters, and the other user jobs --%>
<form id="query" onsubmit="query(); return false;">
	用户名 <input name="userName"/> 姓名 <input name="realName"/>
	状态 <select name="userFlg"><option value="">全部</option><option value="1">可用</option><option value="0">锁定</option></select>
	机构 <select name="orgId" id="qOrgId"><option value="">全部</option></select>
	角色 <select name="roleId" id="qRoleId"></select>
	<input type="submit" value="查询"/>
</form>

<rich:dataGrid id="users" url="${ctx}/user_findAllUsers.action" pagination="true" rownumbers="true" idField="userId"
	fitColumns="true" height="400">
	<rich:gridColumn field="userId" checkbox="true"/>
	<rich:gridColumn field="userName" title="用户名" width="100"/>
	<rich:gridColumn field="realName" title="姓名" width="100"/>
	<rich:gridColumn field="org" title="机构" width="120" formatter="orgName(value)"/>
	<rich:gridColumn field="userFlg" title="状态" width="60" formatter="userFlg(value)"/>
	<rich:gridColumn field="email" title="邮件" width="120"/>
	<rich:gridColumn field="officePhone" title="办公电话" width="100"/>
	<rich:gridToolbar id="add" text="新增" iconCls="icon-add" onClick="openForm(false)"/>
	<rich:gridToolbar id="edit" text="修改" iconCls="icon-edit" onClick="openForm(true)"/>
	<rich:gridToolbar id="lock" text="锁定" onClick="update('lockUser')"/>
	<rich:gridToolbar id="unlock" text="解锁" onClick="update('unlockUser')"/>
	<rich:gridToolbar id="cancel" text="注销" iconCls="icon-remove" onClick="cancelUsing()"/>
	<rich:gridToolbar id="grant" text="授权" onClick="showGrant()"/>
	<rich:gridToolbar id="pop" text="用户选择" onClick="window.open(ctx + '/userPop_query.action')"/>
	<rich:gridToolbar id="exportUsers" text="导出用户" onClick="location.href = ctx + '/userMgrExcel_exportUserExcel.action'"/>
	<rich:gridToolbar id="exportTemplate" text="导出模板" onClick="location.href = ctx + '/userMgrExcel_exportUserExcel.action?exportTemplate=1'"/>
	<rich:gridToolbar id="exportGrants" text="导出授权" onClick="exportGrants()"/>
</rich:dataGrid>

<%-- Role grant of the selected user (UserAction.saveMgrRoles): the roles the current user may grant --%>
<div id="grantPanel" style="display:none">
	<p>授权用户：<span id="grantUser"></span></p>
	<div id="grantRoles"></div>
	<button onclick="saveGrant()">保存授权</button>
</div>

<%-- Excel imports (Struts file upload, field "upload"); the answer ("1" or the error) shows below --%>
<form method="post" enctype="multipart/form-data" action="${ctx}/userMgrExcel_importUserExcel.action" target="importResult">
	导入用户 <input type="file" name="upload"/> <input type="submit" value="导入"/>
</form>
<form method="post" enctype="multipart/form-data" action="${ctx}/userMgrExcel_importExcel.action" target="importResult">
	<input type="hidden" name="modelName" value="userMgr"/>
	导入授权 <input type="file" name="upload"/> <input type="submit" value="导入"/>
</form>
<iframe name="importResult" style="width:100%;height:80px;border:0" onload="if ($('#users').data('datagrid')) $('#users').datagrid('reload')"></iframe>

<script type="text/javascript">
var ctx = '${ctx}';
function orgName(value) { return value ? value.orgName : ''; }
function userFlg(value) { return value == '1' ? '可用' : '锁定'; }
function selectedIds() {
	var ids = [];
	$.each($('#users').datagrid('getChecked'), function(i, row) { ids.push(row.userId); });
	return ids.join(',');
}
function query() {
	var params = {};
	$.each($('#query').serializeArray(), function(i, f) { params[f.name] = f.value; });
	$('#users').datagrid('load', params);
}
function openForm(edit) {
	var row = $('#users').datagrid('getSelected');
	if (edit && !row) { alert('请选择用户'); return; }
	location.href = ctx + '/user_toForm.action' + (edit ? '?id=' + row.userId : '');
}
function update(method) {
	var ids = selectedIds();
	if (!ids) { alert('请选择用户'); return; }
	$.post(ctx + '/user_' + method + '.action', {rowIds: ids}, function() { $('#users').datagrid('reload'); });
}
function cancelUsing() {
	var ids = selectedIds();
	if (!ids) { alert('请选择用户'); return; }
	$.post(ctx + '/user_isCancelUsing.action', {userIds: ids}, function(r) {
		if (r == '1') { alert('不能注销系统管理员'); return; }
		update('cancelUsing');
	});
}
function exportGrants() {
	var ids = selectedIds();
	if (!ids) { alert('请选择用户'); return; }
	location.href = ctx + '/userMgrExcel_exportExcel.action?userId=' + ids;
}
var grant = null;
function showGrant() {
	var row = $('#users').datagrid('getSelected');
	if (!row) { alert('请选择用户'); return; }
	$.getJSON(ctx + '/user_findAllUserAndMgrRoles.action', {page: 1, rows: 1, userName: row.userName}, function(users) {
		var held = {}, olds = [];
		$.each(users.rows.length ? users.rows[0].role : [], function(i, r) { held[r.roleId] = true; olds.push(r.roleId); });
		grant = {userId: row.userId, mgrIdOlds: olds.join(',')};
		$.getJSON(ctx + '/user_queryRolesByRoleName.action', function(roles) {
			var html = '';
			$.each(roles, function(i, r) {
				html += '<label><input type="checkbox" value="' + r.roleId + '" data-code="' + r.roleCode + '" data-name="'
					+ r.roleName + '"' + (held[r.roleId] ? ' checked' : '') + '/>' + r.roleName + '</label> ';
			});
			$('#grantUser').text(row.userName);
			$('#grantRoles').html(html);
			$('#grantPanel').show();
		});
	});
}
function saveGrant() {
	var ids = [], codes = [], names = [];
	$('#grantRoles :checked').each(function() {
		ids.push(this.value); codes.push($(this).data('code')); names.push($(this).data('name'));
	});
	$.post(ctx + '/user_saveMgrRoles.action', {userId: grant.userId, mgrIds: ids.join(','), mgrIdOlds: grant.mgrIdOlds,
		mgrCodes: codes.join(','), mgrNames: names.join(',')}, function(r) {
		if (r) { alert(r); } else { $('#grantPanel').hide(); }
	});
}
$(function() {
	$.getJSON(ctx + '/user_initRoleTree.action', function(roles) {
		$.each(roles, function(i, r) { $('#qRoleId').append($('<option/>').val(r.roleId).text(r.roleName)); });
	});
	$.getJSON(ctx + '/organ_ogranTree4Form.action', function(orgs) {
		$.each(orgs, function(i, o) { $('#qOrgId').append($('<option/>').val(o.orgId).text(o.orgName)); });
	});
});
</script>
</body>
</html>
