<%@ page pageEncoding="UTF-8" %>
<%@ include file="head.jspf" %>
<!DOCTYPE html>
<html>
<head><meta http-equiv="Content-Type" content="text/html; charset=UTF-8"><title>元数据模型</title>
<rich:script src="js/jquery.min.js"/>
<script type="text/javascript">
function required(form) {
	if (!$.trim(form.modelName.value) || !$.trim(form.tableName.value) || !$.trim(form.className.value)) { alert('模型名称、表名和类名不能为空'); return false; }
	return true;
}
function move(a) {
	$.post(a.href, function(r) { if (r) alert(r); else location.href = '${ctx}/${act}_toForm.action?modelName=${model.modelName}'; });
	return false;
}
</script>
</head>
<body>
<c:if test="${not empty tableName}"><p id="saved">模型已保存: ${tableName}</p></c:if>
<form action="${ctx}/${act}_save.action" method="post" onsubmit="return required(this)">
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
	<tr><td>树父列</td><td><rich:text name="parentColumn" value="${model.parentColumn}"/></td><td>状态列</td><td><rich:text name="statusColumn" value="${model.statusColumn}"/></td></tr>
	<tr><td>审核角色</td><td><rich:text name="auditRoleCode" value="${model.auditRoleCode}"/></td><td>库(catalog)</td><td><rich:text name="catalog" value="${model.catalog}"/></td></tr>
	<tr><td>日志</td><td><rich:text name="logFlag" value="${model.logFlag}"/></td><td>业务日志</td><td><rich:text name="bizLogFlag" value="${model.bizLogFlag}"/></td></tr>
	<tr><td>默认过滤属性</td><td><rich:text name="defaultFilterProp" value="${model.defaultFilterProp}"/></td><td>默认过滤方式</td><td><rich:text name="defaultFilterMode" value="${model.defaultFilterMode}"/></td></tr>
	<tr><td>默认过滤SQL</td><td colspan="3"><textarea name="defaultFilterSql" cols="60"><c:out value="${model.defaultFilterSql}"/></textarea></td></tr>
	<tr><td>多表SQL</td><td colspan="3"><textarea name="multiSql" cols="60"><c:out value="${model.multiSql}"/></textarea></td></tr>
	</table>
	<rich:button type="submit" value="保存"/>
	<rich:button type="submit" value="加载字段" onclick="this.form.action='${ctx}/${act}_loadField.action'"/>
	<rich:button type="submit" value="发布" onclick="this.form.action='${ctx}/${act}_deployToXml.action'"/>
	<br/>代码生成:
	<c:forEach items="entityMapping,daoImpl,serviceImpl,actionCode,controllerCode,jspForm,jspDetail" var="o"><label><input type="checkbox" name="${o}" value="1"/>${o}</label></c:forEach>
	<rich:button type="submit" value="生成代码" onclick="this.form.action='${ctx}/${act}_codegen.action'"/>
	<c:if test="${act ne 'consoleMetaModelXml'}"><rich:button type="submit" value="生成实体" onclick="this.form.action='${ctx}/codeGen_genEntity.action'"/></c:if>
</form>
<table id="fields" border="1">
	<tr><th>属性</th><th>列</th><th>类型</th><th>说明</th><th>主键</th><th>使用</th><th>标签</th><th>显示</th><th></th></tr>
	<c:forEach items="${fields}" var="f">
	<tr><td>${f.propertyName}</td><td>${f.dbcolumn}</td><td>${f.propertyType}</td><td><c:out value="${f.comment}"/></td><td>${f.isPrimaryKey}</td><td>${f.useFlag}</td>
		<td><c:out value="${f.view.label}"/></td><td>${f.view.type}</td>
		<td><a href="${ctx}/${fieldAct}_toForm.action?modelName=${model.modelName}&propertyName=${f.propertyName}&uuid=${f.uuid}">编辑</a>
		<c:if test="${act eq 'metaModel'}"><c:set var="move" value="${ctx}/${act}_alteRorderFlag.action?modelName=${model.modelName}&uuid=${f.uuid}&orderFlag=${f.view.orderFlag}"/>
		<a href="${move}&isUp=true" onclick="return move(this)">上移</a> <a href="${move}&isUp=false" onclick="return move(this)">下移</a></c:if></td></tr>
	</c:forEach>
</table>
<a href="${ctx}/${act}_list.action">返回列表</a>
</body>
</html>
