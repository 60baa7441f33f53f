/*
 * Static lookups that fetch a MetadataService from the application context by bean name and cast
 * it to the interface. The cast throws a ClassCastException if the named bean does not implement
 * MetadataService. The three constants hold the bean names the getters pass to ContextHolder.
 */
package com.valvito.rmplatform.components.metadata.engine;

import com.valvito.rmplatform.components.metadata.service.MetadataService;
import com.valvito.rmplatform.context.ContextHolder;

/**
 * 元数据服务工厂
 */
public class MetadataServiceFactory {
    public static final String META_DATA_IMPL_HBN = "metadataHbnService";
    public static final String META_DATA_IMPL_XML = "metadataService";
    public static final String META_DATA_IMPL_JDBC = "metadataJdbcService";

    public static MetadataService getMetadataHbnService() {
        return (MetadataService) ContextHolder.getBean(META_DATA_IMPL_HBN);
    }

    public static MetadataService getMetadataXmlService() {
        return (MetadataService) ContextHolder.getBean(META_DATA_IMPL_XML);
    }

    public static MetadataService getMetadataJdbcService() {
        return (MetadataService) ContextHolder.getBean(META_DATA_IMPL_XML);
    }

}
