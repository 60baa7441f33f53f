/*
 * Renders an easyui datagrid from a JSP tag. doStartTag puts this handler and a fresh
 * column-header tree in page scope, nested tags add columns, toolbar buttons and upload entries to
 * them, and doEndTag turns the collected state into a table element, a toolbar block, upload
 * markup and one script that builds the grid. The header tree becomes the columns option through
 * getDepth and fillRows. The script reuses the grid id for the toolbar id, the editing-row
 * variable and a page object. Page attributes set at start are removed at end, so start and end
 * must pair up around the body.
 */
package com.valvito.rmplatform.web.taglib.grid;

import com.valvito.rmplatform.util.StringUtil;
import com.valvito.rmplatform.web.taglib.html.BaseBodyTagSupport;
import com.valvito.rmplatform.web.taglib.util.ResponseUtil;
import com.valvito.rmplatform.web.taglib.util.StringBufferUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.DynamicAttributes;

/**
 * easyui数据表格标签。
 * 开始时在page范围放入 _parentGrid_(本标签)、mergeHead/currMergeHead(列头根节点)、sortImpl，
 * 子标签(mergeHead、column、columnsDynamic、toolbar、toolbarUpload)据此登记列和按钮；
 * 结束时输出table、工具栏和datagrid初始化脚本。
 * sortImpl：NO_SORT 不排序，REMOTE_SORT 服务端排序，其它为本地排序。
 */
public class DatagridTag extends BaseBodyTagSupport implements DynamicAttributes {

	private static final long serialVersionUID = 1L;

	private String id = null;
	private String url = null;
	private String title = null;
	private String iconCls = null;
	private String width = null;
	private String height = null;
	private String style = null;
	private String styleClass = null;
	private String idField = null;
	private String method = null;
	private String loadMsg = null;
	private String queryParams = null;	// 脚本对象，如 {type:'1'}
	private String pageList = null;		// 脚本数组，如 [10,20,50]
	private Integer pageSize = null;
	private String sortName = null;
	private String sortOrder = null;
	/**
	 * Copied to page scope for nested tags; the script itself only checks whether it equals
	 * REMOTE_SORT.
	 */
	private String sortImpl = null;
	private Boolean fit = null;
	private Boolean fitColumns = null;
	private Boolean striped = null;
	private Boolean nowrap = null;
	private Boolean pagination = null;
	private Boolean rownumbers = null;
	private Boolean singleSelect = null;
	private Boolean border = null;
	private Boolean showFooter = null;
	/**
	 * 表格是否可编辑：可编辑时单击行开始编辑，当前编辑行号保存在脚本变量 <id>_index 中
	 */
	private boolean editable = false;

	private String onBeforeLoad = null;
	private String onLoadSuccess = null;
	private String onLoadError = null;
	private String onClickRow = null;
	private String onDblClickRow = null;
	private String onClickCell = null;
	private String onSelect = null;
	private String onUnselect = null;
	private String onCheck = null;
	private String onUncheck = null;
	private String onSortColumn = null;
	private String onBeforeEdit = null;
	private String onAfterEdit = null;
	private String onCancelEdit = null;
	private String onRowContextMenu = null;

	/**
	 * 子标签toolbar/toolbarUpload登记的按钮
	 */
	private List<GridToolbar> bars = null;
	/**
	 * 子标签toolbarUpload，结束时输出其窗口html和上传脚本
	 */
	private List<GridToolbarUploadTag> toolbarUploads = new ArrayList<GridToolbarUploadTag>();

	/**
	 * Root of the column-header tree, whose content holds GridColumn and nested GridMergeHead
	 * objects in display order; each doStartTag creates a new one.
	 */
	private GridMergeHead mergeHead = null;

	/**
	 * Undeclared tag attributes keyed by local name and written as-is onto the table element; the
	 * namespace URI is not kept.
	 */
	private Map<String, String> dynStr = new HashMap<String, String>();

	/**
	 * Resets per-grid state before the body runs, because a JSP container may reuse one handler
	 * instance for several grids.
	 */
	public int doStartTag() throws JspException {
		// The id is required because it becomes the table id, the toolbar id prefix and the names
		// of script variables.
		if (StringUtil.isNullOrEmpty(getId())) {
			throw new JspException("dataGrid标签必须配置id属性");
		}
		bars = null;
		toolbarUploads = new ArrayList<GridToolbarUploadTag>();
		mergeHead = new GridMergeHead();

		// Both mergeHead and currMergeHead start at the same root; nested tags find this grid and
		// the current header level under these names.
		pageContext.setAttribute("_parentGrid_", this);
		pageContext.setAttribute("mergeHead", mergeHead);
		pageContext.setAttribute("currMergeHead", mergeHead);
		// Removing the attribute when it is unset keeps an earlier grid's sort mode on the same
		// page from reaching this grid's columns.
		if (sortImpl != null) {
			pageContext.setAttribute("sortImpl", sortImpl);
		} else {
			pageContext.removeAttribute("sortImpl");
		}
		// Clearing it here means the map read in doEndTag holds only entries added by this grid's
		// body.
		pageContext.removeAttribute("editorComboboxs");
		return super.doStartTag();
	}

	/**
	 * Builds the columns, HTML and script, clears the page attributes, then writes the markup in
	 * one call; the unchecked cast is on the editor map read from page scope.
	 */
	@SuppressWarnings("unchecked")
	public int doEndTag() throws JspException {
		// 列的toString需要读取page中的_parentGrid_，所以先生成列再移除
		String columns = outColumns();
		// Read before the removals below, otherwise the script would declare no editor temp
		// variables.
		Map<String, String> editorComboboxs = (Map<String, String>) pageContext.getAttribute("editorComboboxs");

		StringBuilder result = new StringBuilder();
		result.append(outHtml());
		result.append(outScript(columns, editorComboboxs));

		pageContext.removeAttribute("_parentGrid_");
		pageContext.removeAttribute("mergeHead");
		pageContext.removeAttribute("currMergeHead");
		pageContext.removeAttribute("sortImpl");
		pageContext.removeAttribute("editorComboboxs");

		ResponseUtil.write(pageContext, result.toString(), "dataGrid");
		bars = null;
		mergeHead = null;
		return super.doEndTag();
	}

	/**
	 * table、工具栏及上传窗口的html
	 */
	private String outHtml() {
		// The table is left empty for the datagrid script to fill. Attributes are written in the
		// order id, class, style, then the dynamic ones in HashMap iteration order, which is not
		// fixed.
		StringBufferUtil html = new StringBufferUtil(new StringBuffer());
		StringBuffer table = new StringBuffer("<table");
		appendAttribute(table, "id", getId());
		appendAttribute(table, "class", getStyleClass());
		appendAttribute(table, "style", getStyle());
		Iterator<Map.Entry<String, String>> iter = dynStr.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			table.append(" " + entry.getKey() + "=\"" + entry.getValue() + "\"");
		}
		table.append("></table>");
		html.appendln(table.toString());

		// The div id matches the toolbar option in outScript, so the grid attaches this block;
		// with no buttons, neither the div nor the option is written.
		if (hasToolbar()) {
			html.appendln("<div id=\"" + getToolbarId() + "\">");
			html.appendln("<table cellspacing=\"0\" cellpadding=\"0\"><tr>");
			for (GridToolbar bar : bars) {
				html.appendln("<td>" + outToolbarButton(bar) + "</td>");
				// A separator cell follows its button, so it sits to the right of any button that
				// has hasSeparator set.
				if (bar.isHasSeparator()) {
					html.appendln("<td><div class=\"datagrid-btn-separator\"></div></td>");
				}
			}
			html.appendln("</tr></table>");
			html.appendln("</div>");
		}
		// Upload markup follows the table and toolbar and is written even when there are no
		// toolbar buttons.
		for (GridToolbarUploadTag upload : toolbarUploads) {
			html.append(upload.getToolbatHtml());
		}
		return html.toString();
	}

	/**
	 * 一个工具栏按钮：easyui linkbutton，配置了showMenu(菜单id)时为menubutton
	 */
	private String outToolbarButton(GridToolbar bar) {
		// For a button with showMenu m1, icon icon-add and disabled set, the data-options become
		// plain:true,menu:'#m1',iconCls:'icon-add',disabled:true. Without showMenu the button is a
		// linkbutton and the menu part is absent.
		StringBuffer sb = new StringBuffer("<a href=\"javascript:void(0)\"");
		appendAttribute(sb, "id", bar.getId());
		StringBuilder options = new StringBuilder("plain:true");
		if (StringUtil.isNotNullOrEmpty(bar.getShowMenu())) {
			sb.append(" class=\"easyui-menubutton\"");
			// A leading # is added only when it is missing, so m1 and #m1 both give the selector
			// #m1.
			String menu = bar.getShowMenu().startsWith("#") ? bar.getShowMenu() : "#" + bar.getShowMenu();
			options.append(",menu:'").append(menu).append("'");
		} else {
			sb.append(" class=\"easyui-linkbutton\"");
		}
		if (StringUtil.isNotNullOrEmpty(bar.getIconCls())) {
			options.append(",iconCls:'").append(bar.getIconCls()).append("'");
		}
		if (bar.isDisabled()) {
			options.append(",disabled:true");
		}
		appendAttribute(sb, "data-options", options.toString());
		if (StringUtil.isNotNullOrEmpty(bar.getTip())) {
			// The tip and the click code go inside double-quoted attributes, so their quotes and
			// ampersands are escaped; the button text is written unescaped.
			appendAttribute(sb, "title", escapeAttribute(bar.getTip()));
		}
		if (StringUtil.isNotNullOrEmpty(bar.getOnClick())) {
			appendAttribute(sb, "onclick", escapeAttribute(bar.getOnClick()));
		}
		sb.append(">");
		sb.append(bar.getText() == null ? "" : bar.getText());
		sb.append("</a>");
		return sb.toString();
	}

	/**
	 * Writes global variables first, then a document-ready block that calls datagrid with one
	 * option per line, each ending in a comma, then the upload scripts and the page object.
	 */
	private String outScript(String columns, Map<String, String> editorComboboxs) {
		StringBuffer buffer = new StringBuffer();
		StringBufferUtil sbu = new StringBufferUtil(buffer);
		sbu.appendln("<script type=\"text/javascript\">");
		if (isEditable()) {
			// 当前编辑行号，editor标签的脚本会用到
			sbu.appendln("var " + getId() + "_index = undefined;");
		}
		if (editorComboboxs != null) {
			// 对象列下拉编辑器选中的记录
			for (String field : editorComboboxs.keySet()) {
				// For a field dept this gives var _dept_temp = null; there is one variable per map
				// key, declared outside the ready block so it is global.
				sbu.appendln("var _" + field + "_temp = null;");
			}
		}
		// The grid is created once the DOM is ready, by which point the empty table written before
		// this script exists.
		sbu.appendln("$(function(){");
		sbu.appendln("$('#" + getId() + "').datagrid({");
		appendScriptAttribute(sbu, "url", getUrl());
		appendScriptAttribute(sbu, "title", getTitle());
		appendScriptAttribute(sbu, "iconCls", getIconCls());
		// 宽高：300px→300，80%→'80%'
		if (StringUtil.isNotNullOrEmpty(getWidth())) {
			sbu.appendln("\twidth:" + handleLength(getWidth()) + ",");
		}
		if (StringUtil.isNotNullOrEmpty(getHeight())) {
			sbu.appendln("\theight:" + handleLength(getHeight()) + ",");
		}
		appendScriptAttribute(sbu, "fit", getFit());
		appendScriptAttribute(sbu, "fitColumns", getFitColumns());
		appendScriptAttribute(sbu, "striped", getStriped());
		appendScriptAttribute(sbu, "nowrap", getNowrap());
		appendScriptAttribute(sbu, "border", getBorder());
		appendScriptAttribute(sbu, "idField", getIdField());
		appendScriptAttribute(sbu, "method", getMethod());
		appendScriptAttribute(sbu, "loadMsg", getLoadMsg());
		appendScriptAttribute(sbu, "pagination", getPagination());
		appendScriptAttribute(sbu, "pageSize", getPageSize());
		// Written raw as a script array, so the value must already be valid script such as
		// [10,20,50].
		if (StringUtil.isNotNullOrEmpty(getPageList())) {
			sbu.appendln("\tpageList:" + getPageList() + ",");
		}
		appendScriptAttribute(sbu, "rownumbers", getRownumbers());
		appendScriptAttribute(sbu, "singleSelect", getSingleSelect());
		appendScriptAttribute(sbu, "showFooter", getShowFooter());
		// Also written raw: object-literal text such as {type:'1'} becomes the grid's initial
		// request parameters.
		if (StringUtil.isNotNullOrEmpty(getQueryParams())) {
			sbu.appendln("\tqueryParams:" + getQueryParams() + ",");
		}
		appendScriptAttribute(sbu, "sortName", getSortName());
		appendScriptAttribute(sbu, "sortOrder", getSortOrder());
		// true only for REMOTE_SORT in any letter case; NO_SORT, local sorting and an unset value
		// all give false.
		appendScriptAttribute(sbu, "remoteSort", "REMOTE_SORT".equalsIgnoreCase(sortImpl));
		if (hasToolbar()) {
			sbu.appendln("\ttoolbar:'#" + getToolbarId() + "',");
		}

		appendEventAttribute(sbu, "onBeforeLoad", getOnBeforeLoad());
		appendEventAttribute(sbu, "onLoadSuccess", getOnLoadSuccess());
		appendEventAttribute(sbu, "onLoadError", getOnLoadError());
		// An editable grid replaces onClickRow with generated code that still runs the configured
		// handler, so the plain handler is not added a second time.
		if (isEditable()) {
			sbu.append(outEditClickRow());
		} else {
			appendEventAttribute(sbu, "onClickRow", getOnClickRow());
		}
		appendEventAttribute(sbu, "onDblClickRow", getOnDblClickRow());
		appendEventAttribute(sbu, "onClickCell", getOnClickCell());
		appendEventAttribute(sbu, "onSelect", getOnSelect());
		appendEventAttribute(sbu, "onUnselect", getOnUnselect());
		appendEventAttribute(sbu, "onCheck", getOnCheck());
		appendEventAttribute(sbu, "onUncheck", getOnUncheck());
		appendEventAttribute(sbu, "onSortColumn", getOnSortColumn());
		appendEventAttribute(sbu, "onBeforeEdit", getOnBeforeEdit());
		appendEventAttribute(sbu, "onAfterEdit", getOnAfterEdit());
		appendEventAttribute(sbu, "onCancelEdit", getOnCancelEdit());
		appendEventAttribute(sbu, "onRowContextMenu", getOnRowContextMenu());

		// Columns come last and get no trailing comma; every earlier option line ends with a
		// comma, so the object literal stays valid.
		sbu.appendln("\tcolumns:" + columns);
		sbu.appendln("});");
		sbu.appendln("});");
		for (GridToolbarUploadTag upload : toolbarUploads) {
			sbu.append(upload.getToolbatScript());
		}
		// 与其它easyui标签一样，以id为名的页面对象
		sbu.appendln("var " + getId() + " = new Datagrid();");
		// Two grids with the same id on one page would share this global variable.
		sbu.appendln(getId() + ".init(\"" + getId() + "\");");
		sbu.appendln("</script>");
		return buffer.toString();
	}

	/**
	 * 可编辑表格的单击行事件：校验并结束上一编辑行，开始编辑所点行，再调用页面配置的onClickRow
	 */
	private String outEditClickRow() {
		// Trace with the variable undefined. Clicking row 2 begins editing it and sets the
		// variable to 2. Clicking row 5 then validates row 2: if validation fails, row 2 is
		// reselected and the handler returns with row 5 not editing; otherwise row 2 ends editing
		// and row 5 begins. Clicking row 2 again skips validation and calls beginEdit on it.
		String index = getId() + "_index";
		StringBuilder sb = new StringBuilder();
		sb.append("\tonClickRow:function(rowIndex,rowData){\r\n");
		sb.append("\t\tvar grid = $('#").append(getId()).append("');\r\n");
		sb.append("\t\tif(").append(index).append(" != undefined && ").append(index).append(" != rowIndex){\r\n");
		sb.append("\t\t\tif(!grid.datagrid('validateRow',").append(index).append(")){\r\n");
		sb.append("\t\t\t\tgrid.datagrid('selectRow',").append(index).append(");\r\n");
		sb.append("\t\t\t\treturn;\r\n");
		sb.append("\t\t\t}\r\n");
		sb.append("\t\t\tgrid.datagrid('endEdit',").append(index).append(");\r\n");
		sb.append("\t\t}\r\n");
		sb.append("\t\tgrid.datagrid('beginEdit',rowIndex);\r\n");
		sb.append("\t\t").append(index).append(" = rowIndex;\r\n");
		// The configured handler runs after the row switch, with the same this and arguments, and
		// its return value is passed back.
		if (StringUtil.isNotNullOrEmpty(getOnClickRow())) {
			sb.append("\t\treturn (").append(eventFunction(getOnClickRow())).append(").apply(this,arguments);\r\n");
		}
		sb.append("\t},\r\n");
		return sb.toString();
	}

	/**
	 * 同appendEventAttribute：把 "f(a,b)" 变为 function(a,b){return f(a,b)}
	 */
	private String eventFunction(String value) {
		// For save(a, b) each argument name is trimmed, giving function(a,b){return save(a, b)}.
		// refresh() gives function(){return refresh()}, and text with no parentheses gives a
		// parameterless function that returns the value of that text.
		StringBuilder sb = new StringBuilder("function(");
		int begin = value.indexOf("(");
		int end = value.indexOf(")");
		// begin + 1 < end rejects empty parentheses; only the first ( and the first ) are located.
		if (begin != -1 && end != -1 && begin + 1 < end) {
			String[] args = value.substring(begin + 1, end).trim().split(",");
			for (int i = 0; i < args.length; i++) {
				if (i > 0) {
					sb.append(",");
				}
				sb.append(args[i].trim());
			}
		}
		sb.append("){return ").append(value).append("}");
		return sb.toString();
	}

	/**
	 * 由列头树生成easyui的columns：每层一行，合并头为{title,colspan}，
	 * 未设置rowspan的列跨过其下的所有行。
	 */
	private String outColumns() {
		// For a root holding column A and header H, where H holds columns B and C, the depth is 2,
		// row 0 is [A, H] and row 1 is [B, C]. A gets rowspan 2, and the result is [[A,H],[B,C]]
		// with \r\n between elements.
		int rowCount = getDepth(mergeHead);
		List<List<Object>> rows = new ArrayList<List<Object>>();
		for (int i = 0; i < rowCount; i++) {
			rows.add(new ArrayList<Object>());
		}
		fillRows(mergeHead, 0, rows);

		StringBuilder sb = new StringBuilder("[");
		// A grid with no columns yields [[]], a single empty header row.
		if (rows.isEmpty()) {
			sb.append("[]");
		}
		for (int i = 0; i < rows.size(); i++) {
			if (i > 0) {
				sb.append(",\r\n");
			}
			sb.append("[");
			List<Object> row = rows.get(i);
			for (int j = 0; j < row.size(); j++) {
				if (j > 0) {
					sb.append(",\r\n");
				}
				// Each element's toString supplies its script object, and this runs while
				// _parentGrid_ is still in page scope.
				sb.append(row.get(j).toString());
			}
			sb.append("]");
		}
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Counts header rows: a column adds one row and a header adds one row plus its deepest child.
	 * An empty header therefore counts as one and an empty root as zero.
	 */
	private int getDepth(GridMergeHead head) {
		int depth = 0;
		for (Object e : head.getContent()) {
			int d = 1;
			if (e instanceof GridMergeHead) {
				d += getDepth((GridMergeHead) e);
			}
			if (d > depth) {
				depth = d;
			}
		}
		return depth;
	}

	/**
	 * Appends each element to the row for its level and recurses into headers; rows must already
	 * hold getDepth(root) lists so that every level index exists.
	 */
	private void fillRows(GridMergeHead head, int level, List<List<Object>> rows) {
		for (Object e : head.getContent()) {
			rows.get(level).add(e);
			if (e instanceof GridMergeHead) {
				fillRows((GridMergeHead) e, level + 1, rows);
			} else if (e instanceof GridColumn) {
				GridColumn col = (GridColumn) e;
				// span is the number of rows from this level down to the bottom, for example 3 at
				// level 0 of a three-row header. A rowspan already set on the tag is kept.
				int span = rows.size() - level;
				if (col.getRowspan() == null && span > 1) {
					col.setRowspan(String.valueOf(span));
				}
			}
		}
	}

	private boolean hasToolbar() {
		return bars != null && bars.size() > 0;
	}

	/**
	 * With id orders this gives orders_tb, which both the div and the toolbar option use.
	 */
	private String getToolbarId() {
		return getId() + "_tb";
	}

	/**
	 * Ampersands are replaced first; replacing quotes first would turn the produced &quot; into
	 * &amp;quot;.
	 */
	private static String escapeAttribute(String text) {
		return text.replace("&", "&amp;").replace("\"", "&quot;");
	}

	/**
	 * A null value becomes an empty attribute value, and a repeated name keeps its last value.
	 */
	public void setDynamicAttribute(String uri, String localName, Object value) throws JspException {
		dynStr.put(localName, value == null ? "" : value.toString());
	}

	public List<GridToolbar> getBars() {
		return bars;
	}

	/**
	 * A null or empty list means neither the toolbar div nor the toolbar option is written.
	 */
	public void setBars(List<GridToolbar> bars) {
		this.bars = bars;
	}

	/**
	 * Returns the live list, so upload tags added through it are the ones rendered in doEndTag.
	 */
	public List<GridToolbarUploadTag> getToolbarUploads() {
		return toolbarUploads;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIconCls() {
		return iconCls;
	}

	public void setIconCls(String iconCls) {
		this.iconCls = iconCls;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getStyleClass() {
		return styleClass;
	}

	public void setStyleClass(String styleClass) {
		this.styleClass = styleClass;
	}

	public String getIdField() {
		return idField;
	}

	public void setIdField(String idField) {
		this.idField = idField;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getLoadMsg() {
		return loadMsg;
	}

	public void setLoadMsg(String loadMsg) {
		this.loadMsg = loadMsg;
	}

	public String getQueryParams() {
		return queryParams;
	}

	public void setQueryParams(String queryParams) {
		this.queryParams = queryParams;
	}

	public String getPageList() {
		return pageList;
	}

	public void setPageList(String pageList) {
		this.pageList = pageList;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}

	public String getSortName() {
		return sortName;
	}

	public void setSortName(String sortName) {
		this.sortName = sortName;
	}

	public String getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}

	public String getSortImpl() {
		return sortImpl;
	}

	public void setSortImpl(String sortImpl) {
		this.sortImpl = sortImpl;
	}

	public Boolean getFit() {
		return fit;
	}

	public void setFit(Boolean fit) {
		this.fit = fit;
	}

	public Boolean getFitColumns() {
		return fitColumns;
	}

	public void setFitColumns(Boolean fitColumns) {
		this.fitColumns = fitColumns;
	}

	public Boolean getStriped() {
		return striped;
	}

	public void setStriped(Boolean striped) {
		this.striped = striped;
	}

	public Boolean getNowrap() {
		return nowrap;
	}

	public void setNowrap(Boolean nowrap) {
		this.nowrap = nowrap;
	}

	public Boolean getPagination() {
		return pagination;
	}

	public void setPagination(Boolean pagination) {
		this.pagination = pagination;
	}

	public Boolean getRownumbers() {
		return rownumbers;
	}

	public void setRownumbers(Boolean rownumbers) {
		this.rownumbers = rownumbers;
	}

	public Boolean getSingleSelect() {
		return singleSelect;
	}

	public void setSingleSelect(Boolean singleSelect) {
		this.singleSelect = singleSelect;
	}

	public Boolean getBorder() {
		return border;
	}

	public void setBorder(Boolean border) {
		this.border = border;
	}

	public Boolean getShowFooter() {
		return showFooter;
	}

	public void setShowFooter(Boolean showFooter) {
		this.showFooter = showFooter;
	}

	public String getOnBeforeLoad() {
		return onBeforeLoad;
	}

	public void setOnBeforeLoad(String onBeforeLoad) {
		this.onBeforeLoad = onBeforeLoad;
	}

	public String getOnLoadSuccess() {
		return onLoadSuccess;
	}

	public void setOnLoadSuccess(String onLoadSuccess) {
		this.onLoadSuccess = onLoadSuccess;
	}

	public String getOnLoadError() {
		return onLoadError;
	}

	public void setOnLoadError(String onLoadError) {
		this.onLoadError = onLoadError;
	}

	public String getOnClickRow() {
		return onClickRow;
	}

	public void setOnClickRow(String onClickRow) {
		this.onClickRow = onClickRow;
	}

	public String getOnDblClickRow() {
		return onDblClickRow;
	}

	public void setOnDblClickRow(String onDblClickRow) {
		this.onDblClickRow = onDblClickRow;
	}

	public String getOnClickCell() {
		return onClickCell;
	}

	public void setOnClickCell(String onClickCell) {
		this.onClickCell = onClickCell;
	}

	public String getOnSelect() {
		return onSelect;
	}

	public void setOnSelect(String onSelect) {
		this.onSelect = onSelect;
	}

	public String getOnUnselect() {
		return onUnselect;
	}

	public void setOnUnselect(String onUnselect) {
		this.onUnselect = onUnselect;
	}

	public String getOnCheck() {
		return onCheck;
	}

	public void setOnCheck(String onCheck) {
		this.onCheck = onCheck;
	}

	public String getOnUncheck() {
		return onUncheck;
	}

	public void setOnUncheck(String onUncheck) {
		this.onUncheck = onUncheck;
	}

	public String getOnSortColumn() {
		return onSortColumn;
	}

	public void setOnSortColumn(String onSortColumn) {
		this.onSortColumn = onSortColumn;
	}

	public String getOnBeforeEdit() {
		return onBeforeEdit;
	}

	public void setOnBeforeEdit(String onBeforeEdit) {
		this.onBeforeEdit = onBeforeEdit;
	}

	public String getOnAfterEdit() {
		return onAfterEdit;
	}

	public void setOnAfterEdit(String onAfterEdit) {
		this.onAfterEdit = onAfterEdit;
	}

	public String getOnCancelEdit() {
		return onCancelEdit;
	}

	public void setOnCancelEdit(String onCancelEdit) {
		this.onCancelEdit = onCancelEdit;
	}

	public String getOnRowContextMenu() {
		return onRowContextMenu;
	}

	public void setOnRowContextMenu(String onRowContextMenu) {
		this.onRowContextMenu = onRowContextMenu;
	}
}
