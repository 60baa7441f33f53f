/*
 * Turns a page of query results into grid payloads, driven by the list fields of a QueryTrans.
 * getListFieldDataJson writes the rows as a JSON object holding total and rows.
 * getListFieldTitleJson writes the matching column definitions as a script literal.
 * getFlexiGridJson returns id/cell maps to be serialised by the caller. Each walks the list fields
 * in their stored order, reads each property from the row bean through a Spring BeanWrapper, and
 * picks the output form by the field's view type. Referenced values come from a data dictionary or
 * from a property of the referenced object.
 */
package com.valvito.rmplatform.components.metadata.engine;

import com.valvito.rmplatform.components.datadict.DictUtil;
import com.valvito.rmplatform.components.metadata.ListField;
import com.valvito.rmplatform.components.metadata.MetaModel;
import com.valvito.rmplatform.components.metadata.MetaModelField;
import com.valvito.rmplatform.components.metadata.MetaModelFieldView;
import com.valvito.rmplatform.components.metadata.MetadataConstants;
import com.valvito.rmplatform.components.metadata.QueryTrans;
import com.valvito.rmplatform.context.ContextHolder;
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.exception.RMPRuntimeException;
import com.valvito.rmplatform.util.DateUtil;
import com.valvito.rmplatform.util.MessageUtil;
import com.valvito.rmplatform.util.StringUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

/**
 * 生成元数据查询相关的JSON信息
 */
public class MetadataJsonUtil {

    private static final Log logger = LogFactory.getLog(MetadataJsonUtil.class);

    /**
     * Writes plain int text unquoted, for example 42, and any other text quoted and escaped,
     * for example "4.2", "007" or "abc".
     */
    private static void appendIntOrString(StringBuilder json, String text) {
        try {
            // The round trip rejects text that parses but is not in canonical form. "007" parses
            // to 7, whose text differs, so it is quoted. Text beyond int range, such as
            // "3000000000", throws and is quoted too.
            if (text.equals(String.valueOf(Integer.parseInt(text)))) {
                json.append(text);
                return;
            }
        } catch (NumberFormatException e) {
            // not int text: quoted below
        }
        json.append("\"").append(escapeJson(text)).append("\"");
    }

    /**
     * Writes a value for inside a JSON string: quotes, backslashes, markup characters and
     * control characters become unicode escapes.
     */
    static String escapeJson(Object value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\' || c == '<' || c == '>' || c == '&' || c == '\'' || c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }


    public static String getFieldTitle(Page page, QueryTrans queryTrans) {

        StringBuffer stringBuffer = new StringBuffer();

        return null;
    }


    /**
     * 按照list_field中显示的排序进行取值，返回json。
     *
     * @param page
     * @param queryTrans
     * @return
     */
    public static String getListFieldDataJson(Page page, QueryTrans queryTrans) {

        // The column order of each row object follows this list, and the same list drives
        // getListFieldTitleJson, so data keys and column fields line up.
        List<ListField> listFields = queryTrans.getListFields();

        // Only the current page's rows are written, while total below is the full count, so a
        // paging grid can show more pages than this call returns.
        List data = page.getResult();

        StringBuilder listFieldDataJson = new StringBuilder();

        listFieldDataJson.append("{");
        // Example with two rows and the fields id (hidden) and name (text): the output is
        // {"total":2,"rows":[{"id":1,"name":"a"},{"id":2,"name":"b"}]}. An empty page gives
        // {"total":N,"rows":[]}.
        listFieldDataJson.append("\"total\"").append(":").append(page.getTotalCount()).append(",");
        listFieldDataJson.append("\"rows\"").append(":").append("[");

        // z counts rows so the closing brace of every row but the last is followed by a comma.
        int z = 0;
        for (Object s : data) {


            listFieldDataJson.append("{").append("");

            int n = 0;
            for (ListField lf : listFields) {

                // The view type must be non-null, since equals is called on it below.
                String propertyName = lf.getField().getPropertyName();
                String viewType = lf.getField().getView().getType();

                // The property name is written as is, without escapeJson, so it has to be valid
                // inside a JSON string on its own.
                listFieldDataJson.append("\"").append(propertyName).append("\"").append(":");

                // The wrapper is built around the row bean for each field, then replaced by one
                // around the referenced object in the select branch.
                BeanWrapper wrapper = new BeanWrapperImpl(s);
                Object value = wrapper.getPropertyValue(propertyName);

                // Text and hidden values (the console hides an id/uuid key, which the grid's
                // buttons send) that are plain int text are written unquoted, for example 42 becomes
                // 42. Other values are quoted, for example "4.2" or "abc". A null value is written
                // as "".
                if (viewType.equals(MetadataConstants.FIELD_VIEW_TYPE_TEXT) || viewType.equals(MetadataConstants.FIELD_VIEW_TYPE_HIDDEN)) {

                    if (value != null) appendIntOrString(listFieldDataJson, value.toString());
                    else listFieldDataJson.append("\"").append("\"");

                } else if (viewType.equals(MetadataConstants.FIELD_VIEW_TYPE_SELECT)) {
                    // For a select field, the property holds a referenced object, and the name
                    // properties say which of its properties to show.
                    String refModelPkProp = lf.getRefModelPkProp();
                    String refModelNameProp = lf.getRefModelNameProp();
                    String refModelNameProp1 = lf.getRefModelNameProp1();

                    if (value != null) {
                        // From here the wrapper reads from the referenced object, not from the
                        // row.
                        wrapper = new BeanWrapperImpl(value);

                        if (StringUtil.isNotNullOrEmpty(refModelPkProp)) {
                        }

                        // When no name property is set, the cell falls back to "0", which
                        // appendIntOrString writes unquoted as 0.
                        String refModelNameValue = "0";
                        if (refModelNameProp != null) {
                            // A name property that is present but null throws a
                            // NullPointerException through toString.
                            refModelNameValue = wrapper.getPropertyValue(refModelNameProp).toString();
                        }
                        if (StringUtil.isNotNullOrEmpty(refModelNameProp1)) {
                            // The second name property is joined with "-". Example: "01" and
                            // "Head" give "01-Head", which is quoted. "01" alone is not plain int
                            // text and is quoted as well.
                            refModelNameValue += "-" + ((String) wrapper.getPropertyValue(refModelNameProp1));
                        }
                        appendIntOrString(listFieldDataJson, refModelNameValue);
                    } else {
                        listFieldDataJson.append("\"").append("\"");
                    }
                } else if (viewType.equals(MetadataConstants.FIELD_VIEW_TYPE_FLAG)) {

                    // Flag fields and every other view type are written as the placeholder string
                    // "--", not their values.
                    listFieldDataJson.append("\"--").append("\"");

                } else {
                    listFieldDataJson.append("\"--").append("\"");
                }
                // n counts fields so that only the last key-value pair in a row has no trailing
                // comma.
                if (n != listFields.size() - 1) {
                    listFieldDataJson.append(",");
                }
                n++;
            }


            if (z != data.size() - 1) {
                listFieldDataJson.append("},");
            } else {
                listFieldDataJson.append("}");
            }

            z++;
        }

        listFieldDataJson.append("]}");

        return listFieldDataJson.toString();
    }

    public static String getListFieldTitleJson(Page page, QueryTrans queryTrans) {
        StringBuilder listFieldTitleJson = new StringBuilder();
        // The result is a script literal, not strict JSON: keys are unquoted, strings use single
        // quotes, and widths are calls to fillsize. The doubled brackets form one row of column
        // definitions.
        listFieldTitleJson.append("[[");
        int m = 0;
        List<ListField> listFields = queryTrans.getListFields();
        for (ListField lf : listFields) {
            MetaModelField field = lf.getField();
            MetaModelFieldView view = field.getView();

            String propertyName = lf.getField().getPropertyName();
            String viewType = view.getType();

            // Only text and select fields produce a column, and m counts just those.
            if (viewType.equals(MetadataConstants.FIELD_VIEW_TYPE_TEXT)) {
                listFieldTitleJson.append("{");
                listFieldTitleJson.append(" field : '").append(propertyName).append("',");
                // The label is used as a message key and resolved through MessageUtil, so the
                // title is the localised text.
                listFieldTitleJson.append(" title : '").append(MessageUtil.getMessage(view.getLabel())).append("',");
                listFieldTitleJson.append(" sortable:").append(true).append(",");

                listFieldTitleJson.append(" align : 'center',");
                // A text column takes fillsize(0.1), except when it is at the last position, where
                // it takes fillsize(0.4).
                if (m != listFields.size() - 1) {
                    listFieldTitleJson.append("width:fillsize(0.1),");
                } else {
                    listFieldTitleJson.append("width:fillsize(0.4),");
                }

                listFieldTitleJson.append("editor:'text'");

                if (m == listFields.size() - 1) {
                    listFieldTitleJson.append("}");
                } else {
                    listFieldTitleJson.append("},");
                }

                m++;
            }


            else if (viewType.equals(MetadataConstants.FIELD_VIEW_TYPE_SELECT)) {

                List refModelData = lf.getRefModelData();
                String refModelPkProp = lf.getRefModelPkProp();
                String refModelNameProp = lf.getRefModelNameProp();

                listFieldTitleJson.append("{");
                listFieldTitleJson.append("field:'").append(propertyName).append("',");
                listFieldTitleJson.append(" title : '").append(MessageUtil.getMessage(view.getLabel())).append("',");
                listFieldTitleJson.append("width:fillsize(0.1),");
                listFieldTitleJson.append(" sortable:").append(true).append(",");
                listFieldTitleJson.append(" align : 'center',");

                // A select column gets a combobox editor whose options list each value under both
                // the property name (valueField) and see (textField).
                listFieldTitleJson.append("editor:").append("{").append("type:'").append("combobox").append("',");
                StringBuilder refModelDatatemp = new StringBuilder();
                refModelDatatemp.append("[");
                // 无引用数据时使用缺省的0/1选项
                if (refModelData == null) {
                    refModelData = new ArrayList<Integer>();
                    refModelData.add(0);
                    refModelData.add(1);
                }
                for (int i = 0; refModelData != null && i < refModelData.size(); i++) {
                    // Example for property status with the default data:
                    // [{status:'0',see:'0'},{status:'1',see:'1'}].
                    refModelDatatemp.append("{").append(propertyName).append(":'").append(refModelData.get(i)).
                            append("'").append(",").append("see:'").append(refModelData.get(i));
                    if (i == refModelData.size() - 1) {
                        refModelDatatemp.append("'}");
                    } else {
                        refModelDatatemp.append("'}").append(",");
                    }
                }
                refModelDatatemp.append("]");
                listFieldTitleJson.append("options:{").append(" valueField:'").
                        append(propertyName).append("',").append("textField:").
                        append("'see'").append(",").append("data:").append(refModelDatatemp);
                if (m != 3) {
                    listFieldTitleJson.append(",editable:").append(false).
                            append(",required:").append(true).append("}}").append(",").
                            append("formatter:function(value){return value;}}");
                } else {
                    listFieldTitleJson.append("}}").append(",").append("formatter:function(value){return value;}}");
                }
                if (m != listFields.size() - 1) {
                    listFieldTitleJson.append(",");
                }
                m++;
            }

        }
        listFieldTitleJson.append("]]");
        return listFieldTitleJson.toString();
    }

    public static String getTreeJson(List<MetaModelField> fields, Object rootObj) {

        MetadataEngine metaCache = (MetadataEngine) ContextHolder.getBean(MetadataEngineFactory.META_DATA_IMPL_HBN);

        for (MetaModelField f : fields) {

            String refModelName = f.getRefModel();

            MetaModel refModel = metaCache.getMetaModelByModelName(refModelName);
            StringBuilder parentTab = new StringBuilder();
            parentTab.append("parent").append(refModel.getClassShortName());

            StringBuilder childTab = new StringBuilder();
            childTab.append("child").append(refModel.getClassShortName()).append("s");

            StringBuilder refPropertyOfOwerSide = new StringBuilder();
            refPropertyOfOwerSide.append("parent").append(refModel.getClassShortName())
                    .append(".").append(refModel.getPrimaryKey());

        }


        return null;
    }

    public static String getJsonTitle(QueryTrans queryTrans) {

        return null;
    }

    public static List getFlexiGridJson(Page page, QueryTrans queryTrans) {

        // Each page row becomes one map of the form {id: primary key value, cell: Object[] of the
        // list-field values in list order}.
        List pageData = new ArrayList();
        List results = page.getData();
        MetaModel model = queryTrans.getModel();
        List<ListField> listFields = queryTrans.getListFields();
        for (int i = 0; i < results.size(); i++) {
            Map cellMap = new HashMap();
            Object item = results.get(i);
            BeanWrapper wrapper = new BeanWrapperImpl(item);
            // The id is read through the model's primary key property, so that property must exist
            // on every row bean.
            cellMap.put("id", wrapper.getPropertyValue(model.getPrimaryKey()));

            List fieldValues = new ArrayList();

            for (ListField lf : listFields) {
                MetaModelField field = lf.getField();
                String propertyName = field.getPropertyName();
                // Hidden fields and non-float text fields add the raw property value unchanged.
                if (lf.getViewType().equals(MetadataConstants.FIELD_VIEW_TYPE_HIDDEN)) {
                    fieldValues.add(wrapper.getPropertyValue(propertyName));
                } else if (lf.getViewType().equals(MetadataConstants.FIELD_VIEW_TYPE_TEXT)) {
                    if (!lf.getField().isFloatNumberPropertyType()) {
                        fieldValues.add(wrapper.getPropertyValue(propertyName));
                    } else {
                        String multiple = field.getMultiple();
                        Object numberValue = wrapper.getPropertyValue(propertyName);
                        if (StringUtil.isNotNullOrEmpty(multiple) && numberValue != null &&
                                field.getPropertyType().equals(MetadataConstants.PROPERTY_TYPE_CURRENCY)) {
                            // For a currency field with a multiple, the value is scaled first.
                            // Example: 12.5 × 100 = 1250. The scaled value is then formatted and
                            // added.
                            BigDecimal value = (BigDecimal) numberValue;
                            BigDecimal multipleDecimal = new BigDecimal(multiple);
                            BigDecimal valueResult = value.multiply(multipleDecimal);
                            numberValue = valueResult;
                        }


                        // The pattern gives two to four fraction digits. Examples: 1250 becomes
                        // 1250.00, and 3.14159 becomes 3.1416.
                        NumberFormat format = new java.text.DecimalFormat("#,##0.00##");
                        if (StringUtil.isNotNullOrEmpty(lf.getField().getView().getFractDigits())) {
                            logger.debug("propertyName.getFractDigits:" + lf.getField().getView().getFractDigits());
                            // The configured digits replace the maximum of four, and a value below
                            // two also lowers the minimum. For example, "0" turns 1250.5 into 1250
                            // or 1251 under the default half-even rounding. Text that is not an
                            // integer throws a NumberFormatException.
                            format.setMaximumFractionDigits(Integer.valueOf(lf.getField().getView().getFractDigits()));
                        }
                        // A null flag or "0" turns grouping off, so 1250 stays 1250.00. The flag
                        // "1" turns it on, giving 1,250.00. Any other flag keeps the pattern's
                        // grouping, which is on.
                        if (lf.getField().getCurrDelimFlag() == null || "0".equals(lf.getField().getCurrDelimFlag())) {
                            format.setGroupingUsed(false);
                        } else if ("1".equals(lf.getField().getCurrDelimFlag())) {
                            format.setGroupingUsed(true);
                        }

                        // A null number yields an empty cell rather than formatted text.
                        String formatedValue = numberValue == null ? "" : format.format(numberValue);
                        logger.debug(field.getComment() + "："
                                + "小数位数:" + lf.getField().getCurrDelimFlag()
                                + "，金额格式化后内容:" + formatedValue);
                        fieldValues.add(formatedValue);
                    }
                } else if (lf.getViewType().equals(MetadataConstants.FIELD_VIEW_TYPE_SELECT)
                        && lf.getField().getRefType().equals("1")) {
                    String refModel = field.getRefModel();
                    String dictKey = (String) wrapper.getPropertyValue(propertyName);
                    // An empty dictionary key adds an empty cell for this field.
                    if (StringUtil.isNotNullOrEmpty(dictKey)) {
                        String dictValue = DictUtil.getDictValue(refModel, dictKey);
                        if (dictValue != null) {
                            fieldValues.add(dictValue);
                        } else {
                            // A non-empty key with no dictionary entry fails the whole page with
                            // an RMPRuntimeException, instead of leaving a blank cell.
                            throw new RMPRuntimeException("数据字典:" + refModel + "不存在key为" + dictKey + "的字典项");
                        }
                    } else {
                        fieldValues.add("");
                    }
                } else if (lf.getViewType().equals(MetadataConstants.FIELD_VIEW_TYPE_SELECT)
                        && lf.getField().getRefType().equals("2")) {
                    Object refModelObj = wrapper.getPropertyValue(propertyName);
                    BeanWrapper refModelWrapper = refModelObj == null ? null : new BeanWrapperImpl(refModelObj);
                    if (refModelObj != null && StringUtil.isNotNullOrEmpty(lf.getRefModelNameProp())) {
                        fieldValues.add(refModelWrapper.getPropertyValue(lf.getRefModelNameProp()));
                    } else {
                        fieldValues.add(wrapper.getPropertyValue(propertyName));
                    }
                } else if (lf.getViewType().equals(MetadataConstants.FIELD_VIEW_TYPE_DATE)) {
                    // The property must hold a java.util.Date, or the cast throws a
                    // ClassCastException.
                    Date dateValue = (Date) wrapper.getPropertyValue(propertyName);
                    fieldValues.add(DateUtil.convertDateToString(dateValue));
                } else if (lf.getViewType().equals(MetadataConstants.FIELD_VIEW_TYPE_DATETIME)) {
                    Date dateValue = (Date) wrapper.getPropertyValue(propertyName);
                    fieldValues.add(DateUtil.convertDateToString(dateValue, DateUtil.timePattern));
                } else if (lf.getViewType().equals(MetadataConstants.FIELD_VIEW_TYPE_DATETIME)) {
                    Date dateValue = (Date) wrapper.getPropertyValue(propertyName);
                    fieldValues.add(DateUtil.convertDateToString(dateValue, DateUtil.timePattern));
                } else {
                    // Any view type not matched above adds the raw property value.
                    fieldValues.add(wrapper.getPropertyValue(propertyName));
                }

            }
            // The cell array has one entry per list field, in list order, so positions match the
            // grid columns.
            cellMap.put("cell", fieldValues.toArray());
            pageData.add(cellMap);

        }

        return pageData;
    }


}
