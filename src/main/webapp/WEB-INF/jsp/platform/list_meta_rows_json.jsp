<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="rich" uri="/rmp-tags" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title><c:out value="${titleName}"/></title>
<rich:css src="css/easyui.css"/><rich:script src="js/jquery.min.js"/><rich:script src="js/jquery.easyui.min.js"/>
<rich:script src="js/rmplatform.js"/>
</head>
<body>
<%-- MetaModelXmlJsonController.query: the grid reads its rows from query2 (page, rows); listFieldTitleJson holds the EasyUI columns --%>
<c:set var="pk" value="${queryTrans.model.primaryKey}"/>
<c:set var="mq" value="modelName=${param.modelName}"/>
<rich:dataGrid id="rows" title="${titleName}" url="?method=query2&${mq}" pagination="true" singleSelect="true" idField="${pk}">
	<c:forEach items="${queryTrans.listFields}" var="lf"><rich:gridColumn field="${lf.field.propertyName}" title="${lf.viewLabel}" hidden="${lf.viewType == 'hidden'}"/></c:forEach>
	<rich:gridToolbar text="新增" iconCls="icon-add" onClick="location.href='?method=toForm&${mq}'"/>
	<rich:gridToolbar text="编辑" iconCls="icon-edit" onClick="var r = $('#rows').datagrid('getSelected'); if (r) location.href='?method=toForm&${mq}&${pk}=' + r['${pk}']"/>
	<rich:gridToolbar text="删除" iconCls="icon-remove" onClick="var r = $('#rows').datagrid('getSelected'); if (r) $.post('?method=removeListItem&${mq}&${pk}=' + r['${pk}'], function() { $('#rows').datagrid('reload'); })"/>
</rich:dataGrid>
</body>
</html>
