/*
 * Serializable record of one user operation for the operation or audit log. It holds who acted
 * (id, login name, real name and organisation name), from which client address and at what time,
 * the menu category and the transaction the operation belongs to, and the data involved, alongside
 * the data as it was before the change. The audit marker is a "1"/"0" string, not a boolean.
 */
package com.valvito.rmplatform.components.log;

import java.io.Serializable;
import java.util.Date;

/**
 * 操作日志/审计日志
 */
public class OperationLog implements Serializable {

	private static final long serialVersionUID = 1L;

	private String logId;		//主键
	private String logName;		//日志名称
	private String logType;		//日志分类（菜单编码）
	private String clientIp;		//客户端IP
	/**
	 * The getter returns this same mutable Date instance, so changing it afterwards changes the
	 * log entry.
	 */
	private Date operateTime;		//操作时间
	/**
	 * The four user fields are plain strings, not a link to a user object, so an entry keeps
	 * exactly the values it was given.
	 */
	private String userId;
	private String userName;
	private String userOrgName;
	private String userRealName;
	private String isAuditLog;		//是否审计日志 1是 0否
	/**
	 * This identifies the affected data, while logData and logDataLast hold its content after and
	 * before the change, so both versions can be compared.
	 */
	private String logDataId;		//数据标识
	private String logData;		//数据
	private String logDataLast;		//修改前数据
	/**
	 * transId and transType are free strings; nothing here checks them against a transaction
	 * definition.
	 */
	private String transId;		//交易编号
	private String transType;		//交易类型

	public String getLogId() {
		return logId;
	}

	public void setLogId(String logId) {
		this.logId = logId;
	}

	public String getLogName() {
		return logName;
	}

	public void setLogName(String logName) {
		this.logName = logName;
	}

	public String getLogType() {
		return logType;
	}

	public void setLogType(String logType) {
		this.logType = logType;
	}

	public String getClientIp() {
		return clientIp;
	}

	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}

	public Date getOperateTime() {
		return operateTime;
	}

	public void setOperateTime(Date operateTime) {
		this.operateTime = operateTime;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserOrgName() {
		return userOrgName;
	}

	public void setUserOrgName(String userOrgName) {
		this.userOrgName = userOrgName;
	}

	public String getUserRealName() {
		return userRealName;
	}

	public void setUserRealName(String userRealName) {
		this.userRealName = userRealName;
	}

	public String getIsAuditLog() {
		return isAuditLog;
	}

	public void setIsAuditLog(String isAuditLog) {
		this.isAuditLog = isAuditLog;
	}

	public String getLogDataId() {
		return logDataId;
	}

	public void setLogDataId(String logDataId) {
		this.logDataId = logDataId;
	}

	public String getLogData() {
		return logData;
	}

	public void setLogData(String logData) {
		this.logData = logData;
	}

	public String getLogDataLast() {
		return logDataLast;
	}

	public void setLogDataLast(String logDataLast) {
		this.logDataLast = logDataLast;
	}

	public String getTransId() {
		return transId;
	}

	public void setTransId(String transId) {
		this.transId = transId;
	}

	public String getTransType() {
		return transType;
	}

	public void setTransType(String transType) {
		this.transType = transType;
	}
}
