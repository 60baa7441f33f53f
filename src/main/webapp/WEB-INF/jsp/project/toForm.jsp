<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="fmt" uri="http://java.sun.com/jsp/jstl/fmt" %>
<%@ taglib prefix="rich" uri="/rmp-tags" %>
<%-- Project form (ProjectAction.toForm, loaded into the list page): detail, dbtype, selectedUsers; posts to saveForm,
     the grant form to saveMgrUsers --%>
<fmt:formatDate var="asOfDate" value="${detail.asOfDate}" pattern="yyyy-MM-dd"/>
<rich:form id="projectForm" url="project_saveForm.action" success="projectSaved(data)">
	<rich:hidden name="projectId" value="${detail.projectId}"/>
	<rich:hidden name="lockFlg" value="${detail.lockFlg}"/>
	<rich:hidden name="useFlg" value="${detail.useFlg}"/>
	<rich:hidden name="useSum" value="${detail.useSum}"/>
	<rich:hidden name="syncCompleteFlag" value="${detail.syncCompleteFlag}"/>
	<rich:hidden name="asOfDate" value="${asOfDate}"/>
	<table>
		<tr><td>工程名称</td><td><rich:text name="projectName" value="${detail.projectName}" required="true"/></td></tr>
		<tr><td>类型</td><td><rich:select name="projectType">
			<rich:option value="0" text="主工程" selected="${detail.projectType == '0'}"/>
			<rich:option value="1" text="子工程" selected="${detail.projectType == '1'}"/>
		</rich:select></td></tr>
		<tr><td>上级工程</td><td><rich:select id="parentProject" name="parentProject" onchange="checkParent(this.value)"/></td></tr>
		<tr><td>数据库用户</td><td><rich:text id="dbUserName" name="dbUserName" value="${detail.dbUserName}" required="true"
			readonly="${not empty detail.projectId}" onblur="checkDbUserName(this.value)"/> (${dbtype})</td></tr>
		<tr><td>数据库密码</td><td><rich:password name="dbUserPwd" value="${detail.dbUserPwd}" required="true"/></td></tr>
		<tr><td>同步标识</td><td><rich:text name="syncFlag" value="${detail.syncFlag}"/></td></tr>
		<tr><td>备注</td><td><rich:text name="projectRemark" value="${detail.projectRemark}"/></td></tr>
		<tr><td>创建人</td><td><c:out value="${detail.createUser}"/></td></tr>
	</table>
	<rich:button id="projectSave" type="submit" value="保存"/>
</rich:form>

<c:if test="${not empty detail.projectId}">
<c:set var="userIds"><c:forEach items="${selectedUsers}" var="u" varStatus="s">${s.index > 0 ? ',' : ''}${u.userId}</c:forEach></c:set>
<rich:form id="grantForm" url="project_saveMgrUsers.action" success="projectSaved(data)">
	<rich:hidden name="projectId" value="${detail.projectId}"/>
	<rich:hidden name="mgrIdOlds" value="${userIds}"/>
	授权用户(用户编号，逗号分隔) <rich:text name="mgrIds" value="${userIds}"/>
	<c:forEach items="${selectedUsers}" var="u"><c:out value="${u.realName}"/> </c:forEach>
	<rich:button id="grantSave" type="submit" value="保存授权"/>
</rich:form>
</c:if>

<script type="text/javascript">
$.getJSON('project_projectTree.action', function (list) {
	$.each(list, function (i, p) {
		$('<option>').val(p.projectId).text(p.projectName)
			.prop('selected', String(p.projectId) == '${detail.parentProject.projectId}').appendTo('#parentProject');
	});
});
function checkParent(id) {
	if (id) {
		$.post('project_canBeSelect.action', {currProjectId: '${detail.projectId}', selectProjectId: id}, function (r) {
			if (r == 'false') { alert('不能选择本工程或其下级工程'); $('#parentProject').val(''); }
		}, 'text');
	}
}
function checkDbUserName(name) {
	if (name && !'${detail.projectId}') {
		$.post('project_checkDbUserName.action', {dbUserName: name}, function (r) {
			if (r != '0') { alert(r == '1' ? '该数据库用户已被工程使用' : '不能使用系统的数据库用户'); }
		}, 'text');
	}
}
function projectSaved(data) {
	alert(data == '1' ? '保存成功' : data);
	$('#projectGrid').datagrid('reload');
	return true;
}
</script>
