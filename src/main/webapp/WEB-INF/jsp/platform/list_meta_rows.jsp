<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="rich" uri="/rmp-tags" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><c:out value="${queryTrans.transName}"/></title>
</head>
<body>
<%-- Rows of a model through *.do (MetaModelCrudController, MetaModelXmlController: query) --%>
<c:set var="pre" value="?method="/><c:set var="suf" value="&"/>
<%@ include file="/WEB-INF/jsp/platform/rows.jspf" %>
</body>
</html>
