/*
 * Parses transaction definitions from XML with dom4j and turns them into Trans, QueryTrans,
 * QueryField, ListField and TransConfig objects. transConfig.xml holds one query entry per
 * transaction, and getTransConfigPathByTransId scans those entries to map a transId to the path of
 * that transaction's own file, which the other loaders then read. In that file the trans root
 * gives transId, transType, transName and modelName, and the model is resolved through a
 * MetadataEngine. An optional queryTrans child adds operation flags plus queryFields and
 * listFields, each field joined to the MetaModelField named by its propertyName. A
 * DocumentException is printed rather than thrown, so callers see null, an empty list or an
 * unfilled QueryTrans instead of an error.
 */
package com.valvito.rmplatform.components.impl.trans.query;

import com.valvito.rmplatform.components.impl.metadata.MetaModelLoader;
import com.valvito.rmplatform.components.impl.metadata.MetadataEngineDom4jImpl;
import com.valvito.rmplatform.components.metadata.ListField;
import com.valvito.rmplatform.components.metadata.MetaModel;
import com.valvito.rmplatform.components.metadata.MetaModelField;
import com.valvito.rmplatform.components.metadata.QueryField;
import com.valvito.rmplatform.components.metadata.QueryTrans;
import com.valvito.rmplatform.components.metadata.Trans;
import com.valvito.rmplatform.components.metadata.TransConfig;
import com.valvito.rmplatform.components.metadata.engine.MetadataEngine;
import com.valvito.rmplatform.context.ContextHolder;
import com.valvito.rmplatform.util.IoStreamUtil;
import com.valvito.rmplatform.util.StringUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class QueryTransLoader {

    /**
     * Static and shared by every call; only loadTransConfigAll writes to it, after transConfig.xml
     * fails to parse.
     */
    private static Log logger = LogFactory.getLog(QueryTransLoader.class);

    /**
     * Reads the file at filePath through IoStreamUtil.getLocalInputStream and builds a plain Trans
     * from the root element only, with no operation flags or fields. Returns null when dom4j
     * cannot parse the document, since trans is assigned only after a successful read.
     */
    public static Trans loadTrans(String filePath) {

        Trans trans = null;

        SAXReader saxReader = new SAXReader();

        try {

            InputStream inputStream = IoStreamUtil.getLocalInputStream(filePath);

            Document document = saxReader.read(inputStream);

            Element root = document.getRootElement();

            trans = loadTransWithModel(root);

        } catch (DocumentException e) {
            e.printStackTrace();
        }

        return trans;

    }

    /**
     * Copies the root's header attributes onto a new Trans; a value that fails
     * StringUtil.isNotNullOrEmpty, including a missing attribute for which dom4j's attributeValue
     * gives null, leaves the field null. The model is resolved by a MetadataEngineDom4jImpl
     * created on each call, whereas loadQueryTransByTransElement fetches its engine from
     * ContextHolder.
     */
    private static Trans loadTransWithModel(Element transElement) {

        Trans trans = new Trans();

        if (StringUtil.isNotNullOrEmpty(transElement.attributeValue("transId"))) {
            trans.setTransId(transElement.attributeValue("transId"));
        } else {
            trans.setTransId(null);
        }

        if (StringUtil.isNotNullOrEmpty(transElement.attributeValue("transType"))) {
            trans.setTransType(transElement.attributeValue("transType"));
        } else {
            trans.setTransType(null);
        }

        if (StringUtil.isNotNullOrEmpty(transElement.attributeValue("transName"))) {
            trans.setTransName(transElement.attributeValue("transName"));
        } else {
            trans.setTransName(null);
        }

        // Without a usable modelName the Trans has no model, so callers reading getModel() must
        // handle null.
        if (StringUtil.isNotNullOrEmpty(transElement.attributeValue("modelName"))) {
            MetadataEngine metadata = new MetadataEngineDom4jImpl();
            MetaModel model = metadata.getMetaModelByModelName(transElement.attributeValue("modelName"));
            trans.setModel(model);
        } else {
            trans.setModel(null);
        }

        return trans;
    }

    /**
     * Reloads and parses transConfig.xml on every call and returns the file of the first entry
     * whose transId equals the argument, in document order, so later duplicates are ignored.
     * Returns null when nothing matches, when transId is null, or when transConfig.xml could not
     * be parsed, because the scanned list is then empty.
     */
    public static String getTransConfigPathByTransId(String transId) {
        String queryTransPath = null;
        List<TransConfig> queryTrans = loadTransConfigAll();
        Iterator<TransConfig> iterQueryTrans = queryTrans.iterator();
        while (iterQueryTrans.hasNext()) {
            TransConfig aQueryTrans = iterQueryTrans.next();
            if (aQueryTrans.getTransId().equals(transId)) {
                queryTransPath = aQueryTrans.getFile();
                break;
            }
        }

        return queryTransPath;
    }

    /**
     * Builds a fully populated QueryTrans: header and flags from loadQueryTransByTransElement,
     * then one QueryField per queryFields/field and one ListField per listFields/field, each in
     * document order. Unlike loadQueryTrans it never returns null; when parsing fails the freshly
     * constructed, unfilled QueryTrans is returned.
     */
    public static QueryTrans loadQueryTransWithFields(String filePath) {

        QueryTrans queryTrans = new QueryTrans();

        SAXReader saxReader = new SAXReader();

        try {

            InputStream inputStream = IoStreamUtil.getLocalInputStream(filePath);

            Document document = saxReader.read(inputStream);

            Element root = document.getRootElement();

            // The header is read into a separate object and then copied field by field onto
            // queryTrans. transId, transName, transType, model and the add/edit/remove/export/import
            // flags read by loadQueryTransByTransElement are copied to the returned object.
            QueryTrans trans = loadQueryTransByTransElement(root);

            // The root must carry a modelName that resolves to a model, because getModel() is
            // dereferenced here without a check; this name is reused for every field lookup below.
            String modelName = trans.getModel().getModelName();

            List queryFieldList = new ArrayList();
            List listFieldList = new ArrayList();

            // The XPath is evaluated from the document node, so it matches only when the root
            // element is named trans; a file without queryFields yields an empty list and the
            // QueryTrans gets an empty field list.
            List queryFields = document.selectNodes("trans/queryTrans/queryFields/field");

            Iterator iterQueryFields = queryFields.iterator();

            List listFields = document.selectNodes("trans/queryTrans/listFields/field");

            Iterator iter_ListFields_field = listFields.iterator();

            queryTrans.setTransId(trans.getTransId());

            queryTrans.setTransName(trans.getTransName());

            queryTrans.setTransType(trans.getTransType());

            queryTrans.setModel(trans.getModel());

            queryTrans.setAddFlag(trans.getAddFlag());
            queryTrans.setEditFlag(trans.getEditFlag());
            queryTrans.setRemoveFlag(trans.getRemoveFlag());
            queryTrans.setExportFlag(trans.getExportFlag());
            queryTrans.setImportFlag(trans.getImportFlag());

            while (iterQueryFields.hasNext()) {
                QueryField queryField = new QueryField();
                Element queryFieldElement = (Element) iterQueryFields.next();
                String propertyName = queryFieldElement.attributeValue("propertyName");
                // The MetaModelField is looked up by the pair of model name and this element's
                // propertyName; loadQueryField does not read propertyName, so this lookup is the
                // only use of that attribute.
                MetaModelField field = MetaModelLoader.loadFieldWithViewByUniqueParam(modelName, propertyName);
                queryField = QueryTransLoader.loadQueryField(queryFieldElement);
                // Each QueryField points at the returned queryTrans, not at the temporary header
                // object trans, so fields and container reference each other once setQueryFields
                // runs.
                queryField.setTrans(queryTrans);
                queryField.setField(field);
                queryFieldList.add(queryField);
            }

            queryTrans.setQueryFields(queryFieldList);

            while (iter_ListFields_field.hasNext()) {
                ListField listField = new ListField();

                Element listFieldsFieldElement = (Element) iter_ListFields_field.next();

                String propertyName = listFieldsFieldElement.attributeValue("propertyName");
                // Same lookup as for query fields, so a property listed in both sections has its
                // metadata fetched once per field entry.
                MetaModelField field = MetaModelLoader.loadFieldWithViewByUniqueParam(modelName, propertyName);
                listField = QueryTransLoader.loadListField(listFieldsFieldElement);
                listField.setTrans(queryTrans);
                listField.setField(field);
                listFieldList.add(listField);
            }

            queryTrans.setListFields(listFieldList);

        } catch (DocumentException e) {
            e.printStackTrace();
        }

        return queryTrans;
    }

    /**
     * Returns only the header and operation flags, without query or list fields, and null when the
     * file cannot be parsed, since queryTrans starts as null and is set only after a successful
     * read.
     */
    public static QueryTrans loadQueryTrans(String filePath) {

        QueryTrans queryTrans = null;

        SAXReader saxReader = new SAXReader();

        try {

            InputStream inputStream = IoStreamUtil.getLocalInputStream(filePath);

            Document document = saxReader.read(inputStream);

            Element root = document.getRootElement();

            queryTrans = loadQueryTransByTransElement(root);

        } catch (DocumentException e) {
            e.printStackTrace();
        }

        return queryTrans;

    }

    /**
     * Reads the header attributes from the trans root and the operation flags from its queryTrans
     * child. Without a queryTrans child element, the flags keep their defaults.
     */
    private static QueryTrans loadQueryTransByTransElement(Element transElement) {

        QueryTrans trans = new QueryTrans();

        if (StringUtil.isNotNullOrEmpty(transElement.attributeValue("transId"))) {
            trans.setTransId(transElement.attributeValue("transId"));
        } else {
            trans.setTransId(null);
        }

        if (StringUtil.isNotNullOrEmpty(transElement.attributeValue("transType"))) {
            trans.setTransType(transElement.attributeValue("transType"));
        } else {
            trans.setTransType(null);
        }

        if (StringUtil.isNotNullOrEmpty(transElement.attributeValue("transName"))) {
            trans.setTransName(transElement.attributeValue("transName"));
        } else {
            trans.setTransName(null);
        }

        if (StringUtil.isNotNullOrEmpty(transElement.attributeValue("modelName"))) {
            // Unlike loadTransWithModel, the engine comes from ContextHolder under the name
            // metadataEngineDom4j; because of the cast, an object of another type registered under
            // that name fails with a ClassCastException.
            MetadataEngine metadata = (MetadataEngine) ContextHolder.getBean("metadataEngineDom4j");
            MetaModel model = metadata.getMetaModelByModelName(transElement.attributeValue("modelName"));
            trans.setModel(model);
        } else {
            trans.setModel(null);
        }

        // dom4j's element(name) returns the first direct child with that name or null, so only the
        // first queryTrans child supplies flags.
        Element queryTransElement = transElement.element("queryTrans");

        if (queryTransElement == null) {
            return trans;
        }

        // Each flag is stored as the raw attribute string with no check of its value; a flag that
        // fails the StringUtil check is simply not set, rather than set to null as the header
        // fields above are.
        if (StringUtil.isNotNullOrEmpty(queryTransElement.attributeValue("addFlag"))) {
            trans.setAddFlag(queryTransElement.attributeValue("addFlag"));
        }

        if (StringUtil.isNotNullOrEmpty(queryTransElement.attributeValue("editFlag"))) {
            trans.setEditFlag(queryTransElement.attributeValue("editFlag"));
        }

        if (StringUtil.isNotNullOrEmpty(queryTransElement.attributeValue("removeFlag"))) {
            trans.setRemoveFlag(queryTransElement.attributeValue("removeFlag"));
        }

        if (StringUtil.isNotNullOrEmpty(queryTransElement.attributeValue("exportFlag"))) {
            trans.setExportFlag(queryTransElement.attributeValue("exportFlag"));
        }

        if (StringUtil.isNotNullOrEmpty(queryTransElement.attributeValue("importFlag"))) {
            trans.setImportFlag(queryTransElement.attributeValue("importFlag"));
        }

        return trans;

    }

    /**
     * Maps one queryFields/field element to a QueryField without setting its metadata or owner.
     * queryMode, defaultValue, refModelPkProp, refModelNameProp and logicType come from the field
     * element; orderFlag, label, type, width, singleFlag, descn and cssClass come from its view
     * child. The element must have a view child, since view is dereferenced below without a null
     * check.
     */
    public static QueryField loadQueryField(Element queryFieldElement) {

        QueryField queryField = new QueryField();

        Element view = queryFieldElement.element("view");

        if (StringUtil.isNotNullOrEmpty(queryFieldElement.attributeValue("queryMode"))) {
            queryField.setQueryMode(queryFieldElement.attributeValue("queryMode"));
        } else {
            queryField.setQueryMode(null);
        }

        if (StringUtil.isNotNullOrEmpty(view.attributeValue("orderFlag"))) {
            // orderFlag is the only value converted: "3" becomes the Integer 3, while a
            // non-numeric value throws NumberFormatException, which the DocumentException handler
            // in loadQueryTransWithFields does not catch.
            queryField.setViewOrderFlag(Integer.parseInt(view.attributeValue("orderFlag")));
        } else {
            queryField.setViewOrderFlag(null);
        }

        if (StringUtil.isNotNullOrEmpty(queryFieldElement.attributeValue("defaultValue"))) {
            queryField.setDefaultValue(queryFieldElement.attributeValue("defaultValue"));
        } else {
            queryField.setDefaultValue(null);
        }

        if (StringUtil.isNotNullOrEmpty(view.attributeValue("label"))) {
            queryField.setViewLabel(view.attributeValue("label"));
        } else {
            queryField.setViewLabel(null);
        }

        if (StringUtil.isNotNullOrEmpty(view.attributeValue("type"))) {
            queryField.setViewType(view.attributeValue("type"));
        } else {
            queryField.setViewType(null);
        }

        if (StringUtil.isNotNullOrEmpty(view.attributeValue("width"))) {
            queryField.setViewWidth(view.attributeValue("width"));
        } else {
            queryField.setViewWidth(null);
        }

        if (StringUtil.isNotNullOrEmpty(queryFieldElement.attributeValue("refModelPkProp"))) {
            queryField.setRefModelPkProp(queryFieldElement.attributeValue("refModelPkProp"));
        } else {
            queryField.setRefModelPkProp(null);
        }

        if (StringUtil.isNotNullOrEmpty(queryFieldElement.attributeValue("refModelNameProp"))) {
            queryField.setRefModelNameProp(queryFieldElement.attributeValue("refModelNameProp"));
        } else {
            queryField.setRefModelNameProp(null);
        }

        if (StringUtil.isNotNullOrEmpty(queryFieldElement.attributeValue("logicType"))) {
            queryField.setLogicType(queryFieldElement.attributeValue("logicType"));
        } else {
            queryField.setLogicType(null);
        }

        if (StringUtil.isNotNullOrEmpty(view.attributeValue("singleFlag"))) {
            queryField.setViewSingleFlag((view.attributeValue("singleFlag")));
        } else {
            queryField.setViewSingleFlag(null);
        }

        if (StringUtil.isNotNullOrEmpty(view.attributeValue("descn"))) {
            queryField.setViewDescn((view.attributeValue("descn")));
        } else {
            queryField.setViewDescn(null);
        }

        if (StringUtil.isNotNullOrEmpty(view.attributeValue("cssClass"))) {
            queryField.setViewCssClass((view.attributeValue("cssClass")));
        } else {
            queryField.setViewCssClass(null);
        }

        return queryField;

    }

    /**
     * Maps one listFields/field element to a ListField. viewElement is the field element itself
     * and view is its child; href, distinctFlag, groupFlag, orderMode, sortFlag and hiddenFlag
     * come from the field, label, type, width, orderFlag and cssClass from view. A view child is
     * required, as in loadQueryField.
     */
    private static ListField loadListField(Element viewElement) {

        ListField listField = new ListField();

        Element view = viewElement.element("view");

        if (StringUtil.isNotNullOrEmpty(view.attributeValue("label"))) {
            listField.setViewLabel((view.attributeValue("label")));
        } else {
            listField.setViewLabel(null);
        }

        if (StringUtil.isNotNullOrEmpty(view.attributeValue("editFlag"))) {
            listField.setEditFlag((view.attributeValue("editFlag")));
        } else {
            listField.setEditFlag(null);
        }

        if (StringUtil.isNotNullOrEmpty(view.attributeValue("type"))) {
            listField.setViewType((view.attributeValue("type")));
        } else {
            listField.setViewType(null);
        }

        if (StringUtil.isNotNullOrEmpty(view.attributeValue("width"))) {
            listField.setViewWidth((view.attributeValue("width")));
        } else {
            listField.setViewWidth(null);
        }

        if (StringUtil.isNotNullOrEmpty(view.attributeValue("orderFlag"))) {
            // Handled as in loadQueryField: a value failing the check gives null, a non-numeric
            // one throws NumberFormatException.
            listField.setViewOrderFlag(Integer.parseInt(view.attributeValue("orderFlag")));
        } else {
            listField.setViewOrderFlag(null);
        }

        if (StringUtil.isNotNullOrEmpty(viewElement.attributeValue("href"))) {
            listField.setHref((viewElement.attributeValue("href")));
        } else {
            listField.setHref(null);
        }

        // This second assignment decides editFlag: the field element's value, or null when it
        // fails the check, replaces whatever was read from view in the earlier editFlag step.
        if (StringUtil.isNotNullOrEmpty(viewElement.attributeValue("editFlag"))) {
            listField.setEditFlag((viewElement.attributeValue("editFlag")));
        } else {
            listField.setEditFlag(null);
        }

        if (StringUtil.isNotNullOrEmpty(view.attributeValue("cssClass"))) {
            listField.setViewCssClass((view.attributeValue("cssClass")));
        } else {
            listField.setViewCssClass(null);
        }

        if (StringUtil.isNotNullOrEmpty(viewElement.attributeValue("distinctFlag"))) {
            listField.setDistinctFlag((viewElement.attributeValue("distinctFlag")));
        } else {
            listField.setDistinctFlag(null);
        }

        if (StringUtil.isNotNullOrEmpty(viewElement.attributeValue("groupFlag"))) {
            listField.setGroupFlag((viewElement.attributeValue("groupFlag")));
        } else {
            listField.setGroupFlag(null);
        }

        if (StringUtil.isNotNullOrEmpty(viewElement.attributeValue("orderMode"))) {
            listField.setOrderMode((viewElement.attributeValue("orderMode")));
        } else {
            listField.setOrderMode(null);
        }

        if (StringUtil.isNotNullOrEmpty(viewElement.attributeValue("sortFlag"))) {
            listField.setSortFlag((viewElement.attributeValue("sortFlag")));
        } else {
            listField.setSortFlag(null);
        }

        if (StringUtil.isNotNullOrEmpty(viewElement.attributeValue("hiddenFlag"))) {
            listField.setHiddenFlag((viewElement.attributeValue("hiddenFlag")));
        } else {
            listField.setHiddenFlag(null);
        }

        return listField;

    }


    /**
     * Parses transConfig.xml and returns one TransConfig per transConfig/queryTrans/query entry,
     * in document order. Attribute values are copied without the StringUtil check used elsewhere,
     * so a missing attribute is null and an empty one stays an empty string. If the file cannot be
     * parsed, the stack trace is printed, an info message is logged and an empty list is returned.
     */
    public static List<TransConfig> loadTransConfigAll() {
        SAXReader saxReader = new SAXReader();

        List trans = new ArrayList();
        new IoStreamUtil();

        try {

            InputStream in = IoStreamUtil.getLocalInputStream("transConfig.xml");
            Document document = saxReader.read(in);

            List querys = document.selectNodes("transConfig/queryTrans/query");

            Iterator iterQuery = querys.iterator();

            while (iterQuery.hasNext()) {
                TransConfig query = new TransConfig();
                Element element = (Element) iterQuery.next();
                query.setModelName(element.attributeValue("modelName"));
                query.setTransId(element.attributeValue("transId"));
                query.setTransType(element.attributeValue("transType"));
                query.setFile(element.attributeValue("file"));
                trans.add(query);
            }

        } catch (DocumentException e) {
            e.printStackTrace();
            logger.info("transConfig.xml文件不存在，请重新配置路径");
        }

        return trans;

    }


}
