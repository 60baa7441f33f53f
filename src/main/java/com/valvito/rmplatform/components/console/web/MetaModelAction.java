/*
 * Serves the console pages that list, edit, deploy, generate code for and remove metadata models.
 * Each model is kept twice: metadataEngine stores it in the database, and an XML service from
 * MetadataEngineFactory writes it to configuration files. Most writes save to the database first,
 * then re-read the full model by name and write that to XML. save marks a model undeployed with
 * flag "0", while deployToXml and deployAll set "1", and deployToXml may also regenerate entity
 * code. Each public method returns a result name for the view layer, except alteRorderFlag, which
 * writes its answer straight into the response.
 */
package com.valvito.rmplatform.components.console.web;

import com.valvito.rmplatform.components.codegen.CodeGenEngine;
import com.valvito.rmplatform.components.codegen.DBMetadataReader;
import com.valvito.rmplatform.components.codegen.MetaModelGenWrapper;
import com.valvito.rmplatform.components.datadict.DictItem;
import com.valvito.rmplatform.components.datadict.DictUtil;
import com.valvito.rmplatform.components.impl.codegen.DBMetadataReaderFactory;
import com.valvito.rmplatform.components.metadata.MetaModel;
import com.valvito.rmplatform.components.metadata.MetaModelField;
import com.valvito.rmplatform.components.metadata.MetadataConstants;
import com.valvito.rmplatform.components.metadata.engine.MetadataEngine;
import com.valvito.rmplatform.components.metadata.engine.MetadataEngineFactory;
import com.valvito.rmplatform.components.metadata.util.MetadataUtils;
import com.valvito.rmplatform.dao.support.Page;
import com.valvito.rmplatform.entity.BeanUtil;
import com.valvito.rmplatform.exception.RMPRuntimeException;
import com.valvito.rmplatform.util.HttpUtil;
import com.valvito.rmplatform.util.MessageUtil;
import com.valvito.rmplatform.util.StringUtil;
import com.valvito.rmplatform.web.action.BaseAction;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 配置中心的模型字段维护页面，数据库与xml配置文件分别由各自的元数据服务维护
 */
public class MetaModelAction extends BaseAction{
    
    /**
     * All three services come from factories when the action is constructed; this one backs every
     * database read and write below.
     */
    private MetadataEngine metadataEngine = MetadataEngineFactory.getMetadataHbnService();
    private MetadataEngine metadataEngineXml = MetadataEngineFactory.getMetadataXmlService();
    /**
     * Used only by toForm, to fill the sequence list on the edit page.
     */
    private DBMetadataReader dbReader = DBMetadataReaderFactory.getDBMetadataReaderByDriverClassName();
    
    //当前编辑的模型
    private String modelName;
    
    // 重新保存字段多语言标签
    public String reSaveViewLabel() {
        // Delegates to list() afterwards, so the page attribute is filled before the list view
        // renders.
        metadataEngine.saveMetaModelFieldViewLabelReload();
        return list();
    }
    
    // 显示模型列表
    public String list() {
        // Defaults to page 1 when pageNo is absent; pageSize is inherited from the base action,
        // and the raw request parameters are passed along with it.
        int pageNo = HttpUtil.getInt(this.getHttpRequest(), "pageNo", 1);
        Map params = super.getRequestParams();
        
        Page page = metadataEngine.getMetaModelDeployedByPage(params, pageNo, pageSize);
        this.getHttpRequest().setAttribute("page", page);
        return "list";
    }
    
    // 进入表单录入页面
    public String toAdd() {
        // Only toAdd and loadField set isAdd; toForm leaves it unset.
        this.getHttpRequest().setAttribute("isAdd", "true");
        return "toDetail";
    }
    
    
    // 加载字段
    public String loadField() {
        this.getHttpRequest().setAttribute("isAdd", "true");
        List<MetaModelField> fields = null;
        // The model is bound from request parameters. The load-and-save call must run before the
        // read-back, whose list replaces the first result and is what reaches the page.
        MetaModel model = (MetaModel)BeanUtil.getObject(this.getHttpRequest(), MetaModel.class);
        
        // JDBC解析数据库元数据并入库
        fields = metadataEngine.saveLoadFieldByModel(model);
        
        //再重新从入入库的table中查出字段
        fields = metadataEngine.getFieldByModel(model);
        
        //修改完成后再拼成xml文件
        MetaModel param = new MetaModel(model.getModelName());
        // Re-read by name only, so the XML written next holds the fields just stored rather than
        // the partial model bound from the request.
        MetaModel modelNew = metadataEngine.getMetaModelWithFieldAndView4Console(param);
        // A fresh XML service is taken from the factory here instead of the metadataEngineXml
        // field.
        MetadataEngine metadataEngineDom4j = MetadataEngineFactory.getMetadataXmlService();
        metadataEngineDom4j.saveMetaModel(modelNew);
        
        // The page gets the request-bound model, not modelNew.
        this.getHttpRequest().setAttribute("model", model);
        this.getHttpRequest().setAttribute("fields", fields);
        return "toDetail";
    }
    
    // 进入表单录入页面
    public String toForm() {
        // This local shadows the modelName field, which is not set here.
        String modelName = this.getHttpRequest().getParameter("modelName");
        MetaModel modelExample = new MetaModel();
        modelExample.setModelName(modelName);
        // The example carries only the name and the engine fills in fields and views; model must
        // be non-null, because its fields are read next.
        MetaModel model = metadataEngine.getMetaModelWithFieldAndView4Console(modelExample);
        this.getHttpRequest().setAttribute("model", model);
        
        //显示模型字段，前端对字段进行排序
        List<MetaModelField> fields = model.getFields();
        this.getHttpRequest().setAttribute("fields", fields);
        
        //是否布尔型字典,用于下拉选
        List<DictItem>  sysBoolean = DictUtil.getDictItemsByDictId("sys.boolean");
        super.getHttpRequest().setAttribute("sysBoolean", sysBoolean);
        
        //读取数据库所有序列,用于前台编辑
        List<String> sequences = dbReader.getAllSequence();
        super.getHttpRequest().setAttribute("sequences", sequences);
        
        return "toDetail";
    }
    
    
    // 保存前端编辑修改的模型或者字段
    public String save() {
        MetaModel model = (MetaModel)BeanUtil.getObject(this.getHttpRequest(), MetaModel.class);
        
        //处理该模型对应java实体的包路径是否改变
        String moduleOld = super.getHttpRequest().getParameter("moduleOld");
        String module = super.getHttpRequest().getParameter("module");
        // The package is rebuilt only when moduleOld is non-empty and differs from module; module
        // must then be non-null, because equals is called on it.
        if(StringUtil.isNotNullOrEmpty(moduleOld) && !module.equals(moduleOld)){
            
            // The root package may be written as a path, which is why its separators are turned
            // into dots below.
            String localAppRootPkg = MessageUtil.getSysMessage("localAppRootPkg");
            if(StringUtil.isNullOrEmpty(localAppRootPkg)){
                throw new RMPRuntimeException("sysconfig.properties文件中必须包含key：localAppRootPkg");
            }
            
            // indexOf finds the first "entity" anywhere in the class name, including inside the
            // root package, and everything from there on is kept.
            int entityIndex = model.getClassName().indexOf("entity");
            if(entityIndex == -1){
                throw new RMPRuntimeException("元数据模型的className必须包含entity关键字");
            }
            String rootPkg = localAppRootPkg.replace("/", ".").replace("\\", ".");//把路径格式转化正确的包格式
            // With localAppRootPkg "com/acme/app", module "sys" and className
            // "com.acme.app.user.entity.Foo", rootPkg is "com.acme.app", the kept tail is
            // "entity.Foo", and the new class name is "com.acme.app.sys.entity.Foo".
            model.setClassName(rootPkg+"."+module+"."+model.getClassName().substring(entityIndex));//末尾这段是entity/domain等+实体类名，如 : entity.user.domain.DictCatalog
            //其中domain / entity层代表平台的特定包结构层次（全小写）、user等也是平台标准，实体类首字母必须大写
        }

        //本地更新国际化标签
        String comment = model.getComment();
        String commentNameOld = super.getHttpRequest().getParameter("commentNameOld");
        // The label file is written only when a non-empty old comment was sent and it differs; for
        // model "DictCatalog" the single entry is model.DictCatalog mapped to the new comment,
        // with a null second element.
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
        
        // Saving always resets the flag to "0", so an edited model counts as undeployed until
        // deployToXml or deployAll sets "1"; no XML is written here.
        model.setDeployFlag("0");
        metadataEngine.saveMetaModel(model);
        // tableName is handed to the model detail view.
        this.getHttpRequest().setAttribute("tableName", model.getTableName());
        return "toModelDetail";
    }
    
    //先保存编辑模型至数据库，再生成xml文件部署至本地classpath下application-xxx.xml文件中
    public String deployToXml() {
        MetaModel model = (MetaModel)BeanUtil.getObject(this.getHttpRequest(), MetaModel.class);
        
        //处理该模型对应java实体的包路径是否改变
        String moduleOld = super.getHttpRequest().getParameter("moduleOld");
        String module = super.getHttpRequest().getParameter("module");
        // Same check and rebuild as in save: with root "com/acme/app" and module "sys",
        // "x.user.entity.Foo" becomes "com.acme.app.sys.entity.Foo".
        if(StringUtil.isNotNullOrEmpty(moduleOld) && !module.equals(moduleOld)){
            
            String localAppRootPkg = MessageUtil.getSysMessage("localAppRootPkg");
            if(StringUtil.isNullOrEmpty(localAppRootPkg)){
                throw new RMPRuntimeException("sysconfig.properties文件中必须包含key：localAppRootPkg");
            }
            
            int entityIndex = model.getClassName().indexOf("entity");
            if(entityIndex == -1){
                throw new RMPRuntimeException("元数据模型的className必须包含entity关键字");
            }
            String rootPkg = localAppRootPkg.replace("/", ".").replace("\\", ".");//把路径格式转化正确的包格式
            model.setClassName(rootPkg+"."+module+"."+model.getClassName().substring(entityIndex));//末尾这段是entity/domain等+实体类名，如 : entity.user.domain.DictCatalog
            //其中domain / entity层代表平台的特定包结构层次（全小写）、user等也是平台标准，实体类首字母必须大写
        }
        
        // Read before the next line overwrites it with "1"; otherwise the regeneration check below
        // would always see a deployed model.
        String deployFlagOld = model.getDeployFlag();
        model.setDeployFlag("1");
        metadataEngine.saveMetaModel(model);
        
        //显示模型字段，前端对字段进行排序
        MetaModel param = new MetaModel(model.getModelName());
        // Re-read from the database so that the XML reflects what was just saved, including the
        // stored fields and views.
        MetaModel modelNew = metadataEngine.getMetaModelWithFieldAndView4Console(param);
        
        //调用前台之前首先单一模型的xml文件落地
        MetadataEngine metadataEngineDom4j = MetadataEngineFactory.getMetadataXmlService();
        metadataEngineDom4j.saveMetaModel(modelNew);
        
        //未发布或请求中未带entityMapping参数时，重新生成实体映射
        boolean isGenEntity = false;
        // The flag as it was before this deployment decides, else the entityMapping parameter.
        if(!"1".equals(deployFlagOld)){
            isGenEntity = true;
        }else if(!StringUtil.isNotNullOrEmpty(super.getHttpRequest().getParameter("entityMapping"))){
            isGenEntity = true;
        }
        
        // Generation is skipped only when the model was already "1" and the request carries a
        // non-empty entityMapping; an old flag of "0" or null always regenerates.
        if(isGenEntity){
            //代码生成
            modelNew = metadataEngine.getMetaModelWithFieldAndView4Console(param);
            // The model is read again before generation, and only entityMapping is set to "1",
            // whereas codegen forwards every request parameter.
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
        // With no modelName2deploy values, the array is null and nothing is deployed.
        String[] modelNames = super.getHttpRequest().getParameterValues("modelName2deploy");
        if (modelNames == null) return "toList";
        for (final String modelName : modelNames) {
            // Unlike deployToXml, no entity code is generated, and the XML is written from the
            // same in-memory model that was just saved rather than from a re-read.
            MetaModel example = new MetaModel();
            example.setModelName(modelName);
            
            //显示模型字段，前端对字段进行排序
            MetaModel model = metadataEngine.getMetaModelWithFieldAndView4Console(example);

            //将修改写入数据库中
            model.setDeployFlag("1");
            metadataEngine.saveMetaModel(model);
            
            //写入xml文件，包括显示配置和编辑配置
            metadataEngineXml.saveMetaModel(model);
            
        }
        return "toList";
    }
    
    //代码生成
    public String codegen() {
        // The same request parameters both bind the model example and, on the next step, serve as
        // generation options.
        MetaModel modelExample = (MetaModel)BeanUtil.getObject(this.getHttpRequest(), MetaModel.class);
        
        Map<String,String> genOptions = super.getRequestParams();
        
        MetaModel model = metadataEngine.getMetaModelWithFieldAndView4Console(modelExample);
        
        MetaModelGenWrapper wrapper = new MetaModelGenWrapper(model);
        wrapper.setGenOptions(genOptions);
        CodeGenEngine.genCode(wrapper);
        
        return "toModelDetail";
    }
    
    //修改同一模型下的字段排列顺序
    public void alteRorderFlag() {
        // Returns nothing; the engine's result string is the whole response body.
        String uuid = super.getHttpRequest().getParameter("uuid");
        String modelName = super.getHttpRequest().getParameter("modelName");
        String isUp = super.getHttpRequest().getParameter("isUp");
        String orderFlag = super.getHttpRequest().getParameter("orderFlag");
        
        // orUnder is true only for isUp exactly "true"; any other value, such as "TRUE", gives
        // false.
        boolean orUnder = isUp.equals("true") ? true:false;
        String result = metadataEngine.saveMetaModelFieldOrderFlag(uuid, orderFlag, modelName, orUnder);
        //将结果直接写回响应
        super.getHttpResponse().setCharacterEncoding("GBK");
        try {
            // Concatenating with "" turns a null result into the text "null".
            super.getHttpResponse().getWriter().write(""+result);
            super.getHttpResponse().getWriter().flush();
        } catch (IOException e) {
            // An IOException is only printed, and the caller gets no error status from this
            // method.
            e.printStackTrace();
        }
    }
    
    public String remove() {
        // As in deployAll, with no modelName2deploy values nothing is removed.
        String[] modelNames = super.getHttpRequest().getParameterValues("modelName2deploy");
        if (modelNames == null) return "toList";
        for (final String modelName : modelNames) {
            // For each selected name the model is removed from the XML configuration first, then
            // from the database.
            MetaModel param = new MetaModel();
            param.setModelName(modelName);
            
            //从配置文件中删除
            metadataEngineXml.removeMetaModel(param);
            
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
