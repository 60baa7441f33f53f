<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>没有工程</title>
</head>
<body>
<%-- Result "noproject" of web.filter.ProjectInterceptor --%>
<p>当前用户没有激活的工程，请先在工程管理中激活一个工程。</p>
<a href="${pageContext.request.contextPath}/project_execute.action">工程管理</a>
</body>
</html>
