<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>登录</title>
<script type="text/javascript">
// the login page is always the top window (IsLogin redirects frames here when the session is gone)
if (window.top !== window.self) { window.top.location = window.location.href; }
function refreshCode() {
	document.getElementById('verifyImage').src = '${ctx}/verifyCode.jsp?time=' + new Date().getTime();
}
</script>
</head>
<body>
<h1>登录</h1>
<c:if test="${not empty param.error}">
	<p id="loginError">登录失败：<c:out value="${sessionScope.SPRING_SECURITY_LAST_EXCEPTION.message}"/></p>
</c:if>
<form id="loginForm" method="post" action="${ctx}/j_spring_security_check">
	<p><label for="j_username">用户名</label>
		<input type="text" id="j_username" name="j_username" value="<c:out value="${sessionScope.SPRING_SECURITY_LAST_USERNAME}"/>"></p>
	<p><label for="j_password">密码</label>
		<input type="password" id="j_password" name="j_password"></p>
	<p><label for="verifyCode">验证码</label>
		<input type="text" id="verifyCode" name="verifyCode" size="4" maxlength="4">
		<img id="verifyImage" src="${ctx}/verifyCode.jsp?time=<%= System.currentTimeMillis() %>" alt="验证码"
			onclick="refreshCode()" style="cursor:pointer;vertical-align:middle"></p>
	<p><input type="submit" value="登录"></p>
</form>
</body>
</html>
