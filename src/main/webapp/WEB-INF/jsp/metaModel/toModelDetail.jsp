<%@ page pageEncoding="UTF-8" %>
<%@ include file="head.jspf" %>
<!DOCTYPE html>
<html>
<head><meta http-equiv="Content-Type" content="text/html; charset=UTF-8"><title>元数据模型</title></head>
<body>
<p id="saved">模型 <c:out value="${param.modelName}"/> 已处理 <c:out value="${tableName}"/></p>
<c:set var="back" value="${act eq 'codeGen' ? 'metaModelDB' : act}"/>
<a href="${ctx}/${back}_toForm.action?modelName=${fn:escapeXml(param.modelName)}">返回模型</a> <a href="${ctx}/${back}_list.action">返回列表</a>
</body>
</html>
