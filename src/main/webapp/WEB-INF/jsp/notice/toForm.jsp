<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="rich" uri="/rmp-tags" %>
<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>通知公告</title>
<rich:css src="css/easyui.css"/>
<rich:script src="js/jquery.min.js"/>
<rich:script src="js/jquery.easyui.min.js"/>
<rich:script src="js/rmplatform.js"/>
<script type="text/javascript">
// the organs of the user's organ and below, ticked where the notice is linked (NoticeAction.loadNoticeOrganTree)
$(function() {
	$.getJSON('notice_loadNoticeOrganTree.action', {noticeId: $('input[name=noticeId]').val()}, function(organs) {
		$.each(organs, function(i, o) {
			$('#organs').append($('<label>').append($('<input type="checkbox">').val(o.orgId).prop('checked', o.checked)).append(o.orgName + ' '));
		});
	});
});
function save() {
	$('input[name=organId]').val($.map($('#organs :checked'), function(c) { return c.value; }).join(','));
	$.post('notice_saveNotice.action', $('#noticeForm').serialize(), function(r) {
		if (r == 'ok') location.href = 'notice_execute.action'; else alert(r);
	});
}
</script>
</head>
<body>
<%-- NoticeAction.toForm: notice, organId, organName; saveNotice binds the Notice fields and organId (comma list) --%>
<form id="noticeForm">
	<rich:hidden name="noticeId" value="${notice.noticeId}"/>
	<rich:hidden name="organId" value="${organId}"/>
	<p>标题 <rich:text id="noticeTitle" name="noticeTitle" value="${notice.noticeTitle}" size="60"/></p>
	<p>类型 <rich:text id="noticeType" name="noticeType" value="${notice.noticeType}"/></p>
	<p>开始时间 <rich:date id="startDate" name="startDate" value="${notice.startDate}" hasTime="true" format="yyyy-MM-dd"/>
		结束时间 <rich:date id="endDate" name="endDate" value="${notice.endDate}" hasTime="true" format="yyyy-MM-dd"/></p>
	<p>状态 <rich:select name="status">
		<rich:option value="0" text="未发布"/>
		<rich:option value="1" text="发布" selected="${notice.status == '1'}"/>
	</rich:select></p>
	<p>内容<br><rich:textarea name="noticeContent" rows="8" cols="80">${notice.noticeContent}</rich:textarea></p>
	<p>发布机构 (<c:out value="${organName}"/>)<br><span id="organs"></span></p>
	<rich:button value="保存" onclick="save()"/>
	<rich:button value="返回" onclick="location.href='notice_execute.action'"/>
</form>
</body>
</html>
