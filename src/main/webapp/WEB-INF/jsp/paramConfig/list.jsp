<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="rich" uri="/rmp-tags" %>
<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>参数配置</title>
<rich:css src="css/easyui.css"/>
<rich:script src="js/jquery.min.js"/>
<rich:script src="js/jquery.easyui.min.js"/>
<rich:script src="js/rmplatform.js"/>
<script type="text/javascript">
function query() {
	$('#grid').datagrid('load', {paramId: $('#q_paramId').val(), paramValue: $('#q_paramValue').val(), status: $('#q_status').val()});
}
function selectedIds() {
	return $.map($('#grid').datagrid('getSelections'), function(r) { return r.uuid; });
}
function edit() {
	var ids = selectedIds();
	if (ids.length != 1) { alert('请选择一条参数'); return; }
	location.href = 'paramConfig_toForm.action?uuid=' + ids[0];
}
function removeParams() {
	var ids = selectedIds();
	if (ids.length == 0 || !confirm('删除选中的参数？')) return;
	$.post('paramConfig_removeParam.action', $.param({uuid: ids}, true), function() { $('#grid').datagrid('reload'); });
}
</script>
</head>
<body>
<%-- ParamConfigAction: list (grid rows), toForm, saveParam, removeParam --%>
<div>
	参数名 <input id="q_paramId"> 参数值 <input id="q_paramValue">
	状态 <select id="q_status"><option value=""></option><option value="1">启用</option><option value="0">停用</option></select>
	<a href="javascript:query()">查询</a>
</div>
<rich:dataGrid id="grid" url="paramConfig_list.action" pagination="true" idField="uuid" height="400">
	<rich:gridColumn field="uuid" checkbox="true"/>
	<rich:gridColumn field="paramId" title="参数名" width="200"/>
	<rich:gridColumn field="paramValue" title="参数值" width="300"/>
	<rich:gridColumn field="status" title="状态" width="60"/>
	<rich:gridToolbar text="新增" iconCls="icon-add" onClick="location.href='paramConfig_toForm.action'"/>
	<rich:gridToolbar text="修改" iconCls="icon-edit" onClick="edit()"/>
	<rich:gridToolbar text="删除" iconCls="icon-remove" onClick="removeParams()"/>
</rich:dataGrid>
</body>
</html>
