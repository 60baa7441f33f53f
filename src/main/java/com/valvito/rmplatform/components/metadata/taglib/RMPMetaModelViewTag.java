/*
 * Writes the display text for one stored value. When currentValue is non-empty and a model name is
 * set, it resolves the model's class, asks the shared service for a single record using
 * optionValue and currentValue, and prints that record's optionName property. If no record comes
 * back, it prints a message saying the value does not exist in the model. The output is
 * HTML-escaped before it is written.
 */
package com.valvito.rmplatform.components.metadata.taglib;

import com.valvito.rmplatform.components.metadata.engine.MetadataEngine;
import com.valvito.rmplatform.components.metadata.engine.MetadataEngineFactory;
import com.valvito.rmplatform.context.ContextHolder;
import com.valvito.rmplatform.service.Service;
import com.valvito.rmplatform.util.StringUtil;
import com.valvito.rmplatform.web.taglib.BasicSelectTagSupport;

import java.io.IOException;

import javax.servlet.jsp.JspException;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

public class RMPMetaModelViewTag extends BasicSelectTagSupport {

    private static final long serialVersionUID = 5047245419337440566L;

    private static final Service service = (Service) ContextHolder.getBean("baseService");

    private String modelName;

    protected String currentValue;

    private String optionName;

    private String optionValue;

    @Override
    public int doStartTag() throws JspException {
        // Starts empty, so nothing visible is written when currentValue is blank or modelName is
        // null.
        String stringValue = "";
        if (StringUtil.isNotNullOrEmpty(currentValue)) {
            MetadataEngine metadataEngine = MetadataEngineFactory.getMetadataXmlEngine();
            if (modelName != null) {
                Class clazz = metadataEngine.getMetaModelByModelName(modelName).getClazz();
                Object obj = service.findUnique(clazz, optionValue, currentValue);
                if (obj != null) {
                    BeanWrapper wb = new BeanWrapperImpl(obj);
                    // The property is cast to String, so optionName has to name a String-typed
                    // property.
                    stringValue = (String) wb.getPropertyValue(optionName);
                } else {
                    // The fallback text embeds the raw currentValue and modelName; the escaping
                    // below makes them render as literal text.
                    stringValue = currentValue + "在模型：" + modelName + "中不存在";
                }
            }
        }
        try {
            // Escaping here covers both the found property and the fallback message.
            this.write(escapeHtml(stringValue));
        } catch (IOException io) {
            throw new JspException(io);
        }
        return super.doStartTag();
    }

    /**
     * Same five-character entity escaping as the option tag: &, <, >, double and single quotes;
     * null stays null.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    public String getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(String currentValue) {
        this.currentValue = currentValue;
    }

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public String getOptionValue() {
        return optionValue;
    }

    public void setOptionValue(String optionValue) {
        this.optionValue = optionValue;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

}
