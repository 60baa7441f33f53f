<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>审计日志</title>
</head>
<body>
<%-- OperationLogAction.findOperationLogByLogId: request attribute operationLog --%>
<table id="operationLog">
	<tr><th>日志名称</th><td><c:out value="${operationLog.logName}"/></td></tr>
	<tr><th>日志分类</th><td><c:out value="${operationLog.logType}"/></td></tr>
	<tr><th>用户</th><td><c:out value="${operationLog.userName}"/> <c:out value="${operationLog.userRealName}"/> <c:out value="${operationLog.userOrgName}"/></td></tr>
	<tr><th>客户IP</th><td><c:out value="${operationLog.clientIp}"/></td></tr>
	<tr><th>操作时间</th><td><c:out value="${operationLog.operateTime}"/></td></tr>
	<tr><th>交易</th><td><c:out value="${operationLog.transId}"/> <c:out value="${operationLog.transType}"/></td></tr>
	<tr><th>数据标识</th><td><c:out value="${operationLog.logDataId}"/></td></tr>
	<tr><th>数据</th><td><c:out value="${operationLog.logData}"/></td></tr>
	<tr><th>修改前数据</th><td><c:out value="${operationLog.logDataLast}"/></td></tr>
</table>
<a href="operationLog_execute.action">返回</a>
</body>
</html>
