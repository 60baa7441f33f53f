/*
 * Renders a file-upload control as an input element, a queue div and a script that calls jQuery
 * uploadify on the input. doEndTag first runs doPrepare, which fills defaults from the web
 * application's context path and turns handler bodies into JavaScript functions. It then emits the
 * HTML and the script. outScript reads the fields that doPrepare prepared. For three handlers,
 * success, error and dialog close, a built-in function is emitted when no handler body was given.
 * The script ends by creating a global Upload object named after the id.
 */
package com.valvito.rmplatform.web.taglib.upload;

import com.valvito.rmplatform.util.StringUtil;
import com.valvito.rmplatform.web.taglib.html.BaseHtmlTag;
import com.valvito.rmplatform.web.taglib.util.ResponseUtil;
import com.valvito.rmplatform.web.taglib.util.StringBufferUtil;

import javax.servlet.jsp.JspException;

public class UploadTag extends BaseHtmlTag {
	private static final long serialVersionUID = 1L;
	private String id;
	/**
	 * Used both as the input's name and as the uploadify fileObjName option, so the uploaded part
	 * and the field share this name.
	 */
	private String name = "Filedata";
	private String fileSizeLimit;
	private String fileTypeDesc;
	private String fileTypeExts;
	private boolean auto = false;
	private String height;
	private String method;
	private Boolean multiple;
	private String formData;
	private String progressData;
	private String queueId;
	private Integer queueSizeLimit;
	private Boolean removeCompleted;
	private Integer removeTimeout;
	private Integer successTimeout;
	private String swf;
	private String url;
	private int uploadLimit;
	private String path;
	private String button;
	/**
	 * buttonText and buttonIcon only feed the generated button markup; they have no effect when
	 * button is set directly.
	 */
	private String buttonText = "选择";

	private String buttonIcon = "winrar_upload.png";

	private String onCancel;
	private String width;
	private String onClearQueue;
	private String onDestroy;
	private String onDialogClose;
	private String onDialogOpen;
	private String onDisable;
	private String onEnable;
	private String onFallback;
	private String onInit;
	private String onQueueComplete;
	private String onSelect;
	private String onSelectError;
	private String onSWFReady;
	private String onUploadComplete;
	private String onUploadError;
	private String onUploadProgress;
	private String onUploadStart;
	private String onUploadSuccess;
	/**
	 * The three default* fields are set by doPrepare only when the matching handler attribute is
	 * absent, and are passed to appendScriptFunction as the fallback.
	 */
	private String defaultOnUploadSuccess;
	private String defaultOnUploadError;
	private String defaultOnDialogClose;

	/**
	 * doPrepare must run before outScript, because it sets swf, button and the wrapped handler
	 * strings that the script embeds.
	 */
	public int doEndTag() throws JspException {
		doPrepare();
		StringBuilder sbHtml = new StringBuilder();
		sbHtml.append(outHtml());
		sbHtml.append(outScript());
		ResponseUtil.write(this.pageContext, sbHtml.toString());
		return super.doEndTag();
	}

	private void doPrepare() {
		// Context path, e.g. "/app", prefixes the default swf and icon URLs.
		this.path = super.pageContext.getSession().getServletContext()
				.getContextPath();
		if (StringUtil.isNullOrEmpty(this.swf)) {
			this.swf = (this.path + "/css/upload/uploadify.swf");
		}
		if (StringUtil.isNullOrEmpty(this.button)) {
			// Builds HTML for an icon image plus a label; this markup is later passed as the
			// uploadify buttonText option.
			this.button = ("<img src='" + this.path + "/css/upload/images/"
					+ this.buttonIcon + "' style='border:none'></img>"
					+ " <span style='position: relative;top: -3px;'>"
					+ this.buttonText + "</span>");
		}

		// A non-null attribute, even an empty one, is wrapped as
		// function(file,returnData,isSuccess){...}. The resulting string is never empty, so the
		// default handler is skipped.
		if (getOnUploadSuccess() != null) {
			this.onUploadSuccess = ("	function(file,returnData,isSuccess){\n"
					+ getOnUploadSuccess() + "\n" + "}\n");
		} else {
			// The default reports success or failure per file through a $.messager alert,
			// depending on isSuccess.
			this.defaultOnUploadSuccess = "	function(file,returnData,isSuccess){\n		if(isSuccess){\n		    $.messager.alert('系统提示',file.name+'上传成功!','info');\n		}else{\n		    $.messager.alert('系统提示',file.name+'上传失败!','warning');\n		}\n	}\n";
		}

		if (getOnUploadError() != null) {
			this.onUploadError = ("	function(file,errorCode,errorMsg,errorString){\n"
					+ getOnUploadError() + "\n" + "}\n");
		} else {
			// The default shows the file name and errorString in a warning alert.
			this.defaultOnUploadError = "	function(file,errorCode,errorMsg,errorString){\n		var str = '文件:'+file.name+'上传失败!错误信息:'+errorString;\n		$.messager.alert('系统提示',str,'warning');\n	}\n";
		}
		// There are three cases. A given body is wrapped as function(queueData). With auto on, the
		// default turns uploadify's auto setting on and uploads every queued file ('*'). Otherwise
		// the default asks for confirmation first.
		if (getOnDialogClose() != null) {
			this.onDialogClose = ("function(queueData){\n" + getOnDialogClose()
					+ "\n" + "}\n");
		} else if (isAuto()) {
			this.defaultOnDialogClose = ("function(queueData){\n		$('#"
					+ this.id + "').uploadify('settings','auto',true);\n"
					+ "		$('#" + this.id + "').uploadify('upload','*');\n" + "	}\n");
		} else {
			// This default turns auto off. If files were selected and the uploadify_<id> object on
			// window still has queued files, it asks for confirmation. Yes uploads all queued
			// files, and no cancels all of them.
			this.defaultOnDialogClose = ("function(queueData){\n		$('#"
					+ this.id + "').uploadify('settings','auto',false);\n"
					+ "		if(queueData.filesSelected >0){\n"
					+ "			var swfUploadify =	window['uploadify_"
					+ this.id + "'];		\n"
					+ "			if(swfUploadify.queueData.filesQueued>0){\n"
					+ "				$.messager.confirm('系统消息','确认要上传该文件?',function(r){  \n"
					+ "					if(r){\n" + "						$('#"
					+ this.id
					+ "').uploadify('settings','auto',true);\n"
					+ "						$('#"
					+ this.id
					+ "').uploadify('upload','*');\n"
					+ "					}else{\n"
					+ "						$('#"
					+ this.id
					+ "').uploadify('cancel','*');\n"
					+ "					}  \n" + "				});\n"
					+ "			}\n" + "		}\n" + "	}\n");
		}
	}

	/**
	 * Emits the file input and, right after it, a div whose id is the input id plus "_queueID".
	 * The script's queueID option points to that div.
	 */
	private String outHtml() {
		StringBuffer buffer = new StringBuffer("<input");
		appendAttribute(buffer, "id", getId());
		appendAttribute(buffer, "name", getName());
		appendAttribute(buffer, "type", "file");
		appendAttribute(buffer, "style", "cursor: pointer");
		buffer.append("></input>\n");
		buffer.append("<div id=\"" + getId() + "_queueID\"></div>\n");
		return buffer.toString();
	}

	/**
	 * Builds the uploadify options object, one "name:value," entry per option, and then trims the
	 * final comma before closing the object and the ready handler.
	 */
	private String outScript() {
		StringBufferUtil sbf = new StringBufferUtil(new StringBuffer());
		sbf.append("<script type=\"text/javascript\">\n");
		sbf.append("$(function() {\n");
		sbf.append("$('#" + this.id + "').uploadify({\n");
		appendScriptAttribute(sbf, "fileObjName", this.name);
		// auto is primitive, so it is always emitted; the dialog-close default also changes this
		// setting at runtime.
		appendScriptAttribute(sbf, "auto", Boolean.valueOf(this.auto));
		appendScriptAttribute(sbf, "width", getWidth());
		// The button markup from doPrepare, or a value set directly, becomes the button's label
		// content.
		appendScriptAttribute(sbf, "buttonText", getButton());

		appendScriptAttribute(sbf, "fileSizeLimit", this.fileSizeLimit);
		appendScriptAttribute(sbf, "fileTypeDesc", this.fileTypeDesc);
		appendScriptAttribute(sbf, "fileTypeExts", this.fileTypeExts);
		appendScriptAttribute(sbf, "multi", this.multiple);
		appendScriptAttribute(sbf, "formData", this.formData);
		appendScriptAttribute(sbf, "progressData", this.progressData);
		appendScriptAttribute(sbf, "queueID", getId() + "_queueID");
		appendScriptAttribute(sbf, "queueSizeLimit", this.queueSizeLimit);
		appendScriptAttribute(sbf, "removeCompleted", this.removeCompleted);
		appendScriptAttribute(sbf, "removeTimeout", this.removeTimeout);
		appendScriptAttribute(sbf, "successTimeout", this.successTimeout);
		appendScriptAttribute(sbf, "swf", this.swf);
		// The url attribute supplies the uploader option, i.e. the address files are sent to.
		appendScriptAttribute(sbf, "uploader", this.url);
		// uploadLimit is a primitive int, so it is always emitted, as 0 when unset.
		appendScriptAttribute(sbf, "uploadLimit", Integer.valueOf(this.uploadLimit));
		appendEventAttribute(sbf, "onCancel", getOnCancel());
		appendEventAttribute(sbf, "onClearQueue", getOnClearQueue());
		appendEventAttribute(sbf, "onDestroy", getOnDestroy());
		// Handlers with a built-in default go through appendScriptFunction. The others go through
		// appendEventAttribute and get no fallback.
		appendScriptFunction(sbf, "onDialogClose", getOnDialogClose(), this.defaultOnDialogClose);
		appendEventAttribute(sbf, "onDialogOpen", getOnDialogOpen());
		appendEventAttribute(sbf, "onDisable", getOnDisable());
		appendEventAttribute(sbf, "onEnable", getOnEnable());
		appendEventAttribute(sbf, "onFallback", getOnFallback());
		appendEventAttribute(sbf, "onInit", getOnInit());
		appendEventAttribute(sbf, "onSelect", getOnSelect());
		appendEventAttribute(sbf, "onSelectError", getOnSelectError());
		appendEventAttribute(sbf, "onSWFReady", getOnSWFReady());
		appendEventAttribute(sbf, "onUploadComplete", getOnUploadComplete());
		appendScriptFunction(sbf, "onUploadError", getOnUploadError(), this.defaultOnUploadError);
		appendEventAttribute(sbf, "onUploadProgress", getOnUploadProgress());
		appendEventAttribute(sbf, "onUploadStart", getOnUploadStart());
		appendEventAttribute(sbf, "onQueueComplete", getOnQueueComplete());
		appendScriptAttribute(sbf, "height", getHeight());
		appendScriptAttribute(sbf, "method", getMethod());
		// This must remain the last option, because appendScriptFunction always ends its line with
		// a comma. That guarantees the comma removed below exists and is the final one.
		appendScriptFunction(sbf, "onUploadSuccess", getOnUploadSuccess(),this.defaultOnUploadSuccess);

		// Deletes the last comma in the buffer, i.e. the one after the onUploadSuccess entry, so
		// the object literal ends without a trailing comma. If no comma were present, lastIndexOf
		// would return -1 and deleteCharAt would throw.
		sbf.deleteCharAt(sbf.getStringBuffer().toString().lastIndexOf(","));
		sbf.append("});\n");
		sbf.append("});\n");
		// As with the element id, the id becomes a global variable name here, so it must be a
		// valid JavaScript identifier.
		sbf.append("var " + getId() + " = new Upload();\n");
		sbf.append(getId() + ".init(\"" + getId() + "\");\n");
		sbf.append("</script>\n");
		return sbf.toString();
	}

	/**
	 * Emits "name:value," using value when it is non-null and non-empty and defaultValue
	 * otherwise. For example, a null onUploadSuccess yields a line with the built-in success
	 * function.
	 */
	private void appendScriptFunction(StringBufferUtil handlers, String name,
			String value, String defaultValue) {
		if (StringUtil.isNullOrEmpty(value))
			handlers.appendln("	" + name + ":" + defaultValue + ",");
		else
			handlers.appendln("	" + name + ":" + value + ",");
	}

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFileSizeLimit() {
		return this.fileSizeLimit;
	}

	public void setFileSizeLimit(String fileSizeLimit) {
		this.fileSizeLimit = fileSizeLimit;
	}

	public String getFileTypeDesc() {
		return this.fileTypeDesc;
	}

	public void setFileTypeDesc(String fileTypeDesc) {
		this.fileTypeDesc = fileTypeDesc;
	}

	public String getFileTypeExts() {
		return this.fileTypeExts;
	}

	public void setFileTypeExts(String fileTypeExts) {
		this.fileTypeExts = fileTypeExts;
	}

	public String getHeight() {
		return this.height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getMethod() {
		return this.method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public Boolean getMultiple() {
		return this.multiple;
	}

	public void setMultiple(Boolean multiple) {
		this.multiple = multiple;
	}

	public String getFormData() {
		return this.formData;
	}

	public void setFormData(String formData) {
		this.formData = formData;
	}

	public String getProgressData() {
		return this.progressData;
	}

	public void setProgressData(String progressData) {
		this.progressData = progressData;
	}

	public String getQueueId() {
		return this.queueId;
	}

	public void setQueueId(String queueId) {
		this.queueId = queueId;
	}

	public Integer getQueueSizeLimit() {
		return this.queueSizeLimit;
	}

	public void setQueueSizeLimit(Integer queueSizeLimit) {
		this.queueSizeLimit = queueSizeLimit;
	}

	public Boolean getRemoveCompleted() {
		return this.removeCompleted;
	}

	public void setRemoveCompleted(Boolean removeCompleted) {
		this.removeCompleted = removeCompleted;
	}

	public Integer getRemoveTimeout() {
		return this.removeTimeout;
	}

	public void setRemoveTimeout(Integer removeTimeout) {
		this.removeTimeout = removeTimeout;
	}

	public Integer getSuccessTimeout() {
		return this.successTimeout;
	}

	public void setSuccessTimeout(Integer successTimeout) {
		this.successTimeout = successTimeout;
	}

	public String getSwf() {
		return this.swf;
	}

	public void setSwf(String swf) {
		this.swf = swf;
	}

	public String getUrl() {
		return this.url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getUploadLimit() {
		return this.uploadLimit;
	}

	public void setUploadLimit(int uploadLimit) {
		this.uploadLimit = uploadLimit;
	}

	public String getPath() {
		return this.path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getButtonText() {
		return this.buttonText;
	}

	public void setButtonText(String buttonText) {
		this.buttonText = buttonText;
	}

	public String getOnCancel() {
		return this.onCancel;
	}

	public void setOnCancel(String onCancel) {
		this.onCancel = onCancel;
	}

	public String getOnClearQueue() {
		return this.onClearQueue;
	}

	public void setOnClearQueue(String onClearQueue) {
		this.onClearQueue = onClearQueue;
	}

	public String getOnDestroy() {
		return this.onDestroy;
	}

	public void setOnDestroy(String onDestroy) {
		this.onDestroy = onDestroy;
	}

	public String getOnDialogClose() {
		return this.onDialogClose;
	}

	public void setOnDialogClose(String onDialogClose) {
		this.onDialogClose = onDialogClose;
	}

	public String getOnDialogOpen() {
		return this.onDialogOpen;
	}

	public void setOnDialogOpen(String onDialogOpen) {
		this.onDialogOpen = onDialogOpen;
	}

	public String getOnDisable() {
		return this.onDisable;
	}

	public void setOnDisable(String onDisable) {
		this.onDisable = onDisable;
	}

	public String getOnEnable() {
		return this.onEnable;
	}

	public void setOnEnable(String onEnable) {
		this.onEnable = onEnable;
	}

	public String getOnFallback() {
		return this.onFallback;
	}

	public void setOnFallback(String onFallback) {
		this.onFallback = onFallback;
	}

	public String getOnInit() {
		return this.onInit;
	}

	public void setOnInit(String onInit) {
		this.onInit = onInit;
	}

	public String getOnQueueComplete() {
		return this.onQueueComplete;
	}

	public void setOnQueueComplete(String onQueueComplete) {
		this.onQueueComplete = onQueueComplete;
	}

	public String getOnSelect() {
		return this.onSelect;
	}

	public void setOnSelect(String onSelect) {
		this.onSelect = onSelect;
	}

	public String getOnSelectError() {
		return this.onSelectError;
	}

	public void setOnSelectError(String onSelectError) {
		this.onSelectError = onSelectError;
	}

	public String getOnSWFReady() {
		return this.onSWFReady;
	}

	public void setOnSWFReady(String onSWFReady) {
		this.onSWFReady = onSWFReady;
	}

	public String getOnUploadComplete() {
		return this.onUploadComplete;
	}

	public void setOnUploadComplete(String onUploadComplete) {
		this.onUploadComplete = onUploadComplete;
	}

	public String getOnUploadError() {
		return this.onUploadError;
	}

	public void setOnUploadError(String onUploadError) {
		this.onUploadError = onUploadError;
	}

	public String getOnUploadProgress() {
		return this.onUploadProgress;
	}

	public void setOnUploadProgress(String onUploadProgress) {
		this.onUploadProgress = onUploadProgress;
	}

	public String getOnUploadStart() {
		return this.onUploadStart;
	}

	public void setOnUploadStart(String onUploadStart) {
		this.onUploadStart = onUploadStart;
	}

	public String getOnUploadSuccess() {
		return this.onUploadSuccess;
	}

	/**
	 * The attribute holds only the handler body; doPrepare replaces it with a full
	 * function(file,returnData,isSuccess){...} string before rendering.
	 */
	public void setOnUploadSuccess(String onUploadSuccess) {
		this.onUploadSuccess = onUploadSuccess;
	}

	public boolean isAuto() {
		return this.auto;
	}

	public void setAuto(boolean auto) {
		this.auto = auto;
	}

	public String getButtonIcon() {
		return this.buttonIcon;
	}

	public void setButtonIcon(String buttonIcon) {
		this.buttonIcon = buttonIcon;
	}

	public String getButton() {
		return this.button;
	}

	public void setButton(String button) {
		this.button = button;
	}

	public String getWidth() {
		return this.width;
	}

	public void setWidth(String width) {
		this.width = width;
	}
}
