<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="rich" uri="/rmp-tags" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>机构管理</title>
<rich:css src="css/easyui.css"/>
<rich:script src="js/jquery.min.js"/>
<rich:script src="js/jquery.easyui.min.js"/>
<rich:script src="js/rmplatform.js"/>
</head>
<body>
<%-- Organs: OrganAction asyFindOrgans (paged), ogranTree (the user's subtree, to filter by parent), startStatus,
     isCancelStatus / cancelStatus; the form is organ_toForm; Excel export and import are OrganMgrExcelAction's --%>
上级机构：<select id="parentOrganId" onchange="$('#organGrid').datagrid('load', {parentOrganId: this.value})"><option value="">全部</option></select>
<rich:dataGrid id="organGrid" url="${ctx}/organ_asyFindOrgans.action" idField="orgId" pagination="true"
		fitColumns="true" rownumbers="true" height="400">
	<rich:gridColumn field="ck" checkbox="true"/>
	<rich:gridColumn field="orgCode" title="机构代码" width="100"/>
	<rich:gridColumn field="orgName" title="机构名称" width="150"/>
	<rich:gridColumn field="orgLevel" title="机构等级" width="60"/>
	<rich:gridColumn field="parentOrgan" objName="orgName" title="上级机构" width="150"/>
	<rich:gridColumn field="status" title="状态" width="50" formatter="value == '1' ? '有效' : '撤销'"/>
	<rich:gridToolbar id="organAddBtn" text="新增" iconCls="icon-add" onClick="location.href='${ctx}/organ_toForm.action'"/>
	<rich:gridToolbar id="organEditBtn" text="修改" iconCls="icon-edit" onClick="editOrgan()"/>
	<rich:gridToolbar id="organStartBtn" text="启用" iconCls="icon-ok" onClick="startOrgans()"/>
	<rich:gridToolbar id="organCancelBtn" text="撤销" iconCls="icon-cancel" onClick="cancelOrgans()" hasSeparator="true"/>
	<rich:gridToolbar id="organExportBtn" text="导出" iconCls="icon-save" onClick="location.href='${ctx}/organMgrExcel_exportOrganExcel.action'"/>
	<rich:gridToolbar id="organTemplateBtn" text="导出模板" iconCls="icon-save" onClick="location.href='${ctx}/organMgrExcel_exportOrganExcel.action?exportTemplate=1'"/>
	<rich:gridToolbar id="organImportBtn" text="导入" iconCls="icon-redo" onClick="$('#importForm').toggle()"/>
</rich:dataGrid>
<form id="importForm" method="post" enctype="multipart/form-data" action="${ctx}/organMgrExcel_importOrganExcel.action" style="display:none">
	<input type="file" name="upload"/> <input type="submit" value="导入"/>
</form>
<script type="text/javascript">
$.getJSON('${ctx}/organ_ogranTree.action', function(organs) {
	$.each(organs, function(i, o) { $('#parentOrganId').append($('<option/>').val(o.orgId).text(o.orgSeq + ' ' + o.orgName)); });
});
function ids() {
	var rows = $('#organGrid').datagrid('getChecked');
	if (rows.length == 0) alert('请选择机构');
	return $.map(rows, function(r) { return r.orgId; }).join(',');
}
function editOrgan() {
	var rows = $('#organGrid').datagrid('getChecked');
	if (rows.length != 1) { alert('请选择一个机构'); return; }
	location.href = '${ctx}/organ_toForm.action?orgId=' + rows[0].orgId;
}
function done(data) {
	var msg = $.parseJSON(data)[0].msg;
	if (msg) alert(msg);
	$('#organGrid').datagrid('reload');
}
function startOrgans() {
	var orgIds = ids();
	if (orgIds) $.post('${ctx}/organ_startStatus.action', {orgIds: orgIds}, done);
}
function cancelOrgans() {
	var orgIds = ids();
	if (!orgIds) return;
	$.post('${ctx}/organ_isCancelStatus.action', {orgId: orgIds}, function(data) {
		var msg = $.parseJSON(data)[0].msg;
		if (msg.indexOf('请先删除') >= 0) { alert(msg); return; }
		if (confirm(msg || '撤销所选机构？')) {
			$.post('${ctx}/organ_cancelStatus.action', {orgId: orgIds}, function() { $('#organGrid').datagrid('reload'); });
		}
	});
}
</script>
</body>
</html>
