<#assign dao = entity.model.modelName + "Dao">
package ${entity.serviceImplPkg};

import java.io.Serializable;
import java.util.List;

import com.valvito.rmplatform.service.BaseService;
import ${entity.daoPkg}.${entity.classShortName}Dao;
import ${entity.entityPkg}.${entity.classShortName};
import ${entity.servicePkg}.${entity.classShortName}Service;

/**
 * ${entity.model.comment!}
 */
public class ${entity.classShortName}ServiceImpl extends BaseService implements ${entity.classShortName}Service {

	private ${entity.classShortName}Dao ${dao};

	public void set${dao?cap_first}(${entity.classShortName}Dao ${dao}) {
		this.${dao} = ${dao};
	}

	public List<${entity.classShortName}> getAll() {
		return ${dao}.getAll();
	}

	public ${entity.classShortName} get(Serializable id) {
		return ${dao}.get(id);
	}

	public void save(${entity.classShortName} o) {
		${dao}.save(o);
	}

	public void removeById(Serializable id) {
		${dao}.removeById(id);
	}
}
