package ${entity.daoPkg};

import com.valvito.rmplatform.dao.Dao;
import ${entity.entityPkg}.${entity.classShortName};

/**
 * ${entity.model.comment!}
 */
public interface ${entity.classShortName}Dao extends Dao<${entity.classShortName}> {
}
