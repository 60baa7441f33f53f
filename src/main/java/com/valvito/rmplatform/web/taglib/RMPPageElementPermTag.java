/*
 * JSP tag that checks, through ResourceService, whether the current user's role ids have the right
 * to each comma-separated element id of transaction transId. For every id lacking it, the tag
 * writes script that restricts that element. If checkType contains "toolbar", hide statements go
 * inside a global init() function, which takes effect only when the page calls it. Otherwise the
 * statements run inline as the browser parses the script, making elements readonly, disabled or
 * hidden according to checkType. In every case the return value comes from
 * BasicTagSupport.doStartTag.
 */
package com.valvito.rmplatform.web.taglib;

import com.valvito.rmplatform.context.ContextHolder;
import com.valvito.rmplatform.context.UserContext;
import com.valvito.rmplatform.security.service.ResourceService;

import java.io.IOException;

import javax.servlet.jsp.JspException;

/**
 * 交易明层次控制权限标记类
 * 
 *   transId:交易编号
 *   checkIds:要检查权限的元素		
 *   checkType:checkType包含toolbar时，在init()函数中隐藏没有权限的checkIds相关元素
 *             checkType=unvisible是指如果没有权限，将页面的checkIds相关元素隐藏掉
 *             checkType=disable是指如果没有权限，将页面的checkIds相关元素置成灰色不可用
 *             checkType=readonly是指如果没有权限，将页面的checkIds相关元素置成只读
 */

public class RMPPageElementPermTag extends BasicTagSupport {

	private static final long serialVersionUID = 8121152106347375612L;

	private String transId;

	private String checkIds;

	private String checkType;

	/**
	 * This is a substring test, so any checkType containing "toolbar" selects the init() form.
	 * checkType must be set before this is called.
	 */
	public boolean isEasyuiToolbar()
	{
		if (checkType.contains("toolbar"))
		{
			return true;
		}
		return false;
	}
	
	@Override
	public int doStartTag() throws JspException {

		if (isEasyuiToolbar())
		{
			ResourceService rms = (ResourceService) ContextHolder.getBean("resourceService");
			String roleIds =  UserContext.getUserInfo().getUserRoleIds();
			StringBuilder buf = new StringBuilder();
			buf.append("\n<script type=\"text/Javascript\">\n");
			buf.append("function init() {\n");
			// If checkIds is empty or null, an empty init() is still written, so a page that calls
			// init() keeps working.
			if (checkIds != null && !"".equals(checkIds))
			{
				String[] ids = checkIds.split(",");
				for (int i = 0; i < ids.length; i++) {
					// Ids are trimmed, so "save, delete" checks "save" and "delete", with one
					// permission lookup per id.
					boolean hasRight = rms.getTransPageElementRight(transId,ids[i].trim(),roleIds);
					if(!hasRight)
					{
						// A denied id "save" produces if($('#save')!=null){$('#save').hide();}.
						buf.append("if($('#");
						buf.append(ids[i].trim());
						buf.append("')!=null)");
						buf.append("{$('#");
						buf.append(ids[i].trim());
						buf.append("').hide();}\n");	
					}
				}
			}
			buf.append("}\n");
			buf.append("</script>\n");
			try {
				write(buf.toString());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else
		{
			ResourceService rms = (ResourceService) ContextHolder.getBean("resourceService");
			String roleIds =  UserContext.getUserInfo().getUserRoleIds();
			// Unlike the toolbar form, an empty or null checkIds writes nothing at all here.
			if (checkIds == null || "".equals(checkIds))
			{
				return super.doStartTag();
			}
			String[] ids = checkIds.split(",");
			StringBuilder buf = new StringBuilder();
			buf.append("\n<script type=\"text/Javascript\">\n");
			for (int i = 0; i < ids.length; i++) {
				boolean hasRight = rms.getTransPageElementRight(transId,ids[i].trim(),roleIds);
				if(!hasRight)
				{
					// A denied "modify" id also hides every anchor whose href is "#", in addition
					// to the usual per-id statement.
					if ("modify".equals(ids[i].trim()))
					{
						buf.append("$(\"a[href=#]\").each(function(){$(this).attr('style','display:none');});");
					}
					buf.append("if($('#");
					buf.append(ids[i].trim());
					buf.append("')!=null)");
					buf.append("{$('#");
					buf.append(ids[i].trim());
					// A denied id "name" with readonly produces
					// $('#name').attr('readonly','readonly'). An unknown checkType throws only
					// when a denied id is reached, so it passes without error if every id is
					// allowed.
					if ("readonly".equals(checkType)){
						buf.append("').attr('readonly','readonly');}\n");
					}
					else if ("disable".equals(checkType)){
						buf.append("').attr('disabled','disabled');}\n");
					}
					else if ("unvisible".equals(checkType)){
						buf.append("').attr('style','display:none');}\n");
					}
					else 
					{
						throw new RuntimeException("权限标签类型不合法!");
					}
				}
			}
			buf.append("</script>\n");
			// An IOException from write is printed and swallowed, so the page goes on rendering
			// without the script.
			try {
				write(buf.toString());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return super.doStartTag();
	}

	public String getTransId() {
		return transId;
	}

	public void setTransId(String transId) {
		this.transId = transId;
	}

	public String getCheckIds() {
		return checkIds;
	}

	public void setCheckIds(String checkIds) {
		this.checkIds = checkIds;
	}

	public String getCheckType() {
		return checkType;
	}

	public void setCheckType(String checkType) {
		this.checkType = checkType;
	}

	

}
