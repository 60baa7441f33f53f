/*
 * String codes for log records: a log type ("1" or "2"), an operation type ("1" to "6") and a
 * one-letter business operation type. All are String constants, so code that checks a stored value
 * against them should use equals rather than ==.
 */
package com.valvito.rmplatform.components.log;

public class LogConstants {
	
	/**
	 * log类型：{1 - 业务日志; 2 - 异常日志}
	 */
	public static final String LOG_TYPE_BUSINESS = "1";
	public static final String LOG_TYPE_EXCEPTION = "2";
	
	
	/**
	 * 操作类型{1 -登录，2-外部报表登录，3-登出，4-修改菜单，5-修改角色,6-修改用户}
	 */
	public static final String OPER_TYPE_LOGIN = "1";
	public static final String OPER_TYPE_REPORT_LOGIN = "2";
	public static final String OPER_TYPE_LOGOUT = "3";
	public static final String OPER_TYPE_SYS_MENU = "4";
	public static final String OPER_TYPE_SYS_ROLE = "5";
	public static final String OPER_TYPE_SYS_USER = "6";
	// 业务操作类型 {C - 创建; R - 查看; U - 修改;  D - 删除;  S - 送审}
	public static final String BIZ_TYPE_CREATE = "C";
	public static final String BIZ_TYPE_READ = "R";
	public static final String BIZ_TYPE_UPDATE = "U";
	public static final String BIZ_TYPE_DELETE = "D";
	public static final String BIZ_TYPE_SUBMIT = "S";
	public static final String BIZ_TYPE_AUDIT = "A";
}
