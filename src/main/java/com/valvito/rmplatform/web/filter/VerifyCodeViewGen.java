/*
 * Produces and checks a login image captcha through the HTTP session. getVerifyImage creates a
 * four-character code, stores it under "verifyCode", and returns it drawn as a distorted image.
 * validateCode compares a submitted code with that session value and records "1" or "0" under
 * "verifyResult". The session attribute is the only link between the two calls, so without an
 * earlier image in the same session, validation yields "0".
 */
package com.valvito.rmplatform.web.filter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class VerifyCodeViewGen {

	/**
	 * 生成验证码并存入session，返回验证码图片
	 */
	public static BufferedImage getVerifyImage(HttpServletRequest httpRequest, HttpServletResponse httpResponse) {

		String verifyCode = generateCode();

		HttpSession session = httpRequest.getSession();
		session.setAttribute("verifyCode", verifyCode);
		// The client's "time" parameter is stored as given. setDateHeader takes milliseconds since
		// the epoch, so an Expires of 300 is a moment already past.
		session.setAttribute("verifyTime", httpRequest.getParameter("time"));
		httpResponse.setDateHeader("Expires", 300);

		return generateImg(verifyCode);
	}

	/**
	 * 校验验证码，结果写入session的verifyResult
	 */
	public static void validateCode(HttpServletRequest httpRequest, HttpServletResponse httpResponse) {
		HttpSession session = httpRequest.getSession();

		String isusecheckcode = httpRequest.getParameter("usecheckcode");
		// Validation runs only when usecheckcode is "true" in any letter case; otherwise neither
		// the session nor the response is touched.
		if ("true".equalsIgnoreCase(isusecheckcode)) {
			String cachecode = (String)session.getAttribute("verifyCode");

			String curcode = httpRequest.getParameter("verifyCode");
			try {
				// A missing or empty code on either side counts as a mismatch. The comparison
				// ignores case, so a stored "aB3x" accepts "AB3X", and both outcomes reply with a
				// script that sends the browser back one page.
				if(cachecode == null || curcode == null || cachecode.equals("") || curcode.equals("")
					|| !cachecode.equalsIgnoreCase(curcode)){
					session.setAttribute("verifyResult", "0");
					httpResponse.getOutputStream().print("<script>window.history.go(-1);</script>");

				}else if (cachecode.equalsIgnoreCase(curcode)) {
					//验证通过
					session.setAttribute("verifyResult", "1");
					httpResponse.getOutputStream().print("<script>window.history.go(-1);</script>");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static String generateCode() {

		String chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
		Random random = new SecureRandom();

		int resultLength = 4;       //验证码结果长度

		String result = "";
		for (int i=1; i <= resultLength; i++) {
			// Each of the four characters is drawn independently by SecureRandom from the chars
			// string.
			int pos = random.nextInt(chars.length() - 2);
			String content = chars.substring(pos, pos + 1);
			result += content;
		}

		return result;
	}

	private static BufferedImage generateImg(String code) {
		// A clock-seeded Random drives every color, line and angle in the image.
		Random random = new Random(System.currentTimeMillis());

		int width = 72;
		int height = 24;
		Graphics2D graphics = null;

		// create the image
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		graphics = image.createGraphics();

		//set the color
		Color color = new Color(128 + random.nextInt(127), 128 + random.nextInt(127), 128 + random.nextInt(127));
		graphics.setColor(color);
		// set the  rect
		graphics.fillRect(1, 1, width - 1, height - 1);

		//set random line color
		int lineNumber = 10 + random.nextInt(6);
		for (int i=0; i < lineNumber; i++) {
			int x1 = random.nextInt(width);
			int x2 = random.nextInt(width);
			int y1 = random.nextInt(height);
			int y2 = random.nextInt(height);
			graphics.setColor(new Color(random.nextInt(255), random.nextInt(255), random.nextInt(255)));
			graphics.drawLine(x1, y1, x2, y2);
		}

		//set font fuction value
		Font font = new Font("Arial", Font.BOLD, 20);
		graphics.setFont(font);
		int w = graphics.getFontMetrics().stringWidth(code);
		int ascent = graphics.getFontMetrics().getMaxAscent();
		// The string is centered by its measured width, then moved 7 pixels left; for w = 48, x
		// starts at (72 - 48) / 2 - 7 = 5.
		int x = (width - w) / 2 - 3 - 4;
		int y = (height / 2) + (ascent / 2) - 3;

		//draw each character with a random rotation
		for (int index=0; index < 4; index++) {
			graphics.setColor(new Color(random.nextInt(127), random.nextInt(127), random.nextInt(127)));
			double theta = random.nextInt(45) * Math.PI / 180;
			String content = String.valueOf(code.charAt(index));
			graphics.rotate(theta, x, y);
			graphics.drawString(content, x, y);
			graphics.rotate(-theta, x, y);
			x = x + (w / 4) + 2;
		}

		if (graphics != null) {
			graphics.dispose();
		}
		return image;
	}
}
