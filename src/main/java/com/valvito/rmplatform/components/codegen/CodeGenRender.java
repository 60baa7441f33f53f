/*
 * Renders one FreeMarker template per call to a file, exposing the wrapper to the template as
 * "entity" and writing UTF-8. The configuration is built once when the object is created and
 * reused for every render call.
 */
package com.valvito.rmplatform.components.codegen;

import com.valvito.rmplatform.util.IoStreamUtil;

import freemarker.cache.ClassTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.ObjectWrapper;
import freemarker.template.SimpleHash;
import freemarker.template.Template;
import freemarker.template.TemplateExceptionHandler;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 代码生成模板渲染引擎
 */
public class CodeGenRender {
	
	private static Log	logger	= LogFactory.getLog(IoStreamUtil.class);

	private Configuration templateconfig;

	public CodeGenRender() {
		initialize();
	}

	public void initialize() {
		try {
			if (templateconfig == null) {
				templateconfig = new Configuration();
				templateconfig.setTemplateExceptionHandler(TemplateExceptionHandler.HTML_DEBUG_HANDLER);
				templateconfig.setObjectWrapper(ObjectWrapper.DEFAULT_WRAPPER);
				// Loading from "/" makes the engine's template constants resolve against the
				// classpath root.
				templateconfig.setTemplateLoader(new ClassTemplateLoader(this.getClass(), "/"));
				templateconfig.setDefaultEncoding("UTF-8");
				templateconfig.setOutputEncoding("UTF-8");
				templateconfig.setLocale(Locale.CHINA);
				templateconfig.setEncoding(Locale.CHINA, "UTF-8");
				// Prints numbers without grouping, so 1234567 appears as "1234567" instead of
				// "1,234,567".
				templateconfig.setNumberFormat("0.##########");
			}
		} catch (Exception ex) {
		}
	}

	public void render(MetaModelGenWrapper target, String templatePath, String outpath) {
		try {
			StringWriter writer = new StringWriter();
			Template template = this.templateconfig.getTemplate(templatePath, this.templateconfig.getLocale());
			template.setEncoding("UTF-8");
			SimpleHash root = new SimpleHash();

			root.put("entity", target);

			template.process(root, writer);

			Assistant.createNewFile(outpath);

			Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outpath), "UTF-8"));

			template.process(root, out);
			out.flush();
			out.close();
			logger.info("生成代码路径: " + outpath);
		} catch (Exception ex) {
			// Failures are only printed, so the caller goes on with its next file and no error is
			// returned.
			ex.printStackTrace();
		}
	}

}
