<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fn" uri="http://java.sun.com/jsp/jstl/functions" %>
<%@ taglib prefix="rich" uri="/rmp-tags" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><c:out value="${queryTrans.transName}"/></title>
</head>
<body>
<%-- Rows of a model (MetaModelCrudAction.query: XML service, model from the database engine) --%>
<c:set var="pre" value="${ctx}/metaModelCrud_"/><c:set var="suf" value=".action?"/><c:set var="extraButtons" value="${fn:split('download:导出', ',')}"/>
<%@ include file="/WEB-INF/jsp/platform/rows.jspf" %>
</body>
</html>
