<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="rich" uri="/rmp-tags" %>
<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>通知公告</title>
<rich:css src="css/easyui.css"/>
<rich:script src="js/jquery.min.js"/>
<rich:script src="js/jquery.easyui.min.js"/>
<rich:script src="js/rmplatform.js"/>
<script type="text/javascript">
function query() {
	$('#grid').datagrid('load', {noticeTitle: $('#q_title').val(), status: $('#q_status').val(), pubDate: $('#q_pubDate').val()});
}
function selectedIds() {
	return $.map($('#grid').datagrid('getSelections'), function(r) { return r.noticeId; });
}
function one(url) {
	var ids = selectedIds();
	if (ids.length != 1) { alert('请选择一条公告'); return; }
	location.href = url + ids[0];
}
function post(url, data, ask) {
	var ids = selectedIds();
	if (ids.length == 0 || (ask && !confirm(ask))) return;
	$.post(url, $.param($.extend({noticeId: ids}, data), true), function() { $('#grid').datagrid('reload'); });
}
</script>
</head>
<body>
<%-- NoticeAction: list (grid rows), toForm, saveNotice, removeNotice, updateStatus, showNoticeDetail --%>
<div>
	标题 <input id="q_title"> 发布日期 <input id="q_pubDate" placeholder="yyyy-MM-dd">
	状态 <select id="q_status"><option value=""></option><option value="1">发布</option><option value="0">未发布</option></select>
	<a href="javascript:query()">查询</a>
</div>
<rich:dataGrid id="grid" url="notice_list.action" pagination="true" idField="noticeId" height="400">
	<rich:gridColumn field="noticeId" checkbox="true"/>
	<rich:gridColumn field="noticeTitle" title="标题" width="250"/>
	<rich:gridColumn field="noticeType" title="类型" width="80"/>
	<rich:gridColumn field="startDate" title="开始时间" width="140"/>
	<rich:gridColumn field="endDate" title="结束时间" width="140"/>
	<rich:gridColumn field="pubDate" title="发布日期" width="140"/>
	<rich:gridColumn field="status" title="状态" width="50"/>
	<rich:gridColumn field="realName" title="发布人" width="100"/>
	<rich:gridToolbar text="新增" iconCls="icon-add" onClick="location.href='notice_toForm.action'"/>
	<rich:gridToolbar text="修改" iconCls="icon-edit" onClick="one('notice_toForm.action?noticeId=')"/>
	<rich:gridToolbar text="删除" iconCls="icon-remove" onClick="post('notice_removeNotice.action', {}, '删除选中的公告？')"/>
	<rich:gridToolbar text="发布" iconCls="icon-ok" onClick="post('notice_updateStatus.action', {status: '1'})"/>
	<rich:gridToolbar text="取消发布" iconCls="icon-cancel" onClick="post('notice_updateStatus.action', {status: '0'})"/>
	<rich:gridToolbar text="查看" iconCls="icon-search" onClick="one('notice_showNoticeDetail.action?noticeId=')"/>
</rich:dataGrid>
</body>
</html>
