/*
 * Drives the user page's Excel feeds through a logged-in WebClient: xls fetches an export and
 * parses it with POI, and upload writes a workbook back as a multipart file. The test checks the
 * template export, imports a trimmed user sheet twice, then ticks a new role for one of the
 * imported users in the grant sheet and imports that.
 */
package com.valvito.rmplatform.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

/** Users and their role grants exported as .xls, changed, and imported back through the upload of the user page. */
public class UserExcelIT {

	/**
	 * Fails unless the export answers 200, so a refused or redirected request never reaches POI;
	 * the workbook is parsed from the raw bytes, not from the decoded body.
	 */
	static HSSFWorkbook xls(WebClient web, String path) throws Exception {
		web.get(path);
		assertEquals(200, web.status);
		return new HSSFWorkbook(new ByteArrayInputStream(web.bytes));
	}

	static String upload(WebClient web, String path, HSSFWorkbook wb, String... fields) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		return web.upload(path, "upload", "import.xls", out.toByteArray(), fields);
	}

	/** Keeps the header and the first data row of the sheet, the row to be changed. */
	static HSSFRow firstRowOnly(HSSFSheet sheet) {
		// Walks down from the last row to index 2 so a removal never shifts a row still to be
		// visited; rows 0 and 1 stay, and on a header-only sheet getRow(1) answers null.
		for (int i = sheet.getLastRowNum(); i > 1; i--) {
			sheet.removeRow(sheet.getRow(i));
		}
		return sheet.getRow(1);
	}

	@Test
	public void usersAndGrantsGoThroughExcel() throws Exception {
		String s = Long.toString(System.nanoTime(), 36);
		WebClient web = new WebClient();
		web.login("admin", "admin");
		// getLastRowNum is zero-based, so a template holding only its header row gives 0 + 1 = 1.
		assertEquals(1, xls(web, "/userMgrExcel_exportUserExcel.action?exportTemplate=1").getSheet("用户信息").getLastRowNum() + 1);

		HSSFWorkbook users = xls(web, "/userMgrExcel_exportUserExcel.action");
		HSSFSheet sheet = users.getSheet("用户信息");
		assertEquals("用户名", sheet.getRow(0).getCell(0).getStringCellValue());
		firstRowOnly(sheet).getCell(0).setCellValue("ia" + s);
		HSSFRow added = sheet.createRow(2);
		String[] values = { "ib" + s, "IB", "001", "d1", "e1" };
		for (int i = 0; i < values.length; i++) {
			added.createCell(i).setCellValue(values[i]);
		}
		// The same workbook is sent twice: the first import answers "1", and the second must
		// report the user the first one created as already existing.
		assertEquals("1", upload(web, "/userMgrExcel_importUserExcel.action", users));
		assertTrue(upload(web, "/userMgrExcel_importUserExcel.action", users).contains("用户名:ia" + s + "已存在"));
		String ia = UserIT.userId(web, "ia" + s), ib = UserIT.userId(web, "ib" + s);

		String role = "ROLE_g" + s;
		UserIT.newRole(web, role);
		HSSFWorkbook grants = xls(web, "/userMgrExcel_exportExcel.action?userId=" + ia + "," + ib);
		HSSFSheet grant = grants.getSheet("用户授权");
		assertEquals("ia" + s, grant.getRow(2).getCell(0).getStringCellValue());
		// Role columns start at index 2 and are matched by the role code in header row 0; the tick
		// goes into row 2, the row found above to hold user ia.
		for (int c = 2; c < grant.getRow(0).getLastCellNum(); c++) {
			if (role.equals(grant.getRow(0).getCell(c).getStringCellValue())) {
				grant.getRow(2).getCell(c).setCellValue("√");
			}
		}
		assertEquals("1", upload(web, "/userMgrExcel_importExcel.action", grants, "modelName", "userMgr"));
		assertTrue(web.get("/user_findAllUserAndMgrRoles.action?page=1&rows=10&userName=ia" + s).contains(role));
		assertTrue(!web.get("/user_findAllUserAndMgrRoles.action?page=1&rows=10&userName=ib" + s).contains(role));
		assertTrue("an imported user logs in with 000000", UserIT.canLogin("ia" + s, "000000"));
	}
}
