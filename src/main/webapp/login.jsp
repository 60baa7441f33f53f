<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="rich" uri="/rmp-tags" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>登录</title>
<rich:script src="js/jquery.min.js"/>
<script type="text/javascript">
// the login page is always the top window (IsLogin redirects frames here when the session is gone)
if (window.top !== window.self) { window.top.location = window.location.href; }
function refreshCode() {
	document.getElementById('verifyImage').src = '${ctx}/verifyCode.jsp?time=' + new Date().getTime();
}
// sys.login.repeatflag=1: the user's other open sessions are listed, each may be ended, then the login goes on
function checkRepeat(form) {
	var sessions = $.parseJSON($.ajax({url: '${ctx}/isLogin_isLoginRepeat.action', data: {username: form.j_username.value}, async: false}).responseText);
	if (sessions.length == 0) return true;
	$('#sessions').empty();
	$.each(sessions, function(i, s) {
		$('#sessions').append($('<li>').text(s.realname + ' ' + s.userIp + ' ' + s.createTime + ' ').append($('<input type="button" value="踢出">')
			.click(function() { var li = $(this).parent(); $.get('${ctx}/isLogin_loginkick.action', {id: s.id}, function() { li.remove(); }); })));
	});
	$('#repeat').show();
	return false;
}
</script>
</head>
<body>
<h1>登录</h1>
<c:if test="${not empty param.error}">
	<p id="loginError">登录失败：<c:out value="${sessionScope.SPRING_SECURITY_LAST_EXCEPTION.message}"/></p>
</c:if>
<form id="loginForm" method="post" action="${ctx}/j_spring_security_check" onsubmit="return checkRepeat(this)">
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
<div id="repeat" style="display:none">
	<p>该用户已在以下会话登录：</p>
	<ul id="sessions"></ul>
	<input type="button" value="继续登录" onclick="document.getElementById('loginForm').submit()">
</div>
</body>
</html>
