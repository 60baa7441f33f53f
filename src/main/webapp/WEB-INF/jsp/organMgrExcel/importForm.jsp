<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>机构导入导出</title>
</head>
<body>
<%-- Organ Excel (OrganMgrExcelAction): export, empty template, and the import (Struts file upload, field "upload") --%>
<p><a href="${ctx}/organMgrExcel_exportOrganExcel.action">导出机构</a>
	<a href="${ctx}/organMgrExcel_exportOrganExcel.action?exportTemplate=1">导出模板</a></p>
<form method="post" enctype="multipart/form-data" action="${ctx}/organMgrExcel_importOrganExcel.action" target="importResult">
	导入机构 <input type="file" name="upload"/> <input type="submit" value="导入"/>
</form>
<iframe name="importResult" style="width:100%;height:80px;border:0"></iframe>
</body>
</html>
