<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="rich" uri="/rmp-tags" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>用户信息</title>
<rich:script src="js/jquery.min.js"/>
</head>
<body>
<%-- UserAction.toForm: new user, or the user "user" (password shown as "password", which save keeps as it was) --%>
<form id="userForm" method="post" action="${ctx}/user_save.action" onsubmit="return save(this)">
	<input type="hidden" name="userId" value="<c:out value="${user.userId}"/>"/>
	<%-- kept as they are: the save builds the user from the posted fields --%>
	<input type="hidden" name="status" value="<c:out value="${user.status}"/>"/>
	<input type="hidden" name="isFirstLogin" value="<c:out value="${user.isFirstLogin}"/>"/>
	<input type="hidden" name="loginNum" value="<c:out value="${user.loginNum}"/>"/>
	<input type="hidden" name="pwdErrorNum" value="<c:out value="${user.pwdErrorNum}"/>"/>
	<input type="hidden" name="oldPwd" value="<c:out value="${user.oldPwd}"/>"/>
	<input type="hidden" name="hisPwd" value="<c:out value="${user.hisPwd}"/>"/>
	<input type="hidden" name="createUser" value="<c:out value="${user.createUser}"/>"/>
	<input type="hidden" name="createTime" value="<c:out value="${user.createTime}"/>"/>
	<input type="hidden" name="lastLoginTime" value="<c:out value="${user.lastLoginTime}"/>"/>
	<input type="hidden" name="pwdModifyTime" value="<c:out value="${user.pwdModifyTime}"/>"/>
	<table>
		<tr><td>用户名</td><td><input name="userName" value="<c:out value="${user.userName}"/>" onchange="checkName(this)"
			<c:if test="${not empty user}">readonly</c:if>/> <span id="nameMsg"></span></td></tr>
		<tr><td>密码</td><td><input type="password" name="password" value="<c:out value="${user.password}"/>"/></td></tr>
		<tr><td>姓名</td><td><input name="realName" value="<c:out value="${user.realName}"/>"/></td></tr>
		<tr><td>机构</td><td><select name="orgId" id="orgId" data-value="<c:out value="${user.org.orgId}"/>"><option value=""></option></select></td></tr>
		<tr><td>状态</td><td><select name="userFlg"><option value="1">可用</option>
			<option value="0" <c:if test="${user.userFlg == '0'}">selected</c:if>>锁定</option></select></td></tr>
		<tr><td>部门号</td><td><input name="deptId" value="<c:out value="${user.deptId}"/>"/></td></tr>
		<tr><td>员工编号</td><td><input name="empNo" value="<c:out value="${user.empNo}"/>"/></td></tr>
		<tr><td>身份证号</td><td><input name="idcard" value="<c:out value="${user.idcard}"/>"/></td></tr>
		<tr><td>邮件</td><td><input name="email" value="<c:out value="${user.email}"/>"/></td></tr>
		<tr><td>办公电话</td><td><input name="officePhone" value="<c:out value="${user.officePhone}"/>"/></td></tr>
		<tr><td>移动电话</td><td><input name="mobilePhone" value="<c:out value="${user.mobilePhone}"/>"/></td></tr>
		<tr><td>家庭电话</td><td><input name="famliyPhone" value="<c:out value="${user.famliyPhone}"/>"/></td></tr>
		<tr><td>备注</td><td><input name="remark" value="<c:out value="${user.remark}"/>"/></td></tr>
		<c:if test="${isLdap == '1'}">
		<tr><td>LDAP用户</td><td><select name="isLdap"><option value="0">否</option>
			<option value="1" <c:if test="${user.isLdap == '1'}">selected</c:if>>是</option></select></td></tr>
		</c:if>
	</table>
	<input type="submit" value="保存"/> <a href="${ctx}/user_execute.action">返回</a>
</form>
<script type="text/javascript">
var ctx = '${ctx}';
function checkName(input) {
	$.post(ctx + '/user_checkUserName.action', {userName: input.value}, function(r) {
		$('#nameMsg').text(r == '1' ? '用户名已存在' : '');
	});
}
function save(form) {
	if (!form.userName.value || !form.orgId.value) { alert('用户名和机构不能为空'); return false; }
	var used = !form.userName.readOnly && $.ajax({url: ctx + '/user_checkUserName.action', data: {userName: form.userName.value}, async: false}).responseText;
	if (used == '1') { alert('用户名已存在'); return false; }
	$.post(form.action, $(form).serialize(), function(r) {
		if (r == '1') { location.href = ctx + '/user_execute.action'; } else { document.body.innerHTML = r; }
	});
	return false;
}
$.getJSON(ctx + '/organ_ogranTree4Form.action', function(orgs) {
	var sel = $('#orgId');
	$.each(orgs, function(i, o) { sel.append($('<option/>').val(o.orgId).text(o.orgName)); });
	sel.val(sel.data('value'));
});
</script>
</body>
</html>
