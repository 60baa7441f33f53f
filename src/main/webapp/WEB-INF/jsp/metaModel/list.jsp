<%@ page pageEncoding="UTF-8" %>
<%@ include file="head.jspf" %>
<!DOCTYPE html>
<html>
<head><meta http-equiv="Content-Type" content="text/html; charset=UTF-8"><title>元数据模型</title></head>
<body>
<form action="${ctx}/${act}_list.action" method="post">
	模型名称 <rich:text name="modelName" value="${param.modelName}"/> 表名 <rich:text name="tableName" value="${param.tableName}"/>
	<rich:button type="submit" value="查询"/>
	<a href="${ctx}/${act}_toAdd.action">新增</a> <a href="${ctx}/${act}_reSaveViewLabel.action">重新保存标签</a>
	<c:if test="${act ne 'consoleMetaModelXml'}"><a href="${ctx}/userTablePreview_listAllUserXml.action">数据库表导入</a></c:if>
</form>
<form action="${ctx}/${act}_deployAll.action" method="post">
<table id="models" border="1">
	<tr><th></th><th>模型名称</th><th>表名</th><th>类名</th><th>说明</th><th>发布</th><th></th></tr>
	<c:forEach items="${page.result}" var="m">
	<tr><td><input type="checkbox" name="modelName2deploy" value="${m.modelName}"/></td>
		<td>${m.modelName}</td><td>${m.tableName}</td><td>${m.className}</td><td><c:out value="${m.comment}"/></td><td>${m.deployFlag}</td>
		<td><a href="${ctx}/${act}_toForm.action?modelName=${m.modelName}">编辑</a>
			<c:if test="${act eq 'consoleMetaModelXml'}"><a href="${ctx}/${act}_fieldList.action?modelName=${m.modelName}">字段</a>
			<a href="${ctx}/${act}_remove.action?modelNames=${m.modelName}">删除</a></c:if>
			<c:choose><c:when test="${act eq 'consoleMetaModelXml'}"><a href="${ctx}/queryTransFromXml_list.action?modelName=${m.modelName}">查询交易</a>
			<a href="${ctx}/queryTrans_listModelTransList.action?modelName=${m.modelName}">查询交易(条件)</a>
			<a href="${ctx}/queryTransXml_listModelTransList.action?modelName=${m.modelName}">查询交易(XML条件)</a></c:when>
			<c:otherwise><a href="${ctx}/queryTransHbn_list.action?modelName=${m.modelName}">查询交易</a></c:otherwise></c:choose></td></tr>
	</c:forEach>
</table>
共 ${page.totalCount} 条, 第 ${page.currentPageNo}/${page.totalPageCount} 页
<c:if test="${page.currentPageNo gt 1}"><a href="${ctx}/${act}_list.action?pageNo=${page.currentPageNo - 1}">上一页</a></c:if>
<c:if test="${page.currentPageNo lt page.totalPageCount}"><a href="${ctx}/${act}_list.action?pageNo=${page.currentPageNo + 1}">下一页</a></c:if>
<rich:button type="submit" value="发布所选"/>
<c:if test="${act ne 'consoleMetaModelXml'}"><rich:button type="submit" value="删除所选" onclick="this.form.action='${ctx}/${act}_remove.action'"/></c:if>
</form>
</body>
</html>
