/*
 * Persists metadata models, their fields and their field views by passing each object to the save
 * method inherited from BaseDao, adding no logic of its own.
 */
package com.valvito.rmplatform.components.impl.metadata;

import com.valvito.rmplatform.components.metadata.MetaModel;
import com.valvito.rmplatform.components.metadata.MetaModelField;
import com.valvito.rmplatform.components.metadata.MetaModelFieldView;
import com.valvito.rmplatform.components.metadata.engine.MetadataTableDao;
import com.valvito.rmplatform.dao.hibernate.BaseDao;

import java.util.List;

/**
 * 元数据表DaoImpl
 */
public class MetadataTableDaoImpl extends BaseDao implements MetadataTableDao {

	@Override
	public void insertMetaModel2sysMetaTables(List<MetaModel> metaModels) {
		// Each model is saved by its own call, in list order; an empty list saves nothing, and a
		// null list throws NullPointerException before any save.
		for (MetaModel metaModel : metaModels) {
			super.save(metaModel);
		}
	}

	@Override
	public void insertOrUpdateMetaModel(MetaModel metaModel) {
		super.save(metaModel);
	}

	@Override
	public void insertMetaModelField(
			MetaModelField metaModelField) {
		super.save(metaModelField);
	}

	@Override
	public void insertMetaModelFieldView(
			MetaModelFieldView metaModelFieldView) {
		super.save(metaModelFieldView);
	}
}
