/*
 * Keeps dictionaries in one Ehcache Cache: one entry per category holds a LinkedHashMap from item
 * key to item, and the DICT_DEF entry holds a LinkedHashMap from id to definition. Each write
 * reads the map for its key, creating and storing an empty one when it is missing, changes the map
 * and puts it back under the same key. Ids are rewritten from '.' to '_' on the way in, except the
 * keys passed to putDictDefs, which are stored as given. setCache must be called before any other
 * method.
 */
package com.valvito.rmplatform.components.datadict.impl;

import com.valvito.rmplatform.components.datadict.DictCache;
import com.valvito.rmplatform.components.datadict.DictDef;
import com.valvito.rmplatform.components.datadict.DictItem;
import com.valvito.rmplatform.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 字典缓存业务组件实现
 *
 */
@SuppressWarnings("all")
public class DictCacheImpl implements DictCache {

	private final Log logger = LogFactory.getLog(getClass());

	/**
	 * Each dictionary is stored under this prefix plus its id, "." read as "_" as in DictUtil, e.g. "dict_item_map_sex".
	 */
	public static final String DICT_ITEM = "dict_item_map_";

	/**
	 * Single cache key for the map of all definitions, keyed by rewritten id.
	 */
	public static final String DICT_DEF = "dict_def_map";

	// 这里使用Ehcache做缓存
	private Cache cache;

	/**
	 * Merges rather than replaces: existing keys are overwritten and other keys stay, e.g. cached
	 * keys {1,2} plus a list with {2,3} gives {1,2,3} with the new 2. An empty list still leaves
	 * an empty map under the id, because the map is created before the list is checked.
	 */
	@SuppressWarnings("unchecked")
	public void putDictItems(String dictId, List<DictItem> dictItems) {
		if (StringUtil.isNullOrEmpty(dictId)) {
			return;
		}
		dictId = dictId.replace(".", "_");

		Map<String, DictItem> dictItemMap = getDictItemsMap(dictId, true);
		if (StringUtil.isNotNullOrEmpty(dictItems)) {
			for (DictItem di : dictItems) {
				dictItemMap.put(di.getDictKey(), di);
			}

			cache.put(new Element(DICT_ITEM + dictId, dictItemMap));
			logger.debug("echache缓存区" + DICT_ITEM + dictId + "添加了"
					+ dictItems.size() + "个字典项");
		}
	}

	public void putDictItem(String dictId, DictItem dictItem) {
		if (StringUtil.isNullOrEmpty(dictId)) {
			return;
		}
		dictId = dictId.replace(".", "_");

		Map<String, DictItem> dictItemMap = getDictItemsMap(dictId, true);
		if (StringUtil.isNotNullOrEmpty(dictItem)) {
			dictItemMap.put(dictItem.getDictKey(), dictItem);

			cache.put(new Element(DICT_ITEM + dictId, dictItemMap));
			logger.debug("echache缓存区" + DICT_ITEM + dictId + "添加了字典项："
					+ dictItem.getDictKey());
		}
	}

	public void putAllDictItems(Map<String, List<DictItem>> dictItems) {
		if (dictItems == null) {
			return;
		}

		Set<String> set = dictItems.keySet();
		Iterator<String> it = set.iterator();
		while (it.hasNext()) {
			String dictId = it.next();
			List<DictItem> items = dictItems.get(dictId);
			putDictItems(dictId, items);
		}
	}

	public List<DictItem> getDictItems(String dictId) {
		if (StringUtil.isNullOrEmpty(dictId)) {
			return null;
		}
		dictId = dictId.replace(".", "_");

		Map<String, DictItem> dictItemMap = getDictItemsMap(dictId);
		if (dictItemMap == null)
			return null;

		// Returns a new list of the values, ordered by when each key was first added; null means
		// the category was never cached.
		return new ArrayList<DictItem>(dictItemMap.values());
	}

	public DictItem getDictItem(String dictId, String dictKey) {
		if (StringUtil.isNullOrEmpty(dictId)
				|| StringUtil.isNullOrEmpty(dictKey)) {
			return null;
		}
		dictId = dictId.replace(".", "_");

		Map<String, DictItem> dictItemMap = getDictItemsMap(dictId);
		if (dictItemMap == null)
			return null;

		return dictItemMap.get(dictKey);
	}

	public void removeDictItem(String dictId, String dictKey) {
		if (StringUtil.isNullOrEmpty(dictId)
				|| StringUtil.isNullOrEmpty(dictKey)) {
			return;
		}
		dictId = dictId.replace(".", "_");

		Map<String, DictItem> dictItemMap = getDictItemsMap(dictId);
		if (StringUtil.isNullOrEmpty(dictItemMap)) {
			return;
		}

		dictItemMap.remove(dictKey);

		cache.put(new Element(DICT_ITEM + dictId, dictItemMap));
		logger.debug("echache缓存区" + DICT_ITEM + dictId + "删除了字典项：" + dictKey);
	}

	public void removeDictItems(String dictId) {
		if (StringUtil.isNullOrEmpty(dictId)) {
			return;
		}
		dictId = dictId.replace(".", "_");

		// Drops the whole category entry, so a later getDictItems returns null rather than an
		// empty list.
		cache.remove(DICT_ITEM + dictId);
		logger.debug("echache缓存区" + DICT_ITEM + dictId + "被清空");
	}

	@SuppressWarnings("unchecked")
	private Map<String, DictItem> getDictItemsMap(String dictId) {
		// Read-only lookup that returns null for a missing category instead of creating one, so
		// the getters can tell an unknown id from an empty category.
		Element element = cache.get(DICT_ITEM + dictId);

		if (element == null)
			return null;

		return (Map<String, DictItem>) element.getValue();
	}

	/**
	 * With createIfNotExist true, stores a new empty map under the key before returning it, so
	 * every writer works on a map that is already in the cache.
	 */
	private Map<String, DictItem> getDictItemsMap(String dictId,
			boolean createIfNotExist) {
		if (!createIfNotExist) {
			return getDictItemsMap(dictId);
		}

		Element element = cache.get(DICT_ITEM + dictId);
		if (element == null) {
			Map<String, DictItem> map = new LinkedHashMap<String, DictItem>();
			element = new Element(DICT_ITEM + dictId, map);
			cache.put(element);

			return map;
		} else {
			return (Map<String, DictItem>) element.getValue();
		}
	}

	/**
	 * 放置字典定义数据到缓存中
	 * @param dictDef
	 */
	public void putDictDef(DictDef dictDef) {
		if (StringUtil.isNullOrEmpty(dictDef)) {
			return;
		}

		Map<String, DictDef> dictDefMap = getDictDefsMap();
		// The definition is keyed by its rewritten id; the putDictItem call below with a null item
		// only makes sure an item map exists for that id, since that map is created before the
		// item is checked.
		dictDefMap.put(dictDef.getDictId().replace(".", "_"), dictDef);

		cache.put(new Element(DICT_DEF, dictDefMap));
		logger.debug("echache缓存区" + DICT_DEF + "添加了字典定义：" + dictDef.getDictId());

		// 建立与字典具体值的对应关系
		putDictItem(dictDef.getDictId(), null);
	}
	
	/**
	 * 批量放置字典定义数据到缓存中
	 * @param dictDefs
	 */
	public void putDictDefs(Map<String, DictDef> dictDefs) {
		// Keys are copied as given, with no '.' rewrite, so callers must pass ids already in '_'
		// form, as the startup bean does; unlike putDictDef, no item maps are created here.
		if (StringUtil.isNullOrEmpty(dictDefs)) {
			return;
		}

		Map<String, DictDef> dictDefMap = getDictDefsMap();		
		dictDefMap.putAll(dictDefs);
		
		cache.put(new Element(DICT_DEF, dictDefMap));
		logger.debug("echache缓存区" + DICT_DEF + "添加了" + dictDefs.size() + "个字典定义");
	}

	/**
	 * 获取缓存中一项字典定义数据
	 * @param dictId
	 * @return
	 */
	public DictDef getDictDef(String dictId) {
		if(StringUtil.isNullOrEmpty(dictId)){
			return null;
		}
		dictId = dictId.replace(".", "_");
		
		Map<String, DictDef> dictDefMap = getDictDefsMap();
		return (DictDef)dictDefMap.get(dictId);
		
	}

	/**
	 * 获取缓存中的字典定义所有数据
	 * @return
	 */
	public List<DictDef> getDictDefs() {
		
		Map<String, DictDef> dictDefMap = getDictDefsMap();
		
		return new ArrayList<DictDef>(dictDefMap.values());
	}
	
	/**
	 * 从缓存中移除一项字典定义数据
	 * @param key
	 */
	public void removeDictDef(String key) {
		if(StringUtil.isNullOrEmpty(key)){
			return;
		}
		key = key.replace(".", "_");
		
		Map<String, DictDef> dictDefMap = getDictDefsMap();
		if(dictDefMap == null){
			return;
		}
		
		// Removing the definition also drops every item of that category through removeDictItems.
		dictDefMap.remove(key);
		
		cache.put(new Element(DICT_DEF, dictDefMap));
		logger.debug("echache缓存区" + DICT_DEF + "移除了字典定义：" + key);
		
		// 移除字典值
		removeDictItems(key);
	}

	@SuppressWarnings("unchecked")
	private Map<String, DictDef> getDictDefsMap() {

		// Unlike getDictItemsMap(String), this never returns null: a missing definition map is
		// created empty and stored, so getDictDefs returns an empty list on a fresh cache.
		Element element = cache.get(DICT_DEF);

		if (element == null) {
			Map<String, DictDef> map = new LinkedHashMap<String, DictDef>();
			element = new Element(DICT_DEF, map);
			cache.put(element);

			return map;
		} else {
			return (Map<String, DictDef>) element.getValue();
		}
	}

	public Cache getCache() {
		return cache;
	}

	public void setCache(Cache cache) {
		this.cache = cache;
	}

}
