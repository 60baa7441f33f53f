/*
 * Expands one JSP tag into several grid columns. doStartTag splits the comma-separated titles and
 * fields attributes into two lists paired by index. doEndTag takes the trimmed tag body as the
 * editor setting and builds one GridColumn per pair, each sharing the tag's width, formatter, sort
 * and edit settings. It then appends the columns to the GridMergeHead stored under the page
 * attribute "currMergeHead", which an enclosing grid or merge-head tag must already have set.
 * While the tag is open it exposes itself as "_parentColumn_".
 */
package com.valvito.rmplatform.web.taglib.grid;

import com.valvito.rmplatform.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class GridColumnsDynamicTag extends BodyTagSupport{
	
	private  static final long	serialVersionUID			= 1L;
	
	private String 			titles = null;
	private String 			fields = null;
	private String 			width = null;
	private String 			rowspan = null;
	
	private String 			formatter = null;
	
	private Double 			zoom = null;
	private String 			numberFormat = null;
	
	private Boolean         editable = true;
	
	private Boolean         sortable = true;
	
	private String			editor = null;
	
	private String			sorter = null;
	
	private List<String>	titleList = new ArrayList<String>();
	private List<String>	fieldList = new ArrayList<String>();

	@Override
	public int doStartTag() throws JspException {
		// Makes this tag visible to tags in its body, and doEndTag removes it again so later
		// sibling tags do not see a stale parent.
		super.pageContext.setAttribute("_parentColumn_", this);
		initParams();
		return super.doStartTag();
	}
	
	/**
	 * Lists are rebuilt on every start, so reuse after release (which nulls them) still works.
	 * titles and fields must be set, or replace throws NullPointerException.
	 */
	private void initParams(){
		fieldList   = new ArrayList<String>();
		titleList   = new ArrayList<String>();
		// Square brackets are stripped before splitting, so "[Name, Age]" gives "Name" and "Age".
		// StringTokenizer skips empty tokens, so "a,,b" yields only two entries.
		StringTokenizer titleToken = new StringTokenizer(titles.replace("[", "").replace("]", ""), ",");
		while(titleToken.hasMoreTokens()){
			titleList.add(titleToken.nextToken().trim());
		}
		StringTokenizer fieldToken = new StringTokenizer(fields.replace("[", "").replace("]", ""), ",");
		while(fieldToken.hasMoreTokens()){
			fieldList.add(fieldToken.nextToken().trim());
		}
		
		// Titles and fields are matched by position, so the counts must agree; for example, titles
		// "[A,B]" with fields "[a]" throws here.
		if(titleList.size() != fieldList.size()){
			throw new IllegalArgumentException("titles与fields内容不匹配");
		}
	}

	@Override
	public int doAfterBody() throws JspException {
		
		return super.doAfterBody();
	}

	@Override
	public int doEndTag() throws JspException {
		fillEditor();
		List<GridColumn> cols = buildColumns();
		// Columns go into whichever merge head is currently open, which is the innermost enclosing
		// merge-head tag or otherwise what the grid stored. A missing attribute causes a
		// NullPointerException on the next line.
		GridMergeHead currMergeHead = (GridMergeHead)super.pageContext.getAttribute("currMergeHead");
		currMergeHead.getContent().addAll(cols);
		super.pageContext.removeAttribute("_parentColumn_");
		return super.doEndTag();
	}
	
	private void fillEditor(){
		String editor = getTagBody();
		// A blank or missing body falls back to a plain text editor setting.
		if(StringUtil.isNullOrEmpty(editor)){
			editor = "editor:\"text\"";
		}
		this.editor = editor;
	}
	
	private String getTagBody(){
		// bodyContent stays null when the body is empty or was not evaluated.
		if(bodyContent==null) return "";
		String body = bodyContent.getString();
		if(body==null) return "";
		return body.trim();
	}
	
	private List<GridColumn> buildColumns(){
		List<GridColumn>	cols = new ArrayList<GridColumn>();
		// Index i walks both lists together, and the size check in initParams keeps
		// fieldList.get(i) in range.
		for(int i=0;i<titleList.size();i++){
			GridColumn column = new GridColumn();
			column.setField(fieldList.get(i));
			column.setTitle(titleList.get(i));
			column.setWidth(width);
			column.setRowspan(rowspan);
			column.setFormatter(formatter);
			column.setNumberFormat(numberFormat);
			column.setZoom(zoom);
			column.setColumnTag(this);
			column.setEditable(getEditable());
			column.setPageContext(pageContext);
			column.setSorter(sorter);
			column.setSortable(sortable);
			column.setEditor(editor);
			cols.add(column);
		}
		return cols;
	}
	
	/**
	 * Only the parsed lists, editor and editable are reset; initParams and fillEditor set the
	 * lists and editor again on the next use.
	 */
	@Override
	public void release() {
		fieldList = null;
		titleList = null;
		editor = "";
		editable = true;
	}

	public String getTitles() {
		return titles;
	}

	public void setTitles(String titles) {
		this.titles = titles;
	}

	public String getFields() {
		return fields;
	}

	public void setFields(String fields) {
		this.fields = fields;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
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

	public Boolean getEditable() {
		return editable;
	}

	public void setEditable(Boolean editable) {
		this.editable = editable;
	}

}
