/*
 * Node of a grid's header tree. content holds child merge heads and leaf columns in order, and
 * prevMergeHead points back to the parent so tags can climb out after a nested header ends.
 * getColspan counts the leaf entries under the node recursively. toString renders the node as a
 * small object literal carrying its title and that span.
 */
package com.valvito.rmplatform.web.taglib.grid;

import java.util.ArrayList;
import java.util.List;

public class GridMergeHead {
	
	private  static final long	serialVersionUID 		= 1L;

	
	private String 			styleClass;
	
	private String 			title;
	
	private List<Object>	content = new ArrayList<Object>();

	private GridMergeHead   prevMergeHead = null;
	
	public String getStyleClass() {
		return styleClass;
	}

	public void setStyleClass(String styleClass) {
		this.styleClass = styleClass;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<Object> getContent() {
		return content;
	}

	public void setContent(List<Object> content) {
		this.content = content;
	}
	
	public GridMergeHead(String styleClass, String title){
		this.styleClass = styleClass;
		this.title = title;
	}
	
	public GridMergeHead(){
		
	}

	public GridMergeHead getPrevMergeHead() {
		return prevMergeHead;
	}

	public void setPrevMergeHead(GridMergeHead prevMergeHead) {
		this.prevMergeHead = prevMergeHead;
	}

	/**
	 * A nested head counts as its own leaf total, and any other entry counts as one. For example,
	 * content [column, column, head holding 3 columns] gives 2 + 3 = 5, and an empty head gives 0.
	 */
	public int getColspan(){
		int rs = 0;
		for(int i=0;i<content.size();i++){
			Object e = content.get(i);
			if(e instanceof GridMergeHead){
				GridMergeHead mh = (GridMergeHead)e;
				rs += mh.getColspan();
			}else{
				rs += 1;
			}
		}
		return rs;
	}
	
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	@Override
	public String toString() {
		// Gives, for example, {title:'Sales',colspan:3}.
		return new StringBuilder("{title:'").append(title).append("',")
			.append("colspan:").append(getColspan()).append("}").toString();
	}
	
	
}
