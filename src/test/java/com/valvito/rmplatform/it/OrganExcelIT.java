/*
 * Runs the organ Excel round trip as admin: it checks the import page and the empty template,
 * exports all organs, rewrites the sheet to hold one new organ under code 001 and one under that
 * new organ, and uploads it. A second upload of the same workbook must be refused for duplicate
 * codes, and a file that is not Excel must be reported. Finally the organ tree JSON must show each
 * imported organ's orgSeq nested under its parent's.
 */
package com.valvito.rmplatform.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

/** Organs exported as .xls, changed and added to, imported back; the imported organs take their place in the tree. */
public class OrganExcelIT {

	/**
	 * Returns the orgSeq of the entry whose orgCode matches in the tree's JSON array, or null when
	 * none does.
	 */
	private static String orgSeq(String tree, String orgCode) {
		for (Object o : JSONArray.fromObject(tree)) {
			if (orgCode.equals(((JSONObject) o).getString("orgCode"))) {
				return ((JSONObject) o).getString("orgSeq");
			}
		}
		return null;
	}

	@Test
	public void organsGoThroughExcel() throws Exception {
		// Base-36 nanoTime gives a short suffix for the organ codes and names.
		String s = Long.toString(System.nanoTime(), 36);
		WebClient web = new WebClient();
		web.login("admin", "admin");
		assertTrue(web.get("/organMgrExcel_execute.action").contains("organMgrExcel_importOrganExcel.action"));
		// The template holds only the header row, so its last row index is 0.
		assertEquals(0, UserExcelIT.xls(web, "/organMgrExcel_exportOrganExcel.action?exportTemplate=1").getSheet("机构信息").getLastRowNum());

		HSSFWorkbook organs = UserExcelIT.xls(web, "/organMgrExcel_exportOrganExcel.action");
		HSSFSheet sheet = organs.getSheet("机构信息");
		assertEquals("机构代码", sheet.getRow(0).getCell(1).getStringCellValue());
		// Values for columns 0 to 3; column 1 sits under the code header, and the last column
		// names the parent: 001 for the first row and the first row's code for the second.
		String[][] rows = { { "OA" + s, "a" + s, "分行", "001" }, { "OB" + s, "b" + s, "支行", "a" + s } };
		UserExcelIT.firstRowOnly(sheet);
		for (int r = 0; r < rows.length; r++) {
			HSSFRow row = r == 0 ? sheet.getRow(1) : sheet.createRow(2);
			for (int c = 0; c < rows[r].length; c++) {
				row.createCell(c).setCellValue(rows[r][c]);
			}
		}
		// A successful import answers the text 1.
		assertEquals("1", UserExcelIT.upload(web, "/organMgrExcel_importOrganExcel.action", organs));
		assertTrue(UserExcelIT.upload(web, "/organMgrExcel_importOrganExcel.action", organs).contains("机构代码已存在"));
		assertTrue(web.upload("/organMgrExcel_importOrganExcel.action", "upload", "import.xls", "a,b".getBytes()).contains("无法读取上传的Excel文件"));

		String tree = web.get("/organ_ogranTree.action");
		String a = orgSeq(tree, "a" + s), b = orgSeq(tree, "b" + s);
		// orgSeq grows three characters per level: a child of 001 has six starting with 001, and
		// its child nine starting with the parent's six.
		assertTrue(a, a.length() == 6 && a.startsWith("001") && b.length() == 9 && b.startsWith(a));
		assertTrue(web.get("/organ_asyFindOrgans.action?page=1&rows=10&orgCode=b" + s).contains("\"total\":1"));
	}
}
