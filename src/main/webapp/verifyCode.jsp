<%@ page contentType="image/png" import="java.awt.image.BufferedImage,javax.imageio.ImageIO,com.valvito.rmplatform.web.filter.VerifyCodeViewGen" %><%
	// Verify-code image of the login page: VerifyCodeViewGen keeps the code in the session ("verifyCode").
	response.setHeader("Pragma", "no-cache");
	response.setHeader("Cache-Control", "no-cache");
	BufferedImage image = VerifyCodeViewGen.getVerifyImage(request, response);
	out.clear();
	out = pageContext.pushBody();
	ImageIO.write(image, "png", response.getOutputStream());
%>
