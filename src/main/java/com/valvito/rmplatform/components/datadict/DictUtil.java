/*
 * Static lookups over the dictionary cache bean. Each one rewrites '.' in the id to '_', so
 * callers may pass ids as written in the XML. Every lookup returns null when an argument is null
 * or empty, or when the category or item is not cached, so callers must check for null.
 */
package com.valvito.rmplatform.components.datadict;

import com.valvito.rmplatform.context.ContextHolder;
import com.valvito.rmplatform.util.StringUtil;

import java.util.Iterator;
import java.util.List;

/**
 * 数据字典公用工具类
 *
 */
public class DictUtil {
	
	/** 字典缓存 */
	private final static DictCache dictCache = (DictCache) ContextHolder.getBean("dictCache");
	
	/**
	 * 根据字典ID(目录)及字典数据项的KEY查询字典数据项的值.
	 * 
	 * @param dictId。字典目录。
	 * @param dictItemKey。字典数据项的KEY。
	 * @return
	 */
	public static String getDictValue(String dictId, String dictItemKey) {
		if (StringUtil.isNullOrEmpty(dictId) || StringUtil.isNullOrEmpty(dictItemKey)) {
			return null;
		}
		// 替换字典ID中原有的“.”
		dictId = dictId.replace(".", "_");
		DictItem item = dictCache.getDictItem(dictId, dictItemKey);
		if(item == null){
			return null;
		}
		return item.getDictValue();
	}

	/**
	 * 根据字典ID(目录)及字典数据项的值查询字典数据项的Key.
	 * 
	 * @param dictId。字典目录。
	 * @param dictItemValue。字典数据项的Value。
	 * @return
	 */
	public static String getDictKey(String dictId, String dictItemValue) {
		if (StringUtil.isNullOrEmpty(dictId) || StringUtil.isNullOrEmpty(dictItemValue)) {
			return null;
		}
		// 替换字典ID中原有的“.”
		dictId = dictId.replace(".", "_");
		List<DictItem> list = dictCache.getDictItems(dictId);
		if(list == null){
			return null;
		}
		// The reverse lookup scans the items one by one: if two items share a value, the first in
		// the cache's insertion order wins, e.g. keys "1" and "2" both with value "Male" give "1".
		for(DictItem item : list){
			if(dictItemValue.equals(item.getDictValue())){
				return item.getDictKey();
			}
		}
		return null;
	}
	
	/**
	 * 根据字典ID(目录)获取字典项集合.
	 * 
	 * @param dictId。字典目录。
	 * @return
	 */
	public static List<DictItem> getDictItemsByDictId(String dictId) {
		if(StringUtil.isNullOrEmpty(dictId)){
			return null;
		}
		// 替换字典ID中原有的“.”
		dictId = dictId.replace(".", "_");
		return dictCache.getDictItems(dictId);
	}

	/**
	 * 根据字典ID(目录)获取字典定义.
	 * @param dictId
	 * @return DictDef
	 */
	public static DictDef getDictDef(String dictId) {
		if(StringUtil.isNullOrEmpty(dictId)){
			return null;
		}
		// 替换字典ID中原有的“.”
		dictId = dictId.replace(".", "_");
		return dictCache.getDictDef(dictId) ;
	}

	/**
	 * 获取缓存中的所有字典定义.
	 * @return
	 * List<DictDef>
	 */
	public static List<DictDef> getAllDictDef() {
		return dictCache.getDictDefs() ;
	}
}
