<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><c:out value="${notice.noticeTitle}"/></title>
</head>
<body>
<%-- NoticeAction.showNoticeDetail: request attribute notice --%>
<h3 id="noticeTitle"><c:out value="${notice.noticeTitle}"/></h3>
<p><c:out value="${notice.user.realName}"/> <c:out value="${notice.pubDate}"/>
	(<c:out value="${notice.startDate}"/> - <c:out value="${notice.endDate}"/>)</p>
<div id="noticeContent"><c:out value="${notice.noticeContent}"/></div>
</body>
</html>
