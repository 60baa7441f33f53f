<%@ page pageEncoding="UTF-8" %>
<%@ include file="../metaModel/head.jspf" %>
<!DOCTYPE html>
<html>
<head><meta http-equiv="Content-Type" content="text/html; charset=UTF-8"><title>查询交易</title></head>
<body>
<h3>${trans.transId} <c:out value="${trans.transName}"/></h3>
<%-- a condition or column is keyed "<transId>|<propertyName>": pkString/pkResString add one, pkQueryString/pkResQueryString keep one, delete* remove one --%>
<script type="text/javascript">
// a ticked 删除 posts the row as removed only: its key is no longer posted as kept
function keep(box) { box.closest('tr').querySelector('[name=pkQueryString],[name=pkResQueryString]').disabled = box.checked; }
</script>
<form action="${ctx}/${act}_updateTransDetails.action" method="post">
	<rich:hidden name="modelName" value="${model.modelName}"/>
	<rich:hidden name="transId" value="${trans.transId}"/>
	<h4>查询条件</h4>
	<table id="queryFields" border="1">
	<c:forEach items="${queryField}" var="q"><c:set var="k" value="${trans.transId}|${q.field.propertyName}"/>
	<tr><td><rich:hidden name="pkQueryString" value="${k}"/><rich:hidden name="uuid${k}" value="${q.uuid}"/>${q.field.propertyName}</td>
		<td>标签 <rich:text name="viewLabel${k}" value="${q.viewLabel}"/></td><td>查询方式 <rich:text name="queryMode${k}" value="${q.queryMode}"/></td>
		<td>显示 <rich:text name="type${k}" value="${q.viewType}"/></td><td>单独一行 <rich:text name="viewSingleFlag${k}" value="${q.viewSingleFlag}"/></td><td><label><input type="checkbox" name="deleteQueryString" value="${k}" onclick="keep(this)"/>删除</label></td></tr>
	</c:forEach>
	<c:forEach items="${fields}" var="f"><c:set var="k" value="${trans.transId}|${f.propertyName}"/>
	<tr><td><label><input type="checkbox" name="pkString" value="${k}"/>${f.propertyName}</label></td>
		<td>标签 <rich:text name="viewLabel${k}" value="${f.comment}"/></td><td>查询方式 <rich:text name="queryMode${k}" value="EXACT"/></td>
		<td>显示 <rich:text name="type${k}" value="text"/></td><td>单独一行 <rich:text name="viewSingleFlag${k}" value="0"/></td><td></td></tr>
	</c:forEach>
	</table>
	<h4>结果列</h4>
	<table id="listFields" border="1">
	<c:forEach items="${queryResField}" var="l"><c:set var="k" value="${trans.transId}|${l.field.propertyName}"/>
	<tr><td><rich:hidden name="pkResQueryString" value="${k}"/><rich:hidden name="resUuid${k}" value="${l.uuid}"/>${l.field.propertyName}</td>
		<td>标签 <rich:text name="viewLabelRes${k}" value="${l.viewLabel}"/></td><td>宽度 <rich:text name="viewWidthRes${k}" value="${l.viewWidth}"/></td>
		<td>显示 <rich:text name="typeRes${k}" value="${l.viewType}"/></td><td><label><input type="checkbox" name="deleteResQueryString" value="${k}" onclick="keep(this)"/>删除</label></td></tr>
	</c:forEach>
	<c:forEach items="${queryResFieldList}" var="f"><c:set var="k" value="${trans.transId}|${f.propertyName}"/>
	<tr><td><label><input type="checkbox" name="pkResString" value="${k}"/>${f.propertyName}</label></td>
		<td>标签 <rich:text name="viewLabelRes${k}" value="${f.comment}"/></td><td>宽度 <rich:text name="viewWidthRes${k}" value="100"/></td>
		<td>显示 <rich:text name="typeRes${k}" value="text"/></td><td></td></tr>
	</c:forEach>
	</table>
	<rich:button type="submit" value="保存配置"/>
</form>
<a href="${ctx}/${act}_listFieldsByQueryTrans.action?transId=${trans.transId}">字段</a>
<a href="${ctx}/${act}_listModelTransList.action?modelName=${fn:escapeXml(model.modelName)}">返回列表</a>
</body>
</html>
