<%@ page pageEncoding="UTF-8" %>
<%@ include file="../metaModel/head.jspf" %>
<!DOCTYPE html>
<html>
<head><meta http-equiv="Content-Type" content="text/html; charset=UTF-8"><title>数据库表导入</title></head>
<body>
<form action="${ctx}/${act}_${requestScope['javax.servlet.forward.servlet_path'] eq '/userTablePreview_listAllUserTables.action' ? 'listAllUserTables' : 'listAllUserXml'}.action" method="post">
	用户 <select name="user"><c:forEach items="${users}" var="u"><option ${u eq (empty param.user ? currentUser : param.user) ? 'selected' : ''}>${u}</option></c:forEach></select>
	表名 <rich:text name="tableName" value="${param.tableName}"/> <rich:button type="submit" value="查询"/>
</form>
<form action="${ctx}/${act}_toGenMetaXml.action" method="post">
<rich:hidden name="user" value="${empty param.user ? currentUser : param.user}"/>
<table id="tables" border="1">
	<tr><th></th><th>表名</th><th>说明</th><th>用户</th></tr>
	<c:forEach items="${userTableModels}" var="t">
	<tr><td><input type="checkbox" name="tableName" value="${t.tableName}"/></td><td>${t.tableName}</td><td><c:out value="${t.comment}"/></td><td>${t.multiSql}</td></tr>
	</c:forEach>
</table>
<rich:button type="submit" value="导入所选表"/>
</form>
<a href="${ctx}/consoleMetaModelXml_list.action">元数据模型(XML)</a>
</body>
</html>
