/*
 * Builds OperationLog records from the user held in UserContext plus caller data, and passes each
 * one to the shared OperationLogService through saveOperationLog. Every method fills in the user
 * id, name, organisation name, real name and the current time. The logOperation methods set
 * isAuditLog to "0" and every logAudit overload sets it to "1". The logAudit overloads also
 * flatten a Map, or an object's declared fields, into a "name:value,name:value" string stored as
 * logData, and some do the same for a second argument stored as logDataLast. Methods that read the
 * client IP or the path call ServletActionContext.getRequest, so they run inside a Struts request.
 */
package com.valvito.rmplatform.components.log;

import com.valvito.rmplatform.components.log.service.OperationLogService;
import com.valvito.rmplatform.components.security.cache.MenuResUtil;
import com.valvito.rmplatform.components.security.userdetails.UserInfo;
import com.valvito.rmplatform.context.ContextHolder;
import com.valvito.rmplatform.context.UserContext;
import com.valvito.rmplatform.exception.RMPRuntimeException;
import com.valvito.rmplatform.security.entity.Resource;
import com.valvito.rmplatform.util.IpUtil;
import com.valvito.rmplatform.util.StringUtil;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.struts2.ServletActionContext;

/**
 * 日志工具类
 */
public class LogUtil {
	
	/**
	 * Looked up once, when the class is initialised, so the container behind ContextHolder must be
	 * ready before any LogUtil method is first called; every method shares this one service
	 * instance.
	 */
	private static OperationLogService operationLogService = (OperationLogService)ContextHolder.getBean("operationLogService");
	
	/**
	 * 日志记录
	 * @param logType
	 * @param operateType
	 * @param logName
	 */
	public static void logOperation(String logType, String operateType, String logName, String clientIp){
		// Throws RMPRuntimeException when no user is in UserContext, while the three-argument
		// logOperation and logOperationAuto just return without saving anything in that case.
		UserInfo userInfo = UserContext.getUserInfo();
		if (userInfo == null) {
			throw new RMPRuntimeException("用户会话已超时，请重新登录");
		}
		
		OperationLog operationLog = new OperationLog();
		operationLog.setLogName(logName);
		operationLog.setLogType(logType);
		// A null or empty clientIp falls back to the address IpUtil derives from the current
		// Struts request; a non-empty one is stored without touching the request.
		if(StringUtil.isNullOrEmpty(clientIp)) {
			clientIp = IpUtil.getIpAddr(ServletActionContext.getRequest());
		}
		operationLog.setClientIp(clientIp);
		Date currentTime = new Date();
		operationLog.setOperateTime(currentTime);
		operationLog.setUserId(userInfo.getUserId());
		operationLog.setUserName(userInfo.getUsername());
		operationLog.setUserOrgName(userInfo.getUserOrganName());
		operationLog.setUserRealName(userInfo.getUserRealName());
		// "0" marks a plain operation entry; every logAudit overload writes "1" instead.
		operationLog.setIsAuditLog("0");
		operationLogService.saveOperationLog(operationLog);
	}
	
	
	/**
	 * 日志记录
	 * @param logType
	 * @param operateType
	 * @param logName
	 */
	public static void logOperation(String logType, String operateType, String logName){
		// A missing user makes this a silent no-op, unlike the four-argument logOperation, so the
		// caller gets neither an error nor a record.
		UserInfo userInfo = UserContext.getUserInfo();
		if (userInfo == null) {
			return;
		}
		
		OperationLog operationLog = new OperationLog();
		operationLog.setLogName(logName);
		operationLog.setLogType(logType);
		// The IP always comes from the current Struts request here, because there is no
		// caller-supplied value.
		operationLog.setClientIp(IpUtil.getIpAddr(ServletActionContext.getRequest()));
		Date currentTime = new Date();
		operationLog.setOperateTime(currentTime);
		operationLog.setUserId(userInfo.getUserId());
		operationLog.setUserName(userInfo.getUsername());
		operationLog.setUserOrgName(userInfo.getUserOrganName());
		operationLog.setUserRealName(userInfo.getUserRealName());
		operationLog.setIsAuditLog("0");
		operationLogService.saveOperationLog(operationLog);
	}
	
	/**
	 * 日志记录
	 * @param logType
	 * @param logName
	 * @param clientIp
	 */
	public static void logOperationAuto(String logType, String logName, String clientIp){
		// Returns without saving when no user is present, and stores clientIp exactly as given,
		// even null or empty, without reading the Struts request.
		UserInfo userInfo = UserContext.getUserInfo();
		if (userInfo == null) {
			return;
		}
		
		OperationLog operationLog = new OperationLog();
		operationLog.setLogName(logName);
		operationLog.setLogType(logType);
		operationLog.setClientIp(clientIp);
		Date currentTime = new Date();
		operationLog.setOperateTime(currentTime);
		operationLog.setUserId(userInfo.getUserId());
		operationLog.setUserName(userInfo.getUsername());
		operationLog.setUserOrgName(userInfo.getUserOrganName());
		operationLog.setUserRealName(userInfo.getUserRealName());
		operationLog.setIsAuditLog("0");
		operationLogService.saveOperationLog(operationLog);
	}
	
	/**
	 * 日志记录
	 * @param logName
	 * @param logData
	 * @param logProps  不记录日志的属性
	 * @param logDataId 日志标识
	 */
	public static void logAudit(String logName, Object logData, String[] logProps, String logDataId){
		// Only this overload derives logType itself: it takes the request path, looks up the
		// matching menu resource and uses that resource's menu code.
		UserInfo userInfo = UserContext.getUserInfo();
		if (userInfo == null) {
			throw new RMPRuntimeException("用户会话已超时，请重新登录");
		}
		OperationLog operationLog = new OperationLog();
		// The servlet path is preferred; when it is null or empty the request URI is used, and
		// when both are, url stays empty and is still passed to the lookup.
		String url ="";
		if(StringUtil.isNotNullOrEmpty(ServletActionContext.getRequest().getServletPath())){
			url = ServletActionContext.getRequest().getServletPath(); 
		}else if(StringUtil.isNotNullOrEmpty(ServletActionContext.getRequest().getRequestURI())){
			url = ServletActionContext.getRequest().getRequestURI();
		}
		// 日志类型取请求地址对应菜单的编码
		Resource resource = MenuResUtil.getResourceLog(url);
		// With no matching resource, logType is left unset on the record and the save still goes
		// ahead.
		if(resource != null){
			operationLog.setLogType(resource.getMenuCode());
		}
		
		Date currentTime = new Date();
		operationLog.setOperateTime(currentTime);
		operationLog.setUserId(userInfo.getUserId());
		operationLog.setUserName(userInfo.getUsername());
		operationLog.setUserOrgName(userInfo.getUserOrganName());
		operationLog.setUserRealName(userInfo.getUserRealName());
		operationLog.setIsAuditLog("1");
		operationLog.setClientIp(IpUtil.getIpAddr(ServletActionContext.getRequest()));
		operationLog.setLogName(logName);
		operationLog.setLogDataId(logDataId);
		
		// Reflection covers only fields declared by logData's runtime class, not inherited ones,
		// but it includes static fields, so a declared serialVersionUID is written unless its name
		// is in logProps. A null logData throws NullPointerException at getClass before anything
		// is saved.
		String logDat = "";
		//获取Class对象
		Class logDataClz = logData.getClass();
		
		//利用Class的getDeclaredFields获取对象属性的Field[]
		Field[] logDataField = logDataClz.getDeclaredFields();
		
		//循环遍历
		for(Field field:logDataField) {
			//开启权限
			field.setAccessible(true);
			String name = field.getName();
			try {
				// A failing read is printed by the catch blocks below and that field is left out;
				// the record is still saved with the other fields.
				Object value = field.get(logData);

				String flag ="1";
				// A null logProps keeps every field; otherwise a field is dropped when its name
				// equals any entry, with case-sensitive matching.
				if(logProps!=null){
					for (String logProp: logProps) {
						if(name.equals(logProp)) { //过滤不记录日志的属性
							flag ="0";
							break;
						}
					}
				}
				
				if(("1").equals(flag)){
					// The reference test against the "" literal holds only until the first pair is
					// added, because each added text contains ":" and is a new String, so it
					// decides whether a leading comma is needed. Example: fields id=7 and
					// name=null with logProps {"id"} give "name:null".
					if(logDat == "") {
						logDat = logDat + name + ":" + value;
					}else {
						logDat = logDat + "," + name + ":" + value;
					}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}	
		}
		// The order of the pairs follows getDeclaredFields, which returns fields in no guaranteed
		// order, so the string should not be read by position.
		operationLog.setLogData(logDat);
		operationLogService.saveOperationLog(operationLog);
	}
	
	/**根据传入的Obj对象记录日志记录日志，默认拼装所有字段
	 * @param logType
	 * @param operateType
	 * @param logName
	 * @param logData
	 */
	public static void logAudit(String logType, String operateType, String logName, Object logData, String[] logProps, String logDataId, String...clientIp){
		// logType comes from the caller rather than the menu lookup, and the Struts request is
		// never read, so the IP is only what clientIp supplies.
		UserInfo userInfo = UserContext.getUserInfo();
		if (userInfo == null) {
			throw new RMPRuntimeException("用户会话已超时，请重新登录");
		}
		
		OperationLog operationLog = new OperationLog();
		
		Date currentTime = new Date();
		operationLog.setOperateTime(currentTime);
		operationLog.setUserId(userInfo.getUserId());
		operationLog.setUserName(userInfo.getUsername());
		operationLog.setUserOrgName(userInfo.getUserOrganName());
		operationLog.setUserRealName(userInfo.getUserRealName());
		operationLog.setIsAuditLog("1");
		// clientIp is a varargs array: when StringUtil.isNotNullOrEmpty accepts it, only the first
		// element is stored and any others are ignored; otherwise the record gets no IP.
		if(StringUtil.isNotNullOrEmpty(clientIp)){
			operationLog.setClientIp(clientIp[0]);
		}
		
		operationLog.setLogName(logName);
		operationLog.setLogType(logType);
		operationLog.setLogDataId(logDataId);
		
		// Same field flattening as the four-argument logAudit, and a null logProps likewise means
		// no filtering.
		String logDat = "";
		//获取Class对象
		Class logDataClz = logData.getClass();
		
		//利用Class的getDeclaredFields获取对象属性的Field[]
		Field[] logDataField = logDataClz.getDeclaredFields();
		
		//循环遍历
		for(Field field:logDataField) {
			//开启权限
			field.setAccessible(true);
			String name = field.getName();
			try {
				Object value = field.get(logData);
				
				String flag ="1";
				if(logProps!=null){
					for (String logProp: logProps) {
						if(name.equals(logProp)) { //过滤不记录日志的属性
							flag ="0";
							break;
						}
					}
				}
				
				if(("1").equals(flag)){
					if(logDat == "") {
						logDat = logDat + name + ":" + value;
					}else {
						logDat = logDat + "," + name + ":" + value;
					}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}	
		}
		operationLog.setLogData(logDat);
		operationLogService.saveOperationLog(operationLog);
	}
	
	
	/**根据传入的Map对象记录日志记录日志，默认拼装所有字段
	 * @param logType
	 * @param operateType
	 * @param logName
	 * @param logData
	 */
	public static void logAudit(String logType, String operateType, String logName, Map<String, Object> logData, String logDataId, String...clientIp){
		// Map form: every entry of logData is written, with no exclusion list, and no IP is looked
		// up from the request.
		UserInfo userInfo = UserContext.getUserInfo();
		if (userInfo == null) {
			throw new RMPRuntimeException("用户会话已超时，请重新登录");
		}
		
		OperationLog operationLog = new OperationLog();
		
		Date currentTime = new Date();
		operationLog.setOperateTime(currentTime);
		operationLog.setUserId(userInfo.getUserId());
		operationLog.setUserName(userInfo.getUsername());
		operationLog.setUserOrgName(userInfo.getUserOrganName());
		operationLog.setUserRealName(userInfo.getUserRealName());
		operationLog.setIsAuditLog("1");
		if(StringUtil.isNotNullOrEmpty(clientIp)) {
			operationLog.setClientIp(clientIp[0]);
		}
		
		operationLog.setLogName(logName);
		operationLog.setLogType(logType);
		operationLog.setLogDataId(logDataId);
		
		// The pairs follow the map's own key order, so a LinkedHashMap keeps insertion order and a
		// HashMap does not; a null logData throws NullPointerException here, before saving.
		Set<String> logDataKeys = logData.keySet();
		String logDat = "";
		// A comma goes after a pair only when another key follows, so there is never a trailing
		// comma: {a=1, b=null} in insertion order gives "a:1,b:null", and an empty map gives "".
		// Each key is cast to String, so a key of another type throws ClassCastException.
		for (Iterator iterator = logDataKeys.iterator();iterator.hasNext();) {
			String logDataKey = (String) iterator.next();
			Object logDataValue = logData.get(logDataKey);
			if(iterator.hasNext()) {
				logDat += logDataKey + ":" + logDataValue + ",";
			}else {
				logDat += logDataKey + ":" + logDataValue;
			}				
		}
		operationLog.setLogData(logDat);
		operationLogService.saveOperationLog(operationLog);
	}
	
	/**根据传入的Map对象记录日志记录日志，可以根据批量、最后命名实体字段
	 * @param logType
	 * @param logName
	 * @param logData
	 */
	public static void logAudit(String logType, String logName, String transId, String transType, Map<String, Object> logData, Map<String, Object> logDataLast, String clientIp, String logDataId){
		// Records a transaction id and type with two maps, logData and logDataLast, each flattened
		// the same way into its own field; both maps must be non-null. clientIp is stored as
		// given, with no request fallback.
		UserInfo userInfo = UserContext.getUserInfo();
		if (userInfo == null) {
			throw new RMPRuntimeException("用户会话已超时，请重新登录");
		}
		
		OperationLog operationLog = new OperationLog();
		
		Date currentTime = new Date();
		operationLog.setOperateTime(currentTime);
		operationLog.setUserId(userInfo.getUserId());
		operationLog.setUserName(userInfo.getUsername());
		operationLog.setUserOrgName(userInfo.getUserOrganName());
		operationLog.setUserRealName(userInfo.getUserRealName());
		operationLog.setIsAuditLog("1");
		operationLog.setClientIp(clientIp);
		
		operationLog.setLogName(logName);
		operationLog.setLogType(logType);
		operationLog.setTransId(transId);
		operationLog.setTransType(transType);
		operationLog.setLogDataId(logDataId);
		
		Set<String> logDataKeys = logData.keySet();
		String logDat = "";
		for (Iterator iterator = logDataKeys.iterator();iterator.hasNext();) {
			String logDataKey = (String) iterator.next();
			Object logDataValue = logData.get(logDataKey);
			if(iterator.hasNext()) {
				logDat += logDataKey + ":" + logDataValue + ",";
			}else {
				logDat += logDataKey + ":" + logDataValue;
			}				
		}
		operationLog.setLogData(logDat);
		
		// logDataLast is flattened on its own, so its keys and order need not match those of
		// logData.
		Set<String> logDataLastKeys = logDataLast.keySet();
		String logDatLast = "";
		for (Iterator it = logDataLastKeys.iterator();it.hasNext();) {
			String logDataLastKey = (String) it.next();
			Object logDataLastValue = logDataLast.get(logDataLastKey);
			if(it.hasNext()) {
				logDatLast += logDataLastKey + ":" + logDataLastValue + ",";
			}else {
				logDatLast += logDataLastKey + ":" + logDataLastValue;
			}				
		}
		operationLog.setLogDataLast(logDatLast);
		operationLogService.saveOperationLog(operationLog);
	}
	
	/**根据传入的Map对象记录日志记录日志，可以根据批量命名实体字段
	 * @param logType
	 * @param logName
	 * @param logData
	 */
	public static void logAudit(String logType, String logName, String transId, String transType, Map<String, Object> logData, String clientIp, String logDataId){
		// Same as the previous overload but without logDataLast. When the static type of logData
		// is a Map, the compiler picks this overload over the Object one with the same parameter
		// layout.
		UserInfo userInfo = UserContext.getUserInfo();
		if (userInfo == null) {
			throw new RMPRuntimeException("用户会话已超时，请重新登录");
		}
		
		OperationLog operationLog = new OperationLog();
		
		Date currentTime = new Date();
		operationLog.setOperateTime(currentTime);
		operationLog.setUserId(userInfo.getUserId());
		operationLog.setUserName(userInfo.getUsername());
		operationLog.setUserOrgName(userInfo.getUserOrganName());
		operationLog.setUserRealName(userInfo.getUserRealName());
		operationLog.setIsAuditLog("1");
		operationLog.setLogType(logType);
		operationLog.setLogName(logName);
		operationLog.setTransId(transId);
		operationLog.setTransType(transType);
		operationLog.setClientIp(clientIp);
		operationLog.setLogDataId(logDataId);
		
		Set<String> logDataKeys = logData.keySet();
		String logDat = "";
		for (Iterator iterator = logDataKeys.iterator();iterator.hasNext();) {
			String logDataKey = (String) iterator.next();
			Object logDataValue = logData.get(logDataKey);
			if(iterator.hasNext()) {
				logDat += logDataKey + ":" + logDataValue + ",";
			}else {
				logDat += logDataKey + ":" + logDataValue;
			}				
		}
		operationLog.setLogData(logDat);
		operationLogService.saveOperationLog(operationLog);
	}
	
	/**根据传入的obj对象记录日志记录日志，可以根据批量、最后命名实体字段
	 * @param logType
	 * @param logName
	 * @param logData
	 */
	public static void logAudit(String logType, String logName, String transId, String transType, Object logData, Object logDataLast, String clientIp, String logDataId){
		// Object counterpart of the two-map overload, also chosen when the static types are not
		// Map: both objects are flattened by reflection with every declared field and no exclusion
		// list, and both must be non-null.
		UserInfo userInfo = UserContext.getUserInfo();
		if (userInfo == null) {
			throw new RMPRuntimeException("用户会话已超时，请重新登录");
		}
		
		OperationLog operationLog = new OperationLog();

		Date currentTime = new Date();
		operationLog.setOperateTime(currentTime);
		operationLog.setUserId(userInfo.getUserId());
		operationLog.setUserName(userInfo.getUsername());
		operationLog.setUserOrgName(userInfo.getUserOrganName());
		operationLog.setUserRealName(userInfo.getUserRealName());
		operationLog.setIsAuditLog("1");
		operationLog.setClientIp(clientIp);
		
		operationLog.setLogName(logName);
		operationLog.setLogType(logType);
		operationLog.setTransId(transId);
		operationLog.setTransType(transType);
		operationLog.setLogDataId(logDataId);
		
		
		// No field is skipped here, unlike the overloads that take logProps; a field whose read
		// fails is only printed and left out.
		String logDat = "";
		//获取Class对象
		Class logDataClz = logData.getClass();
		
		//利用Class的getDeclaredFields获取对象属性的Field[]
		Field[] logDataField = logDataClz.getDeclaredFields();
		
		//循环遍历
		for(Field field:logDataField) {
			//开启权限
			field.setAccessible(true);
			String name = field.getName();
			try {
				Object value = field.get(logData);
				if(logDat == "") {
					logDat = logDat + name + ":" + value;
				}else {
					logDat = logDat + "," + name + ":" + value;
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}	
		}
		operationLog.setLogData(logDat);
		
		// The second object gets its own string, built the same way, and it may be of a different
		// class than logData.
		String logDatLast = "";
		//获取Class对象
		Class logDatLastClz = logDataLast.getClass();
		
		//利用Class的getDeclaredFields获取对象属性的Field[]
		Field[] logDatLastField = logDatLastClz.getDeclaredFields();
		
		//循环遍历
		for(Field field:logDatLastField) {
			//开启权限
			field.setAccessible(true);
			String name = field.getName();
			try {
				Object value = field.get(logDataLast);
				if(logDatLast == "") {
					logDatLast = logDatLast + name + ":" + value;
				}else {
					logDatLast = logDatLast + "," + name + ":" + value;
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}	
		}
		operationLog.setLogDataLast(logDatLast);
		operationLogService.saveOperationLog(operationLog);
	}
	
	/**根据传入的obj对象记录日志记录日志，可以根据批量命名实体字段
	 * @param logType
	 * @param logName
	 * @param logData
	 */
	public static void logAudit(String logType, String logName, String transId, String transType, Object logData, String clientIp, String logDataId){
		// Single-object form of the previous overload. It is chosen over the Map overload with the
		// same layout whenever the static type of logData is not a Map.
		UserInfo userInfo = UserContext.getUserInfo();
		if (userInfo == null) {
			throw new RMPRuntimeException("用户会话已超时，请重新登录");
		}
		
		OperationLog operationLog = new OperationLog();

		Date currentTime = new Date();
		operationLog.setOperateTime(currentTime);
		operationLog.setUserId(userInfo.getUserId());
		operationLog.setUserName(userInfo.getUsername());
		operationLog.setUserOrgName(userInfo.getUserOrganName());
		operationLog.setUserRealName(userInfo.getUserRealName());
		operationLog.setIsAuditLog("1");
		operationLog.setClientIp(clientIp);
		
		operationLog.setLogName(logName);
		operationLog.setLogType(logType);
		operationLog.setTransId(transId);
		operationLog.setTransType(transType);
		operationLog.setLogDataId(logDataId);
		
		
		// Example: an object declaring code="X1" and amount=3 gives "code:X1,amount:3", or the
		// reverse, following the order getDeclaredFields returns.
		String logDat = "";
		//获取Class对象
		Class logDataClz = logData.getClass();
		
		//利用Class的getDeclaredFields获取对象属性的Field[]
		Field[] logDataField = logDataClz.getDeclaredFields();
		
		//循环遍历
		for(Field field:logDataField) {
			//开启权限
			field.setAccessible(true);
			String name = field.getName();
			try {
				Object value = field.get(logData);
				if(logDat == "") {
					logDat = logDat + name + ":" + value;
				}else {
					logDat = logDat + "," + name + ":" + value;
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}	
		}
		operationLog.setLogData(logDat);
		operationLogService.saveOperationLog(operationLog);
	}
	
	
	/**根据传入的obj对象及上次对象记录日志，logProps 中的属性不记录
	 */
	public static void logAudit(String logType, String logName, String transId, String transType, Object logData, Object logDataLast, String[] logProps, String logDataId){
		// This overload sets no client IP, so the saved record carries none, and the same logProps
		// list filters both logData and logDataLast.
		UserInfo userInfo = UserContext.getUserInfo();
		if (userInfo == null) {
			throw new RMPRuntimeException("用户会话已超时，请重新登录");
		}
		
		OperationLog operationLog = new OperationLog();
		
		Date currentTime = new Date();
		operationLog.setOperateTime(currentTime);
		operationLog.setUserId(userInfo.getUserId());
		operationLog.setUserName(userInfo.getUsername());
		operationLog.setUserOrgName(userInfo.getUserOrganName());
		operationLog.setUserRealName(userInfo.getUserRealName());
		operationLog.setIsAuditLog("1");
		
		operationLog.setLogName(logName);
		operationLog.setLogType(logType);
		operationLog.setTransId(transId);
		operationLog.setTransType(transType);
		operationLog.setLogDataId(logDataId);
		
		
		String logDat = "";
		//获取Class对象
		Class logDataClz = logData.getClass();
		
		//利用Class的getDeclaredFields获取对象属性的Field[]
		Field[] logDataField = logDataClz.getDeclaredFields();
		
		//循环遍历
		for(Field field:logDataField) {
			//开启权限
			field.setAccessible(true);
			String name = field.getName();
			try {
				Object value = field.get(logData);
				
				String flag ="1";
				// logProps is iterated without a null check, so it must be non-null here, with an
				// empty array to keep every field. A NullPointerException is not among the caught
				// types, so it ends the call before saving.
				for (String logProp: logProps) {
					if(name.equals(logProp)) { //过滤不记录日志的属性
						flag ="0";
						break;
					}
				}
				
				if(("1").equals(flag)) {
					if(logDat == "") {
						logDat = logDat + name + ":" + value;
					}else {
						logDat = logDat + "," + name + ":" + value;
					}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}	
		}
		operationLog.setLogData(logDat);
		
		// logDataLast goes through the same filter, so an excluded name is dropped from both
		// strings.
		String logDatLast = "";
		//获取Class对象
		Class logDatLastClz = logDataLast.getClass();
		
		//利用Class的getDeclaredFields获取对象属性的Field[]
		Field[] logDatLastField = logDatLastClz.getDeclaredFields();
		
		//循环遍历
		for(Field field:logDatLastField) {
			//开启权限
			field.setAccessible(true);
			String name = field.getName();
			try {
				Object value = field.get(logDataLast);
				String flag ="1";
				for (String logProp: logProps) {
					if(name.equals(logProp)) { //过滤不记录日志的属性
						flag ="0";
						break;
					}
				}
				
				if(("1").equals(flag)) {
					if(logDatLast == "") {
						logDatLast = logDatLast + name + ":" + value;
					}else {
						logDatLast = logDatLast + "," + name + ":" + value;
					}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}	
		}
		operationLog.setLogDataLast(logDatLast);
		operationLogService.saveOperationLog(operationLog);
	}
	
	
	/**根据传入的obj对象记录日志记录日志，可以根据批量命名实体字段
	 * @param logType
	 * @param logName
	 * @param logData
	 */
	public static void logAudit(String logType, String logName, String transId, String transType, Object logData, String[] logProps, String logDataId){
		// Single-object form of the previous overload: no client IP is set, and logProps must be
		// non-null because it is iterated without a check; an empty array keeps every field.
		UserInfo userInfo = UserContext.getUserInfo();
		if (userInfo == null) {
			throw new RMPRuntimeException("用户会话已超时，请重新登录");
		}
		
		OperationLog operationLog = new OperationLog();

		Date currentTime = new Date();
		operationLog.setOperateTime(currentTime);
		operationLog.setUserId(userInfo.getUserId());
		operationLog.setUserName(userInfo.getUsername());
		operationLog.setUserOrgName(userInfo.getUserOrganName());
		operationLog.setUserRealName(userInfo.getUserRealName());
		operationLog.setIsAuditLog("1");
		operationLog.setLogName(logName);
		operationLog.setLogType(logType);
		operationLog.setTransId(transId);
		operationLog.setTransType(transType);
		operationLog.setLogDataId(logDataId);
		
		
		String logDat = "";
		//获取Class对象
		Class logDataClz = logData.getClass();
		
		//利用Class的getDeclaredFields获取对象属性的Field[]
		Field[] logDataField = logDataClz.getDeclaredFields();
		
		//循环遍历
		for(Field field:logDataField) {
			//开启权限
			field.setAccessible(true);
			String name = field.getName();
			try {
				Object value = field.get(logData);
				String flag ="1";
				for (String logProp: logProps) {
					if(name.equals(logProp)) { //过滤不记录日志的属性
						flag ="0";
						break;
					}
				}
				
				if(("1").equals(flag)) {
					if(logDat == "") {
						logDat = logDat + name + ":" + value;
					}else {
						logDat = logDat + "," + name + ":" + value;
					}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}	
		}
		operationLog.setLogData(logDat);
		// Saving happens only after the whole string is built, so a NullPointerException from a
		// null logData or logProps earlier in the method leaves nothing saved.
		operationLogService.saveOperationLog(operationLog);
	}
}
