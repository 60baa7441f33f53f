/*
 * Declares the writes that store meta model definitions. These are a batch of models, a single
 * model inserted or updated, a field, and a field view. Each of the last three takes one object
 * per call.
 */
package com.valvito.rmplatform.components.metadata.engine;

import com.valvito.rmplatform.components.metadata.MetaModel;
import com.valvito.rmplatform.components.metadata.MetaModelField;
import com.valvito.rmplatform.components.metadata.MetaModelFieldView;

import java.util.List;

public interface MetadataTableDao {


    /**
     * Takes the whole list of models in one call, unlike insertOrUpdateMetaModel, which handles
     * one model at a time.
     */
    public void insertMetaModel2sysMetaTables(List<MetaModel> metaModels);

    public void insertOrUpdateMetaModel(MetaModel metaModel);

    public void insertMetaModelField(MetaModelField metaModelField);

    public void insertMetaModelFieldView(MetaModelFieldView metaModelFieldView);

}
