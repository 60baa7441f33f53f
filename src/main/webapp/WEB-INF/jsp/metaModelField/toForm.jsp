<%@ page pageEncoding="UTF-8" %>
<%@ include file="../metaModel/head.jspf" %>
<!DOCTYPE html>
<html>
<head><meta http-equiv="Content-Type" content="text/html; charset=UTF-8"><title>模型字段</title></head>
<body>
<form action="${ctx}/${act}_save.action" method="post">
	<rich:hidden name="modelName" value="${param.modelName}"/>
	<rich:hidden name="uuid" value="${detail.uuid}"/>
	<rich:hidden name="view.uuid" value="${detail.view.uuid}"/>
	<rich:hidden name="model.uuid" value="${detail.model.uuid}"/>
	<rich:hidden name="propertyNameOld" value="${detail.propertyName}"/>
	<rich:hidden name="propertyTypeOld" value="${detail.propertyType}"/>
	<rich:hidden name="refTypeOld" value="${detail.refType}"/>
	<rich:hidden name="labelOld" value="${detail.view.label}"/>
	<rich:hidden name="labelNameOld" value="${detail.comment}"/>
	<table>
	<tr><td>属性</td><td><rich:text name="propertyName" value="${detail.propertyName}"/></td><td>列</td><td><rich:text name="dbcolumn" value="${detail.dbcolumn}"/></td></tr>
	<tr><td>类型</td><td><rich:text name="propertyType" value="${detail.propertyType}"/></td><td>说明</td><td><rich:text name="comment" value="${detail.comment}"/></td></tr>
	<tr><td>标签键</td><td><rich:text name="label" value="${detail.view.label}"/></td><td>标签</td><td><rich:text name="labelName" value="${detail.comment}"/></td></tr>
	<tr><td>主键</td><td><rich:text name="isPrimaryKey" value="${detail.isPrimaryKey}"/></td><td>使用</td><td><rich:text name="useFlag" value="${detail.useFlag}"/></td></tr>
	<tr><td>非空</td><td><rich:text name="isNotNull" value="${detail.isNotNull}"/></td><td>长度</td><td><rich:text name="maxlength" value="${detail.maxlength}"/></td></tr>
	<tr><td>关联类型</td><td><select name="refType"><option value=""></option><c:forEach items="${refTypes}" var="d"><option value="${d.dictKey}" ${d.dictKey eq detail.refType ? 'selected' : ''}>${d.dictValue}</option></c:forEach></select></td>
		<td>关联模型/字典</td><td><rich:text name="refModel" value="${detail.refModel}"/> 主键 <rich:text name="refModelPkProp" value="${detail.refModelPkProp}"/> 名称 <rich:text name="refModelNameProp" value="${detail.refModelNameProp}"/></td></tr>
	<tr><td>显示</td><td><select name="type"><c:forEach items="${viewType}" var="d"><option value="${d.dictKey}" ${d.dictKey eq detail.view.type ? 'selected' : ''}>${d.dictValue}</option></c:forEach></select></td>
		<td>校验</td><td><select name="validator"><option value=""></option><c:forEach items="${validator}" var="d"><option value="${d.dictKey}" ${d.dictKey eq detail.view.validator ? 'selected' : ''}>${d.dictValue}</option></c:forEach></select></td></tr>
	<tr><td>查询方式</td><td><select name="queryMode"><c:forEach items="${queryMode}" var="d"><option value="${d.dictKey}" ${d.dictKey eq detail.queryMode ? 'selected' : ''}>${d.dictValue}</option></c:forEach></select></td>
		<td>顺序</td><td><rich:text name="orderFlag" value="${detail.view.orderFlag}"/></td></tr>
	<tr><td>业务主键</td><td><rich:text name="isBizKey" value="${detail.isBizKey}"/></td><td>标志字段</td><td><rich:text name="isFlag" value="${detail.isFlag}"/></td></tr>
	<%-- the other properties the save stores (field, then view): posted back as they are, or the save clears them --%>
	<tr><td colspan="4"><c:forEach items="dbtype,scale,isUnique,autogenFlag,autogenType,updateFlag,exportFlag,refModelNameProp1,refModelOrderProp,refModelOrderMode,refModelOrderProp1,refModelParentProp,nonLeafSelectabled,refModelFilterSql,cascadeModel,minValue,maxValue,multiple,currDelimFlag,orderSort,orderMode,refSqlOrUrl,leftjoin" var="p">${p} <rich:text name="${p}" value="${detail[p]}"/> </c:forEach>
		<c:forEach items="required,isReadonly,descn,cssclass,fractDigits" var="p">${p} <rich:text name="${p}" value="${detail.view[p]}"/> </c:forEach><rich:hidden name="createTime" value="${detail.createTime}"/></td></tr>
	</table>
	<rich:button type="submit" value="保存"/>
</form>
</body>
</html>
