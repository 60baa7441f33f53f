<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="rich" uri="/rmp-tags" %>
<!DOCTYPE html>
<html>
<head><meta http-equiv="Content-Type" content="text/html; charset=UTF-8"><title>${entity.queryTrans.transName!}</title></head>
<body>
<form action="${r"${pageContext.request.contextPath}"}/metaModelXml_query.action" method="post">
<input type="hidden" name="modelName" value="${entity.model.modelName}"/>
<input type="hidden" name="transId" value="${entity.queryTrans.transId}"/>
<#list entity.queryTrans.queryFields as q>
	${q.viewLabel!q.field.propertyName} <rich:text name="${q.field.propertyName}" value="${r"${param."}${q.field.propertyName}}"/>
</#list>
<rich:button type="submit" value="查询"/>
</form>
</body>
</html>
