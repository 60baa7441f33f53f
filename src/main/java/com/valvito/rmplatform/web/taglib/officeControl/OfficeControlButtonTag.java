/*
 * A JSP tag that writes one clickable element, either a button or a link, which calls the page's
 * demoPopUp script with a request path for opening an office document. On each start, doStartTag
 * builds the control's init script from the settings, starts the path buffer with the jump path,
 * appends the document query parameters, then appends the init script as one encoded parameter and
 * writes the markup. The path buffer is the only state these steps share, and it must be complete
 * before getTagScript reads it. Each attribute setter just stores a value that the next start
 * reads.
 */
package com.valvito.rmplatform.web.taglib.officeControl;

import com.valvito.rmplatform.web.taglib.html.BaseBodyTagSupport;
import com.valvito.rmplatform.web.taglib.util.ResponseUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.jsp.JspException;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Holds one field per tag attribute; each setting ends up either in the query string or in the
 * semicolon-separated init script.
 */
public class OfficeControlButtonTag extends BaseBodyTagSupport {

	private static final long serialVersionUID = 1L;

	/**
	 * The request path that doStartTag builds and getTagScript reads; it stays null until the
	 * first start.
	 */
	private StringBuffer resultstr = null;

	@Override
	public int doStartTag() throws JspException {
		// A local buffer for the control's init script, kept apart from the path so that it can be
		// URL-encoded as a whole.
		StringBuffer result=new StringBuffer();
		// This buffer is rebuilt on every start, so a tag instance that the container reuses never
		// carries the previous button's path. With all defaults it becomes
		// "office_getFile.action?id=&mode=0&docType=1&url=&localFilePath=&filename=&fileparam=&jumpMode=1&scriptstr="
		// followed by the encoded "caption:欢迎使用;borderStyle:1;titlebarColor:42768;titlebarTextColor:0;menubar:true".
		resultstr=new StringBuffer();
		// The jump path goes in first so that setOtherParam can look for a '?' that is already in
		// it.
		resultstr.append(getJumpPath());
		result.append(getInitScript());
		// This must run after the jump path is appended and before scriptstr, so that the
		// separator choice sees the jump path and scriptstr stays last.
		this.setOtherParam();
		// The init script is appended encoded as the final parameter.
		resultstr.append("&scriptstr="+encodeParam(result.toString()));
		// The markup is written at start, so it comes before any output from the tag body.
		ResponseUtil.write(pageContext, this.getTagScript());
		// The return value, and with it how the body is handled, comes from the base class.
		return super.doStartTag();
	}

	/**
	 * 获取标签部分脚本
	 */
	private String getTagScript(){
		// Stays empty when showWay is neither "1" nor "2", so such a tag writes nothing at all.
		String result="";
		// The name is HTML-escaped because it lands in a value attribute or in the link text.
		String nameHtml=StringEscapeUtils.escapeHtml(this.getName());
		// The path and the jump mode sit inside single-quoted JavaScript literals within a
		// double-quoted onclick attribute, so they get both escapes.
		String pathArg=toAttributeScriptString(String.valueOf(resultstr));
		String modeArg=toAttributeScriptString(this.getJumpMode());
		if("1".equals(this.getShowWay())){
			// Both forms pass the same two arguments; only the element differs, and the link's
			// href is a placeholder because its action is in onclick.
			result="<input type=\"button\" value=\""+nameHtml+"\" class=\"inputd\" onclick=\"demoPopUp('"+pathArg+"','"+modeArg+"')\" />";
		}else if("2".equals(this.getShowWay())){
			result="<a href=\"###\" onclick=\"demoPopUp('"+pathArg+"','"+modeArg+"')\">"+nameHtml+"</a>";
		}
		return result;
	}

	/**
	 * 将值转换为可放入HTML事件属性中的JavaScript字符串内容
	 */
	private String toAttributeScriptString(String value){
		// JavaScript escaping runs first and HTML escaping second, because the browser decodes
		// entities in the attribute before the script parses the literal; for example, a double
		// quote becomes \" and then \&quot;, which the browser turns back into \" for the script.
		return StringEscapeUtils.escapeHtml(StringEscapeUtils.escapeJavaScript(value));
	}
	
	/**
	 * 设置其他参数
	 */
	private void setOtherParam(){
		// indexOf returns -1 when there is no '?', so a plain path gets '?', while a path like
		// "a.action?x=1" already has a query and gets '&'; a '?' at index 0 also counts as absent.
		if(resultstr.indexOf("?")<=0)resultstr.append("?");else resultstr.append("&");
		// id, mode, docType and jumpMode are trimmed, with null giving an empty value, but are not
		// URL-encoded, unlike the four file parameters below.
		resultstr.append("id="+StringUtils.trimToEmpty(this.id));
		resultstr.append("&mode="+StringUtils.trimToEmpty(this.mode));
		resultstr.append("&docType="+StringUtils.trimToEmpty(this.docType));
		// The four file parameters go through encodeParam, so null becomes an empty value and
		// reserved characters are percent-encoded in the response's character encoding.
		resultstr.append("&url="+encodeParam(this.url));
		resultstr.append("&localFilePath="+encodeParam(this.localFilePath));
		resultstr.append("&filename="+encodeParam(this.filename));
		resultstr.append("&fileparam="+encodeParam(this.fileparam));
		resultstr.append("&jumpMode="+StringUtils.trimToEmpty(this.jumpMode));
	}

	/**
	 * 将参数值编码后放入请求路径
	 */
	private String encodeParam(String value){
		// trimToEmpty turns null or blank input into "", which encodes to "", giving for example
		// "&url=" for an unset url.
		String trimmed=StringUtils.trimToEmpty(value);
		try{
			// The charset of the response decides the bytes, so a non-ASCII filename encodes
			// differently under UTF-8 and GBK, and the receiving side must decode with the same
			// charset; a space becomes "+".
			return URLEncoder.encode(trimmed, pageContext.getResponse().getCharacterEncoding());
		}catch(UnsupportedEncodingException e){
			// If the charset name is not supported, the value goes out trimmed but unencoded
			// instead of failing the tag.
			return trimmed;
		}
	}
	
	
	
	/**
	 * 获取打开文档时初始化脚本
	 */
	private StringBuffer getInitScript(){
		StringBuffer result=new StringBuffer();
		// These five entries are written every time, even at their defaults, and a null here
		// prints as "null"; only the entries from getParamScript are left out when they match a
		// default.
		result.append("caption:"+this.getCaption());
		result.append(";borderStyle:"+this.getBorderStyle());
		result.append(";titlebarColor:"+this.getTitlebarColor());
		result.append(";titlebarTextColor:"+this.getTitlebarTextColor());
		result.append(";menubar:"+this.isMenubar());
		// Each entry from getParamScript begins with ';', so it joins directly after the menubar
		// entry.
		result.append(this.getParamScript());
		return result;
	}
	
	/**
	 * 获取参数脚本
	 */
	private String getParamScript(){
		// Each call takes the running string and returns it with at most one more ";key:value"
		// entry; booleans are boxed, so they can be compared with a boxed default.
		String result="";
		// With statusbar set to false, Boolean.FALSE does not equal Boolean.TRUE, so
		// ";statusbar:false" is appended; left at true it is omitted.
		result = this.getParamStr(result, "statusbar", this.isStatusbar(), true);
		// A null default means a colour or style string is written whenever it is set at all, even
		// when it is set to an empty string.
		result = this.getParamStr(result, "backColor", this.getBackColor(), null);
		result = this.getParamStr(result, "foreColor", this.getForeColor(), null);
		result = this.getParamStr(result, "borderColor", this.getBorderColor(), null);
		result = this.getParamStr(result, "borderColor", this.getBorderColor(), null);
		
		result = this.getParamStr(result, "titleBar", this.isTitleBar(), true);
		result = this.getParamStr(result, "toolBars", this.isToolBars(), true);
		result = this.getParamStr(result, "isResetToolbarsOnOpen", this.isResetToolbarsOnOpen(), true);
		result = this.getParamStr(result, "customToolBar", this.isCustomToolBar(), true);

		result = this.getParamStr(result, "menubarColor", this.getMenubarColor(), null);
		result = this.getParamStr(result, "menuBarStyle", this.getMenuBarStyle(), null);
		result = this.getParamStr(result, "menuButtonColor", this.getMenuButtonColor(), null);
		result = this.getParamStr(result, "menuButtonStyle", this.getMenuButtonStyle(), null);
		result = this.getParamStr(result, "menuButtonFrameColor", this.getMenuButtonFrameColor(), null);
		
		result = this.getParamStr(result, "msShowToolMenu", this.isMsShowToolMenu(), true);
		result = this.getParamStr(result, "msShowInsertMenu", this.isMsShowInsertMenu(), true);
		result = this.getParamStr(result, "msShowEditMenu", this.isMsShowEditMenu(), true);
		
		result = this.getParamStr(result, "fileNew", this.isFileNew(), true);
		result = this.getParamStr(result, "fileOpen", this.isFileOpen(), true);
		// The keys are written exactly as given here, whatever the field names are; for example
		// isFileClose feeds the key "FileClose".
		result = this.getParamStr(result, "FileClose", this.isFileClose(), true);
		result = this.getParamStr(result, "FileSave", this.isFileSave(), true);
		result = this.getParamStr(result, "FileSaveAs", this.isFileSaveAs(), true);

		result = this.getParamStr(result, "FilePrint", this.isFilePrint(), true);
		result = this.getParamStr(result, "FilePrintPreview", this.isFilePrintPreview(), true);
		result = this.getParamStr(result, "FilePageSetup", this.isFilePageSetup(), true);
		result = this.getParamStr(result, "FileProperties", this.isFileProperties(), true);
		
		result = this.getParamStr(result, "webFileName", this.getWebFileName(), null);
		// These defaults are false, so the two entries appear only when copying is restricted.
		result = this.getParamStr(result, "NoCopy", this.isNoCopy(), false);
		result = this.getParamStr(result, "isStrictNoCopy", this.isStrictNoCopy(), false);

		// A string default: "0" differs from "1" and yields ";defaultOpenDocType:0", while "1" or
		// null adds nothing.
		result = this.getParamStr(result, "defaultOpenDocType", this.getDefaultOpenDocType(), "1");
		result = this.getParamStr(result, "fullScreenMode", this.isFullScreenMode(), false);
		result = this.getParamStr(result, "isShowFullScreenButton", this.isShowFullScreenButton(), true);
		result = this.getParamStr(result, "isEnableDoubleClickFSM", this.isEnableDoubleClickFSM(), true);
		
		return result;
		
	}
	
	
	/**
	 * 根据默认值是否与设置的值一样来设置参数
	 */
	private String getParamStr(String result,String paramname,Object value,Object defaultvalue){
		// The null check comes first so a null value is skipped without calling equals on it, and
		// equals rather than == lets a boxed Boolean or a String match its default.
		if(value!=null && !value.equals(defaultvalue)){
			result=result+";"+paramname+":"+value;	
		}
		return result;
	}
	
		
	
	/**
	 * Returned by the overriding getId below, so the tag's id attribute reaches the query string
	 * through this field.
	 */
	private String id = null;	//文档全局唯一标识符，便于存储ole或者控制已经打开的文档
	private String name = null;	//按钮显示文字
	private String showWay = "1";	//按钮显示样式，1按钮方式，2超链接方式
	/**
	 * The start of the request path; if it already holds a '?', the parameters are joined to it
	 * with '&'.
	 */
	private String jumpPath = "office_getFile.action";	//跳转路径
	/**
	 * Sent twice: once as the jumpMode query parameter and once as the second argument to
	 * demoPopUp.
	 */
	private String jumpMode = "1";	//打开文件方式
	private String filename = null;	//需要打开的文件名称
	private String fileparam = null;	//需要后台转换的文件参数
	private String url = null;	//在线打开文件时用于打开的url地址
	private String localFilePath = null;	//本地打开文件时本机的文件路径
	private String mode = "0";	//打开状态 0：编辑待批， 1：已批文，2修改批文
	private String docType = "1";	//编辑状态 1：修订模式，0：非修订模式
	private String readingMode = null;	//是否是阅读状态 "TRUE":阅读状态，"FALSE":非阅读状态
	private boolean statusbar = true;	//是否显示状态栏
	private String caption = "欢迎使用";	//插件的标题
	private String backColor = null;	//插件的背景色
	private String foreColor = null;	//插件的前景色
	private String borderColor = null;	//插件的边缘颜色
	private String titlebarColor = "42768";	//标题的颜色'修改caption也有效
	private String titlebarTextColor = "0";	//标题文字的颜色'修改caption也有效
	private boolean titleBar = true;	//是否显示标题
	private String borderStyle = "1";	//插件边界样式
	private boolean toolBars = true;	//是否显示工具栏
	private boolean isResetToolbarsOnOpen = true;	//设置是否在打开文件时重设工具栏。这个属性在显示工具栏 ( ToolBars ) 为真值时才会起作用。
	private boolean customToolBar = true;	//是否载入自定义工具栏
	private boolean menubar = true;	//是否显示菜单
	private String menubarColor = null;	//菜单的背景色
	private String menuBarStyle = null;	//菜单样式 1为自定义Style
	private String menuButtonColor = null;	//父菜单项的背景色
	private String menuButtonStyle = null;	//父菜单项样式，1：自定义Style
	private String menuButtonFrameColor = null;	//菜单外框的颜色
	private boolean msShowToolMenu = true;	//是否显示微软格式化工具 菜单
	private boolean msShowInsertMenu = true;	//是否显示微软插入菜单
	private boolean msShowEditMenu = true;	//是否显示微软编辑菜单
	private boolean fileNew = true;	//是否显示新建按钮
	private boolean fileOpen = true;	//是否显示Open按钮
	private boolean fileClose = true;	//是否显示Close按钮
	private boolean fileSave = true;	//是否显示Save按钮
	private boolean fileSaveAs = true;	//是否显示SaveAs按钮
	private boolean filePrint = true;	//是否显示Print按钮
	private boolean filePrintPreview = true;	//是否显示PrintPreview按钮
	private boolean filePageSetup = true;	//是否显示PageSetup按钮
	private boolean fileProperties = true;	//是否显示Properties按钮
	private String webFileName = null;	//设定网络版打开后的文件名。
	private boolean isNoCopy = false;	//设定网络版打开后的文件不可复制。
	private boolean isStrictNoCopy = false;	//设定网络版打开后的文件无法剪切、复制或者粘贴。
	private String defaultOpenDocType = "1";	//当文件路径为空时（“路径为空”指虚拟路径为空），打开新文件时 ODOCUMENT 的默认格式。0：Excel，1：Word.
	private boolean fullScreenMode = false;	//设定是否处于全屏状态。
	private boolean isShowFullScreenButton = true;	//设定是否显示控件右上角的全屏按钮。
	private boolean isEnableDoubleClickFSM = true;	//设定是否允许双击标题栏进入全屏状态。
	
	/**
	 * Overrides the inherited accessor so that callers see this class's id field.
	 */
	@Override
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getShowWay() {
		return showWay;
	}
	public void setShowWay(String showWay) {
		this.showWay = showWay;
	}
	
	public String getJumpPath() {
		return jumpPath;
	}
	public void setJumpPath(String jumpPath) {
		this.jumpPath = jumpPath;
	}
	public String getJumpMode() {
		return jumpMode;
	}
	public void setJumpMode(String jumpMode) {
		this.jumpMode = jumpMode;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public String getFileparam() {
		return fileparam;
	}
	public void setFileparam(String fileparam) {
		this.fileparam = fileparam;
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
	public void setMode(String mode) {
		this.mode = mode;
	}
	public String getDocType() {
		return docType;
	}
	public void setDocType(String docType) {
		this.docType = docType;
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
	/**
	 * Under JavaBeans naming this setter defines the property resetToolbarsOnOpen even though the
	 * field is isResetToolbarsOnOpen; the same holds for noCopy, strictNoCopy,
	 * showFullScreenButton and enableDoubleClickFSM.
	 */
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
	 * Sets the field isNoCopy through the bean property noCopy; when true, getParamScript adds
	 * ";NoCopy:true".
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
	/**
	 * When false, getParamScript adds ";isShowFullScreenButton:false", because the default is
	 * true.
	 */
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
	 * Static, so bean introspection does not treat it as a property of the tag.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	 
}
