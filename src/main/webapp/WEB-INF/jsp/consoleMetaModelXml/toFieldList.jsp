<%@ page pageEncoding="UTF-8" %>
<%@ include file="../metaModel/head.jspf" %>
<!DOCTYPE html>
<html>
<head><meta http-equiv="Content-Type" content="text/html; charset=UTF-8"><title>模型字段</title></head>
<body>
<h3><c:out value="${model.modelName}"/> <c:out value="${model.comment}"/></h3>
<form action="${ctx}/metaModelFieldXml_removeFields.action" method="post">
<rich:hidden name="modelName" value="${model.modelName}"/>
<table id="fields" border="1">
	<tr><th></th><th>属性</th><th>列</th><th>类型</th><th>说明</th><th>标签</th><th></th></tr>
	<c:forEach items="${fields}" var="f">
	<tr><td><input type="checkbox" name="propertyNames" value="${f.propertyName}"/></td><td>${f.propertyName}</td><td>${f.dbcolumn}</td><td>${f.propertyType}</td>
		<td><c:out value="${f.comment}"/></td><td><c:out value="${f.view.label}"/></td>
		<td><a href="${ctx}/metaModelFieldXml_toForm.action?modelName=${model.modelName}&propertyName=${f.propertyName}">编辑</a></td></tr>
	</c:forEach>
</table>
<rich:button type="submit" value="删除所选"/>
</form>
<a href="${ctx}/consoleMetaModelXml_fieldList.action?modelName=${fn:escapeXml(empty model ? param.modelName : model.modelName)}">字段列表</a>
<a href="${ctx}/consoleMetaModelXml_toForm.action?modelName=${fn:escapeXml(empty model ? param.modelName : model.modelName)}">返回模型</a>
</body>
</html>
