<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>主页</title>
<style type="text/css">
#menu { float: left; width: 220px; }
#main { margin-left: 230px; }
#main iframe { width: 100%; height: 600px; border: 0; }
</style>
</head>
<body>
<%-- Main frame (MenuAction.toIndex): the user, the top shortcut menus, and the menus of the user's roles --%>
<div id="header" data-user-id="<c:out value="${userId}"/>" data-flag="<c:out value="${flag}"/>"
	data-max-tabs="<c:out value="${maxTabsNum}"/>" data-project-status="<c:out value="${projectStatus}"/>">
	<span id="userName"><c:out value="${userName}"/></span>
	<span id="userOrgName"><c:out value="${userOrgName}"/></span>
	<a id="logout" href="${ctx}/logout.action">退出</a>
	<c:if test="${not empty title}">
		<p id="title"><c:out value="${title}"/></p>
	</c:if>
</div>

<div id="topMenu">
	<c:forEach items="${topMenu}" var="m">
		<c:choose>
			<c:when test="${fn:startsWith(m.menuUrl, '/')}"><c:set var="url" value="${ctx}${m.menuUrl}"/></c:when>
			<c:otherwise><c:set var="url" value="${ctx}/${m.menuUrl}"/></c:otherwise>
		</c:choose>
		<a href="<c:out value="${url}"/>" target="mainFrame"><c:out value="${m.menuName}"/></a>
	</c:forEach>
</div>

<div id="menu"></div>
<div id="main"><iframe name="mainFrame" src="about:blank"></iframe></div>

<script type="text/javascript">
var ctx = '${ctx}';
// [{id, name, menuUrl, open, icon, pId}]
var menuData = <c:out value="${menuData}" escapeXml="false" default="[]"/>;

function menuHref(url) {
	if (!url) return null;
	if (/^https?:/.test(url)) return url;
	return ctx + (url.charAt(0) == '/' ? '' : '/') + url;
}

// Builds nested lists from the pId links; menus without a known parent are roots.
function buildMenu(parentId, ids) {
	var ul = document.createElement('ul');
	for (var i = 0; i < menuData.length; i++) {
		var m = menuData[i];
		var isRoot = parentId == null && (m.pId == null || !ids[m.pId]);
		if (!(isRoot || (parentId != null && m.pId == parentId))) continue;
		var li = document.createElement('li');
		var href = menuHref(m.menuUrl);
		var node = document.createElement(href ? 'a' : 'span');
		if (href) { node.href = href; node.target = 'mainFrame'; }
		node.appendChild(document.createTextNode(m.name));
		li.appendChild(node);
		var children = buildMenu(m.id, ids);
		if (children.childNodes.length > 0) li.appendChild(children);
		ul.appendChild(li);
	}
	return ul;
}

var ids = {};
for (var i = 0; i < menuData.length; i++) ids[menuData[i].id] = true;
document.getElementById('menu').appendChild(buildMenu(null, ids));
</script>
</body>
</html>
