<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="rich" uri="/rmp-tags" %>
<% request.setAttribute("exampleItems", new String[] { "二", "三" });
	request.setAttribute("exampleDay", new java.util.GregorianCalendar(2026, 0, 2).getTime()); %>
<%-- The tag library's example: each tag of rmp.tld (and messageView) once --%>
<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>标签示例</title>
<rich:css src="css/easyui.css"/>
<rich:script src="js/jquery.min.js"/>
<rich:script src="js/jquery.easyui.min.js"/>
<rich:script src="js/rmplatform.js"/>
</head>
<body>
<rich:sysadmin type="login" fontSize="20"/>
<h2><rich:messageView value="sys.boolean.1"/> / <rich:dictMsg dictId="sys.boolean" value="0"/></h2>

<rich:form id="exampleForm" url="tag_getModels.action" success="alert(args)">
	<rich:label id="exampleLabel" forId="exampleText" value="${exampleDay}" format="yyyy-MM-dd"/> <rich:text id="exampleText" name="text" value="abc" required="true"/>
	<rich:password id="examplePassword" name="password"/>
	<rich:hidden id="exampleHidden" name="hidden" value="1"/>
	<rich:hiddenData id="exampleData" name="data" item="${pageContext.request.contextPath}"/>
	<rich:textarea id="exampleTextarea" name="textarea" rows="2" cols="20">多行文本</rich:textarea>
	<rich:select id="exampleSelect" name="select" nullText="请选择">
		<rich:option value="1" text="一"/>
		<rich:options items="${exampleItems}"/>
	</rich:select>
	<rich:dictSelect id="exampleDict" name="dict" dictId="sys.boolean" value="1"/>
	<rich:radio id="exampleRadio" name="radio" value="1" text="单选"/>
	<rich:checkbox id="exampleCheckbox" name="checkbox" value="1" text="复选"/>
	<rich:combotree id="exampleTree" name="menuId" service="menuService.findMenuAll()"
		textField="menuName" idField="menuId" parentField="parentMenu" width="200"/>
	<rich:date id="exampleDate" name="date" value="2026-01-02" srcFormat="yyyy-MM-dd" format="yyyy-MM-dd"/>
	<rich:button id="exampleButton" value="打开对话框" onclick="exampleDialog.open()"/>
	<rich:officeControlButton id="exampleOffice" name="文档" showWay="2" mode="0"/>
</rich:form>

<rich:dialog id="exampleDialog" title="对话框" width="300px" height="150px" closed="false">
	<rich:dialogToolbar text="关闭" iconCls="icon-cancel" onClick="exampleDialog.close()"/>
	对话框内容
</rich:dialog>

<rich:menu id="exampleMenu">
	<rich:menuItem text="菜单项"/>
</rich:menu>

<rich:accordion id="exampleAccordion" width="300px" height="120px">
	<rich:accordionItem title="折叠面板">面板内容</rich:accordionItem>
</rich:accordion>

<rich:tab id="exampleTab" width="400" height="100">
	<div title="第一页">第一页内容</div>
	<div title="第二页">第二页内容</div>
</rich:tab>

<rich:dataGrid id="exampleGrid" url="operationLog_findAllOperationLog.action" title="操作日志" width="800px"
	height="260px" pagination="true" rownumbers="true" editable="true" sortImpl="REMOTE_SORT">
	<rich:gridToolbar text="刷新" iconCls="icon-reload" onClick="exampleGrid.reload()"/>
	<rich:gridToolbarUpload id="exampleGridUpload" text="导入" url="operationLog_findAllOperationLog.action"/>
	<rich:gridColumn field="logName" title="日志" width="100"><rich:editorValidatebox required="true"/></rich:gridColumn>
	<rich:mergeHead title="操作人">
		<rich:gridColumn field="userName" title="用户名" width="100">
			<rich:editorCombobox url="tag_getModels.action?service=menuService&method=findMenuAll&textField=menuName&valueField=menuId"
				valueField="menuId" textField="menuName" editable="true" panelWidth="200"/>
		</rich:gridColumn>
		<rich:gridColumn field="userRealName" title="姓名" width="100">
			<rich:editorPopTree url="tag_getModels.action?service=menuService&method=findMenuAll&textField=menuName&idField=menuId&parentField=parentMenu"
				idField="menuId" pIdField="parentMenu" textField="menuName"/>
		</rich:gridColumn>
	</rich:mergeHead>
	<rich:gridColumnsDynamic titles="[机构,客户端]" fields="[userOrgName,clientIp]" width="100"/>
	<rich:gridColumn field="operateTime" title="时间" width="150"><rich:editorDate hasTime="true" format="yyyy-MM-dd"/></rich:gridColumn>
	<rich:gridColumn field="logId" title="编号" width="60"><rich:editorNumberZoom zoom="100"/></rich:gridColumn>
</rich:dataGrid>

<rich:upload id="exampleUpload" url="operationLog_findAllOperationLog.action"/>
</body>
</html>
