<%@ page pageEncoding="UTF-8" %>
<%@ include file="../metaModel/head.jspf" %>
<!DOCTYPE html>
<html>
<head><meta http-equiv="Content-Type" content="text/html; charset=UTF-8"><title>查询交易</title>
<rich:script src="js/jquery.min.js"/>
<script type="text/javascript">
// a new (or changed) id and the name must not be another transaction's: EstimateOnlyById answers why not, or nothing
function unique(form) {
	var msg = $.ajax({url: '${ctx}/${act}_EstimateOnlyById.action', type: 'POST', async: false,
		data: {transId: form.transId.value, transName: form.transName.value, isEdit: form.transId.value == '${trans.transId}'}}).responseText;
	if (msg) { alert(msg.replace(/<br\/>/g, '')); return false; }
	return true;
}
function move(a) {
	$.post(a.href, function(r) { if (r) alert(r); else location.href = '${ctx}/${act}_modify.action?modelName=${trans.model.modelName}&transId=${trans.transId}'; });
	return false;
}
</script>
</head>
<body>
<form action="${ctx}/${act}_saveQueryTransWithFields.action" method="post" onsubmit="return unique(this)">
	<rich:hidden name="modelName" value="${trans.model.modelName}"/>
	<rich:hidden name="transType" value="QUERY"/>
	交易编号 <rich:text name="transId" value="${trans.transId}"/> 交易名称 <rich:text name="transName" value="${trans.transName}"/>
	<c:forEach items="addFlag,editFlag,removeFlag,exportFlag,importFlag" var="o"><label><input type="checkbox" name="${o}" value="1" ${trans[o] eq '1' ? 'checked' : ''}/>${o}</label></c:forEach>
	<h4>查询条件</h4>
	<table id="queryFields" border="1">
	<c:forEach items="${queryFields}" var="q">
	<tr><td><input type="checkbox" name="queryFields" value="${q.propertyName}" ${q.ischecked eq '1' ? 'checked' : ''}/>${q.propertyName}</td><td><c:out value="${q.fieldComment}"/></td>
		<td>标签 <rich:text name="viewLabel${q.propertyName}" value="${q.fieldComment}"/></td>
		<td>查询方式 <rich:text name="queryMode${q.propertyName}" value="EXACT"/></td><td>显示 <rich:text name="viewType${q.propertyName}" value="${q.fieldViewType}"/></td>
		<td>单独一行 <rich:text name="viewSingleFlag${q.propertyName}" value="0"/></td>
		<td><c:if test="${q.ischecked eq '1'}"><c:set var="move" value="${ctx}/${act}_saveQueryTransOrderFlag.action?transId=${trans.transId}&ObjectName=QueryField&orderFlag=${q.viewOrderFlag}"/>
			<a href="${move}&isUp=true" onclick="return move(this)">上移</a> <a href="${move}&isUp=false" onclick="return move(this)">下移</a></c:if></td></tr>
	</c:forEach>
	</table>
	<h4>结果列</h4>
	<table id="listFields" border="1">
	<c:forEach items="${listFields}" var="l">
	<tr><td><input type="checkbox" name="listFields" value="${l.propertyName}" ${l.ischecked eq '1' ? 'checked' : ''}/>${l.propertyName}</td><td><c:out value="${l.fieldComment}"/></td>
		<td>宽度 <rich:text name="viewwidths${l.propertyName}" value="100"/></td><td>显示 <rich:text name="formviewType${l.propertyName}" value="${l.fieldViewType}"/></td>
		<td><c:if test="${l.ischecked eq '1'}"><c:set var="move" value="${ctx}/${act}_saveQueryTransOrderFlag.action?transId=${trans.transId}&ObjectName=ListField&orderFlag=${l.viewOrderFlag}"/>
			<a href="${move}&isUp=true" onclick="return move(this)">上移</a> <a href="${move}&isUp=false" onclick="return move(this)">下移</a></c:if></td></tr>
	</c:forEach>
	</table>
	<rich:button type="submit" value="保存"/>
</form>
<a href="${ctx}/${act}_list.action?modelName=${fn:escapeXml(trans.model.modelName)}">返回列表</a>
</body>
</html>
