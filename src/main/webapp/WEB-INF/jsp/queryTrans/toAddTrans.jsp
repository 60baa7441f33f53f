<%@ page pageEncoding="UTF-8" %>
<%@ include file="../metaModel/head.jspf" %>
<!DOCTYPE html>
<html>
<head><meta http-equiv="Content-Type" content="text/html; charset=UTF-8"><title>查询交易</title></head>
<body>
<c:if test="${not empty transError}"><p id="transError"><c:out value="${transError}"/></p></c:if>
<form action="${ctx}/${act}_${empty isAdd ? 'saveUpdateTrans' : 'saveTrans'}.action" method="post">
	<rich:hidden name="modelName" value="${model.modelName}"/>
	<rich:hidden name="isAdd" value="${isAdd}"/>
	<rich:hidden name="transType" value="QUERY"/>
	交易编号 <rich:text name="transId" value="${param.transId}"/> 交易名称 <rich:text name="transName" value="${param.transName}"/>
	<c:forEach items="addFlag,editFlag,removeFlag,exportFlag,importFlag" var="o"><label><input type="checkbox" name="${o}" value="1"/>${o}</label></c:forEach>
	<rich:button type="submit" value="保存交易"/>
</form>
<table id="fields" border="1">
	<tr><th>属性</th><th>列</th><th>说明</th></tr>
	<c:forEach items="${fields}" var="f"><tr><td>${f.propertyName}</td><td>${f.dbcolumn}</td><td><c:out value="${f.comment}"/></td></tr></c:forEach>
</table>
<a href="${ctx}/${act}_listModelTransList.action?modelName=${fn:escapeXml(model.modelName)}">返回列表</a>
</body>
</html>
