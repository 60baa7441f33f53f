/*
 * Builds query-transaction XML with dom4j. Two loaders parse template documents from local
 * resources. creatQueryTrans appends a queryTrans element to a given root and sets its flags
 * through creatQueryTransAttribute. It then fills the queryFields and listFields containers by
 * calling creatQueryFields or creatListFields once per item, and each item yields a field element
 * with a view child. creatTransConfigQueryTrans separately appends a query entry for a trans
 * config. All methods are static and share no state, and optional values become attributes only
 * when StringUtil.isNotNullOrEmpty accepts them.
 */
package com.valvito.rmplatform.components.impl.trans.query;

import com.valvito.rmplatform.components.metadata.ListField;
import com.valvito.rmplatform.components.metadata.QueryField;
import com.valvito.rmplatform.components.metadata.QueryTrans;
import com.valvito.rmplatform.components.metadata.TransConfig;
import com.valvito.rmplatform.util.IoStreamUtil;
import com.valvito.rmplatform.util.StringUtil;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class QueryTransCreator {

	/**
	 * 新建TransConfig配置文件模板
	 */
	public static Document creatTranConfigDoc() {
		// Parses the fixed transConfig.xml resource; if parsing throws DocumentException the trace
		// is printed and null is returned, so callers must handle a null document.
		SAXReader sb = new SAXReader();
		InputStream is = IoStreamUtil.getLocalInputStream("transConfig.xml");
		Document doc = null;
		try {
			doc = sb.read(is);
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * 新建查询交易文件模板
	 */
	public static Document creatQueryTransDoc(String transName) {
		SAXReader sb = new SAXReader();
		// transName is passed straight through as the resource name, so it picks which template is
		// parsed; on a DocumentException the result is null, as with the loader above.
		InputStream is = IoStreamUtil.getLocalInputStream(transName);
		Document doc = null;
		try {
			doc = sb.read(is);
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return doc;
	}

	/**
	 * Each flag is set only when non-empty: an existing attribute is overwritten in place,
	 * otherwise it is added, so an empty value leaves any earlier attribute untouched. Example:
	 * with addFlag="1" already on transE and an empty qt.getAddFlag(), addFlag stays "1".
	 */
	public static void creatQueryTransAttribute(QueryTrans qt, Element transE) {
		if (StringUtil.isNotNullOrEmpty(qt.getAddFlag())) {
			if (transE.attribute("addFlag") != null) {
				transE.attribute("addFlag").setValue(qt.getAddFlag());
			} else {
				transE.addAttribute("addFlag", qt.getAddFlag());
			}
		}
		if (StringUtil.isNotNullOrEmpty(qt.getEditFlag())) {
			if (transE.attribute("editFlag") != null) {
				transE.attribute("editFlag").setValue(qt.getEditFlag());
			} else {
				transE.addAttribute("editFlag", qt.getEditFlag());
			}
		}
		if (StringUtil.isNotNullOrEmpty(qt.getRemoveFlag())) {
			if (transE.attribute("removeFlag") != null) {
				transE.attribute("removeFlag").setValue(qt.getRemoveFlag());
			} else {
				transE.addAttribute("removeFlag", qt.getRemoveFlag());
			}
		}
		if (StringUtil.isNotNullOrEmpty(qt.getExportFlag())) {
			if (transE.attribute("exportFlag") != null) {
				transE.attribute("exportFlag").setValue(qt.getExportFlag());
			} else {
				transE.addAttribute("exportFlag", qt.getExportFlag());
			}
		}
		if (StringUtil.isNotNullOrEmpty(qt.getImportFlag())) {
			if (transE.attribute("importFlag") != null) {
				transE.attribute("importFlag").setValue(qt.getImportFlag());
			} else {
				transE.addAttribute("importFlag", qt.getImportFlag());
			}
		}
	}

	public static void creatQueryTrans(QueryTrans qt, Element rootE) {
		// Every call appends a new queryTrans child, so calling twice on the same root yields two
		// sibling elements rather than replacing the first.
		Element transE = rootE.addElement("queryTrans");
		creatQueryTransAttribute(qt, transE);
		// Both containers are created before iterating, so they appear even for empty lists; a
		// null list would throw NullPointerException at its iterator call after the elements were
		// already added.
		Element queryFieldsE = transE.addElement("queryFields");
		Element listFieldsE = transE.addElement("listFields");
		List<QueryField> queryFields = qt.getQueryFields();
		List<ListField> listFields = qt.getListFields();
		Iterator<QueryField> iterQ = queryFields.iterator();
		Iterator<ListField> iterL = listFields.iterator();
		// All query fields are written before any list field, each group in list order, which
		// fixes the order of field children in the output.
		while (iterQ.hasNext()) {
			QueryField queryField = (QueryField) iterQ.next();
			creatQueryFields(queryField, queryFieldsE);
		}
		while (iterL.hasNext()) {
			ListField listField = (ListField) iterL.next();
			creatListFields(listField, listFieldsE);
		}
	}

	public static void creatQueryFields(QueryField queryField, Element queryFieldsE) {
		// The view child is always added, so a field with no view values still gets an empty view
		// element; getField() must not return null, or the propertyName check throws.
		Element fieldE = queryFieldsE.addElement("field");
		Element viewE = fieldE.addElement("view");
		if (StringUtil.isNotNullOrEmpty(queryField.getField().getPropertyName())) {
			fieldE.addAttribute("propertyName", queryField.getField().getPropertyName());
		}
		if (StringUtil.isNotNullOrEmpty(queryField.getQueryMode())) {
			fieldE.addAttribute("queryMode", queryField.getQueryMode());
		}
		if (StringUtil.isNotNullOrEmpty(queryField.getDefaultValue())) {
			fieldE.addAttribute("defaultValue", queryField.getDefaultValue());
		}
		if (StringUtil.isNotNullOrEmpty(queryField.getLogicType())) {
			fieldE.addAttribute("logicType", queryField.getLogicType());
		}
		if (StringUtil.isNotNullOrEmpty(queryField.getViewLabel())) {
			viewE.addAttribute("label", queryField.getViewLabel());
		}
		if (StringUtil.isNotNullOrEmpty(queryField.getViewType())) {
			viewE.addAttribute("type", queryField.getViewType());
		}
		if (StringUtil.isNotNullOrEmpty(queryField.getViewWidth())) {
			viewE.addAttribute("width", queryField.getViewWidth());
		}
		if (StringUtil.isNotNullOrEmpty(queryField.getViewOrderFlag())) {
			viewE.addAttribute("orderFlag", String.valueOf(queryField.getViewOrderFlag()));
		}
		if (StringUtil.isNotNullOrEmpty(queryField.getViewSingleFlag())) {
			viewE.addAttribute("singleFlag", queryField.getViewSingleFlag());
		}
		if (StringUtil.isNotNullOrEmpty(queryField.getViewDescn())) {
			viewE.addAttribute("descn", queryField.getViewDescn());
		}
		if (StringUtil.isNotNullOrEmpty(queryField.getViewCssClass())) {
			viewE.addAttribute("cssClass", queryField.getViewCssClass());
		}
	}

	public static void creatListFields(ListField listField, Element listFieldsE) {
		// Follows the same pattern as creatQueryFields. The field element carries orderMode and
		// the edit, hidden, sort, group and distinct flags, while the view child carries label,
		// type, width, orderFlag, href and cssClass.
		Element fieldE = listFieldsE.addElement("field");
		Element viewE = fieldE.addElement("view");
		if (StringUtil.isNotNullOrEmpty(listField.getField().getPropertyName())) {
			fieldE.addAttribute("propertyName", listField.getField().getPropertyName());
		}
		if (StringUtil.isNotNullOrEmpty(listField.getOrderMode())) {
			fieldE.addAttribute("orderMode", listField.getOrderMode());
		}
		if (StringUtil.isNotNullOrEmpty(listField.getOrderMode())) {
			fieldE.addAttribute("orderMode", listField.getOrderMode());
		}
		if (StringUtil.isNotNullOrEmpty(listField.getEditFlag())) {
			fieldE.addAttribute("editFlag", listField.getEditFlag());
		}
		if (StringUtil.isNotNullOrEmpty(listField.getHiddenFlag())) {
			fieldE.addAttribute("hiddenFlag", listField.getHiddenFlag());
		}
		if (StringUtil.isNotNullOrEmpty(listField.getSortFlag())) {
			fieldE.addAttribute("sortFlag", listField.getSortFlag());
		}
		if (StringUtil.isNotNullOrEmpty(listField.getGroupFlag())) {
			fieldE.addAttribute("groupFlag", listField.getGroupFlag());
		}
		if (StringUtil.isNotNullOrEmpty(listField.getDistinctFlag())) {
			fieldE.addAttribute("distinctFlag", listField.getDistinctFlag());
		}
		if (StringUtil.isNotNullOrEmpty(listField.getViewLabel())) {
			viewE.addAttribute("label", listField.getViewLabel());
		}
		if (StringUtil.isNotNullOrEmpty(listField.getViewType())) {
			viewE.addAttribute("type", listField.getViewType());
		}
		if (StringUtil.isNotNullOrEmpty(listField.getViewWidth())) {
			viewE.addAttribute("width", listField.getViewWidth());
		}
		if (StringUtil.isNotNullOrEmpty(listField.getViewOrderFlag())) {
			viewE.addAttribute("orderFlag", String.valueOf(listField.getViewOrderFlag()));
		}
		if (StringUtil.isNotNullOrEmpty(listField.getHref())) {
			viewE.addAttribute("href", listField.getHref());
		}
		if (StringUtil.isNotNullOrEmpty(listField.getViewCssClass())) {
			viewE.addAttribute("cssClass", listField.getViewCssClass());
		}
	}

	/**
	 * Unlike the other builders, this writes all four attributes without emptiness checks, and it
	 * appends a new query child on each call.
	 */
	public static void creatTransConfigQueryTrans(TransConfig qt, Element transE) {
		Element queryE = transE.addElement("query");
		queryE.addAttribute("transId", qt.getTransId());
		queryE.addAttribute("modelName", qt.getModelName());
		queryE.addAttribute("transType", qt.getTransType());
		queryE.addAttribute("file", qt.getFile());
	}

}
