<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="rich" uri="/rmp-tags" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>导入</title>
</head>
<body>
<%-- Excel import of a model's rows (MetaModelXmlAction.toImportForm sets modelName); importMode 1 empties the table first --%>
<form id="importForm" action="${ctx}/metaModelXml_changeImport.action" method="post" enctype="multipart/form-data">
	<input type="hidden" name="modelName" value="<c:out value="${modelName}"/>">
	<input type="file" name="file">
	<label><input type="radio" name="importMode" value="0" checked>追加</label>
	<label><input type="radio" name="importMode" value="1">清空后导入</label>
	<input type="submit" value="导入">
</form>
</body>
</html>
