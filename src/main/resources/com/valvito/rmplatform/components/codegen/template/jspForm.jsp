<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="rich" uri="/rmp-tags" %>
<!DOCTYPE html>
<html>
<head><meta http-equiv="Content-Type" content="text/html; charset=UTF-8"><title>${entity.model.comment!}</title></head>
<body>
<form action="${r"${pageContext.request.contextPath}"}/${entity.model.modelName}_save.action" method="post">
<table>
<#list entity.model.fields as f><#if f.useFlag! == "1">
	<tr><td>${f.comment!f.propertyName}</td><td><rich:text name="${f.propertyName}" value="${r"${detail."}${f.propertyName}}"/></td></tr>
</#if></#list>
</table>
<rich:button type="submit" value="保存"/>
</form>
</body>
</html>
