/*
 * Action base whose getMetadataService hands subclasses
 * MetadataServiceFactory.getMetadataXmlService, so every super.getMetadataService() call in a
 * subclass reaches that service.
 */
package com.valvito.rmplatform.components.metadata.web;

import com.valvito.rmplatform.components.metadata.service.MetadataService;
import com.valvito.rmplatform.components.metadata.service.MetadataServiceFactory;
import com.valvito.rmplatform.web.action.BaseAction;

public class BaseMetadataXmlAction extends BaseAction {
	public MetadataService getMetadataService() {
		return MetadataServiceFactory.getMetadataXmlService();
	}
}
