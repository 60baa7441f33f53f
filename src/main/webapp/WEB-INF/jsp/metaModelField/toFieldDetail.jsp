<%@ page pageEncoding="UTF-8" %>
<%@ include file="../metaModel/head.jspf" %>
<!DOCTYPE html>
<html>
<head><meta http-equiv="Content-Type" content="text/html; charset=UTF-8"><title>模型字段</title></head>
<body>
<p id="saved">字段 <c:out value="${param.propertyName}"/> 已保存</p>
<a href="${ctx}/${act eq 'metaModelField' ? 'metaModelDB' : 'consoleMetaModelXml'}_toForm.action?modelName=${fn:escapeXml(param.modelName)}">返回模型</a>
</body>
</html>
