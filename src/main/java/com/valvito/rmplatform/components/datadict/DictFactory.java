/*
 * Holds dictionary definitions and item lists in process-wide static fields, which callers can
 * read, or replace as a whole through the setters. getDictById returns the list stored under an id
 * as it is, and containDictDef reports whether that id maps to a non-empty item list.
 */
package com.valvito.rmplatform.components.datadict;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 字典工厂
 *
 */
@SuppressWarnings("all")
public class DictFactory {
    private static List<DictDef> dictDefs = new ArrayList<DictDef>();

    private static Map<String, List<DictItem>> dictItemMap = new HashMap<String, List<DictItem>>();

    /**
     * @return the dictItemMap
     */
    public static Map<String, List<DictItem>> getDictItemMap() {
        return dictItemMap;
    }

    /**
     * @return the dictDefs
     */
    public static List<DictDef> getDictDefs() {
        return dictDefs;
    }

    /**
     * @param dictDefs the dictDefs to set
     */
    public static void setDictDefs(List<DictDef> dictDefs) {
        DictFactory.dictDefs = dictDefs;
    }

    /**
     * @param dictItemMap the dictItemMap to set
     */
    public static void setDictItemMap(Map<String, List<DictItem>> dictItemMap) {
        DictFactory.dictItemMap = dictItemMap;
    }

    public static List<DictItem> getDictById(String dictId) {

        return dictItemMap.get(dictId);
    }

    /**
     * Checks item lists, not dictDefs: an id whose list is empty counts as absent, so an id that
     * has a definition but no items returns false.
     */
    public static Boolean containDictDef(String dictId) {
        List<DictItem> items = dictItemMap.get(dictId);
        if (items == null || items.size() < 1)
            return false;

        return true;
    }
}
