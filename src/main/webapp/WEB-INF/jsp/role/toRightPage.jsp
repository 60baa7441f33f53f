<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="rich" uri="/rmp-tags" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>角色授权</title>
<rich:script src="js/jquery.min.js"/>
</head>
<body>
<%-- RoleAction.toRightPage: the rights tree of role_toRight (menus and their resources), saved by role_saveRight --%>
<div id="rights"></div>
<form id="rightForm" method="post" action="${ctx}/role_saveRight.action" onsubmit="return collect()">
	<input type="hidden" name="roleId" value="<c:out value="${roleId}"/>"/>
	<input type="hidden" id="json" name="json"/>
	<input type="submit" value="保存授权"/> <a href="${ctx}/role_list.action">返回</a>
</form>
<script type="text/javascript">
var nodes = [];
function add(ul, pId) {
	$.each(nodes, function(i, n) {
		if ((n.pId || '') != pId) return;
		var box = $('<input type="checkbox"/>').attr('id', 'n' + i).prop('checked', n.checked).prop('disabled', n.chkDisabled);
		var li = $('<li/>').append(box).append($('<label/>').attr('for', 'n' + i).text(n.name + ' (' + n.type + ')'));
		var sub = $('<ul/>');
		add(sub, n.id);
		ul.append(li.append(sub));
	});
}
$.getJSON('${ctx}/role_toRight.action', {roleId: '<c:out value="${roleId}"/>'}, function(data) {
	nodes = data;
	var ids = {};
	$.each(nodes, function(i, n) { ids[n.id] = true; });
	$.each(nodes, function(i, n) { if (!ids[n.pId]) n.pId = ''; });
	var ul = $('<ul/>');
	add(ul, '');
	$('#rights').append(ul);
});
// the checked nodes as RightDTO objects joined by "=="
function collect() {
	var rights = [];
	$.each(nodes, function(i, n) {
		if ($('#n' + i).prop('checked')) rights.push(JSON.stringify({id: n.id, type: n.type}));
	});
	$('#json').val(rights.join('=='));
	return true;
}
</script>
</body>
</html>
