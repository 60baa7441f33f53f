package ${entity.servicePkg};

import java.io.Serializable;
import java.util.List;

import ${entity.entityPkg}.${entity.classShortName};

/**
 * ${entity.model.comment!}
 */
public interface ${entity.classShortName}Service {

	List<${entity.classShortName}> getAll();

	${entity.classShortName} get(Serializable id);

	void save(${entity.classShortName} o);

	void removeById(Serializable id);
}
