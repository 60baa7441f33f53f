<%@ page pageEncoding="UTF-8" %>
<%@ include file="../metaModel/head.jspf" %>
<!DOCTYPE html>
<html>
<head><meta http-equiv="Content-Type" content="text/html; charset=UTF-8"><title>数据库表导入</title></head>
<body>
<p id="saved">已导入: <c:forEach items="${paramValues.tableName}" var="t"><c:out value="${t}"/> </c:forEach></p>
<a href="${ctx}/consoleMetaModelXml_list.action">元数据模型(XML)</a> <a href="${ctx}/${act}_listAllUserXml.action">继续导入</a>
</body>
</html>
