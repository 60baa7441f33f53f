/*
 * Exports and imports user data as HSSF (.xls) workbooks from a Struts2 action. One pair of
 * methods builds a user-by-role grid: a zero-height first row carries role codes, and on import
 * the ticked cells are read back to reassign each user's roles. Another pair writes or reads an
 * 11-column user sheet, and the import creates new users with a default password in the database
 * and in LDAP. Exports are returned as in-memory streams. Imports first copy the upload into the
 * upload directory through writeToDisk, which sets filePath, then parse that copy and delete it,
 * and they answer "1" on the response only after the parse returns without throwing.
 */
package com.valvito.rmplatform.security.action;

import com.valvito.rmplatform.components.log.LogConstants;
import com.valvito.rmplatform.components.log.LogUtil;
import com.valvito.rmplatform.context.UserContext;
import com.valvito.rmplatform.exception.RMPException;
import com.valvito.rmplatform.security.entity.Organ;
import com.valvito.rmplatform.security.entity.Role;
import com.valvito.rmplatform.security.entity.User;
import com.valvito.rmplatform.security.service.OrganService;
import com.valvito.rmplatform.security.service.RoleService;
import com.valvito.rmplatform.security.service.UserService;
import com.valvito.rmplatform.util.IpUtil;
import com.valvito.rmplatform.util.MD5Code;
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
import org.apache.poi.hssf.usermodel.DVConstraint;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataValidation;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.CellRangeAddressList;
import org.apache.struts2.ServletActionContext;

/**
 * Excel导出导入功能实现
 * 
 *
 */
public class UserMgrExcelAction extends BaseAction {
    private final Log logger = LogFactory.getLog(UserMgrExcelAction.class);

    //日志相关
    private static String LOG_NAME_PREFIX = "系统管理-用户管理-";
    /**
     * Each export and import writes an operation log entry only when this flag equals "1".
     */
    private static String LOG_FLG = MessageUtil.getSysMessage("sys.sec.log.flg", "0");

    
    /**
     * Service beans are looked up once per action instance, when the field initialisers run.
     */
    private UserService userService  = (UserService) getBean("userService");
    private RoleService roleService  = (RoleService) getBean("roleService");
    private OrganService organService  = (OrganService) getBean("organService");
    /**
     * Export writes this tick into granted role cells. On import only a cell whose text equals it
     * exactly grants the role, so the blank dropdown option or any other text means no grant.
     */
    private static final String selectValue = "√";
    /**
     * Set by both export methods to the URL-encoded download name, not the readable one.
     */
    private String fileName;     // 文件下载 属性
    /**
     * Absolute path of the saved upload copy. writeToDisk sets it and both import parsers read it,
     * so writeToDisk must run first.
     */
    private String filePath;     // 上传到服务器之后返回的文件路径
    /**
     * Struts2 file upload fills upload, uploadFileName and uploadContentType through their
     * setters, since they share the upload prefix.
     */
    private File upload;         // 上传的文件
    private String uploadFileName;  // 上传文件名
    private String message;
    private String uploadContentType; // 上传文件的MIME类型


    /**
     * Only returns the result name and does no work of its own.
     */
    public String exportExcel() {
        return "exportExcel";
    }
    
    /**
     * Builds the role sheet for the users whose ids arrive comma separated in the userId
     * parameter, so "u1,u2" gives two user rows. Row 0 holds role codes at zero height and row 1
     * holds role names. Each later row holds one user: user name in column 0, real name in column
     * 1, and one column per role from column 2. Returns null if writing the workbook fails.
     */
    public InputStream getExportExcel() throws UnsupportedEncodingException {
        InputStream is =null;
        // A missing userId parameter makes split throw a NullPointerException. Ids are not
        // trimmed, so "u1, u2" looks up " u2".
        String[] userIds = getHttpRequest().getParameter("userId").split(",");
        List<User>  userList = new ArrayList<User>();
        for(int i=0;i<userIds.length;i++){
           userList.add(userService.findUserById(userIds[i]));   // 选中的需要授权的用户列表
        }
        // The order of this list sets the column order, but import maps columns through the codes
        // in row 0, so the order does not need to match at import time.
        List<Role> roleList =roleService.findExcelRoleAll();    // 查询出来所有的角色
        
        /* 
         *  写入Excel
         */
        HSSFWorkbook wb =new HSSFWorkbook();   
        HSSFSheet sheet = wb.createSheet("用户授权");
        // importUserMgr uses the codes in this hidden row as its only link between a column and a
        // role, so these cells must keep their exact values.
        HSSFRow row =sheet.createRow(0);        // 角色编号列
        row.setHeight((short)0);      // 设置该行内容为不显示
        HSSFCell cell=null;
        
        for(int i=0;i<roleList.size();i++){
            sheet.setColumnWidth((short)i, (short)(5*1024));
            Role role =roleList.get(i);
            // Role i goes in column i+2 because columns 0 and 1 hold the user name and real name;
            // importUserMgr reverses this with j-2.
            cell=row.createCell((short)(i+2));
            cell.setCellType(HSSFCell.CELL_TYPE_STRING);
            cell.setCellValue(role.getRoleCode());      // 添加角色编号
        }
        
        row =sheet.createRow(1);               // 角色名称列
        cell=row.createCell((short)1);
        cell.setCellType(HSSFCell.CELL_TYPE_FORMULA);
        cell.setCellType(HSSFCell.CELL_TYPE_STRING);
        cell.setCellValue("用户/角色");
        
        for(int i=0;i<roleList.size();i++){
            sheet.setColumnWidth((short)0, (short) 0);   //设置用户名列宽度   
            sheet.setColumnWidth((short)i, (short)(5*1024));// 设置列宽
            Role role =roleList.get(i);
            cell=row.createCell((short)(i+2));        //添加角色名称到第二行
            cell.setCellType(HSSFCell.CELL_TYPE_STRING);
            cell.setCellValue(role.getRoleName());   // 添加角色名称
        }
        sheet.setColumnWidth((short)(roleList.size()), (short)(5*1024));// 授权列
        
        for(int i=0;i<userList.size();i++)
        {
            User user = userList.get(i);
            // User i lands on row i+2, below the two header rows.
            row=sheet.createRow(i+2);   // 每个用户名占一行
            cell =row.createCell((short)0);
            cell.setCellType(HSSFCell.CELL_TYPE_STRING);
            // importUserMgr uses the user name in column 0 as the key to find the user again.
            cell.setCellValue(user.getUserName());
            cell =row.createCell((short)1);
            cell.setCellValue(user.getRealName());
             
            List<Role> mgrRoles =roleService.findRoleByUserId(user.getUserId());
            for(int j=0;j<roleList.size();j++){
                cell =row.createCell((short)(j+2));
                // contains compares with Role.equals, so a tick appears only when the role objects
                // from the two service calls count as equal.
                if(mgrRoles.contains(roleList.get(j))){
                    cell.setCellValue("√");
                }
            }
        }
        
        String[] textlist = {"√","        "};
        // Limits the user-role block to a dropdown of the tick or a string of spaces. The block
        // runs from rows 2 to users+1 and columns 2 to roles+1, so 3 users and 4 roles give rows
        // 2..4 and columns 2..5.
        sheet = setHSSFValidation(sheet, textlist, 2, userList.size() + 1, 2, roleList.size() + 1);
        
		String fileNameForLog = "";
        try {
            // The name is 用户授权 plus a yyyyMMddHHmmss timestamp, URL-encoded as UTF-8 with ".xls"
            // appended. It is decoded again only for the log text.
            fileName =URLEncoder.encode("用户授权"+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()),"UTF-8") + ".xls";
            fileNameForLog = URLDecoder.decode(fileName, "UTF-8");      // 解码
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        try {
            // The whole workbook is buffered in memory and returned as a byte stream. If writing
            // fails, the exception is only printed and null is returned.
            ByteArrayOutputStream out=new ByteArrayOutputStream();
            wb.write(out);
            out.close();
            is=new ByteArrayInputStream(out.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ("1".equals(LOG_FLG)) {
            // 记录日志
            LogUtil.logOperation(LogConstants.LOG_TYPE_BUSINESS, null, LOG_NAME_PREFIX + "导出授权模板 ：" + fileNameForLog, IpUtil.getIpAddr(ServletActionContext.getRequest()));
        }
        return is;    
    }
    /**
     * Adds an explicit-list dropdown to the rectangle from firstRow to endRow and firstCol to
     * endCol, all zero-based and inclusive, and returns the same sheet it was given.
     */
    public static HSSFSheet setHSSFValidation(HSSFSheet sheet,String[] textList,int firstRow,int endRow,int firstCol,int endCol) 
    { 
        //  创建下拉列表数据加载器
       // 加载下拉列表内容 
        DVConstraint constraint = DVConstraint.createExplicitListConstraint(textList);
         //  设置数据有效性加载在哪个单元格上。
         //  四个参数分别是：起始行、终止行、起始列、终止列
        CellRangeAddressList regions = new CellRangeAddressList(firstRow,endRow,firstCol,endCol);
         //  数据有效性对象 
        HSSFDataValidation data_validation_list = new HSSFDataValidation(regions,constraint); 
        sheet.addValidationData(data_validation_list); 
        return sheet; 
    } 
    
    
    public String exportUserExcel() {
        return "exportUserExcel";
    }
    /**
         * 导出用户信息Excel(EXCEL)
         */
        public InputStream getExportUserExcel() throws UnsupportedEncodingException {
            // Header row 0 always gets the eleven styled column titles. Data rows follow only when
            // the exportTemplate parameter is null or empty, so any non-empty value yields a blank
            // template for import.
            InputStream is = null;

            // importUserInfo reads fields by these positions: 0 user name, 1 real name, 2 organ
            // code, and so on up to 10 remark, so the order must stay in step.
            String[] columnName = new String[]{"用户名", "姓名", "机构代码", "部门号",
                    "员工编号", "身份证号", "邮件", "办公电话", "移动电话", "家庭电话", "备注"};
            // 生成Excel. 
            HSSFWorkbook wb = new HSSFWorkbook();
            
            HSSFCellStyle cellStyle = wb.createCellStyle();
            cellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER_SELECTION);   // 水平
            cellStyle.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);  // 填充
            cellStyle.setFillForegroundColor((short) 42);     //背景颜色
            cellStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);     //边框
            cellStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
            cellStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
            cellStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
            
            
            HSSFSheet sheet = wb.createSheet("用户信息");

            HSSFRow row = sheet.createRow(0);
            
            HSSFCell cell = null; 
            
            for (int i = 0; i < columnName.length; i++) {
                sheet.setColumnWidth(i, 5*1025);// 设置列宽
                cell = row.createCell(i, HSSFCell.CELL_TYPE_STRING);       // 数据类型
                cell.setCellStyle(cellStyle);
                cell.setCellValue(columnName[i]); 
            }
             
            String exportTemplate = super.getHttpRequest().getParameter("exportTemplate");
           
            
            if (StringUtil.isNullOrEmpty(exportTemplate)) {
                // Each element is an Object array whose first entry is the User; any other entries
                // are ignored here.
                List<Object> userList = userService.findExcelUserAll();
                for (int i = 0; i < userList.size(); i++) {
                    Object[] usorg =(Object[]) userList.get(i);
                    User user = (User)usorg[0];
                            String userStr[] = new String[] { user.getUserName(),
                            user.getRealName(), user.getOrg().getOrgCode(), 
                            user.getDeptId(), user.getEmpNo(), 
                            user.getIdcard(), user.getEmail(),
                            user.getOfficePhone(), user.getMobilePhone(),
                            user.getFamliyPhone(),user.getRemark()};

                    // User i goes on row i+1, directly under the header.
                    row = sheet.createRow(i + 1);
                     
                    for (int j = 0; j < columnName.length; j++) { 
                        cell = row.createCell(j, HSSFCell.CELL_TYPE_STRING);            
                        cell.setCellValue(userStr[j]);
                    }
                 }
            }
              
            String fileNameForLog = "";
            try {
                // Encoding, writing and logging share one try block, so any failure leaves is null
                // and skips the log entry.
                fileName = URLEncoder.encode("用户信息"  + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()), "UTF-8") + ".xls"; 
                fileNameForLog = URLDecoder.decode(fileName, "UTF-8");
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                wb.write(out);
                out.close();

                is = new ByteArrayInputStream(out.toByteArray());
                if ("1".equals(LOG_FLG)) {
                    // 记录日志
                    LogUtil.logOperation(LogConstants.LOG_TYPE_BUSINESS, null, LOG_NAME_PREFIX + "导出用户信息 ：" + fileNameForLog, IpUtil.getIpAddr(ServletActionContext.getRequest()));
                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return is;
        }    
    
     

    /**
        * 导入Excel
         */
        public void importExcel() {
            // modelName comes from the request and becomes the prefix of the stored file name;
            // writeToDisk refuses a name that would place the file outside the upload directory.
            String modelName = super.getHttpRequest().getParameter("modelName");
            // Runs before the try, so if it throws, no file is deleted and the import never
            // starts.
            writeToDisk(modelName);
            //创建文件对象，删除上传的excel文件
            File file = new File(filePath);
            // The finally block deletes the saved copy whether the import succeeds or throws. An
            // exception still propagates and skips the "1" reply below.
            try {
                importUserMgr();
            } finally {
                file.delete();
            }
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
         * Assigns roles from a sheet laid out by getExportExcel. Row 0 supplies role codes by
         * column, and each row from 2 onward supplies a user name in column 0 and its ticked role
         * columns.
         */
        private void importUserMgr() {
         HSSFWorkbook workbook = null;
            
            try {               
                workbook = new HSSFWorkbook(new FileInputStream(filePath));                
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {         
                e.printStackTrace();
            }
     
            if (workbook == null) {
                // The read errors above are only printed, so an unreadable file surfaces here as
                // this exception.
                throw new IllegalStateException("无法读取上传的Excel文件");
            }
            // The sheet is looked up by name, so it must keep the name the export gave it;
            // getSheet returns null otherwise.
            HSSFSheet sheet = workbook.getSheet("用户授权");
            HSSFRow row;           
            row=sheet.getRow(0);
            List<String> roleCodes =new ArrayList<String>();
            // getLastCellNum is one past the last cell index, so codes are read from column 2
            // through the last cell, and code k belongs to column k+2.
            for(int i=2; i<row.getLastCellNum();i++){
                roleCodes.add(i-2, row.getCell(i).getStringCellValue());
            }                       
            List<String> roleList =new ArrayList<String>();
            // getLastRowNum is the last zero-based row index, hence the +1 to include the final
            // user row.
            for(int i=2;i<sheet.getLastRowNum()+1;i++){
                row=sheet.getRow(i);
                int k=0;
                // The same list is cleared and refilled for each user, so each save call receives
                // only the current row's codes.
                roleList.clear();
                String userName =row.getCell(0).getStringCellValue();
                for(int j=2;j<row.getLastCellNum();j++){                
                    HSSFCell cell =row.getCell(j);
                    // Missing cells and any text other than the tick count as not granted.
                    if(cell!=null && selectValue.equals(cell.getStringCellValue())){                        
                        roleList.add(k,roleCodes.get(j-2));  // 授权角色编号
                        k++;
                    }
                }        
                // Called for every data row, including rows with no tick, which pass an empty
                // list.
                userService.saveUserMgrRoleByCodes(userName,roleList); // 保存用户所对应的角色
            }
            
            if ("1".equals(LOG_FLG)) {
                // 记录日志
                LogUtil.logOperation(LogConstants.LOG_TYPE_BUSINESS, null, LOG_NAME_PREFIX + "授权数据导入", IpUtil.getIpAddr(ServletActionContext.getRequest()));
            }
        }
     

    /**
         * 导入Excel(用户信息)
         */
        public void importUserExcel() throws RMPException {
            writeToDisk("userInfo");
            try {
                importUserInfo();
            } finally {
                new File(filePath).delete();
            }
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
         * 导入Excel
         */
       public void importUserInfo() throws RMPException {
           // Creates one user per non-empty data row of sheet 用户信息, reading rows 1 to
           // getLastRowNum under header row 0 and as many columns as the header row has. The first
           // failing row throws RMPException, and the rows before it have already gone through
           // saveUser and saveLdapUser.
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
           HSSFSheet sheet = workbook.getSheet("用户信息");
           HSSFRow titleRow = sheet.getRow(0);
           for (int i = 0; i < sheet.getLastRowNum(); i++) {
               User user = new User();
               HSSFRow dataRow = sheet.getRow(i + 1);
               List<String> fieldValues = new ArrayList<String>();
               // Rows with no cell, or a blank cell, in column 0 are skipped without error.
               if (dataRow != null && dataRow.getCell(0) != null && dataRow.getCell(0).getCellType() != HSSFCell.CELL_TYPE_BLANK) {
                   for (int j = 0; j < titleRow.getLastCellNum(); j++) {
                       String fieldValue = "";
                       // -1 marks a missing cell, so it falls to the empty-string branch.
                       int type = dataRow.getCell(j) == null ? -1 : dataRow.getCell(j).getCellType();
                       if (type == HSSFCell.CELL_TYPE_NUMERIC) {
                           // Numbers are truncated to whole values before conversion to text. A
                           // phone number typed as 13800000000 becomes "13800000000" rather than
                           // "1.38E10", and 12.7 becomes "12".
                           fieldValue = (long) dataRow.getCell(j).getNumericCellValue() + "";
                       } else if (type == HSSFCell.CELL_TYPE_STRING) {
                           fieldValue = dataRow.getCell(j).getStringCellValue();
                       } else {
                           // Formula, boolean, blank and missing cells all read as empty.
                           fieldValue = "";
                       }
                       
                       // User name, real name and organ code are required. The reported number is
                       // i+1, the sheet row index, which counts data rows from 1.
                       if((j == 0 || j == 1 || j == 2) && StringUtil.isNullOrEmpty(fieldValue)) {
                           throw new RMPException("第" + (i + 1) + "行数据 用户名、姓名或机构代码不能为空");
                       }                    
                       // 获取导入的用户信息
                       fieldValues.add(j, fieldValue.trim());
                   }

                   // 校验用户名是否已存在
                   User userCheck = userService.getUserDetailByUserName(fieldValues.get(0));
                   // An existing user name stops the whole import at this row.
                   if(userCheck != null) {
                       throw new RMPException("用户名:" + fieldValues.get(0) + "已存在");
                   }
                   
                   // 设置用户信息
                   user.setUserName(fieldValues.get(0));
                   user.setRealName(fieldValues.get(1));
                   Map<String, Object> params = new HashMap<String, Object>();
                   params.put("orgCode", fieldValues.get(2));
                   // Only the first of at most 50 matches becomes the user's organ; an empty
                   // result stops the import.
                   List<Organ> orgList = organService.findOrganByPage(params, 1, 50, null, null).getData();
                   if (orgList.size() <= 0) {
                    throw new RMPException("机构代码:" + fieldValues.get(2) + "不存在");
                   }
                   user.setOrg(orgList.get(0));

                   // Cases fall through, so a size of n sets every optional field from index n-1
                   // down to 3. For example, 8 header columns set office phone, email, id card,
                   // employee number and department; sizes above 11 or below 4 set none.
                   switch (fieldValues.size()) {
                       case 11:
                           user.setRemark(fieldValues.get(10));
                       case 10:
                           user.setFamliyPhone(fieldValues.get(9));
                       case 9:
                           user.setMobilePhone(fieldValues.get(8));
                       case 8:
                           user.setOfficePhone(fieldValues.get(7));
                       case 7:
                           user.setEmail(fieldValues.get(6));
                       case 6:
                           user.setIdcard(fieldValues.get(5));
                       case 5:
                           user.setEmpNo(fieldValues.get(4));
                       case 4:
                           user.setDeptId(fieldValues.get(3));
                           break;
                       default:
                           break;
                   }

                   //保存用户
                   Date curDate = new Date();
                   String currrentUserName = UserContext.getUserInfo().getUsername();
                   String defaultPassword = "000000";
                   // Each imported account gets the fixed default password, and the database
                   // fields hold its lowercase MD5 hex digest.
                   String pwdMd5 = (new MD5Code()).getMD5ofStr(defaultPassword).toLowerCase();
                   user.setCreateTime(curDate);
                   user.setCreateUser(currrentUserName);
                   user.setPassword(pwdMd5);
                   user.setHisPwd(pwdMd5);
                   user.setOldPwd(pwdMd5);
                   user.setUserFlg("1");
                   user.setStatus("1");
                   user.setIsFirstLogin("1");
                   
                   System.out.println("导入用户" + user.getUserName());
                   userService.saveUser(user);
                   
                   // 保存到ldap上
                   User ldapUser = userService.getUserDetailByUserName(user.getUserName());
                   // The LDAP copy is reloaded by user name and given the plain default password,
                   // not the hash. It is then saved under user.getUserId() as read after saveUser.
                   ldapUser.setPassword(defaultPassword);
                   userService.saveLdapUser(user.getUserId(),ldapUser, "1", "0");
               }
           }

           if ("1".equals(LOG_FLG)) {
               LogUtil.logOperation(LogConstants.LOG_TYPE_BUSINESS, null, LOG_NAME_PREFIX + "用户信息导入", IpUtil.getIpAddr(ServletActionContext.getRequest()));
           }
       }

     
     /* 上传文件到服务器 */
        public void writeToDisk(String modelName)  {
               // Saves the upload under the webapp upload directory as modelName plus timestamp
               // plus a five-digit random number plus extension, and records the full path in
               // filePath. Every exception, including a null uploadFileName, is rethrown as a
               // RuntimeException.
               String  path = ServletActionContext.getRequest().getRealPath(FSP + "upload");
                logger.debug(path);
              
                int i = 0;
                Random r = new Random();
                String nowTimeStr ="";
                String newFileName="";
                String extName="";
               try {
                   // nextDouble is in [0,1), so the product runs from 0 to 89999 and the result
                   // from 10000 to 99999.
                   int rannum = (int)(r.nextDouble() * (99999 - 10000 + 1)) + 10000;    // 获取5位随机数
                   SimpleDateFormat sDateFormat=new SimpleDateFormat("yyyyMMddHHmmss");  // 获取时间
                   nowTimeStr = sDateFormat.format(new Date());
                   
                   // The extension keeps its own casing only when it is .xls; anything else, such
                   // as "a.xlsx" or a name with no dot, is stored as ".xls".
                   if(uploadFileName.lastIndexOf(".")>=0){          // 获取文件后缀名
                       extName = uploadFileName.substring(uploadFileName.lastIndexOf("."));
                   }
                   if (!".xls".equalsIgnoreCase(extName)) {
                       extName = ".xls";
                   }
                   newFileName = modelName+nowTimeStr+rannum+extName;
                   File uploadDir = new File(path.toString());
                   File target = new File(uploadDir, newFileName);
                   // The canonical target must lie inside the upload directory. A modelName that
                   // resolves elsewhere, for example through "../" segments, is refused before
                   // anything is written.
                   if (!target.getCanonicalPath().startsWith(uploadDir.getCanonicalPath() + File.separator)) {
                       throw new IOException("Invalid file name: " + newFileName);
                   }
                   // filePath is built from path and FSP rather than taken from target, and it is
                   // the path the later steps write to.
                   filePath = path.toString();
                   filePath = filePath.concat(FSP + newFileName);
                    logger.debug(filePath);
                   //创建文件对象
                   File f =  new File(filePath);
                   //判断文件是否存在,如果不存在则创建
                    if(!f.exists()){
                            f.mkdirs();
                            if(!f.createNewFile()){
                                f.delete();
                                f.createNewFile();
                            }
                    }
                   FileOutputStream outputStream = new FileOutputStream(f);
                   FileInputStream fileInputStream  =  new FileInputStream(upload);
                   // Copies the upload in 1024-byte chunks, writing only the len bytes each read
                   // returns.
                   byte[] b = new byte[1024];
                   int len = -1;
                   while((len = fileInputStream.read(b)) !=-1) {
                       outputStream.write(b, 0, len);
                   }
                   outputStream.close();
                   fileInputStream.close();
    
               i++;
               } catch (Exception e) {
                   throw new RuntimeException(e);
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
