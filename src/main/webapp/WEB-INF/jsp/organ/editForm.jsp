<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="rich" uri="/rmp-tags" %>
<c:set var="ctx" value="${pageContext.request.contextPath}"/>
<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>机构</title>
<rich:script src="js/jquery.min.js"/>
</head>
<body>
<%-- OrganAction.toForm: a new organ or the organ to edit (detail, with its parent); saved by organ_saveForm --%>
<form id="organForm">
	<input type="hidden" name="orgId" value="<c:out value="${detail.orgId}"/>"/>
	<input type="hidden" name="parentOrganIdOld" value="<c:out value="${detail.parentOrgan.orgId}"/>"/>
	<input type="hidden" name="status" value="<c:out value="${detail.status}"/>"/>
	<input type="hidden" name="orgSeq" value="<c:out value="${detail.orgSeq}"/>"/>
	<input type="hidden" name="startDate" value="<c:out value="${detail.startDate}"/>"/>
	<input type="hidden" name="createTime" value="<c:out value="${detail.createTime}"/>"/>
	<input type="hidden" name="createUser" value="<c:out value="${detail.createUser}"/>"/>
	<table>
		<tr><td>机构代码</td><td><input type="text" name="orgCode" value="<c:out value="${detail.orgCode}"/>" <c:if test="${not empty detail}">readonly</c:if>/></td></tr>
		<tr><td>机构名称</td><td><input type="text" name="orgName" value="<c:out value="${detail.orgName}"/>"/></td></tr>
		<tr><td>机构等级</td><td><select id="orgLevel" onchange="parentsOfLevel(this.value)">
			<option value="">全部上级机构</option><option value="1">1 分行</option><option value="2">2 支行</option><option value="3">3</option>
		</select></td></tr>
		<tr><td>上级机构</td><td><select id="parentOrganId" name="parentOrganId"><option value=""></option></select></td></tr>
		<tr><td>机构类型</td><td><input type="text" name="orgType" value="<c:out value="${detail.orgType}"/>"/></td></tr>
		<tr><td>机构级别</td><td><input type="text" name="orgDegree" value="<c:out value="${detail.orgDegree}"/>"/></td></tr>
		<tr><td>地址</td><td><input type="text" name="orgAddr" value="<c:out value="${detail.orgAddr}"/>"/></td></tr>
		<tr><td>邮政编码</td><td><input type="text" name="zipCode" value="<c:out value="${detail.zipCode}"/>"/></td></tr>
		<tr><td>联系人</td><td><input type="text" name="linkman" value="<c:out value="${detail.linkman}"/>"/></td></tr>
		<tr><td>联系电话</td><td><input type="text" name="linktel" value="<c:out value="${detail.linktel}"/>"/></td></tr>
		<tr><td>邮箱</td><td><input type="text" name="email" value="<c:out value="${detail.email}"/>"/></td></tr>
		<tr><td>网址</td><td><input type="text" name="weburl" value="<c:out value="${detail.weburl}"/>"/></td></tr>
		<tr><td>备注</td><td><input type="text" name="remark" value="<c:out value="${detail.remark}"/>"/></td></tr>
	</table>
	<button type="button" onclick="save()">保存</button> <a href="${ctx}/organ_execute.action">返回</a>
</form>
<script type="text/javascript">
var parentId = '<c:out value="${detail.parentOrgan.orgId}"/>';
function fill(organs) {
	$('#parentOrganId option:gt(0)').remove();
	$.each(organs, function(i, o) { $('#parentOrganId').append($('<option/>').val(o.orgId).text(o.orgName)); });
	$('#parentOrganId').val(parentId);
}
// all the user's organs, or the active organs one level above the chosen level
$.getJSON('${ctx}/organ_ogranTree4Form.action', fill);
function parentsOfLevel(level) {
	$.getJSON('${ctx}/organ_' + (level ? 'getOrgansByOrgLevel' : 'ogranTree4Form') + '.action', {orgLevel: level}, fill);
}
function save() {
	var f = $('#organForm');
	var code = $.trim(f.find('[name=orgCode]').val());
	if (code == '' || $.trim(f.find('[name=orgName]').val()) == '') { alert('机构名、机构号都不能空'); return; }
	if (!f.find('[name=orgId]').val() && $.ajax({url: '${ctx}/organ_checkOrgCode.action', data: {orgCode: code}, async: false}).responseText == '1') {
		alert('机构号已存在'); return;
	}
	$.post('${ctx}/organ_saveForm.action', f.serialize(), function(r) {
		if (r == '1') location.href = '${ctx}/organ_execute.action'; else alert(r);
	});
}
</script>
</body>
</html>
