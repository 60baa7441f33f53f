/*
 * Collects one column's attributes in a JSP tag and turns them into a GridColumn added to the
 * current merge head. On start it picks up the GridMergeHead stored under currMergeHead and
 * publishes itself as _parentColumn_, so a nested editor tag can set zoom and number format on it.
 * On end it builds the column from those fields and its body text, adds it to the merge head and
 * withdraws the attribute. The body, when present, is used verbatim as the column's editor
 * fragment.
 */
package com.valvito.rmplatform.web.taglib.grid;

import com.valvito.rmplatform.util.StringUtil;
import com.valvito.rmplatform.web.taglib.html.BaseBodyTagSupport;

import javax.servlet.jsp.JspException;

/**
 * 表格列标签。body中为编辑类型 editor：仅对editable方式生效，默认"text"
 * 规则格式：{ type:'validatebox',options:{ required:true } }
 */
public class GridColumnTag extends BaseBodyTagSupport {

	private static final long serialVersionUID = 1L;
	/**
	 * 列具有的属性
	 */
	private String field = null;
	private String title = null;
	private String width = null;
	private boolean hidden = false;
	private boolean checkbox = false;
	private String align = null;
	private String formatter = null;
	private String objName = null; // 对象显示属性
	private String objId = null; // 对象id属性
	private String dictId = null; // 数据字典id
	private boolean export = false;
	private String rowspan = null;
	private Boolean editable = true;
	private Boolean sortable = true;
	private String sorter = null; // 自定义排序
	/**
	 * Public and static, so it is shared by every column. As a return expression it yields 1 when
	 * value is greater and -1 otherwise, equal values included.
	 */
	public static String defaultSorter = " value>target?1:-1; ";//默认排序
	private Double zoom = null;
	private String numberFormat = null;
	private String dateFormat = null;
	private boolean hasTime = false;
	/**
	 * doEndTag adds to this head's content list, so the currMergeHead page attribute must be set
	 * before this tag starts.
	 */
	private GridMergeHead currMergeHead = null;
	private String styler = null;

	@Override
	public int doStartTag() throws JspException {
		// 获取当前的合并头部
		currMergeHead = (GridMergeHead) pageContext.getAttribute("currMergeHead");

		// 为子标签提供列对象
		super.pageContext.setAttribute("_parentColumn_", this);

		return super.doStartTag();
	}

	@Override
	public int doAfterBody() throws JspException {
		return super.doAfterBody();
	}

	@Override
	public int doEndTag() throws JspException {
		// The column is built before _parentColumn_ is removed; by this point any nested editor
		// tag has already pushed its zoom and format into this tag's fields.
		currMergeHead.getContent().add(generateColumn());
		// 移除父对象
		super.pageContext.removeAttribute("_parentColumn_");
		return super.doEndTag();
	}

	private GridColumn generateColumn() {
		// 列：获得body
		String editor = getTagBody();

		// 列：根据body确定columnEditor；存在：使用配置参数，不存在：默认值
		if (StringUtil.isNullOrEmpty(editor)) {
			// With no body, the editor defaults to a plain text editor in the same key:value form
			// that GridColumn inserts unchanged.
			editor = "editor:\"text\"";
		}

		// 本次sort确定
		String sortImpl = (String) super.pageContext.getAttribute("sortImpl");
		// The page-level sortImpl decides sorting. NO_SORT turns sorting off, REMOTE_SORT keeps
		// sortable but sends no client sorter, and any other value, including null, fills in
		// defaultSorter when none was given. These overrides are written into the fields
		// themselves and are not reset below.
		if("NO_SORT".equalsIgnoreCase(sortImpl))
		{
			sortable = false;
			sorter = null;
		}
		else if("REMOTE_SORT".equalsIgnoreCase(sortImpl))
		{
			sorter = null;
		}
		else
		{
			if(sorter == null)
			{
				sorter = defaultSorter;
			}
		}

		// Passes the page context so the column can find the grid tag when it renders.
		GridColumn col = new GridColumn(field, title, width, hidden, checkbox, align,formatter,styler,
				objName, objId, dictId, export, rowspan, editable, zoom,
				hasTime, numberFormat, dateFormat, sortable,sorter,editor, this, super.pageContext);
		// 生成列后重置数值、日期格式属性
		setZoom(null);
		// Clears the number and date settings so that values a nested editor tag set for one
		// column are not carried into the next use of this handler. The column already holds its
		// own copies.
		setNumberFormat(null);
		setDateFormat(null);
		setHasTime(false);
		return col;
	}

	/**
	 * Exposes the body captured by the base class; generateColumn treats null or empty as no
	 * editor.
	 */
	public String getTagBody() {
		return getBody();
	}

	/**
	 * 获取单元格的field内容
	 * @return
	 */
	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getObjName() {
		return objName;
	}

	public void setObjName(String objName) {
		this.objName = objName;
	}

	public String getObjId() {
		return objId;
	}

	public void setObjId(String objId) {
		this.objId = objId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isCheckbox() {
		return checkbox;
	}

	public void setCheckbox(boolean checkbox) {
		this.checkbox = checkbox;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getAlign() {
		return align;
	}

	public void setAlign(String align) {
		this.align = align;
	}

	public boolean isExport() {
		return export;
	}

	public void setExport(boolean export) {
		this.export = export;
	}

	public String getRowspan() {
		return rowspan;
	}

	public void setRowspan(String rowspan) {
		this.rowspan = rowspan;
	}

	public String getFormatter() {
		return formatter;
	}

	public void setFormatter(String formatter) {
		this.formatter = formatter;
	}

	public Boolean isEditable() {
		return editable;
	}

	/**
	 * Only an explicit false disables editing; null maps to true.
	 */
	public void setEditable(Boolean editable) {
		if (editable != null && !editable) {
			this.editable = false;
		} else {
			this.editable = true;
		}

	}

	public Double getZoom() {
		return zoom;
	}

	public void setZoom(Double zoom) {
		this.zoom = zoom;
	}

	public String getNumberFormat() {
		return numberFormat;
	}

	public void setNumberFormat(String numberFormat) {
		this.numberFormat = numberFormat;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	public boolean isHasTime() {
		return hasTime;
	}

	public void setHasTime(boolean hasTime) {
		this.hasTime = hasTime;
	}

	public String getDictId() {
		return dictId;
	}

	public void setDictId(String dictId) {
		this.dictId = dictId;
	}

	public Boolean getSortable() {
		return sortable;
	}

	public void setSortable(Boolean sortable) {
		this.sortable = sortable;
	}

	public String getSorter() {
		return sorter;
	}

	public void setSorter(String sorter) {
		this.sorter = sorter;
	}

	public String getStyler() {
		return styler;
	}

	public void setStyler(String styler) {
		this.styler = styler;
	}

}
