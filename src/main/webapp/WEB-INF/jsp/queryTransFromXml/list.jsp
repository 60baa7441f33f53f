<%@ page pageEncoding="UTF-8" %>
<%@ include file="../metaModel/head.jspf" %>
<!DOCTYPE html>
<html>
<head><meta http-equiv="Content-Type" content="text/html; charset=UTF-8"><title>查询交易</title></head>
<body>
<form action="${ctx}/${act}_list.action" method="post">
	模型名称 <rich:text name="modelName" value="${modelName}"/> <rich:button type="submit" value="查询"/>
	<c:if test="${not empty modelName}"><a href="${ctx}/${act}_toForm.action?modelName=${fn:escapeXml(modelName)}">新增交易</a></c:if>
	<a href="${ctx}/consoleMetaModelXml_list.action">模型列表</a>
</form>
<table id="trans" border="1">
	<tr><th>交易编号</th><th>交易名称</th><th>类型</th><th></th></tr>
	<c:forEach items="${trans}" var="t">
	<tr><td>${t.transId}</td><td><c:out value="${t.transName}"/></td><td>${t.transType}</td>
		<td><a href="${ctx}/${act}_modify.action?modelName=${fn:escapeXml(modelName)}&transId=${t.transId}">编辑</a>
		<a href="${ctx}/${act}_remove.action?modelName=${fn:escapeXml(modelName)}&transId=${t.transId}">删除</a>
		<a href="${ctx}/${act}_genMenu.action?transId=${t.transId}&transName=${fn:escapeXml(t.transName)}&url=/metaModelXml_query.action?transId=${t.transId}">生成菜单</a></td></tr>
	</c:forEach>
</table>
</body>
</html>
