/*
 * Generates code for one metadata model: the request is bound to an example MetaModel, the
 * container's "metadataEngine" loads the full model with its fields and views, and the request
 * parameters become the generation options for CodeGenEngine.
 */
package com.valvito.rmplatform.components.console.web;

import com.valvito.rmplatform.components.codegen.CodeGenEngine;
import com.valvito.rmplatform.components.codegen.MetaModelGenWrapper;
import com.valvito.rmplatform.components.metadata.MetaModel;
import com.valvito.rmplatform.components.metadata.engine.MetadataEngine;
import com.valvito.rmplatform.entity.BeanUtil;
import com.valvito.rmplatform.web.action.BaseAction;

import java.util.Map;

/**
 * 配置中心的模型代码生成
 * 
 */
public class CodeGenAction extends BaseAction{
    
    /**
     * Looked up when the action is constructed, because field initializers run before any action
     * method.
     */
    private MetadataEngine me = (MetadataEngine)this.getBean("metadataEngine");
    
    //当前编辑的模型
    private String modelName;
    
    // 代码生成
    public String genEntity() {
    	
        MetaModel modelExample = (MetaModel)BeanUtil.getObject(this.getHttpRequest(), MetaModel.class);
        Map<String,String> genOptions = super.getRequestParams();
        
        MetaModel model = me.getMetaModelWithFieldAndView4Console(modelExample);
        MetaModelGenWrapper wrapper = new MetaModelGenWrapper(model);
        wrapper.setGenOptions(genOptions);
        CodeGenEngine.genCode(wrapper);
        
        return "toModelDetail";
    }
    
    public String getModelName() {
        return modelName;
    }
    
}
