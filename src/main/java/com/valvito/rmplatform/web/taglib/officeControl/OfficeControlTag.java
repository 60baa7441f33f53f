/*
 * Renders an embedded document-editing control into a JSP page as one HTML fragment. doStartTag
 * reads the request attribute "scriptstr" into a field. When that attribute is non-empty,
 * setBasicParam lets request attributes override the seven file-related tag attributes. The tag
 * then concatenates four pieces in order: action buttons, a window.onload script that creates or
 * opens a document, the object element with its param children, and hidden inputs. It writes the
 * result to the page and restores the overridden fields in a finally block. The scriptstr field is
 * shared state: setBasicParam, getInitScript and getSaveAndEditButtonStr all branch on it, so it
 * must be read before any of them run.
 */
package com.valvito.rmplatform.web.taglib.officeControl;

import com.valvito.rmplatform.web.taglib.html.BaseBodyTagSupport;
import com.valvito.rmplatform.web.taglib.util.Global;
import com.valvito.rmplatform.web.taglib.util.ResponseUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.jsp.JspException;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class OfficeControlTag extends BaseBodyTagSupport{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Holds the request's "scriptstr" attribute for the current doStartTag only. It is reassigned
	 * at the start of each call and is not restored by the finally block.
	 */
	private String scriptstr = null;
	
	@Override
	public int doStartTag() throws JspException {
		
		// This must run before setBasicParam and the builder methods, because each of them
		// branches on whether this value is empty.
		scriptstr = (String)pageContext.getRequest().getAttribute("scriptstr");
		// Snapshot of the seven attribute fields that setBasicParam may overwrite from request
		// attributes. The finally block puts them back so that request-specific values do not stay
		// on the tag instance between uses.
		String oid = id, omode = mode, ourl = url, olocalFilePath = localFilePath;
		String odocType = docType, ofilename = filename, ofileparam = fileparam;
		
		try{
		setBasicParam();//初始化参数
		
		StringBuffer result = new StringBuffer();
		
		// The order of the appends is the order on the page: buttons, then the onload script, then
		// the object, then the hidden inputs.
		result.append(getSaveAndEditButtonStr());//添加保存与编辑按钮等
		
		result.append(getloadFun());//添加加载文件

		result.append(getControlObj());

		result.append(getInputParam());//添加隐藏域,加载参数保存
		
		ResponseUtil.write(pageContext, result.toString());
		}finally{
			// This runs even when building or writing throws, so an override from one request
			// cannot leak into the next use of the same tag instance.
			id = oid; mode = omode; url = ourl; localFilePath = olocalFilePath;
			docType = odocType; filename = ofilename; fileparam = ofileparam;
		}
		
		return super.doStartTag();
	}
	
	
	/**
	 * The object's classid, codebase and size come from Global configuration keys. The four
	 * caption/key params are emitted only when their configured value is not blank. The red span
	 * is fallback content that the browser shows when it cannot load the object.
	 */
	private String getControlObj(){
		
		StringBuffer result = new StringBuffer();
		
		result.append("<object id='TANGER_OCX' classid='"+Global.getString("classid")+"' ");
		result.append("codebase='"+Global.getString("codebase")+"' ");
		result.append("width='"+Global.getString("cwidth")+"' height='"+Global.getString("cheight")+"' >");
		
		result.append(getInitScript());
		
		String cMakerCaption = Global.getString("cMakerCaption");
		String cMakerKey = Global.getString("cMakerKey");
		String cProductCaption = Global.getString("cProductCaption");
		String cProductKey = Global.getString("cProductKey");
		
		if(StringUtils.isNotBlank(cMakerCaption))
		result.append("<param name='MakerCaption' value='"+cMakerCaption+"'>");
		if(StringUtils.isNotBlank(cMakerKey))
		result.append("<param name='MakerKey' value='"+cMakerKey+"'>");
		if(StringUtils.isNotBlank(cProductCaption))
		result.append("<param name='ProductCaption' value='"+cProductCaption+"'>");
		if(StringUtils.isNotBlank(cProductKey))
		result.append("<param name='ProductKey' value='"+cProductKey+"'>");
		
		result.append("<SPAN STYLE='color:red'>不能装载文档控件。请在检查浏览器的选项中检查浏览器的安全设置。</SPAN>");
		 
		result.append("</object>");
		
		
		return result.toString();
	}
	
	/**
	 * 用于保存 filename,fileparam 参数,提交时可用于保存
	 */
	private String getInputParam(){
		
		// trimToEmpty turns a null filename or fileparam into an empty value attribute here. In
		// the load URL built by getloadFun, a null filename becomes the text "null" instead.
		return "<input type='hidden' name='filename' id='filename' value='"+escapeAttr(StringUtils.trimToEmpty(getFilename()))+"' />"
			+"<input type='hidden' name='fileparam' id='fileparam'" +
			" value='"+escapeAttr(StringUtils.trimToEmpty(getFileparam()))+"' />" + 
			"<input type='file' name='ntkoFile' style='display:none' />";
	}
	
	/**
	 * 优先使用传入的参数
	 *
	 */
	private void setBasicParam(){
		
		// The overrides apply only when scriptstr is present. Each one replaces the tag attribute
		// only if its request attribute is non-empty, so a missing or "" attribute keeps the
		// JSP-supplied value.
		if(StringUtils.isNotEmpty(scriptstr)){
			
			String cid = getRequestAtt("id");
			String cmode = getRequestAtt("mode");
			String curl = getRequestAtt("url");
			String clocalFilePath = getRequestAtt("localFilePath");
			String cdocType = getRequestAtt("docType");
			String cfilename = getRequestAtt("filename");
			String cfileparam = getRequestAtt("fileparam");
			
			if(StringUtils.isNotEmpty(cid))id = cid;
			if(StringUtils.isNotEmpty(cmode))mode = cmode;
			if(StringUtils.isNotEmpty(curl))url = curl;
			if(StringUtils.isNotEmpty(clocalFilePath))localFilePath = clocalFilePath;
			if(StringUtils.isNotEmpty(cdocType))docType = cdocType;
			if(StringUtils.isNotEmpty(cfilename))filename = cfilename;
			if(StringUtils.isNotEmpty(cfileparam))fileparam = cfileparam;
		}
	}
	
	private String getRequestAtt(String param){
		// The value is cast to String, so a request attribute of any other type makes this throw
		// ClassCastException.
		return (String)pageContext.getRequest().getAttribute(param);
	}
	
	/**
	 * Escapes HTML entities and also turns single quotes into &#39;, because every attribute here
	 * is single-quoted. A null value becomes the text "null".
	 */
	private static String escapeAttr(Object value){
		// Example: the input "it's <b>" becomes "it&#39;s &lt;b&gt;".
		return StringUtils.replace(StringEscapeUtils.escapeHtml(String.valueOf(value)), "'", "&#39;");
	}
	
	/**
	 * Builds the object's leading param elements from one of two sources. When scriptstr is set,
	 * it is the only source, and caption, borderStyle, the colors, menubar and getParamScript are
	 * all skipped.
	 */
	private StringBuffer getInitScript(){
		StringBuffer result = new StringBuffer();
		if(StringUtils.isNotEmpty(scriptstr)){
			//格式为 name:value;name:value
			String[] params = scriptstr.split(";");
			for(String param : params){
				String[] pair = param.split(":");
				if(pair.length<2)continue;
				String pname = pair[0];
				String pvalue = pair[1];
				result.append("<param name='"+escapeAttr(pname)+"' value='"+escapeAttr(pvalue)+"'>");
			}
			return result;
		}
		// On this branch, caption, borderStyle, titlebarColor, titlebarTextColor and menubar are
		// always emitted, even when they equal their field defaults. This is unlike the params
		// from getParamScript.
		result.append("<param name='caption' value='"+escapeAttr(getCaption())+"'>");
		result.append("<param name='borderStyle' value='"+escapeAttr(getBorderStyle())+"'>");
		result.append("<param name='titlebarColor' value='"+escapeAttr(getTitlebarColor())+"'>");
		result.append("<param name='titlebarTextColor' value='"+escapeAttr(getTitlebarTextColor())+"'>");
		result.append("<param name='menubar' value='"+isMenubar()+"'>");
		
		result.append(getParamScript());
		
		return result;
	}
	
	/**
	 * 加载文件的脚本
	 */
	private String getloadFun(){
		
		/** 操作地址
		 * mode: = 0　新建　，= 1 阅读文件，=2 编辑文件
		 * 阅读与编辑均　url与　localFilePath ,优先使用url
		*/
		String mode = getMode();
		// The value set here is replaced by the create call at 211 before it is used.
		String result = "";
		
		String docType = getDocType();
		
		if(StringUtils.isEmpty(docType)){
			// An empty docType, whether from the tag or a request override, falls back to
			// defaultOpenDocType, which is "1" unless set.
			docType = this.getDefaultOpenDocType();
		}
		
		String url = getUrl();
		
		if(StringUtils.isNotEmpty(url)){
			
			String filename = getFilename();
			
			String fileparam = getFileparam();
			
			// A '?' is added only when none appears after the first character, so "view.do"
			// becomes "view.do?", and "view.do?a=1" gets '&'.
			if(url.indexOf("?")<=0){
				url+="?";
			}else{
				url+="&";
			}
			
			// "view.do?a=1" gives "view.do?a=1&filename=x"; the filename is URL-encoded, and a null
			// filename is appended as the text "null".
			try {
				url+="filename="+URLEncoder.encode(String.valueOf(filename), pageContext.getResponse().getCharacterEncoding());
			} catch (UnsupportedEncodingException e) {
				// If the response charset is not supported, the filename is appended without
				// encoding.
				url+="filename="+filename;
			}
			
			// fileparam is trimmed and appended as given, without encoding. For example, a
			// fileparam of " type=2 " turns "view.do?filename=x" into "view.do?filename=x&type=2".
			if(StringUtils.isNotEmpty(fileparam)){
				url+="&"+StringUtils.trimToEmpty(fileparam);
			}
			
			// The URL is placed inside a single-quoted JavaScript string at 219 and 226, so quotes
			// and backslashes are escaped here.
			url = StringEscapeUtils.escapeJavaScript(url);
		}
		
		docType = StringEscapeUtils.escapeJavaScript(docType);
		
		// escapeJavaScript returns null for a null path, and the isNotEmpty checks below treat
		// that as absent.
		String localFilePath = StringEscapeUtils.escapeJavaScript(getLocalFilePath());
		
		// The create call is the fallback. It stays in place for mode 0, for any integer mode
		// other than 1 or 2, and for modes 1 and 2 when there is neither a url nor a
		// localFilePath.
		result = "TANGER_OCX_CreateDoc('"+docType+"');";
		
		// A null or non-numeric mode makes parseInt throw NumberFormatException, which leaves
		// doStartTag through its finally block.
		switch (Integer.parseInt(mode)) {
			case 0:
				result = "TANGER_OCX_CreateDoc('"+docType+"');";
				break;
			case 1://只读
				if(StringUtils.isNotEmpty(url)){
			    	// The url takes priority over localFilePath. For example, mode "1" with url
			    	// "view.do" emits
			    	// TANGER_OCX_OpenAttatchDoc('view.do?filename=...','1');SetReadOnly(true);.
			    	result = "TANGER_OCX_OpenAttatchDoc('"+url+"','"+docType+"');SetReadOnly(true);";
			    }else if(StringUtils.isNotEmpty(localFilePath)){
			    	result = "TANGER_OCX_OpenLocalFile('"+localFilePath+"');SetReadOnly(true);";
			    }
				break;	
			case 2://可编辑	
				if(StringUtils.isNotEmpty(url)){
			    	result = "TANGER_OCX_OpenAttatchDoc('"+url+"','"+docType+"');SetReadOnly(false);";
			    }else if(StringUtils.isNotEmpty(localFilePath)){
			    	result = "TANGER_OCX_OpenLocalFile('"+localFilePath+"');SetReadOnly(false);";
			    }
			break;
			default:
				break;
		}
		// Assigning window.onload replaces any handler that an earlier script set the same way.
		// The call runs only after the page, including the object element, has loaded.
		result = "<script type=\"text/javascript\"> window.onload = function(){"+result+"} </script>";
		return result;
	}
	
	/**
	 * 后拼装的参数,只输出与默认值不同的参数
	 */
	private String getParamScript(){
		
    	// Each call appends a param element only when the value is non-null and differs from the
    	// given default, so the control keeps its own defaults for everything else.
    	String result= "";
    	
    	// The boolean is autoboxed, so statusbar=true equals the default true and emits nothing,
    	// while false emits <param name='statusbar' value='false'>.
    	result = getParamStr(result,"statusbar",isStatusbar(),true);

    	/**设置窗口背景色*/
    	result = this.getParamStr(result,"backColor",getBackColor(),null); 
    	/**设置窗口前景色*/
    	result = this.getParamStr(result,"foreColor",getForeColor(),null); 
    	/**设置窗口边框颜色*/
    	result = this.getParamStr(result,"borderColor",getBorderColor(),null); 
    	result = this.getParamStr(result,"borderColor",getBorderColor(),null); 

    	/**设置TitleBar显示标志*/
    	result = this.getParamStr(result,"titleBar",isTitleBar(),true);

    	// The boolean params from here on are skipped when they match the defaults passed here.
    	// Those defaults agree with the field initializers, so unset attributes add nothing.
    	result = this.getParamStr(result,"toolBars",isToolBars(),true);
    	/**是否在每次打开文档时将工具条重置为默认*/
    	result = this.getParamStr(result,"isResetToolbarsOnOpen",isResetToolbarsOnOpen(),true);
    	/**是否允许用户自定义工具条*/
    	result = this.getParamStr(result,"customToolBar",isCustomToolBar(),true);
    	
    	/**设置菜单条背景颜色*/
    	result = this.getParamStr(result,"menubarColor",getMenubarColor(),null);
    	/**设置菜单风格*/
    	result = this.getParamStr(result,"menuBarStyle",getMenuBarStyle(),null);
    	/**设置菜单项前景色*/
    	result = this.getParamStr(result,"menuButtonColor",getMenuButtonColor(),null);
    	/**设置菜单项风格*/
    	result = this.getParamStr(result,"menuButtonStyle",getMenuButtonStyle(),null);
    	/**设置菜单项边界颜色*/
    	result = this.getParamStr(result,"menuButtonFrameColor",getMenuButtonFrameColor(),null);

    	/**设置 工具菜单是否有效。该成员值设为false，Word的菜单“工具(T)”失效（但仍显示）。*/
    	result = this.getParamStr(result,"msShowToolMenu",isMsShowToolMenu(),true);
    	/**设置 插入菜单是否有效。同上*/
    	result = this.getParamStr(result,"msShowInsertMenu",isMsShowInsertMenu(),true);
    	/**设置 编辑菜单是否有效。同上*/
    	result = this.getParamStr(result,"msShowEditMenu",isMsShowEditMenu(),true);


    	/**设置OFFICE控件内是否允许 “新建”命令有效 (默认true)*/
    	result = this.getParamStr(result,"fileNew",isFileNew(),true);
    	/**设置OFFICE控件内是否允许 “打开”命令有效 (默认true)*/
    	result = this.getParamStr(result,"fileOpen",isFileOpen(),true);
    	/**设置OFFICE控件内是否允许 “关闭”命令有效 (默认true)*/
    	result = this.getParamStr(result,"FileClose",isFileClose(),true);    	
    	/**设置OFFICE控件内是否允许 “保存”命令有效 (默认true)*/
    	result = this.getParamStr(result,"FileSave",isFileSave(),true);
    	/**设置OFFICE控件内是否允许 “另存为”命令有效 (默认true)*/
    	result = this.getParamStr(result,"FileSaveAs",isFileSaveAs(),true);    	
    	/**设置OFFICE控件内是否允许 “打印”命令有效 (默认true)*/
    	result = this.getParamStr(result,"FilePrint",isFilePrint(),true);    	
    	/**设置OFFICE控件内是否允许 “打印预览”命令有效 (默认true)*/
    	result = this.getParamStr(result,"FilePrintPreview",isFilePrintPreview(),true);
    	/**设置OFFICE控件内是否允许 “打印设置”命令有效 (默认true)*/
    	result = this.getParamStr(result,"FilePageSetup",isFilePageSetup(),true);
    	/**设置OFFICE控件内是否允许 “属性”命令有效 (默认true)*/
    	result = this.getParamStr(result,"FileProperties",isFileProperties(),true);
    	
    	/**保存时使用的文件名*/
    	result = this.getParamStr(result,"webFileName",getWebFileName(),null);
    	
    	/**是否禁止复制,为true时，禁用复制剪切粘贴菜单，控件内鼠标右键，以及键盘快捷键 Ctrl+C、 Ctrl+X和 Ctrl+V。*/
    	result = this.getParamStr(result,"NoCopy",isNoCopy(),false);
    	/**为true时，不仅禁用复制剪切粘贴菜单以及键盘快捷键,还禁用编辑菜单和控件内鼠标右键。*/
    	result = this.getParamStr(result,"isStrictNoCopy",isStrictNoCopy(),false);

      	/**默认打开的文档类型 (默认"1")*/
    	result = this.getParamStr(result,"defaultOpenDocType",getDefaultOpenDocType(),"1");    	
    	/**设置 是否 内置全屏功能*/
    	result = this.getParamStr(result,"fullScreenMode",isFullScreenMode(),false);
    	/**是否显示内置全屏按钮*/
    	result = this.getParamStr(result,"isShowFullScreenButton",isShowFullScreenButton(),true);
    	/**是否允许双击进入全屏*/
    	result = this.getParamStr(result,"isEnableDoubleClickFSM",isEnableDoubleClickFSM(),true);

		return result;
	}
	
	/**
	 * Returns the accumulated string with at most one param element appended. Because
	 * Object.equals is used, a String "true" would not equal Boolean.TRUE, and every call passes a
	 * value whose type matches its default.
	 */
	private String getParamStr(String result,String paramname,Object value,Object defaultvalue){
		if(value!=null && !value.equals(defaultvalue)){
			// The value goes through escapeAttr, because the attribute is single-quoted and may
			// come from a page author.
			result += "<param name='"+paramname+"' value='"+escapeAttr(value)+"'>";
		}
		return result;
	}

	/**
	 * @return 编辑模式且有url时为保存与修改按钮;有scriptstr时,jumpMode为0再加返回按钮,否则加关闭按钮
	 */
	private String getSaveAndEditButtonStr(){
		String str = "";
		String url = getUrl();
		// Mode is compared as the exact string "2", and the url is read after setBasicParam has
		// applied any request override.
		if("2".equals(getMode()) && StringUtils.isNotEmpty(url)){
			str = "<input type=\"button\" value=\"保存文件\" class=\"inputd\" onclick=\"saveFile()\" />" +
			"<input type=\"button\" value=\"修改文件\" class=\"inputd\" onclick=\"editFile()\" />";
		}
		if(StringUtils.isNotEmpty(scriptstr)){
			// Only a jumpMode of exactly "0" gives the back button. An absent value or any other
			// value gives the close button.
			if(StringUtils.isNotEmpty(getRequestAtt("jumpMode")) && "0".equals(getRequestAtt("jumpMode"))){
				str += "<input type=\"button\" value=\"返 回\" class=\"inputd\" onclick=\"window.history.back();\" />";
			}else{
				str += "<input type=\"button\" value=\"关 闭\" class=\"inputd\" onclick=\"closeFile();\" />";
			}
		}
		
		return str;
	}

	/**
	 * Returned by the getId override and overridable by the request attribute "id". The object
	 * element's id is fixed, though, and does not come from this field.
	 */
	private String id = null;//控件id 	
	private String url = null;//地址
	private String localFilePath = null;//本地文件进行操作
	/**
	 * Parsed as an integer in getloadFun, so it must hold a numeric string.
	 */
	private String mode = "0";//模式 : = 0　新建　，= 1 阅读文件，=2 编辑文件
	private String docType = "1";//默认文件类型
	private String filename = null;//文件名
	private String fileparam = null;//附加到url上的参数
	/**
	 * Only read and written through its accessors within this class.
	 */
	private String readingMode = null;//阅读模式
	//--ParamScript计算--
	/** 状态条显示标志*/
	private boolean statusbar = true;	
	/**
	 * Always emitted as the caption param when scriptstr is absent.
	 */
	private String caption = "欢迎使用";//标题
	private String backColor = null;//设置窗口背景色
	private String foreColor = null;//设置窗口前景色
	/**
	 * Emitted by getParamScript only when set, since its default there is null.
	 */
	private String borderColor = null;//设置窗口边框颜色
	/*设置TitleBar背景色*/
	private String titlebarColor = "42768";
    /*设置TitleBar字体颜色*/
	private String titlebarTextColor = "0";
	/**设置TitleBar显示标志*/
	private boolean titleBar = true;
	/**设置窗口边框风格*/
	private String borderStyle = "1";
	/**设置工具条显示标志*/
	private boolean toolBars = true;
	/**是否在每次打开文件时 重置工具条为默认 (默认值：true)*/
	private boolean isResetToolbarsOnOpen = true;
	/**是否允许自定义工具栏 (默认值：true)*/
	private boolean customToolBar = true;
	/**设置菜单条显示标志*/
	private boolean menubar= true;
	/**
	 * 设置菜单条背景颜色
	*/
	private String menubarColor=null;
	/**
	 * 设置菜单风格
	 */
	private String menuBarStyle=null;
	/**
	 * 设置菜单项前景色
	 */
	private String menuButtonColor=null;
	/**
	 * 设置菜单项风格
	 */
	private String menuButtonStyle=null;
	/**
	 * 设置菜单项边界颜色
	 */
	private String menuButtonFrameColor=null;
	/**
	 * 设置 工具菜单是否有效。
    该成员值设为false，Word的菜单“工具(T)”失效（但仍显示）。
	 */
	private boolean msShowToolMenu=true;
	/**
	 * 设置 插入菜单是否有效。同上
	 */
	private boolean msShowInsertMenu=true;
	/**
	 * 设置 编辑菜单是否有效。同上
	 */
	private boolean msShowEditMenu=true;
	
    /**
    设置OFFICE控件内是否允许 “新建”命令有效 (默认true)
    */
	private boolean fileNew=true;
	/**设置OFFICE控件内是否允许 “打开”命令有效 (默认true)
    */
	private boolean fileOpen=true;
	/**设置OFFICE控件内是否允许 “关闭”命令有效 (默认true)
    */
	private boolean fileClose=true;
	/**设置OFFICE控件内是否允许 “保存”命令有效 (默认true)*/
	private boolean fileSave=true;
	/**设置OFFICE控件内是否允许 “另存为”命令有效 (默认true)*/
	private boolean fileSaveAs=true;
	/**设置OFFICE控件内是否允许 “打印”命令有效 (默认true)*/
	private boolean filePrint=true;
	/**设置OFFICE控件内是否允许 “打印预览”命令有效 (默认true)*/
	private boolean filePrintPreview=true;
	/**设置OFFICE控件内是否允许 “打印设置”命令有效 (默认true)*/
	private boolean filePageSetup=true;
	/**设置OFFICE控件内是否允许 “属性”命令有效 (默认true)*/
	private boolean fileProperties=true;
	/**
	 保存时使用的文件名
	 */
	private String webFileName=null;
	/**是否使用禁止复制功能(默认false) 
	 * 为true时，禁用复制剪切粘贴菜单，控件内鼠标右键，以及键盘快捷键 Ctrl+C、
      Ctrl+X和 Ctrl+V。
	 */
	private boolean isNoCopy = false;
	/**
	 * 为true时，不仅禁用复制剪切粘贴菜单以及键盘快捷键,还禁用编辑菜单和控件内鼠标右键。(默认false)
	 */
	private boolean isStrictNoCopy = false;
	/**默认打开的文档类型
	 * （默认= "1"）
	 */
	private String defaultOpenDocType = "1";
	/**
	 * 设置 是否 内置全屏功能。默认false
	 */
	private boolean fullScreenMode = false;
	/**
	 * 是否显示内置全屏按钮
	 */
	private boolean isShowFullScreenButton = true;
	/**
	 * 是否允许双击进入全屏
	 */
	private boolean isEnableDoubleClickFSM = true;

	@Override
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
	public String getLocalFilePath() {
		return localFilePath;
	}
	public void setLocalFilePath(String localFilePath) {
		this.localFilePath = localFilePath;
	}
	public String getMode() {
		return mode;
	}
	/**
	 * "0", "1" and "2" select create, read-only and editable. "2" together with a url also adds
	 * the save and edit buttons.
	 */
	public void setMode(String mode) {
		this.mode = mode;
	}
	public String getDocType() {
		return docType;
	}
	/**
	 * An empty value falls back to defaultOpenDocType when the load script is built.
	 */
	public void setDocType(String docType) {
		this.docType = docType;
	}
	public String getFilename() {
		return filename;
	}
	/**
	 * Sent URL-encoded in the load URL and also written to the hidden filename input.
	 */
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public String getFileparam() {
		return fileparam;
	}
	/**
	 * Appended to the load URL as raw query text after '&', and also written to the hidden
	 * fileparam input.
	 */
	public void setFileparam(String fileparam) {
		this.fileparam = fileparam;
	}
	public String getReadingMode() {
		return readingMode;
	}
	public void setReadingMode(String readingMode) {
		this.readingMode = readingMode;
	}
	public boolean isStatusbar() {
		return statusbar;
	}
	public void setStatusbar(boolean statusbar) {
		this.statusbar = statusbar;
	}
	public String getCaption() {
		return caption;
	}
	public void setCaption(String caption) {
		this.caption = caption;
	}
	public String getBackColor() {
		return backColor;
	}
	public void setBackColor(String backColor) {
		this.backColor = backColor;
	}
	public String getForeColor() {
		return foreColor;
	}
	public void setForeColor(String foreColor) {
		this.foreColor = foreColor;
	}
	public String getBorderColor() {
		return borderColor;
	}
	public void setBorderColor(String borderColor) {
		this.borderColor = borderColor;
	}
	public String getTitlebarColor() {
		return titlebarColor;
	}
	/**
	 * Always emitted when scriptstr is absent, so its initializer value acts as the control's
	 * title bar color unless the page sets one.
	 */
	public void setTitlebarColor(String titlebarColor) {
		this.titlebarColor = titlebarColor;
	}
	public String getTitlebarTextColor() {
		return titlebarTextColor;
	}
	public void setTitlebarTextColor(String titlebarTextColor) {
		this.titlebarTextColor = titlebarTextColor;
	}
	public boolean isTitleBar() {
		return titleBar;
	}
	public void setTitleBar(boolean titleBar) {
		this.titleBar = titleBar;
	}
	public String getBorderStyle() {
		return borderStyle;
	}
	/**
	 * Always emitted when scriptstr is absent, like caption and the title bar colors.
	 */
	public void setBorderStyle(String borderStyle) {
		this.borderStyle = borderStyle;
	}
	public boolean isToolBars() {
		return toolBars;
	}
	public void setToolBars(boolean toolBars) {
		this.toolBars = toolBars;
	}
	public boolean isResetToolbarsOnOpen() {
		return isResetToolbarsOnOpen;
	}
	public void setResetToolbarsOnOpen(boolean isResetToolbarsOnOpen) {
		this.isResetToolbarsOnOpen = isResetToolbarsOnOpen;
	}
	public boolean isCustomToolBar() {
		return customToolBar;
	}
	public void setCustomToolBar(boolean customToolBar) {
		this.customToolBar = customToolBar;
	}
	public boolean isMenubar() {
		return menubar;
	}
	/**
	 * Always emitted as "true" or "false" on the non-scriptstr branch, without comparing it to a
	 * default.
	 */
	public void setMenubar(boolean menubar) {
		this.menubar = menubar;
	}
	public String getMenubarColor() {
		return menubarColor;
	}
	public void setMenubarColor(String menubarColor) {
		this.menubarColor = menubarColor;
	}
	public String getMenuBarStyle() {
		return menuBarStyle;
	}
	public void setMenuBarStyle(String menuBarStyle) {
		this.menuBarStyle = menuBarStyle;
	}
	public String getMenuButtonColor() {
		return menuButtonColor;
	}
	public void setMenuButtonColor(String menuButtonColor) {
		this.menuButtonColor = menuButtonColor;
	}
	public String getMenuButtonStyle() {
		return menuButtonStyle;
	}
	public void setMenuButtonStyle(String menuButtonStyle) {
		this.menuButtonStyle = menuButtonStyle;
	}
	public String getMenuButtonFrameColor() {
		return menuButtonFrameColor;
	}
	public void setMenuButtonFrameColor(String menuButtonFrameColor) {
		this.menuButtonFrameColor = menuButtonFrameColor;
	}
	public boolean isMsShowToolMenu() {
		return msShowToolMenu;
	}
	public void setMsShowToolMenu(boolean msShowToolMenu) {
		this.msShowToolMenu = msShowToolMenu;
	}
	public boolean isMsShowInsertMenu() {
		return msShowInsertMenu;
	}
	public void setMsShowInsertMenu(boolean msShowInsertMenu) {
		this.msShowInsertMenu = msShowInsertMenu;
	}
	public boolean isMsShowEditMenu() {
		return msShowEditMenu;
	}
	public void setMsShowEditMenu(boolean msShowEditMenu) {
		this.msShowEditMenu = msShowEditMenu;
	}
	public boolean isFileNew() {
		return fileNew;
	}
	public void setFileNew(boolean fileNew) {
		this.fileNew = fileNew;
	}
	public boolean isFileOpen() {
		return fileOpen;
	}
	public void setFileOpen(boolean fileOpen) {
		this.fileOpen = fileOpen;
	}
	public boolean isFileClose() {
		return fileClose;
	}
	public void setFileClose(boolean fileClose) {
		this.fileClose = fileClose;
	}
	public boolean isFileSave() {
		return fileSave;
	}
	public void setFileSave(boolean fileSave) {
		this.fileSave = fileSave;
	}
	public boolean isFileSaveAs() {
		return fileSaveAs;
	}
	public void setFileSaveAs(boolean fileSaveAs) {
		this.fileSaveAs = fileSaveAs;
	}
	public boolean isFilePrint() {
		return filePrint;
	}
	public void setFilePrint(boolean filePrint) {
		this.filePrint = filePrint;
	}
	public boolean isFilePrintPreview() {
		return filePrintPreview;
	}
	public void setFilePrintPreview(boolean filePrintPreview) {
		this.filePrintPreview = filePrintPreview;
	}
	public boolean isFilePageSetup() {
		return filePageSetup;
	}
	public void setFilePageSetup(boolean filePageSetup) {
		this.filePageSetup = filePageSetup;
	}
	public boolean isFileProperties() {
		return fileProperties;
	}
	public void setFileProperties(boolean fileProperties) {
		this.fileProperties = fileProperties;
	}
	public String getWebFileName() {
		return webFileName;
	}
	public void setWebFileName(String webFileName) {
		this.webFileName = webFileName;
	}
	public boolean isNoCopy() {
		return isNoCopy;
	}
	/**
	 * Emitted only when true, because getParamScript compares it against the default false.
	 */
	public void setNoCopy(boolean isNoCopy) {
		this.isNoCopy = isNoCopy;
	}
	public boolean isStrictNoCopy() {
		return isStrictNoCopy;
	}
	public void setStrictNoCopy(boolean isStrictNoCopy) {
		this.isStrictNoCopy = isStrictNoCopy;
	}
	public String getDefaultOpenDocType() {
		return defaultOpenDocType;
	}
	/**
	 * Used in two places: as the defaultOpenDocType param, which is emitted when it is not "1",
	 * and as the docType fallback in getloadFun.
	 */
	public void setDefaultOpenDocType(String defaultOpenDocType) {
		this.defaultOpenDocType = defaultOpenDocType;
	}
	public boolean isFullScreenMode() {
		return fullScreenMode;
	}
	public void setFullScreenMode(boolean fullScreenMode) {
		this.fullScreenMode = fullScreenMode;
	}
	public boolean isShowFullScreenButton() {
		return isShowFullScreenButton;
	}
	public void setShowFullScreenButton(boolean isShowFullScreenButton) {
		this.isShowFullScreenButton = isShowFullScreenButton;
	}
	public boolean isEnableDoubleClickFSM() {
		return isEnableDoubleClickFSM;
	}
	public void setEnableDoubleClickFSM(boolean isEnableDoubleClickFSM) {
		this.isEnableDoubleClickFSM = isEnableDoubleClickFSM;
	}
	/**
	 * A static accessor that exposes the serialization constant.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
