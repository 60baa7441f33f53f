/*
 * Declares the metadata engine contract. It covers looking up deployed meta models by module,
 * model name, table name, class or class name, and paging through them. It loads a model's fields
 * in several subsets (all, business, used, hidden) together with their views, and saves or removes
 * models and their fields. Callers obtain an implementation by bean name through
 * MetadataEngineFactory. MetadataJsonUtil.getTreeJson, for example, uses getMetaModelByModelName
 * on the bean named by MetadataEngineFactory.META_DATA_IMPL_HBN to resolve referenced models.
 */
package com.valvito.rmplatform.components.metadata.engine;

import com.valvito.rmplatform.components.metadata.MetaModel;
import com.valvito.rmplatform.components.metadata.MetaModelField;
import com.valvito.rmplatform.dao.support.Page;

import java.util.List;
import java.util.Map;

public interface MetadataEngine {

    /**
     * 查询所有已经部署了的元模型
     *
     * @return List<MetaModel>
     */
    List<MetaModel> getMetaModelDeployed();

    //分页查询所有已经部署了的元模型
    Page getMetaModelDeployedByPage(Map params, int pageIndex, int pageSize);

    //按模块查询已经部署了的元模型
    List<MetaModel> getMetaModelByModule(String module);

    //按模型名称查询模型
    MetaModel getMetaModelByModelName(String modelName);

    //按表名查询模型
    MetaModel getMetaModelByTableName(String tableName);

    //按类查询模型
    MetaModel getMetaModelByClass(Class clazz);

    /**
     * 取控制台缺省视图，用于增加 、修改、查看窗体页面布局
     */
    MetaModel getMetaModelWithFieldAndView4Console(MetaModel metaModel);

    //取模型及所使用的字段、视图
    MetaModel getMetaModelWithFieldUsedAndView(MetaModel metaModel);

    //按类名查询模型
    MetaModel getMetaModelByClassName(String className);


    //按模型查询字段
    List<MetaModelField> getFieldByModel(MetaModel metaModel);

    //按模型加载指定字段
    List<MetaModelField> saveLoadFieldByModel(MetaModel metaModel, String... fieldNames);

    //按模型条件查询模型，获取业务字段（不能包含hidden字段 )
    List<MetaModelField> getBizFieldByModel(MetaModel metaModel);

    //按模型条件查询所有使用的业务字段（不能包含hidden字段 )
    List<MetaModelField> getFieldUsedByModel(MetaModel metaModel);

    //按模型条件查询模型，获取hidden字段
    List<MetaModelField> getHiddenFieldByModel(MetaModel metaModel);

    //保存模型
    void saveMetaModel(MetaModel metaModel);

    // 删除模型及关联表
    void removeMetaModel(MetaModel metaModel);

    //根据条件查询模型字段
    MetaModelField getFieldByParams(Map<String, String> params);

    //按模型名称和字段属性名查询模型字段
    MetaModelField getField4Import(String modelName, String fieldPropName);

    /**
     * Saves a single field, the field-level counterpart of saveMetaModel.
     */
    void saveMetaModelField(MetaModelField metaModelField);

    /**
     * Takes no arguments, so whatever it reloads is chosen by the implementation, not by the
     * caller.
     */
    void saveMetaModelFieldViewLabelReload();

    /**
     * Takes a field name, an id, a sort key and an up or down flag, and returns the outcome as a
     * String.
     */
    String saveMetaModelFieldOrderFlag(String fieldName, String id, String sortKey, boolean isUp);

    /**
     * Removes fields matched by a string-to-string parameter map, the same map shape that
     * getFieldByParams takes.
     */
    void removeMetaModelFieldByparam(Map<String, String> params);

    void loadMetaModelField(MetaModelField metaModelField);


}
