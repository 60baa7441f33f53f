<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="rich" uri="/rmp-tags" %>
<%-- OfficeAction.getFile: the document of the officeControlButton's parameters in the NTKO control --%>
<!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>文档</title>
</head>
<body>
<rich:officeControl/>
</body>
</html>
