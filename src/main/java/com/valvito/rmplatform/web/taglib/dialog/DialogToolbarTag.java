/*
 * Registers one toolbar button with an enclosing DialogTag. When the tag starts, the values set
 * through its setters are copied into a new Toolbar, which is appended to the dialog's bar list,
 * so buttons keep the order in which their tags appear on the page. Outside a DialogTag parent,
 * the tag records nothing.
 */
package com.valvito.rmplatform.web.taglib.dialog;

import com.valvito.rmplatform.web.taglib.html.BaseBodyTagSupport;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

public class DialogToolbarTag  extends BaseBodyTagSupport {

	private static final long serialVersionUID = 1L;

	/**
	 *  ID
	 */
	private  String id = null;
	
	/**
	 *  文本内容
	 */
	private  String text = null;
	
	/**
	 * 图标
	 */
	private  String iconCls = null;
	
	/**
	 * 是否禁用
	 */
	private boolean disabled = false;
	
	/**
	 *  是否有分割线
	 */
	private boolean hasSeperator = false;

	/**
	 * Script for the button's click handler, passed to the Toolbar's onClick.
	 */
	private String onClick = null;

	@Override
	public int doStartTag() throws JspException {
		// Only the immediate parent is checked, so a toolbar tag wrapped in another tag inside the
		// dialog is not registered.
		Tag parent = getParent();
		if(parent instanceof DialogTag){
			DialogTag dialog = (DialogTag)parent;
			List<Toolbar> bars;
			// The first toolbar tag of a dialog finds no list and creates one; later tags append
			// to that same list.
			if(dialog.getBars() == null) {
					bars = new ArrayList<Toolbar>();
			}else{
				bars = dialog.getBars();
			}
			Toolbar toolbar = new Toolbar();
			toolbar.setText(getText());
			toolbar.setIconCls(getIconCls());
			toolbar.setDisabled(isDisabled());
			toolbar.setHasSeparator(isHasSeperator());
			toolbar.setOnClick(getOnClick());
			bars.add(toolbar);
			// Needed on the first call, when the new list is not yet held by the dialog.
			dialog.setBars(bars);
		}
		return super.doStartTag();
	}

	/**
	 * Clears these attribute fields so a reused handler instance does not carry them into its next
	 * use.
	 */
	@Override
	public void release() {
		 this.text = null;
		 this.disabled = false;
		 this.iconCls = null;
		 this.onClick = null;
		super.release();
	}

	/**
	 * @return id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id 要设置的 id
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return text
	 */
	public String getText() {
		return text;
	}

	/**
	 * @param text 要设置的 text
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * @return iconCls
	 */
	public String getIconCls() {
		return iconCls;
	}

	/**
	 * @param iconCls 要设置的 iconCls
	 */
	public void setIconCls(String iconCls) {
		this.iconCls = iconCls;
	}

	/**
	 * @return hasSeperator
	 */
	public boolean isHasSeperator() {
		return hasSeperator;
	}

	/**
	 * @param hasSeperator 要设置的 hasSeperator
	 */
	public void setHasSeperator(boolean hasSeperator) {
		this.hasSeperator = hasSeperator;
	}

	/**
	 * @return onClick
	 */
	public String getOnClick() {
		return onClick;
	}

	/**
	 * @param onClick 要设置的 onClick
	 */
	public void setOnClick(String onClick) {
		this.onClick = onClick;
	}

	/**
	 * @return disabled
	 */
	public boolean isDisabled() {
		return disabled;
	}

	/**
	 * @param disabled 要设置的 disabled
	 */
	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}
	
}
