<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>报表</title>
</head>
<body>
<%-- RunqianReportAction.toReport: the report named by the request (report) for the user's organ (orgCode). The
     Runqian report engine (its tag library, licence and .raq files) is not part of this program, so the page
     says what it would show. --%>
<h3>报表 <span id="report"><c:out value="${report}"/></span></h3>
<p>机构代码 <span id="orgCode"><c:out value="${orgCode}"/></span></p>
<p id="engine">润乾报表引擎不存在：此处将显示报表 <c:out value="${report}"/>，参数 orgCode=<c:out value="${orgCode}"/>。</p>
</body>
</html>
