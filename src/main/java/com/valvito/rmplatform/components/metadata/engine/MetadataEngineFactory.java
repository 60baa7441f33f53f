/*
 * Static lookups that fetch a MetadataEngine from the application context by bean name and cast it
 * to the interface. There are two pairs of getters, one named Service and one named Engine, and
 * both pairs resolve the same two bean names.
 */
package com.valvito.rmplatform.components.metadata.engine;

import com.valvito.rmplatform.context.ContextHolder;

/**
 * 元数据引擎服务工厂
 */
public class MetadataEngineFactory {
    /**
     * MetadataJsonUtil.getTreeJson also uses this name directly with ContextHolder, without going
     * through these getters.
     */
    public static final String META_DATA_IMPL_HBN = "metadataEngine";
    public static final String META_DATA_IMPL_XML = "metadataEngineDom4j";

    public static MetadataEngine getMetadataHbnService() {
        return (MetadataEngine) ContextHolder.getBean(META_DATA_IMPL_HBN);
    }

    public static MetadataEngine getMetadataXmlService() {
        return (MetadataEngine) ContextHolder.getBean(META_DATA_IMPL_XML);
    }

    public static MetadataEngine getMetadataHbnEngine() {
        return (MetadataEngine) ContextHolder.getBean(META_DATA_IMPL_HBN);
    }

    public static MetadataEngine getMetadataXmlEngine() {
        return (MetadataEngine) ContextHolder.getBean(META_DATA_IMPL_XML);
    }


}
