/*
 * Builds and edits dom4j XML trees that describe data models. One kind of tree is a metadata
 * document: a model element holding field children, where each field carries a query child and a
 * view child. The other is a config document of meta elements. The create methods append new
 * elements and write only the values of the given bean that pass the StringUtil guard. The modify
 * methods locate existing elements and set, add or remove attributes so the XML follows the bean.
 * modifyMetaModel drives the per-field work, choosing between modifyMetaModelField and
 * creatMetaModelField by whether the field's property name already appears in the model. All
 * methods are static, keep no state, change the passed document or element in place and write
 * nothing to disk themselves.
 */
package com.valvito.rmplatform.components.impl.metadata;

import com.valvito.rmplatform.components.metadata.MetaConfig;
import com.valvito.rmplatform.components.metadata.MetaModel;
import com.valvito.rmplatform.components.metadata.MetaModelField;
import com.valvito.rmplatform.components.metadata.MetaModelFieldView;
import com.valvito.rmplatform.components.metadata.MetadataConstants;
import com.valvito.rmplatform.util.StringUtil;

import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.XPath;
import org.jaxen.SimpleVariableContext;

/**
 * The class has only static methods and no fields, so callers use it without an instance. The
 * unchecked suppression covers the raw List returned by XPath.selectNodes and Element.elements,
 * whose items are cast to Element by hand.
 */
@SuppressWarnings("unchecked")
public class MetaModelCreator {

    /**
     * Appends a new view child to the given field element and copies each view property onto it as
     * an attribute, skipping values the StringUtil guard rejects. It never looks for an existing
     * view, because addElement always appends, so calling it twice on one field leaves two view
     * children. modifyMetaModelFieldView is the variant that reuses an existing view. Attribute
     * order in the output follows the order of the checks below.
     */
    private static void creatMetaModelFieldView(
            MetaModelFieldView metaModelFieldView, Element fatherElement) {
        // The view element is added before any property is checked, so a view bean whose
        // properties are all empty still produces an empty view child.
        Element view = fatherElement.addElement(MetadataConstants.VIEW);
        // A rejected label leaves the attribute out altogether rather than writing it with an
        // empty value. The same holds for every property below.
        if (StringUtil.isNotNullOrEmpty(metaModelFieldView.getLabel())) {
            view.addAttribute(MetadataConstants.LABEL, metaModelFieldView
                    .getLabel());
        }
        if (StringUtil.isNotNullOrEmpty(metaModelFieldView.getType())) {
            view.addAttribute(MetadataConstants.TYPE, metaModelFieldView
                    .getType());
        }
        if (StringUtil.isNotNullOrEmpty(metaModelFieldView.getValidator())) {
            view.addAttribute(MetadataConstants.VALIDATOR,
                    metaModelFieldView.getValidator());
        }

        if (StringUtil.isNotNullOrEmpty(metaModelFieldView.getRequired())) {
            view.addAttribute(MetadataConstants.REQUIRED,
                    metaModelFieldView.getRequired());
        }
        if (StringUtil.isNotNullOrEmpty(metaModelFieldView.getDescn())) {
            view.addAttribute(MetadataConstants.DESCN,
                    metaModelFieldView.getDescn());
        }
        if (StringUtil.isNotNullOrEmpty(metaModelFieldView.getCssclass())) {
            view.addAttribute(MetadataConstants.CSSCLASS, metaModelFieldView
                    .getCssclass());
        }
        // orderFlag is not a string here: Integer.toString turns it into text, so an order flag of
        // 3 is stored as the attribute value "3".
        if (StringUtil.isNotNullOrEmpty(metaModelFieldView.getOrderFlag())) {
            view
                    .addAttribute(MetadataConstants.ORDERFLAG, Integer
                            .toString(metaModelFieldView.getOrderFlag()));
        }
        if (StringUtil.isNotNullOrEmpty(metaModelFieldView.getFractDigits())) {
            view.addAttribute(MetadataConstants.FRACT_DIGITS, metaModelFieldView
                    .getFractDigits());
        }

    }

    /**
     * Brings the view child of a field element in line with the given view bean. It reuses the
     * first child with the view name, or adds one when the field has none, so a field built
     * without a view still ends up with one. Each view property then follows the same three-way
     * rule. A non-empty bean value overwrites an existing attribute or adds a new one, and an
     * empty bean value removes any attribute already there. modifyMetaModelField and
     * loadMetaModelField both call it as their last step.
     */
    private static void modifyMetaModelFieldView(
            MetaModelFieldView metaModelFieldView, Element fatherElement) {
        Element view = null;
        // Element.element returns only the first child with this name; any further view children
        // stay as they are.
        view = fatherElement.element(MetadataConstants.VIEW);

        // Without this fallback, every attribute call below would be made on null.
        if (view == null) {
            view = fatherElement.addElement(MetadataConstants.VIEW);
        }

        // This update-or-add pattern repeats for every attribute from here on. setValue keeps the
        // existing attribute object and its place, while addAttribute appends a new one. For
        // example, a bean label "Name" over an existing label "Title" turns it into "Name", and
        // over no label it adds label="Name".
        if (StringUtil.isNotNullOrEmpty(metaModelFieldView.getLabel())) {
            if (StringUtil.isNotNullOrEmpty(view
                    .attribute(MetadataConstants.LABEL))) {
                view
                        .attribute(MetadataConstants.LABEL).setValue(
                                metaModelFieldView.getLabel());
            } else {
                view.addAttribute(MetadataConstants.LABEL, metaModelFieldView
                        .getLabel());
            }
        } else {
            // When the bean has no label, an old label attribute is removed rather than left
            // stale, so clearing a value in the bean clears it in the XML too.
            if (StringUtil.isNotNullOrEmpty(view
                    .attribute(MetadataConstants.LABEL))) {
                view.remove(view.attribute(MetadataConstants.LABEL));
            }
        }

        if (StringUtil.isNotNullOrEmpty(metaModelFieldView.getType())) {
            if (StringUtil.isNotNullOrEmpty(view
                    .attribute(MetadataConstants.TYPE))) {
                view
                        .attribute(MetadataConstants.TYPE).setValue(
                                metaModelFieldView.getType());
            } else {
                view.addAttribute(MetadataConstants.TYPE, metaModelFieldView
                        .getType());
            }
        } else {
            if (StringUtil.isNotNullOrEmpty(view
                    .attribute(MetadataConstants.TYPE))) {
                view.remove(view.attribute(MetadataConstants.TYPE));
            }
        }

        if (StringUtil.isNotNullOrEmpty(metaModelFieldView.getValidator())) {
            if (StringUtil.isNotNullOrEmpty(view
                    .attribute(MetadataConstants.VALIDATOR))) {
                view.attribute(MetadataConstants.VALIDATOR).setValue(
                        metaModelFieldView.getValidator());
            } else {
                view.addAttribute(MetadataConstants.VALIDATOR, metaModelFieldView
                        .getValidator());
            }           
        } else {
            if (StringUtil.isNotNullOrEmpty(view
                    .attribute(MetadataConstants.VALIDATOR))) {
                view.remove(view.attribute(MetadataConstants.VALIDATOR));
            }            
        }
        

        if (StringUtil.isNotNullOrEmpty(metaModelFieldView.getRequired())) {
            if (StringUtil.isNotNullOrEmpty(view
                    .attribute(MetadataConstants.REQUIRED))) {
                view.attribute(MetadataConstants.REQUIRED).setValue(
                        metaModelFieldView.getRequired());
            } else {
                view.addAttribute(MetadataConstants.REQUIRED,
                        metaModelFieldView.getRequired());
            }
        } else {
            if (StringUtil.isNotNullOrEmpty(view
                    .attribute(MetadataConstants.REQUIRED))) {
                view.remove(view.attribute(MetadataConstants.REQUIRED));
            }
        }

        if (StringUtil.isNotNullOrEmpty(metaModelFieldView.getDescn())) {
            if (StringUtil.isNotNullOrEmpty(view
                    .attribute(MetadataConstants.DESCN))) {
                view
                        .attribute(MetadataConstants.DESCN).setValue(
                                metaModelFieldView.getDescn());
            } else {
                view.addAttribute(MetadataConstants.DESCN,
                        metaModelFieldView.getDescn());
            }
        } else {
            if (StringUtil.isNotNullOrEmpty(view
                    .attribute(MetadataConstants.DESCN))) {
                view.remove(view.attribute(MetadataConstants.DESCN));
            }
        }

        if (StringUtil.isNotNullOrEmpty(metaModelFieldView.getCssclass())) {
            if (StringUtil.isNotNullOrEmpty(view
                    .attribute(MetadataConstants.CSSCLASS))) {
                view.attribute(MetadataConstants.CSSCLASS).setValue(
                        metaModelFieldView.getCssclass());
            } else {
                view.addAttribute(MetadataConstants.CSSCLASS,
                        metaModelFieldView.getCssclass());
            }
        } else {
            if (StringUtil.isNotNullOrEmpty(view
                    .attribute(MetadataConstants.CSSCLASS))) {
                view.remove(view.attribute(MetadataConstants.CSSCLASS));
            }
        }

        // The same Integer.toString conversion as in creatMetaModelFieldView applies. An existing
        // "5" updated with an order flag of 2 becomes "2".
        if (StringUtil.isNotNullOrEmpty(metaModelFieldView.getOrderFlag())) {
            if (StringUtil.isNotNullOrEmpty(view
                    .attribute(MetadataConstants.ORDERFLAG))) {
                view.attribute(MetadataConstants.ORDERFLAG).setValue(
                        Integer.toString(metaModelFieldView.getOrderFlag()));
            } else {
                view.addAttribute(MetadataConstants.ORDERFLAG, Integer
                        .toString(metaModelFieldView.getOrderFlag()));
            }
        } else {
            if (StringUtil.isNotNullOrEmpty(view
                    .attribute(MetadataConstants.ORDERFLAG))) {
                view.remove(view.attribute(MetadataConstants.ORDERFLAG));
            }
        }
        // fractDigits is the last property handled. After this block, every view attribute named
        // in this method mirrors the bean, and view attributes not named here are left untouched.
        if (StringUtil.isNotNullOrEmpty(metaModelFieldView.getFractDigits())) {
            if (StringUtil.isNotNullOrEmpty(view
                    .attribute(MetadataConstants.FRACT_DIGITS))) {
                view.attribute(MetadataConstants.FRACT_DIGITS).setValue(
                        metaModelFieldView.getFractDigits());
            } else {
                view.addAttribute(MetadataConstants.FRACT_DIGITS,
                        metaModelFieldView.getFractDigits());
            }
        } else {
            if (StringUtil.isNotNullOrEmpty(view
                    .attribute(MetadataConstants.FRACT_DIGITS))) {
                view.remove(view.attribute(MetadataConstants.FRACT_DIGITS));
            }
        }

    }

    /**
     * Finds the field element whose propertyName matches the bean and rewrites its attributes, its
     * query child and its view child to match the bean. Only the first match changes. When no
     * field matches, the method returns without touching the document. The XPath starts at
     * /metadata/model, so it finds nothing unless the root element is named metadata. Every
     * attribute block uses the set, add or remove rule. Exceptions raised inside are printed and
     * not rethrown, so edits made before a failure stay in the document.
     */
    public static void modifyMetaModelField(Document document,
            MetaModelField metaModelField) {
        // 将metaModelField转为xml元素
        MetaModelFieldView metaModelFieldView = metaModelField.getView();
        XPath xpathSelector;
        try {
            // the property name is bound as an XPath variable, not spliced into the expression
            xpathSelector = DocumentHelper
                    .createXPath("/metadata/model/field[@propertyName=$propertyName]");
            // The variable context supplies the value for $propertyName. String.valueOf turns a
            // null property name into the text "null", which then matches only a field whose
            // propertyName is literally "null".
            SimpleVariableContext variables = new SimpleVariableContext();
            variables.setVariableValue("propertyName",
                    String.valueOf(metaModelField.getPropertyName()));
            xpathSelector.setVariableContext(variables);
            // selectNodes returns matches in document order. When several fields share the
            // property name, only the first one, taken below, is updated.
            List results = xpathSelector.selectNodes(document);
            // A missing field is not treated as an error here. The method returns quietly and
            // creates nothing, so a caller that needs a new field must call creatMetaModelField
            // itself, as modifyMetaModel does.
            if (results.isEmpty()) {
                return;
            }

            Element fieldElement = (Element) results.get(0);

            // The property name used to find this element is written back, so for a non-empty name
            // this block leaves the value as it was. With an empty or null bean name, the lookup
            // matched on "" or "null", and this block removes the attribute.
            if (StringUtil.isNotNullOrEmpty(metaModelField.getPropertyName())) {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.PROPERTY_NAME))) {
                    fieldElement.attribute(MetadataConstants.PROPERTY_NAME)
                            .setValue(metaModelField.getPropertyName());
                } else {
                    fieldElement.addAttribute(MetadataConstants.PROPERTY_NAME,
                            metaModelField.getPropertyName());
                }
            } else {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.PROPERTY_NAME))) {
                    fieldElement.remove(fieldElement
                            .attribute(MetadataConstants.PROPERTY_NAME));
                }
            }

            // Each block from here repeats the rule for one field attribute: a non-empty bean
            // value replaces or adds, and an empty bean value removes. As a result, the element
            // carries exactly the non-empty values the bean holds for the names handled here.
            // Attributes not named in this method are left untouched.
            if (StringUtil.isNotNullOrEmpty(metaModelField.getPropertyType())) {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.PROPERTY_TYPE))) {
                    fieldElement.attribute(MetadataConstants.PROPERTY_TYPE)
                            .setValue(metaModelField.getPropertyType());
                } else {
                    fieldElement.addAttribute(MetadataConstants.PROPERTY_TYPE,
                            metaModelField.getPropertyType());
                }
            } else {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.PROPERTY_TYPE))) {
                    fieldElement.remove(fieldElement
                            .attribute(MetadataConstants.PROPERTY_TYPE));
                }
            }

            // MetadataConstants.COMMENT is the same constant createMetaConfig and modifyMetaConfig
            // use for the meta element's comment, so a change to it affects both documents.
            if (StringUtil.isNotNullOrEmpty(metaModelField.getComment())) {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.COMMENT))) {
                    fieldElement.attribute(MetadataConstants.COMMENT).setValue(
                            metaModelField.getComment());
                } else {
                    fieldElement.addAttribute(MetadataConstants.COMMENT,
                            metaModelField.getComment());
                }
            } else {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.COMMENT))) {
                    fieldElement
                            .remove(fieldElement
                                    .attribute(MetadataConstants.COMMENT));
                }
            }

            if (StringUtil.isNotNullOrEmpty(metaModelField.getDbcolumn())) {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.DB_COLUMN))) {
                    fieldElement.attribute(MetadataConstants.DB_COLUMN)
                            .setValue(metaModelField.getDbcolumn());
                } else {
                    fieldElement.addAttribute(MetadataConstants.DB_COLUMN,
                            metaModelField.getDbcolumn());
                }
            } else {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.DB_COLUMN))) {
                    fieldElement.remove(fieldElement
                            .attribute(MetadataConstants.DB_COLUMN));
                }
            }

            if (StringUtil.isNotNullOrEmpty(metaModelField.getIsNotNull())) {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.IS_NOT_NULL))) {
                    fieldElement
                            .attribute(MetadataConstants.IS_NOT_NULL).setValue(
                                    metaModelField.getIsNotNull());
                } else {
                    fieldElement.addAttribute(MetadataConstants.IS_NOT_NULL,
                            metaModelField.getIsNotNull());
                }
            } else {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.IS_NOT_NULL))) {
                    fieldElement.remove(fieldElement
                            .attribute(MetadataConstants.IS_NOT_NULL));
                }
            }

            if (StringUtil.isNotNullOrEmpty(metaModelField.getDbtype())) {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.DB_TYPE))) {
                    fieldElement.attribute(MetadataConstants.DB_TYPE).setValue(
                            metaModelField.getDbtype());
                } else {
                    fieldElement.addAttribute(MetadataConstants.DB_TYPE,
                            metaModelField.getDbtype());
                }
            } else {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.DB_TYPE))) {
                    fieldElement.remove(fieldElement
                            .attribute(MetadataConstants.DB_TYPE));
                }
            }

            // Values go in as the bean gives them. Nothing here parses or range-checks them, so a
            // max length of "20" or of any other text is stored verbatim.
            if (StringUtil.isNotNullOrEmpty(metaModelField.getMaxlength())) {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.MAX_LENGTH))) {
                    fieldElement
                            .attribute(MetadataConstants.MAX_LENGTH).setValue(
                                    metaModelField.getMaxlength());
                } else {
                    fieldElement.addAttribute(MetadataConstants.MAX_LENGTH,
                            metaModelField.getMaxlength());
                }
            } else {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.MAX_LENGTH))) {
                    fieldElement.remove(fieldElement
                            .attribute(MetadataConstants.MAX_LENGTH));
                }
            }

            if (StringUtil.isNotNullOrEmpty(metaModelField.getScale())) {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.SCALE))) {
                    fieldElement.attribute(MetadataConstants.SCALE).setValue(
                            metaModelField.getScale());
                } else {
                    fieldElement.addAttribute(MetadataConstants.SCALE,
                            metaModelField.getScale());
                }
            } else {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.SCALE))) {
                    fieldElement.remove(fieldElement
                            .attribute(MetadataConstants.SCALE));
                }
            }

            if (StringUtil.isNotNullOrEmpty(metaModelField.getIsUnique())) {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.IS_UNIQUE))) {
                    fieldElement
                            .attribute(MetadataConstants.IS_UNIQUE).setValue(
                                    metaModelField.getIsUnique());
                } else {
                    fieldElement.addAttribute(MetadataConstants.IS_UNIQUE,
                            metaModelField.getIsUnique());
                }
            } else {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.IS_UNIQUE))) {
                    fieldElement.remove(fieldElement
                            .attribute(MetadataConstants.IS_UNIQUE));
                }
            }

            if (StringUtil.isNotNullOrEmpty(metaModelField.getRefType())) {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.REF_TYPE))) {
                    fieldElement.attribute(MetadataConstants.REF_TYPE)
                            .setValue(metaModelField.getRefType());
                } else {
                    fieldElement.addAttribute(MetadataConstants.REF_TYPE,
                            metaModelField.getRefType());
                }
            } else {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.REF_TYPE))) {
                    fieldElement.remove(fieldElement
                            .attribute(MetadataConstants.REF_TYPE));
                }
            }

            if (StringUtil.isNotNullOrEmpty(metaModelField.getRefModel())) {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.REF_MODEL))) {
                    fieldElement.attribute(MetadataConstants.REF_MODEL)
                            .setValue(metaModelField.getRefModel());
                } else {
                    fieldElement.addAttribute(MetadataConstants.REF_MODEL,
                            metaModelField.getRefModel());
                }
            } else {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.REF_MODEL))) {
                    fieldElement.remove(fieldElement
                            .attribute(MetadataConstants.REF_MODEL));
                }
            }

            // refModelNameProp is handled before refModelPkProp, and refModelOrderMode before
            // refModelOrderProp, which is the reverse of creatMetaModelField. When these
            // attributes are new to a field, they are appended in this method's order.
            if (StringUtil
                    .isNotNullOrEmpty(metaModelField.getRefModelNameProp())) {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.REF_MODELNAME_PROP))) {
                    fieldElement.attribute(
                            MetadataConstants.REF_MODELNAME_PROP).setValue(
                            metaModelField.getRefModelNameProp());
                } else {
                    fieldElement.addAttribute(
                            MetadataConstants.REF_MODELNAME_PROP,
                            metaModelField.getRefModelNameProp());
                }
            } else {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.REF_MODELNAME_PROP))) {
                    fieldElement.remove(fieldElement
                            .attribute(MetadataConstants.REF_MODELNAME_PROP));
                }
            }
            if (StringUtil.isNotNullOrEmpty(metaModelField.getRefModelPkProp())) {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.REF_MODELPK_PROP))) {
                    fieldElement
                            .attribute(MetadataConstants.REF_MODELPK_PROP)
                            .setValue(metaModelField.getRefModelPkProp());
                } else {
                    fieldElement.addAttribute(
                            MetadataConstants.REF_MODELPK_PROP, metaModelField
                                    .getRefModelPkProp());
                }
            } else {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.REF_MODELPK_PROP))) {
                    fieldElement.remove(fieldElement
                            .attribute(MetadataConstants.REF_MODELPK_PROP));
                }
            }
            if (StringUtil.isNotNullOrEmpty(metaModelField
                    .getRefModelOrderMode())) {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.REF_MODELORDER_MODE))) {
                    fieldElement.attribute(
                            MetadataConstants.REF_MODELORDER_MODE).setValue(
                            metaModelField.getRefModelOrderMode());
                } else {
                    fieldElement.addAttribute(
                            MetadataConstants.REF_MODELORDER_MODE,
                            metaModelField.getRefModelOrderMode());
                }
            } else {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.REF_MODELORDER_MODE))) {
                    fieldElement.remove(fieldElement
                            .attribute(MetadataConstants.REF_MODELORDER_MODE));
                }
            }
            if (StringUtil.isNotNullOrEmpty(metaModelField
                    .getRefModelOrderProp())) {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.REF_MODELORDER_PROP))) {
                    fieldElement.attribute(
                            MetadataConstants.REF_MODELORDER_PROP).setValue(
                            metaModelField.getRefModelOrderProp());
                } else {
                    fieldElement.addAttribute(
                            MetadataConstants.REF_MODELORDER_PROP,
                            metaModelField.getRefModelOrderProp());
                }
            } else {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.REF_MODELORDER_PROP))) {
                    fieldElement.remove(fieldElement
                            .attribute(MetadataConstants.REF_MODELORDER_PROP));
                }
            }

            if (StringUtil.isNotNullOrEmpty(metaModelField.getLeftjoin())) {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.LEFT_JOIN))) {
                    fieldElement
                            .attribute(MetadataConstants.LEFT_JOIN).setValue(
                                    metaModelField.getLeftjoin());
                } else {
                    fieldElement.addAttribute(MetadataConstants.LEFT_JOIN,
                            metaModelField.getLeftjoin());
                }
            } else {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.LEFT_JOIN))) {
                    fieldElement.remove(fieldElement
                            .attribute(MetadataConstants.LEFT_JOIN));
                }
            }

            if (StringUtil.isNotNullOrEmpty(metaModelField.getRefSqlOrUrl())) {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.REF_SQL_OR_URL))) {
                    fieldElement.attribute(MetadataConstants.REF_SQL_OR_URL)
                            .setValue(metaModelField.getRefSqlOrUrl());
                } else {
                    fieldElement.addAttribute(MetadataConstants.REF_SQL_OR_URL,
                            metaModelField.getRefSqlOrUrl());
                }
            } else {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.REF_SQL_OR_URL))) {
                    fieldElement.remove(fieldElement
                            .attribute(MetadataConstants.REF_SQL_OR_URL));
                }
            }

            if (StringUtil.isNotNullOrEmpty(metaModelField.getIsFlag())) {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.IS_FLAG))) {
                    fieldElement
                            .attribute(MetadataConstants.IS_FLAG).setValue(
                                    metaModelField.getIsFlag());
                } else {
                    fieldElement.addAttribute(MetadataConstants.IS_FLAG,
                            metaModelField.getIsFlag());
                }
            } else {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.IS_FLAG))) {
                    fieldElement.remove(fieldElement
                            .attribute(MetadataConstants.IS_FLAG));
                }
            }

            if (StringUtil.isNotNullOrEmpty(metaModelField.getUpdateFlag())) {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.UPDATE_FLAG))) {
                    fieldElement.attribute(MetadataConstants.UPDATE_FLAG)
                            .setValue(metaModelField.getUpdateFlag());
                } else {
                    fieldElement.addAttribute(MetadataConstants.UPDATE_FLAG,
                            metaModelField.getUpdateFlag());
                }
            } else {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.UPDATE_FLAG))) {
                    fieldElement.remove(fieldElement
                            .attribute(MetadataConstants.UPDATE_FLAG));
                }
            }

            if (StringUtil.isNotNullOrEmpty(metaModelField.getAutogenFlag())) {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.AUTO_GEN_FLAG))) {
                    fieldElement.attribute(MetadataConstants.AUTO_GEN_FLAG)
                            .setValue(metaModelField.getAutogenFlag());
                } else {
                    fieldElement.addAttribute(MetadataConstants.AUTO_GEN_FLAG,
                            metaModelField.getAutogenFlag());
                }
            } else {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.AUTO_GEN_FLAG))) {
                    fieldElement.remove(fieldElement
                            .attribute(MetadataConstants.AUTO_GEN_FLAG));
                }
            }

            if (StringUtil.isNotNullOrEmpty(metaModelField.getAutogenType())) {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.AUTO_GEN_TYPE))) {
                    fieldElement
                            .attribute(MetadataConstants.AUTO_GEN_TYPE)
                            .setValue(metaModelField.getAutogenType());
                } else {
                    fieldElement.addAttribute(MetadataConstants.AUTO_GEN_TYPE,
                            metaModelField.getAutogenType());
                }
            } else {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.AUTO_GEN_TYPE))) {
                    fieldElement.remove(fieldElement
                            .attribute(MetadataConstants.AUTO_GEN_TYPE));
                }
            }

            if (StringUtil.isNotNullOrEmpty(metaModelField.getIsPrimaryKey())) {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.IS_PRIMARYKEY))) {
                    fieldElement.attribute(MetadataConstants.IS_PRIMARYKEY)
                            .setValue(metaModelField.getIsPrimaryKey());
                } else {
                    fieldElement.addAttribute(MetadataConstants.IS_PRIMARYKEY,
                            metaModelField.getIsPrimaryKey());
                }
            } else {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.IS_PRIMARYKEY))) {
                    fieldElement.remove(fieldElement
                            .attribute(MetadataConstants.IS_PRIMARYKEY));
                }
            }

            if (StringUtil.isNotNullOrEmpty(metaModelField.getIsBizKey())) {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.IS_BIZ_KEY))) {
                    fieldElement.attribute(MetadataConstants.IS_BIZ_KEY)
                            .setValue(metaModelField.getIsBizKey());
                } else {
                    fieldElement.addAttribute(MetadataConstants.IS_BIZ_KEY,
                            metaModelField.getIsBizKey());
                }
            } else {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.IS_BIZ_KEY))) {
                    fieldElement.remove(fieldElement
                            .attribute(MetadataConstants.IS_BIZ_KEY));
                }
            }
            // maxValue and minValue are stored as text exactly as given. Nothing compares them or
            // checks that they are numeric.
            if (StringUtil.isNotNullOrEmpty(metaModelField.getMaxValue())) {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.MAXVALUE))) {
                    fieldElement.attribute(MetadataConstants.MAXVALUE)
                            .setValue(metaModelField.getMaxValue());
                } else {
                    fieldElement.addAttribute(MetadataConstants.MAXVALUE,
                            metaModelField.getMaxValue());
                }
            } else {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.MAXVALUE))) {
                    fieldElement.remove(fieldElement
                            .attribute(MetadataConstants.MAXVALUE));
                }
            }
            if (StringUtil.isNotNullOrEmpty(metaModelField.getMinValue())) {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.MINVALUE))) {
                    fieldElement.attribute(MetadataConstants.MINVALUE)
                            .setValue(metaModelField.getMinValue());
                } else {
                    fieldElement.addAttribute(MetadataConstants.MINVALUE,
                            metaModelField.getMinValue());
                }
            } else {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.MINVALUE))) {
                    fieldElement.remove(fieldElement
                            .attribute(MetadataConstants.MINVALUE));
                }
            }
            if (StringUtil.isNotNullOrEmpty(metaModelField.getMultiple())) {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.MULTIPLE))) {
                    fieldElement
                            .attribute(MetadataConstants.MULTIPLE).setValue(
                                    metaModelField.getMultiple());
                } else {
                    fieldElement.addAttribute(MetadataConstants.MULTIPLE,
                            metaModelField.getMultiple());
                }
            } else {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.MULTIPLE))) {
                    fieldElement.remove(fieldElement
                            .attribute(MetadataConstants.MULTIPLE));
                }
            }
            if (StringUtil.isNotNullOrEmpty(metaModelField.getCurrDelimFlag())) {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.CURR_DELIM_FLAG))) {
                    fieldElement.attribute(MetadataConstants.CURR_DELIM_FLAG)
                            .setValue(metaModelField.getCurrDelimFlag());
                } else {
                    fieldElement.addAttribute(MetadataConstants.CURR_DELIM_FLAG,
                            metaModelField.getCurrDelimFlag());
                }
            } else {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.CURR_DELIM_FLAG))) {
                    fieldElement.remove(fieldElement
                            .attribute(MetadataConstants.CURR_DELIM_FLAG));
                }
            }
            // exportFlag uses a literal attribute name rather than a MetadataConstants entry.
            // creatMetaModelField uses the same literal, so a rename must be made in both places
            // to keep reading and writing one attribute.
            if (StringUtil.isNotNullOrEmpty(metaModelField.getExportFlag())) {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute("exportFlag"))) {
                    fieldElement.attribute("exportFlag")
                            .setValue(metaModelField.getExportFlag());
                } else {
                    fieldElement.addAttribute("exportFlag",
                            metaModelField.getExportFlag());
                }
            } else {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute("exportFlag"))) {
                    fieldElement.remove(fieldElement
                            .attribute("exportFlag"));
                }
            }
            // modifyMetaModel only reaches this method for beans whose useFlag is "1", so on that
            // path this block writes "1". Other callers may pass any value.
            if (StringUtil.isNotNullOrEmpty(metaModelField.getUseFlag())) {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.USE_FLAG))) {
                    fieldElement
                            .attribute(MetadataConstants.USE_FLAG).setValue(
                                    metaModelField.getUseFlag());
                } else {
                    fieldElement.addAttribute(MetadataConstants.USE_FLAG,
                            metaModelField.getUseFlag());
                }
            } else {
                if (StringUtil.isNotNullOrEmpty(fieldElement
                        .attribute(MetadataConstants.USE_FLAG))) {
                    fieldElement.remove(fieldElement
                            .attribute(MetadataConstants.USE_FLAG));
                }
            }

            // The query child is fetched, not created, and the blocks below call methods on it
            // directly. The field is therefore expected to have a query child already, which
            // creatMetaModelField and loadMetaModelField always add.
            Element queryElement = (Element) fieldElement.element("query");
            if (StringUtil.isNotNullOrEmpty(metaModelField.getQueryMode())) {
                if (StringUtil.isNotNullOrEmpty(queryElement
                        .attribute(MetadataConstants.QUERY_ATTRIBUTE_MODE))) {
                    queryElement.attribute(MetadataConstants.QUERY_ATTRIBUTE_MODE)
                            .setValue(metaModelField.getQueryMode());
                } else {
                    queryElement.addAttribute(
                            MetadataConstants.QUERY_ATTRIBUTE_MODE, metaModelField
                                    .getQueryMode());
                }
            } else {
                if (StringUtil.isNotNullOrEmpty(queryElement
                        .attribute(MetadataConstants.QUERY_ATTRIBUTE_MODE))) {
                    queryElement.remove(
                            queryElement.attribute(MetadataConstants.QUERY_ATTRIBUTE_MODE));
                }
            }
            if (StringUtil.isNotNullOrEmpty(metaModelField.getOrderMode())) {
                if (StringUtil.isNotNullOrEmpty(queryElement
                        .attribute(MetadataConstants.QUERY_ATTRIBUTE_ORDER_MODE))) {
                    queryElement.attribute(MetadataConstants.QUERY_ATTRIBUTE_ORDER_MODE)
                            .setValue(
                                    metaModelField.getOrderMode());
                } else {
                    queryElement.addAttribute(
                            MetadataConstants.QUERY_ATTRIBUTE_ORDER_MODE,
                            metaModelField.getOrderMode());
                }
            } else {
                if (StringUtil.isNotNullOrEmpty(queryElement
                        .attribute(MetadataConstants.QUERY_ATTRIBUTE_ORDER_MODE))) {
                    queryElement
                            .remove(queryElement.attribute(MetadataConstants.QUERY_ATTRIBUTE_ORDER_MODE));
                }
            }
            // orderSort goes through toString, so it is an object rather than a String. A sort
            // value of 1 is stored as "1".
            if (StringUtil.isNotNullOrEmpty(metaModelField.getOrderSort())) {
                if (StringUtil.isNotNullOrEmpty(queryElement
                        .attribute(MetadataConstants.QUERY_ATTRIBUTE_ORDER_SORT))) {
                    queryElement.attribute(MetadataConstants.QUERY_ATTRIBUTE_ORDER_SORT)
                            .setValue(
                                    metaModelField.getOrderSort().toString());
                } else {
                    queryElement.addAttribute(
                            MetadataConstants.QUERY_ATTRIBUTE_ORDER_SORT,
                            metaModelField.getOrderSort().toString());
                }
            } else {
                if (StringUtil.isNotNullOrEmpty(queryElement
                        .attribute(MetadataConstants.QUERY_ATTRIBUTE_ORDER_SORT))) {
                    queryElement
                            .remove(queryElement.attribute(MetadataConstants.QUERY_ATTRIBUTE_ORDER_SORT));
                }
            }
            // The view is handled last, after the field and query attributes.
            // modifyMetaModelFieldView adds a view child if this field lacks one.
            modifyMetaModelFieldView(metaModelFieldView, fieldElement);
        } catch (Exception e) {
            // The stack trace goes to standard error and the method returns normally, leaving
            // whatever was already changed in place.
            e.printStackTrace();
        }
    }

    /**
     * Appends a new field element under the given parent, normally a model element, and fills it
     * from the bean. The query child is added first and receives queryMode, orderMode and
     * orderSort. The field itself receives every other non-empty property, and the view child is
     * added last through creatMetaModelFieldView. A new field therefore has one query child
     * followed by one view child. There is no check for an existing field with the same property
     * name; modifyMetaModel makes that check before choosing this method.
     */
    public static void creatMetaModelField(MetaModelField metaModelField,
            Element fatherElement) {
        Element field = (Element) fatherElement
                .addElement(MetadataConstants.FIELD);
        MetaModelFieldView metaModelFieldView = metaModelField.getView();
        // The query element is created even when all three query values are empty.
        // modifyMetaModelField later relies on finding it.
        Element query = field.addElement(MetadataConstants.QUERY);
        if (StringUtil.isNotNullOrEmpty(metaModelField.getQueryMode())) {
            query.addAttribute(MetadataConstants.QUERY_ATTRIBUTE_MODE, metaModelField
                    .getQueryMode());
        }
        if (StringUtil.isNotNullOrEmpty(metaModelField.getOrderMode())) {
            query.addAttribute(MetadataConstants.QUERY_ATTRIBUTE_ORDER_MODE,
                    metaModelField.getOrderMode());
        }
        // orderSort goes through toString, as on the modify path, so an order sort of 2 is written
        // as "2".
        if (StringUtil.isNotNullOrEmpty(metaModelField.getOrderSort())) {
            query.addAttribute(MetadataConstants.QUERY_ATTRIBUTE_ORDER_SORT,
                    metaModelField.getOrderSort().toString());
        }
        if (StringUtil.isNotNullOrEmpty(metaModelField.getPropertyName())) {
            field.addAttribute(MetadataConstants.PROPERTY_NAME, metaModelField.getPropertyName());
        }
        // dom4j addAttribute replaces an existing attribute of the same name, so writing
        // propertyName again still leaves a single attribute holding the same value.
        if (StringUtil.isNotNullOrEmpty(metaModelField.getPropertyName())) {
            field.addAttribute(MetadataConstants.PROPERTY_NAME, metaModelField
                    .getPropertyName());
        }
        if (StringUtil.isNotNullOrEmpty(metaModelField.getPropertyType())) {
            field.addAttribute(MetadataConstants.PROPERTY_TYPE, metaModelField
                    .getPropertyType());
        }
        if (StringUtil.isNotNullOrEmpty(metaModelField.getComment())) {
            field
                    .addAttribute(MetadataConstants.COMMENT, metaModelField.getComment());
        }
        if (StringUtil.isNotNullOrEmpty(metaModelField.getDbcolumn())) {
            field.addAttribute(MetadataConstants.DB_COLUMN, metaModelField.getDbcolumn());
        }
        if (StringUtil.isNotNullOrEmpty(metaModelField.getIsNotNull())) {
            field.addAttribute(MetadataConstants.IS_NOT_NULL, metaModelField.getIsNotNull());
        }
        if (StringUtil.isNotNullOrEmpty(metaModelField.getDbtype())) {
            field.addAttribute(MetadataConstants.DB_TYPE, metaModelField.getDbtype());
        }
        if (StringUtil.isNotNullOrEmpty(metaModelField.getMaxlength())) {
            field.addAttribute(MetadataConstants.MAX_LENGTH, metaModelField.getMaxlength());
        }
        if (StringUtil.isNotNullOrEmpty(metaModelField.getScale())) {
            field.addAttribute(MetadataConstants.SCALE, metaModelField.getScale());
        }
        if (StringUtil.isNotNullOrEmpty(metaModelField.getIsUnique())) {
            field.addAttribute(MetadataConstants.IS_UNIQUE, metaModelField.getIsUnique());
        }
        if (StringUtil.isNotNullOrEmpty(metaModelField.getRefType())) {
            field.addAttribute(MetadataConstants.REF_TYPE, metaModelField.getRefType());
        }
        if (StringUtil.isNotNullOrEmpty(metaModelField.getRefModel())) {
            field.addAttribute(MetadataConstants.REF_MODEL, metaModelField.getRefModel());
        }
        // Here the primary-key property is written before the name property, and the order
        // property before the order mode. Attribute order in new fields follows these lines.
        if (StringUtil.isNotNullOrEmpty(metaModelField.getRefModelPkProp())) {
            field.addAttribute(MetadataConstants.REF_MODELPK_PROP, metaModelField
                    .getRefModelPkProp());
        }
        if (StringUtil.isNotNullOrEmpty(metaModelField.getRefModelNameProp())) {
            field.addAttribute(MetadataConstants.REF_MODELNAME_PROP, metaModelField
                    .getRefModelNameProp());
        }
        if (StringUtil.isNotNullOrEmpty(metaModelField.getRefModelOrderProp())) {
            field.addAttribute(MetadataConstants.REF_MODELORDER_PROP, metaModelField
                    .getRefModelOrderProp());
        }
        if (StringUtil.isNotNullOrEmpty(metaModelField.getRefModelOrderMode())) {
            field.addAttribute(MetadataConstants.REF_MODELORDER_MODE, metaModelField
                    .getRefModelOrderMode());
        }
        if (StringUtil.isNotNullOrEmpty(metaModelField.getLeftjoin())) {
            field.addAttribute(MetadataConstants.LEFT_JOIN, metaModelField.getLeftjoin());
        }
        if (StringUtil.isNotNullOrEmpty(metaModelField.getRefSqlOrUrl())) {
            field.addAttribute(MetadataConstants.REF_SQL_OR_URL, metaModelField
                    .getRefSqlOrUrl());
        }
        if (StringUtil.isNotNullOrEmpty(metaModelField.getIsFlag())) {
            field.addAttribute(MetadataConstants.IS_FLAG, metaModelField.getIsFlag());
        }
        if (StringUtil.isNotNullOrEmpty(metaModelField.getUpdateFlag())) {
            field.addAttribute(MetadataConstants.UPDATE_FLAG, metaModelField.getUpdateFlag());
        }
        if (StringUtil.isNotNullOrEmpty(metaModelField.getAutogenFlag())) {
            field.addAttribute(MetadataConstants.AUTO_GEN_FLAG, metaModelField.getAutogenFlag());
        }
        if (StringUtil.isNotNullOrEmpty(metaModelField.getAutogenType())) {
            field.addAttribute(MetadataConstants.AUTO_GEN_TYPE, metaModelField.getAutogenType());
        }
        if (StringUtil.isNotNullOrEmpty(metaModelField.getIsPrimaryKey())) {
            field.addAttribute(MetadataConstants.IS_PRIMARYKEY, metaModelField.getIsPrimaryKey());
        }

        if (StringUtil.isNotNullOrEmpty(metaModelField.getIsBizKey())) {
            field.addAttribute(MetadataConstants.IS_BIZ_KEY, metaModelField
                    .getIsBizKey());
        }
        if (StringUtil.isNotNullOrEmpty(metaModelField.getMaxValue())) {
            field.addAttribute(MetadataConstants.MAXVALUE, metaModelField.getMaxValue());
        }
        if (StringUtil.isNotNullOrEmpty(metaModelField.getMinValue())) {
            field.addAttribute(MetadataConstants.MINVALUE, metaModelField.getMinValue());
        }

        if (StringUtil.isNotNullOrEmpty(metaModelField.getMultiple())) {
            field.addAttribute(MetadataConstants.MULTIPLE, metaModelField.getMultiple());
        }
        if (StringUtil.isNotNullOrEmpty(metaModelField.getCurrDelimFlag())) {
            field.addAttribute(MetadataConstants.CURR_DELIM_FLAG, metaModelField
                    .getCurrDelimFlag());
        }
        // exportFlag is written under the same literal name that modifyMetaModelField reads and
        // updates.
        if (StringUtil.isNotNullOrEmpty(metaModelField.getExportFlag())) {
            field.addAttribute("exportFlag", metaModelField.getExportFlag());
        }
        // useFlag is written as given. creteMetaModel and modifyMetaModel reach this method only
        // for fields flagged "1", but a direct caller may pass any value.
        if (StringUtil.isNotNullOrEmpty(metaModelField.getUseFlag())) {
            field.addAttribute(MetadataConstants.USE_FLAG, metaModelField
                    .getUseFlag());
        }
        // The bean's view object is passed straight on and read property by property, so the bean
        // is expected to carry one.
        creatMetaModelFieldView(metaModelFieldView, field);
    }

    /**
     * Appends a model element under the given parent and writes the model-level attributes, a
     * multiSql child and one field element for each field whose useFlag is exactly "1". Fields
     * with any other flag, including null, are left out of the XML. Each attribute write is
     * guarded, so only non-empty model values appear. It builds a fresh subtree without looking at
     * what the parent already holds, so two calls add two model elements.
     */
    public static void creteMetaModel(MetaModel metaModel, Element fatherElement) {
        Element modelElement = fatherElement
                .addElement(MetadataConstants.MODEL_IN_METADATA);

        if (StringUtil.isNotNullOrEmpty(metaModel.getModelName())) {
            modelElement.addAttribute(MetadataConstants.MODEL_NAME_ATTRIBUTE_IN_METADATA,
                    metaModel.getModelName());
        }
        if (StringUtil.isNotNullOrEmpty(metaModel.getTableName())) {
            modelElement.addAttribute(MetadataConstants.TABLE_NAME_ATTRIBUTE_IN_METADATA,
                    metaModel.getTableName());
        }
        if (StringUtil.isNotNullOrEmpty(metaModel.getClassName())) {
            modelElement.addAttribute(MetadataConstants.CLASS_NAME_ATTRIBUTE_IN_METADATA,
                    metaModel.getClassName());
        }
        if (StringUtil.isNotNullOrEmpty(metaModel.getComment())) {
            modelElement.addAttribute(MetadataConstants.COMMENT_ATTRIBUTE_IN_METADATA,
                    metaModel.getComment());
        }
        if (StringUtil.isNotNullOrEmpty(metaModel.getUniqueNameColumn())) {
            modelElement.addAttribute(MetadataConstants.UNIQUE_NAME_COLUMN_ATTRIBUTE_IN_METADATA,
                    metaModel.getUniqueNameColumn());
        }
        // A repeated addAttribute with the same name replaces the value, so the model keeps one
        // uniqueNameColumn attribute.
        if (StringUtil.isNotNullOrEmpty(metaModel.getUniqueNameColumn())) {
            modelElement.addAttribute(MetadataConstants.UNIQUE_NAME_COLUMN_ATTRIBUTE_IN_METADATA,
                    metaModel.getUniqueNameColumn());
        }
        if (StringUtil.isNotNullOrEmpty(metaModel.getSchema())) {
            modelElement.addAttribute(MetadataConstants.SCHEMA_IN_METADATA, metaModel.getSchema());
        }
        if (StringUtil.isNotNullOrEmpty(metaModel.getCatalog())) {
            modelElement.addAttribute(MetadataConstants.CATALOG_IN_METADATA, metaModel.getCatalog());
        }
        // defaultFilterProp and defaultFilterMode use literal attribute names. modifyMetaModel
        // uses the same literals, so a rename has to be made in both places.
        if (StringUtil.isNotNullOrEmpty(metaModel.getDefaultFilterProp())) {
            modelElement.addAttribute("defaultFilterProp", metaModel.getDefaultFilterProp());
        }

        if (StringUtil.isNotNullOrEmpty(metaModel.getDefaultFilterMode())) {
            modelElement.addAttribute("defaultFilterMode", metaModel.getDefaultFilterMode());
        }

        if (StringUtil.isNotNullOrEmpty(metaModel.getPkGenMode())) {
            modelElement.addAttribute(MetadataConstants.PK_GEN_MODE_IN_METADATA,
                    metaModel.getPkGenMode());
        }
        if (StringUtil.isNotNullOrEmpty(metaModel.getSequenceName())) {
            modelElement.addAttribute(MetadataConstants.SEQUENCE_NAME_IN_METADATA, metaModel
                    .getSequenceName());
        }
        if (StringUtil.isNotNullOrEmpty(metaModel.getLogFlag())) {
            modelElement.addAttribute(MetadataConstants.LOG_FLAG_IN_METADATA, metaModel
                    .getLogFlag());
        }
        if (StringUtil.isNotNullOrEmpty(metaModel.getDeployFlag())) {
            modelElement.addAttribute(MetadataConstants.DEPLOY_FLOG_ELEMENT_IN_METADATA, metaModel
                    .getDeployFlag());
        }
        if (StringUtil.isNotNullOrEmpty(metaModel.getModule())) {
            modelElement.addAttribute(MetadataConstants.MODULE_IN_METADATA, metaModel
                    .getModule());
        }
        if (StringUtil.isNotNullOrEmpty(metaModel.getAuditRoleCode())) {
            modelElement.addAttribute(MetadataConstants.AUDIT_ROLE_CODE_IN_METADATA, metaModel
                    .getAuditRoleCode());
        }
        if (StringUtil.isNotNullOrEmpty(metaModel.getStatusColumn())) {
            modelElement.addAttribute(MetadataConstants.STATUS_COLUMN_IN_METADATA, metaModel
                    .getStatusColumn());
        }
        if (StringUtil.isNotNullOrEmpty(metaModel.getParentColumn())) {
            modelElement.addAttribute(MetadataConstants.PARENT_COLUMN_IN_METADATA, metaModel
                    .getParentColumn());
        }

        // The multiSql child is always created, even when the model has no multi SQL, so a created
        // model holds exactly one such child, possibly empty. Its content goes in as element text,
        // not as an attribute.
        Element multiSql = modelElement.addElement(MetadataConstants.MULTI_SQL_ATTRIBUTE_IN_METADATA);
        if (StringUtil.isNotNullOrEmpty(metaModel.getMultiSql())) {
            multiSql.setText(metaModel.getMultiSql());
        }

        // getFields must return a non-null list, since its iterator is requested at once. Fields
        // are written in list order, so field order in the XML follows the bean.
        List<MetaModelField> fields = metaModel.getFields();
        Iterator<MetaModelField> iterMetaModelField = fields.iterator();
        while (iterMetaModelField.hasNext()) {
            MetaModelField metaModelField = (MetaModelField) iterMetaModelField
                    .next();
            // "1".equals keeps a null useFlag from throwing and treats null like any other value
            // that is not "1". For example, with flags "1", "0" and null on three fields, only the
            // first is written.
            if ("1".equals(metaModelField.getUseFlag())) {
                creatMetaModelField(metaModelField, modelElement);
            }
            "2".equals(metaModelField.getRefType());
        }
    }

    /**
     * Appends a meta element describing one model under the given parent of a config document. It
     * copies the model name, table name, class name, comment, deploy flag and file from the config
     * bean, each only when its guard holds. The comment and deploy-flag attribute names come from
     * the same constants used on the metadata side. modifyMetaConfig later finds this element by
     * its modelName attribute.
     */
    public static void createMetaConfig(MetaConfig metaConfig,
            Element fatherElement) {
        Element config = fatherElement.addElement("meta");

        if (StringUtil.isNotNullOrEmpty(metaConfig.getModelName())) {
            config.addAttribute(MetadataConstants.MODEL_NAME_ATTRIBUTE_IN_META,
                    metaConfig.getModelName());
        }

        if (StringUtil.isNotNullOrEmpty(metaConfig.getTableName())) {
            config.addAttribute(MetadataConstants.TABLE_NAME_ATTRIBUTE_IN_META,
                    metaConfig.getTableName());
        }
        if (StringUtil.isNotNullOrEmpty(metaConfig.getClassName())) {
            config.addAttribute(MetadataConstants.CLASS_NAME_ATTRIBUTE_IN_META,
                    metaConfig.getClassName());
        }
        if (StringUtil.isNotNullOrEmpty(metaConfig.getComment())) {
            config.addAttribute(MetadataConstants.COMMENT, metaConfig.getComment());
        }
        if (StringUtil.isNotNullOrEmpty(metaConfig.getDeployFlag())) {
            config.addAttribute(MetadataConstants.DEPLOY_FLOG_ELEMENT_IN_METADATA,
                    metaConfig.getDeployFlag());
        }
        // The file attribute is written whenever the bean has a model name. A null file adds no
        // attribute, because dom4j's addAttribute with a null value only removes an existing
        // attribute of that name.
        if (StringUtil.isNotNullOrEmpty(metaConfig.getModelName())) {
            config.addAttribute(MetadataConstants.FILE_ATTRIBUTE_IN_META,
                    metaConfig.getFile());
        }
    }

    /**
     * Updates the first model element under the document root to match the bean, then brings each
     * used field up to date. Model attributes fall into two groups. An empty value for modelName,
     * tableName, className, comment, uniqueNameColumn, catalog, pkGenMode, logFlag, module or
     * deployFlag keeps the old attribute. An empty defaultFilterProp, defaultFilterMode,
     * sequenceName, auditRoleCode, statusColumn or parentColumn is removed. Schema is written
     * unconditionally. The multiSql child is not touched, and fields in the file but absent from
     * the bean are not removed.
     */
    public static void modifyMetaModel(MetaModel metaModel, Document document) {
        Element root = document.getRootElement();
        // Only the first child with the model element name is taken, and attributes are read from
        // it directly below. The root is therefore expected to hold a model element.
        Element modelElement = (Element) root
                .element(MetadataConstants.MODEL_IN_METADATA);

        // This attribute is set or added only. With an empty bean model name, the existing
        // attribute is kept, so a model cannot lose its name through this method.
        if (StringUtil.isNotNullOrEmpty(metaModel.getModelName())) {
            if (StringUtil.isNotNullOrEmpty(modelElement
                    .attribute(MetadataConstants.MODEL_NAME_ATTRIBUTE_IN_METADATA))) {
                modelElement.attribute(MetadataConstants.MODEL_NAME_ATTRIBUTE_IN_METADATA)
                        .setValue(metaModel.getModelName());
            } else {
                modelElement.addAttribute(
                        MetadataConstants.MODEL_NAME_ATTRIBUTE_IN_METADATA, metaModel
                                .getModelName());
            }
        }
        if (StringUtil.isNotNullOrEmpty(metaModel.getTableName())) {
            if (StringUtil.isNotNullOrEmpty(modelElement
                    .attribute(MetadataConstants.TABLE_NAME_ATTRIBUTE_IN_METADATA))) {
                modelElement
                        .attribute(MetadataConstants.TABLE_NAME_ATTRIBUTE_IN_METADATA).setValue(
                                metaModel.getTableName());
            } else {
                modelElement.addAttribute(
                        MetadataConstants.TABLE_NAME_ATTRIBUTE_IN_METADATA, metaModel
                                .getTableName());
            }
        }

        if (StringUtil.isNotNullOrEmpty(metaModel.getClassName())) {
            if (StringUtil.isNotNullOrEmpty(modelElement
                    .attribute(MetadataConstants.CLASS_NAME_ATTRIBUTE_IN_METADATA))) {
                modelElement
                        .attribute(MetadataConstants.CLASS_NAME_ATTRIBUTE_IN_METADATA).setValue(
                                metaModel.getClassName());
            } else {
                modelElement.addAttribute(
                        MetadataConstants.CLASS_NAME_ATTRIBUTE_IN_METADATA, metaModel
                                .getClassName());
            }
        }
        if (StringUtil.isNotNullOrEmpty(metaModel.getComment())) {
            if (StringUtil.isNotNullOrEmpty(modelElement
                    .attribute(MetadataConstants.COMMENT_ATTRIBUTE_IN_METADATA))) {
                modelElement.attribute(MetadataConstants.COMMENT_ATTRIBUTE_IN_METADATA)
                        .setValue(metaModel.getComment());
            } else {
                modelElement.addAttribute(MetadataConstants.COMMENT_ATTRIBUTE_IN_METADATA,
                        metaModel.getComment());
            }
        }
        if (StringUtil.isNotNullOrEmpty(metaModel.getUniqueNameColumn())) {
            if (StringUtil.isNotNullOrEmpty(modelElement
                    .attribute(MetadataConstants.UNIQUE_NAME_COLUMN_ATTRIBUTE_IN_METADATA))) {
                modelElement
                        .attribute(MetadataConstants.UNIQUE_NAME_COLUMN_ATTRIBUTE_IN_METADATA)
                        .setValue(metaModel.getUniqueNameColumn());
            } else {
                modelElement
                        .addAttribute(MetadataConstants.UNIQUE_NAME_COLUMN_ATTRIBUTE_IN_METADATA,
                                metaModel.getUniqueNameColumn());
            }
        }

        // catalog follows the same set-or-add rule, so clearing the catalog in the bean leaves the
        // old value in the file.
        if (StringUtil.isNotNullOrEmpty(metaModel.getCatalog())) {
            if (StringUtil.isNotNullOrEmpty(modelElement
                    .attribute(MetadataConstants.CATALOG_IN_METADATA))) {
                modelElement.attribute(MetadataConstants.CATALOG_IN_METADATA).setValue(metaModel.getCatalog());
            } else {
                modelElement.addAttribute(MetadataConstants.CATALOG_IN_METADATA,
                        metaModel.getCatalog());
            }
        }

        // The schema attribute has no guard. dom4j's addAttribute replaces an existing value, a
        // null schema removes the attribute, and an empty string is stored as an empty value.
        modelElement.addAttribute(MetadataConstants.SCHEMA_IN_METADATA, metaModel
                .getSchema());
        // defaultFilterProp and defaultFilterMode follow the three-way rule, so an empty bean
        // value deletes them. For example, a model that had defaultFilterMode and now has none
        // loses that attribute.
        if (StringUtil.isNotNullOrEmpty(metaModel.getDefaultFilterProp())) {
            if (StringUtil.isNotNullOrEmpty(modelElement
                    .attribute("defaultFilterProp"))) {
                modelElement.attribute("defaultFilterProp")
                        .setValue(metaModel.getDefaultFilterProp());
            } else {
                modelElement.addAttribute("defaultFilterProp",
                        metaModel.getDefaultFilterProp());
            }
        } else {
            if (StringUtil.isNotNullOrEmpty(modelElement
                    .attribute("defaultFilterProp"))) {
                modelElement.remove(
                        modelElement.attribute("defaultFilterProp"));
            }
        }

        if (StringUtil.isNotNullOrEmpty(metaModel.getDefaultFilterMode())) {
            if (StringUtil.isNotNullOrEmpty(modelElement
                    .attribute("defaultFilterMode"))) {
                modelElement.attribute("defaultFilterMode")
                        .setValue(metaModel.getDefaultFilterMode());
            } else {
                modelElement.addAttribute("defaultFilterMode",
                        metaModel.getDefaultFilterMode());
            }
        } else {
            if (StringUtil.isNotNullOrEmpty(modelElement
                    .attribute("defaultFilterMode"))) {
                modelElement.remove(
                        modelElement.attribute("defaultFilterMode"));
            }
        }

        // pkGenMode is set or added only, but the sequence name right after it is removed when
        // empty. Changing the key mode and clearing the sequence name therefore drops only the
        // sequence attribute.
        if (StringUtil.isNotNullOrEmpty(metaModel.getPkGenMode())) {
            if (StringUtil.isNotNullOrEmpty(modelElement
                    .attribute(MetadataConstants.PK_GEN_MODE_IN_METADATA))) {
                modelElement.attribute(MetadataConstants.PK_GEN_MODE_IN_METADATA).setValue(
                        metaModel.getPkGenMode());
            } else {
                modelElement.addAttribute(MetadataConstants.PK_GEN_MODE_IN_METADATA,
                        metaModel.getPkGenMode());
            }
        }
        if (StringUtil.isNotNullOrEmpty(metaModel.getSequenceName())) {
            if (StringUtil.isNotNullOrEmpty(modelElement
                    .attribute(MetadataConstants.SEQUENCE_NAME_IN_METADATA))) {
                modelElement.attribute(MetadataConstants.SEQUENCE_NAME_IN_METADATA)
                        .setValue(metaModel.getSequenceName());
            } else {
                modelElement.addAttribute(MetadataConstants.SEQUENCE_NAME_IN_METADATA,
                        metaModel.getSequenceName());
            }
        } else {
            if (StringUtil.isNotNullOrEmpty(modelElement
                    .attribute(MetadataConstants.SEQUENCE_NAME_IN_METADATA))) {
                modelElement.remove(
                        modelElement.attribute(MetadataConstants.SEQUENCE_NAME_IN_METADATA));
            }
        }

        // logFlag and the module after it are set or added only, so clearing them in the bean
        // keeps the values already in the file.
        if (StringUtil.isNotNullOrEmpty(metaModel.getLogFlag())) {
            if (StringUtil.isNotNullOrEmpty(modelElement
                    .attribute(MetadataConstants.LOG_FLAG_IN_METADATA))) {
                modelElement.attribute(MetadataConstants.LOG_FLAG_IN_METADATA).setValue(
                        metaModel.getLogFlag());
            } else {
                modelElement.addAttribute(MetadataConstants.LOG_FLAG_IN_METADATA, metaModel
                        .getLogFlag());
            }
        }

        if (StringUtil.isNotNullOrEmpty(metaModel.getModule())) {
            if (StringUtil.isNotNullOrEmpty(modelElement
                    .attribute(MetadataConstants.MODULE_IN_METADATA))) {
                modelElement.attribute(MetadataConstants.MODULE_IN_METADATA).setValue(
                        metaModel.getModule());
            } else {
                modelElement.addAttribute(MetadataConstants.MODULE_IN_METADATA, metaModel
                        .getModule());
            }
        }

        // auditRoleCode, statusColumn and parentColumn all use the three-way rule, so each one
        // disappears from the model element when the bean leaves it empty.
        if (StringUtil.isNotNullOrEmpty(metaModel.getAuditRoleCode())) {
            if (StringUtil.isNotNullOrEmpty(modelElement
                    .attribute(MetadataConstants.AUDIT_ROLE_CODE_IN_METADATA))) {
                modelElement.attribute(MetadataConstants.AUDIT_ROLE_CODE_IN_METADATA).setValue(
                        metaModel.getAuditRoleCode());
            } else {
                modelElement.addAttribute(MetadataConstants.AUDIT_ROLE_CODE_IN_METADATA, metaModel
                        .getAuditRoleCode());
            }
        } else {
            if (StringUtil.isNotNullOrEmpty(modelElement
                    .attribute(MetadataConstants.AUDIT_ROLE_CODE_IN_METADATA))) {
                modelElement.remove(
                        modelElement.attribute(MetadataConstants.AUDIT_ROLE_CODE_IN_METADATA));
            }
        }

        if (StringUtil.isNotNullOrEmpty(metaModel.getStatusColumn())) {
            if (StringUtil.isNotNullOrEmpty(modelElement
                    .attribute(MetadataConstants.STATUS_COLUMN_IN_METADATA))) {
                modelElement.attribute(MetadataConstants.STATUS_COLUMN_IN_METADATA).setValue(
                        metaModel.getStatusColumn());
            } else {
                modelElement.addAttribute(MetadataConstants.STATUS_COLUMN_IN_METADATA, metaModel
                        .getStatusColumn());
            }
        } else {
            if (StringUtil.isNotNullOrEmpty(modelElement
                    .attribute(MetadataConstants.STATUS_COLUMN_IN_METADATA))) {
                modelElement.remove(
                        modelElement.attribute(MetadataConstants.STATUS_COLUMN_IN_METADATA));
            }
        }
        if (StringUtil.isNotNullOrEmpty(metaModel.getParentColumn())) {
            if (StringUtil.isNotNullOrEmpty(modelElement
                    .attribute(MetadataConstants.PARENT_COLUMN_IN_METADATA))) {
                modelElement.attribute(MetadataConstants.PARENT_COLUMN_IN_METADATA).setValue(
                        metaModel.getParentColumn());
            } else {
                modelElement.addAttribute(MetadataConstants.PARENT_COLUMN_IN_METADATA, metaModel
                        .getParentColumn());
            }
        } else {
            if (StringUtil.isNotNullOrEmpty(modelElement
                    .attribute(MetadataConstants.PARENT_COLUMN_IN_METADATA))) {
                modelElement.remove(
                        modelElement.attribute(MetadataConstants.PARENT_COLUMN_IN_METADATA));
            }
        }
        // deployFlag is the last model attribute. Like the first group, it is only set or added,
        // never removed.
        if (StringUtil.isNotNullOrEmpty(metaModel.getDeployFlag())) {
            if (StringUtil.isNotNullOrEmpty(modelElement.attribute(MetadataConstants.DEPLOY_FLOG_ELEMENT_IN_METADATA))) {
                modelElement.attribute(MetadataConstants.DEPLOY_FLOG_ELEMENT_IN_METADATA).setValue(metaModel.getDeployFlag());
            } else {
                modelElement.addAttribute(MetadataConstants.DEPLOY_FLOG_ELEMENT_IN_METADATA, metaModel
                        .getDeployFlag());
            }
        }

        // The fields are read only after all model attributes are written, so the early return
        // below still leaves those attribute changes in the document.
        List<MetaModelField> fields = metaModel.getFields();
        Iterator<MetaModelField> iterMetaModelField = fields.iterator();
        // An empty field list ends the method here, leaving every field element in the file as it
        // was.
        if (fields == null || fields.size() <= 0) {
            return;
        }
        while (iterMetaModelField.hasNext()) {
            MetaModelField metaModelField = iterMetaModelField.next();
            // Only fields whose useFlag is "1" are located and updated, or appended when the file
            // does not hold them yet. Fields with any other flag keep their existing XML.
            if ("1".equals(metaModelField.getUseFlag())) {
                // inFile is set by scanning every field element of this model and OR-ing the
                // results, so one match anywhere is enough and later non-matches cannot reset it.
                // String.valueOf turns a null property name into "null", the same text
                // modifyMetaModelField searches for, so the two lookups agree.
                boolean inFile = false;
                for (Object fieldElement : modelElement.elements(MetadataConstants.FIELD)) {
                    // attributeValue returns null for a field without a propertyName. equals on
                    // the non-null left side then gives false instead of throwing.
                    inFile |= String.valueOf(metaModelField.getPropertyName()).equals(
                            ((Element) fieldElement).attributeValue(MetadataConstants.PROPERTY_NAME));
                }
                // Existing fields are updated through modifyMetaModelField, which looks the field
                // up again with an absolute XPath over /metadata/model. That update only finds the
                // field when the root is named metadata. New fields are appended to this model
                // element after all existing children.
                if (inFile) {
                    modifyMetaModelField(document, metaModelField);
                } else {
                    creatMetaModelField(metaModelField, modelElement);
                }
            }
            "2".equals(metaModelField.getRefType());
        }
    }

    /**
     * Finds the meta element whose modelName matches the config bean and overwrites attributes it
     * already carries, without ever adding or removing one. Each value is written only when its
     * guard on the bean passes and the attribute already exists. The XPath is absolute, so the
     * root must be metaconfig. The first result is taken without a size check, so with no match
     * get(0) throws IndexOutOfBoundsException. Table name, class name and file are guarded by the
     * bean's model name, not by their own values.
     */
    public static void modifyMetaConfig(MetaConfig metaConfig, Document document) {
        // the model name is bound as an XPath variable, not spliced into the expression
        XPath xpathSelector = DocumentHelper
                .createXPath("/metaconfig/meta[@modelName=$modelName]");
        SimpleVariableContext variables = new SimpleVariableContext();
        // As in modifyMetaModelField, a null model name is bound as the text "null".
        variables.setVariableValue("modelName",
                String.valueOf(metaConfig.getModelName()));
        xpathSelector.setVariableContext(variables);
        List results = xpathSelector.selectNodes(document);
        Element config = (Element) results.get(0);
        // Since the element was found by this same model name, this write leaves the value as it
        // was.
        if (StringUtil.isNotNullOrEmpty(metaConfig.getModelName())
                && StringUtil.isNotNullOrEmpty(config
                        .attribute(MetadataConstants.MODEL_NAME_ATTRIBUTE_IN_META))) {
            config.attribute(MetadataConstants.MODEL_NAME_ATTRIBUTE_IN_META).setValue(
                    metaConfig.getModelName());
        }
        if (StringUtil.isNotNullOrEmpty(metaConfig.getModelName())
                && StringUtil.isNotNullOrEmpty(config
                        .attribute(MetadataConstants.TABLE_NAME_ATTRIBUTE_IN_META))) {
            config.attribute(MetadataConstants.TABLE_NAME_ATTRIBUTE_IN_META).setValue(
                    metaConfig.getTableName());
        }
        if (StringUtil.isNotNullOrEmpty(metaConfig.getModelName())
                && StringUtil.isNotNullOrEmpty(config
                        .attribute(MetadataConstants.CLASS_NAME_ATTRIBUTE_IN_META))) {
            config.attribute(MetadataConstants.CLASS_NAME_ATTRIBUTE_IN_META).setValue(
                    metaConfig.getClassName());
        }
        // comment and deployFlag are each guarded by their own bean value, unlike the table name,
        // class name and file around them.
        if (StringUtil.isNotNullOrEmpty(metaConfig.getComment())
                && StringUtil.isNotNullOrEmpty(config
                        .attribute(MetadataConstants.COMMENT))) {
            config.attribute(MetadataConstants.COMMENT).setValue(metaConfig.getComment());
        }
        if (StringUtil.isNotNullOrEmpty(metaConfig.getDeployFlag())
                && StringUtil.isNotNullOrEmpty(config
                .attribute(MetadataConstants.DEPLOY_FLOG_ELEMENT_IN_METADATA))) {
            config.attribute(MetadataConstants.DEPLOY_FLOG_ELEMENT_IN_METADATA).setValue(metaConfig.getDeployFlag());
        }
        if (StringUtil.isNotNullOrEmpty(metaConfig.getModelName())
                && StringUtil.isNotNullOrEmpty(config
                        .attribute(MetadataConstants.FILE_ATTRIBUTE_IN_META))) {
            config.attribute(MetadataConstants.FILE_ATTRIBUTE_IN_META).setValue(
                    metaConfig.getFile());
        }
    }

    /**
     * Appends a new field element under the parent and fills it from the bean, reusing the set,
     * add or remove blocks of modifyMetaModelField on an element that is new. It writes fewer
     * properties than creatMetaModelField: isBizKey, maxValue, minValue, multiple, currDelimFlag,
     * exportFlag, refModelOrderProp and refModelOrderMode are not written. The query child follows
     * the field attributes. modifyMetaModelFieldView adds the view child, creating it because a
     * fresh field has none. The element name is the literal "field" rather than
     * MetadataConstants.FIELD.
     */
    public static void loadMetaModelField(Element fatherElement,
            MetaModelField metaModelField) {
        // 将metaModelField转为xml元素
        MetaModelFieldView metaModelFieldView = metaModelField.getView();
        // The element was just created, so the existing-attribute checks below see no attributes
        // and the remove branches find nothing to delete. In effect, each non-empty value is added
        // as a new attribute.
        Element fieldElement = (Element) fatherElement
                .addElement("field");

        // queryElement stays null until the query child is added after all field attributes.
        Element queryElement = null;
        if (StringUtil.isNotNullOrEmpty(metaModelField.getPropertyName())) {
            if (StringUtil.isNotNullOrEmpty(fieldElement
                    .attribute(MetadataConstants.PROPERTY_NAME))) {
                fieldElement.attribute(MetadataConstants.PROPERTY_NAME).setValue(
                        metaModelField.getPropertyName());
            } else {
                fieldElement.addAttribute(MetadataConstants.PROPERTY_NAME, metaModelField
                        .getPropertyName());
            }
        } else {
            if (StringUtil.isNotNullOrEmpty(fieldElement
                    .attribute(MetadataConstants.PROPERTY_NAME))) {
                fieldElement
                        .remove(fieldElement.attribute(MetadataConstants.PROPERTY_NAME));
            }
        }

        if (StringUtil.isNotNullOrEmpty(metaModelField.getPropertyType())) {
            if (StringUtil.isNotNullOrEmpty(fieldElement
                    .attribute(MetadataConstants.PROPERTY_TYPE))) {
                fieldElement.attribute(MetadataConstants.PROPERTY_TYPE).setValue(
                        metaModelField.getPropertyType());
            } else {
                fieldElement.addAttribute(MetadataConstants.PROPERTY_TYPE, metaModelField
                        .getPropertyType());
            }
        } else {
            if (StringUtil.isNotNullOrEmpty(fieldElement
                    .attribute(MetadataConstants.PROPERTY_TYPE))) {
                fieldElement
                        .remove(fieldElement.attribute(MetadataConstants.PROPERTY_TYPE));
            }
        }

        if (StringUtil.isNotNullOrEmpty(metaModelField.getComment())) {
            if (StringUtil.isNotNullOrEmpty(fieldElement
                    .attribute(MetadataConstants.COMMENT))) {
                fieldElement.attribute(MetadataConstants.COMMENT).setValue(
                        metaModelField.getComment());
            } else {
                fieldElement
                        .addAttribute(MetadataConstants.COMMENT, metaModelField.getComment());
            }
        } else {
            if (StringUtil.isNotNullOrEmpty(fieldElement
                    .attribute(MetadataConstants.COMMENT))) {
                fieldElement.remove(fieldElement.attribute(MetadataConstants.COMMENT));
            }
        }

        if (StringUtil.isNotNullOrEmpty(metaModelField.getDbcolumn())) {
            if (StringUtil.isNotNullOrEmpty(fieldElement
                    .attribute(MetadataConstants.DB_COLUMN))) {
                fieldElement.attribute(MetadataConstants.DB_COLUMN).setValue(
                        metaModelField.getDbcolumn());
            } else {
                fieldElement.addAttribute(MetadataConstants.DB_COLUMN, metaModelField
                        .getDbcolumn());
            }
        } else {
            if (StringUtil.isNotNullOrEmpty(fieldElement
                    .attribute(MetadataConstants.DB_COLUMN))) {
                fieldElement.remove(fieldElement.attribute(MetadataConstants.DB_COLUMN));
            }
        }

        if (StringUtil.isNotNullOrEmpty(metaModelField.getIsNotNull())) {
            if (StringUtil.isNotNullOrEmpty(fieldElement
                    .attribute(MetadataConstants.IS_NOT_NULL))) {
                fieldElement.attribute(MetadataConstants.IS_NOT_NULL).setValue(
                        metaModelField.getIsNotNull());
            } else {
                fieldElement.addAttribute(MetadataConstants.IS_NOT_NULL, metaModelField
                        .getIsNotNull());
            }
        } else {
            if (StringUtil.isNotNullOrEmpty(fieldElement
                    .attribute(MetadataConstants.IS_NOT_NULL))) {
                fieldElement.remove(fieldElement
                        .attribute(MetadataConstants.IS_NOT_NULL));
            }
        }

        if (StringUtil.isNotNullOrEmpty(metaModelField.getDbtype())) {
            if (StringUtil.isNotNullOrEmpty(fieldElement
                    .attribute(MetadataConstants.DB_TYPE))) {
                fieldElement.attribute(MetadataConstants.DB_TYPE).setValue(
                        metaModelField.getDbtype());
            } else {
                fieldElement.addAttribute(MetadataConstants.DB_TYPE, metaModelField
                        .getDbtype());
            }
        } else {
            if (StringUtil.isNotNullOrEmpty(fieldElement
                    .attribute(MetadataConstants.DB_TYPE))) {
                fieldElement.remove(fieldElement.attribute(MetadataConstants.DB_TYPE));
            }
        }

        if (StringUtil.isNotNullOrEmpty(metaModelField.getMaxlength())) {
            if (StringUtil.isNotNullOrEmpty(fieldElement
                    .attribute(MetadataConstants.MAX_LENGTH))) {
                fieldElement.attribute(MetadataConstants.MAX_LENGTH).setValue(
                        metaModelField.getMaxlength());
            } else {
                fieldElement.addAttribute(MetadataConstants.MAX_LENGTH, metaModelField
                        .getMaxlength());
            }
        } else {
            if (StringUtil.isNotNullOrEmpty(fieldElement
                    .attribute(MetadataConstants.MAX_LENGTH))) {
                fieldElement.remove(fieldElement.attribute(MetadataConstants.MAX_LENGTH));
            }
        }

        if (StringUtil.isNotNullOrEmpty(metaModelField.getScale())) {
            if (StringUtil.isNotNullOrEmpty(fieldElement
                    .attribute(MetadataConstants.SCALE))) {
                fieldElement.attribute(MetadataConstants.SCALE).setValue(
                        metaModelField.getScale());
            } else {
                fieldElement.addAttribute(MetadataConstants.SCALE, metaModelField
                        .getScale());
            }
        } else {
            if (StringUtil.isNotNullOrEmpty(fieldElement
                    .attribute(MetadataConstants.SCALE))) {
                fieldElement.remove(fieldElement.attribute(MetadataConstants.SCALE));
            }
        }

        if (StringUtil.isNotNullOrEmpty(metaModelField.getIsUnique())) {
            if (StringUtil.isNotNullOrEmpty(fieldElement
                    .attribute(MetadataConstants.IS_UNIQUE))) {
                fieldElement.attribute(MetadataConstants.IS_UNIQUE).setValue(
                        metaModelField.getIsUnique());
            } else {
                fieldElement.addAttribute(MetadataConstants.IS_UNIQUE, metaModelField
                        .getIsUnique());
            }
        } else {
            if (StringUtil.isNotNullOrEmpty(fieldElement
                    .attribute(MetadataConstants.IS_UNIQUE))) {
                fieldElement.remove(fieldElement.attribute(MetadataConstants.IS_UNIQUE));
            }
        }

        if (StringUtil.isNotNullOrEmpty(metaModelField.getRefType())) {
            if (StringUtil.isNotNullOrEmpty(fieldElement
                    .attribute(MetadataConstants.REF_TYPE))) {
                fieldElement.attribute(MetadataConstants.REF_TYPE).setValue(
                        metaModelField.getRefType());
            } else {
                fieldElement.addAttribute(MetadataConstants.REF_TYPE, metaModelField
                        .getRefType());
            }
        } else {
            if (StringUtil.isNotNullOrEmpty(fieldElement
                    .attribute(MetadataConstants.REF_TYPE))) {
                fieldElement.remove(fieldElement.attribute(MetadataConstants.REF_TYPE));
            }
        }

        if (StringUtil.isNotNullOrEmpty(metaModelField.getRefModel())) {
            if (StringUtil.isNotNullOrEmpty(fieldElement
                    .attribute(MetadataConstants.REF_MODEL))) {
                fieldElement.attribute(MetadataConstants.REF_MODEL).setValue(
                        metaModelField.getRefModel());
            } else {
                fieldElement.addAttribute(MetadataConstants.REF_MODEL, metaModelField
                        .getRefModel());
            }
        } else {
            if (StringUtil.isNotNullOrEmpty(fieldElement
                    .attribute(MetadataConstants.REF_MODEL))) {
                fieldElement.remove(fieldElement.attribute(MetadataConstants.REF_MODEL));
            }
        }

        if (StringUtil.isNotNullOrEmpty(metaModelField.getRefModelPkProp())) {
            if (StringUtil.isNotNullOrEmpty(fieldElement
                    .attribute(MetadataConstants.REF_MODELPK_PROP))) {
                fieldElement.attribute(MetadataConstants.REF_MODELPK_PROP).setValue(
                        metaModelField.getRefModelPkProp());
            } else {
                fieldElement.addAttribute(MetadataConstants.REF_MODELPK_PROP,
                        metaModelField.getRefModelPkProp());
            }
        } else {
            if (StringUtil.isNotNullOrEmpty(fieldElement
                    .attribute(MetadataConstants.REF_MODELPK_PROP))) {
                fieldElement.remove(fieldElement
                        .attribute(MetadataConstants.REF_MODELPK_PROP));
            }
        }

        if (StringUtil.isNotNullOrEmpty(metaModelField.getRefModelNameProp())) {
            if (StringUtil.isNotNullOrEmpty(fieldElement
                    .attribute(MetadataConstants.REF_MODELNAME_PROP))) {
                fieldElement.attribute(MetadataConstants.REF_MODELNAME_PROP).setValue(
                        metaModelField.getRefModelNameProp());
            } else {
                fieldElement.addAttribute(MetadataConstants.REF_MODELNAME_PROP,
                        metaModelField.getRefModelNameProp());
            }
        } else {
            if (StringUtil.isNotNullOrEmpty(fieldElement
                    .attribute(MetadataConstants.REF_MODELNAME_PROP))) {
                fieldElement.remove(fieldElement
                        .attribute(MetadataConstants.REF_MODELNAME_PROP));
            }
        }

        if (StringUtil.isNotNullOrEmpty(metaModelField.getLeftjoin())) {
            if (StringUtil.isNotNullOrEmpty(fieldElement
                    .attribute(MetadataConstants.LEFT_JOIN))) {
                fieldElement.attribute(MetadataConstants.LEFT_JOIN).setValue(
                        metaModelField.getLeftjoin());
            } else {
                fieldElement.addAttribute(MetadataConstants.LEFT_JOIN, metaModelField
                        .getLeftjoin());
            }
        } else {
            if (StringUtil.isNotNullOrEmpty(fieldElement
                    .attribute(MetadataConstants.LEFT_JOIN))) {
                fieldElement.remove(fieldElement.attribute(MetadataConstants.LEFT_JOIN));
            }
        }

        if (StringUtil.isNotNullOrEmpty(metaModelField.getRefSqlOrUrl())) {
            if (StringUtil.isNotNullOrEmpty(fieldElement
                    .attribute(MetadataConstants.REF_SQL_OR_URL))) {
                fieldElement.attribute(MetadataConstants.REF_SQL_OR_URL).setValue(
                        metaModelField.getRefSqlOrUrl());
            } else {
                fieldElement.addAttribute(MetadataConstants.REF_SQL_OR_URL,
                        metaModelField.getRefSqlOrUrl());
            }
        } else {
            if (StringUtil.isNotNullOrEmpty(fieldElement
                    .attribute(MetadataConstants.REF_SQL_OR_URL))) {
                fieldElement.remove(fieldElement
                        .attribute(MetadataConstants.REF_SQL_OR_URL));
            }
        }

        if (StringUtil.isNotNullOrEmpty(metaModelField.getIsFlag())) {
            if (StringUtil.isNotNullOrEmpty(fieldElement
                    .attribute(MetadataConstants.IS_FLAG))) {
                fieldElement.attribute(MetadataConstants.IS_FLAG).setValue(
                        metaModelField.getIsFlag());
            } else {
                fieldElement.addAttribute(MetadataConstants.IS_FLAG, metaModelField
                        .getIsFlag());
            }
        } else {
            if (StringUtil.isNotNullOrEmpty(fieldElement
                    .attribute(MetadataConstants.IS_FLAG))) {
                fieldElement.remove(fieldElement.attribute(MetadataConstants.IS_FLAG));
            }
        }

        if (StringUtil.isNotNullOrEmpty(metaModelField.getUpdateFlag())) {
            if (StringUtil.isNotNullOrEmpty(fieldElement
                    .attribute(MetadataConstants.UPDATE_FLAG))) {
                fieldElement.attribute(MetadataConstants.UPDATE_FLAG).setValue(
                        metaModelField.getUpdateFlag());
            } else {
                fieldElement.addAttribute(MetadataConstants.UPDATE_FLAG, metaModelField
                        .getUpdateFlag());
            }
        } else {
            if (StringUtil.isNotNullOrEmpty(fieldElement
                    .attribute(MetadataConstants.UPDATE_FLAG))) {
                fieldElement.remove(fieldElement.attribute(MetadataConstants.UPDATE_FLAG));
            }
        }

        if (StringUtil.isNotNullOrEmpty(metaModelField.getAutogenFlag())) {
            if (StringUtil.isNotNullOrEmpty(fieldElement
                    .attribute(MetadataConstants.AUTO_GEN_FLAG))) {
                fieldElement.attribute(MetadataConstants.AUTO_GEN_FLAG).setValue(
                        metaModelField.getAutogenFlag());
            } else {
                fieldElement.addAttribute(MetadataConstants.AUTO_GEN_FLAG,
                        metaModelField.getAutogenFlag());
            }
        } else {
            if (StringUtil.isNotNullOrEmpty(fieldElement
                    .attribute(MetadataConstants.AUTO_GEN_FLAG))) {
                fieldElement
                        .remove(fieldElement.attribute(MetadataConstants.AUTO_GEN_FLAG));
            }
        }

        if (StringUtil.isNotNullOrEmpty(metaModelField.getAutogenType())) {
            if (StringUtil.isNotNullOrEmpty(fieldElement
                    .attribute(MetadataConstants.AUTO_GEN_TYPE))) {
                fieldElement.attribute(MetadataConstants.AUTO_GEN_TYPE).setValue(
                        metaModelField.getAutogenType());
            } else {
                fieldElement.addAttribute(MetadataConstants.AUTO_GEN_TYPE,
                        metaModelField.getAutogenType());
            }
        } else {
            if (StringUtil.isNotNullOrEmpty(fieldElement
                    .attribute(MetadataConstants.AUTO_GEN_TYPE))) {
                fieldElement
                        .remove(fieldElement.attribute(MetadataConstants.AUTO_GEN_TYPE));
            }
        }

        if (StringUtil.isNotNullOrEmpty(metaModelField.getIsPrimaryKey())) {
            if (StringUtil.isNotNullOrEmpty(fieldElement
                    .attribute(MetadataConstants.IS_PRIMARYKEY))) {
                fieldElement.attribute(MetadataConstants.IS_PRIMARYKEY).setValue(
                        metaModelField.getIsPrimaryKey());
            } else {
                fieldElement.addAttribute(MetadataConstants.IS_PRIMARYKEY,
                        metaModelField.getIsPrimaryKey());
            }
        } else {
            if (StringUtil.isNotNullOrEmpty(fieldElement
                    .attribute(MetadataConstants.IS_PRIMARYKEY))) {
                fieldElement.remove(fieldElement
                        .attribute(MetadataConstants.IS_PRIMARYKEY));
            }
        }
        // useFlag is the last field attribute written here. In creatMetaModelField it is preceded
        // by isBizKey, maxValue, minValue, multiple, currDelimFlag and exportFlag, which this
        // method skips.
        if (StringUtil.isNotNullOrEmpty(metaModelField.getUseFlag())) {
            if (StringUtil.isNotNullOrEmpty(fieldElement
                    .attribute(MetadataConstants.USE_FLAG))) {
                fieldElement
                        .attribute(MetadataConstants.USE_FLAG).setValue(
                                metaModelField.getUseFlag());
            } else {
                fieldElement.addAttribute(MetadataConstants.USE_FLAG, metaModelField
                        .getUseFlag());
            }
        } else {
            if (StringUtil.isNotNullOrEmpty(fieldElement
                    .attribute(MetadataConstants.USE_FLAG))) {
                fieldElement.remove(fieldElement.attribute(MetadataConstants.USE_FLAG));
            }
        }
        // The query child is added after the field attributes, so queryMode, orderMode and
        // orderSort land on a fresh element. Unlike modifyMetaModelField, an empty value here just
        // skips the write, with no remove branch.
        queryElement = (Element) fieldElement.addElement("query");
        if (StringUtil.isNotNullOrEmpty(metaModelField.getQueryMode())) {
            if (StringUtil.isNotNullOrEmpty(queryElement
                    .attribute(MetadataConstants.QUERY_ATTRIBUTE_MODE))) {
                queryElement.attribute(MetadataConstants.QUERY_ATTRIBUTE_MODE).setValue(metaModelField
                        .getQueryMode());
            } else {
                queryElement.addAttribute(MetadataConstants.QUERY_ATTRIBUTE_MODE, metaModelField
                        .getQueryMode());
            }
        }
        if (StringUtil.isNotNullOrEmpty(metaModelField.getOrderMode())) {
            if (StringUtil.isNotNullOrEmpty(queryElement
                    .attribute(MetadataConstants.QUERY_ATTRIBUTE_ORDER_MODE))) {
                queryElement.attribute(MetadataConstants.QUERY_ATTRIBUTE_ORDER_MODE).setValue(
                        metaModelField.getOrderMode());
            } else {
                queryElement.addAttribute(MetadataConstants.QUERY_ATTRIBUTE_ORDER_MODE,
                        metaModelField.getOrderMode());
            }
        }
        // orderSort is turned into text with toString, so an order sort of 1 becomes "1".
        if (StringUtil.isNotNullOrEmpty(metaModelField.getOrderSort())) {
            if (StringUtil.isNotNullOrEmpty(queryElement
                    .attribute(MetadataConstants.QUERY_ATTRIBUTE_ORDER_SORT))) {
                queryElement.attribute(MetadataConstants.QUERY_ATTRIBUTE_ORDER_SORT).setValue(
                        metaModelField.getOrderSort().toString());
            } else {
                queryElement.addAttribute(MetadataConstants.QUERY_ATTRIBUTE_ORDER_SORT,
                        metaModelField.getOrderSort().toString());
            }
        }
        // Calling modifyMetaModelFieldView on a brand-new field creates its view child and writes
        // the view's non-empty properties in the same order creatMetaModelFieldView uses.
        modifyMetaModelFieldView(metaModelFieldView, fieldElement);
    }

}
