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
<%-- Rows of a model stored in XML (metadata.web.MetaModelXmlAction.query; also the page genMenu menus open) --%>
<c:set var="pre" value="${ctx}/metaModelXml_"/><c:set var="suf" value=".action?"/><c:set var="extraButtons" value="${fn:split('removeAll:清空,download:导出,downloadTemplate:导入模板,toImportForm:导入', ',')}"/><c:set var="doViews" value="${fn:split('metaModelXml,metaModelXmlJson', ',')}"/>
<%@ include file="/WEB-INF/jsp/platform/rows.jspf" %>
</body>
</html>
