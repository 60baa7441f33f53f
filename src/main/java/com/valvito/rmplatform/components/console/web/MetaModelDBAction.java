/*
 * Serves console pages to list, edit, deploy, generate code for and remove metadata models. Each
 * model is kept both in the database, through metadataEngine, and in XML files, through the
 * container bean "metadataEngineDom4j", which each method looks up itself. Writes follow one
 * order: save to the database, re-read the full model by name, then write that model to XML. save
 * leaves the deploy flag as bound from the request but still rewrites the XML, while deployToXml
 * and deployAll set the flag to "1".
 */
package com.valvito.rmplatform.components.console.web;

import com.valvito.rmplatform.components.codegen.CodeGenEngine;
import com.valvito.rmplatform.components.codegen.MetaModelGenWrapper;
import com.valvito.rmplatform.components.datadict.DictItem;
import com.valvito.rmplatform.components.datadict.DictUtil;
import com.valvito.rmplatform.components.metadata.MetaModel;
import com.valvito.rmplatform.components.metadata.MetaModelField;
import com.valvito.rmplatform.components.metadata.MetadataConstants;
import com.valvito.rmplatform.components.metadata.engine.MetadataEngine;
import com.valvito.rmplatform.components.metadata.util.MetadataUtils;
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.entity.BeanUtil;
import com.valvito.rmplatform.util.HttpUtil;
import com.valvito.rmplatform.util.MessageUtil;
import com.valvito.rmplatform.util.StringUtil;
import com.valvito.rmplatform.web.action.BaseAction;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 配置中心的模型字段维护页面
 * 元数据服务取自容器中的metadataEngine与metadataEngineDom4j
 */
public class MetaModelDBAction extends BaseAction{
    
    /**
     * Resolved during construction, because field initializers run before any action method;
     * "metadataEngineDom4j" is instead fetched on each call.
     */
    private MetadataEngine metadataEngine = (MetadataEngine)this.getBean("metadataEngine");
    
    //当前编辑的模型
    private String modelName;
    
    // 重新保存字段多语言标签
    public String reSaveViewLabel() {
        // Delegates to list() afterwards, so the page attribute is filled.
        metadataEngine.saveMetaModelFieldViewLabelReload();
        return list();
    }
    
    // 显示模型列表
    public String list() {
        // Defaults to page 1 when pageNo is absent; pageSize is inherited from the base action.
        int pageNo = HttpUtil.getInt(this.getHttpRequest(), "pageNo", 1);
        Map params = super.getRequestParams();
        
        Page page = metadataEngine.getMetaModelDeployedByPage(params, pageNo, pageSize);
        this.getHttpRequest().setAttribute("page", page);
        return "list";
    }
    
    // 进入表单录入页面
    public String toAdd() {
        // Only toAdd and loadField set isAdd.
        this.getHttpRequest().setAttribute("isAdd", "true");
        return "toDetail";
    }
    
    
    // 加载字段
    public String loadField() {
        this.getHttpRequest().setAttribute("isAdd", "true");
        List<MetaModelField> fields = null;
        // The list from the load-and-save call is discarded; the list re-read from the database is
        // what the page receives.
        MetaModel model = (MetaModel)BeanUtil.getObject(this.getHttpRequest(), MetaModel.class);
        
        // JDBC解析数据库元数据并入库
        fields = metadataEngine.saveLoadFieldByModel(model);
        
        //再重新从入入库的table中查出字段
        fields = metadataEngine.getFieldByModel(model);
        
        //修改完成后再拼成xml文件
        MetaModel param = new MetaModel(model.getModelName());
        // Re-read by name so that the XML written next holds the fields just stored.
        MetaModel modelNew = metadataEngine.getMetaModelWithFieldAndView4Console(param);
        MetadataEngine metadataEngineDom4j = (MetadataEngine)this.getBean("metadataEngineDom4j");
        metadataEngineDom4j.saveMetaModel(modelNew);
        
        this.getHttpRequest().setAttribute("model", model);
        this.getHttpRequest().setAttribute("fields", fields);
        return "toDetail";
    }
    
    // 进入表单录入页面
    public String toForm() {
        // Shadows the modelName field, which stays unset here.
        String modelName = this.getHttpRequest().getParameter("modelName");
        MetaModel modelExample = new MetaModel();
        modelExample.setModelName(modelName);
        // model must be non-null because its fields are read next; unlike the factory-based page,
        // no sequence list is added.
        MetaModel model = metadataEngine.getMetaModelWithFieldAndView4Console(modelExample);
        this.getHttpRequest().setAttribute("model", model);
        
        //显示模型字段，前端对字段进行排序
        List<MetaModelField> fields = model.getFields();
        this.getHttpRequest().setAttribute("fields", fields);
        
        //是否布尔型字典,用于下拉选
        List<DictItem>  sysBoolean = DictUtil.getDictItemsByDictId("sys.boolean");
        super.getHttpRequest().setAttribute("sysBoolean", sysBoolean);
        
        return "toDetail";
    }
    
    
    // 保存前端编辑修改的模型或者字段
    public String save() {
        MetaModel model = (MetaModel)BeanUtil.getObject(this.getHttpRequest(), MetaModel.class);
        
        //处理实体类的package发生改变
        String moduleOld = super.getHttpRequest().getParameter("moduleOld");
        String module = super.getHttpRequest().getParameter("module");
        //如果实体类模块发生了变化
        if(StringUtil.isNotNullOrEmpty(moduleOld) && !module.equals(moduleOld)){
            // String.replace changes every occurrence of moduleOld in the class name: with
            // moduleOld "user" and module "sys", "com.acme.user.entity.Foo" becomes
            // "com.acme.sys.entity.Foo".
            model.setClassName(model.getClassName().replace(moduleOld, module));
        }

        //本地更新国际化标签
        String comment = model.getComment();
        String commentNameOld = super.getHttpRequest().getParameter("commentNameOld");
        // Written only when a non-empty old comment was sent and differs; the key is "model." plus
        // the model name, e.g. model.DictCatalog, mapped to the new comment with a null second
        // element.
        if(StringUtil.isNotNullOrEmpty(commentNameOld) && !commentNameOld.equals(comment)){
            String localResourcePath = MetadataUtils.getMetadataConfigPath();
            // The path is the metadata config directory, then "msg", then the properties file
            // constant, joined with FSP.
            String localJspMessageFile = localResourcePath+FSP+"msg"+FSP+MetadataConstants.META_DATA_PROPERTY_FILE;
            Map<String, String[]> props = new LinkedHashMap<String, String[]>();
            //开发态对多语言的维护方式：model.模型名称=模型中文名称
            String tableMessageKey = "model."+model.getModelName();
            props.put(tableMessageKey, new String[]{comment, null});
            MessageUtil.writeMessage(localJspMessageFile, props, null);
        }
        
        // The deploy flag is left as bound from the request, so this save neither sets nor clears
        // it.
        metadataEngine.saveMetaModel(model);
        this.getHttpRequest().setAttribute("tableName", model.getTableName());
        
        //调用前台之前首先单一模型的xml文件落地
        String modelName = super.getHttpRequest().getParameter("modelName");
        // The XML re-read is keyed by the modelName request parameter rather than by the bound
        // model's name.
        MetaModel param = new MetaModel(modelName);

        //显示模型字段，前端对字段进行排序
        MetaModel modelNew = metadataEngine.getMetaModelWithFieldAndView4Console(param);
        // Fetched from the container on every call instead of being held in a field.
        MetadataEngine metadataEngineDom4j = (MetadataEngine)this.getBean("metadataEngineDom4j");
        metadataEngineDom4j.saveMetaModel(modelNew);
        
        return "toModelDetail";
    }
    
    //先保存编辑模型至数据库，再生成xml文件部署至本地classpath下application-xxx.xml文件中
    public String deployToXml() {
        MetaModel model = (MetaModel)BeanUtil.getObject(this.getHttpRequest(), MetaModel.class);
        
        //处理实体类的package发生改变
        String moduleOld = super.getHttpRequest().getParameter("moduleOld");
        String module = super.getHttpRequest().getParameter("module");
        //如果实体类模块发生了变化
        if(StringUtil.isNotNullOrEmpty(moduleOld) && !module.equals(moduleOld)){
            // Same replacement of every occurrence as in save.
            model.setClassName(model.getClassName().replace(moduleOld, module));
        }
        
        // Captured before the next line overwrites it with "1", so that the regeneration check
        // sees the earlier state.
        String deployFlagOld = model.getDeployFlag();
        model.setDeployFlag("1");
        metadataEngine.saveMetaModel(model);
        
        //显示模型字段，前端对字段进行排序
        MetaModel param = new MetaModel(model.getModelName());
        // Re-read so that the XML reflects the saved fields and views.
        MetaModel modelNew = metadataEngine.getMetaModelWithFieldAndView4Console(param);
        
        //调用前台之前首先单一模型的xml文件落地
        MetadataEngine metadataEngineDom4j = (MetadataEngine)this.getBean("metadataEngineDom4j");
        metadataEngineDom4j.saveMetaModel(modelNew);
        
        //未发布或请求中未带entityMapping参数时，重新生成实体映射
        boolean isGenEntity = false;
        // The flag as it was before this deployment decides, else the entityMapping parameter.
        if(!"1".equals(deployFlagOld)){
            isGenEntity = true;
        }else if(!StringUtil.isNotNullOrEmpty(super.getHttpRequest().getParameter("entityMapping"))){
            isGenEntity = true;
        }
        
        // Code is skipped only when the old flag was "1" and entityMapping is non-empty; a flag of
        // "0" or null always regenerates.
        if(isGenEntity){
            //代码生成
            modelNew = metadataEngine.getMetaModelWithFieldAndView4Console(param);
            // Only entityMapping="1" is passed as an option, whereas codegen forwards all request
            // parameters.
            MetaModelGenWrapper wrapper = new MetaModelGenWrapper(modelNew);
            Map<String,String> options = new HashMap<String,String>();
            options.put("entityMapping", "1");
            wrapper.setGenOptions(options);
            CodeGenEngine.genCode(wrapper);
        }
        
        return "toModelDetail";
    }
    
    // 发布所有勾选的模型
    public String deployAll() {
        // With no modelName2deploy values, the array is null and nothing is
        // deployed.
        String[] modelNames = super.getHttpRequest().getParameterValues("modelName2deploy");
        if (modelNames == null) return "toList";
        for (final String modelName : modelNames) {
            MetaModel example = new MetaModel();
            example.setModelName(modelName);
            
            //显示模型字段，前端对字段进行排序
            MetaModel model = metadataEngine.getMetaModelWithFieldAndView4Console(example);

            //将修改写入数据库中
            model.setDeployFlag("1");
            metadataEngine.saveMetaModel(model);
            
            // The container lookup sits inside the loop, so it repeats for each selected name; the
            // XML is written from the same instance that was just saved, not from a re-read.
            MetadataEngine meDom4j = (MetadataEngine)this.getBean("metadataEngineDom4j");
            
            //写入xml文件，包括显示配置和编辑配置
            meDom4j.saveMetaModel(model);
            
        }
        return "toList";
    }
    
    /**
     * The request parameters both bind the model example and serve as the generation options.
     */
    public String codegen() {
        MetaModel modelExample = (MetaModel)BeanUtil.getObject(this.getHttpRequest(), MetaModel.class);
        
        Map<String,String> genOptions = super.getRequestParams();
        
        MetaModel model = metadataEngine.getMetaModelWithFieldAndView4Console(modelExample);
        
        MetaModelGenWrapper wrapper = new MetaModelGenWrapper(model);
        wrapper.setGenOptions(genOptions);
        CodeGenEngine.genCode(wrapper);
        
        return "toModelDetail";
    }
    
    
    public String remove() {
        // With no modelName2deploy values, the array is null and nothing is
        // removed.
        String[] modelNames = super.getHttpRequest().getParameterValues("modelName2deploy");
        if (modelNames == null) return "toList";
        for (final String modelName : modelNames) {
            MetaModel param = new MetaModel();
            param.setModelName(modelName);
            
            //从配置文件中删除
            MetadataEngine meDom4j = (MetadataEngine)this.getBean("metadataEngineDom4j");
            meDom4j.removeMetaModel(param);
            
            //数据库删除
            metadataEngine.removeMetaModel(param);
        }
        return "toList";
    }
    
    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }
    
}
