/*
 * Holds one grid column's settings and renders them, through toString, as a JavaScript object
 * literal for the client grid's column list. GridColumnTag fills it through the long constructor,
 * passing its editor text and the page context. Rendering reads the enclosing DatagridTag from the
 * _parentGrid_ page attribute to decide whether the editor is written. Each property is written
 * only when set, each followed by a comma, and a custom formatter suppresses the dictionary,
 * object, date and number formatters.
 */
package com.valvito.rmplatform.web.taglib.grid;

import com.valvito.rmplatform.components.datadict.DictItem;
import com.valvito.rmplatform.components.datadict.DictUtil;
import com.valvito.rmplatform.util.StringUtil;
import com.valvito.rmplatform.web.taglib.util.StringBufferUtil;

import java.util.List;

import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GridColumn {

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
	private boolean export = false;
	private String rowspan = null;
	private Boolean editable = true;
	private String dictId = null;
	private String editor = null;
	private Boolean sortable = true;
	private String sorter = null;
	private Double zoom = null;
	private String numberFormat = null;
	private String dateFormat = null;
	private boolean hasTime = false;
	/**
	 * The tag that built this column; rendering does not read it.
	 */
	private Tag columnTag = null;  //当前tag的对象
	private PageContext pageContext;
	private String styler = null;		// 自定义单元格格式
	private static Log log = LogFactory.getLog(GridColumn.class);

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

	public String getObjId() {
		return objId;
	}

	public void setObjId(String objId) {
		this.objId = objId;
	}

	public String getObjName() {
		return objName;
	}

	public void setObjName(String objName) {
		this.objName = objName;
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

	public String getDictId() {
		return dictId;
	}

	public void setDictId(String dictId) {
		this.dictId = dictId;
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
	 * Only an explicit false disables editing; null and true both give true.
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

	/**
	 * Assigns editable directly, so a null passed here is stored as null rather than mapped to
	 * true as in setEditable.
	 */
	public GridColumn(String field, String title, String width,
			boolean hidden, boolean checkbox, String align, String formatter,String styler,
			String objName, String objId, String dictId, boolean export,
			String rowspan, Boolean editable, Double zoom, boolean hasTime,
			String numberFormat, String dateFormat, Boolean sortable,
			String sorter, String editor, Tag columnTag, PageContext pageContext) {
		super();
		this.field = field;
		this.title = title;
		this.width = width;
		this.hidden = hidden;
		this.checkbox = checkbox;
		this.align = align;
		this.formatter = formatter;
		this.styler = styler;
		this.objName = objName;
		this.objId = objId;
		this.dictId = dictId;
		this.export = export;
		this.rowspan = rowspan;
		this.editable = editable;
		this.zoom = zoom;
		this.hasTime = hasTime;
		this.numberFormat = numberFormat;
		this.dateFormat = dateFormat;
		this.sortable = sortable;
		this.sorter = sorter;
		this.editor = editor;
		this.columnTag = columnTag;
		this.pageContext = pageContext;
	}

	public GridColumn() {

	}

	@Override
	public String toString() {
		// Rendering has side effects: each call marks a checkbox or hidden column as non-editable.
		return outColumns();
	}

	private String outColumns() {
		StringBufferUtil columns = new StringBufferUtil(new StringBuffer());
		columns.append("{");
		// Checkbox columns never carry an editor, because marking them non-editable here makes the
		// editor check below skip them.
		if (isCheckbox()) {
			columns.append(new StringBuilder().append("checkbox:")
					.append(isCheckbox()).append(",").toString());
			setEditable(false);
		}
		if (getTitle() != null) {
			columns.append(new StringBuilder().append("title:\"")
					.append(getTitle()).append("\",").toString());
		}
		if (getWidth() != null) {
			columns.append(new StringBuilder().append("width:")
					.append(getWidth()).append(",").toString());
		}
		// Only a true value is written, as sortable:true; false is omitted rather than emitted.
		if(sortable)
		{
			columns.append(new StringBuilder().append("sortable:")
					.append(getSortable()).append(",").toString());
		}
		// Hidden columns are likewise made non-editable before the editor check.
		if (isHidden()) {
			columns.append(new StringBuilder().append("hidden:")
					.append(isHidden()).append(",").toString());
			setEditable(false);
		}
		if (getAlign() != null) {
			columns.append(new StringBuilder().append("align:\"")
					.append(getAlign()).append("\",").toString());
		}
		if (getRowspan() != null) {
			columns.append(new StringBuilder().append("rowspan:")
					.append(getRowspan()).append(",").toString());
		}

		// 放置editor以及getvalue等方法 =======
		// 获得父表格标签
		DatagridTag gridTag = (DatagridTag) pageContext.getAttribute("_parentGrid_");

		/*
			表格可编辑，并且列可编辑的时候，才启用编辑功能
		 */
		if (gridTag.isEditable() && isEditable()) {
			// The editor text is inserted verbatim and is already in key:value form, such as
			// editor:"text" from GridColumnTag, so only a comma is added.
			columns.append(new StringBuilder().append(editor).append(",").toString());
		}

		/*
			放置排序函数
		 */
		if(StringUtil.isNotNullOrEmpty(getSorter())) {
			// The sorter text becomes the return expression. With the default sorter, the values 3
			// and 5 return -1, and 5 and 3 return 1.
			columns.append(new StringBuilder().append("sorter:function(value,target){return ").append(getSorter()).append("},").toString());
		}

		// 自定义单元格格式
		if(StringUtil.isNotNullOrEmpty(getStyler())) {
			// The styler is a bare expression returned for each cell, with value, rowData and
			// rowIndex in scope.
			columns.append(new StringBuilder().append("styler:function(value,rowData,rowIndex){return ").append(getStyler()).append("},").toString());
		}

		// 自定义单元格显示，如果自定义了formatter，则其它展示不行
		if (StringUtil.isNotNullOrEmpty(getFormatter())) {
			// A custom formatter expression replaces every built-in display below.
			columns.append(new StringBuilder().append("formatter:function(value,rowData,rowIndex){return ").append(getFormatter()).append("},").toString());
		} else {
			// 数据字典显示
			if (StringUtil.isNotNullOrEmpty(getDictId())) {
				// Dictionary items become a chain of string comparisons. For example, an item with
				// key 1 and value Yes yields if(value=='1'){return 'Yes';}, and unmatched values
				// fall through to return value.
				columns.appendln("formatter:function(value,rowData,rowIndex){");
				// 根据数据字典id获得数据字典的选项
				List<DictItem> items = DictUtil.getDictItemsByDictId(getDictId());

				// A null item list still produces a formatter, which returns the raw value.
				if (items != null) {
					for (DictItem item : items) {
						String optionText = item.getDictValue();
						String optionValue = item.getDictKey();
						columns.appendln(new StringBuilder().append("if(value=='").append(optionValue)
								.append("'){").append("return '").append(optionText)
								.append("';}").toString());
					}
				}

				columns.appendln("return value;");
				columns.appendln("},");
			}
			// 对象单元格显示
			if (StringUtil.isNotNullOrEmpty(getObjName())) {
				// This check is separate from the dictionary one, so it still runs when dictId is
				// set. objName, dateFormat and the number settings then form an else-if chain in
				// which only the first match renders.
				columns.appendln("formatter:function(value,rowData,rowIndex){");
				// 可编辑时，对象缺少id属性则使用临时对象替换
				if (gridTag.isEditable() && isEditable() && getObjId() != null) {
					// In an editable grid, a row whose field object lacks the id property is
					// replaced by the page variable _<field>_temp. For example, field dept with
					// objId id emits if(rowData.dept &&(!rowData.dept.id)){rowData.dept =
					// _dept_temp;}.
					columns.appendln(new StringBuilder().append("if(rowData.")
							.append(getField()).append(" &&(!rowData.").append(getField())
							.append(".").append(getObjId()).append(")){").toString());
					columns.appendln(new StringBuilder().append("rowData.")
							.append(getField()).append(" = _").append(getField()).append("_temp;")
							.toString());
					columns.appendln("}");
				}
				// Shows the named property of the field object, for example rowData.dept.name, or
				// the raw value when the object is absent.
				columns.appendln(new StringBuilder().append("if(rowData.")
						.append(getField()).append("){").toString());
				columns.appendln(new StringBuilder().append("return rowData.")
						.append(getField()).append(".").append(getObjName()).append(";")
						.append("}else{return value;}").toString());
				log.debug(new StringBuilder().append("列对象要显示的属性为：")
						.append(getObjName()).toString());
				columns.appendln("},");
			}
			// 日期显示
			else if (StringUtil.isNotNullOrEmpty(getDateFormat())) {
				columns.appendln("formatter:function(value,rowData,rowIndex){");
				// 将value按日期格式输出
				columns.appendln("if(value){");
				// hasTime adds true as a third argument to _date_format. The formatted text is
				// also written back into rowData under the field name, and a falsy value returns
				// undefined.
				if (isHasTime()) {
					columns.appendln(new StringBuilder()
							.append("var result = _date_format(value,'")
							.append(getDateFormat()).append("',true);")
							.toString());
				} else {
					columns.appendln(new StringBuilder()
							.append("var result = _date_format(value,'")
							.append(getDateFormat()).append("');")
							.toString());
				}
				columns.appendln(new StringBuilder().append("rowData.")
						.append(getField()).append(" = result;").toString());
				columns.appendln("return result;");
				columns.appendln("}else{return ;}");

				columns.appendln("},");
			}
			// 数值处理显示
			else if (getZoom() != null
					|| StringUtil.isNotNullOrEmpty(getNumberFormat())) {
				columns.appendln("formatter:function(value,rowData,rowIndex){");
				// Because of the if(value) test, 0 and empty values render blank. Non-numeric text
				// skips the inner block and also returns undefined through the trailing return.
				columns.appendln("if(value){");
				columns.appendln("var number = parseFloat(value);");
				columns.appendln("if(!isNaN(number)){");
				if (getZoom() != null) {
					// Zoom multiplies using integers: m counts the decimals of both operands, the
					// dots are removed, and the product is divided by 10^m. For example, 1.23 with
					// zoom 100.0 gives s2 "100" and m = 2 (the split for s2 throws and is caught),
					// so the result is 123*100/100 = 123.
					columns.appendln(new StringBuilder()
							.append("var m=0,s1=number.toString(),s2=")
							.append(Double.parseDouble(getZoom().toString()))
							.append(".toString();").toString());
					columns.appendln("try{m+=s1.split(\".\")[1].length;}catch(e){};");
					columns.appendln("try{m+=s2.split(\".\")[1].length;}catch(e){};");
					columns.appendln("number = Number(s1.replace(\".\",\"\"))*Number(s2.replace(\".\",\"\"))/Math.pow(10,m);");
				}
				if (StringUtil.isNotNullOrEmpty(getNumberFormat())) {
					// Number formatting runs after zoom, on the scaled value; the format is
					// trimmed before it is quoted.
					columns.append(new StringBuilder()
							.append("number = _number_format(number,'")
							.append(getNumberFormat().trim()).append("');")
							.toString());
				}
				columns.appendln("return number;");
				columns.appendln("}");
				columns.appendln("}return ;},");
			}
		}

		// field always comes last and has no trailing comma, which is why every earlier key ends
		// with one.
		columns.append(new StringBuilder().append("field:\"").append(getField())
				.append("\"").toString());
		columns.append("}");
		return columns.toString();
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

	public Tag getColumnTag() {
		return columnTag;
	}

	public void setColumnTag(Tag columnTag) {
		this.columnTag = columnTag;
	}

	public PageContext getPageContext() {
		return pageContext;
	}

	public void setPageContext(PageContext pageContext) {
		this.pageContext = pageContext;
	}

	public String getStyler() {
		return styler;
	}

	public void setStyler(String styler) {
		this.styler = styler;
	}

	public String getEditor() {
		return editor;
	}

	public void setEditor(String editor) {
		this.editor = editor;
	}

}
