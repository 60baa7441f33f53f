/*
 * JSP tag that adds a button to the toolbar of its enclosing grid. In doStartTag it copies its
 * attributes into a new GridToolbar and appends that to the DatagridTag's bar list, creating the
 * list if the grid has none yet. It registers nothing when its direct parent is not a DatagridTag,
 * or when the instance is a GridToolbarUploadTag. In every case it then hands control to the base
 * class start logic. The remaining members are attribute accessors and a release that resets
 * attributes.
 */
package com.valvito.rmplatform.web.taglib.grid;

import com.valvito.rmplatform.web.taglib.html.BaseBodyTagSupport;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

public class GridToolbarTag extends BaseBodyTagSupport{
	
	private static final long serialVersionUID = 1L;
	
	private String 			id 				= null;
	private String 			text 			= null;
	private String			iconCls 		= null;
	private String 			tip		 		= null;
	private boolean			disabled 		= false;
	private boolean 		hasSeparator 	= false;
	private String			onClick			= null;
	private String			showMenu		= null;
	
	@Override
	public int doStartTag() throws JspException {
		
		Tag parent = getParent();

		// getParent returns only the immediately enclosing tag, so a toolbar tag nested one level
		// deeper inside a grid adds no button.
		if(!(parent instanceof DatagridTag) 
				|| this instanceof GridToolbarUploadTag){
			return super.doStartTag();
		}
		
		DatagridTag grid = (DatagridTag)parent;
		List<GridToolbar> bars;
		// The first button creates the list, and setBars stores it on the grid so later toolbar
		// tags append to the same list in page order.
		if(grid.getBars() == null){
			bars = new ArrayList<GridToolbar>();
		}else{
			bars = grid.getBars();
		}
		
		GridToolbar gridToolbar = new GridToolbar();
		gridToolbar.setText( getText() );
		gridToolbar.setShowMenu( getShowMenu() );
		gridToolbar.setIconCls( getIconCls() );
		gridToolbar.setTip( getTip() );
		gridToolbar.setDisabled( isDisabled() );
		gridToolbar.setHasSeparator( isHasSeparator() );
		gridToolbar.setOnClick( getOnClick() );
		gridToolbar.setId( getId() );
		
		bars.add(gridToolbar);
		grid.setBars(bars);
		return super.doStartTag();
	}
	
	/**
	 * Resets the listed attributes to their defaults before the base class releases its own state.
	 */
	public void release(){
		text 			= null;
		showMenu		= null;
		disabled 		= false;
		tip		 		= null;
		iconCls 		= null;
		onClick			= null;
		super.release();
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTip() {
		return tip;
	}
	public void setTip(String tip) {
		this.tip = tip;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getIconCls() {
		return iconCls;
	}
	public void setIconCls(String iconCls) {
		this.iconCls = iconCls;
	}
	public boolean isHasSeparator() {
		return hasSeparator;
	}
	public void setHasSeparator(boolean hasSeparator) {
		this.hasSeparator = hasSeparator;
	}
	public String getOnClick() {
		return onClick;
	}
	public void setOnClick(String onClick) {
		this.onClick = onClick;
	}
	
	public boolean isDisabled() {
		return disabled;
	}
	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}
	public String getShowMenu() {
		return showMenu;
	}
	public void setShowMenu(String showMenu) {
		this.showMenu = showMenu;
	}
	
}
