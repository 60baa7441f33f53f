<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="rich" uri="/rmp-tags" %>
<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>快捷图标</title>
<rich:css src="css/easyui.css"/>
<rich:script src="js/jquery.min.js"/>
<rich:script src="js/jquery.easyui.min.js"/>
<rich:script src="js/rmplatform.js"/>
<script type="text/javascript">
// the ticked rows of a grid as shortcut icons, in the order shown (shortcutOrder)
function ticked(grid) {
	return $.map($('#' + grid).datagrid('getChecked'), function(r, i) {
		return {uuid: r.uuid || '', menuId: r.menuId, menuIcon: r.menuIcon || '', shortcutOrder: i + 1};
	});
}
function save(url, grid) {
	if (grid == 'mine' && ticked(grid).length > parseInt($('#total').text(), 10)) { alert('最多 ' + $('#total').text() + ' 个快捷图标'); return; }
	$.post(url, {shortcutIcon: JSON.stringify(ticked(grid))}, function() { loadAll(); });
}
function tickSaved(grid, rows, saved) {
	$.each(rows, function(i, r) { if (saved(r)) $('#' + grid).datagrid('checkRow', i); });
}
function loadAll() {
	$.getJSON('shortcutIcon_loadShortcutIcon.action', function(rows) {
		$('#icons').datagrid('loadData', rows);
		tickSaved('icons', rows, function(r) { return r.uuid; });
	});
	$.getJSON('shortcutIcon_loadUserShortcutIcon.action', function(data) {
		$('#total').text(data.userShortcutIconTotal);
		$('#mine').datagrid('loadData', data.userShortcutIcon);
		tickSaved('mine', data.userShortcutIcon, function(r) { return r.status == '1'; });
	});
}
$(loadAll);
</script>
</head>
<body>
<%-- ShortcutIconAction: loadShortcutIcon / saveShortcutIcon (the menus offered as icons), loadUserShortcutIcon /
     saveUserShortcutIcon (the current user's icons, at most userShortcutIconTotal) --%>
<rich:dataGrid id="icons" title="快捷图标 (全部菜单)" idField="menuId" height="300">
	<rich:gridColumn field="ck" checkbox="true"/>
	<rich:gridColumn field="menuName" title="菜单" width="200"/>
	<rich:gridColumn field="menuIcon" title="图标" width="200"/>
	<rich:gridColumn field="shortcutOrder" title="顺序" width="60"/>
	<rich:gridToolbar text="保存勾选的快捷图标" iconCls="icon-save" onClick="save('shortcutIcon_saveShortcutIcon.action', 'icons')"/>
</rich:dataGrid>
<p>我的快捷图标 (最多 <span id="total"></span> 个)</p>
<rich:dataGrid id="mine" title="我的快捷图标" idField="menuId" height="250">
	<rich:gridColumn field="ck" checkbox="true"/>
	<rich:gridColumn field="menuName" title="菜单" width="200"/>
	<rich:gridColumn field="shortcutOrder" title="顺序" width="60"/>
	<rich:gridToolbar text="保存我的快捷图标" iconCls="icon-save" onClick="save('shortcutIcon_saveUserShortcutIcon.action', 'mine')"/>
</rich:dataGrid>
</body>
</html>
