<%@ page pageEncoding="UTF-8" %>
<%@ include file="../metaModel/head.jspf" %>
<!DOCTYPE html>
<html>
<head><meta http-equiv="Content-Type" content="text/html; charset=UTF-8"><title>查询交易</title>
<rich:script src="js/jquery.min.js"/>
<script type="text/javascript">
// the id must not be another transaction's: EstimateOnlyById answers "true" when it is free (or this transaction's own)
function unique(form) {
	var free = $.ajax({url: '${ctx}/${act}_EstimateOnlyById.action', async: false, data: {transId: form.transId.value, uuid: form.transUuid.value}}).responseText;
	if (free != 'true') { alert('交易编号已存在'); return false; }
	return true;
}
</script>
</head>
<body>
<form action="${ctx}/${act}_saveQueryTransWithFields.action" method="post" onsubmit="return unique(this)">
	<rich:hidden name="modelName" value="${trans.model.modelName}"/>
	<rich:hidden name="transUuid" value="${trans.uuid}"/>
	<rich:hidden name="transType" value="QUERY"/>
	交易编号 <rich:text name="transId" value="${trans.transId}"/> 交易名称 <rich:text name="transName" value="${trans.transName}"/>
	<%-- checkboxName / checkboxNames: the numbers of the chosen rows, comma separated --%>
	<c:forEach items="${field}" var="q" varStatus="s"><c:if test="${not empty q.uuid}"><c:set var="rows" value="${rows}${empty rows ? '' : ','}${s.count}"/></c:if></c:forEach>
	<c:forEach items="${listfield}" var="l" varStatus="s"><c:if test="${not empty l.uuid}"><c:set var="listRows" value="${listRows}${empty listRows ? '' : ','}${s.count}"/></c:if></c:forEach>
	<h4>查询条件 (行号 <rich:text name="checkboxName" value="${rows}"/>)</h4>
	<table id="queryFields" border="1">
	<c:forEach items="${field}" var="q" varStatus="s">
	<tr><td>${s.count}</td><td>${q.propertyName}<rich:hidden name="propertyName${s.count}" value="${q.propertyName}"/></td><td><c:out value="${q.fieldComment}"/></td>
		<td>标签 <rich:text name="viewLabel${s.count}" value="${q.fieldComment}"/></td>
		<td>查询方式 <rich:text name="queryMode" value="EXACT"/></td><td>显示 <rich:text name="viewType" value="text"/></td><td>单独一行 <rich:text name="viewSingleFlag" value="0"/></td></tr>
	</c:forEach>
	</table>
	<h4>结果列 (行号 <rich:text name="checkboxNames" value="${listRows}"/>)</h4>
	<table id="listFields" border="1">
	<c:forEach items="${listfield}" var="l" varStatus="s">
	<tr><td>${s.count}</td><td>${l.propertyName}<rich:hidden name="listpropertyName${s.count}" value="${l.propertyName}"/></td><td><c:out value="${l.fieldComment}"/></td>
		<td>标签 <rich:text name="viewLabels${s.count}" value="${l.fieldComment}"/></td><td>宽度 <rich:text name="viewwidths${s.count}" value="100"/></td>
		<td>显示 <rich:text name="formviewType" value="text"/></td></tr>
	</c:forEach>
	</table>
	<rich:button type="submit" value="保存"/>
</form>
<a href="${ctx}/${act}_list.action?modelName=${fn:escapeXml(trans.model.modelName)}">返回列表</a>
</body>
</html>
