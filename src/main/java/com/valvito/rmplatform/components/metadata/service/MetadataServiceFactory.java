/*
 * Static accessors that look up MetadataService implementations in the application context by bean
 * name and cast each result on every call.
 */
package com.valvito.rmplatform.components.metadata.service;

import com.valvito.rmplatform.context.ContextHolder;

public class MetadataServiceFactory {
	
	/**
	 * 元数据服务各实现的bean名称
	 */
	public static final String META_DATA_IMPL_HBN = "metadataHbnService";
	public static final String META_DATA_IMPL_XML = "metadataService";
	public static final String META_DATA_IMPL_JDBC = "metadataJdbcService";

	/**
	 * Every call goes through ContextHolder.getBean, so these are usable only after the context is
	 * available.
	 */
	public static MetadataService getMetadataHbnService(){
		return (MetadataService)ContextHolder.getBean(META_DATA_IMPL_HBN);
	}
	
	public static MetadataService getMetadataXmlService(){
		return (MetadataService)ContextHolder.getBean(META_DATA_IMPL_XML);
	}
	
	public static MetadataService getMetadataJdbcService(){
		return (MetadataService)ContextHolder.getBean(META_DATA_IMPL_XML);
	}
}
