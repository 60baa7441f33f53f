package com.valvito.rmplatform.components.datadict;

import java.util.List;
import java.util.Map;

/**
 * 字典缓存业务组件接口
 *
 */
public interface DictCache {
    /**
     * 批量放置字典项到缓存中
     * @param dictItems  字典数据
     */
    public void putDictItems(String dictId, List<DictItem> dictItems);

    /**
     * 放置某一项字典数据到缓存中
     * @param dictItem
     */
    public void putDictItem(String dictId, DictItem dictItem);

    /**
     * 批量放置字典数据到缓存中
     * @param dictItems 字典数据法
     */
    public void putAllDictItems(Map<String, List<DictItem>> dictItems);

    /**
     * 得到缓存中的某分类字典项
     * @return 字典项集合
     */
    public List<DictItem> getDictItems(String dictId);

    /**
     * 得到缓存中固定分类下的一项字典项
     * @param dictId 字典分类
     * @param dictKey 字典项key
     * @return 字典项
     */
    public DictItem getDictItem(String dictId, String dictKey);

    /**
     * 从缓存中 移除一项字典
     * @param dictId 字典分类
     * @param dictKey 字典key
     */
    public void removeDictItem(String dictId, String dictKey);

    /**
     * 从缓存中 移除一些字典
     * @param dictId 字典分类
     */
    public void removeDictItems(String dictId);

    /**
     * Definitions share one cache entry in the implementation; a definition with the same dictId
     * replaces the earlier one.
     */
    public void putDictDef(DictDef dictDef);

    public void putDictDefs(Map<String, DictDef> dictDefs);

    public DictDef getDictDef(String dictId);

    /**
     * Returns definitions in insertion order; XML definitions precede database ones after startup.
     */
    public List<DictDef> getDictDefs();

    public void removeDictDef(String dictId);
}
