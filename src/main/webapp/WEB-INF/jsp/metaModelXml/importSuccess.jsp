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
<%-- MetaModelXmlAction.changeImport: rowCount is the import's summary --%>
<p id="rowCount"><c:out value="${rowCount}"/></p>
<a href="${ctx}/metaModelXml_query.action?modelName=<c:out value="${param.modelName}"/>">返回</a>
</body>
</html>
