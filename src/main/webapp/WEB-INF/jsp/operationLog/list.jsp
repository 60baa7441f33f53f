<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="rich" uri="/rmp-tags" %>
<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>操作日志</title>
<rich:css src="css/easyui.css"/>
<rich:script src="js/jquery.min.js"/>
<rich:script src="js/jquery.easyui.min.js"/>
<rich:script src="js/rmplatform.js"/>
<script type="text/javascript">
$(function() {
	$('#q_logType').combobox({url: 'operationLog_getdata.action', valueField: 'id', textField: 'text', editable: false});
});
function query() {
	$('#grid').datagrid('load', {logName: $('#q_logName').val(), userName: $('#q_userName').val(),
		userRealName: $('#q_userRealName').val(), startDate: $('#q_startDate').datetimebox('getValue'),
		endDate: $('#q_endDate').datetimebox('getValue'), isAuditLog: $('#q_isAuditLog').val(),
		logType: $('#q_logType').combobox('getValue')});
}
function detail() {
	var row = $('#grid').datagrid('getSelected');
	if (!row || !row.logId) { alert('请选择一条审计日志'); return; }
	location.href = 'operationLog_findOperationLogByLogId.action?logId=' + row.logId;
}
</script>
</head>
<body>
<%-- OperationLogAction: findAllOperationLog (grid rows and filters), getdata (log types), findOperationLogByLogId --%>
<div>
	日志名称 <input id="q_logName"> 用户名 <input id="q_userName"> 姓名 <input id="q_userRealName">
	日志分类 <input id="q_logType">
	审计日志 <select id="q_isAuditLog"><option value=""></option><option value="1">是</option><option value="0">否</option></select><br>
	从 <rich:date id="q_startDate" name="startDate" hasTime="true" format="yyyy-MM-dd"/> 到 <rich:date id="q_endDate" name="endDate" hasTime="true" format="yyyy-MM-dd"/>
	<a href="javascript:query()">查询</a>
</div>
<rich:dataGrid id="grid" url="operationLog_findAllOperationLog.action" pagination="true" singleSelect="true" height="400"
	onDblClickRow="detail()">
	<rich:gridColumn field="logName" title="日志名称" width="200"/>
	<rich:gridColumn field="logType" title="日志分类" width="100"/>
	<rich:gridColumn field="userName" title="用户名" width="80"/>
	<rich:gridColumn field="userRealName" title="姓名" width="100"/>
	<rich:gridColumn field="userOrgName" title="归属部门" width="100"/>
	<rich:gridColumn field="clientIp" title="客户IP" width="100"/>
	<rich:gridColumn field="operateTime" title="操作时间" width="140"/>
	<rich:gridToolbar text="审计详情" iconCls="icon-search" onClick="detail()"/>
</rich:dataGrid>
</body>
</html>
