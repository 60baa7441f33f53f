package ${entity.actionPkg};

import com.valvito.rmplatform.entity.BeanUtil;
import com.valvito.rmplatform.web.action.BaseAction;
import ${entity.entityPkg}.${entity.classShortName};
import ${entity.servicePkg}.${entity.classShortName}Service;

/**
 * ${entity.model.comment!}: list, form, save, remove
 */
public class ${entity.classShortName}Action extends BaseAction {

	private ${entity.classShortName}Service service = (${entity.classShortName}Service) getBean("${entity.model.modelName}Service");

	public String list() {
		getHttpRequest().setAttribute("list", service.getAll());
		return "list";
	}

	public String toForm() {
		String id = getHttpRequest().getParameter("id");
		if (id != null && id.length() > 0) {
			getHttpRequest().setAttribute("detail", service.get(id));
		}
		return "form";
	}

	public String save() {
		service.save((${entity.classShortName}) BeanUtil.getObject(getHttpRequest(), ${entity.classShortName}.class));
		return list();
	}

	public String remove() {
		service.removeById(getHttpRequest().getParameter("id"));
		return list();
	}
}
