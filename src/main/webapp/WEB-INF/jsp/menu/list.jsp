<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="rich" uri="/rmp-tags" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>菜单管理</title>
<rich:css src="css/easyui.css"/>
<rich:script src="js/jquery.min.js"/>
<rich:script src="js/jquery.easyui.min.js"/>
<rich:script src="js/rmplatform.js"/>
</head>
<body>
<%-- Menu maintenance: MenuAction findAllMenus, save, removeMenuById, moveMenu, checkMuneCode, IconSum; shortcut order in
     menu_loadTopMenu --%>
<rich:dataGrid id="menuGrid" url="${ctx}/menu_findAllMenus.action" idField="id" singleSelect="true" fitColumns="true" height="400">
	<rich:gridColumn field="name" title="菜单名称" width="120"/>
	<rich:gridColumn field="menuCode" title="菜单编码" width="100"/>
	<rich:gridColumn field="url" title="URL" width="200"/>
	<rich:gridColumn field="pId" title="上级菜单" width="100"/>
	<rich:gridColumn field="menuType" title="类型" width="50"/>
	<rich:gridColumn field="icon" title="图标" width="50" formatter="value ? '<img src=\"' + value + '\"/>' : ''"/>
	<rich:gridColumn field="field2" title="快捷菜单" width="60"/>
	<rich:gridToolbar id="menuAddBtn" text="新增下级" iconCls="icon-add" onClick="addChild()"/>
	<rich:gridToolbar id="menuEditBtn" text="修改" iconCls="icon-edit" onClick="editSelected()"/>
	<rich:gridToolbar id="menuDelBtn" text="删除" iconCls="icon-remove" onClick="removeMenu()"/>
	<rich:gridToolbar id="menuUpBtn" text="上移" iconCls="icon-up" onClick="move(-1)"/>
	<rich:gridToolbar id="menuDownBtn" text="下移" iconCls="icon-down" onClick="move(1)"/>
	<rich:gridToolbar id="menuInBtn" text="移入" iconCls="icon-redo" onClick="moveInto()"/>
	<rich:gridToolbar id="menuSortBtn" text="快捷菜单排序" iconCls="icon-sort" onClick="location.href='${ctx}/menu_loadTopMenu.action'"/>
</rich:dataGrid>
<form id="menuForm" style="display:none">
	<input type="hidden" name="menuId"/><input type="hidden" name="pId"/>
	<table>
		<tr><td>菜单名称</td><td><input type="text" name="menuName"/></td></tr>
		<tr><td>菜单编码</td><td><input type="text" name="menuCode"/></td></tr>
		<tr><td>URL</td><td><input type="text" name="menuUrl"/></td></tr>
		<tr><td>类型</td><td><select name="menuType"><option value="0">运营管理平台</option><option value="1">公共</option></select></td></tr>
		<tr><td>叶子菜单</td><td><select name="leafFlg"><option value="1">是</option><option value="0">否</option></select></td></tr>
		<tr><td>展开</td><td><select name="openFlg"><option value="0">否</option><option value="1">是</option></select></td></tr>
		<tr><td>打开方式</td><td><input type="text" name="openMode"/></td></tr>
		<tr><td>描述</td><td><input type="text" name="funcdesc"/></td></tr>
		<tr><td>菜单图标</td><td><select name="field1"><option value=""></option></select></td></tr>
		<tr><td>顶部快捷菜单</td><td><select name="field2"><option value="0">否</option><option value="1">是</option></select></td></tr>
		<tr><td>快捷图标</td><td><select name="field3"><option value=""></option></select></td></tr>
	</table>
	<button type="button" onclick="save()">保存</button>
</form>
<script type="text/javascript">
// "<menu icons>,||<shortcut icons>,"
$.get('${ctx}/menu_IconSum.action', function(text) {
	var lists = text.split('||');
	$.each(['field1', 'field3'], function(i, name) {
		$.each(lists[i].split(','), function(j, f) { if (f) field(name).append($('<option/>').val(f).text(f)); });
	});
});
function field(name) { return $('#menuForm [name=' + name + ']'); }
function selected() {
	var r = $('#menuGrid').datagrid('getSelected');
	if (!r) alert('请选择一个菜单');
	return r;
}
function edit(r, pId) {
	$('#menuForm')[0].reset();
	$('#menuForm input[type=hidden]').val('');
	if (r) {
		$.each(r, function(k, v) { field(k).val(v); });
		field('menuId').val(r.id); field('menuName').val(r.name); field('menuUrl').val(r.url);
	}
	field('pId').val(pId);
	field('menuCode').prop('readonly', !!r);
	$('#menuForm').show();
}
function addChild() { var r = selected(); if (r) edit(null, r.id); }
function editSelected() { var r = selected(); if (r) edit(r, r.pId); }
function save() {
	var code = $.trim(field('menuCode').val());
	if ($.trim(field('menuName').val()) == '' || code == '') { alert('菜单名称和编码不能为空'); return; }
	if (!field('menuId').val() && $.ajax({url: '${ctx}/menu_checkMuneCode.action', data: {menuCode: code}, async: false}).responseText == '1') {
		alert('菜单编码已存在'); return;
	}
	$.post('${ctx}/menu_save.action', $('#menuForm').serialize(), function() { $('#menuForm').hide(); $('#menuGrid').datagrid('reload'); });
}
function removeMenu() {
	var r = selected();
	if (r && confirm('删除菜单 ' + r.name + '？')) {
		$.post('${ctx}/menu_removeMenuById.action', {menuId: r.id}, function() { $('#menuGrid').datagrid('reload'); });
	}
}
// up: before the previous sibling; down: after the next one
function move(step) {
	var r = selected();
	if (!r) return;
	var siblings = $.grep($('#menuGrid').datagrid('getRows'), function(m) { return m.pId == r.pId; });
	var to = siblings[$.inArray(r, siblings) + step];
	if (!to) return;
	$.post('${ctx}/menu_moveMenu.action', {cId: r.id, toId: to.id, type: step < 0 ? 'prev' : 'next'}, function() { $('#menuGrid').datagrid('reload'); });
}
function moveInto() {
	var r = selected();
	if (!r) return;
	var code = prompt('移入哪个菜单之下(菜单编码)？');
	var to = $.grep($('#menuGrid').datagrid('getRows'), function(m) { return m.menuCode == code; })[0];
	if (to) $.post('${ctx}/menu_moveMenu.action', {cId: r.id, toId: to.id, type: 'inner'}, function() { $('#menuGrid').datagrid('reload'); });
}
</script>
</body>
</html>
