/*
 * Handles requests for one metadata model: paged listing with audit-role and creator flags, form
 * display, save, audit, delete and clear, Excel import from uploaded files, and Excel export of
 * data or a blank template. The target model comes from the modelName property, and each method
 * resolves its class or query transaction through the inherited XML metadata service. Results
 * reach the page as request attributes or through the message, excel and filename properties.
 * Import needs writeToDisk to run first, because it leaves the saved file's location in filePath,
 * which changeImport then opens and deletes. Exports fill a stored template workbook when one is
 * registered for the model.
 */
package com.valvito.rmplatform.components.metadata.web;

import com.valvito.rmplatform.components.metadata.MetaModel;
import com.valvito.rmplatform.components.metadata.MetaModelField;
import com.valvito.rmplatform.components.metadata.MetadataConstants;
import com.valvito.rmplatform.components.metadata.QueryTrans;
import com.valvito.rmplatform.components.metadata.engine.MetadataEngine;
import com.valvito.rmplatform.components.metadata.engine.MetadataEngineFactory;
import com.valvito.rmplatform.context.UserContext;
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.entity.BeanUtil;
import com.valvito.rmplatform.exception.RMPException;
import com.valvito.rmplatform.security.entity.Role;
import com.valvito.rmplatform.security.service.RoleService;
import com.valvito.rmplatform.util.HttpUtil;
import com.valvito.rmplatform.util.IpUtil;
import com.valvito.rmplatform.util.MessageUtil;
import com.valvito.rmplatform.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.sf.json.JSONArray;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.struts2.ServletActionContext;

public class MetaModelXmlAction extends BaseMetadataXmlAction {
	protected static String FSP = System.getProperty("file.separator"); // 获取文件分隔符
	private static final Log logger = LogFactory.getLog(MetaModelXmlAction.class);
	/**
	 * Model definitions for toForm come from this engine, while class, transaction and form-field
	 * lookups go through the metadata service.
	 */
	private MetadataEngine metadataEngine = MetadataEngineFactory.getMetadataXmlEngine();
	/**
	 * Looked up by bean name when the action is built; query uses it to read the current user's
	 * roles.
	 */
	private RoleService roleService = (RoleService)this.getBean("roleService");
	private String modelName;
	private String message;
	private String filename;
	/**
	 * Set by writeToDisk to the location of the last moved upload and read back by changeImport to
	 * open and then delete it.
	 */
	private String filePath;
	/**
	 * Follows the Struts 2 upload naming, so entry i of fileFileName and fileContentType describes
	 * entry i of file.
	 */
	private List<File> file;
	private List<String> fileFileName;
	private List<String> fileContentType;
	private Date stddate;
	private Date enddate;
	
	
	/**
	 * Holds the workbook stream built by download or downloadTemplate until the view reads it
	 * through getExcel.
	 */
	private InputStream excel;
	
	
	public String toImportForm(){

		// The request's modelName is copied into an attribute so the import form can submit it
		// back.
		String modelName = super.getHttpRequest().getParameter("modelName");
		super.getHttpRequest().setAttribute("modelName", modelName);
		
		return "toImportForm";
		
	}
	
	public void writeToDisk(String modelName) {
		// Uploads are stored in the upload folder under the web application's real path, which is
		// created on first use.
		String path = ServletActionContext.getRequest().getRealPath(
				FSP + "upload");
		File dest = new File(path);
		if (!dest.exists()) {
			dest.mkdirs(); // 创建文件夹
		}
		logger.debug(path);
		// i indexes fileFileName in step with the loop over file, and advances only after a file
		// has been moved.
		int i = 0;
		Random r = new Random();
		String nowTimeStr = "";
		String newFileName = "";
		String extName = "";

		for (File temp : file) {

			try {

				// nextDouble lies in [0,1), so the product truncates to 0..89999, and adding 10000
				// gives a five-digit number from 10000 to 99999; for example, 0.5 gives 45000 +
				// 10000 = 55000.
				int rannum = (int) (r.nextDouble() * (99999 - 10000 + 1)) + 10000;// 获取5位随机数
				SimpleDateFormat sDateFormat = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				nowTimeStr = sDateFormat.format(new Date()); // 当前时间

				
					// The extension keeps its dot and starts at the last dot of the original name,
					// so report.v2.xls yields .xls.
					if (fileFileName.get(i).lastIndexOf(".") >= 0) {
						extName = fileFileName.get(i).substring(
								fileFileName.get(i).lastIndexOf("."));
					}
				
				// The stored name joins modelName, a fourteen-digit yyyyMMddHHmmss timestamp, the
				// random number and the extension.
				newFileName = modelName + nowTimeStr + rannum + extName;
				File target = new File(dest, newFileName);
				// Canonical paths confirm that the new file lies inside the upload folder, since
				// modelName comes from the request; otherwise an IOException is thrown, and the
				// catch below prints it and continues with the next file.
				if (!target.getCanonicalPath().startsWith(dest.getCanonicalPath() + File.separator)) {
					throw new IOException("Invalid file name: " + newFileName);
				}
				filePath = path.toString();
				filePath = filePath.concat(FSP + newFileName);
				logger.debug(filePath);
				// renameTo moves the uploaded temporary file rather than copying it, and filePath
				// is left naming the last file handled.
				temp.renameTo(new File(filePath));
				i++;
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}
	
	public String changeImport() throws RMPException{
		 
		HSSFWorkbook hwk;
		Map<String,Object> params = new HashMap<String, Object>();
		try {
			
			String modelName = super.getHttpRequest().getParameter("modelName");
			String importMode = super.getHttpRequest().getParameter("importMode");
			// This must run before the workbook is opened, because it is what sets filePath.
			writeToDisk(modelName);
				
			POIFSFileSystem pos = new POIFSFileSystem(new FileInputStream(filePath));
			hwk = new HSSFWorkbook(pos); 
			// importMode is passed through unchanged, and the service returns the imported row
			// count as a string for the result page.
			String rowCount = super.getMetadataService().importData(modelName, hwk,params,importMode);
			
			super.getHttpRequest().setAttribute("rowCount", rowCount);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including an unreadable workbook, is printed and rethrown as
			// RMPException with the same message.
			throw new RMPException(e.getMessage());
		}finally{
			// The saved upload is deleted whether the import succeeds or fails.
			File file = new File(filePath);
			file.delete();
		}
		return "importSuccess";
	}
	
	
	public String download() {
		try {
			// The exported stream is kept in excel; an encoding failure is only printed, which
			// leaves excel unchanged while download is still returned.
			excel = exportExcel();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "download";
	}
	
	public String downloadTemplate() {
		try {
			// Same flow as download, but it builds the blank template and returns
			// downloadTemplate.
			excel = excelTemplate();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "downloadTemplate";
	}
	
	/**
	 * 基于模型名称的导出
	 * 
	 * 
	 * @return
	 * @throws UnsupportedEncodingException 
	 */
	public InputStream exportExcel() throws UnsupportedEncodingException {
		MetaModel model = super.getMetadataService().getMetaModel(modelName);
		String transId = super.getHttpRequest().getParameter("transId");
		Map params = super.getRequestParams();
		QueryTrans queryTrans = null;
		// transId selects a named query transaction; otherwise the unique transaction for the
		// model's class is used.
		if (StringUtil.isNotNullOrEmpty(transId)) {
			queryTrans = super.getMetadataService().getQueryTrans(transId);
		} else {
			queryTrans = super.getMetadataService().getQueryTransUnique(model.getClazz());
		}
		InputStream is = null;
		HSSFWorkbook wb = null;
		//判断模型模板是否存在
		Map<String,File> modelMap = super.getMetadataService().getAllExcelModel();
		// Templates are keyed by model name. When one exists, its workbook is loaded and handed to
		// exportData3 to fill; otherwise exportData3 receives a null workbook.
		if(modelMap.containsKey(modelName)){
			File modelFile = modelMap.get(modelName);
			try {
				POIFSFileSystem pos = new POIFSFileSystem(new FileInputStream(modelFile));
				wb = new HSSFWorkbook(pos); 
				is = super.getMetadataService().exportData3(queryTrans, wb, params, null, null, null, model
						.getComment());
			} catch (IOException e) {
				// If the template cannot be read, the error is only printed and is stays null.
				e.printStackTrace();
			}  
			  
		}else{
		    is = super.getMetadataService().exportData3(queryTrans, null, params, null, null, null, model
						.getComment());
		}
		// The model comment is URL-encoded as UTF-8, so a comment of Sales Order becomes
		// Sales+Order.xls; getFilename then applies HttpUtil.toISO8859_1 when the name is read.
		setFilename(URLEncoder.encode(model.getComment(), "UTF-8") + ".xls");
		logger.debug("meta excel export, filename:" + model.getComment() + ".xls");
		return is;
	}
	
	/**
	 * 基于模型名称的导出
	 * 
	 * 
	 * @return
	 * @throws UnsupportedEncodingException 
	 */
	public InputStream excelTemplate() throws UnsupportedEncodingException {
		// Uses the same transaction and template selection as exportExcel, but reads no request
		// parameters and calls exportExcelTemplate3 instead.
		MetaModel model = super.getMetadataService().getMetaModel(modelName);
		String transId = super.getHttpRequest().getParameter("transId");
		QueryTrans queryTrans = null;
		if (StringUtil.isNotNullOrEmpty(transId)) {
			queryTrans = super.getMetadataService().getQueryTrans(transId);
		} else {
			queryTrans = super.getMetadataService().getQueryTransUnique(model.getClazz());
		}
		InputStream is = null;
		HSSFWorkbook wb = null;
		//判断模型模板是否存在
		Map<String,File> modelMap = super.getMetadataService().getAllExcelModel();
		if(modelMap.containsKey(modelName)){
			File modelFile = modelMap.get(modelName);
			try {
				POIFSFileSystem pos = new POIFSFileSystem(new FileInputStream(modelFile));
				wb = new HSSFWorkbook(pos); 
				is = super.getMetadataService().exportExcelTemplate3(queryTrans, wb,model
							.getComment());
			} catch (IOException e) {
				e.printStackTrace();
			}  
			  
		}else{
		    is = super.getMetadataService().exportExcelTemplate3(queryTrans,null,model
							.getComment());
		}
		// The -模板 suffix is encoded together with the comment, so its characters appear as UTF-8
		// percent escapes in the file name.
		setFilename(URLEncoder.encode(model.getComment() + "-模板", "UTF-8") + ".xls");
		logger.debug("meta excel export, filename:" + model.getComment() + ".xls");
		return is;
	}
	
	public String query() {
		String transId = super.getHttpRequest().getParameter(
				"transId");
		int pageNo = HttpUtil.getInt(super.getHttpRequest(), "pageNo", 1);
		// Page size comes from the pageSize parameter, else from the meta.pageSize system message,
		// else 15; a non-numeric configured value makes Integer.parseInt throw
		// NumberFormatException.
		String sysPageSize = MessageUtil.getSysMessage("meta.pageSize", "15");
		int pageSize = HttpUtil.getInt(super.getHttpRequest(), "pageSize", Integer.parseInt(sysPageSize));
		
		//工程模式
		String devModeFlag = MessageUtil.getSysMessage("meta.devMode","0");
		// devModeFlag is "0" when meta.devMode is not configured.
		super.getHttpRequest().setAttribute("devModeFlag", devModeFlag);
		
		Map params = super.getRequestParams();
		QueryTrans queryTrans = null;
		if (StringUtil.isNotNullOrEmpty(transId)) {
			queryTrans = super.getMetadataService().getQueryTrans(transId);
		} else {
			Class clazz = super.getMetadataService().getClassByModelName(modelName);
			queryTrans = super.getMetadataService().getQueryTransUnique(clazz);
		}
		// The logic flag is fixed to true here rather than read from the request.
		Page page = super.getMetadataService().query(queryTrans, params,
				pageNo, pageSize, null, true);
		super.getHttpRequest().setAttribute("page", page);
		super.getHttpRequest().setAttribute("queryTrans", queryTrans);
		
		MetaModel model = queryTrans.getModel();
		// isAudit is set only when the model names an audit role, and it is true when any role of
		// the current user has that code; for models without an audit role, the attribute is
		// absent.
		String auditRoleCode = model.getAuditRoleCode();
		
		//添加是否是审核角色的标记
		if(StringUtil.isNotNullOrEmpty(auditRoleCode)){
			boolean isAudit = false;
			List<Role> roleList = roleService.findRoleByUserId(UserContext.getUserInfo().getUserId());
		
			for(Role role : roleList){
				if(auditRoleCode.equals(role.getRoleCode())){
					isAudit = true;
					break;
				}
			}
			super.getHttpRequest().setAttribute("isAudit", isAudit);
		}
		
		//判断是否要过滤用户属性
		List<MetaModelField> fieldList = model.getFields();
		// Only the first field whose autogen type is the create-user type counts; its property
		// name and the current username are exposed so the list can be filtered by creator.
		for(MetaModelField field : fieldList){
			String autoGenType = field.getAutogenType();
			if(MetadataConstants.AUTOGEN_TYPE_CREATE_USER.equals(autoGenType)){
				super.getHttpRequest().setAttribute("createUserProp", field.getPropertyName());
				super.getHttpRequest().setAttribute("currentUser", UserContext.getUserInfo().getUsername());
				break;
			}
		}
		return "list";
	}

	public String toQuery() {
		return "list";
	}

	/**
	 * 保存模型数据
	 * 
	 * @return
	 * @throws RMPException
	 */
	public String saveListItem() throws RMPException {
		Class clazz = super.getMetadataService().getClassByModelName(modelName);
		boolean logic = HttpUtil.getBoolean(super.getHttpRequest(), "logic", true);
		Map params = super.getRequestParams();
		// The caller's IP is added to the request parameters, so it reaches saveModelData together
		// with the form fields.
		String clientIP = IpUtil.getIpAddr(ServletActionContext.getRequest());
		params.put("clientIP", clientIP);
		try {
			super.getMetadataService().saveModelData(clazz, params,logic);
		} catch (Exception e) {
			e.printStackTrace();
			// The exception message is HTML-encoded before it goes into errorMsg, and the json
			// result returns message to the page; for example, a failure with message Name missing
			// yields {errorMsg:'Name missing'}.
			String json = "{errorMsg:'" + HttpUtil.htmlEncode(e.getMessage()) + "'}";
			setMessage(json);
		}
		return "json";//返回前台的json字符窜
	}
	
	/**
	 * 审核模型数据
	 * 
	 * @return
	 */
	public String audit() {
		Class clazz = super.getMetadataService().getClassByModelName(modelName);
		Map<String,String> params = super.getRequestParams();
		String ipAddr = IpUtil.getIpAddr(ServletActionContext.getRequest());
		params.put("clientIP", ipAddr);
		// There is no try/catch here, so an audit failure propagates to the framework instead of
		// setting message.
		super.getMetadataService().auditData(clazz,params);
		return "toList";
	}

	public String toForm() {
		
		// The model comes from the XML engine, while the transaction and form fields come from the
		// metadata service; the primary-key parameter then decides whether detail is loaded.
		MetaModel model = metadataEngine.getMetaModelByModelName(modelName);
		super.getHttpRequest().setAttribute("model", model);
		Class clazz = super.getMetadataService().getClassByModelName(modelName);
		QueryTrans queryTrans = super.getMetadataService().getQueryTransUnique(clazz);
		super.getHttpRequest().setAttribute("queryTrans", queryTrans);
		List<MetaModelField> fields = super.getMetadataService()
				.getFormField(model.getModelName());
		super.getHttpRequest().setAttribute("fields", fields);
		Object detail = null;
		String uuid = getHttpRequest().getParameter(model.getPrimaryKey());
		if (StringUtil.isNotNullOrEmpty(uuid)) {
			detail = super.getService().findUnique(BeanUtil.getClass(model.getClassName()), uuid);
		}
		super.getHttpRequest().setAttribute("detail", detail);
		
		//工程模式
		String devModeFlag = MessageUtil.getSysMessage("meta.devMode","0");
		super.getHttpRequest().setAttribute("devModeFlag", devModeFlag);
		
		//参数维护表格宽度配置
		String paramTableWidth = MessageUtil.getSysMessage("sys.paramTableWidth" , "800px");
		// The form table width is 800px when sys.paramTableWidth is not configured.
		super.getHttpRequest().setAttribute("paramTableWidth", paramTableWidth);
		
		return "toAdd";
	}

	public String removeListItem() {
		boolean logic = HttpUtil.getBoolean(super.getHttpRequest(), "logic", true);
		try {
			MetaModel model = super.getMetadataService().getMetaModel(modelName);
			Class clazz = super.getMetadataService().getClassByModelName(
					modelName);
			// Every value of the primary-key parameter is collected, so one request can delete
			// several rows, and the client IP is passed to the service with them.
			String[] uuids = super.getHttpRequest().getParameterValues(
					model.getPrimaryKey());
			String clientIP = IpUtil.getIpAddr(ServletActionContext.getRequest());
			super.getMetadataService().removeEntityData(clazz, uuids,logic,clientIP);
		} catch (Exception e) {
			e.printStackTrace();
			String json = "{errorMsg:'" + HttpUtil.htmlEncode(e.getMessage()) + "'}";
			setMessage(json);
		}
		return "json";
	}
	
	/**
	 * Writes the count map straight to the response and returns no result name; json-lib wraps a
	 * map in a one-element array, so a map {count=2} prints as [{"count":2}].
	 */
	public void checkModelDataExist(){
		Map<String,String> params = super.getRequestParams();
		Map<String,Object> map = super.getMetadataService().getModelDataCount(modelName, params);
		String json = JSONArray.fromObject(map).toString();
		try {
			PrintWriter pw = super.getHttpResponse().getWriter();
			pw.print(json);
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 清空数据表
	 * @return
	 */
	public String removeAll() {
		// Clears every row of the model's class using the logic flag from the request (default
		// true); on failure, the raw exception message goes into errorMsg in message.
		boolean logic = HttpUtil.getBoolean(super.getHttpRequest(), "logic", true);
		try {
			Class clazz = super.getMetadataService().getClassByModelName(
						modelName);
			super.getMetadataService().removeAll(clazz,logic);
		} catch (Exception e) {
			e.printStackTrace();
			String json = "{errorMsg:'" + e.getMessage() + "'}";
			setMessage(json);
		}
		return "json";
	}
	

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getFilename() {
		// Returns the stored URL-encoded name after passing it through HttpUtil.toISO8859_1.
		return HttpUtil.toISO8859_1(filename);
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public List<File> getFile() {
		return file;
	}

	public void setFile(List<File> file) {
		this.file = file;
	}

	public List<String> getFileFileName() {
		return fileFileName;
	}

	public Date getEnddate() {
		return enddate;
	}

	public void setEnddate(Date enddate) {
		this.enddate = enddate;
	}

	public void setFileFileName(List<String> fileFileName) {
		this.fileFileName = fileFileName;
	}

	public List<String> getFileContentType() {
		return fileContentType;
	}

	public void setFileContentType(List<String> fileContentType) {
		this.fileContentType = fileContentType;
	}

	public Date getStddate() {
		return stddate;
	}

	public void setStddate(Date stddate) {
		this.stddate = stddate;
	}

	public InputStream getExcel() {
		return excel;
	}

	public void setExcel(InputStream excel) {
		this.excel = excel;
	}
	
	
}
