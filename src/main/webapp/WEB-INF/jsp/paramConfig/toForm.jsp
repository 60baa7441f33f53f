<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="rich" uri="/rmp-tags" %>
<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>参数</title>
<rich:script src="js/jquery.min.js"/>
<script type="text/javascript">
function save() {
	$.post('paramConfig_saveParam.action', $('#paramForm').serialize(), function(r) {
		if (r == 'ok') location.href = 'paramConfig_execute.action'; else alert(r);
	});
}
</script>
</head>
<body>
<%-- ParamConfigAction.toForm: request attribute paramconfig; saveParam binds uuid, paramId, paramValue, status --%>
<form id="paramForm">
	<rich:hidden name="uuid" value="${paramconfig.uuid}"/>
	<p>参数名 <rich:text id="paramId" name="paramId" value="${paramconfig.paramId}"/></p>
	<p>参数值 <rich:text id="paramValue" name="paramValue" value="${paramconfig.paramValue}"/></p>
	<p>状态 <rich:select name="status">
		<rich:option value="1" text="启用"/>
		<rich:option value="0" text="停用" selected="${paramconfig.status == '0'}"/>
	</rich:select></p>
	<rich:button value="保存" onclick="save()"/>
	<rich:button value="返回" onclick="location.href='paramConfig_execute.action'"/>
</form>
</body>
</html>
