<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta http-equiv="Content-Type" content="text/html; charset=UTF-8"><title>${entity.model.comment!}</title></head>
<body>
<table>
<#list entity.model.fields as f><#if f.useFlag! == "1">
	<tr><td>${f.comment!f.propertyName}</td><td><c:out value="${r"${detail."}${f.propertyName}}"/></td></tr>
</#if></#list>
</table>
</body>
</html>
