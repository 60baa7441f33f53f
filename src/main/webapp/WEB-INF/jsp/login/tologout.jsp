<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" session="false" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>已退出</title>
<script type="text/javascript">
window.top.location = '${ctx}/login.jsp';
</script>
</head>
<body>
<h1>已退出系统</h1>
<p><a href="${ctx}/login.jsp" target="_top">重新登录</a></p>
</body>
</html>
