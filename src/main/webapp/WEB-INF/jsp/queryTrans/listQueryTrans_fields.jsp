<%@ page pageEncoding="UTF-8" %>
<%@ include file="../metaModel/head.jspf" %>
<!DOCTYPE html>
<html>
<head><meta http-equiv="Content-Type" content="text/html; charset=UTF-8"><title>查询交易</title></head>
<body>
<h4>查询条件</h4>
<table id="queryFields" border="1">
	<c:forEach items="${queryFields}" var="q"><tr><td>${q.field.propertyName}</td><td><c:out value="${q.viewLabel}"/></td><td>${q.queryMode}</td><td>${q.viewType}</td></tr></c:forEach>
</table>
<h4>结果列</h4>
<table id="listFields" border="1">
	<c:forEach items="${listFields}" var="l"><tr><td>${l.field.propertyName}</td><td><c:out value="${l.viewLabel}"/></td><td>${l.viewWidth}</td><td>${l.viewType}</td></tr></c:forEach>
</table>
<p>模型字段: <c:forEach items="${fields}" var="f">${f.propertyName} </c:forEach></p>
</body>
</html>
