<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="rich" uri="/rmp-tags" %>
<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>门户</title>
<rich:css src="css/easyui.css"/>
<rich:script src="js/jquery.min.js"/>
<rich:script src="js/jquery.easyui.min.js"/>
<rich:script src="js/rmplatform.js"/>
<script type="text/javascript">
// one UserPortal per row of the table below
function rows() {
	return $.map($('#portals tbody tr'), function(tr) {
		var f = function(n) { return $(tr).find('[name=' + n + ']'); };
		return {uuid: f('uuid').val(), userId: f('userId').val(), portalId: f('portalId').val(), title: f('title').val(),
			rowIndex: parseInt(f('rowIndex').val(), 10), columnIndex: parseInt(f('columnIndex').val(), 10),
			display: f('display').prop('checked') ? 'true' : 'false'};
	});
}
function saveEdit() {
	$('#editForm input[name=json]').val(JSON.stringify(rows()));
	$('#editForm').submit();
}
function saveLayout() {
	var layout = {};
	$.each(rows(), function(i, r) { (layout['col' + r.columnIndex] = layout['col' + r.columnIndex] || []).push(r); });
	$.post('portal_saveLayout.action', {portalLayot: JSON.stringify(layout)}, function(r) {
		if (r == 'ok') location.reload(); else alert(r);
	});
}
function openNotice(i, row) { location.href = 'notice_showNoticeDetail.action?noticeId=' + row.noticeId; }
function openMessage(i, row) { location.href = 'message_showMessageDetail.action?messId=' + row.messId; }
</script>
</head>
<body>
<%-- PortalAction.toConsole: portals (UserPortalDTO); the current notices of the user's organ and the current messages --%>
<rich:dataGrid id="notices" url="notice_currentNoticeList.action" title="通知公告" height="200" onDblClickRow="openNotice(rowIndex, rowData)">
	<rich:gridColumn field="noticeTitle" title="标题" width="300"/>
	<rich:gridColumn field="realName" title="发布人" width="100"/>
	<rich:gridColumn field="pubDate" title="发布日期" width="140"/>
</rich:dataGrid>
<rich:dataGrid id="messages" url="message_currentMessageList.action" title="消息" height="200" onDblClickRow="openMessage(rowIndex, rowData)">
	<rich:gridColumn field="messTitle" title="标题" width="300"/>
	<rich:gridColumn field="realName" title="发布人" width="100"/>
	<rich:gridColumn field="pubDate" title="发布日期" width="140"/>
</rich:dataGrid>

<c:forEach items="${portals}" var="p">
	<c:if test="${p.display != 'false'}">
		<div class="portlet" style="height:<c:out value="${p.height}"/>">
			<h4><c:out value="${empty p.title ? p.sysTitle : p.title}"/></h4>
			<div>${p.content}</div>
		</div>
	</c:if>
</c:forEach>

<table id="portals">
	<thead><tr><th>门户</th><th>标题</th><th>行</th><th>列</th><th>显示</th></tr></thead>
	<tbody>
	<c:forEach items="${portals}" var="p">
		<tr>
			<td><c:out value="${p.sysTitle}"/>
				<input type="hidden" name="uuid" value="<c:out value="${p.uuid}"/>">
				<input type="hidden" name="userId" value="<c:out value="${p.userId}"/>">
				<input type="hidden" name="portalId" value="<c:out value="${p.portalId}"/>"></td>
			<td><input name="title" value="<c:out value="${p.title}"/>"></td>
			<td><input name="rowIndex" size="3" value="<c:out value="${p.rowIndex}"/>"></td>
			<td><input name="columnIndex" size="3" value="<c:out value="${p.columnIndex}"/>"></td>
			<td><input type="checkbox" name="display" <c:if test="${p.display != 'false'}">checked</c:if>></td>
		</tr>
	</c:forEach>
	</tbody>
</table>
<form id="editForm" method="post" action="portal_savePortalEdit.action"><input type="hidden" name="json"></form>
<rich:button value="保存标题和显示" onclick="saveEdit()"/>
<rich:button value="保存布局" onclick="saveLayout()"/>
</body>
</html>
