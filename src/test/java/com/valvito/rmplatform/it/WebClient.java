package com.valvito.rmplatform.it;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** A browser-like client of the running webapp (started by the jetty plugin for the *IT tests): keeps its cookies. */
public class WebClient {

	/**
	 * -Drmp.url changes the base. Paths not starting with "http" get it prefixed.
	 */
	public static final String BASE = System.getProperty("rmp.url", "http://127.0.0.1:18080/rmplatform");

	/**
	 * Each client has its own cookie jar and so its own session. A null store means an in-memory
	 * default store.
	 */
	private final CookieManager cookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

	/**
	 * status, location, body and bytes describe only the last response; every call overwrites
	 * them.
	 */
	public int status;
	public String location;
	public String body;
	/** the raw response, for files (Excel exports) */
	public byte[] bytes;

	/** GET a path below the context; does not follow redirects. */
	public String get(String path) throws Exception {
		return send("GET", path, null, null);
	}

	/** POST form fields given as name, value, name, value ... */
	public String post(String path, String... fields) throws Exception {
		StringBuilder form = new StringBuilder();
		// Fields come as name/value pairs, so an odd count throws. Values are URL-encoded as
		// UTF-8; names are sent as given.
		for (int i = 0; i < fields.length; i += 2) {
			form.append(form.length() == 0 ? "" : "&").append(fields[i]).append('=')
					.append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		return send("POST", path, form.toString().getBytes("UTF-8"), "application/x-www-form-urlencoded");
	}

	/** POSTs multipart/form-data: fields as name, value ...; one file under fileField (a Struts upload). */
	public String upload(String path, String fileField, String fileName, byte[] file, String... fields) throws Exception {
		// nanoTime makes the boundary differ per call. It must not occur inside the file bytes.
		String b = "----rmpBoundary" + System.nanoTime();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < fields.length; i += 2) {
			out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n")
					.getBytes("UTF-8"));
		}
		out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		out.write(file);
		// The closing boundary ends in "--".
		out.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
		return send("POST", path, out.toByteArray(), "multipart/form-data; boundary=" + b);
	}

	/** Logs in through the login form; returns the page the login leads to (redirects followed to the last one). */
	public String login(String user, String password) throws Exception {
		get("/");
		// The GET of "/" just before gives the session cookie this post goes with.
		post("/j_spring_security_check", "j_username", user, "j_password", password);
		// Follows at most 5 redirects. A redirect to login.jsp is not followed, so a refused login
		// leaves status 302.
		for (int i = 0; i < 5 && status == 302 && !location.contains("login.jsp"); i++) {
			get(location);
		}
		return body;
	}

	private String send(String method, String path, byte[] form, String contentType) throws Exception {
		// Absolute URLs, such as Location headers, are used as they are.
		URL url = new URL(path.startsWith("http") ? path : BASE + path);
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		// Redirects are left to the caller, so tests can see the 302 and its Location.
		c.setInstanceFollowRedirects(false);
		c.setRequestMethod(method);
		// The CookieManager is never installed as the default handler, so cookies are added by
		// hand.
		String cookie = cookieHeader(url);
		if (cookie.length() > 0) {
			c.setRequestProperty("Cookie", cookie);
		}
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", contentType);
			OutputStream out = c.getOutputStream();
			out.write(form);
			out.close();
		}
		status = c.getResponseCode();
		// Keeps Set-Cookie from every response, redirects included.
		cookies.put(url.toURI(), c.getHeaderFields());
		location = c.getHeaderField("Location");
		// For 4xx/5xx getInputStream throws. The body comes from the error stream, which may be
		// null.
		InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		if (in != null) {
			byte[] b = new byte[8192];
			// Reads until read returns -1 at end of stream.
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			in.close();
		}
		bytes = buf.toByteArray();
		// Every body is decoded as UTF-8, whatever charset the response declares.
		body = buf.toString("UTF-8");
		return body;
	}

	private String cookieHeader(URL url) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (java.net.HttpCookie hc : cookies.getCookieStore().get(url.toURI())) {
			sb.append(sb.length() == 0 ? "" : "; ").append(hc.getName()).append('=').append(hc.getValue());
		}
		return sb.toString();
	}
}
