<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="rich" uri="/rmp-tags" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>资源管理</title>
<rich:css src="css/easyui.css"/>
<rich:script src="js/jquery.min.js"/>
<rich:script src="js/jquery.easyui.min.js"/>
<rich:script src="js/rmplatform.js"/>
</head>
<body>
<%-- The resources (URLs and page elements) of a menu: ResourceAction listByMenu, save, remove, checkPageEleType --%>
菜单：<select id="menuId" onchange="$('#resGrid').datagrid('load', {menuId: this.value})"><option value="">请选择菜单</option></select>
<rich:dataGrid id="resGrid" url="${ctx}/resource_listByMenu.action" queryParams="{menuId:''}" idField="resId"
		singleSelect="true" fitColumns="true" height="300">
	<rich:gridColumn field="resName" title="资源名称" width="120"/>
	<rich:gridColumn field="resPath" title="URL / 页面元素id" width="200"/>
	<rich:gridColumn field="resType" title="类型" width="80"/>
	<rich:gridColumn field="pageEleType" title="元素类型" width="80"/>
	<rich:gridColumn field="transId" title="交易编号" width="100"/>
	<rich:gridColumn field="_parentId" title="上级资源" width="120"/>
	<rich:gridColumn field="fields1" title="记录日志" width="60"/>
	<rich:gridToolbar id="resAddBtn" text="新增" iconCls="icon-add" onClick="edit(null, '')"/>
	<rich:gridToolbar id="resAddChildBtn" text="新增下级" iconCls="icon-add" onClick="addChild()"/>
	<rich:gridToolbar id="resEditBtn" text="修改" iconCls="icon-edit" onClick="editSelected()"/>
	<rich:gridToolbar id="resDelBtn" text="删除" iconCls="icon-remove" onClick="removeRes()"/>
</rich:dataGrid>
<form id="resForm" style="display:none">
	<input type="hidden" name="resId"/><input type="hidden" name="menuId"/><input type="hidden" name="parentResId"/>
	<table>
		<tr><td>资源名称</td><td><input type="text" name="resName"/></td></tr>
		<tr><td>URL / 页面元素id</td><td><input type="text" name="resPath"/></td></tr>
		<tr><td>类型</td><td><select name="resType"><option value="URL">URL</option><option value="pageElement">页面元素</option></select></td></tr>
		<tr><td>元素类型</td><td><input type="text" name="pageEleType"/></td></tr>
		<tr><td>交易编号</td><td><input type="text" name="transId"/></td></tr>
		<tr><td>记录日志</td><td><select name="fields1"><option value="0">否</option><option value="1">是</option></select></td></tr>
	</table>
	<button type="button" onclick="save()">保存</button>
</form>
<script type="text/javascript">
$.getJSON('${ctx}/menu_findAllMenus.action', function(menus) {
	$.each(menus, function(i, m) { $('#menuId').append($('<option/>').val(m.id).text(m.name)); });
});
function selected() {
	var r = $('#resGrid').datagrid('getSelected');
	if (!r) alert('请选择一个资源');
	return r;
}
function field(name) { return $('#resForm [name=' + name + ']'); }
function edit(r, parentResId) {
	if (!$('#menuId').val()) { alert('请选择菜单'); return; }
	$('#resForm')[0].reset();
	$('#resForm input[type=hidden]').val('');
	if (r) $.each(r, function(k, v) { field(k).val(v); });
	field('parentResId').val(r ? r._parentId : parentResId);
	field('menuId').val($('#menuId').val());
	$('#resForm').show();
}
function editSelected() { var r = selected(); if (r) edit(r); }
function addChild() { var r = selected(); if (r) { edit(null, r.resId); field('transId').val(r.transId); } }
function save() {
	if ($.trim(field('resName').val()) == '' || $.trim(field('resPath').val()) == '') { alert('资源名称和路径不能为空'); return; }
	if (!field('resId').val() && field('resType').val() == 'pageElement') {
		var used = $.ajax({url: '${ctx}/resource_checkPageEleType.action', async: false,
			data: {pageEleType: field('pageEleType').val(), parentResId: field('parentResId').val()}}).responseText;
		if (used == '1') { alert('该元素类型已存在'); return; }
	}
	$.post('${ctx}/resource_save.action', $('#resForm').serialize(), function() { $('#resForm').hide(); $('#resGrid').datagrid('reload'); });
}
function removeRes() {
	var r = selected();
	if (r && confirm('删除资源 ' + r.resName + '？')) {
		$.post('${ctx}/resource_remove.action', {resId: r.resId}, function() { $('#resGrid').datagrid('reload'); });
	}
}
</script>
</body>
</html>
