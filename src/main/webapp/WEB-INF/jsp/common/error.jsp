<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>错误</title>
</head>
<body>
<h1>操作出错</h1>
<%-- "message" is set by ExceptionInteceptor; the same text is also an action error --%>
<p id="errorMessage"><c:out value="${requestScope.message}"/></p>
<c:if test="${empty requestScope.message and not empty actionErrors}">
	<ul>
	<c:forEach items="${actionErrors}" var="e">
		<li><c:out value="${e}"/></li>
	</c:forEach>
	</ul>
</c:if>
<p><a href="javascript:history.back()">返回</a></p>
</body>
</html>
