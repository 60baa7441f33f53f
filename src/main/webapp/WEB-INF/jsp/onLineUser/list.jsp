<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="rich" uri="/rmp-tags" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>在线用户</title>
<rich:css src="css/easyui.css"/>
<rich:script src="js/jquery.min.js"/>
<rich:script src="js/jquery.easyui.min.js"/>
<rich:script src="js/rmplatform.js"/>
</head>
<body>
<%-- Online users (OnLineUserAction.list, a JSON array of the "onlineUser" cache) and forced logout (kickOnLineUser) --%>
<form onsubmit="$('#online').datagrid('load', {username: this.username.value}); return false;">
	用户名 <input name="username"/> <input type="submit" value="查询"/>
</form>
<rich:dataGrid id="online" url="${ctx}/onLineUser_list.action" idField="id" fitColumns="true" height="400">
	<rich:gridColumn field="id" checkbox="true"/>
	<rich:gridColumn field="username" title="用户名" width="100"/>
	<rich:gridColumn field="realname" title="姓名" width="100"/>
	<rich:gridColumn field="userIp" title="IP" width="100"/>
	<rich:gridColumn field="createTime" title="登录时间" width="140"/>
	<rich:gridColumn field="sessionstatus" title="会话状态" width="60"/>
	<rich:gridToolbar id="kick" text="强制签退" iconCls="icon-remove" onClick="kick()"/>
</rich:dataGrid>
<script type="text/javascript">
function kick() {
	var ids = $.map($('#online').datagrid('getChecked'), function(row) { return row.id; });
	if (!ids.length) { alert('请选择用户'); return; }
	$.ajax({url: '${ctx}/onLineUser_kickOnLineUser.action', type: 'post', traditional: true, data: {id: ids},
		success: function() { $('#online').datagrid('reload'); }});
}
</script>
</body>
</html>
