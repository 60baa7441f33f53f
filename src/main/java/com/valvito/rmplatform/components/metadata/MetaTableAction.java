/*
 * Web action built on BaseAction that supplies the metadata service.
 */
package com.valvito.rmplatform.components.metadata;

import com.valvito.rmplatform.components.metadata.service.MetadataService;
import com.valvito.rmplatform.components.metadata.service.MetadataServiceFactory;
import com.valvito.rmplatform.web.action.BaseAction;

public class MetaTableAction extends BaseAction {

    /**
     * Returns the factory's service on every call and keeps no reference to it.
     */
    public MetadataService getMetadataService(){
        return MetadataServiceFactory.getMetadataHbnService();
    }

}
