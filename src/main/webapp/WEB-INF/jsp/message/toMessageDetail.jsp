<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><c:out value="${message.messTitle}"/></title>
</head>
<body>
<%-- MessageAction.showMessageDetail: message, attachment (JSON array of Attachment, or empty) --%>
<h3 id="messTitle"><c:out value="${message.messTitle}"/></h3>
<p><c:out value="${message.user.realName}"/> <c:out value="${message.pubDate}"/>
	(<c:out value="${message.startDate}"/> - <c:out value="${message.endDate}"/>)</p>
<div id="messContent"><c:out value="${message.messContent}"/></div>
<ul id="attachments"></ul>
<script type="text/javascript">
var attachments = [<c:out value="${attachment}" escapeXml="false"/>][0] || [];
for (var i = 0; i < attachments.length; i++) {
	var li = document.createElement('li'), a = document.createElement('a');
	a.href = 'message_downloadAttach.action?attachId=' + attachments[i].attachId;
	a.appendChild(document.createTextNode(attachments[i].sfilename));
	li.appendChild(a);
	li.appendChild(document.createTextNode(' (' + (attachments[i].filesize == null ? '-' : attachments[i].filesize) + ')'));
	document.getElementById('attachments').appendChild(li);
}
</script>
</body>
</html>
