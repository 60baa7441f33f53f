<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="rich" uri="/rmp-tags" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="dictId" value="${empty param.dictId ? 'sys.boolean' : param.dictId}"/>
<c:set var="key" value="${empty param.key ? '1' : param.key}"/>
<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>数据字典</title>
<rich:css src="css/easyui.css"/>
<rich:script src="js/jquery.min.js"/>
<rich:script src="js/jquery.easyui.min.js"/>
<rich:script src="js/rmplatform.js"/>
</head>
<body>
<%-- Data dictionary (DictDefAction, DictItemAction): the definitions, the items of the chosen one,
     and one dictionary shown through the dictionary tags (read from the cache, DictUtil) --%>
<rich:dataGrid id="dictDefGrid" url="dictDef_asyFindDictDefs.action" title="字典定义" idField="uuid"
	pagination="true" rownumbers="true" sortImpl="REMOTE_SORT" onClickRow="loadItems(rowIndex,rowData)">
	<rich:gridColumn field="uuid" checkbox="true"/>
	<rich:gridColumn field="dictId" title="字典ID" sortable="true"/>
	<rich:gridColumn field="dictName" title="字典名称" sortable="true"/>
	<rich:gridColumn field="sysFlag" title="系统字典" dictId="sys.boolean"/>
	<rich:gridToolbar text="保存定义" iconCls="icon-save" onClick="saveDefs()"/>
	<rich:gridToolbar text="删除定义" iconCls="icon-remove" onClick="removeChecked('dictDefGrid','dictDef_removeDictDef.action','dictDefUuid')"/>
</rich:dataGrid>

<form id="defForm">
<table>
	<tr><th>字典ID</th><th>字典名称</th><th>系统字典</th></tr>
	<c:forEach begin="1" end="2">
	<tr class="def">
		<td><input type="hidden" name="dictDefUuid"/><input type="text" name="dictId"/></td>
		<td><input type="text" name="dictName"/></td>
		<td><rich:dictSelect dictId="sys.boolean" name="sysFlag" defaultValue="0"/></td>
	</tr>
	</c:forEach>
</table>
</form>

<rich:dataGrid id="dictItemGrid" url="dictItem_asyFindDictItems.action" title="字典项" idField="uuid"
	pagination="true" rownumbers="true" sortImpl="REMOTE_SORT" onClickRow="editItem(rowIndex,rowData)">
	<rich:gridColumn field="uuid" checkbox="true"/>
	<rich:gridColumn field="dictKey" title="键" sortable="true"/>
	<rich:gridColumn field="dictValue" title="值" sortable="true"/>
	<rich:gridColumn field="sortNo" title="排序" sortable="true"/>
	<rich:gridColumn field="status" title="启用" dictId="sys.boolean"/>
	<rich:gridToolbar text="保存字典项" iconCls="icon-save" onClick="saveItem()"/>
	<rich:gridToolbar text="删除字典项" iconCls="icon-remove" onClick="removeChecked('dictItemGrid','dictItem_removeDictItem.action','dictItemUuid')"/>
</rich:dataGrid>

<form id="itemForm">
	字典 <select name="dictDefUuid" id="itemDef"></select>
	<input type="hidden" name="uuid"/>
	键 <input type="text" name="dictKey"/>
	值 <input type="text" name="dictValue"/>
	排序 <input type="text" name="sortNo" size="4"/>
	启用 <select name="status"><rich:dictOption dictId="sys.boolean" currentValue="1"/></select>
</form>

<form id="viewForm" method="get" action="dictDef_execute.action">
	<p>字典 <input type="text" name="dictId" value="<c:out value="${dictId}"/>"/>
	键 <input type="text" name="key" value="<c:out value="${key}"/>"/> <input type="submit" value="查看"/></p>
	<p id="dictView">dictSelect: <rich:dictSelect dictId="${dictId}" value="${key}" nullText="--"/>
	dictOption: <select><rich:dictOption dictId="${dictId}" currentValue="${key}" prompt="--"/></select>
	dictView: <span class="dictView"><rich:dictView dictId="${dictId}" value="${key}"/></span>
	dictMsg: <span class="dictMsg"><rich:dictMsg dictId="${dictId}" value="${key}"/></span></p>
</form>

<script type="text/javascript">
function failed(data) {
	// ExceptionInteceptor answers [{"errorState":"0","errorMessage":...}] to an AJAX request
	if (data && data.indexOf('errorState') >= 0) { alert($.parseJSON(data)[0].errorMessage); return true; }
	return false;
}
function loadDefs() {
	$.get('dictDef_getDictDefAll.action', function(data) {
		var sel = $('#itemDef').empty();
		$.each($.parseJSON(data), function(i, d) { sel.append($('<option/>').val(d.uuid).text(d.dictId + ' ' + d.dictName)); });
	}, 'text');
}
function loadItems(rowIndex, row) {
	$('#itemDef').val(row.uuid);
	$('#dictItemGrid').datagrid('load', {dictDef: row.uuid});
}
function editItem(rowIndex, row) {
	var f = $('#itemForm');
	$.each(['uuid', 'dictKey', 'dictValue', 'sortNo', 'status'], function(i, n) { f.find('[name=' + n + ']').val(row[n]); });
}
// the rows of the definition form are sent as parallel comma lists; a dictId already taken is refused
function saveDefs() {
	var rows = $('#defForm tr.def').filter(function() { return $(this).find('[name=dictId]').val(); });
	var f = {dictDefUuid: [], dictId: [], dictName: [], sysFlag: []}, taken = [];
	rows.each(function() {
		var row = $(this);
		for (var n in f) f[n].push(row.find('[name=' + n + ']').val());
		$.ajax({url: 'dictDef_checkDictId.action', data: {dictId: row.find('[name=dictId]').val(), uuid: ''}, async: false,
			success: function(r) { if (r == 'true') taken.push(row.find('[name=dictId]').val()); }});
	});
	if (taken.length > 0) { alert('字典ID已存在：' + taken.join(',')); return; }
	for (var n in f) f[n] = f[n].join(',');
	$.post('dictDef_saveDictDef.action', f, function(data) {
		if (failed(data)) return;
		$('#defForm')[0].reset();
		$('#dictDefGrid').datagrid('reload');
		loadDefs();
	}, 'text');
}
function saveItem() {
	var f = $('#itemForm'), item = {};
	$.each(['uuid', 'dictKey', 'dictValue', 'sortNo', 'status'], function(i, n) { item[n] = f.find('[name=' + n + ']').val(); });
	var def = $('#itemDef').val();
	$.get('dictItem_checkDictKey.action', {uuid: item.uuid, dictDefUuid: def, dictKey: item.dictKey}, function(r) {
		if (r == 'true') { alert('键已存在：' + item.dictKey); return; }
		$.post('dictItem_saveDictItem.action', {dictDefUuid: def, params: JSON.stringify([item])}, function(data) {
			if (failed(data)) return;
			f[0].reset();
			$('#dictItemGrid').datagrid('load', {dictDef: def});
		}, 'text');
	}, 'text');
}
function removeChecked(grid, url, name) {
	var ids = $.map($('#' + grid).datagrid('getChecked'), function(r) { return r.uuid; });
	if (ids.length == 0 || !confirm('删除选中的' + ids.length + '项？')) return;
	var data = {};
	data[name] = ids.join(',');
	$.post(url, data, function(r) {
		if (failed(r)) return;
		$('#' + grid).datagrid('clearChecked').datagrid('reload');
		loadDefs();
	}, 'text');
}
$(loadDefs);
</script>
</body>
</html>
