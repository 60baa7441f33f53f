/*
 * Renders an upload button into a datagrid toolbar and produces the markup and jQuery script that
 * wire an Uploadify file picker to an EasyUI modal window. On doStartTag, doPrepare fills in
 * missing ids and defaults and rebuilds the default JavaScript handlers. The tag then adds a
 * toolbar entry holding a file input to the parent DatagridTag and registers itself in that grid's
 * upload list. getToolbatHtml and getToolbatScript read the same prepared state (window and queue
 * ids, upload options, handlers), so their output only matches after doStartTag has run for the
 * current use. The default handlers open the window when an upload starts, close it when the queue
 * finishes, ask for confirmation after files are picked, and enable or disable the toolbar button
 * along with the uploader.
 */
package com.valvito.rmplatform.web.taglib.grid;

import com.valvito.rmplatform.util.StringUtil;
import com.valvito.rmplatform.web.taglib.util.StringBufferUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

/**
 * Attributes arrive through the setters. A null or empty handler attribute falls back to a default
 * built in doPrepare, but only for the seven handlers routed through appendScriptFunction.
 */
public class GridToolbarUploadTag extends GridToolbarTag{
	private static final long serialVersionUID = 1L;
	
	// 上传控件ID
	private String id;
	// 服务器端获取文件的名称
	private String name = "Filedata";
	// 是否选择文件后自动上传
	private Boolean auto;
	// 选择文件按钮的文字
	private String buttonText;
	// 单个文件的最大大小
	private String fileSizeLimit;
	// 文件选择框中文件类型描述文字
	private String fileTypeDesc;
	// 过滤选择的文件的后缀名
	private String fileTypeExts;
	// 选择按钮的高度
	private String height;
	// 向后台提交文件使用get或者post方法
	private String method;
	// 是否允许同时选取多个文件
	private Boolean multiple;
	// 向后台提交文件同时发送的自定义参数
	private String formData;
	// 上传进度数据格式：percentage(百分比)、  speed(速度)、seconds(时间)
	private String progressData;
	// 自定义显示上传队列的容器ID
	private String queueId;
	// 上传队列最多包含文件数量
	private Integer queueSizeLimit;
	// 上传完成后是否即从队列中移除
	private Boolean removeCompleted;
	// 上传完成后多少秒即从队列中移除
	private Integer removeTimeout;
	// 上传成功后多少秒后从队列中删除上传成功的文件
	private Integer successTimeout;
	// 上传使用的Flash的路径
	private String swf;
	// 上传文件时提交的服务器端处理文件的地址
	private String url;
	// 最多可上传的文件数目
	private int uploadLimit;
	// 选择按钮的宽度，也作为上传队列显示的宽度
	private String width;
	
	// 取消上传(注：在选定需要上传的文件后，出现的上传队列中点击取消即触发此事件)回调函数 
	private String onCancel;
	// 清空队列事件（注：点击“Clear Queue”按钮时触发）回调函数 
	private String onClearQueue;
	// 销毁选择框之前的操作 回调函数 
	private String onDestroy;
	// 关闭上传文件对话框的操作 回调函数 
	private String onDialogClose;
	// 打开上传文件对话框的操作 回调函数 
	private String onDialogOpen;
	// 设置禁用Upload操作 回调函数
	private String onDisable;
	// 设置启用Upload操作 回调函数
	private String onEnable;
	// 降级处理的回调函数 
	private String onFallback;
	// 初始化操作 回调函数 
	private String onInit;
	// 队列全部上传完成的回调函数 
	private String onQueueComplete;
	// 选取某个文件的操作 回调函数 
	private String onSelect;
	// 选取文件操作出错的 回调函数 
	private String onSelectError;
	// Flash加载完成的回调函数 
	private String onSWFReady;
	// 单个文件上传完成的回调函数 
	private String onUploadComplete;
	// 上传错误操作 回调函数 
	private String onUploadError;
	// 上传进行时的监控操作 回调函数 
	private String onUploadProgress;
	// 上传开始执行的操作 回调函数 
	private String onUploadStart;
	// 上传成功的操作 回调函数 
	private String onUploadSuccess;
	
	/**
	 * Id of the EasyUI window div that wraps the upload queue; the default onUploadStart opens it
	 * and the default onQueueComplete closes it.
	 */
	private String windowId;
	/**
	 * True when windowId came from a UUID rather than from the page, so the next doPrepare
	 * replaces it with a new one; setWindowId clears it so an explicit id is kept when the tag
	 * instance is reused.
	 */
	private boolean windowIdGenerated;
	/**
	 * Same rule as windowIdGenerated, applied to queueId, the inner div passed to Uploadify as its
	 * queueID.
	 */
	private boolean queueIdGenerated;
	
	/**
	 * JavaScript function sources used in place of the matching on* attribute when that attribute
	 * is null or empty; doPrepare rebuilds all of them from the current id and windowId.
	 */
	private String defaultOnQueueComplete;
	private String defaultOnUploadSuccess;
	private String defaultOnUploadError;
	private String defaultOnDialogClose;
	private String defaultOnUploadStart;

	/**
	 * Enable and disable the toolbar link button whose id is the upload id plus _toolbar, the same
	 * id doStartTag gives the toolbar entry.
	 */
	private String defaultOnDisable;
	private String defaultOnEnable;
	
	/**
	 * Servlet context path, put in front of the default swf and button image locations; for
	 * example, a context path of /app gives /app/css/upload/uploadify.swf.
	 */
	private String path;
	
	@Override
	public int doStartTag() throws JspException {
		// Preparation runs before the parent check, so ids and defaults are set even when the tag
		// is not nested in a DatagridTag.
		doPrepare();
		Tag parentTag = getParent();
		// Outside a datagrid no toolbar entry is added and the tag is not registered with any
		// grid.
		if (parentTag instanceof DatagridTag) {
			DatagridTag grid = (DatagridTag) parentTag;
			List<GridToolbar> bulks;
			// A grid with no bars yet gets a new list, which setBars stores; an existing list is
			// appended to and set again as the same list.
			if (grid.getBars() == null) {
				bulks = new ArrayList<GridToolbar>();
			} else {
				bulks = grid.getBars();
			}
			GridToolbar gridToolbar = new GridToolbar();
			// Example: id imp gives toolbar id imp_toolbar, the button that the default onEnable
			// and onDisable switch, while the file input inside keeps the id imp, which the script
			// binds Uploadify to.
			gridToolbar.setId(id+"_toolbar");
			gridToolbar.setText(getToolbarText());
			gridToolbar.setTip(super.getTip());
			bulks.add(gridToolbar);
			
			grid.setBars(bulks);
			// The grid keeps a reference to this instance, so getToolbatHtml and getToolbatScript
			// can be called on it after all attributes and defaults are set.
			grid.getToolbarUploads().add(this);
		}
		return super.doStartTag();
	}

	
	private void doPrepare(){
		PageContext context = super.pageContext;
		HttpSession session = context.getSession();
		path = session.getServletContext().getContextPath();
		
		// A generated id is always replaced, so a reused instance never keeps an earlier use's
		// UUID; an id given through setWindowId is kept unless it is null or empty.
		if(windowIdGenerated || StringUtil.isNullOrEmpty(windowId)){
			windowId = "winId_"+UUID.randomUUID().toString();
			windowIdGenerated = true;
		}
		if(queueIdGenerated || StringUtil.isNullOrEmpty(queueId)){
			queueId = "queueId_"+UUID.randomUUID().toString();
			queueIdGenerated = true;
		}
		// Defaults are written into the fields themselves, so getSwf and getButtonText return them
		// after preparation.
		if(StringUtil.isNullOrEmpty(swf)){
			swf = path+"/css/upload/uploadify.swf";
		}
		if(StringUtil.isNullOrEmpty(buttonText)){
			// HTML shown as the Uploadify button: the upload icon under the context path, followed
			// by the 导入 label.
			buttonText = "<img src='"+path+"/css/upload/images/winrar_upload.png' style='border:none'></img> <span style='position: relative;top: -3px;'>导入</span>";
		}
		// The default handlers are rebuilt on every call, so they always use the current windowId
		// and id.
		defaultOnEnable = "function(){\n		$('#" + id + "_toolbar').linkbutton('enable');\n}\n";
		defaultOnDisable = "function(){\n		$('#" + id + "_toolbar').linkbutton('disable');}\n";
		
		// Closes the upload window once the whole queue has finished, pairing with
		// defaultOnUploadStart, which opens it.
		StringBuilder sbl = new StringBuilder();
		sbl.append("function(){\n");
		sbl.append("	   	$('#").append(windowId).append("').window('close');\n");
		sbl.append("}\n");
		defaultOnQueueComplete = sbl.toString();
		
		// Runs per file; isSuccess chooses between an info alert and a warning alert, each naming
		// the file.
		String strQueueCompleteEvent = "\tfunction(file,returnData,isSuccess){\n" +
							"\t\tif(isSuccess){\n" +
							"\t\t    $.messager.alert('系统提示',file.name+'上传成功!','info');\n"+
							"\t\t}else{\n" +
							"\t\t    $.messager.alert('系统提示',file.name+'上传失败!','warning');\n" +
							"\t\t}\n" +
							"\t}\n";
		defaultOnUploadSuccess = strQueueCompleteEvent;
		
		// Shows the file name and Uploadify's errorString in a warning alert.
		String strUploadErrorEvent = "	function(file,errorCode,errorMsg,errorString){\n" +
							"		var str = '文件:'+file.name+'上传失败!错误信息:'+errorString;\n"+
							"		$.messager.alert('系统提示',str,'warning');\n"+
							"	}\n";
		defaultOnUploadError = strUploadErrorEvent;
		
		
		// Auto-upload is switched off first so nothing starts before the user answers. If files
		// were selected and the window property uploadify_ plus the id still reports queued files,
		// a confirm asks whether to upload: yes turns auto back on and uploads every queued file
		// with '*', no cancels them all.
		StringBuilder sblDialogCloseEvent = new StringBuilder();
		sblDialogCloseEvent.append("function(queueData){\n");
		sblDialogCloseEvent.append("\t\t$('#").append(id).append("').uploadify('settings','auto',false);\n");
		sblDialogCloseEvent.append("\t\tif(queueData.filesSelected >0){\n");
		sblDialogCloseEvent.append("\t\t\tvar swfUploadify =	window['uploadify_").append(id).append("'];\t\t\n");
		sblDialogCloseEvent.append("\t\t\tif(swfUploadify.queueData.filesQueued>0){\n");
		sblDialogCloseEvent.append("\t\t\t\t$.messager.confirm('系统消息','确认要上传该文件?',function(r){  \n");           
		sblDialogCloseEvent.append("\t\t\t\t	if(r){\n");
		sblDialogCloseEvent.append("\t\t\t\t\t	$('#").append(id).append("').uploadify('settings','auto',true);\n");
		sblDialogCloseEvent.append("\t\t\t\t\t	$('#").append(id).append("').uploadify('upload','*');\n");                             
		sblDialogCloseEvent.append("\t\t\t\t	}else{\n");
		sblDialogCloseEvent.append("\t\t\t\t		$('#").append(id).append("').uploadify('cancel','*');\n");            
		sblDialogCloseEvent.append("\t\t\t\t	}  \n");   
		sblDialogCloseEvent.append("\t\t\t\t});\n");
		sblDialogCloseEvent.append("\t\t\t}\n");
		sblDialogCloseEvent.append("\t\t}\n");
		sblDialogCloseEvent.append("\t}\n");
		defaultOnDialogClose = sblDialogCloseEvent.toString();
		
		// Opens the modal window, whose inner div is the queue container, when an upload begins;
		// unlike the other defaults this body contains no newlines.
		StringBuilder sblUploadStartEvent = new StringBuilder();
		sblUploadStartEvent.append("	function(){");
		sblUploadStartEvent.append("		$('#").append(windowId).append("').window('open');");
		sblUploadStartEvent.append("	}");
		defaultOnUploadStart = sblUploadStartEvent.toString();
	}
	
	/**
	 * File input that Uploadify is bound to; its name attribute matches the fileObjName option,
	 * which is Filedata unless set.
	 */
	private String getToolbarText() {
		StringBuilder sbl = new StringBuilder();
		sbl.append("<input id='").append(id).append("' type='file' name='").append(name).append("'/>");
		return sbl.toString();
	}
	
	/**
	 * The outer div is the window target and the inner div the queue target; their ids match those
	 * in getToolbatScript only while doPrepare does not run between the two calls.
	 */
	public String getToolbatHtml(){
		StringBuilder sbl = new StringBuilder();
		sbl.append("<div id=\"").append(windowId).append("\">\n");
		sbl.append("<div id=\"").append(queueId).append("\"></div>\n");
		sbl.append("</div>\n");
		return sbl.toString();
	}
	
	/**
	 * The window script is emitted before the Uploadify script, and both are wrapped in
	 * $(function(){...}), which jQuery runs in the order registered.
	 */
	public String getToolbatScript(){
		StringBuilder script = generarWindowScript();
		script.append(generarUploadifyScript());
		return script.toString();
	}
	
	/**
	 * 根据属性，生成脚本
	 */
	private String generarUploadifyScript(){
		// Options go out as name:value pairs in the object passed to uploadify on the element
		// whose id is id. Some attribute names differ from the option names: name becomes
		// fileObjName, multiple becomes multi, queueId becomes queueID and url becomes uploader.
		StringBufferUtil sbf = new StringBufferUtil(new StringBuffer());
		sbf.append("$(function() {\n");
		sbf.append("$('#"+id+"').uploadify({\n");
		
		appendScriptAttribute(sbf, "fileObjName", name);
		appendScriptAttribute(sbf, "auto", auto);
		appendScriptAttribute(sbf, "buttonText", buttonText);
		appendScriptAttribute(sbf, "fileSizeLimit", fileSizeLimit);
		appendScriptAttribute(sbf, "fileTypeDesc", fileTypeDesc);
		appendScriptAttribute(sbf, "fileTypeExts", fileTypeExts);
		appendScriptAttribute(sbf, "height", height);
		appendScriptAttribute(sbf, "method", method);
		appendScriptAttribute(sbf, "multi", multiple);
		appendScriptAttribute(sbf, "formData", formData);
		appendScriptAttribute(sbf, "progressData", progressData);
		appendScriptAttribute(sbf, "queueID", queueId);
		appendScriptAttribute(sbf, "queueSizeLimit", queueSizeLimit);
		appendScriptAttribute(sbf, "removeCompleted", removeCompleted);
		appendScriptAttribute(sbf, "removeTimeout", removeTimeout);
		appendScriptAttribute(sbf, "successTimeout", successTimeout);
		appendScriptAttribute(sbf, "swf", swf);
		appendScriptAttribute(sbf, "uploader", url);
		appendScriptAttribute(sbf, "uploadLimit", uploadLimit);
		appendScriptAttribute(sbf, "width", width);
		
		// 事件回调
		appendEventAttribute(sbf, "onCancel", onCancel);
		appendEventAttribute(sbf, "onClearQueue", onClearQueue);
		appendEventAttribute(sbf, "onDestroy", onDestroy);
		appendScriptFunction(sbf, "onDialogClose" ,onDialogClose,defaultOnDialogClose);
		appendEventAttribute(sbf, "onDialogOpen", onDialogOpen);
		appendScriptFunction(sbf, "onDisable", onDisable, defaultOnDisable);
		appendScriptFunction(sbf, "onEnable", onEnable, defaultOnEnable);
		appendEventAttribute(sbf, "onFallback", onFallback);
		appendEventAttribute(sbf, "onInit", onInit);
		appendScriptFunction(sbf, "onQueueComplete",
				onQueueComplete,defaultOnQueueComplete);
		appendEventAttribute(sbf, "onSelect", onSelect);
		appendEventAttribute(sbf, "onSelectError", onSelectError);
		appendEventAttribute(sbf, "onSWFReady", onSWFReady);
		appendEventAttribute(sbf, "onUploadComplete", onUploadComplete);
		appendScriptFunction(sbf, "onUploadError", onUploadError,defaultOnUploadError);
		appendEventAttribute(sbf, "onUploadProgress", onUploadProgress);
		appendScriptFunction(sbf, "onUploadStart", onUploadStart, defaultOnUploadStart);
		appendScriptFunction(sbf, "onUploadSuccess",
				onUploadSuccess,defaultOnUploadSuccess);
		
		// Removes the last comma in the buffer, the one after the final property, so the object
		// literal has no trailing comma; with the default onUploadSuccess, the commas inside its
		// alert call come earlier and are left alone.
		sbf.deleteCharAt(sbf.getStringBuffer().toString().lastIndexOf(",")); 
		// The first closes the options object and the uploadify call, the second closes the ready
		// callback.
		sbf.append("});\n");
		sbf.append("});\n");
		return sbf.toString();
	}
	
	/**
	 * A null or empty value takes the default function source as is, written as a tab, the option
	 * name, a colon and the body, then a comma; otherwise the value goes through
	 * appendEventAttribute like the other events.
	 */
	private void appendScriptFunction(StringBufferUtil handlers,String name,String value, String defaultValue){
		if(StringUtil.isNullOrEmpty(value)){
			handlers.appendln("	"+name+":"+ defaultValue+",");
		}else{
			this.appendEventAttribute(handlers, name, value);
		}
	}
	
	/**
	 * EasyUI window that starts closed and modal, 370 wide, with minimize, collapse and maximize
	 * turned off; it becomes visible only when onUploadStart opens it. The builder is returned so
	 * getToolbatScript can append the Uploadify script to it.
	 */
	private StringBuilder generarWindowScript(){
		StringBuilder sbl = new StringBuilder();
		sbl.append("$(function(){\n");
		sbl.append("$('#").append(windowId).append("').window({ \n");
		sbl.append("title:'文件上传',\n");
		sbl.append("closed:true,\n");
		sbl.append("minimizable:false,\n");
		sbl.append("collapsible:false,\n");
		sbl.append("maximizable:false,\n");
		sbl.append("width:370,   \n");
		sbl.append("modal:true  \n");
		sbl.append("});  \n");
		sbl.append("});\n");
		return sbl;
	}

	/**
	 * These accessors override the inherited ones with this class's own id field, which
	 * doStartTag, the toolbar text and the default handlers all read.
	 */
	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Boolean getAuto() {
		return auto;
	}

	public void setAuto(Boolean auto) {
		this.auto = auto;
	}

	public String getButtonText() {
		return buttonText;
	}

	public void setButtonText(String buttonText) {
		this.buttonText = buttonText;
	}

	public String getFileSizeLimit() {
		return fileSizeLimit;
	}

	public void setFileSizeLimit(String fileSizeLimit) {
		this.fileSizeLimit = fileSizeLimit;
	}

	public String getFileTypeDesc() {
		return fileTypeDesc;
	}

	public void setFileTypeDesc(String fileTypeDesc) {
		this.fileTypeDesc = fileTypeDesc;
	}

	public String getFileTypeExts() {
		return fileTypeExts;
	}

	public void setFileTypeExts(String fileTypeExts) {
		this.fileTypeExts = fileTypeExts;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public Boolean getMultiple() {
		return multiple;
	}

	public void setMultiple(Boolean multiple) {
		this.multiple = multiple;
	}

	public String getFormData() {
		return formData;
	}

	public void setFormData(String formData) {
		this.formData = formData;
	}

	public String getProgressData() {
		return progressData;
	}

	public void setProgressData(String progressData) {
		this.progressData = progressData;
	}

	public String getQueueId() {
		return queueId;
	}

	public void setQueueId(String queueId) {
		this.queueId = queueId;
		// Clearing the flag marks the queue id as given by the page, so doPrepare keeps it instead
		// of generating a UUID.
		this.queueIdGenerated = false;
	}

	public Integer getQueueSizeLimit() {
		return queueSizeLimit;
	}

	public void setQueueSizeLimit(Integer queueSizeLimit) {
		this.queueSizeLimit = queueSizeLimit;
	}

	public Boolean getRemoveCompleted() {
		return removeCompleted;
	}

	public void setRemoveCompleted(Boolean removeCompleted) {
		this.removeCompleted = removeCompleted;
	}

	public Integer getRemoveTimeout() {
		return removeTimeout;
	}

	public void setRemoveTimeout(Integer removeTimeout) {
		this.removeTimeout = removeTimeout;
	}

	public Integer getSuccessTimeout() {
		return successTimeout;
	}

	public void setSuccessTimeout(Integer successTimeout) {
		this.successTimeout = successTimeout;
	}

	public String getSwf() {
		return swf;
	}

	public void setSwf(String swf) {
		this.swf = swf;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * A primitive int, so an unset limit is 0 and is still passed to appendScriptAttribute, unlike
	 * the wrapper-typed options, which may be null.
	 */
	public int getUploadLimit() {
		return uploadLimit;
	}

	public void setUploadLimit(int uploadLimit) {
		this.uploadLimit = uploadLimit;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getOnCancel() {
		return onCancel;
	}

	public void setOnCancel(String onCancel) {
		this.onCancel = onCancel;
	}

	public String getOnClearQueue() {
		return onClearQueue;
	}

	public void setOnClearQueue(String onClearQueue) {
		this.onClearQueue = onClearQueue;
	}

	public String getOnDestroy() {
		return onDestroy;
	}

	public void setOnDestroy(String onDestroy) {
		this.onDestroy = onDestroy;
	}

	public String getOnDialogClose() {
		return onDialogClose;
	}

	public void setOnDialogClose(String onDialogClose) {
		this.onDialogClose = onDialogClose;
	}

	public String getOnDialogOpen() {
		return onDialogOpen;
	}

	public void setOnDialogOpen(String onDialogOpen) {
		this.onDialogOpen = onDialogOpen;
	}

	public String getOnDisable() {
		return onDisable;
	}

	public void setOnDisable(String onDisable) {
		this.onDisable = onDisable;
	}

	public String getOnEnable() {
		return onEnable;
	}

	public void setOnEnable(String onEnable) {
		this.onEnable = onEnable;
	}

	public String getOnFallback() {
		return onFallback;
	}

	public void setOnFallback(String onFallback) {
		this.onFallback = onFallback;
	}

	public String getOnInit() {
		return onInit;
	}

	public void setOnInit(String onInit) {
		this.onInit = onInit;
	}

	public String getOnQueueComplete() {
		return onQueueComplete;
	}

	public void setOnQueueComplete(String onQueueComplete) {
		this.onQueueComplete = onQueueComplete;
	}

	public String getOnSelect() {
		return onSelect;
	}

	public void setOnSelect(String onSelect) {
		this.onSelect = onSelect;
	}

	public String getOnSelectError() {
		return onSelectError;
	}

	public void setOnSelectError(String onSelectError) {
		this.onSelectError = onSelectError;
	}

	public String getOnSWFReady() {
		return onSWFReady;
	}

	public void setOnSWFReady(String onSWFReady) {
		this.onSWFReady = onSWFReady;
	}

	public String getOnUploadComplete() {
		return onUploadComplete;
	}

	public void setOnUploadComplete(String onUploadComplete) {
		this.onUploadComplete = onUploadComplete;
	}

	public String getOnUploadError() {
		return onUploadError;
	}

	public void setOnUploadError(String onUploadError) {
		this.onUploadError = onUploadError;
	}

	public String getOnUploadProgress() {
		return onUploadProgress;
	}

	public void setOnUploadProgress(String onUploadProgress) {
		this.onUploadProgress = onUploadProgress;
	}

	public String getOnUploadStart() {
		return onUploadStart;
	}

	public void setOnUploadStart(String onUploadStart) {
		this.onUploadStart = onUploadStart;
	}

	public String getOnUploadSuccess() {
		return onUploadSuccess;
	}

	public void setOnUploadSuccess(String onUploadSuccess) {
		this.onUploadSuccess = onUploadSuccess;
	}

	public String getWindowId() {
		return windowId;
	}

	public void setWindowId(String windowId) {
		this.windowId = windowId;
		// Clearing the flag makes doPrepare keep this window id unless it is null or empty.
		this.windowIdGenerated = false;
	}
	
}
