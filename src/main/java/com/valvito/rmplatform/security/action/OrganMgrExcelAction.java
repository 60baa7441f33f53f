/*
 * Builds and reads Excel (.xls) spreadsheets of organisations for a Struts2 action. Export writes
 * a header row of 11 columns and, unless the request asks for a template, one row per organisation
 * returned by the service, then hands the workbook back as an in-memory stream. Import runs in a
 * fixed order: writeToDisk copies the uploaded file to a uniquely named path in filePath,
 * importOrganInfo parses that file row by row, validates it and saves each organisation, and
 * importOrganExcel deletes the copy afterwards. Export and import share the sheet name "机构信息", the
 * column order and the level labels, so an exported file can be imported again.
 */
package com.valvito.rmplatform.security.action;

import com.valvito.rmplatform.components.log.LogConstants;
import com.valvito.rmplatform.components.log.LogUtil;
import com.valvito.rmplatform.context.UserContext;
import com.valvito.rmplatform.exception.RMPException;
import com.valvito.rmplatform.security.entity.Organ;
import com.valvito.rmplatform.security.service.OrganService;
import com.valvito.rmplatform.util.IpUtil;
import com.valvito.rmplatform.util.MessageUtil;
import com.valvito.rmplatform.util.StringUtil;
import com.valvito.rmplatform.web.action.BaseAction;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.struts2.ServletActionContext;

public class OrganMgrExcelAction extends BaseAction {

	private static final long serialVersionUID = 1L;

	private final Log logger = LogFactory.getLog(UserMgrExcelAction.class);

	private static String LOG_NAME_PREFIX = "系统管理-机构管理-";
	/**
	 * Operation logging for export and import happens only when this setting is "1"; it falls back
	 * to "0" when the message key is absent.
	 */
	private static String LOG_FLG = MessageUtil.getSysMessage("sys.sec.log.flg", "0");

	// service
	private OrganService organService = (OrganService) this.getBean("organService");

	private String fileName; // 文件名

	private String filePath; // 文件路径

	private File upload; // 上传的文件
	private String uploadFileName; // 上传的文件名

	private String message;// 信息

	private String uploadContentType;

	/**
	 * 导出机构信息
	 * 
	 * @return
	 */
	public String exportOrganExcel() {
		// Only returns the result name; the spreadsheet itself is produced by getExportOrganExcel.
		return "exportOrganExcel";
	}

	/**
	 * Returns null when writing the workbook or encoding the file name throws, because both
	 * exceptions are caught and only printed.
	 */
	public InputStream getExportOrganExcel() throws UnsupportedEncodingException {
		InputStream is = null;

		// 导出Excel的列名
		String[] columnName = { "机构名称", "机构代码", "机构等级", "上级机构代码", "机构地址", "邮政编码", "联系人", "联系电话", "邮箱", "网址", "备注" };
		// 创建一个excel对象。
		HSSFWorkbook wb = new HSSFWorkbook();
		// 标题单元格样式
		HSSFCellStyle cellStyle = wb.createCellStyle();
		cellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER_SELECTION); // 居中
		cellStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		cellStyle.setFillForegroundColor((short) 42);// 单元格颜色
		cellStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN); // 下边框
		cellStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);// 左边框
		cellStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);// 右边框
		cellStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);

		HSSFSheet sheet = wb.createSheet("机构信息");
		HSSFRow titleRow = sheet.createRow(0);

		// 生成列名行
		for (int i = 0; i < columnName.length; i++) {
			// 设置列宽
			sheet.setColumnWidth(i, 5125);
			HSSFCell cell = titleRow.createCell(i, HSSFCell.CELL_TYPE_STRING);
			// 设置单元格样式
			cell.setCellStyle(cellStyle);
			// 设置单元格内容
			cell.setCellValue(columnName[i]);
		}
		// 非模板导出时生成数据行
		String exportTemplate = super.getHttpRequest().getParameter("exportTemplate");
		// Any non-empty exportTemplate parameter skips the data rows, leaving a header-only sheet
		// to use as an import template.
		if (StringUtil.isNullOrEmpty(exportTemplate)) {
			List<Organ> orgList = organService.findOrganAllByCurrentUser();

			for (int i = 0; i < orgList.size(); i++) {
				// 循环记录生成对象行信息
				Organ org = orgList.get(i);

				String orgLevelStr = "";
				// Levels 0, 1 and 2 map to the same labels that importOrganInfo parses back; any
				// other level is exported as an empty cell.
				switch (org.getOrgLevel()) {
				case 0:
					orgLevelStr = "总行";
					break;
				case 1:
					orgLevelStr = "分行";
					break;
				case 2:
					orgLevelStr = "支行";
					break;
				default:
					break;
				}
				String parentOrganCode = org.getParentOrgan() != null ? org.getParentOrgan().getOrgCode() : "";

				String[] orgStr = new String[] { org.getOrgName(), // 机构名称
						org.getOrgCode(), // 机构代码
						orgLevelStr, // 机构等级
						parentOrganCode, // 上级机构代码
						org.getOrgAddr(), // 机构地址
						org.getZipCode(), // 邮政编码
						org.getLinkman(), // 联系人
						org.getLinktel(), // 联系电话
						org.getEmail(), // 邮箱
						org.getWeburl(), // 网址
						org.getRemark() // 备注
				};
				// Data starts at row 1 because row 0 holds the header, so list item 0 lands in
				// sheet row 1.
				HSSFRow row = sheet.createRow(i + 1);
				for (int j = 0; j < columnName.length; j++) {
					HSSFCell cell = row.createCell(j, HSSFCell.CELL_TYPE_STRING);
					cell.setCellValue(orgStr[j]);
				}
			}
		}

		String fileNameForLog = "";

		try {
			// The name carries a timestamp to the second, e.g. 机构信息20240101120000.xls before
			// encoding; it is URL-encoded for the download header and decoded again only for the
			// log text.
			fileName = URLEncoder.encode("机构信息" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()), "UTF-8") + ".xls";

			fileNameForLog = URLDecoder.decode(fileName, "UTF-8");

			ByteArrayOutputStream out = new ByteArrayOutputStream();

			wb.write(out);
			out.close();
			is = new ByteArrayInputStream(out.toByteArray());
			
			if ("1".equals(LOG_FLG)) {
				// 记录导出操作的日志
				LogUtil.logOperation(LogConstants.LOG_TYPE_BUSINESS, null, LOG_NAME_PREFIX + "导出机构信息 ：" + fileNameForLog, IpUtil.getIpAddr(ServletActionContext.getRequest()));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return is;
	}

	/**
	 * 导入机构信息
	 * 
	 * @throws RMPException
	 */
	public void importOrganExcel() throws RMPException {
		// Must run first because it sets filePath, which importOrganInfo reads and the finally
		// block deletes even when the import throws.
		this.writeToDisk("organInfo");
		try {
			importOrganInfo();
		} finally {
			File file = new File(filePath);
			file.delete();// 删除已上传的excel文件
		}
		// The client receives "1" only after the whole import succeeded; an RMPException from
		// importOrganInfo leaves this method before any output is written.
		try {
			PrintWriter pw = super.getHttpResponse().getWriter();
			pw.print("1");
			pw.flush();
			pw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 导入机构
	 * 
	 * @throws RMPException
	 */
	public void importOrganInfo() throws RMPException {
		HSSFWorkbook workbook = null;
		try {
			workbook = new HSSFWorkbook(new FileInputStream(filePath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (workbook == null) {
			throw new RMPException("无法读取上传的Excel文件");
		}
		// The sheet must be named exactly as the exported one.
		HSSFSheet sheet = workbook.getSheet("机构信息");
		HSSFRow titleRow = sheet.getRow(0);// 第一行标题
		// getLastRowNum is the zero-based index of the last row, so reading row i + 1 covers every
		// row after the header; rows whose first cell is missing or blank are skipped.
		for (int i = 0; i < sheet.getLastRowNum(); i++) {
			Organ org = new Organ();
			HSSFRow dataRow = sheet.getRow(i + 1);
			List<String> fieldValues = new ArrayList<String>();
			if (dataRow == null || dataRow.getCell(0) == null || dataRow.getCell(0).getCellType() == HSSFCell.CELL_TYPE_BLANK) {// 如果第一列机构名称为空，默认认为此行为非数据行
				continue;
			}
			// The header row decides how many cells are read, so a sheet with the 11 exported
			// headers yields indices 0 to 10, which the setters below rely on.
			for (int j = 0; j < titleRow.getLastCellNum(); j++) {
				String fieldValue = "";
				// A missing cell gets type -1 and becomes an empty string; numeric cells are
				// truncated to whole numbers, so 100000.0 becomes "100000" and 1.5 becomes "1".
				int type = dataRow.getCell(j) == null ? -1 : dataRow.getCell(j).getCellType();
				if (type == HSSFCell.CELL_TYPE_STRING) {
					fieldValue = dataRow.getCell(j).getStringCellValue();
				} else if (type == HSSFCell.CELL_TYPE_NUMERIC) {
					fieldValue = (long) dataRow.getCell(j).getNumericCellValue() + "";
				} else {
					fieldValue = "";
				}
				// Columns 0 to 2 (name, code, level) must not be empty; an empty column 3 (parent
				// code) is accepted only when the level text read at index 2 is "总行".
				if (j <= 3 && !StringUtil.isNotNullOrEmpty(fieldValue)) {// 前四列为空时校验，必填项为空则抛出异常
					if (j < 3) {
						throw new RMPException("第" + (i + 1) + "行数据 " + "机构名称、机构代码或机构等级不能为空");
					} else if (j == 3 && !(fieldValues.get(2).equals("总行"))) {// 非总行的上级机构不可为空
						throw new RMPException("第" + (i + 1) + "行数据 " + "非总行等级机构 " + "上级机构不能为空");
					}
					fieldValues.add(fieldValue.trim());
				} else {
					fieldValues.add(fieldValue.trim());
				}
			}
			// 设置机构名称
			org.setOrgName(fieldValues.get(0));
			// 设置机构代码
			int count = organService.findOrgCountByOrgCode(fieldValues.get(1));
			// Codes are checked against stored organisations one row at a time, after earlier rows
			// of the same file have been saved.
			if (count != 0) {
				throw new RMPException("第" + (i + 1) + "行数据 " + "机构代码已存在");
			} else {
				org.setOrgCode(fieldValues.get(1));
			}
			// 准备工作，机构等级合法性校验
			int orgLevel = -1;// orgLevel=0,orgLevel=1,orgLevel=2
			// Only the three exact labels are accepted; any other text stops the import.
			if ("支行".equals(fieldValues.get(2))) {
				orgLevel = 2;

			} else if ("分行".equals(fieldValues.get(2))) {
				orgLevel = 1;
			} else if ("总行".equals(fieldValues.get(2))) {
				orgLevel = 0;
			} else {
				throw new RMPException("机构等级：" + fieldValues.get(2) + "不存在");
			}
			// 设置机构等级
			org.setOrgLevel(orgLevel);
			// 设置上级机构（上级机构等级必须要比当前机构等级高一级）
			if (StringUtil.isNotNullOrEmpty(fieldValues.get(3))) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("orgCode", fieldValues.get(3));

				List<Organ> Porg = organService.findOrganByPage(params, 1, 20, null, null).getData();
				// The lookup must find exactly one organisation one level above, e.g. a 分行 (level
				// 1) needs a 总行 (level 0) parent, and a 支行 (level 2) needs a 分行.
				if (!(Porg.size() == 1 && orgLevel - Porg.get(0).getOrgLevel().intValue() == 1)) {
					throw new RMPException("第" + (i + 1) + "行数据 " + "上级机构代码不存在或上级机构等级错误");
				}
				org.setParentOrgan(Porg.get(0));
				// 设置当前机构为叶子节点
				org.setLeafFlag("1");
			}

			// 设置机构地址
			org.setOrgAddr(fieldValues.get(4));
			// 设置邮政编码
			org.setZipCode(fieldValues.get(5));
			// 设置联系人
			org.setLinkman(fieldValues.get(6));
			// 设置联系电话
			org.setLinktel(fieldValues.get(7));
			// 设置邮箱
			org.setEmail(fieldValues.get(8));
			// 设置网址
			org.setWeburl(fieldValues.get(9));
			// 设置备注
			org.setRemark(fieldValues.get(10));
			// 设置创建日期
			Date currDate = new Date();
			org.setCreateTime(currDate);
			// 设置创建人
			org.setCreateUser(UserContext.getUserInfo().getUsername());
			// 设置有效日期
			org.setStartDate(currDate);
			// 设置机构激活状态
			org.setStatus("1");
			// 设置机构序号
			org.setOrgSeq(organService.findOrgSeq(org.getParentOrgan() == null ? null : org.getParentOrgan().getOrgId()));
			organService.saveOrgan(org);
			// 如果上级机构isLeaf==1,更改上级机构isLeaf==0
			Organ parentOrg = org.getParentOrgan();
			// Runs after the child is saved so that a parent that was a leaf is marked as having
			// children.
			if (parentOrg != null && "1".equals(parentOrg.getLeafFlag())) {
				parentOrg.setLeafFlag("0");
				organService.saveOrgan(parentOrg);
			}
			}
			// One log entry is written for the whole file, after all rows were saved.
			if("1".equals(LOG_FLG)){
			//记录导入机构操作的日志
			LogUtil.logOperation(LogConstants.LOG_TYPE_BUSINESS, 
			null,
			LOG_NAME_PREFIX+"机构信息导入",
			IpUtil.getIpAddr(ServletActionContext.getRequest()));
			}
	}
	/**
	 * <p>
	 * 处理上传文件
	 * </p>
	 */
	public void writeToDisk(String modelName) {
		// FSP is inherited from BaseAction and is used as the path separator for the upload
		// directory.
		String path = ServletActionContext.getRequest().getRealPath(FSP + "upload");
		logger.debug(path);
		int i = 0;
		Random r = new Random();
		String nowTimeStr = "";
		String newFileName = "";
		try {
			// nextDouble returns a value in [0, 1), so multiplying by 90000 and adding 10000 gives
			// 10000 to 99999; for example 0.5 gives 55000.
			int rannum = (int) (r.nextDouble() * (99999 - 10000 + 1)) + 10000;
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			nowTimeStr = sDateFormat.format(new Date());
			// Module name, timestamp and random number make the name unique enough that two
			// uploads in the same second rarely share a file, e.g.
			// organInfo2024010112000055000.xls.
			newFileName = modelName + nowTimeStr + rannum + ".xls";
			filePath = path.toString();
			filePath = filePath.concat(FSP + newFileName);
			logger.debug(filePath);
			FileOutputStream outputStream = new FileOutputStream(filePath);
			FileInputStream fileInputStream = new FileInputStream(upload);
			byte[] b = new byte[1024];
			int len = -1;
			while ((len = fileInputStream.read(b)) != -1) {
				outputStream.write(b, 0, len);
			}
			outputStream.close();
			fileInputStream.close();
			i = i + 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setUploadFileName(String uploadFileName) {
		this.uploadFileName = uploadFileName;
	}

	public String getUploadFileName() {
		return uploadFileName;
	}

	public void setUpload(File upload) {
		this.upload = upload;
	}

	public File getUpload() {
		return upload;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUploadContentType() {
		return uploadContentType;
	}

	public void setUploadContentType(String uploadContentType) {
		this.uploadContentType = uploadContentType;
	}
}
