<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="rich" uri="/rmp-tags" %>
<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>门户</title>
</head>
<body>
<%-- PortalAction.toForm / toEditForm: portalId, por; save reads portalId, title, content, height, rowIndex, columnIndex, iconCls --%>
<form id="portalForm" method="post" action="portal_save.action">
	<rich:hidden name="portalId" value="${portalId}"/>
	<p>标题 <rich:text id="title" name="title" value="${por.title}"/></p>
	<p>高度 <rich:text id="height" name="height" value="${por.height}"/>
		行 <rich:text id="rowIndex" name="rowIndex" value="${por.rowIndex}" size="3"/>
		列 <rich:text id="columnIndex" name="columnIndex" value="${por.columnIndex}" size="3"/>
		图标 <rich:text id="iconCls" name="iconCls" value="${por.iconCls}"/></p>
	<p>内容 (HTML)<br><rich:textarea name="content" rows="8" cols="80">${por.content}</rich:textarea></p>
	<rich:button type="submit" value="保存"/>
	<rich:button value="返回" onclick="location.href='portal_execute.action'"/>
</form>
</body>
</html>
