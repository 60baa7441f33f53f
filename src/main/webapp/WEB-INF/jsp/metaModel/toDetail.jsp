<%@ page pageEncoding="UTF-8" %>
<%@ include file="head.jspf" %>
<!DOCTYPE html>
<html>
<head><meta http-equiv="Content-Type" content="text/html; charset=UTF-8"><title>元数据模型</title></head>
<body>
<c:if test="${not empty tableName}"><p id="saved">模型已保存: ${tableName}</p></c:if>
<form action="${ctx}/${act}_save.action" method="post">
	<rich:hidden name="uuid" value="${model.uuid}"/>
	<rich:hidden name="moduleOld" value="${model.module}"/>
	<rich:hidden name="commentNameOld" value="${model.comment}"/>
	<table>
	<tr><td>模型名称</td><td><rich:text name="modelName" value="${model.modelName}"/></td><td>表名</td><td><rich:text name="tableName" value="${model.tableName}"/></td></tr>
	<tr><td>类名</td><td><rich:text name="className" value="${model.className}"/></td><td>模块</td><td><rich:text name="module" value="${model.module}"/></td></tr>
	<tr><td>说明</td><td><rich:text name="comment" value="${model.comment}"/></td><td>主键</td><td><rich:text name="primaryKey" value="${model.primaryKey}"/></td></tr>
	<tr><td>名称列</td><td><rich:text name="uniqueNameColumn" value="${model.uniqueNameColumn}"/></td><td>主键生成</td><td><rich:text name="pkGenMode" value="${model.pkGenMode}"/>
		序列 <select name="sequenceName"><option value="${model.sequenceName}">${model.sequenceName}</option><c:forEach items="${sequences}" var="s"><option>${s}</option></c:forEach></select></td></tr>
	<tr><td>用户(schema)</td><td><rich:text name="schema" value="${model.schema}"/></td><td>发布</td><td><rich:text name="deployFlag" value="${model.deployFlag}"/></td></tr>
	<tr><td>多表SQL</td><td colspan="3"><textarea name="multiSql" cols="60"><c:out value="${model.multiSql}"/></textarea></td></tr>
	</table>
	<rich:button type="submit" value="保存"/>
	<rich:button type="submit" value="加载字段" onclick="this.form.action='${ctx}/${act}_loadField.action'"/>
	<rich:button type="submit" value="发布" onclick="this.form.action='${ctx}/${act}_deployToXml.action'"/>
	<br/>代码生成:
	<c:forEach items="entityMapping,daoImpl,serviceImpl,actionCode,controllerCode,jspForm,jspDetail" var="o"><label><input type="checkbox" name="${o}" value="1"/>${o}</label></c:forEach>
	<rich:button type="submit" value="生成代码" onclick="this.form.action='${ctx}/${act}_codegen.action'"/>
</form>
<table id="fields" border="1">
	<tr><th>属性</th><th>列</th><th>类型</th><th>说明</th><th>主键</th><th>使用</th><th>标签</th><th>显示</th><th></th></tr>
	<c:forEach items="${fields}" var="f">
	<tr><td>${f.propertyName}</td><td>${f.dbcolumn}</td><td>${f.propertyType}</td><td><c:out value="${f.comment}"/></td><td>${f.isPrimaryKey}</td><td>${f.useFlag}</td>
		<td><c:out value="${f.view.label}"/></td><td>${f.view.type}</td>
		<td><a href="${ctx}/${fieldAct}_toForm.action?modelName=${model.modelName}&propertyName=${f.propertyName}&uuid=${f.uuid}">编辑</a>
		<c:if test="${act eq 'metaModel'}"><a href="${ctx}/${act}_alteRorderFlag.action?modelName=${model.modelName}&uuid=${f.uuid}&orderFlag=${f.view.orderFlag}&isUp=true">上移</a></c:if></td></tr>
	</c:forEach>
</table>
<a href="${ctx}/${act}_list.action">返回列表</a>
</body>
</html>
