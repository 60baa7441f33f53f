/*
 * Adds or updates the Struts action mapping for a metadata model. The file under the source
 * resource directory is resolved and parsed with dom4j, and given a package if it has none. The
 * action for the model's action class is then created or refreshed with list and form results.
 * Finally the document is written back to the same path as pretty-printed UTF-8. Errors during
 * parsing or writing are printed and swallowed.
 */
package com.valvito.rmplatform.components.codegen;

import com.valvito.rmplatform.components.metadata.MetaModel;
import com.valvito.rmplatform.components.metadata.util.MetadataUtils;
import com.valvito.rmplatform.exception.RMPRuntimeException;
import com.valvito.rmplatform.util.MessageUtil;
import com.valvito.rmplatform.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.XPath;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

public class StrutsXmlGenEngine {
	
	private static String FSP = System.getProperty("file.separator");
	public static String ACTION_XML = "struts.xml";
	
	/**
	 * Joins two path parts with forward slashes, adding one between them only when root lacks it;
	 * for example root C:\out and concat struts.xml give C:/out/struts.xml.
	 */
	private static String concatPath(String root, String concat) {
		root = root.replace("\\", "/");

		if (!root.endsWith("/")) {
			root += "/";
		}
		
		concat = root + concat;
		
		return concat;
	}
	
	
	/**
	 * Requires localProjectPath in the system messages, then resolves path against
	 * getSrcResourcePath by plain concatenation; a getFile failure is printed and leaves file null
	 * for the next line.
	 */
	public static String getAppFilePath(String path) {
		String localProjectPath = MessageUtil.getSysMessage("localProjectPath");
		if (StringUtil.isNullOrEmpty(localProjectPath)) {
			throw new RMPRuntimeException("sysconfig.properties中必须配置本地项目路径localProjectPath");
		}
		String localResourcePath = MetadataUtils.getSrcResourcePath();
		Resource resource = new FileSystemResource(localResourcePath + path);
		File file = null;
		try {
			file = resource.getFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		String realPath = file.getAbsolutePath(); //这就是绝对路径了
	
		return realPath;
	}

	/**
	 * Returns null after printing when the file cannot be opened; createaction_xml then fails
	 * inside its try at saxReader.read.
	 */
	public static InputStream getLocalInputStream(String path) {
		String webServcieUrl = getAppFilePath(path);
		Resource resource = new FileSystemResource(webServcieUrl);
		InputStream stream = null;
		try {
			stream = resource.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return stream;
	}
	
	public static void createaction_xml(String path, MetaModel model) {
		SAXReader saxReader = new SAXReader();
		String realPath = getAppFilePath(path);
		InputStream inputStream = getLocalInputStream(path);
		Document document = null;
		MetaModelGenWrapper modelWrapper = new MetaModelGenWrapper(model);
		String actionClassName = modelWrapper.getActionClassName();
		// getActionClassName must contain a dot: with none, lastIndexOf gives -1 and substring
		// throws here, outside the try. Otherwise the text from the last dot onward is removed.
		int last = actionClassName.lastIndexOf(".");
		actionClassName = actionClassName.substring(0, last);
		
		model = modelWrapper.getModel();
		String modelName = model.getModelName();
		// Struts wildcard name: the part matched by * fills {1} in the method attribute, so a
		// request for user_list runs method list on the action.
		String name = modelName + "_*";
		String listPkg = "/jsp/dc/" + modelName + "_list.jsp";
		String formPkg = "jsp/dc/" + modelName + "_form.jsp";
		
		try {
			document = saxReader.read(inputStream);
			Element strutsElement = document.getRootElement();
			// New actions go into the first package only; when there is none, one is created,
			// named after the model and extending struts-default.
			Element packageElement = strutsElement.element("package");
			if(packageElement == null){
				packageElement = strutsElement.addElement("package");
				packageElement.addAttribute("name", modelName);
				packageElement.addAttribute("extends", "struts-default");
			}
			// Matches by class under any /struts/package with no namespace prefix, so an action in
			// any package counts; the first match is reused.
			XPath xpathSelector = DocumentHelper
					.createXPath("/struts/package/action" + "[@class='" + actionClassName + "']");
			
			List results = xpathSelector.selectNodes(document);
			Element actionElement = null;
			Element resultElement1 = null;
			Element resultElement2 = null;
			if(results.size() <= 0){
				actionElement = packageElement.addElement("action");
				actionElement.addAttribute("name", name);
				actionElement.addAttribute("class", actionClassName);
				actionElement.addAttribute("method", "{1}");
				resultElement1 = actionElement.addElement("result");
				resultElement1.addAttribute("name", "list");
				resultElement1.addText(listPkg);
				resultElement2 = actionElement.addElement("result");
				resultElement2.addAttribute("name", "form");
				resultElement2.addText(formPkg);
	
				// These lookups now find the two results just appended, so they only reset them
				// rather than adding duplicates.
				xpathSelector = DocumentHelper
				.createXPath("/struts/package/action" + "[@class='" + actionClassName + "']/result[@name='list']");
				List results1 = xpathSelector.selectNodes(document);
				if(results1.size() <= 0){
					resultElement1 = actionElement.addElement("result");
					resultElement1.addAttribute("name", "list");
					resultElement1.addText(listPkg);
				}else{
					resultElement1 = (Element)results1.get(0);
					resultElement1.attribute("name").setValue("list");
					resultElement1.setText(listPkg);
				}
				xpathSelector = DocumentHelper
				.createXPath("/struts/package/action" + "[@class='" + actionClassName + "']/result[@name='form']");
				List results2 = xpathSelector.selectNodes(document);
				if(results2.size() <= 0){
					resultElement2 = actionElement.addElement("result");
					resultElement2.addAttribute("name", "form");
					resultElement2.addText(formPkg);
				}else{
					resultElement2 = (Element)results2.get(0);
					resultElement2.attribute("name").setValue("form");
					resultElement2.setText(formPkg);
				}
			}else{
				// Name and class are overwritten while method keeps its existing value; both
				// attributes have to be present already, otherwise setValue runs on null and the
				// exception is caught below.
				actionElement = (Element)results.get(0);
				actionElement.attribute("name").setValue(name);
				actionElement.attribute("class").setValue(actionClassName);
				
				xpathSelector = DocumentHelper
				.createXPath("/struts/package/action" + "[@class='" + actionClassName + "']/result[@name='list']");
				List results1 = xpathSelector.selectNodes(document);
				if(results1.size() <= 0){
					resultElement1 = actionElement.addElement("result");
					resultElement1.addAttribute("name", "list");
					resultElement1.addText(listPkg);
				}else{
					resultElement1 = (Element)results1.get(0);
					resultElement1.attribute("name").setValue("list");
					resultElement1.setText(listPkg);
				}
				xpathSelector = DocumentHelper
				.createXPath("/struts/package/action" + "[@class='" + actionClassName + "']/result[@name='form']");
				List results2 = xpathSelector.selectNodes(document);
				if(results2.size() <= 0){
					resultElement2 = actionElement.addElement("result");
					resultElement2.addAttribute("name", "form");
					resultElement2.addText(formPkg);
				}else{
					resultElement2 = (Element)results2.get(0);
					resultElement2.attribute("name").setValue("form");
					resultElement2.setText(formPkg);
				}
			}		
			OutputFormat format = OutputFormat.createPrettyPrint();

			format.setEncoding("UTF-8");
			// Opened only after document was read, since opening it empties the file at realPath.
			FileOutputStream fos = new FileOutputStream(realPath);
			XMLWriter writer = new XMLWriter(fos, format);

			writer.write(document);
			writer.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

}
