<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="rich" uri="/rmp-tags" %>
<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>门户维护</title>
<rich:css src="css/easyui.css"/>
<rich:script src="js/jquery.min.js"/>
<rich:script src="js/jquery.easyui.min.js"/>
<rich:script src="js/rmplatform.js"/>
<script type="text/javascript">
function selectedIds() {
	return $.map($('#grid').datagrid('getSelections'), function(r) { return r.portalId; });
}
function edit() {
	var ids = selectedIds();
	if (ids.length != 1) { alert('请选择一个门户'); return; }
	location.href = 'portal_toEditForm.action?portalId=' + ids[0];
}
function removePortals() {
	var ids = selectedIds();
	if (ids.length == 0 || !confirm('删除选中的门户？')) return;
	$.post('portal_delete.action', {portals: ids.join(',')}, function() { $('#grid').datagrid('reload'); });
}
</script>
</head>
<body>
<%-- PortalAction: asyFindPortal (grid rows), toForm / toEditForm, save, delete; the user's console is portal_toConsole --%>
<rich:dataGrid id="grid" url="portal_asyFindPortal.action" pagination="true" idField="portalId" height="400">
	<rich:gridColumn field="portalId" checkbox="true"/>
	<rich:gridColumn field="title" title="标题" width="150"/>
	<rich:gridColumn field="content" title="内容" width="300"/>
	<rich:gridColumn field="height" title="高度" width="60"/>
	<rich:gridColumn field="rowIndex" title="行" width="40"/>
	<rich:gridColumn field="columnIndex" title="列" width="40"/>
	<rich:gridColumn field="iconCls" title="图标" width="100"/>
	<rich:gridToolbar text="新增" iconCls="icon-add" onClick="location.href='portal_toForm.action'"/>
	<rich:gridToolbar text="修改" iconCls="icon-edit" onClick="edit()"/>
	<rich:gridToolbar text="删除" iconCls="icon-remove" onClick="removePortals()"/>
	<rich:gridToolbar text="我的门户" iconCls="icon-search" onClick="location.href='portal_toConsole.action'"/>
</rich:dataGrid>
</body>
</html>
