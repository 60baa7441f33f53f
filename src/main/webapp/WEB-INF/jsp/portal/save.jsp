<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>门户</title>
</head>
<body>
<%-- PortalAction.save: the portal is stored --%>
<p id="saved">门户已保存。</p>
<a href="portal_execute.action">返回门户维护</a>
</body>
</html>
