<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="rich" uri="/rmp-tags" %>
<!DOCTYPE html>
<html>
<head><meta http-equiv="Content-Type" content="text/html; charset=UTF-8"><title>${entity.model.comment!}</title></head>
<body>
<form action="${r"${pageContext.request.contextPath}"}/metaModelXml_query.action" method="post">
<input type="hidden" name="modelName" value="${entity.model.modelName}"/>
<#list entity.model.fields as f><#if f.useFlag! == "1">
	${f.comment!f.propertyName} <rich:text name="${f.propertyName}" value="${r"${param."}${f.propertyName}}"/>
</#if></#list>
<rich:button type="submit" value="查询"/>
</form>
</body>
</html>
