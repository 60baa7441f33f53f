/*
 * Fills the dictionary cache once, when Spring calls afterPropertiesSet after injecting the file
 * path, the context, the cache and both services. Definitions and items come first from an XML
 * file on the classpath, then from the database through the two services. A database definition
 * whose id matches one from the XML is skipped along with its items, so the XML entry wins. Every
 * id is stored with '.' turned into '_', matching the lookups in DictUtil and DictCacheImpl, and
 * XML item values are resolved through the context's message source.
 */
package com.valvito.rmplatform.components.datadict;

import com.valvito.rmplatform.components.datadict.impl.DictDefDbImpl;
import com.valvito.rmplatform.components.datadict.impl.DictDefXmlImpl;
import com.valvito.rmplatform.components.datadict.impl.DictItemDbImpl;
import com.valvito.rmplatform.components.datadict.impl.DictItemXmlImpl;
import com.valvito.rmplatform.components.datadict.service.DictDefService;
import com.valvito.rmplatform.components.datadict.service.DictItemService;
import com.valvito.rmplatform.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.io.Resource;

/**
 * 字典参数初始化扫描入口类
 *
 */
@SuppressWarnings("all")
public class DictStartupInitializingBean implements InitializingBean,
        ApplicationContextAware {
    protected final Log logger = LogFactory.getLog(getClass());

    /**
     * The configured path is written with '/', which is swapped for this separator before the
     * classpath lookup, e.g. "dict/data.xml" becomes "dict\data.xml" where the separator is '\'.
     */
    private static String FSP = System.getProperty("file.separator");

    private String dictFilePath;

    private ApplicationContext applicationContext;

    private DictCache dictCache;

    private DictDefService dictDefService;

    private DictItemService dictItemService;

    /**
     * Runs three passes in a fixed order: XML definitions and items, then database definitions,
     * then database items; the later passes use sysDictDefs from the first pass to skip ids that
     * the XML already supplied.
     */
    @SuppressWarnings({"unchecked", "unchecked"})
    public void afterPropertiesSet() throws Exception {
        Resource resource = applicationContext.getResource("classpath:"
                + dictFilePath.replace("/",FSP));
        logger.info("#DictStartupInitializingBean.dictFildPath:"+dictFilePath.replace("/",FSP));
        File file = null;
        try {
            file = resource.getFile();
            logger.info("#DictStartupInitializingBean.resource.path:"+resource.getFile().getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }

        Map<String, DictDef> sysDictDefs = new HashMap<String, DictDef>();
        Map<String, DictDef> dbDictDefMap = new HashMap<String, DictDef>();
        Map<String, List<DictItem>> dbDictItems = new HashMap<String, List<DictItem>>();

        SAXReader saxReader = new SAXReader();
        Document document = saxReader.read(file);
        // Each datadict/list element is one category: its dictId and dictName attributes form the
        // definition, and the trimmed text of its child elements gives the item keys.
        List<Element> elements = document.selectNodes("datadict/list");
        for (Iterator<Element> it = elements.iterator(); it.hasNext();) {
            Element ele = it.next();
            String dictId = ele.attributeValue("dictId");
            String dictName = ele.attributeValue("dictName");

            // Items are built before the id is rewritten because message keys use the id as
            // written in the XML, e.g. id "sys.sex" with item "1" looks up message "sys.sex.1",
            // while the category is cached as "sys_sex".
            List<DictItem> items = getDictItemsByDef(dictId, ele);
            // 替换字典ID中原有的“.”
            dictId = dictId.replace(".", "_");
            DictDef dictDef = new DictDefXmlImpl(dictId, dictName);
            // A repeated dictId in the XML replaces the earlier definition here, while
            // putDictItems merges its items into those already cached under that id.
            sysDictDefs.put(dictId, dictDef);

            // 将item放入缓存
            dictCache.putDictItems(dictId, items);
        }
        // 将字典分类定义放入缓存
        dictCache.putDictDefs(sysDictDefs);
        // Database definitions are gathered in dbDictDefMap, and only those whose ids did not come
        // from the XML are kept there.
        List<DictDefDbImpl> dictDefDbs = dictDefService.findAllDictDef();
        if (StringUtil.isNotNullOrEmpty(dictDefDbs)) {
            for (DictDef dictDefDb : dictDefDbs) {
                String dictId = dictDefDb.getDictId();
                // 替换字典ID中原有的“.”
                dictId = dictId.replace(".", "_");
                // 同名字典不处理; 此时在XML中该ID分类下的字典值已经进入dictCache
                if (!sysDictDefs.containsKey(dictId)) {
                    dbDictDefMap.put(dictId, dictDefDb);
                }
            }
        }

        // 将字典分类定义放入缓存
        dictCache.putDictDefs(dbDictDefMap);

        // Requests items with status 1, ascending by sortNo; the cache keeps each category's items
        // in insertion order, so later lookups list them in the order returned here.
        Map param = new HashMap();
        param.put("isAsc", true);
        param.put("sortName", "sortNo");
        param.put("status", 1);
        List<DictItemDbImpl> dictItemDbs = dictItemService.findDictItemsByParams(param);
        if (null != dictItemDbs) {
            for (DictItem dictItem : dictItemDbs) {
                DictItemDbImpl dictItemDb = (DictItemDbImpl) dictItem;
                DictDefDbImpl dictDefDb = dictItemDb.getDictDef();
                // Each database item reaches its category through getDictDef; items without a
                // definition or with an empty id are skipped.
                if (null != dictDefDb && StringUtil.isNotNullOrEmpty(dictDefDb.getDictId())) {
                    String dictId = dictDefDb.getDictId();
                    // 替换字典ID中原有的“.”
                    dictId = dictId.replace(".", "_");
                    // 两项条件满足的数据才进入缓存
                    // 分类定义不同名; 同名字典在XML中已经进入字典缓存; 以XML中的字典为准
                    // 分类定义同名; 分类定义已经进入DictDef缓存中
                    if (!sysDictDefs.containsKey(dictId) && dbDictDefMap.containsKey(dictId)) {
                        // Groups items under the rewritten id in the order the query returned
                        // them.
                        List<DictItem> items = dbDictItems.get(dictId);
                        if (null == items) {
                            items = new ArrayList<DictItem>();
                        }
                        items.add(dictItemDb);
                        dbDictItems.put(dictId, items);
                    }
                }
            }
        }

        // 将值放入缓存
        Set<String> set = dbDictDefMap.keySet();
        // Walks the kept database definitions rather than the grouped items, so a definition with
        // no active items still gets an empty item map in the cache.
        Iterator<String> it = set.iterator();
        while (it.hasNext()) {
            String dictId = it.next();
            List<DictItem> items = dbDictItems.get(dictId);
            if (null == items) {
                items = new ArrayList<DictItem>();
            }

            // 将item放入缓存
            dictCache.putDictItems(dictId, items);
        }
    }

    /**
     * 
     *   getDictItemsByDef( dictId 字典分类, Element element 字典项元素 )
     * description: 获取字典分类中的字典项元素封装成DictItem集合
     * @param dictId
     * @param element
     * @return
     * List<DictItem>
     */
    @SuppressWarnings( { "unchecked", "unchecked" })
    private List<DictItem> getDictItemsByDef(String dictId, Element element) {
        // Each child element becomes an item whose key is its trimmed text and whose value is the
        // message for "dictId.key" in Locale.CHINA, with the key itself as the default; child
        // order is kept.
        Iterator<Element> it = element.elementIterator();
        List<DictItem> list = new ArrayList<DictItem>();
        while (it.hasNext()) {
            Element paramAttr = it.next();
            String paramKey = paramAttr.getTextTrim();
            String mesageKey = new StringBuilder(String.valueOf(dictId)).append(".").append(paramKey).toString();
            // 国际化KEY对应的国际化值
            String messageValue = (String) applicationContext
                    .getMessage(mesageKey, null, paramKey, Locale.CHINA);
            DictItem item = new DictItemXmlImpl();
            item.setDictKey(paramKey);
            // 如果有配国际化值则使用之,没有则使用 paramKey
            if (!StringUtil.isNullOrEmpty(messageValue)) {
                item.setDictValue(messageValue);
            } else {
                item.setDictValue(paramKey);
            }

            list.add(item);
        }
        return list;
    }

    /**
     * Spring calls this before afterPropertiesSet, so the context is ready for the resource and
     * message lookups.
     */
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    public void setDictFilePath(String dictFilePath) {
        this.dictFilePath = dictFilePath;
    }

    public DictCache getDictCache() {
        return dictCache;
    }

    public void setDictCache(DictCache dictCache) {
        this.dictCache = dictCache;
    }

    public DictDefService getDictDefService() {
        return dictDefService;
    }

    public void setDictDefService(DictDefService dictDefService) {
        this.dictDefService = dictDefService;
    }

    public DictItemService getDictItemService() {
        return dictItemService;
    }

    public void setDictItemService(DictItemService dictItemService) {
        this.dictItemService = dictItemService;
    }
}
