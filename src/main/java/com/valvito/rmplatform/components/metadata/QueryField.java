/*
 * A bean for one query field: it links a MetaModelField and a QueryTrans and carries a match mode,
 * default value, logic type and view settings through plain getters and setters. Its compareTo
 * gives display order by trying three keys in turn: the object's own viewOrderFlag, then the order
 * flag of the linked field's view, then the linked field's create time. A sort therefore needs the
 * field and view set wherever the first key is missing.
 */
package com.valvito.rmplatform.components.metadata;

import java.util.List;

public class QueryField implements Comparable<QueryField> {
    private String uuid;
    private QueryTrans trans;
    private MetaModelField field;
    private String queryMode; //等于、起始、结尾、任意、区间
    private Integer viewOrderFlag;
    private String defaultValue;


    private String viewLabel;
    private String viewType;
    private String viewWidth;
    /**
     * This is a raw List with no element type, so readers cast each element themselves.
     */
    private List refModelData;
    private String refModelPkProp;
    private String refModelNameProp;
    private String refModelNameProp1;
    private String logicType;
    private String viewSingleFlag;
    private String viewDescn;
    private String viewCssClass;

    /**
     * The method orders by the first key that both sides have. When both viewOrderFlag values are
     * set, the result is their difference: 3 against 5 gives -2, so this object sorts first. If
     * either value is null, it moves to the view order flags of the linked fields. If either of
     * those is null, it compares create times.
     */
    public int compareTo(QueryField o) {
        if(viewOrderFlag!=null && o.viewOrderFlag!=null){
            return this.viewOrderFlag.intValue() - o.viewOrderFlag.intValue();
            }else if(this.getField()!=null && this.getField().getView() !=null && o.getField()!=null && o.getField().getView() !=null){
                // Applies only when both objects carry a field with a view.
                if(this.getField().getView().getOrderFlag() !=null && o.getField().getView().getOrderFlag()!=null){
                    return this.getField().getView().getOrderFlag().intValue() - o.getField().getView().getOrderFlag().intValue();
                } else{
                    // This branch is reached when both views exist but an order flag is null. This
                    // object's create time must be non-null here, since compareTo is called on it.
                    return this.getField().getCreateTime().compareTo( o.getField().getCreateTime());	
                }            	
            }    
        // Any pair without a field or view on either side counts as equal. A stable sort such as
        // Collections.sort then keeps such objects in their incoming order.
        return 0;    
    }	
	
    public String getRefModelNameProp1() {
        return refModelNameProp1;
    }

    public void setRefModelNameProp1(String refModelNameProp1) {
        this.refModelNameProp1 = refModelNameProp1;
    }

    public QueryTrans getTrans() {
        return trans;
    }

    public void setTrans(QueryTrans trans) {
        this.trans = trans;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getRefModelPkProp() {
        return refModelPkProp;
    }

    public void setRefModelPkProp(String refModelPkProp) {
        this.refModelPkProp = refModelPkProp;
    }

    public String getRefModelNameProp() {
        return refModelNameProp;
    }

    public void setRefModelNameProp(String refModelNameProp) {
        this.refModelNameProp = refModelNameProp;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public List getRefModelData() {
        return refModelData;
    }

    public void setRefModelData(List refModelData) {
        this.refModelData = refModelData;
    }

    public String getViewSingleFlag() {
        return viewSingleFlag;
    }

    public void setViewSingleFlag(String viewSingleFlag) {
        this.viewSingleFlag = viewSingleFlag;
    }

    public String getLogicType() {
        return logicType;
    }

    public void setLogicType(String logicType) {
        this.logicType = logicType;
    }

    public String getViewCssClass() {
        return viewCssClass;
    }

    public void setViewCssClass(String viewCssClass) {
        this.viewCssClass = viewCssClass;
    }

    public MetaModelField getField() {
        return field;
    }

    public void setField(MetaModelField field) {
        this.field = field;
    }

    public String getQueryMode() {
        return queryMode;
    }

    public void setQueryMode(String queryMode) {
        this.queryMode = queryMode;
    }

    public Integer getViewOrderFlag() {
        return viewOrderFlag;
    }

    public void setViewOrderFlag(Integer viewOrderFlag) {
        this.viewOrderFlag = viewOrderFlag;
    }

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public String getViewWidth() {
        return viewWidth;
    }

    public void setViewWidth(String viewWidth) {
        this.viewWidth = viewWidth;
    }

    public String getViewLabel() {
        return viewLabel;
    }

    public void setViewLabel(String viewLabel) {
        this.viewLabel = viewLabel;
    }

    public String getViewDescn() {
        return viewDescn;
    }

    public void setViewDescn(String viewDescn) {
        this.viewDescn = viewDescn;
    }

}
