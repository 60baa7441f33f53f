<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="rich" uri="/rmp-tags" %>
<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>工程管理</title>
<rich:css src="css/easyui.css"/>
<rich:script src="js/jquery.min.js"/>
<rich:script src="js/jquery.easyui.min.js"/>
<rich:script src="js/rmplatform.js"/>
</head>
<body>
<%-- Projects (ProjectAction): the grid of project_findAll, buttons for the other methods, and my projects to activate --%>
<rich:dataGrid id="projectGrid" url="project_findAll.action" idField="projectId" pagination="true" rownumbers="true" title="工程管理">
	<rich:gridColumn field="ck" checkbox="true"/>
	<rich:gridColumn field="projectId" title="编号" sortable="true"/>
	<rich:gridColumn field="projectName" title="工程名称" sortable="true" width="150"/>
	<rich:gridColumn field="projectType" title="类型(0主工程)"/>
	<rich:gridColumn field="dbUserName" title="数据库用户" width="100"/>
	<rich:gridColumn field="createUser" title="创建人"/>
	<rich:gridColumn field="lockFlg" title="未锁定"/>
	<rich:gridColumn field="useFlg" title="未使用"/>
	<rich:gridColumn field="syncCompleteFlag" title="已同步"/>
	<rich:gridColumn field="realNames" title="授权用户" width="150"/>
	<rich:gridToolbar id="btnAdd" text="新增" iconCls="icon-add" onClick="openForm('')"/>
	<rich:gridToolbar id="btnEdit" text="修改/授权" iconCls="icon-edit" onClick="openForm(selectedIds())"/>
	<rich:gridToolbar id="btnRemove" text="删除" iconCls="icon-remove" onClick="removeProjects()"/>
	<rich:gridToolbar id="btnLock" text="锁定" onClick="run('lockProjects', {projectIds: selectedIds()})"/>
	<rich:gridToolbar id="btnUnlock" text="解锁" onClick="run('unLockProjects', {projectIds: selectedIds()})"/>
	<rich:gridToolbar id="btnSync" text="同步上级工程数据" onClick="run('syncProjectBaseData', {projectId: selectedIds()})"/>
	<rich:gridToolbar id="btnAdminSync" text="管理员同步" onClick="run('saveAdminSynchronousOperate', {})"/>
	<rich:gridToolbar text="显示授权用户" onClick="$('#projectGrid').datagrid({url: 'project_findAllAndUserNames.action'})"/>
</rich:dataGrid>

<h3>我的工程</h3>
<ul id="myProjects"></ul>
<div id="formBox"></div>

<script type="text/javascript">
function selectedIds() {
	return $.map($('#projectGrid').datagrid('getChecked'), function (r) { return r.projectId; }).join(',');
}
function run(method, params, done) {
	$.post('project_' + method + '.action', params, function (r) {
		if (done) { done(r); } else { alert(r); $('#projectGrid').datagrid('reload'); showProjects(); }
	}, 'text');
}
function openForm(projectId) {
	$('#formBox').load('project_toForm.action', {projectId: projectId});
}
function removeProjects() {
	run('isDelete', {projectIds: selectedIds()}, function (r) {
		if (r == '1') { alert('有下级工程，不能删除'); } else { run('removeSelectedProjects', {projectIds: selectedIds()}); }
	});
}
function showProjects() {
	$.getJSON('project_showProjects.action', function (list) {
		$('#myProjects').empty();
		$.each(list, function (i, p) {
			$('<li>').text(p.projectName + ' ').append($('<a href="#">激活</a>').click(function () {
				run('activeProject', {projectId: p.projectId});
			})).appendTo('#myProjects');
		});
	});
}
$(function () {
	showProjects();
	// 没有管理工程的权限时只能激活自己的工程
	run('hasRoleAction', {}, function (r) { if (r != 'true') { $('#projectGrid').datagrid('getPanel').find('.datagrid-toolbar').hide(); } });
});
</script>
</body>
</html>
