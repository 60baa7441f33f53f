/*
 * Servlet filter that gates each request on the Spring Security login state and the online-user
 * cache. It binds the session's "USER_PROJECT" value, or an empty string, as the thread's data
 * source, and doFilter clears that binding when the request ends. Listed login and logout paths
 * pass straight through. Other requests get no-cache headers and are sorted by whether their
 * authorities are empty, anonymous or real, then forwarded, redirected, or answered with a JSON
 * status for Ajax callers. Requests that reach the end without a redirect are audit-logged when
 * their path maps to a resource.
 */
package com.valvito.rmplatform.web.filter;

import com.valvito.rmplatform.components.log.LogUtil;
import com.valvito.rmplatform.components.security.cache.MenuResUtil;
import com.valvito.rmplatform.components.security.userdetails.UserInfo;
import com.valvito.rmplatform.context.ContextHolder;
import com.valvito.rmplatform.dao.support.DynamicDataSourceContext;
import com.valvito.rmplatform.exception.RMPRuntimeException;
import com.valvito.rmplatform.security.entity.Resource;
import com.valvito.rmplatform.util.IpUtil;
import com.valvito.rmplatform.util.StringUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.security.Authentication;
import org.springframework.security.GrantedAuthority;
import org.springframework.security.context.SecurityContext;
import org.springframework.security.context.SecurityContextHolder;

public class IsLogin implements Filter {

	protected final Log logger = LogFactory.getLog(IsLogin.class);
	/**
	 * Fetched once per filter instance; isLogout reads each user's entry from this ehcache by uid.
	 */
	private Cache onlineUser = (Cache) ContextHolder.getBean("onlineUser");
	
	@Override
	public void destroy() {
	}

	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse,
						 FilterChain chain) throws IOException, ServletException {
		try {
			filter(servletRequest, servletResponse, chain);
		} finally {
			// 请求结束后清除本线程的数据源，线程池中的下一个请求（如登录）不沿用已激活的工程
			DynamicDataSourceContext.clear();
		}
	}

	private void filter(ServletRequest servletRequest, ServletResponse servletResponse,
						 FilterChain chain) throws IOException, ServletException {

		DynamicDataSourceContext.clear();
		HttpServletRequest request = (HttpServletRequest) servletRequest;		
		
		// A session attribute that is not a String fails this cast with ClassCastException.
		String sessionUserProjectId = (String)request.getSession().getAttribute("USER_PROJECT");

		if (StringUtil.isNotNullOrEmpty(request.getSession().getAttribute("USER_PROJECT"))) {
			DynamicDataSourceContext.putSp(sessionUserProjectId);
		} else {
			DynamicDataSourceContext.putSp("");
		}
		
		String path = "";
		
		logger.debug("getServletPath: " +request.getServletPath());
		logger.debug("getRequestURI: " +request.getRequestURI());
		logger.debug("getRequestURL: " +request.getRequestURL());
		
		// The servlet path is preferred; the request URI is used only when the servlet path is
		// null or empty.
		if (StringUtil.isNotNullOrEmpty(request.getServletPath())) {
			path = request.getServletPath();
		} else if (StringUtil.isNotNullOrEmpty(request.getRequestURI())) {
			path = request.getRequestURI();

		}
		if (StringUtil.isNotNullOrEmpty(path)) {
			//以下页面直接放行
			if (path.indexOf("/loginTo.action") != -1) {
				logger.debug("/loginTo.action");
				chain.doFilter(servletRequest, servletResponse);
				return;
			} else if (path.indexOf("/logout.action") != -1) {
				logger.debug("/logout.action");
				chain.doFilter(servletRequest, servletResponse);
				return;
			} else if (path.indexOf("/frameTo.action") != -1) {
				logger.debug("/frameTo.action");
				chain.doFilter(servletRequest, servletResponse);
				return;
			}else if (path.indexOf("/ssoLogin.action") != -1) {
				logger.debug("/ssoLogin.action");
				chain.doFilter(servletRequest, servletResponse);
				return;
			}else if (path.indexOf("/isLogin_isLoginRepeat.action") != -1) {
				logger.debug("/isLogin_isLoginRepeat.action");
				chain.doFilter(servletRequest, servletResponse);
				return;
			}else if (path.indexOf("/isLogin_loginkick.action") != -1) {
				logger.debug("/isLogin_loginkick.action");
				chain.doFilter(servletRequest, servletResponse);
				return;
			} 
		}


		SecurityContext securityContext = SecurityContextHolder.getContext();
		Authentication authentication = securityContext.getAuthentication();
		
		UserInfo userinfo = null;

		HttpServletResponse response = (HttpServletResponse) servletResponse;
		response.setHeader("Cache-Control", "no-cache");
		response.setHeader("Cache-Control", "no-store");
		response.setDateHeader("Expires", 0);
		response.setHeader("Pragma", "no-cache");
		
		if (authentication != null) {//有证书

			Object principle = authentication.getPrincipal();
			if (principle instanceof UserInfo) {
				userinfo = (UserInfo) principle;
			}

			GrantedAuthority[] authorities = authentication.getAuthorities();
			// All three branches check the same two things before continuing the chain: there must
			// be a UserInfo principal, and isLogout must return true for it.
			if (authorities == null || authorities.length <= 0) {	//无角色
				if (userinfo == null) {
					// A request whose x-requested-with header is not exactly XMLHttpRequest is
					// treated as a page load and redirected. Ajax calls instead get a JSON array
					// carrying sessionState 0 and the context path.
					if (request.getHeader("x-requested-with") == null
							|| !request.getHeader("x-requested-with").equals("XMLHttpRequest")) {
						logger.debug("###$ no authorities, userinfo is null, to login.jsp");
						response.sendRedirect(request.getContextPath() + "/login.jsp");
						return;
					} else {
						PrintWriter pw = response.getWriter();
						pw.print("[{\"sessionState\":\"0\",\"url\":\""
								+ request.getContextPath() + "\"}]");
						pw.close();
					}
				} else {
				
					// When isLogout is false, page loads go to the relative "logout" URL. Ajax
					// callers get loginState 0, and because that reply does not return, execution
					// continues to the audit step.
					if (!isLogout(userinfo)) {//被踢返回登录页
						if (request.getHeader("x-requested-with") == null
								|| !request.getHeader("x-requested-with").equals("XMLHttpRequest")) {
							response.sendRedirect("logout");
							return;
						} else {
							PrintWriter pw = response.getWriter();
							pw.print("[{\"loginState\":\"0\",\"url\":\""
									+ request.getContextPath() + "\"}]");
						}
					} else {
							chain.doFilter(servletRequest, servletResponse);
					}
				}
			} else if (authorities[0].getAuthority().equals("ROLE_ANONYMOUS")) {	//角色为anonymous
				if (userinfo == null) {
					if (request.getHeader("x-requested-with") == null
							|| !request.getHeader("x-requested-with").equals("XMLHttpRequest")) {
						
						logger.debug("###$ has authorities, ROLE_ANONYMOUS to login.jsp");
						response.sendRedirect(request.getContextPath() + "/login.jsp");
						return;
					} else {
						PrintWriter pw = response.getWriter();
						pw.print("[{\"sessionState\":\"0\",\"url\":\""
								+ request.getContextPath() + "\"}]");
						pw.close();
					}
				} else {
					if (!isLogout(userinfo)) {
						if (request.getHeader("x-requested-with") == null
							|| !request.getHeader("x-requested-with").equals("XMLHttpRequest")) {
							response.sendRedirect("logout");
							return;
						} else {
							PrintWriter pw = response.getWriter();
							pw.print("[{\"loginState\":\"0\",\"url\":\""
									+ request.getContextPath() + "\"}]");
						}
					} else {
						chain.doFilter(servletRequest, servletResponse);
					}
				}
				
			} else {	//有角色
				// Here a missing UserInfo redirects to the login page even for Ajax calls, with no
				// JSON reply.
				if (userinfo == null) {
					logger.debug("###$ has authorities, userinfo is null, to login.jsp");
					response.sendRedirect(request.getContextPath() + "/login.jsp");
					return;
				} else {
					if (!isLogout(userinfo)) {
						if (request.getHeader("x-requested-with") == null
								|| !request.getHeader("x-requested-with").equals("XMLHttpRequest")) {
							response.sendRedirect("logout");
							return;
						} else {
							PrintWriter pw = response.getWriter();
							pw.print("[{\"loginState\":\"0\",\"url\":\""
									+ request.getContextPath() + "\"}]");
						}
					} else {
						chain.doFilter(servletRequest, servletResponse);
					}
				}
			}

			// The audit path is chosen the same way as path above, then trimmed and looked up by
			// MenuResUtil; a path with no matching resource is not logged.
			String url = "";
			if (StringUtil.isNotNullOrEmpty(request.getServletPath())) {
				url = request.getServletPath();
			} else if (StringUtil.isNotNullOrEmpty(request.getRequestURI())) {
				url = request.getRequestURI();

			}

			//记录审计日志 
			Resource resource = MenuResUtil.getResourceLog(url.trim());
			if(resource!=null){
				LogUtil.logOperationAuto(resource.getMenuCode(), resource.getResName(), IpUtil.getIpAddr(request));
			}
			
		} else {//没证书
			// A request with no Authentication fails with this exception instead of being
			// redirected.
			throw new RMPRuntimeException("无法获取当前用户的认证信息");
		}
	}

	@Override
	public void init(FilterConfig config) throws ServletException {
	}
	
	/**
	 * Returns true when the onlineUser entry for the uid holds Boolean true under key "1", or when
	 * there is no entry and the uid is null or empty. It returns false for a false flag, a null
	 * userinfo, or a missing entry with a non-empty uid. If the map lacks key "1", unboxing the
	 * null value throws NullPointerException.
	 */
	public boolean isLogout(UserInfo userinfo) {
		if (userinfo != null) {
			Element e = onlineUser.get(userinfo.getUid());
			if (e != null) {
				Map map = (Map) e.getObjectValue();
				Boolean b = (Boolean)map.get("1");
				if (b) {
					return true;
				} else {
					return false;
				}
			} else {
				if (StringUtil.isNullOrEmpty(userinfo.getUid())) {
					return true;
				}
			}
		} 
		return false;
	}
	
}
