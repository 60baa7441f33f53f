package ${entity.daoImpPkg};

import com.valvito.rmplatform.dao.hibernate.BaseDao;
import ${entity.daoPkg}.${entity.classShortName}Dao;
import ${entity.entityPkg}.${entity.classShortName};

/**
 * ${entity.model.comment!}
 */
public class ${entity.classShortName}DaoImpl extends BaseDao<${entity.classShortName}> implements ${entity.classShortName}Dao {
}
