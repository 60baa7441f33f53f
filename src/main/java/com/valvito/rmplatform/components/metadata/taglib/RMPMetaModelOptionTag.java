/*
 * Renders the option elements of a JSP select from every record of a metadata model. The model
 * name is resolved to a class by the metadata XML engine, and the shared service loads every
 * instance of that class. Each record yields an option value and label: from map entries, from a
 * DictItem's key and value, or from bean properties read through a BeanWrapper. Labels containing
 * a dot are looked up as message keys. The markup, with an optional empty-valued prompt option
 * first, is built in one buffer and written out before delegating to the superclass's doStartTag.
 */
package com.valvito.rmplatform.components.metadata.taglib;

import com.valvito.rmplatform.components.datadict.DictItem;
import com.valvito.rmplatform.components.metadata.engine.MetadataEngine;
import com.valvito.rmplatform.components.metadata.engine.MetadataEngineFactory;
import com.valvito.rmplatform.context.ContextHolder;
import com.valvito.rmplatform.service.Service;
import com.valvito.rmplatform.util.MessageUtil;
import com.valvito.rmplatform.web.taglib.BasicSelectTagSupport;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

public class RMPMetaModelOptionTag extends BasicSelectTagSupport {

    private static final long serialVersionUID = 5047245419337000566L;

    /**
     * Resolved once when the class loads and shared by every instance of this tag.
     */
    private static final Service service = (Service) ContextHolder.getBean("baseService");

    private String modelName;

    /**
     * Compared by exact string equality with each option's derived value to pick the selected
     * option.
     */
    protected String currentValue;

    /**
     * Used for selection only while no earlier option has matched currentValue.
     */
    private String defaultValue;

    private String condition;

    private String optionName;

    private String optionValue;

    /**
     * Only used when optionName lists several comma-separated keys; valueDelimer plays the same
     * role for optionValue.
     */
    private String nameDelimer;

    private String valueDelimer;

    @Override
    public int doStartTag() throws JspException {
        MetadataEngine metadataEngine = MetadataEngineFactory.getMetadataXmlEngine();
        List items = null;
        if (modelName != null) {
            Class clazz = metadataEngine.getMetaModelByModelName(modelName).getClazz();
            items = service.findAll(clazz);
        }
        StringBuffer sb = new StringBuffer();
        if (this.prompt != null) {
            // The prompt option has an empty value, so submitting it sends an empty string.
            sb.append("    <option value=\"\">");
            sb.append(this.prompt + "</option>\n");
        }
        boolean selected = false;
        for (Object mapItemObj : items) {
            String value = null;
            String name = null;
            if (mapItemObj instanceof Map) {
                Map mapItemObjMap = (Map) mapItemObj;
                if (optionValue != null) {
                    // Composite value: each key is prefixed with the delimiter, and the leading
                    // delimiter is then cut off. With optionValue "code,name", valueDelimer "-"
                    // and the map {code=A1, name=Alpha}, bf becomes "-A1-Alpha" and value becomes
                    // "A1-Alpha". A key with no entry contributes its own text, giving "A1-name"
                    // if name were absent.
                    if (optionValue.indexOf(",") != -1 && valueDelimer != null) {
                        String[] valueKeys = optionValue.split("\\,");
                        StringBuffer bf = new StringBuffer();
                        for (String valueKey : valueKeys) {
                            if (mapItemObjMap.get(valueKey) != null) {
                                bf.append(valueDelimer).append(String.valueOf(mapItemObjMap.get(valueKey)));
                            } else {
                                bf.append(valueDelimer).append(valueKey);
                            }
                        }
                        value = bf.substring(valueDelimer.length());
                    } else {
                        // A single key is read directly and cast, so a missing entry leaves value
                        // null, and such an option can never be selected.
                        value = (String) mapItemObjMap.get(optionValue);
                    }
                }
                if (optionName != null) {
                    if (optionName.indexOf(",") != -1 && nameDelimer != null) {
                        String[] nameKeys = optionName.split("\\,");
                        StringBuffer bf = new StringBuffer();
                        for (String nameKey : nameKeys) {
                            if (mapItemObjMap.get(nameKey) != null) {
                                bf.append(nameDelimer).append(String.valueOf(mapItemObjMap.get(nameKey)));
                            } else {
                                bf.append(nameDelimer).append(nameKey);
                            }
                        }
                        name = bf.substring(nameDelimer.length());
                    } else {
                        // String.valueOf turns a missing entry into the text "null", which has no
                        // dot and is shown as the label.
                        name = String.valueOf(mapItemObjMap.get(optionName));
                    }
                    // The whole label, composite or not, is treated as a message key when it
                    // contains a dot.
                    if (name.indexOf(".") != -1) {
                        name = MessageUtil.getMessage(name);
                    }

                }
            } else if (mapItemObj instanceof DictItem) {
                // Dictionary items ignore optionName and optionValue and always use the item's key
                // and value.
                DictItem dictItem = (DictItem) mapItemObj;
                value = dictItem.getDictKey();
                name = String.valueOf(dictItem.getDictValue());
            } else {
                BeanWrapper bw = new BeanWrapperImpl(mapItemObj);
                if (optionValue != null) {
                    if (optionValue.indexOf(",") != -1 && valueDelimer != null) {
                        String[] valueKeys = optionValue.split("\\,");
                        StringBuffer bf = new StringBuffer();
                        for (String valueKey : valueKeys) {
                            if (bw.getPropertyValue(valueKey) != null) {
                                bf.append(valueDelimer).append(String.valueOf(bw.getPropertyValue(valueKey)));
                            } else {
                                bf.append(valueDelimer).append(valueKey);
                            }
                        }
                        value = bf.substring(valueDelimer.length());
                    } else {
                        // Unlike the map branch, a null property becomes the text "null", which
                        // can then match currentValue "null".
                        value = String.valueOf(bw.getPropertyValue(optionValue));
                    }
                }
                if (optionName != null) {
                    if (optionName.indexOf(",") != -1 && nameDelimer != null) {
                        String[] nameKeys = optionName.split("\\,");
                        StringBuffer bf = new StringBuffer();
                        for (String nameKey : nameKeys) {
                            Object namePropValue = bw.getPropertyValue(nameKey);
                            if (namePropValue != null) {
                                // In the composite bean case each part containing a dot is
                                // translated on its own before joining; the joined label is
                                // checked for a dot again below.
                                if (namePropValue.toString().indexOf(".") != -1) {
                                    namePropValue = MessageUtil.getMessage(namePropValue.toString());
                                }
                                bf.append(nameDelimer).append(String.valueOf(namePropValue));
                            } else {
                                bf.append(nameDelimer).append(nameKey);
                            }
                        }
                        name = bf.substring(nameDelimer.length());
                    } else {
                        name = String.valueOf(bw.getPropertyValue(optionName));
                    }
                    if (name.indexOf(".") != -1) {
                        name = MessageUtil.getMessage(name);
                    }
                }
            }
            sb.append("    <option value=\"" + escapeHtml(value) + "\"");
            // selected only becomes true here, so once an option matches currentValue, later
            // options matching defaultValue are no longer marked. Options matching defaultValue
            // before that point are still marked.
            if (currentValue != null && value != null && currentValue.equals(value)) {
                sb.append(" selected=\"selected\"");
                selected = true;
            } else if (defaultValue != null && !selected && value != null && defaultValue.equals(value)) {
                sb.append(" selected=\"selected\"");
            }
            sb.append(">" + escapeHtml(name) + "</option>\n");
        }
        // An IOException from writing is rethrown as a JspException so the JSP engine handles it
        // as a tag failure.
        try {
            this.write(sb.toString());
        } catch (IOException io) {
            throw new JspException(io);
        }
        return super.doStartTag();
    }

    /**
     * Replaces the five HTML-special characters with entities, so "a<b" becomes "a&lt;b"; null
     * passes through as null.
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

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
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

    public String getNameDelimer() {
        return nameDelimer;
    }

    public void setNameDelimer(String nameDelimer) {
        this.nameDelimer = nameDelimer;
    }

    public String getValueDelimer() {
        return valueDelimer;
    }

    public void setValueDelimer(String valueDelimer) {
        this.valueDelimer = valueDelimer;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

}
