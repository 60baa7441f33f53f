/*
 * Gives static access to the current user: it reads the authentication from Spring Security's
 * thread-bound context and returns the principal when that principal is a UserInfo, and null
 * otherwise.
 */
package com.valvito.rmplatform.context;

import com.valvito.rmplatform.components.security.userdetails.UserInfo;

import org.springframework.security.Authentication;
import org.springframework.security.context.SecurityContextHolder;

/**
 * 当前登录用户的上下文
 */
public class UserContext {

	/**
	 * The private constructor prevents instances; the class is used only through its static
	 * method.
	 */
	private UserContext() {
	}

	/**
	 * 当前登录用户: SecurityContext中认证对象的principal(同一实例), 未登录或不是UserInfo时返回null
	 */
	public static UserInfo getUserInfo() {
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		if (authentication == null) {
			return null;
		}
		Object principal = authentication.getPrincipal();
		if (principal instanceof UserInfo) {
			return (UserInfo) principal;
		}
		return null;
	}
}
