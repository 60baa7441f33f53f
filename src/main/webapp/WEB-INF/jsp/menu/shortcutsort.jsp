<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="rich" uri="/rmp-tags" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>快捷菜单排序</title>
<rich:script src="js/jquery.min.js"/>
</head>
<body>
<%-- MenuAction.loadTopMenu: the top (shortcut) menus in their order; the new order goes to menu_saveTopMenuOrder --%>
<select id="topMenu" size="10" style="width:200px">
	<c:forEach items="${topMenu}" var="m">
		<option value="<c:out value="${m.menuId}"/>"><c:out value="${m.menuName}"/></option>
	</c:forEach>
</select>
<button type="button" onclick="move(-1)">上移</button>
<button type="button" onclick="move(1)">下移</button>
<button type="button" onclick="save()">保存排序</button>
<a href="${ctx}/menu_execute.action">返回</a>
<script type="text/javascript">
function move(step) {
	var o = $('#topMenu option:selected');
	if (step < 0) o.insertBefore(o.prev()); else o.insertAfter(o.next());
}
function save() {
	var ids = $('#topMenu option').map(function() { return this.value; }).get().join(',');
	$.post('${ctx}/menu_saveTopMenuOrder.action', {menuIds: ids}, function(r) { alert(r == '1' ? '已保存' : r); });
}
</script>
</body>
</html>
