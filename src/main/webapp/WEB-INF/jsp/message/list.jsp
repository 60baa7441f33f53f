<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="rich" uri="/rmp-tags" %>
<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>消息管理</title>
<rich:css src="css/easyui.css"/>
<rich:script src="js/jquery.min.js"/>
<rich:script src="js/jquery.easyui.min.js"/>
<rich:script src="js/rmplatform.js"/>
<script type="text/javascript">
function query() {
	$('#grid').datagrid('load', {messTitle: $('#q_title').val(), status: $('#q_status').val(), pubDate: $('#q_pubDate').val()});
}
function selectedIds() {
	return $.map($('#grid').datagrid('getSelections'), function(r) { return r.messId; });
}
function one(url) {
	var ids = selectedIds();
	if (ids.length != 1) { alert('请选择一条消息'); return; }
	location.href = url + ids[0];
}
function post(url, data, ask) {
	var ids = selectedIds();
	if (ids.length == 0 || (ask && !confirm(ask))) return;
	$.post(url, $.param($.extend({messId: ids}, data), true), function() { $('#grid').datagrid('reload'); });
}
</script>
</head>
<body>
<%-- MessageAction: list (grid rows), toForm, saveMessage, removeMessage, updateStatus, showMessageDetail --%>
<div>
	标题 <input id="q_title"> 发布日期 <input id="q_pubDate" placeholder="yyyy-MM-dd">
	状态 <select id="q_status"><option value=""></option><option value="1">发布</option><option value="0">未发布</option></select>
	<a href="javascript:query()">查询</a>
</div>
<rich:dataGrid id="grid" url="message_list.action" pagination="true" idField="messId" height="400">
	<rich:gridColumn field="messId" checkbox="true"/>
	<rich:gridColumn field="messTitle" title="标题" width="250"/>
	<rich:gridColumn field="messType" title="类型" width="80"/>
	<rich:gridColumn field="startDate" title="开始时间" width="140"/>
	<rich:gridColumn field="endDate" title="结束时间" width="140"/>
	<rich:gridColumn field="pubDate" title="发布日期" width="140"/>
	<rich:gridColumn field="status" title="状态" width="50"/>
	<rich:gridColumn field="realName" title="发布人" width="100"/>
	<rich:gridToolbar text="新增" iconCls="icon-add" onClick="location.href='message_toForm.action'"/>
	<rich:gridToolbar text="修改" iconCls="icon-edit" onClick="one('message_toForm.action?messId=')"/>
	<rich:gridToolbar text="删除" iconCls="icon-remove" onClick="post('message_removeMessage.action', {}, '删除选中的消息？')"/>
	<rich:gridToolbar text="发布" iconCls="icon-ok" onClick="post('message_updateStatus.action', {status: '1'})"/>
	<rich:gridToolbar text="取消发布" iconCls="icon-cancel" onClick="post('message_updateStatus.action', {status: '0'})"/>
	<rich:gridToolbar text="查看" iconCls="icon-search" onClick="one('message_showMessageDetail.action?messId=')"/>
</rich:dataGrid>
</body>
</html>
