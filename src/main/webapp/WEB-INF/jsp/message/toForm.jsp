<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="rich" uri="/rmp-tags" %>
<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>消息</title>
<rich:css src="css/easyui.css"/>
<rich:script src="js/jquery.min.js"/>
<rich:script src="js/jquery.easyui.min.js"/>
<rich:script src="js/rmplatform.js"/>
<script type="text/javascript">
// the message's attachments (attachobj: JSON array of Attachment, empty for a new message); saving keeps their links
var attachments = [<c:out value="${attachobj}" escapeXml="false"/>][0] || [];
function showAttachments() {
	$('#attachments').empty();
	$.each(attachments, function(i, a) {
		$('#attachments').append($('<li>').append($('<a>').attr('href', 'message_downloadAttach.action?attachId=' + a.attachId).text(a.sfilename))
			.append(' (' + (a.filesize == null ? '-' : a.filesize) + ')'));
	});
	$('input[name=attachids]').val($.map(attachments, function(a) { return a.attachId; }).join(','));
}
$(showAttachments);
// the chosen file goes to message_uploadAttach (Struts upload, field "upload"), which answers "ok,<attachId>" or why it is refused
function uploadAttach(input) {
	var file = input.files[0], data = new FormData();
	data.append('upload', file);
	$.ajax({url: 'message_uploadAttach.action', type: 'POST', data: data, processData: false, contentType: false, success: function(r) {
		if (r.indexOf('ok,') == 0) { attachments.push({attachId: r.substring(3), sfilename: file.name, filesize: file.size}); showAttachments(); } else alert(r);
	}});
	input.value = '';
}
function save() {
	$.post('message_saveMessage.action', $('#messageForm').serialize(), function(r) {
		if (r.indexOf('ok,') == 0) location.href = 'message_execute.action'; else alert(r);
	});
}
</script>
</head>
<body>
<%-- MessageAction.toForm: message, attachobj, sizelimit, filetype; uploadAttach stores a file; saveMessage binds the Message fields, attachids, functype --%>
<form id="messageForm">
	<rich:hidden name="messId" value="${message.messId}"/>
	<rich:hidden name="attachids" value=""/>
	<rich:hidden name="functype" value="message"/>
	<p>标题 <rich:text id="messTitle" name="messTitle" value="${message.messTitle}" size="60"/></p>
	<p>类型 <rich:text id="messType" name="messType" value="${message.messType}"/></p>
	<p>开始时间 <rich:date id="startDate" name="startDate" value="${message.startDate}" hasTime="true" format="yyyy-MM-dd"/>
		结束时间 <rich:date id="endDate" name="endDate" value="${message.endDate}" hasTime="true" format="yyyy-MM-dd"/></p>
	<p>状态 <rich:select name="status">
		<rich:option value="0" text="未发布"/>
		<rich:option value="1" text="发布" selected="${message.status == '1'}"/>
	</rich:select></p>
	<p>内容<br><rich:textarea name="messContent" rows="8" cols="80">${message.messContent}</rich:textarea></p>
	<p>附件 (大小限制 <span id="sizelimit"><c:out value="${sizelimit}"/></span>, 类型 <span id="filetype"><c:out value="${filetype}"/></span>)</p>
	<ul id="attachments"></ul>
	<p>上传附件 <input type="file" id="upload" onchange="uploadAttach(this)"></p>
	<rich:button value="保存" onclick="save()"/>
	<rich:button value="返回" onclick="location.href='message_execute.action'"/>
</form>
</body>
</html>
