/*
 * Keeps Spring bean-definition XML files in step with a metadata model. Each create method
 * resolves the file through getAppFilePath and parses it with dom4j from getLocalInputStream. It
 * then finds or appends the model's bean, overwrites its identifier, class and properties, and
 * writes the whole document back to the same path as pretty-printed UTF-8. The ids chain: the DAO
 * bean refs sessionFactory, the service bean refs the DAO id, and the controller bean refs the
 * service id, so all three depend on the same model name. Exceptions during parsing or writing are
 * printed and swallowed, so callers get no failure signal.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.XPath;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

public class SpringXmlGenEngine {
	private static String FSP = System.getProperty("file.separator");
	private static Log logger = LogFactory.getLog(SpringXmlGenEngine.class);
	public static String BEAN_MVC_XML = "applicationContext-controller.xml";//ctr配置文件
	public static String BEAN_DAO_XML = "applicationContext-dao.xml"; //dao配置文件
	public static String BEAN_SERVICE_XML = "applicationContext-service.xml"; //service配置文件

	// 仅组装各bean的属性值，不写入任何文件
	public static void genCode(MetaModelGenWrapper modelWrapper) {
		// Derives the same ids the create methods use: for model name user they are userDao,
		// userService and /user.do. All values stay in local variables and nothing is returned.
		MetaModel model = modelWrapper.getModel();
		String modelName = model.getModelName();

		String daoBeanId = modelName + "Dao"; //dao的bean属性id
		String daoImplClassName = modelWrapper.getDaoImpPath(); //dao的路径

		String daoPropertyName = "sessionFactory";
		String daoRef = "sessionFactory";

		String serviceBeanId = modelName + "Service"; //service的bean属性id
		String serviceClassName = modelWrapper.getServiceImplPath(); //service的路径

		String servicePropertyName = daoBeanId; //service依赖的bean属性id
		String serviceRef = daoBeanId; //service依赖的bean属性id

		String controllerId = "/" + modelName + ".do"; //controller的bean属性id
		String controllerBeanName = modelWrapper.getControllerPath(); //controller的路径
	}


	/**
	 * Throws RMPRuntimeException when localProjectPath is missing from the system messages. The
	 * returned path itself is built only from getSrcResourcePath plus path, joined with no
	 * separator in between, so path has to supply its own leading separator when the resource path
	 * lacks a trailing one.
	 */
	public static String getAppFilePath(String path) {
		String localProjectPath = MessageUtil.getSysMessage("localProjectPath");
		if (StringUtil.isNullOrEmpty(localProjectPath)) {
			throw new RMPRuntimeException("sysconfig.properties中必须配置本地项目路径localProjectPath");
		}
		String localResourcePath = MetadataUtils.getSrcResourcePath();
		Resource resource = new FileSystemResource(localResourcePath + path);
		// A failure in getFile is only printed and leaves file null, so the getAbsolutePath call
		// below then throws NullPointerException.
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
	 * Opens the file resolved by getAppFilePath, so the same localProjectPath check applies here;
	 * an IOException is printed and null is returned, which makes the caller's saxReader.read fail
	 * inside its try block.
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
	/**
	 * Upserts the DAO bean for the model into the file at path: it matches on id modelName +
	 * "Dao", sets class to the trimmed DAO implementation name, and makes the first property child
	 * name=sessionFactory ref=sessionFactory.
	 */
	public static void createApplicationDao(String path, MetaModel model){
		SAXReader saxReader = new SAXReader();
		String realPath = getAppFilePath(path);
		InputStream inputStream = getLocalInputStream(path);
		Document document = null;
		MetaModelGenWrapper modelWrapper = new MetaModelGenWrapper(model);
		model = modelWrapper.getModel();
		String modelName = model.getModelName();
		String daoBeanId = modelName + "Dao";
		String daoClassFullName = modelWrapper.getDaoImpPkg() + "."
				+ modelWrapper.getDaoImplClassName();
		// The dot joined on the line above guarantees lastIndexOf finds one, so substring never
		// receives -1; everything from the last dot onward is dropped, e.g. "p.q" + "." + "R.s"
		// becomes "p.q.R".
		int lastIndex = daoClassFullName.lastIndexOf(".");
		daoClassFullName = daoClassFullName.substring(0, lastIndex);
		String daoPropertyName = "sessionFactory";
		String daoRef = "sessionFactory";

		try {
			// XPath name tests without a prefix match only unnamespaced elements, so bean elements
			// in the Spring beans namespace are reached through the s prefix bound here.
			Map<String, String> nameSpaceMap = new HashMap<String, String>();
			nameSpaceMap.put("s", "http://www.springframework.org/schema/beans");
			document = saxReader.read(inputStream);
			Element beansElement = document.getRootElement();
			Element rootElement = beansElement.element("bean");

			// If the root has no bean child at all, the XPath search is skipped and a fresh bean
			// is appended; otherwise the bean whose id equals daoBeanId is reused, or a new one is
			// appended when none matches.
			if(StringUtil.isNotNullOrEmpty(rootElement)){
				XPath xpathSelector = DocumentHelper
					.createXPath("//s:beans/s:bean[@id='" + daoBeanId + "']");
				xpathSelector.setNamespaceURIs(nameSpaceMap);

				List results1 = xpathSelector.selectNodes(document);

				if (results1.size() <= 0) {
					rootElement = beansElement.addElement("bean");
				} else {
					rootElement = (Element) results1.get(0);
				}
			}else{
				rootElement = beansElement.addElement("bean");
			}
			// Only the first property child is touched: on a reused bean with several properties,
			// that first one receives the sessionFactory wiring.
			Element propertyElement = rootElement.element("property");
			if(StringUtil.isNullOrEmpty(propertyElement)){
				propertyElement = rootElement.addElement("property");
			}
			
			// A newly appended bean has no id yet, so this step gives it daoBeanId; a matched bean
			// already carries that value.
			if (StringUtil.isNotNullOrEmpty(daoBeanId)) {
				if(StringUtil.isNotNullOrEmpty(rootElement.attribute("id"))){
					rootElement.attribute("id").setValue(daoBeanId);
				}
				rootElement.addAttribute("id", daoBeanId);
			}
			if (StringUtil.isNotNullOrEmpty(daoClassFullName)) {
				if(StringUtil.isNotNullOrEmpty(rootElement.attribute("class"))){
					rootElement.attribute("class").setValue(daoClassFullName);
				} else{
					rootElement.addAttribute("class", daoClassFullName);
				}
			}
			
			if (StringUtil.isNotNullOrEmpty(propertyElement.attribute("name"))) {
				propertyElement.attribute("name").setValue(daoPropertyName);
			}else{
				propertyElement.addAttribute("name", daoPropertyName);
			}

			if (StringUtil.isNotNullOrEmpty(propertyElement.attribute("ref"))) {
				propertyElement.attribute("ref").setValue(daoRef);
			}else{
				propertyElement.addAttribute("ref", daoRef);
			}
			
			// The document is re-indented on every run, so the layout of the whole file can
			// change, not only the edited bean.
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("UTF-8");
			// Opening this stream empties the file, so it has to come after document has been
			// fully read from the same path above.
			FileOutputStream fos = new FileOutputStream(realPath);
			logger.info("文件已添加该dao配置："+realPath);
			XMLWriter writer = new XMLWriter(fos, format);

			writer.write(document);
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Follows the same find-or-append flow as createApplicationDao, keyed on id modelName +
	 * "Service". Its first property gets name and ref modelName + "Dao", so the bean written by
	 * createApplicationDao has to be defined in the loaded context for the reference to resolve.
	 */
	public static void createApplicationService(String path, MetaModel model){
		String realPath = getAppFilePath(path);

		InputStream inputStream = getLocalInputStream(path);
		SAXReader saxReader = new SAXReader();
		MetaModelGenWrapper modelWrapper = new MetaModelGenWrapper(model);
		
		model = modelWrapper.getModel();
		String modelName = model.getModelName();
		String serviceBeanId = modelName + "Service";
		String serviceClassFullName = modelWrapper.getServiceImplPkg() + "."
		+ modelWrapper.getServiceImplClassName();
		// Same cut at the last dot as in the DAO method; the joined dot keeps lastIndex
		// non-negative.
		int lastIndex = serviceClassFullName.lastIndexOf(".");
		serviceClassFullName = serviceClassFullName.substring(0, lastIndex);
		String daoBeanId = modelName + "Dao";
		try {
			Map<String, String> nameSpaceMap = new HashMap<String, String>();
			nameSpaceMap.put("s", "http://www.springframework.org/schema/beans");
			Document document = saxReader.read(inputStream);
			Element beansElement = document.getRootElement();
			Element rootElement = beansElement.element("bean");
			if(StringUtil.isNotNullOrEmpty(rootElement)){
				XPath xpathSelector = DocumentHelper
					.createXPath("//s:beans/s:bean[@id='" + serviceBeanId + "']");
				xpathSelector.setNamespaceURIs(nameSpaceMap);
		
				List results1 = xpathSelector.selectNodes(document);
		
				if (results1.size() <= 0) {
					rootElement = beansElement.addElement("bean");
				} else {
					rootElement = (Element) results1.get(0);
				}
			}else{
				rootElement = beansElement.addElement("bean");
			}
		
			Element propertyElement = rootElement.element("property");
			if(StringUtil.isNullOrEmpty(propertyElement)){
				propertyElement = rootElement.addElement("property");
			}
			if (StringUtil.isNotNullOrEmpty(serviceBeanId)) {
				if(StringUtil.isNotNullOrEmpty(rootElement.attribute("id"))){
					rootElement.attribute("id").setValue(serviceBeanId);
				} else {
					rootElement.addAttribute("id", serviceBeanId);
				}
			}
			if (StringUtil.isNotNullOrEmpty(serviceClassFullName)) {
				if(StringUtil.isNotNullOrEmpty(rootElement.attribute("class"))){
					rootElement.attribute("class").setValue(serviceClassFullName);
				} else{
					rootElement.addAttribute("class", serviceClassFullName);
				}
			}
			
			if (StringUtil.isNotNullOrEmpty(propertyElement.attribute("name"))) {
				propertyElement.attribute("name").setValue(daoBeanId);
			}else{
				propertyElement.addAttribute("name", daoBeanId);
			}
			if (StringUtil.isNotNullOrEmpty(propertyElement.attribute("ref"))) {
				propertyElement.attribute("ref").setValue(daoBeanId);
			}else{
				propertyElement.addAttribute("ref", daoBeanId);
			}
			OutputFormat format = OutputFormat.createPrettyPrint();
		
			format.setEncoding("UTF-8");
			// Opened only after document was read from the same file, since opening it empties the
			// file.
			FileOutputStream fos = new FileOutputStream(realPath);
			logger.info("文件已添加该service配置："+realPath);
			XMLWriter writer = new XMLWriter(fos, format);
		
			writer.write(document);
			writer.close();
		
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Upserts the controller bean, matched by its name attribute /modelName.do rather than by id;
	 * its class is controllerPkg + "." + modelName + "Controller", used without trimming. For
	 * model user in module m it sets listView m/user_list, detailView m/user_detail and formView
	 * m/user_form. It also adds a property named and referencing userService, and one referencing
	 * a bean called methodNameResolver.
	 */
	public static void createApplicationController(String path, MetaModel model){
		String realPath = getAppFilePath(path);
		InputStream inputStream = getLocalInputStream(path);
		SAXReader saxReader = new SAXReader();
		MetaModelGenWrapper modelWrapper = new MetaModelGenWrapper(model);
		model = modelWrapper.getModel();
		String modelName = model.getModelName();
		String controllerClassFullName = modelWrapper.getControllerPkg() + "."
		+ modelName + "Controller";
		String serviceBeanId = modelName + "Service";
		String propertylistValue = model.getModule() + "/" + model.getModelName()+ "_list";
		String propertydetailValue = model.getModule() + "/" + model.getModelName()+ "_detail";
		String propertyformValue = model.getModule() + "/" + model.getModelName()+ "_form";
		String controllerBeanName = "/" + modelName+".do";
		String listView = "listView";
		String detailView = "detailView";
		String formView = "formView";
		try {
			Map<String, String> nameSpaceMap = new HashMap<String, String>();
			nameSpaceMap.put("s", "http://www.springframework.org/schema/beans");
			Document document = saxReader.read(inputStream);
			Element beansElement = document.getRootElement();
			Element rootElement = beansElement.element("bean");
			if(StringUtil.isNotNullOrEmpty(rootElement)){
				XPath xpathSelector = DocumentHelper
					.createXPath("//s:beans/s:bean[@name='" + controllerBeanName + "']");
				xpathSelector.setNamespaceURIs(nameSpaceMap);
				
				List result = xpathSelector.selectNodes(document);
				
				if (result.size() <= 0) {
					rootElement = beansElement.addElement("bean");
				} else {
					rootElement = (Element) result.get(0);
				}
			}else{
				rootElement = beansElement.addElement("bean");
			}
			// The check is on modelName, not the derived bean name; an empty model name skips it
			// and leaves a new bean without a name.
			if (StringUtil.isNotNullOrEmpty(modelName)) {
				if(StringUtil.isNotNullOrEmpty(rootElement.attribute("name"))){
					rootElement.attribute("name").setValue(controllerBeanName);
				} else{
					rootElement.addAttribute("name", controllerBeanName);
				}
			}
			if (StringUtil.isNotNullOrEmpty(controllerClassFullName)) {
				if(StringUtil.isNotNullOrEmpty(rootElement.attribute("class"))){
					rootElement.attribute("class").setValue(controllerClassFullName);
				} else{
					rootElement.addAttribute("class", controllerClassFullName);
				}
			}
			
			// Each property is looked up through the bean's name attribute, so these searches rely
			// on the name set above. A hit has its name and value or ref overwritten, and a miss
			// appends a new property to rootElement. A hit lacking one of those attributes makes
			// setValue run on null, and the exception lands in the catch below.
			XPath xpathSelector = DocumentHelper
			.createXPath("//s:beans/s:bean[@name='" + controllerBeanName + "']/s:property[@name='listView']");
				xpathSelector.setNamespaceURIs(nameSpaceMap);						
			List results1 = xpathSelector.selectNodes(document);
			if (results1.size() <= 0) {
				Element firstElement = rootElement.addElement("property");
				firstElement.addAttribute("name", listView);
				firstElement.addAttribute("value", propertylistValue);
			}else{
				Element firstElement = (Element) results1.get(0);
				firstElement.attribute("name").setValue(listView);
				firstElement.attribute("value").setValue(propertylistValue);
			}
			xpathSelector = DocumentHelper
			.createXPath("//s:beans/s:bean[@name='" + controllerBeanName + "']/s:property[@name='detailView']");
				xpathSelector.setNamespaceURIs(nameSpaceMap);						
			List results2 = xpathSelector.selectNodes(document);
			if (results2.size() <= 0) {
				Element secondElement = rootElement.addElement("property");
				secondElement.addAttribute("name", detailView);
				secondElement.addAttribute("value", propertydetailValue);
			}else{
				Element secondElement = (Element) results2.get(0);
				secondElement.attribute("name").setValue(detailView);
				secondElement.attribute("value").setValue(propertydetailValue);
			}	
			xpathSelector = DocumentHelper
				.createXPath("//s:beans/s:bean[@name='" + controllerBeanName + "']/s:property[@name='formView']");
				xpathSelector.setNamespaceURIs(nameSpaceMap);						
			List results3 = xpathSelector.selectNodes(document);
			if (results3.size() <= 0) {
				Element thirdElement = rootElement.addElement("property");
				thirdElement.addAttribute("name", formView);
				thirdElement.addAttribute("value", propertyformValue);
			}else{
				Element thirdElement = (Element) results3.get(0);
				thirdElement.attribute("name").setValue(formView);
				thirdElement.attribute("value").setValue(propertyformValue);
			}	
			// The property name equals the service bean id, e.g. userService, and the same id is
			// used as its ref.
			xpathSelector = DocumentHelper
				.createXPath("//s:beans/s:bean[@name='" + controllerBeanName + "']/s:property[@name='"+ serviceBeanId +"']");
				xpathSelector.setNamespaceURIs(nameSpaceMap);						
			List results4 = xpathSelector.selectNodes(document);
	
			if (results4.size() <= 0) {
				Element fourElement = rootElement.addElement("property");
				fourElement.addAttribute("name", serviceBeanId);
				fourElement.addAttribute("ref", serviceBeanId);
				}else{
				Element fourElement = (Element) results4.get(0);
				fourElement.attribute("name").setValue(serviceBeanId);
				fourElement.attribute("ref").setValue(serviceBeanId);
			}
			xpathSelector = DocumentHelper
				.createXPath("//s:beans/s:bean[@name='" + controllerBeanName + "']/s:property[@name='methodNameResolver']");
				xpathSelector.setNamespaceURIs(nameSpaceMap);						
			List results5 = xpathSelector.selectNodes(document);
			
			if (results5.size() <= 0) {
				Element fifthElement = rootElement.addElement("property");
				fifthElement.addAttribute("name", "methodNameResolver");
				fifthElement.addAttribute("ref", "methodNameResolver");
				}else{
				Element fifthElement = (Element) results5.get(0);
				fifthElement.attribute("name").setValue("methodNameResolver");
				fifthElement.attribute("ref").setValue("methodNameResolver");
			}
			OutputFormat format = OutputFormat.createPrettyPrint();
	
			format.setEncoding("UTF-8");
			// Opened only after document was read from the same file, since opening it empties the
			// file.
			FileOutputStream fos = new FileOutputStream(realPath);
			System.out.println("文件已添加该action配置："+realPath);
			XMLWriter writer = new XMLWriter(fos, format);
	
			writer.write(document);
			writer.close();
	} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
