package com.valvito.rmplatform.components.impl.metadata;

import com.valvito.rmplatform.components.metadata.MetaModel;
import com.valvito.rmplatform.components.metadata.MetaModelField;
import com.valvito.rmplatform.components.metadata.MetadataConstants;
import com.valvito.rmplatform.components.metadata.QueryField;
import com.valvito.rmplatform.components.metadata.QueryTrans;
import com.valvito.rmplatform.components.metadata.engine.MetadataEngine;
import com.valvito.rmplatform.components.metadata.service.MetadataService;
import com.valvito.rmplatform.components.metadata.util.MetadataUtils;
import com.valvito.rmplatform.context.ContextHolder;
import com.valvito.rmplatform.context.UserContext;
import com.valvito.rmplatform.dao.hibernate.BaseDao;
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.entity.BeanUtil;
import com.valvito.rmplatform.exception.RMPRuntimeException;
import com.valvito.rmplatform.security.entity.Organ;
import com.valvito.rmplatform.security.entity.User;
import com.valvito.rmplatform.security.service.OrganService;
import com.valvito.rmplatform.util.DateUtil;
import com.valvito.rmplatform.util.StringUtil;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.struts2.ServletActionContext;
import org.dom4j.Branch;
import org.hibernate.Criteria;
import org.hibernate.FetchMode;
import org.hibernate.Hibernate;
import org.hibernate.Query;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class MetadataServiceHibernateImpl extends BaseDao implements MetadataService {

    /**
     * The platform file separator is prefixed so the template folder resolves from the web root.
     */
    private static String FSP = System.getProperty("file.separator");
    private MetadataEngine metadataEngine;

    @Override
    public Map<String, File> getAllExcelModel() {
        Map<String, File> map = new HashMap<String, File>();
        // Templates are read from the "templete" folder under the web application's real path, so
        // this needs an active Struts request. If the folder is missing, listFiles returns null
        // and an empty map comes back.
        String path = ServletActionContext.getRequest().getRealPath(FSP + "templete");
        File pFile = new File(path);
        File[] files = pFile.listFiles();
        if (files != null && files.length > 0) {
            for (File temp : files) {
                String tempName = temp.getName();
                // Only names ending in lowercase "xls" count, so ".XLS" and ".xlsx" files are
                // skipped. A matching name must contain a '-', because the key is the text before
                // the last '-'. For example, "loan-v2.xls" gives the key "loan". If two files give
                // the same key, the later one in listFiles order replaces the earlier, and that
                // order is not fixed.
                if ("xls".equals(tempName.substring(tempName.lastIndexOf(".") + 1))) {
                    String moodelName = tempName.substring(0, tempName.lastIndexOf("-"));
                    map.put(moodelName, temp);
                }
            }
            return map;
        }

        return map;
    }

    //cell为HSSFCell
    private String getCellStringValue(HSSFCell cell, CellValue cellVal) {
        // A missing evaluated value yields "", never null.
        if (cellVal == null) {
            return "";
        }
        String cellValue = "";
        // Cell types other than string, numeric and boolean (blank, error and so on) produce "". A
        // string that is whitespace only also becomes "".
        switch (cellVal.getCellType()) {
            case HSSFCell.CELL_TYPE_STRING:
                cellValue = cellVal.getStringValue();
                if (cellValue == null || StringUtil.isNullOrEmpty(cellValue.trim())) {
                    cellValue = "";
                }
                break;
            case HSSFCell.CELL_TYPE_NUMERIC:
                // The date check reads the cell's own format, not the evaluated value. So a
                // numeric result from a date-formatted formula cell is still rendered as a date.
                if (HSSFDateUtil.isCellDateFormatted(cell)) {
                    Date aDate = cell.getDateCellValue();
                    cellValue = DateUtil.convertDateToString(aDate);
                } else {
                    double doubleValue = cellVal.getNumberValue();
                    // At least four decimals are always shown, and up to ten in total. For
                    // example, 2 gives "2.0000" and 3.14159 gives "3.1415900".
                    DecimalFormat df = new DecimalFormat("###0.0000######");

                    cellValue = df.format(doubleValue);
                }
                break;
            case HSSFCell.CELL_TYPE_BOOLEAN:
                boolean boolValue = cellVal.getBooleanValue();
                cellValue = String.valueOf(boolValue);
                break;
        }
        return cellValue;
    }

    @Override
    public Class getClassByModelName(String modelName) {
        MetaModel model = metadataEngine.getMetaModelByModelName(modelName);
        if (model == null) {
            // An unknown model name is raised as an error instead of returning null.
            throw new RMPRuntimeException("metadata.modelname.notfound", new Object[]{modelName});
        }
        return BeanUtil.getClass(model.getClassName());
    }

    @Override
    public Page query(QueryTrans trans, Map<String, Object> params, int pageNo, int pageSize, String orderPropNames, Boolean isAscs, String... dataViewRights) {
        Page page;
        // An exact query requires a non-empty value in params for every query field. It fails on
        // the first field that is empty.
        if ("EXACT_QUERY".equals(trans.getTransType())) {//是否为精确查询
            List<QueryField> queryFields = trans.getQueryFields();
            for (QueryField qf : queryFields) {
                if (!StringUtil.isNullOrEmpty(params.get(qf.getField().getPropertyName())))
                    continue;
                throw new RMPRuntimeException(trans.getTransId() + "为精确查询，所有参数都不能为空");
            }
        }

        // This wraps the single order property and direction into one-element arrays for the array
        // overload.
        page = query(trans, params, pageNo, pageSize, new String[]{orderPropNames}, new Boolean[]{isAscs}, dataViewRights);

        return page;
    }

    private void addChildBranch(Branch branch, Set<String> allBranchIds) {
        StringBuffer hql = new StringBuffer();
        hql.append("select distinct b from Branch b");
        hql.append(" left join fetch b.childBranchs");
        hql.append(" where b.parentBranch.branchId=?");
    }

    @Override
    public Page query(QueryTrans trans, Map<String, Object> params, int pageNo, int pageSize, String[] orderPropNames, Boolean[] isAscs, String... dataViewRights) {
        // A model with multiSql takes the raw-SQL path. There, the default filter, params,
        // ordering and data-view rights below are not applied.
        if (StringUtil.isNotNullOrEmpty(trans.getModel().getMultiSql())) {
            return sqlQuery(trans, params, pageNo, pageSize, orderPropNames, isAscs, dataViewRights);
        }
        Criteria c = getQueryCriteraByQueryTrans(trans, params, dataViewRights);
        MetaModel model = trans.getModel();
        // The default filter narrows results by the current user's context. Which restriction is
        // added depends on defaultFilterMode.
        String defaultFilterProp = model.getDefaultFilterProp();
        String defaultFilterMode = model.getDefaultFilterMode();

        if (StringUtil.isNotNullOrEmpty(defaultFilterProp)) {
            OrganService organService = (OrganService) ContextHolder.getBean("organService");
            String userOrganId = UserContext.getUserInfo().getUserOrganId();
            Organ organ = organService.findOrganById(userOrganId);
            String idName = super.getIdName(Organ.class);

            if (MetadataConstants.FILTER_VLD_FLAG.equals(defaultFilterMode)) {//生效标志

                c.add(Restrictions.eq("this." + defaultFilterMode, "1"));
            } else if (MetadataConstants.FILTER_LAST_TIME.equals(defaultFilterMode)) {//最近时间

            } else if (MetadataConstants.FILTER_CURR_ORG.equals(defaultFilterMode)) {//所属机构
                // The property's type decides how it is compared. A String is matched directly to
                // the organ id. An Organ is matched through its id property. A User is matched by
                // joining its "org" association under the alias "_org".
                Class orgClass = super.getPropertyType(Organ.class, defaultFilterProp);
                if (orgClass.isAssignableFrom(String.class)) {
                    c.add(Restrictions.eq("this." + defaultFilterProp, userOrganId));
                } else if (orgClass.isAssignableFrom(Organ.class)) {
                    c.add(Restrictions.eq("this." + defaultFilterProp + "." + idName, userOrganId));
                } else if (orgClass.isAssignableFrom(User.class)) {
                    c.createAlias("org", "_org").setFetchMode("_org", FetchMode.JOIN);
                    c.add(Restrictions.eq("_org." + idName, userOrganId));
                }
            } else if (MetadataConstants.FILTER_CHILD_ORG.equals(defaultFilterMode)) {//包含下级机构（含各级机构）
                // A user whose organ has level 0 gets no organ restriction in this mode. Every
                // other level is limited to the organs returned for the current user.
                if (organ.getOrgLevel().intValue() != 0) {
                    List<Organ> childBranchs = organService.findOrganAllByCurrentUser();
                    List<String> organIds = new ArrayList<String>();
                    for (Organ org : childBranchs) {
                        organIds.add(org.getOrgId());
                    }
                    Class orgClass = super.getPropertyType(Organ.class, defaultFilterProp);
                    if (orgClass.isAssignableFrom(String.class)) {
                        c.add(Restrictions.in("this." + defaultFilterProp, organIds));
                    } else if (orgClass.isAssignableFrom(Organ.class)) {
                        c.add(Restrictions.in("this." + defaultFilterProp + "." + idName, organIds));
                    } else if (orgClass.isAssignableFrom(User.class)) {
                        c.createAlias("org", "_org").setFetchMode("_org", FetchMode.JOIN);
                        c.add(Restrictions.in("_org." + idName, organIds));
                    }
                }

            } else if (MetadataConstants.FILTER_CREATE_USER.equals(defaultFilterMode)) {//当前用户
                // This compares the filter property with the logged-in user's username.
                c.add(Restrictions.eq("this." + defaultFilterProp, UserContext.getUserInfo().getUsername()));
            }
        }

        // isAscs must be at least as long as orderPropNames. A pair is skipped when its name is
        // empty or its flag is null. Orders are added in array order, so the earlier entries sort
        // first.
        if (orderPropNames != null && isAscs != null) {
            for (int i = 0; i < orderPropNames.length; i++) {
                String orderPropName = orderPropNames[i];
                Boolean isAsc = isAscs[i];
                if (StringUtil.isNotNullOrEmpty(orderPropName) && isAsc != null) {
                    if (isAsc) {
                        c.addOrder(Order.asc(orderPropName));
                    } else {
                        c.addOrder(Order.desc(orderPropName));
                    }
                }
            }
        }

        Page page = null;
        try {
            page = super.pagedQuery(c, pageNo, pageSize);
        } catch (Exception e) {
            e.printStackTrace();
            // The unknown property name is taken from the text between ": " and the following "
            // of" in the Hibernate message, then reported against the model class. Any other
            // exception is only printed, and the method then returns null.
            if (e.getMessage().indexOf("could not resolve property: ") != -1) {
                int begin = e.getMessage().indexOf(":") + 2;
                int end = e.getMessage().indexOf("of") - 1;
                String prop = e.getMessage().substring(begin, end);
                throw new RMPRuntimeException(trans.getModel().getClassName() + "不存在属性" + prop + "，请确信是否修改过元数据配置中的类名、属性名、属性类型、关联类型或手工修改java类造成与元数据信息不一致");
            }
        }
        return page;
    }

    @Override
    public Page sqlQuery(QueryTrans trans, Map<String, Object> params, int pageNo, int pageSize, String[] orderPropNames, Boolean[] isAscs, String... dataViewRights) {
        trans.getQueryFields();
        trans.getListFields();// 列表显示

        Class clazz = BeanUtil.getClass(trans.getModel().getClassName());
        String sql = trans.getModel().getMultiSql();
        return pagedQueryBySql(pageNo, pageSize, clazz, sql);
    }

    private static String getWhereParams(QueryTrans trans, Map<String, Object> params) {
        List<QueryField> queryFields = trans.getQueryFields();

        String whereSql = " ";

        Map<String, Object> newParams = new HashMap<String, Object>();
        int loop = 0;
        for (int i = 0; i < queryFields.size(); i++) {
            QueryField qf = queryFields.get(i);
            String propertyName = qf.getField().getPropertyName();
            String dbcolumn = qf.getField().getDbcolumn();
            String propertyType = qf.getField().getPropertyType();
            Class propertyTypeClass = BeanUtil.getClass(propertyType);

            // Fields with no value in params add nothing to the clause.
            if (StringUtil.isNotNullOrEmpty(params.get(propertyName))) {
                String queryMode = qf.getQueryMode();
                loop++;
                Object value = params.get(propertyName);
                if (MetadataConstants.QUERY_MODE_BETWEEN.equals(queryMode)) {
                    if (propertyTypeClass.equals(String.class))
                        throw new RMPRuntimeException("字符串类型属性，不能做区域查询");
                    Object valueBegin = params.get(propertyName + "Begin");
                    Object valueEnd = params.get(propertyName + "End");
                    if (StringUtil.isNotNullOrEmpty(valueBegin)) {
                        valueBegin = MetadataUtils.getAutoCastValue(qf.getField(), valueBegin);
                        whereSql = genWhereStmt(whereSql, value, loop, qf.getField(), "<");
                    }
                    if (StringUtil.isNotNullOrEmpty(valueEnd)) {
                        valueEnd = MetadataUtils.getAutoCastValue(qf.getField(), valueEnd);
                    }
                } else if (value != null) {
                    if (MetadataConstants.QUERY_MODE_EXACT.equals(queryMode)) {
                        qf.getField().getIsFlag();
                        if (value.toString().indexOf(",") != -1) {
                            String propValues[] = value.toString().split(",");
                            List list = new ArrayList();
                            for (String propValue : propValues) {
                                list.add(propValue);
                            }

                        }
                    } else if (MetadataConstants.QUERY_MODE_ANYWHERE.equals(queryMode)) {
                        if (!propertyTypeClass.equals(String.class))
                            throw new RMPRuntimeException("非字符串类型属性不能做模糊查询");
                    } else if (MetadataConstants.QUERY_MODE_START.equals(queryMode)) {
                        if (!propertyTypeClass.equals(String.class))
                            throw new RMPRuntimeException("非字符串类型属性不能做模糊查询");

                    } else if (MetadataConstants.QUERY_MODE_END.equals(queryMode)) {
                        if (!propertyTypeClass.equals(String.class))
                            throw new RMPRuntimeException("非字符串类型属性不能做模糊查询");
                    } else if (MetadataConstants.QUERY_MODE_BETWEEN.equals(queryMode)) {
                        if (propertyTypeClass.equals(String.class))
                            throw new RMPRuntimeException("字符串类型属性，不能做区域查询");
                        Object valueBegin = params.get(propertyName + "Begin");
                        Object valueEnd = params.get(propertyName + "End");
                        if (StringUtil.isNotNullOrEmpty(valueBegin)) {
                            valueBegin = MetadataUtils.getAutoCastValue(qf.getField(), valueBegin);
                        }
                        if (StringUtil.isNotNullOrEmpty(valueEnd)) {
                            valueEnd = MetadataUtils.getAutoCastValue(qf.getField(), valueEnd);
                        }
                    }
                }
                if (propertyType.equals(MetadataConstants.PROPERTY_TYPE_STRING)) {

                } else if (propertyType.equals(MetadataConstants.PROPERTY_TYPE_lONG)) {

                } else if (propertyType.equals(MetadataConstants.PROPERTY_TYPE_INTEGER)) {

                } else if (propertyType.equals(MetadataConstants.PROPERTY_TYPE_CURRENCY)) {

                } else if (propertyType.equals(MetadataConstants.PROPERTY_TYPE_DATE_OR_TIME)) {

                }

                // loop counts only the fields that have a value, so the first filled field opens
                // the WHERE clause even when earlier fields were empty.
                if (loop == 1) {
                    whereSql = whereSql + " where " + propertyName + "=";
                } else {
                    whereSql = whereSql + " and " + propertyName + "=";
                }
            }
        }
        return whereSql;
    }

    private static String genWhereStmt(String whereSql, Object value, int loop, MetaModelField field, String operator) {
        String propertyType = field.getPropertyType();
        // When loop is 1, the clause opens with " where ". Any later field is joined with " and ".
        // String values are wrapped in single quotes.
        if (propertyType.equals(MetadataConstants.PROPERTY_TYPE_STRING)) {
            if (loop == 1)
                whereSql = whereSql + " where " + field.getDbcolumn() + operator + "'" + value + "'";
            else whereSql = whereSql + " and " + field.getPropertyName() + operator + "'" + value + "'";
        } else if (propertyType.equals(MetadataConstants.PROPERTY_TYPE_lONG)) {
            if (loop == 1)
                whereSql = whereSql + " where " + field.getPropertyName() + operator + value;
            else whereSql = whereSql + " and " + field.getPropertyName() + operator + value;
        } else if (propertyType.equals(MetadataConstants.PROPERTY_TYPE_INTEGER)) {
            if (loop == 1)
                whereSql = whereSql + " where " + field.getPropertyName() + operator + value;
            else whereSql = whereSql + " and " + field.getPropertyName() + operator + value;
        } else if (propertyType.equals(MetadataConstants.PROPERTY_TYPE_CURRENCY)) {
            if (loop == 1)
                whereSql = whereSql + " where " + field.getPropertyName() + operator + value;
            else whereSql = whereSql + " and " + field.getPropertyName() + operator + value;
        } else if (propertyType.equals(MetadataConstants.PROPERTY_TYPE_DATE_OR_TIME)) {
            // Date values are compared through to_date with the pattern 'yyyy-mm-dd', so the value
            // must already be text in that form.
            if (loop == 1)
                whereSql = whereSql + " where " + field.getPropertyName() + operator + "to_date('" + value + "','yyyy-mm-dd')";
            else
                whereSql = whereSql + " and " + field.getPropertyName() + operator + "to_date('" + value + "','yyyy-mm-dd')";
        } else {
            if (loop == 1)
                whereSql = whereSql + " where " + field.getPropertyName() + operator + value;
            else whereSql = whereSql + " and " + field.getPropertyName() + operator + value;
        }
        return whereSql;
    }

    private Page pagedQueryBySql(int pageNo, int pageSize, Class clazz, String sql) {
        // The ORDER BY is stripped before the select list is replaced, so the count query keeps
        // only the FROM/WHERE part. For example, "select x from t where y=1 order by x" becomes "
        // select count (*) rowcount  from t where y=1".
        String countQueryString = " select count (*) rowcount "
                + removeSelect(removeOrders(sql));

        Query countQuery = super.getSession().createSQLQuery(countQueryString).addScalar("rowcount", Hibernate.LONG);
        List countlist = countQuery.list();
        long totalCount = (Long) countlist.get(0);

        // When the count is zero, an empty Page is returned and the row query never runs.
        if (totalCount < 1) {
            return new Page();
        }
        // Paging is applied through setFirstResult/setMaxResults on the raw SQL, starting at the
        // offset Page derives from pageNo and pageSize.
        int startIndex = Page.getStartOfPage(pageNo, pageSize);
        Query query = super.getSession().createSQLQuery(sql);

        // Each row is mapped onto an instance of the model class by column name.
        query.setResultTransformer(new HibernateCustomerAutoColumnToBean(clazz));
        List list = query.setFirstResult(startIndex).setMaxResults(pageSize).list();
        return new Page(startIndex, totalCount, pageSize, list);
    }

    @Override
    public List sqlQuery(QueryTrans trans, Map<String, Object> params, String[] orderPropNames, Boolean[] isAscs, String... dataViewRights) {
        trans.getQueryFields();
        trans.getListFields();// 列表显示

        Class clazz = BeanUtil.getClass(trans.getModel().getClassName());
        String sql = trans.getModel().getMultiSql();
        // The order arguments are checked, but neither the order nor params change the SQL that is
        // run.
        if (orderPropNames != null && isAscs != null) {
            for (int i = 0; i < orderPropNames.length; i++) {
                String orderPropName = orderPropNames[i];
                Boolean isAsc = isAscs[i];
                if (StringUtil.isNotNullOrEmpty(orderPropName) && isAsc != null) {
                    // ordering is not applied to the SQL query
                }
            }
        }
        // The count only serves to return an empty list early. When there are rows, the whole
        // result is loaded without paging.
        String countQueryString = " select count (*) rowcount "
                + removeSelect(removeOrders(sql));

        Query countQuery = super.getSession().createSQLQuery(countQueryString).addScalar("rowcount", Hibernate.LONG);
        List countlist = countQuery.list();
        long totalCount = (Long) countlist.get(0);

        if (totalCount < 1) {
            return new ArrayList(0);
        }
        Query query = super.getSession().createSQLQuery(sql);

        query.setResultTransformer(new HibernateCustomerAutoColumnToBean(clazz));
        List list = query.list();
        return list;
    }

    @Override
    public String importData(String modelName, String excelPath) {
        return null;
    }

    private static String removeOrders(String hql) {
        // The match runs from the first "order by" (any case, any spacing) to the end of the
        // string. This is because the character class matches every character, newlines included.
        // For example, "select a from t order by a desc" becomes "select a from t ". Anything
        // after the ORDER BY is dropped too.
        Pattern p = Pattern.compile("order\\s*by[\\w|\\W|\\s|\\S]*",
                Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(hql);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, "");
        }
        m.appendTail(sb);
        return sb.toString();
    }

}
